/*
 * Stand-in for the Google Maps v1 add-on's MapController (com.google.android.maps), a map
 * renderer that no registry serves; it is not rebuilt and draws no tiles. Moves the map's centre
 * (at once, without animation) and sets its zoom.
 */
package com.google.android.maps;

public class MapController
{
    private final MapView _mapView;

    MapController(MapView mapView)
    {
        _mapView = mapView;
    }

    public void animateTo(GeoPoint point)
    {
        _mapView.setCenter(point);
    }

    public void setZoom(int zoom)
    {
        _mapView.setZoom(zoom);
    }
}
