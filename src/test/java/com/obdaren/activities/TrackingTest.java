package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The own location on the sample venue's map: GPS fixes, the tracking options, Set Location. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest {

	private ObdaRenServicesManager _services;
	private ShadowLocationManager _gps;
	/**
	 * Starts at 0, so the first fix has time 10000 ms; each fix is 10 s after the one before.
	 */
	private long _fixTime;

	@Before
	public void setUp() throws Exception {
		// This is the shadow of the app's own LocationManager, so simulated fixes reach the
		// listeners the services register.
		_gps = shadowOf((LocationManager) ObdaRenApplication.getInstance().getSystemService(Context.LOCATION_SERVICE));
		_services = SampleVenue.openServices();
	}

	/** A fix from the gps provider, ten seconds after the one before. */
	private void fix(double lat, double lon) throws Exception {
		fix(LocationManager.GPS_PROVIDER, lat, lon);
	}

	private void fix(String provider, double lat, double lon) throws Exception {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		_fixTime += 10000;
		location.setTime(_fixTime);
		// The same clock in nanoseconds, e.g. 10000 ms gives 10,000,000,000 ns.
		location.setElapsedRealtimeNanos(_fixTime * 1000000L);
		_gps.simulateLocation(location);
		// 50 ms lets the work the location listener posted run before the caller reads the marker.
		SampleVenue.idle(50);
	}

	private Point myLocation() {
		MarkerView me = _services._myLocation;
		return new Point(me.x, me.y);
	}

	/** Where the image point (x, y) of the shown level is on the map's screen. */
	private float[] onScreen(float x, float y) {
		float[] pt = new float[]{x, y};
		// The static map matrix maps image coordinates to screen coordinates at the current zoom
		// and scroll.
		CustomMapView.matrix.mapPoints(pt);
		return pt;
	}

	@Test
	public void fixInsideTheLevelPutsMyLocationOnItsPixelAndOutsideMovesItOut() throws Exception {
		SampleVenue.showMap(SampleVenue.MALL);
		// Fixes are asked for every 2 s from the gps provider.
		assertEquals(2000, _gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		// The middle of level 0 (its corners in levels.xml) is the middle of its 800x600 image.
		fix(40.4406, -79.9959);
		Point p = myLocation();
		// Allowing 1 px around (400, 300), the middle of the 800x600 image.
		assertEquals(_services._gpsUtility.getMapLoc(40.4406, -79.9959), p);
		assertEquals(400, p.x, 1);
		assertEquals(300, p.y, 1);
		assertEquals(0, _services._myLocation._markerVO._layerId);

		// North of the venue.
		fix(40.45, -79.9959);
		// A fix outside the level's corners puts the marker at (-200, -200), off the image.
		assertEquals(new Point(-200, -200), myLocation());
	}

	@Test
	public void trackingOptionsShowTheFixAndGpsOffStopsFixesMovingMyLocation() throws Exception {
		MapActivity activity = SampleVenue.showMap(SampleVenue.MALL);

		// The nav bar's location icon shows gpsupdate on and opens the tracking options.
		SampleVenue.tap(SampleVenue.findImage(activity.getWindow().getDecorView(), R.drawable.nav_green), 5, 5);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrackingOptionsActivity.class.getName(), intent.getComponent().getClassName());
		TrackingOptionsActivity options = Robolectric.buildActivity(TrackingOptionsActivity.class, intent).setup().get();
		ToggleButton gps = (ToggleButton) options.findViewById(R.id.tracking_options_gps_toggle);
		ToggleButton share = (ToggleButton) options.findViewById(R.id.tracking_options_location_toggle);
		assertTrue(gps.isChecked());
		assertTrue(share.isChecked());
		share.performClick();
		// The default is true, so only a stored false passes.
		assertFalse(_services._preferences.getBoolean("sharegps", true));

		// It shows the live fix.
		fix(40.4409, -79.9962);
		assertEquals("40.4409", ((TextView) options.findViewById(R.id.tracking_options_lat)).getText().toString());
		assertEquals("-79.9962", ((TextView) options.findViewById(R.id.tracking_options_lon)).getText().toString());
		// The accuracy of 5 set in fix() shows as "5.0".
		assertEquals("5.0", ((TextView) options.findViewById(R.id.tracking_options_acc)).getText().toString());
		// Kept so that after GPS is off, a later fix can be shown not to move the marker.
		Point placed = myLocation();

		// GPS off: the icon turns white and fixes no longer move the marker.
		gps.performClick();
		assertFalse(_services._preferences.getBoolean("gpsupdate", true));
		assertNotNull(SampleVenue.findImage(activity.getWindow().getDecorView(), R.drawable.nav_white));
		fix(40.4402, -79.9955);
		assertEquals(placed, myLocation());
	}

	@Test
	public void myLocationIsPlacedByHandThroughItsNavigateAndSetLocation() throws Exception {
		SampleVenue.showMap(SampleVenue.MALL);
		CustomMapLayerData layer = _services._mapItemDataManager.getSelectedLayerData();
		fix(40.4406, -79.9959);

		// Navigate on the marker's callout turns GPS off and makes the marker movable: a tap on the
		// map moves it there, a tap on the marker places it.
		MarkerView me = _services._myLocation;
		// A tap in the marker's middle opens its callout; 600 ms lets it show.
		SampleVenue.tap(me, me.getWidth() / 2, me.getHeight() / 2);
		SampleVenue.idle(600);
		// At 10 px in from the marker's lower left, the tap hits the callout's Navigate.
		SampleVenue.tap(me, 10, me.getHeight() - 10);
		SampleVenue.idle(100);
		assertFalse(_services._preferences.getBoolean("gpsupdate", true));
		me.draw(new Canvas(Bitmap.createBitmap(me.getWidth(), me.getHeight(), Bitmap.Config.ARGB_8888)));
		float[] pt = onScreen(300, 250);
		SampleVenue.tap(layer, pt[0], pt[1]);
		SampleVenue.idle(100);
		assertEquals(new Point(300, 250), myLocation());
		// The field is read again, since the move may put another marker view in it.
		me = _services._myLocation;
		// A tap at the marker's bottom middle places it. After that, neither the tap at (500, 400)
		// nor a fix may move it.
		SampleVenue.tap(me, me.getWidth() / 2, me.getHeight() - 10);
		SampleVenue.idle(100);
		pt = onScreen(500, 400);
		SampleVenue.tap(layer, pt[0], pt[1]);
		SampleVenue.idle(100);
		fix(40.4406, -79.9959);
		assertEquals(new Point(300, 250), myLocation());

		// A long press offers Set Location, which moves the marker under the finger.
		pt = onScreen(200, 150);
		long time = SystemClock.uptimeMillis();
		layer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
		// Held 1000 ms with no UP, past the long-press timeout, so the dialog is up before the
		// finger lifts at +1100 ms.
		SampleVenue.idle(1000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Set Location", dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(0);
		layer.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
		SampleVenue.idle(100);
		assertEquals(new Point(200, 150), myLocation());
		assertTrue(_services._myLocation.isShown());
	}

	/** A platform whose best provider must meet the criteria asked for, with no loosening. */
	@Implements(LocationManager.class)
	public static class ShadowStrictLocationManager extends ShadowLocationManager {
		@Implementation
		@Override
		protected String getBestProvider(Criteria criteria, boolean enabledOnly) {
			// There is no fallback to looser criteria: null when no provider meets them.
			List<String> providers = getProviders(criteria, enabledOnly);
			return providers.isEmpty() ? null : providers.get(0);
		}
	}

	@Test
	@Config(shadows = ShadowStrictLocationManager.class)
	public void withGpsSwitchedOffFixesComeFromTheCoarseProvider() throws Exception {
		// The app started again with only the network provider on: no provider is fine enough.
		_services.close();
		// The services are closed first so that they reopen and pick a provider from the new
		// enabled set.
		_gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		_gps.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		_gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		_services = SampleVenue.openServices();
		SampleVenue.showMap(SampleVenue.MALL);
		fix(LocationManager.NETWORK_PROVIDER, 40.4406, -79.9959);
		assertEquals(_services._gpsUtility.getMapLoc(40.4406, -79.9959), myLocation());
	}
}
