/*
 * Robolectric tests that start the panel screens through Launch.start and inspect their view
 * trees. The first test runs the panel root past its splash delay, checks its three buttons, then
 * clicks two of them and builds each PanelActivity from the recorded intent. The second checks the
 * section list's title and rows and the selection that a touch produces. The third draws a wrapped
 * text item onto a white bitmap and uses inked to look for ink in chosen pixel rows.
 */
package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.RefAppDataItemText;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.RefAppSectionItem;
import ObdaRen.Library.RefAppSectionListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.host.Launch;
import com.obdaren.knotmaps.ObdaRenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/**
 * The framework's panel screens: the panel root started from its launcher entry, the panels its
 * buttons open, and the section list of the model, started from its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelScreensTest {

	/**
	 * Returns the activity's own root view, the first child of the platform content frame.
	 */
	static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void panelRootShowsItsButtonsAndAButtonOpensItsPanel() {
		PersonalityPanelActivity root = Launch.start(PersonalityPanelActivity.class).get();
		// The splash is showing right after start, before construct has run.
		assertTrue(root._splashDialog.isShowing());
		assertEquals("Loading...", root._splashDialog._progress.getText().toString());

		// construct() runs 200 ms after onStart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(root._splashDialog.isShowing());
		assertTrue(ObdaRenApplication.getInstance()._servicesManager._modelThread.isAlive());
		DisplayPanel panel = (DisplayPanel) content(root);
		// The root shows panel 2, and its first child is a column of image, button list, image at
		// indexes 0, 1 and 2.
		assertEquals(2, panel.getID());
		ViewGroup column = (ViewGroup) panel.getChildAt(0);
		assertNotNull(((ImageView) column.getChildAt(0)).getDrawable());
		assertNotNull(((ImageView) column.getChildAt(2)).getDrawable());
		ListView buttons = (ListView) column.getChildAt(1);
		String[] labels = { "Hours", "Events", "Map" };
		// getChildCount counts only the rows laid out, so all three buttons must fit on screen.
		assertEquals(labels.length, buttons.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			ViewGroup button = (ViewGroup) buttons.getChildAt(i);
			assertNotNull(((ImageView) button.getChildAt(0)).getDrawable());
			assertEquals(labels[i], ((TextView) button.getChildAt(1)).getText().toString());
		}

		// Map opens the map panel.
		buttons.performItemClick(buttons.getChildAt(2), 2, 2);
		// The click starts PanelActivity for a result; here request code 2 matches the clicked
		// position, and the id extra 1 names the panel to show.
		IntentForResult map = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(PanelActivity.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(2, map.requestCode);
		assertEquals(1, map.intent.getIntExtra("id", -1));
		// The recorded intent is replayed into a real activity to check that it shows panel 1.
		PanelActivity mapPanel = Robolectric.buildActivity(PanelActivity.class, map.intent).setup().get();
		assertEquals(1, ((DisplayPanel) content(mapPanel)).getID());

		// Events has no panel in this model: PanelActivity says so.
		buttons.performItemClick(buttons.getChildAt(1), 1, 1);
		Intent events = shadowOf(root).getNextStartedActivityForResult().intent;
		PanelActivity none = Robolectric.buildActivity(PanelActivity.class, events).setup().get();
		// An unknown panel id gives a plain TextView carrying the message instead of a
		// DisplayPanel.
		assertEquals("Panel id: 3 does not exists", ((TextView) content(none)).getText().toString());
	}

	@Test
	public void sectionListShowsTheModelsSectionsAndATapSelectsOne() {
		RefAppSectionItemActivityFull screen = Launch.start(RefAppSectionItemActivityFull.class).get();
		ObdaRenServicesManager services = ObdaRenApplication.getInstance()._servicesManager;
		// The screen title is the header of model item 1.
		assertEquals(services._model.getItem(1).getHeader(), screen.getTitle().toString());
		// The root section's header and footer images beside its list.
		ViewGroup level = (ViewGroup) screen.m_AbsMainLayout.getChildAt(0);
		assertEquals(2, ((ViewGroup) level.getChildAt(0)).getChildCount());

		// The animator's current view is the list for the root level.
		ListView list = (ListView) screen.m_ViewAnimator.getCurrentView();
		RefAppSectionListAdapter adapter = (RefAppSectionListAdapter) list.getAdapter();
		String[] sections = { "Events", "Map", "Rides" };
		assertEquals(sections.length, list.getChildCount());
		for (int i = 0; i < sections.length; i++) {
			assertEquals(sections[i], ((RefAppSectionItem) adapter.getItem(i)).getHeader());
		}

		View row = list.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		// A real down and up touch pair, rather than performItemClick, goes through the row's own
		// touch handling; idle then runs the posted click.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the second row, Map, selects id 3.
		assertEquals(3, adapter.getSelectedID());
	}

	/**
	 * True when any pixel in rows top to bottom minus one is not pure white, so anti-aliased grey
	 * counts as ink.
	 */
	private static boolean inked(Bitmap bitmap, int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != Color.WHITE) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A section text wider than its item is drawn in rows, the first with its glyph tops at the
	 * item's top.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textWiderThanItsItemIsDrawnInRows() {
		RefAppSectionItemActivityFull screen = Launch.start(RefAppSectionItemActivityFull.class).get();
		float density = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		// A 60 by 30 item with font size 10, narrower than its text, so CalculateRows must split
		// the text into several rows.
		RefAppDataItemText text = new RefAppDataItemText(screen, 0, 0, 60, 30, "Lions and tigers and bears",
				"Arial", 10, 0, Color.BLACK, null);
		text.CalculateRows();
		// 100 units scaled by density on each side, large enough to hold the item.
		Bitmap bitmap = Bitmap.createBitmap((int) (100 * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		text.DrawItem(bitmap);
		// One row is taken as the font size in pixels; e.g. at density 2 a row is 20 px, so the
		// checks scan pixels 0 to 9 for the first row's glyph tops and 40 to 59 for the third row
		// band.
		int row = (int) (10 * density);
		assertTrue(inked(bitmap, 0, row / 2));
		assertTrue(inked(bitmap, 2 * row, 3 * row));
	}
}
