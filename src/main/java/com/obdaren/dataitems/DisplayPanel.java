/*
 * A vertical LinearLayout that is itself the view for one panel, known by an integer ID and a
 * name. Controls of added items stack in add order, and menu registration and removal go to each
 * item in that same order.
 */
package com.obdaren.dataitems;

import android.content.Context;
import android.view.Menu;
import android.widget.LinearLayout;

import java.util.Vector;

public class DisplayPanel extends LinearLayout
{
    /**
     * Kept in step with the child views so that the menu calls reach every item added through add.
     */
    Vector<IDataItem> _dataItems = new Vector<IDataItem>();
    int _id;

    String _name;
    
    public DisplayPanel(Context context, int id, String name)
    {
        super(context);
        _id = id;
        _name = name;
        this.setOrientation(LinearLayout.VERTICAL);
    }
    
    public void add(IDataItem item)
    {
        _dataItems.add(item);
        addView(item.getControl());
    }
    
    public int getID()
    {
        return _id;
    }
    
    public void registerMenuOptions(Menu menu)
    {
        for(int i = 0; i < _dataItems.size(); i++)
        {
            IDataItem item = _dataItems.elementAt(i);
            item.registerMenuOptions(menu);
        }
    }
    
    public void removeMenuOptions(Menu menu)
    {
        for(int i = 0; i < _dataItems.size(); i++)
        {
            IDataItem item = _dataItems.elementAt(i);
            item.RemoveMenuOptions(menu);
        }        
    }
}
