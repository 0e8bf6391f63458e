/*
 * Base for single-view items: a subclass assigns _view, which the styling methods act on directly,
 * and records each MenuItem it adds in m_MenuItems so that RemoveMenuOptions can take them off the
 * menu again. Listeners are held in a Vector for the change notifier interface.
 */
package com.obdaren.dataitems;

import ObdaRen.Library.DataItem.IRefAppDataItemChangeNotifier;
import ObdaRen.Library.DataItem.IRefAppDataItemListener;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Vector;

public abstract class IDataItemImpl implements IDataItem, IRefAppDataItemChangeNotifier
{
	protected WeakReference<Context> m_Context;
	
	/**
	 * On RemoveMenuOptions, the item ID of each entry is removed from the menu, and then the list
	 * is emptied.
	 */
	protected Vector<MenuItem> m_MenuItems = new Vector<MenuItem>();
	
	Vector<IRefAppDataItemListener> m_Listeners = new Vector<IRefAppDataItemListener>();	
		
	View _view;
	
    @Override
    public View getControl()
    {
        return _view;
    }
    
    @Override
    public void setBackgroudColor(int color)
    {
        _view.setBackgroundColor(color);
    }
    
    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        _view.setPadding(left, top, right, bottom);
    }

	@Override
	public void AddListener(IRefAppDataItemListener listener)
	{
		// There is no duplicate check, so adding a listener twice stores it twice; RemoveListener
		// drops only the first match.
		m_Listeners.addElement(listener);
	}

	@Override
	public void RemoveListener(IRefAppDataItemListener listener)
	{
		m_Listeners.removeElement(listener);	
	}
	
	public void NotifyChanged()
	{
		for(int i = 0; i < m_Listeners.size(); i++)
		{
			IRefAppDataItemListener l = m_Listeners.elementAt(i);
		}
	}
	
	/**
	 * A subclass that adds options should also add each MenuItem to m_MenuItems.
	 */
	public void registerMenuOptions(Menu menu)
	{
		// Default no options	
		// Sub Class if required to provider options
	}
	
	public void RemoveMenuOptions(Menu menu)
	{
		for(int i = 0; i < m_MenuItems.size(); i++)
		{
			menu.removeItem(m_MenuItems.elementAt(i).getItemId());
		}		
		m_MenuItems.clear();
	}
}
