/*
 * Callout map item that keeps a venue UUID for getUUID. When it is built, it loads the bitmap
 * named "callout2" into _markerImage through the resource manager of the application singleton's
 * services manager.
 */
package com.obdaren.mapdownloader;

import ObdaRen.Library.ObdaRenServicesManager;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.obdaren.knotmaps.ObdaRenApplication;

//Call Out Items
public class MapItemsCalloutOverlayItem extends OverlayItem 
{
	Bitmap _markerImage;
	String _uuid;

	public MapItemsCalloutOverlayItem(GeoPoint point, String title, String snippet, String uuid) 
	{
		super(point, title, snippet);
		_uuid = uuid;
		
		ObdaRenApplication application = ObdaRenApplication.getInstance();
		ObdaRenServicesManager services = application._servicesManager;
		_markerImage = services._resourceManager.getImage("callout2");
	}
	
	public String getUUID() 
	{
		return _uuid;
	}	
}
