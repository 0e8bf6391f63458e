package com.obdaren.mapdownloader;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * A MapView that keeps a callout view pinned above a marker as the map scrolls or zooms.
 */
public class CustomGoogleMapView extends MapView 
{
	private static final String TAG = "CustomGoogleMapView";
	private static final boolean debug_log = false;

	View _markerCalloutView;
	GeoPoint _referencePoint;
	int _drawableHeight;
	
	public CustomGoogleMapView(Context context, String apiKey) 
	{
		super(context, apiKey);
	}

	public CustomGoogleMapView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public CustomGoogleMapView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * nDrawableHeight is the marker height in pixels; the callout is anchored that far above the
	 * reference point.
	 */
	public void setCalloutView(View markerCalloutView, final int nDrawableHeight) 
	{
		_markerCalloutView = markerCalloutView;
		_drawableHeight = nDrawableHeight;
	}
	
	public void setCalloutReferencePoint(GeoPoint geopoint) 
	{
		_referencePoint = geopoint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
		public void computeScroll() 
		{
			super.computeScroll();

			// Runs on every scroll step, so the callout follows the map; nothing happens until
			// both the view and the point are set.
			if (_markerCalloutView != null && _referencePoint != null) 
			{
				//back up the "offset", prolly not neccessary since we're not keeping a reference to it
				GeoPoint markerGeoPoint = new GeoPoint(_referencePoint.getLatitudeE6(),_referencePoint.getLongitudeE6());
				
				//update drawn location
				Point tmpPoint = getProjection().toPixels(_referencePoint, null);
				//account for the height of the drawable we're pointing at and have the callout reference the top of it
				tmpPoint.y -= _drawableHeight;
				
				//get GeoPoint from the shifted pixel position
				GeoPoint point = getProjection().fromPixels(tmpPoint.x, tmpPoint.y);
				// BOTTOM_CENTER puts the callout's bottom edge centred on the anchor, just above
				// the marker.
				MapView.LayoutParams params = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				                                                                                        LayoutParams.WRAP_CONTENT,
				                                                                                        point,
				                                                                                        MapView.LayoutParams.BOTTOM_CENTER);

				_markerCalloutView.setLayoutParams(params);
			}
		}
}
