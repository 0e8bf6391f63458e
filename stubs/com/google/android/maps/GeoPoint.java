/*
 * Stand-in for the Google Maps v1 add-on's GeoPoint (com.google.android.maps), a map renderer
 * that no registry serves; it is not rebuilt and draws no tiles. A point in microdegrees.
 */
package com.google.android.maps;

public class GeoPoint
{
    private final int _latE6;
    private final int _lonE6;

    public GeoPoint(int latE6, int lonE6)
    {
        _latE6 = latE6;
        _lonE6 = lonE6;
    }

    public int getLatitudeE6()
    {
        return _latE6;
    }

    public int getLongitudeE6()
    {
        return _lonE6;
    }
}
