/*
 * Stand-in for the Google Maps v1 add-on's OverlayItem (com.google.android.maps), a map renderer
 * that no registry serves; it is not rebuilt and draws no tiles. A marked point with a title and
 * a snippet.
 */
package com.google.android.maps;

public class OverlayItem
{
    protected final GeoPoint _point;
    protected final String _title;
    protected final String _snippet;

    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        _point = point;
        _title = title;
        _snippet = snippet;
    }

    public GeoPoint getPoint()
    {
        return _point;
    }

    public String getTitle()
    {
        // There is no getSnippet here, while the add-on's OverlayItem returns the snippet through
        // it.
        return _title;
    }
}
