/*
 * Shows venues from the venue data manager as markers on a map, with one overlay per category, a
 * single callout view and four feature icons that reflect the flags of the selected venue.
 * onCreate wires the views, registers _venueChanged with the venue manager and flags this
 * activity's entry in the filter-changed table, so the first onResume calls loadOverlays.
 * loadOverlays rebuilds the category overlays, works out each venue's distance from the last GPS
 * position and fills the overlays with the venues that pass the filter. Tapping a marker toggles
 * the callout. The callout's right side or its more-info button opens the venue's map, and its
 * directions button starts navigation to the venue's coordinates. _currUUID holds the shared
 * selection, and an empty string means nothing is selected.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.obdaren.datamanager.VenueDataManager;
import com.obdaren.gps.DistanceUtil;
import com.obdaren.gps.LocationUpdateReceiver;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.map.MapDownloaded;
import com.obdaren.mapdownloader.CustomGoogleMapView;
import com.obdaren.mapdownloader.MapItemOverlayItem;
import com.obdaren.mapdownloader.MapItemsCalloutOverlays;
import com.obdaren.mapdownloader.MapItemsOverlays;
import com.obdaren.vo.VenueVO;

import java.util.Hashtable;
import java.util.List;

public class GoogleMapViewActivity extends com.google.android.maps.MapActivity implements
        LocationUpdateReceiver {

    private static final String TAG = "GoogleMapViewActivity";

    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    private final ObdaRenServicesManager _services = _application._servicesManager;

    CustomGoogleMapView mapView;
    ImageView _locationImage;
    MyLocationOverlay myLocation;
    ImageView _itemsFeature;
    ImageView _routingFeature;
    ImageView _gpsFeature;
    ImageView _eventsFeature;
    /**
     * Maps a category name to its marker overlay. loadOverlays rebuilds it, and onDestroy walks it
     * to detach the marker listeners.
     */
    Hashtable<String, MapItemsOverlays> _itemizeOverlayHash = new Hashtable<String, MapItemsOverlays>();
    TextView _calloutName;
    TextView _calloutDetails;
    View _calloutMarker;
    /**
     * Compared with compareTo in the marker listener, so it must never be null. The empty string
     * means no callout is shown.
     */
    String _currUUID = "";
    /**
     * Minimum height of the shopping marker drawable. onCreate hands it to the map view together
     * with the callout view.
     */
    int _drawableHeight;

    /**
     * Handed to myLocation.runOnFirstFix. The view change is posted to the location button so that
     * it happens on the button's own UI thread.
     */
    final Runnable _onFirstFix = new Runnable() {
        public void run() {
            MapController mc = mapView.getController();
            mc.animateTo(myLocation.getMyLocation());
            mc.setZoom(10);
            _locationImage.post(new Runnable() {
                public void run() {
                    _locationImage.setEnabled(true);
                }
            });
        };
    };

    /**
     * Registered in onCreate and cleared in onDestroy. Every venue list change rebuilds the
     * overlays and then redraws the map.
     */
    VenueDataManager.IVenueListChanged _venueChanged = new VenueDataManager.IVenueListChanged() {
        public void onChanged() {
            loadOverlays();
            mapView.invalidate();
        }
    };

    MapItemsOverlays.IMapMarkerSelected _markerListener = new MapItemsOverlays.IMapMarkerSelected() {

        public void onMapMarkerSelected(String uuid, GeoPoint pt) {
            // A second tap on the marker that is already selected hides the callout and clears the
            // selection. A tap on any other marker selects that venue and shows its callout.
            if (_currUUID.compareTo(uuid) == 0) {
                _calloutMarker.setVisibility(View.INVISIBLE);
                _currUUID = "";
            } else {
                _currUUID = uuid;
                VenueVO map = _services._venueDataManager._itemHash.get(uuid);

                // Degrees are scaled to microdegrees and truncated by the int cast; for example, a
                // latitude of 40.5 becomes 40500000.
                GeoPoint point = new GeoPoint((int) (map._latitude * 1e6), (int) (map._longitude * 1e6));
                mapView.setCalloutReferencePoint(new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()));

                MapController mc = mapView.getController();
                mc.animateTo(point);

                Point tmpPoint = mapView.getProjection().toPixels(point, null);
                tmpPoint.y = (tmpPoint.y - _drawableHeight);
                mapView.getProjection().fromPixels(tmpPoint.x, tmpPoint.y);

                _calloutName.setText(map._name);

                // A distance of -1 is what loadOverlays stores when there is no GPS fix. Otherwise
                // the miles are truncated, so 12.8 shows as "  (12 miles)".
                String sLoc = "  (no GPS data)";
                if (map._distance != -1) {
                    int dist = (int) ((double) map._distance);
                    sLoc = "  (" + String.valueOf(dist) + " miles)";
                }

                _calloutDetails.setText(map._location + sLoc);

                _calloutMarker.setVisibility(View.VISIBLE);

                // Each flag lights its icon only when it equals 1. Any other value shows the off
                // image.
                setFeatures(map._mapItemFeature == 1, map._mapRoutingFeature == 1,
                        map._mapGPSFeature == 1, map._mapEventsFeature == 1);
            }
        }
    };

    MapItemsCalloutOverlays.IMapCalloutSelected _calloutListner = new MapItemsCalloutOverlays.IMapCalloutSelected() {

        // Opens the venue's map only when the touch lands at or to the right of the marker's x
        // pixel. For a marker at x 200, a touch at x 180 does nothing and a touch at x 230 opens
        // the map.
        public void onMapLCalloutSelected(String uuid, GeoPoint pt) {
            VenueVO map = _services._venueDataManager._itemHash.get(uuid);

            GeoPoint point = new GeoPoint((int) (map._latitude * 1e6), (int) (map._longitude * 1e6));

            Point touchPoint = GoogleMapViewActivity.this.mapView.getProjection().toPixels(pt, null);
            Point markerPoint = GoogleMapViewActivity.this.mapView.getProjection().toPixels(point,
                    null);

            if (touchPoint.x >= markerPoint.x) {
                loadMap(map);
            }
        }
    };

    OnClickListener _onMapItemClick = new OnClickListener() {

        // Acts on the current selection and does nothing when the lookup of _currUUID returns
        // null.
        public void onClick(View v) {

            VenueVO map = _services._venueDataManager._itemHash.get(_currUUID);
            if (map != null) {
                loadMap(map);
            }
        }
    };

    OnClickListener _onNavigationClick = new OnClickListener() {

        public void onClick(View v) {

            VenueVO map = _services._venueDataManager._itemHash.get(_currUUID);

            if (map != null) {
                // The latitude and longitude go into the google.navigation query as decimal-degree
                // strings, separated by a comma.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
                        .parse("google.navigation:q=" + map._latitude + "," + map._longitude)));
            }
        }
    };

    OnClickListener _onCalloutClick = new OnClickListener() {

        // Tapping the callout body, name or details dismisses the selection and turns all four
        // feature icons off.
        public void onClick(View v) {
            _currUUID = "";
            _calloutMarker.setVisibility(View.INVISIBLE);
            setFeatures(false, false, false, false);
        }
    };

    @Override
    public void onDestroy() {
        // Detaches this activity from the venue manager and from each marker overlay, so that none
        // of them calls back into it after it is destroyed.
        _services._venueDataManager.setListChangeListener(null);

        for (MapItemsOverlays overlay : _itemizeOverlayHash.values()) {
            overlay.setItemSelectedListener(null);
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // requestWindowFeature has to be called before setContentView, or the window feature
        // request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.google_map_layout);

        mapView = (CustomGoogleMapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);

        _locationImage = (ImageView) findViewById(R.id.google_map_location);
        _locationImage.setImageResource(R.drawable.location_button);
        _locationImage.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                MapController mc = mapView.getController();
                mc.animateTo(myLocation.getMyLocation());
                mc.setZoom(10);
            }
        });

        // _onFirstFix enables the button once the first location fix arrives.
        _locationImage.setEnabled(false); // will enable when locked in

        _services._venueDataManager.setListChangeListener(_venueChanged);

        RelativeLayout features = (RelativeLayout) findViewById(R.id.google_features);
        features.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // With a selection, MapFeaturesActivity receives that venue's UUID as "venue".
                // Without one, it receives an empty string.
                if (_currUUID != null && _currUUID.compareTo("") != 0) {
                    VenueVO map = _services._venueDataManager._itemHash.get(_currUUID);
                    Intent i = new Intent(GoogleMapViewActivity.this, MapFeaturesActivity.class);
                    i.putExtra("venue", map._UUID);
                    startActivity(i);
                } else {
                    Intent i = new Intent(GoogleMapViewActivity.this, MapFeaturesActivity.class);
                    i.putExtra("venue", "");
                    startActivity(i);
                }
            }
        });

        _itemsFeature = (ImageView) findViewById(R.id.google_features_items);
        _itemsFeature.setImageResource(R.drawable.features_map_off);

        _routingFeature = (ImageView) findViewById(R.id.google_features_routing);
        _routingFeature.setImageResource(R.drawable.features_directions_off);

        _gpsFeature = (ImageView) findViewById(R.id.google_features_gps);
        _gpsFeature.setImageResource(R.drawable.features_location_off);

        _eventsFeature = (ImageView) findViewById(R.id.google_features_events);
        _eventsFeature.setImageResource(R.drawable.features_events_off);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _calloutMarker = inflater.inflate(
                _services._resourceManager.getLayoutID("google_map_marker"), null);
        _calloutName = (TextView) _calloutMarker.findViewById(_services._resourceManager
                .getResourceId("marker_image_name"));
        _calloutDetails = (TextView) _calloutMarker.findViewById(_services._resourceManager
                .getResourceId("marker_image_details"));
        _calloutMarker.setVisibility(View.INVISIBLE);
        _calloutMarker.setOnClickListener(_onCalloutClick);
        _calloutName.setOnClickListener(_onCalloutClick);
        _calloutDetails.setOnClickListener(_onCalloutClick);

        ImageView moreInfo = (ImageView) _calloutMarker.findViewById(_services._resourceManager
                .getResourceId("marker_image_more"));
        moreInfo.setOnClickListener(_onMapItemClick);

        ImageView navigation = (ImageView) _calloutMarker.findViewById(_services._resourceManager
                .getResourceId("marker_image_dir"));
        navigation.setOnClickListener(_onNavigationClick);

        // The callout is first anchored at 40, -75 degrees, top-centred. It stays invisible until
        // a marker selection shows it and sets its reference point.
        GeoPoint testPoint = new GeoPoint((int) (40 * 1e6), (int) (-75 * 1e6));
        MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, testPoint, MapView.LayoutParams.TOP
                        | MapView.LayoutParams.CENTER_HORIZONTAL);

        mapView.addView(_calloutMarker, mapParams);

        // onResume calls get(TAG).booleanValue() on this table, so the entry must be present.
        // Setting it to true makes the first resume build the overlays.
        _services._venueDataManager._filterChangedTable.put(TAG, true);

        Drawable drawable = getResources().getDrawable(R.drawable.shopping_marker);
        _drawableHeight = drawable.getMinimumHeight();
        mapView.setCalloutView(_calloutMarker, _drawableHeight);

        myLocation = new MyLocationOverlay(this, mapView);
        // The overlay is created here and is only enabled between onResume and onPause.
        myLocation.runOnFirstFix(_onFirstFix);
    }

    public void loadOverlays() {
        // The lock on the activity keeps rebuilds from overlapping, since both the venue change
        // callback and onResume call this method.
        synchronized (this) {
            // Nothing is rebuilt while the venue manager reports that it is editing, so the
            // selection and the existing overlays stay as they are.
            if (!_services._venueDataManager.getIsEditing()) {
                _currUUID = "";
                _calloutMarker.setVisibility(View.INVISIBLE);
                setFeatures(false, false, false, false);

                List<Overlay> mapOverlays = mapView.getOverlays();

                // The old overlays lose their listener and their items before the table is cleared
                // for the new set.
                for (MapItemsOverlays overlay : _itemizeOverlayHash.values()) {
                    overlay.setItemSelectedListener(null);
                    overlay.clearOverlays();
                }

                _itemizeOverlayHash.clear();

                // The location overlay is removed here and added back after the category overlays,
                // so it ends up last in the overlay list.
                if (myLocation != null) {
                    mapOverlays.remove(myLocation);
                }

                for (String category : _services._venueDataManager._categories) {
                    Drawable drawable = null;

                    // Each known category name has its own marker drawable. Any other name gets
                    // unknown_marker.
                    if (category.equals("Mall")) {
                        drawable = this.getResources().getDrawable(R.drawable.shopping_marker);
                    } else if (category.equals("University")) {
                        drawable = this.getResources().getDrawable(R.drawable.university_marker);
                    } else if (category.equals("Zoo")) {
                        drawable = this.getResources().getDrawable(R.drawable.zoo_marker);
                    } else if (category.equals("Convention")) {
                        drawable = this.getResources().getDrawable(R.drawable.convention_marker);
                    } else if (category.equals("Airport")) {
                        drawable = this.getResources().getDrawable(R.drawable.airport_marker);
                    } else if (category.equals("Amusement Park")) {
                        drawable = this.getResources().getDrawable(R.drawable.amusement_marker);
                    } else {
                        drawable = this.getResources().getDrawable(R.drawable.unknown_marker);
                    }

                    MapItemsOverlays itemOverlays = new MapItemsOverlays(drawable, this);
                    itemOverlays.setItemSelectedListener(_markerListener);
                    mapOverlays.add(itemOverlays);
                    _itemizeOverlayHash.put(category, itemOverlays);
                }

                mapOverlays.add(myLocation);

                // When the venue manager has no filter, every venue is shown. Otherwise only
                // venues whose category passes containsFilter are shown.
                boolean filter = true;

                if (_services._venueDataManager.hasFilter()) {
                    filter = false;
                }

                double lat = _services._gpsUtility.get_lastLat();
                double lon = _services._gpsUtility.get_lastLon();

                for (VenueVO map : _services._venueDataManager._items) {

                    if (filter || _services._venueDataManager.containsFilter(map._category)) {

                        // A latitude or longitude of exactly 0.0 counts as no fix and stores -1.
                        // Otherwise the distance is the haversine distance in miles from the last
                        // GPS position.
                        if (lat == 0.0 || lon == 0.0) {
                            map._distance = -1.0;
                        } else {
                            double dist = DistanceUtil.haversine_mi(lat, lon, map._latitude,
                                    map._longitude);
                            map._distance = dist;
                        }

                        GeoPoint point = new GeoPoint((int) (map._latitude * 1e6),
                                (int) (map._longitude * 1e6));
                        MapItemOverlayItem overlayitem = new MapItemOverlayItem(point, map._name,
                                map._location, map._UUID);

                        // A venue whose category is not in _categories has no overlay, so it is
                        // left off the map.
                        MapItemsOverlays overlay = _itemizeOverlayHash.get(map._category);

                        if (overlay != null) {
                            overlay.addOverlay(overlayitem);
                        }
                    }
                }

                // doPopulate runs only after every item has been added to every overlay.
                for (MapItemsOverlays overlays : _itemizeOverlayHash.values()) {
                    overlays.doPopulate();
                }
            }
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onResume() {

        myLocation.enableMyLocation();
        myLocation.enableCompass();

        // The overlays are rebuilt only when the flag is set, and the flag is then cleared. This
        // means other screens can request a rebuild by setting this activity's entry.
        if (_services._venueDataManager._filterChangedTable.get(TAG).booleanValue()) {
            loadOverlays();
            _services._venueDataManager._filterChangedTable.put(TAG, false);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        myLocation.disableMyLocation();
        myLocation.disableCompass();
        super.onPause();
    }

    /**
     * Each flag independently switches its icon between the on image and the off image.
     */
    public void setFeatures(boolean bItems, boolean bRouting, boolean bGps, boolean bEvents) {

        if (bItems) {
            _itemsFeature.setImageResource(R.drawable.features_map_on);
        } else {
            _itemsFeature.setImageResource(R.drawable.features_map_off);
        }

        if (bRouting) {
            _routingFeature.setImageResource(R.drawable.features_directions_on);
        } else {
            _routingFeature.setImageResource(R.drawable.features_directions_off);
        }

        if (bGps) {
            _gpsFeature.setImageResource(R.drawable.features_location_on);
        } else {
            _gpsFeature.setImageResource(R.drawable.features_location_off);
        }

        if (bEvents) {
            _eventsFeature.setImageResource(R.drawable.features_events_on);
        } else {
            _eventsFeature.setImageResource(R.drawable.features_events_off);
        }
    }

    public void loadMap(VenueVO vo) {
        Intent i = new Intent(GoogleMapViewActivity.this, MapActivity.class);
        i.putExtra("uuid", vo._UUID);

        // The MapDownloaded singleton is marked as loading before MapActivity starts with the
        // venue's UUID as "uuid".
        MapDownloaded.getInstance(GoogleMapViewActivity.this)._isLoading = true;
        startActivity(i);
    }

    /**
     * This LocationUpdateReceiver callback recentres the map on every location update, at the same
     * zoom level of 10 that the location button uses.
     */
    public void locationUpdated(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        MapController mc = mapView.getController();
        mc.animateTo(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
        mc.setZoom(10);
    }
}
