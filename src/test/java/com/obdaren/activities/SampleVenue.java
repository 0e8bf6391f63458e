package com.obdaren.activities;

import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.IRefAppSectionModelImpl;
import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obdaren.host.HostCalendar;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.VenueUpdater;
import com.obdaren.widgets.ImageGalleryView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the sample venue of the content server stand-in (stubs/contentserver, started by .ci/run)
 * as the app does: the services opened the way MapLandingActivity opens them, then MapActivity
 * started with the venue's uuid as the venue lists start it.
 */
public class SampleVenue {
	/** Riverside Mall: two levels with items, a graph across them, categories, events, information. */
	public static final String MALL = "5b1e0c2a-7d44-4f0e-9a61-3c8f2d9e7a10";

	/**
	 * Opens the services as MapLandingActivity's first onStart does, on a phone with its calendar,
	 * with the venue list from the server. The map's view state is static: a test starts it as a new
	 * process of the app does.
	 */
	public static ObdaRenServicesManager openServices() throws Exception {
		// These fields are static and outlive a test in the same JVM. Scale 1 and identity
		// matrices undo an earlier test's zoom.
		CustomMapView.current_scale = 1;
		CustomMapView.matrix.reset();
		CustomMapView.inverseMatrix.reset();
		ObdaRenApplication app = ObdaRenApplication.getInstance();
		ObdaRenServicesManager services = app._servicesManager;
		// The calendar must exist before open(), since CalendarDataManager picks it then.
		HostCalendar.install();
		services.createHandler();
		services.open();
		services.registerBroadcastReceivers();
		services._model = new IRefAppSectionModelImpl(app);
		Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Metrics and model size come from the default display before the global properties load.
		display.getMetrics(services._displayMetrics);
		services._model.setSize(display.getWidth(), display.getHeight());
		services.loadGlobalProperties(app);
		// The updater posts its results to a main-looper handler, so they only land while the loop
		// below idles.
		new VenueUpdater(new Handler(Looper.getMainLooper()), app).updateVenues();
		// This waits at least 200 × 20 ms (4 s), then returns even when the venue is still
		// missing.
		for (int i = 0; i < 200 && !services._venueDataManager._itemHash.containsKey(MALL); i++) {
			idle(20);
		}
		return services;
	}

	/**
	 * Starts MapActivity with the venue's uuid and waits until the venue is loaded (downloaded first
	 * when not installed) and its information grid is filled; the grid shows, not the map.
	 */
	public static ActivityController<MapActivity> openMap(String uuid) throws Exception {
		Intent intent = new Intent(ObdaRenApplication.getInstance(), MapActivity.class).putExtra("uuid", uuid);
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity activity = controller.get();
		// This waits at least 500 × 20 ms (10 s) and gives no error on timeout; a later lookup of
		// the cell fails instead.
		for (int i = 0; i < 500 && activity._gridView.findViewWithTag(ImageGalleryView.MAP) == null; i++) {
			idle(20);
		}
		return controller;
	}

	/** Opens the venue and shows its map through the grid's Map cell. */
	public static MapActivity showMap(String uuid) throws Exception {
		MapActivity activity = openMap(uuid).get();
		activity._gridView.findViewWithTag(ImageGalleryView.MAP).performClick();
		idle(100);
		return activity;
	}

	/** Lets the map's timers (zoom, scroll, long press) tick for ms and runs what they posted. */
	public static void idle(long ms) throws InterruptedException {
		// Real time passes so the app's background threads can work while the paused main looper
		// is idled. It runs at least once, even for ms 0.
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/** A finger put down and lifted at (x, y) of the view. */
	public static void tap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		// Down and up are 50 ms apart, well under a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The image view under root that shows the drawable resId, or null. */
	public static ImageView findImage(View root, int resId) {
		// This is a depth-first search: the first match in child order wins. The resource id comes
		// from the shadow drawable.
		if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
				&& shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == resId) {
			return (ImageView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ImageView found = findImage(((ViewGroup) root).getChildAt(i), resId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
