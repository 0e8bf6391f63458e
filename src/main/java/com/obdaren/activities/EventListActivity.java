/*
 * Lists events in sections, one per day, filtered by keyword, and opens EventDetails for a tapped
 * row. onCreate shows the ListView only when _events has entries, otherwise a centered message;
 * loadAdapter still fills the list either way. loadAdapter runs on every onStart and after the
 * filter screen returns with request code 106. It rebuilds both _listItems, which maps list
 * positions to a day and event, and the shared _sortedEventsMap on the services manager. A result
 * carrying "finishnow" true closes this list as well.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdaren.adapters.SeparatedListAdapter;
import com.obdaren.datamanager.EventDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.AlphanumComparator;
import com.obdaren.utility.CalendarUtility;
import com.obdaren.vo.EventVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventListActivity extends Activity
{
	private static final String TAG = "EventListActivity";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";

	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	
	
	private TextView _emptyView;
	private ListView _thisList;
	/**
	 * Layout and view ids are looked up once, when the activity object is built.
	 */
	private int twoTierListRow = _resources.getLayoutID("two_tier_list_row");
	private int titleId = _resources.getResourceId("list_complex_title");
	private int captionId = _resources.getResourceId("list_complex_caption");
	/**
	 * Keyed by list position, counting section headers, so only event rows have entries.
	 */
	private HashMap<Integer, EventDataManager.ActionDataItem> _listItems = new HashMap<Integer, EventDataManager.ActionDataItem>();
	RelativeLayout _emptyLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    super.onCreate(savedInstanceState);
    	
    	_thisList = new ListView(this);
    	_thisList.setOnItemClickListener(_itemClickListener);
    	if (_services._actionDataManager._events.size() > 0)
    	{
    		setContentView(_thisList);
    	}
    	else
    	{
    		_emptyLayout = new RelativeLayout(this);
        	_emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        	
        	RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        	
        	_emptyView = new TextView(this);
        	_emptyView.setTextSize(26.0f);
        	_emptyView.setText("No data available!");
        	
        	_emptyLayout.addView(_emptyView, relParams);
        	
        	setContentView(_emptyLayout);
    	}
	}

	@Override
	public void onStart() {
		super.onStart();
    	loadAdapter();
	}
	
	public void loadAdapter() {
		SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		
		int position = 0;
		// The shared map is created on first use and emptied on each rebuild, so it only holds
		// rows that pass the current filters.
		if (_services._sortedEventsMap == null)
		{
			_services._sortedEventsMap = new HashMap<>();
		}
		_services._sortedEventsMap.clear();
		_listItems.clear();
		
		for (Calendar cal : _services._actionDataManager._events.keySet() )
		{
			List<Map<String,?>> section = new LinkedList<Map<String, ?>>();
			ArrayList<EventVO> events = _services._actionDataManager._events.get(cal);
			// Collections.sort reorders the list stored in _events itself, not a copy.
			Collections.sort(events, new AlphanumComparator());
			for (EventVO vo : events)
			{
				// time to check the filters
				if (_services._actionDataManager._filters != null && _services._actionDataManager._filters.size() > 0)
				{
					boolean bFound = false;
					for (String key : _services._actionDataManager._filters)
					{
						if (vo._keywords.toLowerCase().contains(key.toLowerCase()))
						{
							bFound = true;
							break;
						}
					}
					
					if (!bFound)
					{
						continue;
					}
				}
				
				// The shared map keeps the first row built for each event name; each day's section
				// gets its own row so its caption shows that day's times.
				Map<String,?> item = createItem(vo._name, EventDataManager.buildTimesString(cal, vo, false));
				if (!_services._sortedEventsMap.containsKey(vo._name))
				{
					_services._sortedEventsMap.put(vo._name, item);
				}
				
				section.add(item);
				// the section header occupies the position before the first item
				position++;
				// Trace for two days with two events and one event: header 0, rows 1 and 2, header
				// 3, row 4.
				_listItems.put(position, new EventDataManager.ActionDataItem(cal, vo));
			}

			// A day whose events were all filtered out adds no header and does not advance the
			// position.
			if (!section.isEmpty())
			{
				SimpleAdapter sectionAdapter = new SimpleAdapter(this, section, twoTierListRow,
						new String[] { ITEM_TITLE, ITEM_CAPTION }, new int[] { titleId, captionId });
				
				adapter.addSection(CalendarUtility._mmddTextFormat.get().format(cal.getTime()), sectionAdapter);
				position++;
			}
		}
		
		_thisList.setAdapter(adapter);
		_thisList.invalidate();
	}
	
	public ListView getListView()
	{
		return _thisList;
	}

	final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() 
    {
        // Header positions have no entry in _listItems, so tapping a header does nothing.
        public void onItemClick(android.widget.AdapterView<?> av, View v, int position, long id) 
        {
        	if (_listItems.containsKey(position))
        	{
            	EventDataManager.ActionDataItem dataItem = _listItems.get(position);
            	if (dataItem != null)
            	{
	            	Intent intent = new Intent(EventListActivity.this, EventDetails.class);
	            	intent.putExtra("event_id", dataItem._vo._eventId);
	            	intent.putExtra("selectDate", dataItem._forDate.getTimeInMillis());
	            	// Sends the event id and the day of the tapped section; the result comes back
	            	// with request code 3.
	            	startActivityForResult(intent, 3);
            	}
        	}
        }
    };
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// 106 is the filter screen's request code; its return only rebuilds the list and skips the
    	// "finishnow" check.
    	if (requestCode == 106)
    	{
    		loadAdapter();
    		return;
    	}
    	
    	// A result with no intent, such as a plain back press, leaves this activity open.
    	if (data == null)
    	{
    		return;
    	}
    	
    	boolean finishThis = data.getExtras().getBoolean("finishnow");
    	if (finishThis)
    	{
    		finish();
    	}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(_resources.getMenuID("eventlistmenu"), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 boolean handled = false;
	
		 if (item.getItemId() == _resources.getResourceId("filterevents"))
		 {
			 handled = true;
			 filterEvents();
		 }
		 else if (item.getItemId() == _resources.getResourceId("clearfilterevents"))
		 {
			 // handled stays false here, so the superclass handler also runs after the rebuild.
			 _services._actionDataManager._filters.clear();
			 loadAdapter();
		 }
		
		 
		 return handled ? handled : super.onOptionsItemSelected(item);
	}
	
	public void resetDataSource()
	{
		// Only calls the activity's content-changed hook; it does not rebuild the adapter, which
		// loadAdapter does.
		onContentChanged();
	}
	
	private void filterEvents()
	{
    	Intent markerIntent = new Intent(this, CategoryKeywordFilterActivity.class);
		startActivityForResult(markerIntent, 106);
	}
	
	/**
	 * The two keys match the "from" array given to each SimpleAdapter, which binds them to the
	 * title and caption views.
	 */
	public Map<String,?> createItem(String title, String caption) 
	{
		Map<String,String> item = new HashMap<String,String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}
}
