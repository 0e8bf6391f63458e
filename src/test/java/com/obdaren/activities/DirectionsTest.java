package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.DataItem.CustomMap.Graph.Graph;
import ObdaRen.Library.DataItem.CustomMap.Graph.Node;
import ObdaRen.Library.DataItem.CustomMap.LevelPoint;
import ObdaRen.Library.DataItem.CustomMap.Markers.MapItemView;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdaren.knotmaps.R;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Directions on the sample venue's map. Its graph is one chain across the levels:
 * 0 (200,300) - 1 (425,300) - 2 (575,300) - 3 (600,220, stairs) on level 0, then
 * 4 (600,400, stairs) - 5 (425,325) - 6 (250,325) on level 1. A route lists its points from the
 * destination back to the source.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectionsTest {

	private ObdaRenServicesManager _services;
	private MapActivity _activity;

	@Before
	public void setUp() throws Exception {
		// The services are opened before the map is shown.
		_services = SampleVenue.openServices();
		_activity = SampleVenue.showMap(SampleVenue.MALL);
	}

	/** The map menu's directions entry, picked as the phone's menu does; returns the more button. */
	private View openDirections() throws Exception {
		RoboMenu menu = new RoboMenu(_activity);
		_activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(_activity.getString(R.string.directionsmenuitem))) {
				((RoboMenuItem) item).click();
			}
		}
		SampleVenue.idle(100);
		// The more button is found by its numeric id.
		return _activity.findViewById(1066);
	}

	/** The From (0) or To (1) field of the open panel. */
	private TextView field(View more, int index) {
		// The fields are the children of the first group under the more button's parent.
		return (TextView) ((ViewGroup) ((ViewGroup) more.getParent()).getChildAt(0)).getChildAt(index);
	}

	/** A tap on the image point (x, y) of the shown level. */
	private void tapMap(float x, float y) throws Exception {
		float[] pt = onScreen(x, y);
		SampleVenue.tap(_services._mapItemDataManager.getSelectedLayerData(), pt[0], pt[1]);
		SampleVenue.idle(100);
	}

	private float[] onScreen(float x, float y) {
		float[] pt = new float[]{x, y};
		// The matrix maps image points to the screen, so taps and pixel checks follow the current
		// zoom and pan.
		CustomMapView.matrix.mapPoints(pt);
		return pt;
	}

	/** Waits for the route thread while the route's progress dialog shows; returns the dialog. */
	private Dialog awaitRoute() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// At most 200 rounds of idle(20); after that the dialog is returned whatever its state.
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			SampleVenue.idle(20);
		}
		return dialog;
	}

	/** The route's points as "x,y@level", destination first. */
	private String route() {
		StringBuilder sb = new StringBuilder();
		for (LevelPoint pt : _services._mapItemDataManager._currentPoints) {
			sb.append(pt._pt.x).append(',').append(pt._pt.y).append('@').append(pt._level).append(' ');
		}
		// trim drops the trailing space; no route gives "".
		return sb.toString().trim();
	}

	private Bitmap drawLayer() {
		View layer = _services._mapItemDataManager.getSelectedLayerData();
		// Drawn at the layer's own size, so points from onScreen index the bitmap.
		Bitmap shot = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void panelRoutesBetweenTwoItemsOnOneLevel() throws Exception {
		View more = openDirections();
		assertTrue(more.isShown());
		assertEquals("My Location", field(more, 0).getText().toString());
		assertEquals("Select Item", field(more, 1).getText().toString());

		// From first: Book Nook (vertex 0) with no destination yet is no route, and no dialog stays.
		field(more, 0).performClick();
		tapMap(200, 175);
		assertEquals("Book Nook", field(more, 0).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", route());

		// Then to Food Court (vertex 2).
		field(more, 1).performClick();
		tapMap(575, 450);
		assertEquals("Food Court", field(more, 1).getText().toString());
		assertFalse(awaitRoute().isShowing());
		// Destination first: vertices 2, 1, 0.
		assertEquals("575,300@0 425,300@0 200,300@0", route());
		// The route is drawn over the level, between vertices 0 and 1.
		float[] pt = onScreen(312, 300);
		assertEquals(_activity.getResources().getColor(R.color.route), drawLayer().getPixel((int) pt[0], (int) pt[1]));

		// A tap beside the items puts the To chevron there: the route ends at it, from its closest vertex.
		tapMap(575, 325);
		assertFalse(awaitRoute().isShowing());
		Point end = _services._mapItemDataManager._currentPoints.get(0)._pt;
		// A tolerance of 2 allows for the round trip through screen coordinates.
		assertEquals(575, end.x, 2);
		assertEquals(325, end.y, 2);
		assertEquals(end.x + "," + end.y + "@0 575,300@0 425,300@0 200,300@0", route());
		assertEquals("To", field(more, 1).getText().toString());
	}

	@Test
	public void moreRoutesToAnItemOnTheOtherLevelOverTheStairs() throws Exception {
		View more = openDirections();
		field(more, 0).performClick();
		tapMap(200, 175);

		// "more" with To active opens the search screen; it returns Cinema (item 5, level 1).
		field(more, 1).performClick();
		more.performClick();
		Intent search = shadowOf(_activity).getNextStartedActivity();
		assertEquals(SearchMenuActivity.class.getName(), search.getComponent().getClassName());
		shadowOf((Activity) _activity).receiveResult(search, Activity.RESULT_OK,
				new Intent().putExtra("resultType", "MapItem").putExtra("selectedMapItemId", new int[]{5}));
		assertEquals("Cinema", field(more, 1).getText().toString());
		assertFalse(awaitRoute().isShowing());
		// Vertices 6, 5, 4 on level 1, then 3 to 0 on level 0, joined at the stairs.
		assertEquals("250,325@1 425,325@1 600,400@1 600,220@0 575,300@0 425,300@0 200,300@0", route());

		// Level 2 shows its part of the route, zoomed out to the stairs, where a ring marks the change.
		assertEquals(1, _services._mapItemDataManager.getSelectedLayerID());
		for (int i = 0; i < 3; i++) {
			_services._mapItemDataManager.getSelectedLayerData().getZoomPanel().getChildAt(0).performClick();
			SampleVenue.idle(500);
		}
		Bitmap shot = drawLayer();
		// 512,362 is about midway between vertex 5 (425,325) and vertex 4 (600,400).
		float[] pt = onScreen(512, 362);
		assertEquals(_activity.getResources().getColor(R.color.route), shot.getPixel((int) pt[0], (int) pt[1]));
		pt = onScreen(600, 400);
		float r = 12 * _services._displayMetrics.density;
		// The ring's radius is 12 dp; its top edge is checked.
		assertEquals(_activity.getResources().getColor(R.color.selectedMapItem), shot.getPixel((int) pt[0], Math.round(pt[1] - r)));
	}

	@Test
	public void routeToOnAnItemPageRoutesFromMyLocationToThatItem() throws Exception {
		// My location set by hand: a long press in Coffee Corner, whose closest vertex is 1.
		float[] pt = onScreen(425, 175);
		long time = SystemClock.uptimeMillis();
		_services._mapItemDataManager.getSelectedLayerData().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
		// Held long enough to count as a long press, which opens a menu.
		SampleVenue.idle(1200);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		SampleVenue.idle(100);

		// Food Court's page (item 4, vertex 2) from its callout, and its Route To.
		tapMap(575, 450);
		SampleVenue.idle(500);
		MapItemView callout = _services._mapMarkerManager._mapItemMarkers.get("Food Court");
		// The callout's right edge opens the item's page.
		SampleVenue.tap(callout, callout.getWidth() - 20, 20);
		Intent page = shadowOf(_activity).getNextStartedActivity();
		CustomMapItemActivityHtml html = Robolectric.buildActivity(CustomMapItemActivityHtml.class, page).setup().get();
		html.m_btnFindItTo.performClick();
		assertTrue(html.isFinishing());
		// The page's result is passed to the map activity by hand.
		shadowOf((Activity) _activity).receiveResult(page, shadowOf(html).getResultCode(), shadowOf(html).getResultIntent());
		assertFalse(awaitRoute().isShowing());
		Point me = _services._myLocation.getPoint(false);
		// The route ends at my location, after vertices 2 and 1.
		assertEquals("575,300@0 425,300@0 " + me.x + "," + me.y + "@0", route());
	}

	@Test
	public void withNoOwnLocationNavigateAndRouteToGiveNoRoute() throws Exception {
		// The own location unknown: both start from the fallback point, which is on no level.
		_services._myLocation = null;
		tapMap(425, 175);
		SampleVenue.idle(500);
		MapItemView callout = _services._mapMarkerManager._mapItemMarkers.get("Coffee Corner");
		// The callout's left edge is its navigate shortcut.
		SampleVenue.tap(callout, 10, 20);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(awaitRoute().isShowing());
		assertEquals("", route());

		SampleVenue.tap(callout, callout.getWidth() - 20, 20);
		Intent page = shadowOf(_activity).getNextStartedActivity();
		// The page answers with item ID 2; a new progress dialog shows that routing started again.
		shadowOf((Activity) _activity).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("ID", 2));
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(awaitRoute().isShowing());
		assertEquals("", route());
	}

	/** A graph of the given vertices {id, x, y} on level 0 and edges {v1, v2}, numbered in order. */
	private Graph graph(int[][] vertices, int[][] edges) {
		Graph graph = new Graph();
		for (int[] v : vertices) {
			// Empty name, level 0.
			graph.addVertex("", v[0], 0, v[1], v[2]);
		}
		for (int i = 0; i < edges.length; i++) {
			// Edge i joins its two vertices, and each vertex lists it.
			graph.addEdge(edges[i][0], edges[i][1], i);
			graph.addEdgeToVertex(edges[i][0], i);
			graph.addEdgeToVertex(edges[i][1], i);
		}
		return graph;
	}

	/** The vertex ids of a path from execute, source first. */
	private String path(Node node) {
		String path = "" + node.to._id;
		// Follows last back to the start node, whose from and to are the same vertex.
		for (; node.to != node.from; node = node.last) {
			path = node.from._id + " " + path;
		}
		return path;
	}

	@Test
	public void aStarCountsEachStepFromTheVertexItLeaves() {
		// 0 to 3 over 1 (a step back first, 20 + 120) or over 2 (54 + 54): 2 is cheaper.
		Graph graph = graph(new int[][]{{0, 100, 100}, {1, 80, 100}, {2, 150, 120}, {3, 200, 100}},
				new int[][]{{0, 1}, {1, 3}, {0, 2}, {2, 3}});
		// Over 1 costs 140; over 2 costs about 2 × 53.85 = 107.7.
		assertEquals("0 2 3", path(graph.execute(0, 3)));
	}

	@Test
	public void aStarKeepsARouteWhoseNodeAnEqualOneReplaced() {
		// Two equal ways from 0 to 3 (over 1 or over 2), then on to 4.
		Graph graph = graph(new int[][]{{0, 100, 200}, {1, 200, 100}, {2, 200, 300}, {3, 300, 200}, {4, 400, 200}},
				new int[][]{{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}});
		// Both ways to 3 cost about 2 × 141.42 = 282.84, then 100 more on to 4.
		Node node = graph.execute(0, 4);
		assertNotNull(node);
		assertEquals("0 2 3 4", path(node));
	}
}
