/*
 * Contract for one displayable item: it exposes its View and lets the owner style it and add or
 * remove its menu options.
 */
package com.obdaren.dataitems;

import android.view.Menu;
import android.view.View;

public interface IDataItem
{
    View getControl();
    void setBackgroudColor(int color);
    void setPadding(int left, int top, int right, int bottom);
    void registerMenuOptions(Menu menu);
    void RemoveMenuOptions(Menu menu);
}
