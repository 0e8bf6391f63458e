/*
 * Stacks data items vertically and shows them through either an AbsoluteLayout or a vertical
 * LinearLayout, chosen by setAbsLayout. AddItem registers this object as the item's listener, adds
 * the item's height to the total and puts the item's view into the layout in use. getView returns
 * the layout matching the current flag, so the flag has to be set before items are added. When an
 * item changes, the cached bitmap is dropped and redrawn, and the change is passed on to this
 * object's own listeners. Menu options are forwarded to every item, and shutdown empties and
 * releases both layouts.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;

import java.util.Vector;

public class RefAppSectionItemMainData extends IRefAppSectionItemDisplayDataImpl implements ShutdownListener
{
	int m_BackColor;
	int m_nBottom = 0;
	int m_nTop = 0;
	int m_nTotalHeight = 0;
	boolean m_bAbsLayout = false;
	Bitmap m_MainImage = null;
	public Vector<IRefAppDataItemImpl> m_Items = new Vector<IRefAppDataItemImpl>();
	
	AbsoluteLayout m_MainAbsLayout;
	LinearLayout m_MainLayout;
	
	public RefAppSectionItemMainData(Context ctx, int nWidth, int nBackColor)
	{
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_MainImage = null;
		m_nWidth = nWidth;
	    m_MainAbsLayout = new AbsoluteLayout(ctx);
		m_MainAbsLayout.setBackgroundColor(nBackColor);
		m_MainLayout = new LinearLayout(ctx);
		m_MainLayout.setOrientation(LinearLayout.VERTICAL);
		m_MainLayout.setBackgroundColor(nBackColor);
	}
	
	public void shutdown()
	{
		m_MainImage = null;
		if (m_MainLayout != null)
		{
			m_MainLayout.removeAllViews();
			m_MainLayout.setOnClickListener(null);
			m_MainLayout.setOnLongClickListener(null);
			m_MainLayout.setOnTouchListener(null);
			m_MainLayout = null;
		}
		if (m_MainAbsLayout != null)
		{
			m_MainAbsLayout.setOnClickListener(null);
			m_MainAbsLayout.setOnLongClickListener(null);
			m_MainAbsLayout.setOnTouchListener(null);
			m_MainAbsLayout = null;
		}
	}

	/**
	 * Recycling and nulling the bitmap makes DrawItemsLinear paint again even when the width has
	 * not changed.
	 */
	public void OnItemChange(IRefAppDataItemImpl item)
	{
		if (m_MainImage != null)
		{
			m_MainImage.recycle();
			m_MainImage = null;
		}
		DrawItems(this.m_nWidth);
		for (int i = 0; i < m_Listeners.size(); i++)
		{
			IRefAppDataItemListener listenser = (IRefAppDataItemListener)m_Listeners.elementAt(i);
			listenser.OnItemChange(item);
		}
	}
	
	public void Clear()
	{
		m_Items.removeAllElements();
		m_nHeight = 0;
		m_MainAbsLayout.removeAllViews();
		m_MainLayout.removeAllViews();
	}
	
	public void AddItem(IRefAppDataItemImpl item)
	{
		item.AddListener(this);
		m_Items.addElement(item);
		// The height is read through getHeight, so a lazily computed value is included.
		int nNewTop = item.getHeight();
		item.getHeight();
		m_nHeight += nNewTop;
		if (m_bAbsLayout)
		{
			// alignment: 2 = center, 3 = right
			if (item.m_HorizontalAlignment == 2)
			{
				item.m_nX = m_nWidth/2 - item.getWidth()/2;
			}
			else if (item.m_HorizontalAlignment == 3)
			{
				item.m_nX = m_nWidth - item.getWidth() - 3;
			}
			m_MainAbsLayout.addView(item.GetControl(), new AbsoluteLayout.LayoutParams(item.getWidth() , item.getHeight(), item.m_nX, item.m_nY));
		}
		else
		{
			// The item's size is applied to the container layout itself, not to the item's view.
			if (item.getOverrideWidth())
				m_MainLayout.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
			m_MainLayout.addView(item.GetControl());
		}
	}
	
	public void RegisterMenuOptions(Menu menu)
	{
		for (int i = 0; i < m_Items.size(); i++)
		{
			m_Items.elementAt(i).RegisterMenuOptions(menu);
		}
	}
	
	public void RemoveMenuOptions(Menu menu)
	{
		for (int i = 0; i < m_Items.size(); i++)
		{
			m_Items.elementAt(i).RemoveMenuOptions(menu);
		}
	}
	
	public void DrawItems(int nWidth, int nHeight)
	{
		
	}
	
	public void DrawItems()
	{
		
	}
	
	public void DrawItems(int nWidth)
	{
		if (m_bAbsLayout)
			DrawItemsAbs(nWidth);
		else
			DrawItemsLinear(nWidth);
				
	}
	
	public void DrawItemsAbs(int nWith)
	{
		
	}
	
	/**
	 * Repaints only when the width changed or there is no bitmap. Items are stacked by adding the
	 * running height to each item's m_nY for its draw and taking it off again afterwards, so their
	 * stored positions stay unchanged. For example, items 40 and 60 px high with m_nY 0 are drawn
	 * at 0 and at 40 into a bitmap as high as the summed heights.
	 */
	public void DrawItemsLinear(int nWidth)
	{
		if (this.m_nWidth != nWidth || m_MainImage == null)
		{
			if (m_nHeight > 0)
			{
				if (m_MainImage == null)
					m_MainImage =  Bitmap.createBitmap(nWidth, m_nHeight, Bitmap.Config.ARGB_4444);
				else
				{
					m_MainImage.recycle();
					m_MainImage =  Bitmap.createBitmap(nWidth, m_nHeight, Bitmap.Config.ARGB_4444);
				}
				
				int nStartY = 0;
				for (int i = 0; i < m_Items.size(); i++)
				{
					IRefAppDataItemImpl item = m_Items.elementAt(i);
					item.m_nY += nStartY;
					item.DrawItem(m_MainImage);
					item.m_nY -= nStartY;
					nStartY += item.m_nHeight;					
				}
			}
			// The width is recorded even when the height is zero and nothing was painted.
			m_nWidth = nWidth;
		}
	}
	
	public Bitmap getImage()
	{
		return m_MainImage;
	}
	public void setAbsLayout(boolean bAbs)
	{
		m_bAbsLayout = bAbs;
	}
	
	public View getView(Context ctx)
	{
		return m_bAbsLayout ? m_MainAbsLayout : m_MainLayout;
	}
}
