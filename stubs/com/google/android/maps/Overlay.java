/*
 * Stand-in for the Google Maps v1 add-on's Overlay (com.google.android.maps), a map renderer that
 * no registry serves; it is not rebuilt and draws no tiles. A layer that MapView draws in order
 * and hands touches and taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay
{
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {}

    public boolean onTouchEvent(MotionEvent event, MapView mapView)
    {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView)
    {
        return false;
    }
}
