/*
 * Lists VenueVO rows and provides a fast-scroll index that jumps by first letter. Items can be
 * sorted by name, or by distance after distances from a given point are computed. Once
 * sortByDistance has run, each row's address line also shows the distance. getView binds the name,
 * note and location, a category icon chosen by exact category string, and four on/off feature
 * icons. All icon drawable IDs are looked up by name once in the constructor. setAlphaIndexer must
 * run after the list is filled and sorted, and before the section methods are used.
 */
package com.obdaren.adapters;

import ObdaRen.Library.ResourceManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obdaren.gps.DistanceUtil;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.VenueVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VenueListAdapter extends BaseAdapter implements SectionIndexer {

	private static final String TAG = "VenueListAdapter";
	private final ResourceManager _resources = ObdaRenApplication.getInstance()._servicesManager._resourceManager;

	/**
	 * Holds the sorted first letters built by setAlphaIndexer; it stays null until that method
	 * runs.
	 */
	Object[] sections;
	/**
	 * Maps each first letter to the lowest position whose name starts with it.
	 */
	HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    /**
     * Set only by sortByDistance and never cleared here; it turns on the distance suffix in
     * getView.
     */
    boolean _sortByDistance = false;
    
	private List<VenueVO> mItems = new ArrayList<VenueVO>();
	private Context mContext;
	private int height;
	private int textsize;
	private int _imageList;
	private int _categoryView;
	private int _nameView;
	private int _detailsView;
	private int _addressView;
	private int _mapItemsView;
	private int _routingView;
	private int _gpsView;
	private int _eventsView;
	
	int map_supported;
	int map_notsupported ;
	int directions_supported ;
	int directions_notsupported ;
	int gps_supported ;
	int gps_notsupported ;
	int events_supported ;
	int events_notsupported ;

	int map_mall;
	int map_college; 
	int map_Zoo;
	int map_Convention ;
	int map_Airport ;
	int map_Amusement_Park;
	int map_default ;

	public VenueListAdapter(Context context, int nHeight, int nTextSize, int imageList, int categoryView, int nameView, int detailsView, int addressView, int mapItems, int routing, int gps, int events ) {
		mContext = context;
		height = (int) (nHeight *  ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density);
		textsize = nTextSize;
		_imageList = imageList;
		_categoryView = categoryView;
		_nameView = nameView;
		_detailsView = detailsView;
		_addressView = addressView;
		_mapItemsView = mapItems;
		_routingView = routing;
		_gpsView = gps;
		_eventsView = events;
		
		// Resolves each feature's on and off drawable once, so getView only picks between stored
		// IDs.
		map_supported = _resources.getDrawableID("features_map_on");
		map_notsupported  = _resources.getDrawableID("features_map_off");
		directions_supported = _resources.getDrawableID("features_directions_on");
		directions_notsupported = _resources.getDrawableID("features_directions_off");
		gps_supported = _resources.getDrawableID("features_location_on");
		gps_notsupported = _resources.getDrawableID("features_location_off");
		events_supported = _resources.getDrawableID("features_events_on");
		events_notsupported  = _resources.getDrawableID("features_events_off");

		map_mall = _resources.getDrawableID("map_mall");
		map_college = _resources.getDrawableID("map_college");
		map_Zoo = _resources.getDrawableID("zoo_button");
		map_Convention = _resources.getDrawableID("convention_button");
		map_Airport = _resources.getDrawableID("airport_button");
		map_Amusement_Park = _resources.getDrawableID("amusement_button");
		map_default = _resources.getDrawableID("unknown_button");

	}

	public void sortByName()
	{
		Collections.sort(mItems, new MapSortByName() );
	}
	
	
	
    public void sortByDistance(double lat, double lon)
    {	
		for (int i=0; i < mItems.size(); i++)
		{
			VenueVO map = mItems.get(i);
			
			// A point of exactly 0,0 counts as no position: every venue gets -1.0, which getView
			// shows as no GPS data.
			if (lat == 0 && lon == 0)
				map._distance = -1.0;
			else
				map._distance =  DistanceUtil.haversine_mi(lat, lon, map._latitude, map._longitude);
		}		
		
		// Runs after the loop because MapSortByDistance reads the _distance values just written.
		// With a 0,0 point every value is -1.0, and the stable sort keeps the current order.
		Collections.sort(mItems, new MapSortByDistance() );
		_sortByDistance = true;
    }
	
    /**
	 * Add an item to the list.
	 * @param venue the venue to add.
	 */
	public void addItem(VenueVO venue) {
		mItems.add(venue);
	}

	public void removeItem(int position)
	{
		// Removes by index and shifts later items, and their position-based IDs, down by one.
		mItems.remove(position);
	}


	public void clear() {
		mItems.clear();
	}

	public void setListItems(List<VenueVO> lit) {
		// Keeps the caller's list by reference, so the sort methods reorder that list in place.
		mItems = lit;
	}

	/** @see android.widget.ListAdapter#getCount() */
	@Override
	public int getCount() {
		return mItems.size();
	}

	/** @see android.widget.ListAdapter#getItem(int) */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public boolean isSelectable(int position) {
		return true;
	}

	/** Use the array index as a unique id. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup) */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated without a parent, and only when no recycled row is supplied.
			v = inflater.inflate(_imageList, null);
		}

		VenueVO item = mItems.get(position);
		TextView name = (TextView) v.findViewById(_nameView);
		name.setText(item._name);

		TextView details = (TextView) v.findViewById(_detailsView);
		details.setText(item._note);

		TextView location = (TextView) v.findViewById(_addressView);
		String locStr =  item._location;
		
		if (_sortByDistance)
		{
			// -1 is the marker written by sortByDistance. Other distances are truncated by
			// intValue, so 2.9 shows as "2 mi".
			if (item._distance == -1)
				locStr += "  (no GPS data)";
			else
				locStr += "  (" + String.valueOf(item._distance.intValue()) + " mi)";
		}
			
		location.setText(locStr);

		
		ImageView categoryImage = (ImageView) v.findViewById(_categoryView);
		
		// Matches the category exactly and case-sensitively, so any other value, such as "mall",
		// gets the default icon; a null category throws here.
		if ( item._category.equals("Mall"))
			categoryImage.setImageResource(map_mall);
		else if  ( item._category.equals("University"))
			categoryImage.setImageResource(map_college);
		else if  ( item._category.equals("Convention"))
			categoryImage.setImageResource(map_Convention);
		else if  ( item._category.equals("Zoo"))
			categoryImage.setImageResource(map_Zoo);
		else if  ( item._category.equals("Airport"))
			categoryImage.setImageResource(map_Airport);
		else if  ( item._category.equals("Amusement Park"))
			categoryImage.setImageResource(map_Amusement_Park);
 		else
			categoryImage.setImageResource(map_default);

		ImageView mapItems = (ImageView) v.findViewById(_mapItemsView);
		// Each feature flag maps 0 to the off icon and any other value to the on icon.
		mapItems.setImageResource( item._mapItemFeature == 0 ? map_notsupported : map_supported);
		
		ImageView routing = (ImageView) v.findViewById(_routingView);
		routing.setImageResource( item._mapRoutingFeature == 0 ? directions_notsupported : directions_supported);
		
		ImageView gps = (ImageView) v.findViewById(_gpsView);
		gps.setImageResource( item._mapGPSFeature == 0 ? gps_notsupported : gps_supported);
		
		ImageView events = (ImageView) v.findViewById(_eventsView);
		events.setImageResource( item._mapEventsFeature == 0 ? events_notsupported : events_supported);
		
		return v;
	}

	public void setAlphaIndexer() {
		int size = mItems.size();
		// Walks from the end so that earlier positions overwrite later ones; for example, "Apple"
		// at 0 and "Avocado" at 3 leave A mapped to 0.
		for (int i = size - 1; i >= 0; i--) {
			String element = mItems.get(i)._name;
			// The key is the first character, case-sensitive, so "a" and "A" form separate
			// sections; an empty name throws here.
			alphaIndexer.put(element.substring(0, 1), i);

		}

		Set<String> keys = alphaIndexer.keySet(); // set of letters

		Iterator<String> it = keys.iterator();
		ArrayList<String> keyList = new ArrayList<String>();
		while (it.hasNext()) {

			String key = it.next();
			keyList.add(key);
		}

		// Natural String order puts upper-case letters before lower-case ones.
		Collections.sort(keyList);

		sections = new String[keyList.size()]; // simple conversion to array
		keyList.toArray(sections);

	}

	@Override
	public int getPositionForSection(int section) {
		String letter = (String) sections[section];
		// Section indexes follow the sorted key order, so with sections A and C, section 1 returns
		// the first position whose name starts with C.
		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

}
