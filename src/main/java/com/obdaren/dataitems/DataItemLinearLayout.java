/*
 * LinearLayout container item, vertical by default; setOrientation takes LinearLayout.HORIZONTAL
 * or VERTICAL to change it.
 */
package com.obdaren.dataitems;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DataItemLinearLayout extends DataItemLayoutImpl
{
    public DataItemLinearLayout(Context context)
    {
        _layout = new LinearLayout(context);
        ((LinearLayout)_layout).setOrientation(LinearLayout.VERTICAL);
    }

    public void setOrientation(int orientation)
    {
        ((LinearLayout)_layout).setOrientation(orientation);
    }

    /**
     * Gravity is set on the whole layout, not on the added child, so it affects every child and
     * the value from the last call wins.
     */
    public void add(IDataItem item, ViewGroup.LayoutParams params, int gravity)
    {
        _dataItems.add(item);
        _layout.addView(item.getControl(), params);        
        ((LinearLayout)_layout).setGravity(gravity);
    }
}
