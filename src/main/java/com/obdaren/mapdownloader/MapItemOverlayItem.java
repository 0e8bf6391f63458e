/*
 * Map marker item that carries a venue UUID next to its point, title and snippet, and returns it
 * unchanged from getUUID.
 */
package com.obdaren.mapdownloader;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapItemOverlayItem extends OverlayItem 
{
	String _uuid;
	
	public MapItemOverlayItem(GeoPoint point, String title, String snippet, String uuid) 
	{
		super(point, title, snippet);
		_uuid = uuid;
	}

	public String getUUID() 
	{
		return _uuid;
	}	
}
