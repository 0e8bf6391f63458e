/*
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay (com.google.android.maps), a map
 * renderer that no registry serves; it is not rebuilt and draws no tiles. Draws one marker per
 * item at the item's point (no shadows), and finds the tapped item by the marker's bounds around
 * that point.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
    private final Drawable _defaultMarker;
    private final ArrayList<Item> _items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker)
    {
        _defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items through size and createItem; draw and onTap use only what was read here.
     */
    protected final void populate()
    {
        _items.clear();
        for (int i = 0; i < size(); i++)
        {
            _items.add(createItem(i));
        }
    }

    /**
     * Bounds the marker so its bottom centre is at (0, 0), the item's point.
     */
    protected static Drawable boundCenterBottom(Drawable marker)
    {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        if (shadow)
        {
            return;
        }
        Point point = new Point();
        for (Item item : _items)
        {
            mapView.getProjection().toPixels(item.getPoint(), point);
            canvas.save();
            canvas.translate(point.x, point.y);
            // Every item gets the default marker here. The add-on's overlay draws an item's own
            // marker where it has one.
            _defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Hands the topmost item whose marker covers the tapped pixel to onTap(int).
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView)
    {
        Point tap = mapView.getProjection().toPixels(p, null);
        Point point = new Point();
        Rect bounds = _defaultMarker.getBounds();
        for (int i = _items.size() - 1; i >= 0; i--)
        {
            mapView.getProjection().toPixels(_items.get(i).getPoint(), point);
            if (bounds.contains(tap.x - point.x, tap.y - point.y))
            {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index)
    {
        return false;
    }
}
