/*
 * Map overlay that draws a set of callout items with the default marker and prints each item's
 * title in black text near its point. Items are added with addOverlay and reach the base
 * ItemizedOverlay only after doPopulate, which calls populate so size and createItem are read
 * again. A tap on an item hands its UUID and the last recorded touch-up location to the registered
 * listener.
 */
package com.obdaren.mapdownloader;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.ArrayList;
import java.util.Iterator;

//Annotate the Map with call outs
public class MapItemsCalloutOverlays extends ItemizedOverlay<MapItemsCalloutOverlayItem>
{
	private static final String TAG = "MapItemsCalloutOverlays";
	
	private ArrayList<MapItemsCalloutOverlayItem> mOverlays = new ArrayList<MapItemsCalloutOverlayItem>();
	private Drawable marker = null;
	private IMapCalloutSelected _calloutListener;
	private GeoPoint _currPt;
	/**
	 * Screen density, used to scale the text size and offsets from density-independent units to
	 * pixels.
	 */
	private float _scale;
	
	public interface IMapCalloutSelected
	{
		public void onMapLCalloutSelected(String uuid, GeoPoint pt);
	}
	
	public MapItemsCalloutOverlays(Drawable defaultMarker, Context context) 
	{
		  super(defaultMarker);
		  marker = defaultMarker;
		  ObdaRenApplication application = ObdaRenApplication.getInstance();
		  ObdaRenServicesManager services = application._servicesManager;
		  _scale = services._displayMetrics.density;
	}

	public void setItemSelectedListener(IMapCalloutSelected listener)
	{
		_calloutListener = listener;
	}

	public void clearOverlays()
	{
		mOverlays.clear();
		populate();		
	}

	public void addOverlay(MapItemsCalloutOverlayItem overlay)
	{
		 mOverlays.add(overlay);
	}
	
	public void doPopulate()
	{
		populate();
	}
	
	@Override
	protected MapItemsCalloutOverlayItem createItem(int i) 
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
		Paint pt = new Paint();
		pt.setTypeface(Typeface.create("Calibri", Typeface.NORMAL));
		pt.setAntiAlias(true);
		pt.setColor(Color.BLACK);
		pt.setTextSize(16.0f*_scale);
		
		int height = marker.getIntrinsicHeight();
		int width = marker.getIntrinsicWidth();
	
		//lets try some offsets
		final int mapLXOffset = width/2 - (int)(58.0f*_scale);
		
		final int mapLYOffset = height - (int)(20.0f*_scale);
		
		Iterator<MapItemsCalloutOverlayItem> iterator = mOverlays.iterator();
		while(iterator.hasNext()) 
		{
			MapItemsCalloutOverlayItem item = iterator.next();
			Point pt2 = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.drawText(item.getTitle(), pt2.x - mapLXOffset, pt2.y - mapLYOffset, pt);
		}
		
		// Anchors the marker's bottom centre on each point; since it follows super.draw, it
		// applies from the next draw on.
		boundCenterBottom(marker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{ 
		// Action 1 is ACTION_UP; the lift position is kept for onTap, and returning false leaves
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
		MapItemsCalloutOverlayItem item = mOverlays.get(i);
		if (_calloutListener != null)
		{
			// _currPt is null if no touch-up has been recorded yet.
			_calloutListener.onMapLCalloutSelected(item._uuid, _currPt);
		}
		return true;
	}
	  
}
