/*
 * Base view for the on-screen control of a data item. It holds a selected flag, a border flag, and
 * a position and size copied from its item; subclasses supply InvokeItem.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.view.View;

public abstract class IRefAppDataItemCtrlImpl extends View 
{
	protected boolean m_bSelected = false;
	protected boolean m_bBorder = false;
	protected IRefAppDataItemImpl	m_DataItem;
	
	// Position and size of the rect
	public int m_nX;
	public int m_nY;
	public int m_nWidth;
	public int m_nHeight;
	
	public IRefAppDataItemCtrlImpl(Context context)
	{
		super(context);
	}
	
	public IRefAppDataItemCtrlImpl(Context context, IRefAppDataItemImpl itemData)
	{
		super(context);
		
		// Position and size are copied once here, so later changes to the item's fields do not
		// reach this control.
		m_DataItem = itemData;
		
		// Get the location
		m_nX = m_DataItem.m_nX;
		m_nY = m_DataItem.m_nY;

		// Get the size
		m_nWidth = m_DataItem.getWidth();
		m_nHeight = m_DataItem.getHeight();
	}
	
	public IRefAppDataItemImpl getParentItem()
	{
		return m_DataItem;
	}
	
	/**
	 * Action run when the control is activated; each subclass defines it.
	 */
	abstract public void InvokeItem();
	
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

	public boolean getHasBorder()
	{
		return m_bBorder;
	}
	
	public void setHasBorder(boolean bValue)
	{
		m_bBorder = bValue; 
	}
}
