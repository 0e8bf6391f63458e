package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.CustomMap.ViewListAdapter;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;

import com.obdaren.jabber.MarkerShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.vo.MarkerVO;
import com.obdaren.widgets.ImageGalleryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** One's own markers on the sample venue's map: placed, edited, shared and removed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkersTest {

	private ObdaRenServicesManager _services;

	@Before
	public void setUp() throws Exception {
		// Every test starts with the services opened for the sample venue.
		_services = SampleVenue.openServices();
	}

	/** Shows the map of the venue opened by controller. */
	private static MapActivity show(ActivityController<MapActivity> controller) throws Exception {
		MapActivity activity = controller.get();
		// The MAP tile in the venue's grid switches to the map.
		activity._gridView.findViewWithTag(ImageGalleryView.MAP).performClick();
		SampleVenue.idle(100);
		return activity;
	}

	/** The map's "Markers" menu entry, clicked as the options menu does. */
	private static void markersMenu(MapActivity activity) throws Exception {
		// The menu is built the way the system builds it, then its entry is found by the title
		// "Markers".
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findMenuItem("Markers")).click();
		SampleVenue.idle(700);
	}

	/** A tap on the map at the point (x, y) of the level image. */
	private void tapMap(float x, float y) throws Exception {
		float[] pt = new float[]{x, y};
		// CustomMapView.matrix maps level-image coordinates to view pixels. mapPoints rewrites pt
		// in place, which makes the tap land where the image point is drawn.
		CustomMapView.matrix.mapPoints(pt);
		SampleVenue.tap(_services._mapItemDataManager.getSelectedLayerData(), pt[0], pt[1]);
		SampleVenue.idle(700);
	}

	private static void tapMarker(MarkerView marker) throws Exception {
		// 5 px above the bottom edge, horizontally centred: the point of the marker.
		SampleVenue.tap(marker, marker.getWidth() / 2, marker.getHeight() - 5);
		SampleVenue.idle(700);
	}

	/** The marker view of that name shown on the map, or null. */
	private static MarkerView onMap(Activity activity, String name) {
		return find(activity.getWindow().getDecorView(), name);
	}

	private static MarkerView find(View view, String name) {
		// isShown leaves out marker views that still exist but are hidden.
		if (view instanceof MarkerView && ((MarkerView) view).getName().equals(name) && view.isShown()) {
			return (MarkerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MarkerView found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The marker table's row of that name as "note x,y level map", or null. */
	private String row(String name) {
		// Example: "at noon 320,330 0 " plus the venue uuid. An empty note gives a leading space.
		Cursor c = _services._databaseHelper.getReadableDatabase().rawQuery(
				"select _note, _locX, _locY, _layerId, _mapUUID from marker where _name=?", new String[]{name});
		try {
			return c.moveToFirst() ? c.getString(0) + " " + c.getInt(1) + "," + c.getInt(2) + " " + c.getInt(3) + " " + c.getString(4) : null;
		} finally {
			// Closed in finally so that a failing read does not leave the cursor open.
			c.close();
		}
	}

	/** True when the marker is neither on the map, nor in the database, nor among the loaded ones. */
	private boolean removed(Activity activity, String name, long id) {
		// All three must hold; a marker only hidden from the map is not removed.
		return onMap(activity, name) == null && row(name) == null && !_services._markerDataManager._markers.containsKey(id);
	}

	/** A marker stored on level 0 of the sample venue before its map opens. */
	private MarkerVO stored(String name, int x, int y, String url) {
		MarkerVO vo = new MarkerVO();
		vo._name = name;
		vo._note = "by the door";
		vo._url = url;
		vo._mapUUID = SampleVenue.MALL;
		vo._markerImage = "dot3";
		vo._calloutImage = "callout2";
		vo._personImage = "defaultuser";
		vo._x = x;
		vo._y = y;
		// create stores the marker and returns its id, which is later the key into _markers.
		vo._id = _services._markerDataManager.create(vo);
		return vo;
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of SampleVenue.idle(20); the final assert fails the test if the
		// condition never came true.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			SampleVenue.idle(20);
		}
		assertTrue(condition.call());
	}

	/** A new account on the XMPP server of stubs/prosody, signed in on connection. */
	private String signIn(JabberConnection connection, String user) throws Exception {
		String jid = JabberConnectionTest.createAccount(connection, user);
		// login takes no arguments, so the user and password are saved to the preferences first.
		_services._preferences.savePreference("username", user);
		_services._preferences.savePreference("password", "secret");
		connection.login();
		waitFor(connection::isOnline);
		return jid;
	}

	@Test
	public void placedNamedAndSetMarkerIsStoredAndBackWhenTheVenueReopens() throws Exception {
		ActivityController<MapActivity> controller = SampleVenue.openMap(SampleVenue.MALL);
		MapActivity activity = show(controller);
		markersMenu(activity);
		// A tap places the next marker, a second tap moves it; nothing is stored yet.
		tapMap(300, 300);
		MarkerView marker = onMap(activity, "Marker #1");
		assertEquals("Marker #1", field(activity, R.id.marker_details_name).getText().toString());
		// The gallery shows the chevron library first; a pick there gives the marker its image.
		Gallery gallery = (Gallery) activity.findViewById(R.id.marker_edit_gallery);
		Spinner libraries = (Spinner) activity.findViewById(R.id.marker_edit_spinner);
		assertEquals("chevron", ((ViewListAdapter.AdapterData) libraries.getSelectedItem()).Text);
		// A click with no view still selects position 0 and sets the marker's image.
		gallery.performItemClick(null, 0, gallery.getItemIdAtPosition(0));
		// The gallery's item id is a drawable resource id, and its entry name is what _markerImage
		// stores.
		String image = activity.getResources().getResourceEntryName((int) gallery.getItemIdAtPosition(0));
		assertTrue(image.startsWith("chevron"));
		assertEquals(image, marker._markerVO._markerImage);
		tapMap(320, 330);
		assertEquals(320, marker.x);
		assertEquals(330, marker.y);
		// Moving the marker being placed does not store it.
		assertNull(row("Marker #1"));

		field(activity, R.id.marker_details_name).setText("Meet here");
		field(activity, R.id.marker_details_note).setText("at noon");
		// A tap on the marker being placed stores it with the typed name and note.
		tapMarker(marker);
		assertEquals("at noon 320,330 0 " + SampleVenue.MALL, row("Meet here"));
		assertNotNull(onMap(activity, "Meet here"));

		controller.pause().stop().destroy();
		activity = show(SampleVenue.openMap(SampleVenue.MALL));
		marker = onMap(activity, "Meet here");
		assertEquals("at noon", marker.getNote());
		assertEquals(320, marker.x);
		assertEquals(330, marker.y);
	}

	@Test
	public void calloutOpensTheDetailsWhereAnEditIsKeptAndRemoveDeletes() throws Exception {
		MarkerVO vo = stored("Kiosk", 300, 300, "");
		MapActivity activity = SampleVenue.showMap(SampleVenue.MALL);
		MarkerView marker = onMap(activity, "Kiosk");
		// A tap opens the callout, another closes it.
		tapMarker(marker);
		assertEquals(MarkerView.DisplayMode.Full, marker.getMode());
		tapMarker(marker);
		assertEquals(MarkerView.DisplayMode.Preview, marker.getMode());

		// The own marker's arrow opens the tracking options.
		MarkerView me = onMap(activity, "My Location");
		tapMarker(me);
		// 20 px in from the top right corner is the callout's arrow.
		SampleVenue.tap(me, me.getWidth() - 20, 20);
		assertEquals(TrackingOptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Closes this callout again so that it stays out of the way of the later taps.
		tapMarker(me);

		// The callout's arrow opens the marker's details; a tap on the marker sets the edit.
		tapMarker(marker);
		SampleVenue.tap(marker, marker.getWidth() - 20, 20);
		SampleVenue.idle(700);
		assertEquals("Kiosk", field(activity, R.id.marker_details_name).getText().toString());
		assertEquals("by the door", field(activity, R.id.marker_details_note).getText().toString());
		field(activity, R.id.marker_details_name).setText("Kiosk B");
		field(activity, R.id.marker_details_note).setText("upstairs");
		// The tap stores the edit under the same row, so the old name is gone rather than
		// duplicated.
		tapMarker(marker);
		assertEquals("upstairs 300,300 0 " + SampleVenue.MALL, row("Kiosk B"));
		assertNull(row("Kiosk"));
		assertEquals("Kiosk B", marker.getName());
		// Its icon is kept: only a pick in the gallery changes it.
		assertEquals("dot3", _services._markerDataManager._markers.get(vo._id)._markerImage);

		// With the markers panel open a tap on the marker shows its details again; Remove deletes.
		tapMarker(marker);
		assertEquals("Kiosk B", field(activity, R.id.marker_details_name).getText().toString());
		activity.findViewById(R.id.marker_details_remove).performClick();
		SampleVenue.idle(700);
		assertTrue(removed(activity, "Kiosk B", vo._id));
	}

	@Test
	public void markerBeingPlacedIsStoredWhenAnotherIsTappedAndTheEditOneWhenThePanelCloses() throws Exception {
		stored("Kiosk", 300, 300, "");
		MapActivity activity = SampleVenue.showMap(SampleVenue.MALL);
		markersMenu(activity);
		// A tap on another marker stores the one being placed and shows the other's details.
		tapMap(200, 400);
		tapMarker(onMap(activity, "Kiosk"));
		// The placed marker was never named or given a note, so the row starts with a space.
		assertEquals(" 200,400 0 " + SampleVenue.MALL, row("Marker #1"));
		assertEquals("Kiosk", field(activity, R.id.marker_details_name).getText().toString());

		// Back closes the panel and keeps the edit.
		field(activity, R.id.marker_details_note).setText("closed");
		// Only the down event is sent, and the panel closes on it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SampleVenue.idle(700);
		assertEquals("closed 300,300 0 " + SampleVenue.MALL, row("Kiosk"));
	}

	@Test
	public void urlMarkersPageOpensShowsTheMarkerOnTheMapAndDeletes() throws Exception {
		// The page's url is built from the "Domain" preference, so it points at the server the
		// tests use.
		String url = _services._preferences.getString("Domain") + "/" + SampleVenue.MALL + "/MapItem2.html";
		MarkerVO vo = stored("Sale", 300, 300, url);
		MapActivity activity = SampleVenue.showMap(SampleVenue.MALL);
		MarkerView marker = onMap(activity, "Sale");
		tapMarker(marker);
		SampleVenue.tap(marker, marker.getWidth() - 20, 20);
		ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MarkerUrlActivity.class.getName(), page.intent.getComponent().getClassName());
		assertEquals(115, page.requestCode);

		MarkerUrlActivity urlActivity = Robolectric.buildActivity(MarkerUrlActivity.class, page.intent).setup().get();
		WebView web = (WebView) urlActivity.findViewById(R.id.markerwebview);
		// The web view loads on its own time, so the test waits for a url to appear.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("Sale", urlActivity.getTitle().toString());

		// Show on map: back on the map with the marker's callout open.
		tapMarker(marker);
		assertEquals(MarkerView.DisplayMode.Preview, marker.getMode());
		urlActivity.findViewById(R.id.btnShowOnMap).performClick();
		assertTrue(urlActivity.isFinishing());
		shadowOf(activity).receiveResult(page.intent, shadowOf(urlActivity).getResultCode(), shadowOf(urlActivity).getResultIntent());
		SampleVenue.idle(700);
		assertEquals(MarkerView.DisplayMode.Full, marker.getMode());

		SampleVenue.tap(marker, marker.getWidth() - 20, 20);
		page = shadowOf(activity).getNextStartedActivityForResult();
		urlActivity = Robolectric.buildActivity(MarkerUrlActivity.class, page.intent).setup().get();
		urlActivity.findViewById(R.id.btnDelete).performClick();
		assertTrue(urlActivity.isFinishing());
		shadowOf(activity).receiveResult(page.intent, shadowOf(urlActivity).getResultCode(), shadowOf(urlActivity).getResultIntent());
		SampleVenue.idle(100);
		assertTrue(removed(activity, "Sale", vo._id));
	}

	@Test
	public void shareGoesToTheShareGroupAfterThePickerOrAtOnceWithGroupShareOn() throws Exception {
		JabberConnection me = _services._jabberConnection;
		me.setContext(ObdaRenApplication.getInstance());
		JabberConnection friend = new JabberConnection();
		friend.setContext(ObdaRenApplication.getInstance());
		// A base-36 stamp of the clock makes the user names new each run, so accounts never clash
		// on the server.
		String stamp = Long.toString(System.nanoTime(), 36);
		String userFriend = signIn(friend, "f" + stamp);
		String userMe = signIn(me, "m" + stamp);
		// Friends both ways, the friend in my share group.
		me.subscribe(userFriend);
		me.addContact(userFriend, "friend");
		waitFor(() -> friend.getRequestList().containsKey(userMe));
		friend.accept(userMe);
		waitFor(() -> me.getRequestList().containsKey(userFriend));
		me.accept(userFriend);
		waitFor(() -> me.getRoster().getEntry(userFriend) != null);
		// A checked friend is in the share group.
		_services._friendDataManager.getOrCreate(me.getRoster().getEntry(userFriend)).setChecked(true);
		final ArrayList<MarkerShareData> received = new ArrayList<MarkerShareData>();
		friend.addMarkerListener(new JabberConnection.MarkerListener() {
			public void onMarker(String from, MarkerShareData marker) {
				received.add(marker);
			}
		});

		stored("Stand", 300, 300, "");
		MapActivity activity = SampleVenue.showMap(SampleVenue.MALL);
		markersMenu(activity);
		tapMarker(onMap(activity, "Stand"));
		// GroupShare off: the share group is picked first, the marker goes out when it is.
		activity.findViewById(R.id.marker_details_share).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GroupShareActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(113, pick.requestCode);
		assertEquals("marker", pick.intent.getStringExtra("GroupShareType"));
		// An empty result is enough: the recipients come from the checked friends.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> received.size() == 1);
		assertEquals("Stand", received.get(0).name);
		assertEquals(SampleVenue.MALL, received.get(0).map);
		// Stored without a url, it arrives without a page.
		assertNull(received.get(0).behaviors);

		// GroupShare on: out at once, with the details' text.
		_services._preferences.savePreference("GroupShare", true);
		field(activity, R.id.marker_details_name).setText("Stand 2");
		activity.findViewById(R.id.marker_details_share).performClick();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		waitFor(() -> received.size() == 2);
		assertEquals("Stand 2", received.get(1).name);
		// Same uuid: the second share is the same marker, sent under its edited name.
		assertEquals(received.get(0).uuid, received.get(1).uuid);
		friend.close();
		me.close();
	}
}
