/*
 * Shows a run of consecutive section items as one vertical strip centred on a current item ID,
 * loading neighbours from a data reader. Resize prepends items above the current one until they
 * pass a height budget, then appends the current item and those below, and scrolls so the current
 * item sits at the top. onScrollChanged rebuilds the strip around the item past either end when
 * the user nears it. The current item's menu options are registered or removed as the menu flag
 * changes.
 */
package ObdaRen.Library;

import ObdaRen.Library.DataItem.IRefAppSectionItemDisplayData;
import ObdaRen.Library.Reader.IRefAppDataReader;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

public class RefAppSectionItemDataScroll extends LinearLayout {

    private static final String TAG = "RefAppSectionItemDataScroll";

    int m_nTopID;
    int m_nBottonID;
    
    LinearLayout m_MainLayout;
    
    IRefAppDataReader m_Storage;
    
    int m_nID;
    int m_nOffset = 0;
    
    
    int m_nWidth = 0;
    int m_nHeight = 0;
    int m_nMaxScroll = 0;
    
    boolean m_bScrollable = true;
    boolean m_bEnableMenu = false;
    
    Menu m_mainMenu;
    
    public RefAppSectionItemDataScroll(Context context, int nID, IRefAppDataReader storage, int nWidth) {
		super(context);
		m_nID = nID;
		m_Storage = storage;
		
		m_MainLayout = new LinearLayout (context);
		m_MainLayout.setOrientation(LinearLayout.VERTICAL);
		
		setHorizontalScrollBarEnabled (true);
		addView(m_MainLayout);
	}
    
	
	protected void onScrollChanged (int l, int t, int oldl, int oldt)
	{
		if (m_bScrollable)
		{
			m_MainLayout.measure(MeasureSpec.makeMeasureSpec(m_nWidth, MeasureSpec.EXACTLY) , MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			
			// Within 480 pixels of the measured bottom the strip is rebuilt around the item after
			// the last one shown; at the very top while scrolling up it is rebuilt around the item
			// before the first, unless the first is ID 1.
			if (t>=m_MainLayout.getMeasuredHeight()-480)
			{
				Resize (m_nBottonID+1, m_nWidth, m_nHeight);	
			}
			else 
			if (t==0 && oldt>t && m_nTopID>1)
			{
				Resize (m_nTopID-1, m_nWidth, m_nHeight);	
			}
		}
	}

	public void Clear()
	{
		m_MainLayout.removeAllViews();
	}
	public void setWidth (int nWidth)
	{
		m_nWidth = nWidth;
	}
	public void setMenu (Menu menu)
	{
		m_mainMenu = menu;
		if (m_bEnableMenu && m_MainLayout.getChildCount()>0)
		{
			RefAppSectionItem item = m_Storage.getItem(m_nID);
			IRefAppSectionItemDisplayData itemData = item.getMainItemData(getContext());
			itemData.RegisterMenuOptions(menu);
		}
	}
	public void clearMenu ()
	{
		if ( m_mainMenu!=null  && m_MainLayout.getChildCount()>0)
		{
			RefAppSectionItem item = m_Storage.getItem(m_nID);
			IRefAppSectionItemDisplayData itemData = item.getMainItemData(getContext());
			itemData.RemoveMenuOptions(m_mainMenu);
		}
	}
	/**
	 * Disabling removes the current item's options first; setMenu then re-adds them only while
	 * enabled.
	 */
	public void setEnableMenu (boolean bEnable)
	{
		m_bEnableMenu = bEnable;
		if (!m_bEnableMenu)
			clearMenu ();
		setMenu (m_mainMenu);
	}
	public void Resize (int nID, int nWidth, int nHeight)
	{
		m_nID = nID;
		// Zeroing the stored width forces the two-argument Resize to rebuild, since it does
		// nothing when the width is unchanged.
		m_nWidth = 0;
		
		Resize (nWidth, nHeight);
	}
	public void Resize (int nWidth, int nNewHeight)
	{
		if (m_nWidth != nWidth)
		{
		m_nWidth = nWidth;
		m_nHeight = nNewHeight;
		m_MainLayout.removeAllViews();

		// Pixel budget for items above the current one.
		int m_nHalfHeight = 900;
		
		int nHeight = 0;
		int nCounter = m_nID;
		
		m_nBottonID = m_nID;
		m_nTopID = m_nID;
		
		
		
		// The current item must exist: its background colour is applied, and its scrollable flag
		// decides whether any items above are loaded.
		RefAppSectionItem itemTmp = m_Storage.getItem(nCounter);
		
		setBackgroundColor(itemTmp.GetBackColor());
		
		// fill the items above the current one until half the height is covered
		while (--nCounter >= 1 && itemTmp.GetScrollable())

		{
			RefAppSectionItem item = m_Storage.getItem(nCounter);
			if (item != null)
			{
				m_nTopID = nCounter;
				item.CalculateRows(m_nWidth, m_nHeight);

				IRefAppSectionItemDisplayData itemData = item.getMainItemData(this.getContext());
	
				if (itemData != null)		
				{
					View vw = itemData.getView(this.getContext());
				
					if (vw != null)
					{
						if (m_mainMenu!=null && m_bEnableMenu)
							itemData.RegisterMenuOptions(m_mainMenu);
						vw.measure(MeasureSpec.makeMeasureSpec(m_nWidth, MeasureSpec.EXACTLY) , MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						nHeight += vw.getMeasuredHeight();
						// Inserting at index 0 keeps the strip in ascending ID order while walking
						// upward.
						m_MainLayout.addView(vw, 0);
					}
					
				}
			}	
			if (nHeight>m_nHalfHeight)
				break;
						
		}
		int Topheight = nHeight;
		// Unused budget moves below: if items above fill only 300, the budget below becomes 900 +
		// 600 = 1500.
		if (nHeight<m_nHalfHeight)
			m_nHalfHeight += m_nHalfHeight-nHeight;
		nHeight = 0;
		nCounter = m_nID;
		nCounter --;
		
		boolean bContinue = true;
		
		do
		{
			nCounter++;
		
			if (nCounter <= m_Storage.getSize() && bContinue)
			{
				RefAppSectionItem item = m_Storage.getItem(nCounter);
				if (item != null)
				{
					// A non-scrollable item is still added but ends the loop, and its flag also
					// turns off scroll-driven rebuilding.
					bContinue = item.GetScrollable();
					m_bScrollable = bContinue;
					m_nBottonID = nCounter;
					item.CalculateRows(m_nWidth, m_nHeight);

					IRefAppSectionItemDisplayData itemData = item.getMainItemData(this.getContext());
		
					if (itemData != null)		
					{
						View vw = itemData.getView(this.getContext());
						if (vw != null)
						{
							if (m_mainMenu!=null && m_bEnableMenu)
								itemData.RegisterMenuOptions(m_mainMenu);

							try
							{
						
								vw.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, 0) , MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, 0));
								nHeight += vw.getMeasuredHeight();
								
								int nTmpWidth = vw.getMeasuredWidth();
								// The height passed is this view's own measured height.
								m_MainLayout.addView(vw, new LinearLayout.LayoutParams(nTmpWidth,  vw.getMeasuredHeight()));
							}
							catch (Exception ex)
							{
								// A failure to measure or add one view is reported, and that item
								// is skipped.
								FlurryAgent.onError(TAG, "", ex.getClass().getName());
							}
						}
						
					}
				}		
			}
			else
				break;
		}
		while (nHeight<=m_nHalfHeight);
		
		// Scrolling by the height of the items above puts the current item at the top.
		scrollTo(0, Topheight);
		}
	}
	
}
