/*
 * Opens the sample mall venue through SampleVenue and checks several things. It checks that the
 * venue is downloaded or read from installed files, and that the grid's check boxes save settings.
 * It checks that the level image is drawn through the map's view matrix and that items are found
 * by image pixel. It checks that a tap selects an item and opens its page, that levels switch, and
 * that drags, flings, zoom buttons and pinches move the map. layer() reads the selected layer from
 * the services each time, so it follows level changes. onScreen and drawLayer together compare a
 * source-image pixel with the rendered pixel at its mapped screen point.
 */
package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MapItemView;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.obdaren.knotmaps.R;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.widgets.ImageGalleryView;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The sample venue of the content server opened in MapActivity, its map and the map's controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

	private ObdaRenServicesManager _services;

	@Before
	public void setUp() throws Exception {
		_services = SampleVenue.openServices();
	}

	private CustomMapLayerData layer() {
		// The selected layer changes when the level switches, so callers fetch it again instead of
		// keeping an old one.
		return _services._mapItemDataManager.getSelectedLayerData();
	}

	/** Where the image point (x, y) of the shown level is on the map's screen. */
	private float[] onScreen(float x, float y) {
		float[] pt = new float[]{x, y};
		// CustomMapView's matrix is static and mapped in place, so the result follows whatever pan
		// and zoom the shown layer last applied.
		CustomMapView.matrix.mapPoints(pt);
		return pt;
	}

	private Bitmap drawLayer() {
		CustomMapLayerData layer = layer();
		// The bitmap has the layer's own size, so a mapped point must land inside the layer or
		// getPixel throws.
		Bitmap shot = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void venueDownloadsAndShowsLevelZeroWithItsItems() throws Exception {
		MapActivity activity = SampleVenue.openMap(SampleVenue.MALL).get();
		// A progress thread is only present here because the venue had to be downloaded, unlike in
		// installedVenueOpensFromItsFiles where it stays null.
		assertNotNull(activity._progressThread);
		assertTrue(MapFilePaths.getInstalledMaps(activity).contains(SampleVenue.MALL));
		assertEquals(9, _services._mapItemDataManager._items.size());
		assertEquals(7, _services._mapItemDataManager._graphStorage._vertexArray.size());

		// The grid's check boxes keep the venue as the default and the map for the start.
		activity._setAsDefault.performClick();
		activity._autoLaunchMap.performClick();
		assertEquals(SampleVenue.MALL, _services._preferences.getString("defaultmaps"));
		assertTrue(_services._preferences.getBoolean("mapstartup", false));

		// The grid cell tagged MAP shows the map. The idle lets the layer lay out before its
		// matrix is read.
		activity._gridView.findViewWithTag(ImageGalleryView.MAP).performClick();
		SampleVenue.idle(100);
		CustomMapLayerData layer = layer();
		assertTrue(layer.isShown());
		assertEquals(0, layer.getLayerID());
		// The level's image through the view matrix, and its items under the finger.
		Bitmap image = _services._mapItemDataManager._levelItemsById.get(0)._bmImage;
		Bitmap shot = drawLayer();
		float[] pt = onScreen(425, 175);
		// Image point (425, 175) and its mapped screen point must have the same colour, which
		// shows that drawing goes through the same matrix as onScreen.
		assertEquals(image.getPixel(425, 175), shot.getPixel((int) pt[0], (int) pt[1]));
		// getPixelID gives the ID of the item covering an image point: (425, 175) lies in item 2,
		// and (200, 175) in item 1.
		assertEquals(2, layer.getPixelID(425, 175, _services._mapItemDataManager._items));
		assertEquals(1, layer.getPixelID(200, 175, _services._mapItemDataManager._items));

		// Back hides the map.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity._gridView.isShown());
		assertFalse(layer.isShown());
	}

	@Test
	public void installedVenueOpensFromItsFiles() throws Exception {
		// Runs the full lifecycle and closes the services, then opens them again to act like a
		// fresh app start with the venue already on disk.
		SampleVenue.openMap(SampleVenue.MALL).pause().stop().destroy();
		// The app started again: the venue is installed, so nothing is downloaded.
		_services.close();
		_services = SampleVenue.openServices();
		MapActivity activity = SampleVenue.openMap(SampleVenue.MALL).get();
		// No progress thread means the venue was read from its installed files instead of
		// downloaded.
		assertNull(activity._progressThread);
		assertEquals(9, _services._mapItemDataManager._items.size());
		assertEquals(7, _services._mapItemDataManager._graphStorage._vertexArray.size());
		assertEquals(0, layer().getLayerID());
	}

	@Test
	public void tapSelectsTheItemUnderTheFingerAndMoreOpensItsPage() throws Exception {
		MapActivity activity = SampleVenue.showMap(SampleVenue.MALL);
		// Coffee Corner (item 2) spans 350..500 x 100..250 of level 0.
		float[] pt = onScreen(425, 175);
		// Taps at the screen position of the item's centre, (425, 175) in image coordinates.
		SampleVenue.tap(layer(), pt[0], pt[1]);
		SampleVenue.idle(600);
		assertEquals(1, _services._mapItemDataManager._selectedItems.size());
		assertEquals(2, _services._mapItemDataManager._selectedItems.get(0).getID());

		// The outline over the level image, and the item's callout.
		pt = onScreen(425, 100);
		assertEquals(activity.getResources().getColor(R.color.selectedMapItem), drawLayer().getPixel((int) pt[0], (int) pt[1]));
		MapItemView callout = _services._mapMarkerManager._mapItemMarkers.get("Coffee Corner");
		assertEquals(2, callout.getItemID());
		assertEquals("Coffee Corner", callout.getName());
		assertTrue(callout.isShown());

		// Its "more" arrow opens the item's page from the content server.
		SampleVenue.tap(callout, callout.getWidth() - 20, 20);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomMapItemActivityHtml.class.getName(), page.getComponent().getClassName());
		assertEquals("MapItem2.html", page.getStringExtra("mapFile"));
		CustomMapItemActivityHtml html = Robolectric.buildActivity(CustomMapItemActivityHtml.class, page).setup().get();
		// Polls up to 200 times with 20 ms idles, about 4 seconds, until the web view has loaded a
		// URL, since the page comes from the content server.
		for (int i = 0; i < 200 && shadowOf(html.m_WebView).getLastLoadedUrl() == null; i++) {
			SampleVenue.idle(20);
		}
		// The loaded URL is a file URI, which is read back to check the page's heading.
		String file = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(html.m_WebView).getLastLoadedUrl()))));
		assertTrue(file.contains("<h1>Coffee Corner</h1>"));
	}

	/** Picks the level named name in the levels button's dialog. */
	private void switchLevel(MapActivity activity, String name) throws Exception {
		// Finds the levels button by its drawable and opens its dialog of level names.
		SampleVenue.findImage(activity.getWindow().getDecorView(), R.drawable.levels).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter levels = dialog.getListView().getAdapter();
		// Clicks every entry whose name matches. With no match nothing is clicked and the shown
		// level stays as it was.
		for (int i = 0; i < levels.getCount(); i++) {
			if (levels.getItem(i).toString().equals(name)) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		SampleVenue.idle(100);
	}

	@Test
	public void levelSwitchTwiceKeepsTheMap() throws Exception {
		MapActivity activity = SampleVenue.showMap(SampleVenue.MALL);
		switchLevel(activity, "Level 2");
		// "Level 2" is layer ID 1, so the dialog's names count from one while the IDs count from
		// zero.
		assertEquals(1, layer().getLayerID());
		switchLevel(activity, "Level 1");
		CustomMapLayerData layer = layer();
		assertNotNull(layer);
		assertEquals(0, layer.getLayerID());
		assertTrue(layer.isShown());
		// After switching back, the layer still holds the nav_green image, so the map's controls
		// survived two switches.
		assertNotNull(SampleVenue.findImage(layer, R.drawable.nav_green));
		Bitmap image = _services._mapItemDataManager._levelItemsById.get(0)._bmImage;
		float[] pt = onScreen(425, 175);
		// The pixel check is repeated so the matrix is known to describe the re-shown level 0 and
		// not the level left behind.
		assertEquals(image.getPixel(425, 175), drawLayer().getPixel((int) pt[0], (int) pt[1]));
	}

	@Test
	public void gesturesAndZoomButtonsMoveAndZoomTheMap() throws Exception {
		SampleVenue.showMap(SampleVenue.MALL);
		CustomMapLayerData layer = layer();
		// A drag moves the map with the finger, a fling keeps it going after the finger lifts.
		Point start = layer.getCenter();
		long time = SystemClock.uptimeMillis();
		// The finger moves from x 200 to 180 and then to 140, 60 px left in total, and the map
		// centre moves 60 the other way.
		layer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 200, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 180, 200, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 140, 200, 0));
		assertEquals(start.x + 60, layer.getCenter().x);
		layer.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 140, 200, 0));
		SampleVenue.idle(300);
		// The finger lifted while moving, so the fling carries the centre further than the 60 the
		// drag gave.
		assertTrue(layer.getCenter().x > start.x + 60);

		// The zoom buttons, also with the view held at the image's right edge after the fling.
		LinearLayout zoom = layer.getZoomPanel();
		assertTrue(zoom.isShown());
		// Each press of child 0 divides the scale by 1.4, so two presses give 1 / 1.96, and child
		// 1 multiplies it back to 1 / 1.4.
		zoom.getChildAt(0).performClick();
		SampleVenue.idle(500);
		zoom.getChildAt(0).performClick();
		SampleVenue.idle(500);
		assertEquals(1 / 1.96f, layer.getScale(), 1e-4);
		zoom.getChildAt(1).performClick();
		SampleVenue.idle(500);
		assertEquals(1 / 1.4f, layer.getScale(), 1e-4);

		// Two fingers spreading apart zoom in.
		float scale = layer.getScale();
		// Puts one finger down at x 160, then a second finger as pointer index 1. With spread 50
		// the fingers sit at 110 and 210, and with spread 100 they sit at 60 and 260. The gap
		// grows from 100 to 200, which zooms in.
		pinch(layer, time, MotionEvent.ACTION_DOWN, 0);
		pinch(layer, time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		pinch(layer, time, MotionEvent.ACTION_MOVE, 50);
		pinch(layer, time, MotionEvent.ACTION_MOVE, 100);
		SampleVenue.idle(100);
		assertTrue(layer.getScale() > scale);
		// Spread further, then drawn back together, they zoom out again.
		pinch(layer, time, MotionEvent.ACTION_MOVE, 150);
		SampleVenue.idle(100);
		scale = layer.getScale();
		pinch(layer, time, MotionEvent.ACTION_MOVE, 100);
		SampleVenue.idle(100);
		assertTrue(layer.getScale() < scale);
	}

	/** A touch of two fingers (one for ACTION_DOWN) spread apart from (160, 200). */
	private void pinch(View view, long downTime, int action, float spread) {
		// ACTION_DOWN can only start a gesture with one finger, so it carries a single pointer at
		// 160 minus the spread.
		int fingers = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Finger 0 moves left and finger 1 moves right by the spread, so the gap between them
			// is twice the spread.
			coords[i].x = 160 + (i == 0 ? -spread : spread);
			coords[i].y = 200;
		}
		// Every event shares downTime, so the view treats them as one gesture. Each event is
		// stamped with the current uptime.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
