/*
 * Abstract base for a drawable data item that holds screen position, size, layout flags,
 * alignment, background colour, a search string and a list of change listeners. Subclasses build
 * their view in GetControl, work out their layout in CalculateRows and paint themselves onto a
 * shared bitmap in DrawItem. When an item's content changes, NotifyChanged calls OnItemChange on
 * each registered listener in the order they were added, passing the item itself. Menu and scope
 * registration do nothing here and are left for subclasses to override.
 */
package ObdaRen.Library.DataItem;

import ObdaRen.Library.Scope.IPropertyScopeImpl;
import ObdaRen.Library.Scope.PropertyScope;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Vector;

public abstract class IRefAppDataItemImpl implements IRefAppDataItemChangeNotifier
{
	// Public variables
	public int m_nX;
	public int m_nY;
	
	// Protected variables
	protected boolean m_bIsSelectable		= true;
	protected boolean m_bSplit				= true;
	protected boolean m_bTruncate 			= false;
	protected boolean m_bBorder				= false;
	protected boolean m_bAlpha				= true;
	protected boolean m_bSelected 			= false;
	protected boolean m_bOverideWidth		= false;
	protected int 	  m_nWidth;
	protected int 	  m_nHeight;
	protected int 	  m_nTotalAvailWidth;
	protected int 	  m_nTotalAvailHeight;
	/**
	 * Held weakly so the item does not keep a context alive; get() can return null once that
	 * context has been collected.
	 */
	protected WeakReference<Context> m_Context;
    protected Canvas  m_Graphics;
	protected Vector<MenuItem> m_MenuItems = new Vector<MenuItem>();
	protected String m_sSearchString;
    int m_HorizontalAlignment = 0;
    int m_VerticalAlignment = 0;
    int m_BackColor = Color.WHITE;
    /**
     * Raw Vector holding IRefAppDataItemListener entries, which NotifyChanged casts back.
     */
    Vector 	m_Listeners = new Vector(); 	// collection of callbacks

	public Bitmap	m_MainImage;
	public abstract View GetControl();
	public abstract void CalculateRows();
	public abstract void CalculateRows(int nWidth);
	
	// Override layout params of other items
	public ViewGroup.LayoutParams GetLayoutParams()
	{
		// Default sizing fills the parent's width and wraps the content's height; subclasses
		// override this for other sizing.
		return new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public int getGravity()
	{
		return Gravity.LEFT;
	}
	
	/**
	 * Records the total available area, then runs the width-only layout; the height is only stored
	 * for subclasses to read.
	 */
	public void CalculateRows(int nWidth, int nHeight)
	{
		m_nTotalAvailWidth = nWidth;
		m_nTotalAvailHeight = nHeight;
		CalculateRows(nWidth);
	}
	
	public abstract void DrawItem(Bitmap mainImage);
    IPropertyScopeImpl m_ItemScope = null;
	
	public int getHeight()
	{
		return m_nHeight;
	}

	public int getWidth()
	{
		return m_nWidth;
	}
	
	public boolean getOverrideWidth()
	{
		return m_bOverideWidth;
	}
	
	public boolean IsSelectable()
	{
		return m_bIsSelectable;
	} 
	
	public void SetBorder(boolean border)
	{
		m_bBorder = border;
	}
	
	public void SetSplit(boolean split)
	{
		m_bSplit = split;
	}
	
	public void SetTruncate(boolean truncate)
	{
		m_bTruncate = truncate;
	}
	
	public void SetAlpha(boolean alpha)
	{
		m_bAlpha = alpha;
	}

	public void SetHorizontalAlignment(int nAlign)
	{
		m_HorizontalAlignment = nAlign;
	}
	
	public void SetVerticalAlignment(int nAlign)
	{
		m_VerticalAlignment = nAlign;
	}

	public void SetAlignment(int hAlign, int vAlign)
	{
		m_HorizontalAlignment = hAlign;
		m_VerticalAlignment = vAlign;
	}
	
	public void DeselectItem()
	{
		m_bSelected = false;
	}
	
	public void SelectItem()
	{
		m_bSelected = true;
	}
	
	public boolean IsSelected()
	{
		return m_bSelected;
	} 
	
	public void setBackColor(int backColor)
	{
		m_BackColor = backColor;
	}
	
	public void setSearchString(String sSearch)
	{
		m_sSearchString = sSearch;
	}
	
	public String getSearchString()
	{
		return m_sSearchString; 
	}
	
	// For RegisterMenuItemEvents
	public void RegisterMenuOptions(Menu menu)
	{
	}

	/**
	 * Clears the record after removing the items, so a second call removes nothing.
	 */
	public void RemoveMenuOptions(Menu menu)
	{
		for (int i = 0; i < m_MenuItems.size(); i++ )
			menu.removeItem(m_MenuItems.elementAt(i).getItemId());

		m_MenuItems.clear();
	}
    
    /**
     * Duplicates are not checked, so a listener added twice is called twice for each change.
     */
    public void AddListener(IRefAppDataItemListener listener) 
    {
        m_Listeners.addElement( listener );
    }

    public void RemoveListener(IRefAppDataItemListener listener) 
    {
        m_Listeners.removeElement( listener );
    }

    /**
     * Listeners are called synchronously on the caller's thread, in the order they were added.
     */
    public void NotifyChanged()
    {
    	for(int i = 0; i < m_Listeners.size(); i++)
    	{
    		IRefAppDataItemListener listenser = ((IRefAppDataItemListener) m_Listeners.elementAt(i));
    		listenser.OnItemChange(this);
    	}
    }
    
	public IPropertyScopeImpl getScope()
	{
		return m_ItemScope;
	}
    
	public void RegisterScope(PropertyScope parentScope)
	{
	}
	
}
