/*
 * Searches the app's content in two ways, depending on the intent action. ACTION_SEARCH builds a
 * list of SearchData rows: map items, friends and markers whose names contain the query, ignoring
 * case, sorted by title. Tapping a row dispatches on its SearchType and then finishes. ACTION_VIEW
 * carries a "key-value" data string from a suggestion, such as "marker-42". It brings up the map,
 * selects that item directly and finishes without showing a list. Selection in both paths goes
 * through the shared map handler selector, or through EventDetails for events.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdaren.dataservice.FriendDataService;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.CategoryVO;
import com.obdaren.vo.EventVO;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.MarkerVO;

import java.util.ArrayList;
import java.util.Collections;

public class ObdaRenSearchActivity extends ListActivity 
{
	private static final String TAG = "ObdaRenSearchActivity";
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
    private final ResourceManager _resources = _services._resourceManager;
    private final int _layoutId = _resources.getLayoutID("basiclistview");
    private final int _listRowId = _resources.getLayoutID("basiclistrow");
    private final int _tvCatNameId = _resources.getResourceId("tvColumn");
	private ArrayList<SearchData> _searchSource;
	
	private enum SearchType
	{
		MARKER, FRIEND, EVENT, CATEGORY, MAPITEM
	}
	/**
	 * One search result. The toString title is what the ArrayAdapter shows in each row.
	 */
	private class SearchData implements Comparable<SearchData>
	{
		public SearchData(SearchType type, long dbid, String title, String details)
		{
			_type = type;
			_dbid = dbid;
			_title = title;
			_details = details;
		}
		
		
		public final SearchType _type;
		public final long _dbid;
		public final String _title;
		public final String _details;
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			// Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For an id of 5,
			// the high half is 0, so the term is 5.
			result = prime * result + (int) (_dbid ^ (_dbid >>> 32));
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SearchData other = (SearchData) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (_dbid != other._dbid)
				return false;
			return true;
		}
		private ObdaRenSearchActivity getOuterType() {
			return ObdaRenSearchActivity.this;
		}
		
		public String toString()
		{
			return _title;
		}
		@Override
		public int compareTo(SearchData another) 
		{
			// Titles compare in lower case, so "apple" sorts before "Banana".
			return this._title.toLowerCase().compareTo(another._title.toLowerCase());
		}
	}
	
	/**
	 * An empty array used as the element type for toArray in init. With one or more matches,
	 * toArray allocates a new array of the right size; with none, this empty array is returned.
	 */
	SearchData[] _searchStrings = new SearchData[0];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent queryIntent = getIntent();
		final String queryAction = queryIntent.getAction();
		if (Intent.ACTION_SEARCH.equals(queryAction))
		{
			setContentView(_layoutId);
			String searchKeywords = queryIntent.getStringExtra(SearchManager.QUERY);
			init(searchKeywords);
		}
		else if (Intent.ACTION_VIEW.equals(queryAction))
		{
			Bundle appData = queryIntent.getExtras();
			String uri = queryIntent.getDataString();
			String query = appData.getString(SearchManager.USER_QUERY);
			// "marker-42" splits into ["marker", "42"]. A value with extra dashes gives more than
			// two tokens, so nothing is selected, but the activity still finishes.
			String[] tokens = uri.split("-");
			if (tokens.length == 2) 
			{
				showMap();
				String key = tokens[0];
				String value = tokens[1];
				if (key.equals("action"))
				{
					final Intent intent = new Intent(this, EventDetails.class);
					// A non-numeric value makes parseInt throw NumberFormatException before
					// finish() runs.
					Integer ival = Integer.parseInt(value);
					intent.putExtra("event_id", ival);
					startActivity(intent);
				}
				else if (key.equals("mapitem"))
				{
					Integer ival = Integer.parseInt(value);
					ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector.selectInfoItem(ival);
				}
				else if (key.equals("marker"))
				{
					Long lval = Long.parseLong(value);
					ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector.selectMarker(lval);
				}
				else if (key.equals("friend"))
				{
					// Friends are stored with _dbid 0, so the row id from the suggestion is used
					// to fetch the friend's user id column. The cursor is closed once that string
					// has been read.
					Cursor cursor = _services._friendDataManager._service.fetchFriend(Long.parseLong(value));
					ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector.selectFriend(cursor.getString(cursor.getColumnIndex(FriendDataService.FRIEND_USERID)));
					cursor.close();
				}
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	private void showMap()
	{
		if (_services._mapController != null)
			_services._mapController.showMap(true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// The adapter's array was copied from _searchSource in the same order, so the clicked
		// position indexes it directly.
		final SearchData data = _searchSource.get(position);
		switch (data._type)
		{
		// Category rows select nothing; the activity just finishes below.
		case CATEGORY:
			break;
		case EVENT:
			showMap();
			final Intent intent = new Intent(this, EventDetails.class);
			// The id is narrowed to int, matching the Integer that the ACTION_VIEW path puts under
			// "event_id".
			intent.putExtra("event_id", (int) data._dbid);
			startActivity(intent);
			break;
		case FRIEND:
				// Friend and marker selection is posted to the shared handler, so it runs after
				// this method has called finish(). A friend is selected by the username kept in
				// _details, because its _dbid is always 0.
				_application._servicesManager._handler.post(new Runnable(){
				public void run() 
				{
					showMap();
					ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector.selectFriend(data._details);;
				}
				});
				break;
		case MAPITEM:	
			showMap();
			ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector.selectInfoItem((int) data._dbid);
			break;
		case MARKER:
			_application._servicesManager._handler.post(new Runnable(){
				public void run() 
				{
					showMap();
					ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector.selectMarker(data._dbid);;
				}
				});
			break;
		default:
			break;
		
		}
		finish();
	}
	private void init(String keywords)
	{
		// Builds a fresh result list on each call and then backs the list view with an array copy
		// of it.
		_searchSource = new ArrayList<SearchData>();
		addSearchableItems(_searchSource, keywords);
		_searchStrings = _searchSource.toArray(_searchStrings);
		ArrayAdapter<SearchData> adapter = new ArrayAdapter<SearchData>(this, _listRowId, _tvCatNameId, _searchStrings);
		this.getListView().setAdapter(adapter);
	}
	private void addSearchableItems(ArrayList<SearchData> searchSource, String keywords)
	{
		//get the map items of every category
		for(CategoryVO catVO : _services._categoryDataManager._categories.values())
		{
			if ( catVO._mapItems != null)
			{
				for(Integer idx: catVO._mapItems)
				{
					MapItem mitem = _services._mapItemDataManager._itemHash.get(idx);
					if (mitem.getName().toLowerCase().contains(keywords.toLowerCase()) == true)
					{
						searchSource.add(createSearch(mitem));
					}
				}
			}
		}
		
		for(FriendDataElement fde : _services._friendDataManager.getFriends())
		{
			if (fde.getDisplayname().toLowerCase().contains(keywords.toLowerCase()) == true)
			{
				searchSource.add(createSearch(fde));
			}
		}
		for(MarkerVO mvo : _services._markerDataManager._markers.values())
		{
			if (mvo._name.toLowerCase().contains(keywords.toLowerCase()) == true)
			{
				searchSource.add(createSearch(mvo));
			}
		}
		// Sorting uses SearchData.compareTo, which orders by lower-cased title.
		Collections.sort(searchSource);
	}
	private SearchData createSearch(CategoryVO vo)
	{
		return new SearchData(SearchType.CATEGORY, vo._dbid, vo._name, "");
	}
	private SearchData createSearch(MapItem vo)
	{
		return new SearchData(SearchType.MAPITEM, vo.getID(), vo.getDisplayName(), "");
	}
	private SearchData createSearch(FriendDataElement fde)
	{
		// Friends have no database id here, so 0 is stored and the username travels in _details
		// for later selection.
		return new SearchData(SearchType.FRIEND, 0, fde.getDisplayname(), fde.getUsername());
	}
	private SearchData createSearch(MarkerVO vo)
	{
		return new SearchData(SearchType.MARKER, vo._id, vo._name, "");
	}
	private SearchData createSearch(EventVO vo)
	{
		return new SearchData(SearchType.EVENT, vo._id, vo._name, "");
	}
}
