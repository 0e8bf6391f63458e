/*
 * Supplies display panels by integer ID: it reports whether an ID is loaded, builds a DisplayPanel
 * for one ID, or takes a batch.
 */
package com.obdaren.dataitems;

import android.content.Context;

import java.util.Vector;

public interface IDataReader
{
    public boolean IsItemLoaded(int id);
    public DisplayPanel getItem(int id, Context context);
    public void getItem(int[] ids, Context context);
    public void getItem(Vector srcids, Context context);
    public int getSize(); 
}
