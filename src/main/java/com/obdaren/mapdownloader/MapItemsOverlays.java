/*
 * Map overlay of venue marker items drawn with the default marker, where a tap on an item reports
 * its UUID and the last touch-up location to a listener. Items must be added with addOverlay and
 * then published with doPopulate, because the base ItemizedOverlay reads them through size and
 * createItem only when populate runs.
 */
package com.obdaren.mapdownloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

//Overlays for Map markers
public class MapItemsOverlays extends ItemizedOverlay<MapItemOverlayItem>
{
	private static final String TAG = "MapItemsOverlays";
	private static final boolean debug_log = false;

	private Context mContext;
	private ArrayList<MapItemOverlayItem> mOverlays = new ArrayList<MapItemOverlayItem>();
	private IMapMarkerSelected _selectListener;
	private GeoPoint _currPt;
	private Drawable marker = null;
		
	public interface IMapMarkerSelected
	{
		public void onMapMarkerSelected(String uuid, GeoPoint pt);
	}
	
	public MapItemsOverlays(Drawable defaultMarker, Context context) 
	{
		  super(defaultMarker);
		  mContext = context;
		  marker = defaultMarker;
	}

	public void setItemSelectedListener(IMapMarkerSelected listener)
	{
		_selectListener = listener;
	}

	public void clearOverlays()
	{
		mOverlays.clear();
		populate();		
	}

	public void addOverlay(MapItemOverlayItem overlay)
	{
		 mOverlays.add(overlay);
	}
	
	public void doPopulate()
	{
		populate();
	}
	
	@Override
	protected MapItemOverlayItem createItem(int i) 
	{
		return mOverlays.get(i);
	}

	@Override
	public int size() 
	{
		return mOverlays.size();
	}
	  
	@Override
	public void draw(android.graphics.Canvas canvas, com.google.android.maps.MapView mapView, boolean shadow) 
	{
		super.draw(canvas, mapView, shadow);
		// Anchors the marker's bottom centre on each point; since it follows super.draw, it
		// applies from the next draw on.
		boundCenterBottom(marker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{ 
		// Action 1 is ACTION_UP; its map position is kept for onTap, and returning false leaves
		// the event unconsumed.
		if(event.getAction() == 1) 
		{                
			GeoPoint p = mapView.getProjection().fromPixels((int)event.getX(),(int)event.getY()); 

			_currPt = p;
		} 
		return false;
	}

	@Override
	protected boolean onTap(int i) 
	{
		MapItemOverlayItem item = mOverlays.get(i);
		if (_selectListener != null)
		{
			// The point passed is where the finger last lifted, or null if none was recorded.
			_selectListener.onMapMarkerSelected(item.getUUID(), _currPt);
		}

		return true;
	}
}
