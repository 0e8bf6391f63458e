package com.obdaren.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.Markers.MapItemView;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.obdaren.adapters.IconNameDetails;
import com.obdaren.knotmaps.R;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.MarkerVO;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * The map menu's find, whose routes return their choice for the map to show, and the platform's
 * search (suggestions of ObdaRenSearchProvider, ObdaRenSearchActivity), on the sample venue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindTest {

	private ObdaRenServicesManager _services;
	private MapActivity _map;
	private RoboMenuItem _find;

	@Before
	public void setUp() throws Exception {
		_services = SampleVenue.openServices();
		_map = SampleVenue.showMap(SampleVenue.MALL);
		RoboMenu menu = new RoboMenu(_map);
		_map.onCreateOptionsMenu(menu);
		// Every item is checked and the last one with the find title wins; if none has it, _find
		// stays null and openFind throws.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().equals(_map.getString(R.string.findmenuitem))) {
				_find = (RoboMenuItem) item;
			}
		}
	}

	@After
	public void tearDown() {
		// The connection belongs to the services SampleVenue opened, so each test closes it once.
		_services._jabberConnection.close();
	}

	/** Clicks the map menu's find and returns the search menu it started. */
	private SearchMenuActivity openFind() {
		_find.click();
		ShadowActivity.IntentForResult started = shadowOf(_map).getNextStartedActivityForResult();
		// The map reads the search menu's result under request code 100.
		assertEquals(100, started.requestCode);
		return Robolectric.buildActivity(SearchMenuActivity.class, started.intent).setup().get();
	}

	/** The rows' titles of the list activity. */
	private static List<String> rows(ListActivity list) {
		ListAdapter adapter = list.getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Category rows are IconNameDetails and match by _name; other rows match by their
			// text.
			titles.add(row instanceof IconNameDetails ? ((IconNameDetails) row)._name : row.toString());
		}
		return titles;
	}

	/** Clicks the row titled title and returns the activity it started for the request code. */
	private static <T extends Activity> T pick(ListActivity list, String title, Class<T> next, int requestCode) {
		// The title must be one of rows(list), as indexOf gives -1 otherwise.
		shadowOf(list.getListView()).performItemClick(rows(list).indexOf(title));
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(next, started.intent).setup().get();
	}

	/** Hands the result that finished child to parent, which started it. */
	private static void returnTo(Activity parent, Activity child) {
		// Only a finished child has a result to hand on.
		assertTrue(child.isFinishing());
		// The child's starting intent, result code and data go back, as the parent's
		// onActivityResult would get them.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Clicks the row titled title, which finishes list with its choice, and hands that to parent. */
	private static void choose(ListActivity list, String title, Activity parent) {
		shadowOf(list.getListView()).performItemClick(rows(list).indexOf(title));
		returnTo(parent, list);
	}

	/** Hands the search menu's result to the map and lets it scroll there. */
	private void showOnMap(SearchMenuActivity find) throws Exception {
		returnTo(_map, find);
		scroll();
	}

	/**
	 * Runs what the map posted (a level switch, then the scroll to the choice) and lets the 350 ms
	 * of the scroll pass on the clock its scroller reads.
	 */
	private static void scroll() throws Exception {
		SampleVenue.idle(200);
		// 400 ms on the main looper's clock covers the 350 ms scroll with room to spare; the idles
		// before and after run what is posted around it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		SampleVenue.idle(200);
	}

	private Point centre() {
		return _services._mapItemDataManager.getSelectedLayerData().getCenter();
	}

	/** Whether the callout of the item named name is shown within the map's view. */
	private boolean calloutInView(String name) {
		MapItemView callout = _services._mapMarkerManager._mapItemMarkers.get(name);
		CustomMapLayerData layer = _services._mapItemDataManager.getSelectedLayerData();
		// The marker's start point is what must lie in view; Rect.contains counts the left and top
		// edges in, the right and bottom edges out.
		Point pt = callout.getMarkerStart(true);
		return callout.isShown() && new Rect(0, 0, layer.getWidth(), layer.getHeight()).contains(pt.x, pt.y);
	}

	/** Signs in to the XMPP server with a new account and adds Bee to the roster, as FriendList does. */
	private FriendDataElement addFriend() throws Exception {
		// Nanotime in base 36 gives a different account name on each run.
		String user = "f" + Long.toString(System.nanoTime(), 36);
		_services._jabberConnection.createAccount(user, "secret", new HashMap<String, String>());
		// It signs out before the new name and password are stored, so the login below uses the
		// new account.
		_services._jabberConnection.disconnect();
		_services._preferences.savePreference("username", user);
		_services._preferences.savePreference("password", "secret");
		_services._jabberConnection.login();
		// At most 500 rounds; the test goes on even if the connection never comes online.
		for (int i = 0; i < 500 && !_services._jabberConnection.isOnline(); i++) {
			SampleVenue.idle(20);
		}
		_services._jabberConnection.addContact("bee@localhost", "Bee");
		// Null is returned if Bee never reaches the friend data manager within 500 rounds.
		for (int i = 0; i < 500 && _services._friendDataManager.getFde("bee@localhost") == null; i++) {
			SampleVenue.idle(20);
		}
		return _services._friendDataManager.getFde("bee@localhost");
	}

	/** Stores a marker of the sample venue as the marker editor does. */
	private MarkerVO createMarker(String name, int level, int x, int y) {
		MarkerVO marker = new MarkerVO();
		marker._name = name;
		marker._note = "";
		marker._mapUUID = SampleVenue.MALL;
		marker._layerId = level;
		marker._x = x;
		marker._y = y;
		marker._markerImage = "pushpin0";
		marker._calloutImage = "callout2";
		marker._personImage = "defaultuser";
		// create gives the marker the _id that the tests read afterwards.
		_services._markerDataManager.create(marker);
		return marker;
	}

	@Test
	public void categoryRouteSelectsTheItemOnItsLevel() throws Exception {
		SearchMenuActivity find = openFind();
		assertEquals(Arrays.asList("Me", "A friend", "A marker", "Shopping", "Food", "Entertainment"), rows(find));
		CategorySearchActivity shopping = pick(find, "Shopping", CategorySearchActivity.class, 101);
		assertEquals(Arrays.asList("Books and Toys", "Clothing", "All Shopping"), rows(shopping));
		CategorySearchActivity clothing = pick(shopping, "Clothing", CategorySearchActivity.class, 101);
		assertEquals(Arrays.asList("Fashion Hub", "Shoe Gallery", "All Clothing"), rows(clothing));
		// Fashion Hub (item 7) lies on level 2: the choice goes up the levels and the map switches.
		choose(clothing, "Fashion Hub", shopping);
		returnTo(find, shopping);
		Intent result = shadowOf(find).getResultIntent();
		assertEquals("MapItem", result.getStringExtra("resultType"));
		assertArrayEquals(new int[]{7}, result.getIntArrayExtra("selectedMapItemId"));
		showOnMap(find);
		assertTrue(calloutInView("Fashion Hub"));
		// Layer IDs count from 0: level 2 is ID 1 and level 1 is ID 0.
		assertEquals(1, _services._mapItemDataManager.getSelectedLayerID());
		assertEquals(7, _services._mapItemDataManager._selectedItems.get(0).getID());

		// "All Shopping" gives the items of both subcategories; the map selects those on its level.
		find = openFind();
		shopping = pick(find, "Shopping", CategorySearchActivity.class, 101);
		choose(shopping, "All Shopping", find);
		// The whole category yields 4 items, while only 2 end up selected below.
		assertEquals(4, shadowOf(find).getResultIntent().getIntArrayExtra("selectedMapItemId").length);
		showOnMap(find);
		assertTrue(calloutInView("Fashion Hub"));
		assertEquals(2, _services._mapItemDataManager._selectedItems.size());
		assertTrue(_services._mapMarkerManager._mapItemMarkers.get("Toy Town").isShown());
	}

	@Test
	public void meFriendAndMarkerRoutesCentreTheMapOnTheChoice() throws Exception {
		// The own location on level 1, a marker and a friend on level 2.
		_services._myLocation.setPosition(250, 260, true);
		// Stored, so the own location's marker holds 250, 260 for the Me route.
		_services._markerDataManager.update(_services._myLocation._markerVO);
		long markerId = createMarker("Meeting point", 1, 450, 320)._id;
		addFriend().setLocation(520, 280, 1);

		SearchMenuActivity find = openFind();
		MarkerSearchActivity markers = pick(find, "A marker", MarkerSearchActivity.class, 103);
		choose(markers, "Meeting point", find);
		assertEquals("Marker", shadowOf(find).getResultIntent().getStringExtra("resultType"));
		// The marker route returns the _id that create gave the marker.
		assertEquals(markerId, shadowOf(find).getResultIntent().getLongExtra("selectedMarkerId", 0));
		showOnMap(find);
		assertEquals(new Point(450, 320), centre());
		assertEquals(1, _services._mapItemDataManager.getSelectedLayerID());

		find = openFind();
		// Row 0 is "Me", which finishes the menu with resultType "me" and opens no list.
		shadowOf(find.getListView()).performItemClick(0);
		assertEquals("me", shadowOf(find).getResultIntent().getStringExtra("resultType"));
		showOnMap(find);
		assertEquals(new Point(250, 260), centre());
		// The own location lies on level 1, layer 0, so the map switches back down.
		assertEquals(0, _services._mapItemDataManager.getSelectedLayerID());

		find = openFind();
		FriendSearchActivity friends = pick(find, "A friend", FriendSearchActivity.class, 102);
		choose(friends, "Bee", find);
		assertEquals("bee@localhost", shadowOf(find).getResultIntent().getStringExtra("selectedFriendName"));
		showOnMap(find);
		assertEquals(new Point(520, 280), centre());
		assertEquals(1, _services._mapItemDataManager.getSelectedLayerID());
	}

	@Test
	public void typedWordGivesSuggestionsAndAPickedOneShowsItsChoice() throws Exception {
		FriendDataElement bee = addFriend();
		bee.setLocation(520, 280, 1);
		MarkerVO marker = createMarker("Bench", 0, 300, 300);

		// The search dialog asks the provider of res/xml/searchable for the typed word "b".
		Cursor cursor = _map.getContentResolver().query(Uri.parse("content://com.obdaren.providers.ObdaRenSearchProvider/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY + "/b"), null, null, null, null);
		List<String> suggestions = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();
		// Each row is recorded as "title data", for example "Book Nook mapitem-1"; the data is
		// what a picked suggestion sends back.
		while (cursor.moveToNext()) {
			suggestions.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " "
					+ cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
			// The dialog shows the icon as an image view does.
			ImageView icon = new ImageView(_map);
			// The icon column holds a resource URI, and the drawable's source resource id is what
			// gets compared.
			icon.setImageURI(Uri.parse(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1))));
			icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		cursor.close();
		// Map items, markers, events, then friends (the roster may have stored Bee twice).
		assertEquals(Arrays.asList("Book Nook mapitem-1", "Fashion Hub mapitem-7", "Bench marker-" + marker._id,
				"Book Signing action-1"), suggestions.subList(0, 4));
		// Only the first four suggestions are compared in order, because Bee may appear more than
		// once after them.
		assertTrue(suggestions.contains("Bee friend-" + bee.getVO()._id));
		// The fifth icon belongs to the first friend row, so its place holds even if Bee repeats.
		assertEquals(Arrays.asList(R.drawable.yellow, R.drawable.yellow, R.drawable.blue, R.drawable.morearrow,
				R.drawable.peopleblue), icons.subList(0, 5));

		// A picked suggestion comes back as a VIEW of its data: an event opens its page.
		Intent view = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("action-1")).putExtra(SearchManager.USER_QUERY, "b");
		Robolectric.buildActivity(ObdaRenSearchActivity.class, view).setup();
		// Robolectric records started activities for the whole application, so the one the search
		// activity started can be read through the map's shadow.
		Intent started = shadowOf(_map).getNextStartedActivity();
		assertEquals(EventDetails.class.getName(), started.getComponent().getClassName());
		assertEquals("Book Signing", Robolectric.buildActivity(EventDetails.class, started).setup().get().getTitle());

		// A friend is shown on the map, switching to the friend's level.
		view.setData(Uri.parse("friend-" + bee.getVO()._id));
		// The same VIEW intent is reused with new data, and the user query "b" stays on it.
		Robolectric.buildActivity(ObdaRenSearchActivity.class, view).setup();
		scroll();
		assertEquals(new Point(520, 280), centre());
		assertEquals(1, _services._mapItemDataManager.getSelectedLayerID());

		// A map item is selected.
		view.setData(Uri.parse("mapitem-2"));
		Robolectric.buildActivity(ObdaRenSearchActivity.class, view).setup();
		scroll();
		assertTrue(calloutInView("Coffee Corner"));
		assertEquals(2, _services._mapItemDataManager._selectedItems.get(0).getID());

		// The submitted word lists the matches by title.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "b");
		ObdaRenSearchActivity list = Robolectric.buildActivity(ObdaRenSearchActivity.class, search).setup().get();
		// Matches are listed by title in alphabetical order, and the Book Signing event is not
		// among them.
		assertEquals(Arrays.asList("Bee", "Bench", "Book Nook", "Fashion Hub"), rows(list));
	}
}
