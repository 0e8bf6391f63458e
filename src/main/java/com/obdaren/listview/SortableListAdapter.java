/*
 * Base adapter that keeps its rows in insertion order and leaves getView to subclasses. Positions
 * index straight into the list, so an out-of-range position throws IndexOutOfBoundsException. Each
 * item ID comes from the row's getVOId.
 */
package com.obdaren.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obdaren.datatype.VOWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class SortableListAdapter<T extends VOWrapper<T>> extends BaseAdapter
{

	/**
	 * Package-visible, so subclasses in this package read and sort it directly.
	 */
	final List<T> _rows = new ArrayList<T>();
	Class<T> _type;
	Context _context;
	
	public SortableListAdapter(Context context)
	{
		_context = context;
	}
	public void addItem(T item)
	{
		// Adding a row does not notify the adapter's observers.
		_rows.add(item);
	}
	@Override
	public int getCount()
	{
		return _rows.size();
	}
	@Override
	public T getItem(int position)
	{
		return _rows.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return _rows.get(position).getVOId();
	}	
		
}
