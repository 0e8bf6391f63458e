/*
 * List adapter that draws each row as a fresh EventSortableListView and can reorder its rows by
 * their natural Comparable order. resort changes only the backing list and does not notify the
 * adapter's observers itself.
 */
package com.obdaren.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdaren.datatype.VOWrapper;

import java.util.Collections;

public class EventSortableListAdapter<T extends VOWrapper<T> & Comparable<T>> extends SortableListAdapter<T>
{
	private static final String TAG = "EventSortableListAdapter";

	public EventSortableListAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not reused; a new view is built for every row
		return new EventSortableListView<T>(_context, _rows.get(position));
	}

	public void resort()
	{
		// Collections.sort is stable, so rows that compare equal keep their relative order.
		Collections.sort(_rows);
	}


}
