/*
 * Tabbed screen with four tabs: a map and three venue lists that run the same VenueListActivity,
 * told apart by the "mapsort" extra 0, 1 or 2. While it exists it listens for location updates and
 * copies each new latitude and longitude into the shared GPS utility. It registers in onCreate and
 * unregisters in onDestroy.
 */
package com.obdaren.mapdownloader;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.obdaren.activities.GoogleMapViewActivity;
import com.obdaren.activities.VenueListActivity;
import com.obdaren.gps.LocationUpdateReceiver;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;

public class TabActivityDemo extends TabActivity implements LocationUpdateReceiver
{
	/**
	 * Both fields are read once, at construction, from the application singleton.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;      
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window feature requests once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// This registration must stay paired with the removal in onDestroy.
		_services._gpsUtility.addLocationListener(this, 10, 10);
            
		TabHost tabHost = getTabHost();
             
		TabHost.TabSpec googSpec = tabHost.newTabSpec("Map");
		Intent googIntent = new Intent(this, GoogleMapViewActivity.class);
		googSpec.setContent(googIntent);
		googSpec.setIndicator(new MyTabIndicator(this, "Map"));
		tabHost.addTab(googSpec);
             
		TabHost.TabSpec distSpec = tabHost.newTabSpec("Dist");
		Intent distIntent = new Intent(this, VenueListActivity.class);
		distIntent.putExtra("mapsort",0);
		distSpec.setContent(distIntent);
		distSpec.setIndicator(new MyTabIndicator(this, "Dist"));
		tabHost.addTab(distSpec);
             
		TabHost.TabSpec alphaSpec = tabHost.newTabSpec("Alpha");
		Intent alphIntent = new Intent(this, VenueListActivity.class);
		alphIntent.putExtra("mapsort",1);
		alphaSpec.setContent(alphIntent);
		alphaSpec.setIndicator(new MyTabIndicator(this, "Alpha"));
		tabHost.addTab(alphaSpec);
             
		 TabHost.TabSpec recentSpec = tabHost.newTabSpec("Recent");
		 Intent recentIntent = new Intent(this, VenueListActivity.class);
		 recentIntent.putExtra("mapsort",2);
		 recentSpec.setContent(recentIntent);
		 recentSpec.setIndicator(new MyTabIndicator(this, "Recent"));
		 tabHost.addTab(recentSpec);
     
		 // Index 0 is the first tab added, the map.
		 setDefaultTab(0);
	}

	@Override
	public void onDestroy()
	{
		// unregister for location events
		_services._gpsUtility.removeLocationListener(this);

		super.onDestroy();
	}

	@Override
	public void locationUpdated(Location location) 
	{
		// Only the coordinates are kept; the other fields of the location are dropped.
		_services._gpsUtility.set_lastLat(location.getLatitude());
		_services._gpsUtility.set_lastLon(location.getLongitude());
	}

	public static class MyTabIndicator extends LinearLayout 
	{
		/**
		 * The page name is ignored and no children are added, so each indicator is an empty
		 * layout.
		 */
		public MyTabIndicator(Context context,String sPageName) 
		{
			super(context);
		}
	}
}
