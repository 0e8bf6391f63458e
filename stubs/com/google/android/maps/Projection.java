/*
 * Stand-in for the Google Maps v1 add-on's Projection (com.google.android.maps), a map renderer
 * that no registry serves; it is not rebuilt and draws no tiles. Web-Mercator: the world is
 * 256 * 2^zoom pixels square, and the map's centre sits in the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * This is a class here, while in the add-on Projection is an interface that also offers
 * metersToEquatorPixels.
 */
public class Projection
{
    private static final double MAX_LAT = 85.05112878;

    private final MapView _mapView;

    Projection(MapView mapView)
    {
        _mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out)
    {
        if (out == null)
        {
            out = new Point();
        }
        double size = worldSize();
        GeoPoint center = _mapView.getMapCenter();
        out.x = (int) Math.round(lonToX(in.getLongitudeE6(), size) - lonToX(center.getLongitudeE6(), size)
                + _mapView.getWidth() / 2);
        out.y = (int) Math.round(latToY(in.getLatitudeE6(), size) - latToY(center.getLatitudeE6(), size)
                + _mapView.getHeight() / 2);
        return out;
    }

    public GeoPoint fromPixels(int x, int y)
    {
        double size = worldSize();
        GeoPoint center = _mapView.getMapCenter();
        double worldX = lonToX(center.getLongitudeE6(), size) + x - _mapView.getWidth() / 2;
        double worldY = latToY(center.getLatitudeE6(), size) + y - _mapView.getHeight() / 2;
        double lon = worldX / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY / size))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    private double worldSize()
    {
        return 256.0 * Math.pow(2, _mapView.getZoomLevel());
    }

    private static double lonToX(int lonE6, double size)
    {
        return (lonE6 / 1e6 + 180.0) / 360.0 * size;
    }

    private static double latToY(int latE6, double size)
    {
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, latE6 / 1e6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * size;
    }
}
