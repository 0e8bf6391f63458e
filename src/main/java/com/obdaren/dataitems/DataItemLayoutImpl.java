/*
 * Base for container items: a subclass supplies the ViewGroup in _layout, and each added child
 * item is kept in _dataItems while its control is attached to that layout, so the list and the
 * child views stay in the same order.
 */
package com.obdaren.dataitems;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class DataItemLayoutImpl implements IDataItem
{
    protected Vector<IDataItem> _dataItems = new Vector<IDataItem>();
    /**
     * Null until a subclass constructor assigns it; every method here uses it.
     */
    protected ViewGroup _layout;
    
    @Override
    public void setBackgroudColor(int color)
    {
        _layout.setBackgroundColor(color);
    }
    
    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        _layout.setPadding(left, top, right, bottom);
    }
    
    public void add(IDataItem item)
    {
        _dataItems.add(item);
        _layout.addView(item.getControl());
    }
    
    public void add(IDataItem item, ViewGroup.LayoutParams params)
    {
        _dataItems.add(item);
        _layout.addView(item.getControl(), params);
    }

    @Override    
    public View getControl()
    {
        return _layout;
    }

	/**
	 * Menu calls are not passed on to the children, so child items get no menu registration
	 * through this layout.
	 */
	@Override
	public void registerMenuOptions(Menu menu)
	{
		// NO OP
	}

	@Override
	public void RemoveMenuOptions(Menu menu)
	{
		// NO OP
	}
}
