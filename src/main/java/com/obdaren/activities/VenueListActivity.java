/*
 * Shows the venues held by the shared venue data manager in one of three modes chosen by the
 * launching intent: sorted by distance from the last GPS position, sorted alphabetically, or
 * limited to venues whose maps are installed. onCreate fills the adapter through init, onResume
 * refills it through loadMaps, and the text watcher refills it again whenever the search box
 * changes, so all three clear and rebuild the same adapter. Tapping a row opens MapActivity for
 * that venue, and in installed-maps mode a long press offers to delete that map's files.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.adapters.VenueListAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.map.MapDownloaded;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.vo.VenueVO;

import java.util.ArrayList;
import java.util.List;

public class VenueListActivity extends ListActivity 
{
	/**
	 * Intent extra key that carries one of the three MapSort values below; onCreate reads it once,
	 * and it fixes the mode for the activity's lifetime.
	 */
	public static final String MapSortName = "mapsort";
	public static final int MapSortDistance = 0;
	public static final int MapSortAlpha = 1;
	public static final int MapSortRecent = 2;
	
	private final int ADD_TO_FAVORITES = 0;
	
	private final ObdaRenApplication _application;
	private final ObdaRenServicesManager _services;
		
	private final ResourceManager _resources;	
	private final int _layoutId;
	
	EditText _searchEdit;
	ImageButton _searchBtn;
	
	VenueListAdapter adapter;
	
	TextView _headerText;
	
	int sortType;
	
	/**
	 * Pulls the services and resource lookups from the application singleton at construction, so
	 * they are ready before onCreate; the layout id is resolved by name here and later passed to
	 * setContentView.
	 */
	public VenueListActivity()
	{
		_application = ObdaRenApplication.getInstance();
		_services = _application._servicesManager;
		_resources = _services._resourceManager;
		_layoutId = _resources.getLayoutID("listview_searchable");
		
		sortType = MapSortDistance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, which selects MapSortDistance.
		sortType = extras.getInt(MapSortName);
		
		setContentView(_layoutId);
		
		_searchEdit = (EditText)findViewById(_resources.getResourceId("listview_search_edit"));
		_searchEdit.setText("");
		_searchEdit.addTextChangedListener(_watcher);
		
		_searchBtn = (ImageButton)findViewById(_resources.getResourceId("listview_search_btn"));
		_searchBtn.setImageResource(android.R.drawable.ic_btn_speak_now);
		
		PackageManager pm = getPackageManager();
		// Asks the package manager for any activity that handles speech recognition; when none is
		// found, the microphone button is disabled instead of wired up.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0)
		{
			_searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startVoiceRecognitionActivity();	
				}});
		}
		else
		{
			_searchBtn.setEnabled(false);
		}
		
		_headerText = (TextView)findViewById(_resources.getResourceId("listview_serach_header"));
		if (sortType == MapSortAlpha)
			_headerText.setText("Sorted Alphabetically");
		else if (sortType == MapSortDistance)
			_headerText.setText("Sorted by Distance");
		else if (sortType == MapSortRecent)
			_headerText.setText("Saved Maps");
		
		init();

		ListView list = getListView();		
		list.setFastScrollEnabled(true);
		
		registerForContextMenu(getListView());
	}
	
	private void startVoiceRecognitionActivity() 
	{
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search locations");
	    // Request code 117 must match the check in onActivityResult.
	    startActivityForResult(intent, 117);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 117 && resultCode == RESULT_OK)
		{
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first match is used, and setting it fires the text watcher, which refilters
			// the list.
			if (matches.size() > 0)
			{
				_searchEdit.setText(matches.get(0));
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume()
	{
		setVisible(true);
		
		// Runs on every resume, rebuilding the list that init already filled during onCreate; a
		// typed or spoken name in the search box stays applied.
		loadMaps();
		// The watcher ignores its arguments and reads the search box itself, so zeros are passed;
		// this reapplies the search on top of the freshly loaded list.
		if (_searchEdit.length() > 0)
			_watcher.onTextChanged(_searchEdit.getText(), 0, 0, 0);
		
		super.onResume();
	}
	
	private void init()
	{
		// The adapter gets the row layout and each child view id, looked up by resource name.
		adapter = new VenueListAdapter(VenueListActivity.this, 
				50, 
				20, 
				_resources.getLayoutID("venue_row"), 
				_resources.getResourceId("venue_image"), 
				_resources.getResourceId("venue_name"), 
				_resources.getResourceId("venue_details"),
				_resources.getResourceId("venue_address"),
				_resources.getResourceId("venue_items"),
				_resources.getResourceId("venue_routing"),
				_resources.getResourceId("venue_gps"),
				_resources.getResourceId("venue_events"));
				
		// In installed-maps mode, a venue is listed only when its UUID appears among the map files
		// found on the device.
		if (sortType == MapSortRecent)
		{
			ArrayList<String> installedMaps = MapFilePaths.getInstalledMaps(_services._context.get());
			for (VenueVO item : _services._venueDataManager._items)
			{
				if (installedMaps.contains(item._UUID))
					adapter.addItem(item);
			}
		}
		else
		{
			//no filters to check
			for (VenueVO item : _services._venueDataManager._items)
			{			
				adapter.addItem(item);
			}
		}
		
		// Distance is measured from the last latitude and longitude that the GPS utility recorded.
		if (sortType == MapSortDistance)
		{
			double lat = _services._gpsUtility.get_lastLat();
			double lon = _services._gpsUtility.get_lastLon();
		
			adapter.sortByDistance(lat, lon);
		}
		else if (sortType == MapSortAlpha)
		{
			adapter.sortByName();
			adapter.setAlphaIndexer();
		}
			
		getListView().setAdapter(adapter);
	}
	
	public void loadMaps()
	{
		// Clears and refills the existing adapter instead of creating a new one, so the list view
		// keeps the same adapter and only needs notifyDataSetChanged.
		adapter.clear();
		
		if (sortType == MapSortRecent)
		{
			ArrayList<String> installedMaps = MapFilePaths.getInstalledMaps(_services._context.get());
			for (VenueVO item : _services._venueDataManager._items)
			{
				if (installedMaps.contains(item._UUID))
					adapter.addItem(item);
			}
		}
		else
		{
			// With no category filter set every venue passes; otherwise a venue is kept only if
			// its category is among the filters.
			boolean installedFilter = _services._venueDataManager.hasFilter() ? false : true;
			
			for (VenueVO item : _services._venueDataManager._items)
			{
				//if the list of filters is empty show all items
				if (installedFilter || _services._venueDataManager.containsFilter(item._category))
				{
					adapter.addItem(item);
				}
				
			}
		}
		
		if (sortType == MapSortDistance)
		{
			double lat = _services._gpsUtility.get_lastLat();
			double lon = _services._gpsUtility.get_lastLon();
		
			adapter.sortByDistance(lat, lon);
		}
		else if (sortType == MapSortAlpha)
		{
			adapter.sortByName();
			adapter.setAlphaIndexer();
		}
		
		
		adapter.notifyDataSetChanged();
	}
	
	private void returnSelected(int venuID)
	{
		// The argument is the clicked row position, used as an index into the adapter's current
		// contents, which the search may have narrowed.
		VenueVO map = ((VenueVO)adapter.getItem(venuID));
			
		loadMap(map);
	}
	
	public void loadMap(VenueVO vo)
	{
		Intent i = new Intent(this, MapActivity.class);
		i.putExtra("uuid", vo._UUID);
		
		// Marks the shared download tracker as loading before starting MapActivity, which receives
		// the venue through the uuid extra.
		MapDownloaded.getInstance(VenueListActivity.this)._isLoading = true;
		
		startActivity(i);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The context-menu position indexes the adapter, so the venue deleted is the one shown at
		// that row.
		VenueVO map = (VenueVO)adapter.getItem(info.position);

		if (MapFilePaths.deleteMap(this, map._UUID))
		{
			Toast.makeText(this, map._name + " deleted", Toast.LENGTH_SHORT).show();
			
			// The row is removed only after the map files are deleted; when deletion fails, the
			// list stays as it is and a toast reports the problem.
			adapter.removeItem(info.position);
		}
		else
		{
			Toast.makeText(this, "Encountered problem deleting " + map._name, Toast.LENGTH_SHORT).show();
		}
		
		adapter.notifyDataSetChanged();
		
		return true;
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only installed-maps mode adds the delete item; in the other modes no item is added.
		if (sortType == MapSortRecent)
		{
	    	menu.setHeaderTitle("Context Menu");
	    	
	    	menu.add(0, ADD_TO_FAVORITES, 0, "Delete Map");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		returnSelected(position);
		
		// Clearing the search box fires the watcher, so the list returns to its unfiltered
		// contents when the user comes back.
		_searchEdit.setText("");
	}
	
	@Override
	protected void onPause() {
		
		
		// Hidden here and shown again in onResume.
		setVisible(false);
		
		super.onPause();
	}
	
	TextWatcher _watcher = new TextWatcher() 
	{
		@Override
		public void afterTextChanged(Editable s) 
		{			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
		{			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Reads the box directly rather than the callback's arguments, which lets onResume
			// call this with placeholder values.
			String searchStr = _searchEdit.getText().toString();
			
			adapter.clear();
			
			// An empty query restores the full list for the current mode; the category filters
			// that loadMaps applies are not consulted on this path.
			if (searchStr==null || searchStr.compareTo("") == 0)
			{
				if (sortType == MapSortRecent)
				{
					ArrayList<String> installedMaps = MapFilePaths.getInstalledMaps(_services._context.get());
					for (VenueVO item : _services._venueDataManager._items)
					{
						if (installedMaps.contains(item._UUID))
							adapter.addItem(item);
					}
				}
				else
				{				
					for (VenueVO item : _services._venueDataManager._items)
					{					
						adapter.addItem(item);
					}
				}
			}
			else
			{
				if (sortType == MapSortRecent)
				{
					ArrayList<String> installedMaps = MapFilePaths.getInstalledMaps(_services._context.get());			
					for (VenueVO item : _services._venueDataManager._items)
					{
						if (installedMaps.contains(item._UUID))
						{
							// Matching is a case-insensitive substring test, so typing "park"
							// keeps a venue named "Central Park".
							if (item._name.toLowerCase().contains(searchStr.toLowerCase()))
							{
								adapter.addItem(item);
							}
						}
					}
				}
				else
				{
					for (VenueVO item : _services._venueDataManager._items)
					{
						if (item._name.toLowerCase().contains(searchStr.toLowerCase()))
						{
							adapter.addItem(item);
						}
					}
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	};
}
