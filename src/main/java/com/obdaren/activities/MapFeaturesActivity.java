/*
 * Lists four venue features (map, routing, GPS tracking and events/sales) with on or off icons,
 * for the venue whose UUID comes in the "venue" extra. When the venue manager has no entry for
 * that UUID, the screen shows definitions of the features with off icons instead. The screen is
 * hidden while paused and shown again on resume.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.ListActivity;
import android.os.Bundle;

import com.obdaren.adapters.IconNameDetailsAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.VenueVO;

public class MapFeaturesActivity extends ListActivity {
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	/**
	 * Resolved by name when the activity is constructed, so the resource manager must already be
	 * available.
	 */
	private final int _layoutId = _resources.getLayoutID("basiclistview");
	String venue_uuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_layoutId);
		venue_uuid = getIntent().getStringExtra("venue");
		init();
	}

	private void init() {
		// The row layout and its three view ids are resolved by name through the resource manager.
		IconNameDetailsAdapter adapter = new IconNameDetailsAdapter(this, 50, 20, _services._resourceManager.getLayoutID("image_name_details"), _services._resourceManager.getResourceId("ind_image"), _services._resourceManager.getResourceId("ind_name"), _services._resourceManager.getResourceId("ind_details"));
		VenueVO map = _services._venueDataManager._itemHash.get(venue_uuid);
		if(map != null) { 
			setTitle("Features: " + map._name);
			// A feature counts as available only when its value is exactly 1; any other value,
			// such as 0, shows the off icon.
			if(map._mapItemFeature == 1) {				
				adapter.addItem(_services._resourceManager.getDrawableID("features_map_on"), "Map", "Map is available");
			} else {
				adapter.addItem(_services._resourceManager.getDrawableID("features_map_off"), "Map", "Map is not available");
			}
			if(map._mapRoutingFeature == 1) {				
				adapter.addItem(_services._resourceManager.getDrawableID("features_directions_on"), "Routing", "Routing is available");
			} else {
				adapter.addItem(_services._resourceManager.getDrawableID("features_directions_off"), "Routing", "Routing is not available");
			}
			if(map._mapGPSFeature == 1) {				
				adapter.addItem(_services._resourceManager.getDrawableID("features_location_on"), "GPS Tracking", "GPS tracking is available");
			} else {
				adapter.addItem(_services._resourceManager.getDrawableID("features_location_off"), "GPS Tracking", "GPS tracking is not available");
			}
			if(map._mapEventsFeature == 1) {				
				adapter.addItem(_services._resourceManager.getDrawableID("features_events_on"), "Events/Sales", "Events/Sales information is available");
			} else {
				adapter.addItem(_services._resourceManager.getDrawableID("features_events_off"), "Events/Sales", "Events/Sales information is not available");
			}
		} else {
			// Definitions mode, used when the venue lookup returns null.
			setTitle("Feature Definitions");
			adapter.addItem(_services._resourceManager.getDrawableID("features_map_off"), "Map", "Shows if the currently location has a map");
			adapter.addItem(_services._resourceManager.getDrawableID("features_directions_off"), "Routing", "Shows if the current location can display routes on the map for navigation");
			adapter.addItem(_services._resourceManager.getDrawableID("features_location_off"), "GPS Tracking", "Shows if the user can use GPS to display their location on the map");
			adapter.addItem(_services._resourceManager.getDrawableID("features_events_off"), "Events/Sales", "Shows if events or sales information is available");
		}
		getListView().setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		setVisible(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		setVisible(true);
		super.onResume();
	}
}
