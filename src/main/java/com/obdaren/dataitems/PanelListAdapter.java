package com.obdaren.dataitems;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Rows of a DataItemPanelList: each row is its data item's own control, and getItem gives the
 * PanelListData with the panel id to open.
 */
public class PanelListAdapter extends BaseAdapter
{
	private ArrayList<PanelListData> m_Items = new ArrayList<PanelListData>();

	public void add(IDataItem dataItem, int panelID)
	{
		m_Items.add(new PanelListData(panelID, dataItem));
		// Lets an attached list show the new row.
		notifyDataSetChanged();
	}

	public int getCount() {
		return m_Items.size();
	}

	public Object getItem(int position) {
		return m_Items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored: each row is the data item's own control, returned every time.
		return m_Items.get(position)._dataItem.getControl();
	}
}
