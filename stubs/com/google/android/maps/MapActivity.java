/*
 * Stand-in for the Google Maps v1 add-on's MapActivity (com.google.android.maps), a map renderer
 * that no registry serves; it is not rebuilt and draws no tiles. An activity that shows a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
    protected abstract boolean isRouteDisplayed();
}
