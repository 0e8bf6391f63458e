/*
 * RelativeLayout container whose add places each child by applying RelativeLayout rule verbs to
 * its layout params.
 */
package com.obdaren.dataitems;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class DataItemRelativeLayout extends DataItemLayoutImpl
{
    public DataItemRelativeLayout(Context context)
    {
        _layout = new RelativeLayout(context);
    }
   
    public void add(IDataItem item, ViewGroup.LayoutParams layoutParams, int[] rules)
    {
        _dataItems.add(item);
        // The params must be RelativeLayout.LayoutParams or the cast throws, and the caller's
        // object is itself changed. For rules {ALIGN_PARENT_TOP, CENTER_HORIZONTAL} the child sits
        // at the top centre; an empty array adds no rule.
        ViewGroup.LayoutParams params = (RelativeLayout.LayoutParams)layoutParams;
        for(int i = 0; i < rules.length; i++)
            ((RelativeLayout.LayoutParams) params).addRule(rules[i]);
            
        _layout.addView(item.getControl(), ((RelativeLayout.LayoutParams) params));        
    }
}
