/*
 * Lists panel items in a ListView through a PanelListAdapter; tapping a row opens PanelActivity
 * for that row's panel ID.
 */
package com.obdaren.dataitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdaren.activities.PanelActivity;

public class DataItemPanelList extends IDataItemImpl
{
	private static final String TAG = "DataItemPanelList";

	public DataItemPanelList(Context context)
	{
		// Java runs the field initialisers below before this body, so _adapter and itemClick are
		// already set here.
		_view = new ListView(context);
		((ListView)_view).setAdapter(_adapter);
		((ListView)_view).setOnItemClickListener(itemClick);
	}
	
	PanelListAdapter _adapter = new PanelListAdapter();
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> apdatper, View view, int position, long id)
		{
			// The view's context is cast to Activity, so this item must be built with an Activity
			// context; the result comes back with request code 2, and the panel ID travels under
			// the "id" extra.
			Intent intent = new Intent(_view.getContext(), PanelActivity.class);
			PanelListData pld = (PanelListData)_adapter.getItem(position);
			intent.putExtra("id", pld._panelID);
			((Activity)_view.getContext()).startActivityForResult(intent, 2);
		}
		
	};

	public void add(IDataItem dataItem, int id)
	{
		_adapter.add(dataItem, id);
	}
}
