/*
 * Drives the app's friend, chat and sharing screens end to end against a live XMPP server, using
 * three JabberConnection objects: the app's own from the services manager, and two more that act
 * as friends' phones. setUp creates fresh accounts for all three. Each test then signs in, makes
 * friends through the subscription handshake and clicks through activities with Robolectric. A
 * child activity is built from the intent its parent started, and its result is handed back with
 * returnTo. Server traffic arrives on other threads and is awaited with waitFor, while work posted
 * to the main looper is flushed with idle before assertions.
 */
package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.obdaren.activities.JabberConnectionTest.createAccount;
import static com.obdaren.activities.JabberConnectionTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.Markers.FriendView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.internal.view.menu.MenuBuilder;
import com.obdaren.datamanager.FriendDataManager;
import com.obdaren.jabber.ChatShareData;
import com.obdaren.jabber.LocationShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.vo.MarkerVO;
import com.obdaren.widgets.ImageGalleryView;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Friends, chat and sharing on the prosody server of stubs/prosody (started by .ci/run): this
 * phone's account is the app's own connection, Bob and Carol are friends' phones.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Group indices of FriendList's adapter, passed to tap, child and contextMenu; groups() prints
	 * the groups in this same adapter order.
	 */
	private static final int SHARE_GROUP = FriendList.FriendListAdapter.FRIENDS_ACTIVE;
	private static final int ONLINE = FriendList.FriendListAdapter.FRIENDS_ONLINE;
	private static final int RECEIVED = FriendList.FriendListAdapter.FRIENDS_RECEIVED;

	/**
	 * The services SampleVenue opens; its connection is this phone's, and its preferences, friend
	 * data and map managers are read in the assertions.
	 */
	private ObdaRenServicesManager _services;
	/**
	 * The app's own connection; _bob and _carol are separate connections made here, and all three
	 * are closed after each test.
	 */
	private JabberConnection _me;
	private JabberConnection _bob;
	private JabberConnection _carol;
	/**
	 * Full user ids as createAccount returns them; roster entries and request-list keys are looked
	 * up with these, and name() cuts them down for display and login.
	 */
	private String _userMe;
	private String _userBob;
	private String _userCarol;
	/**
	 * Time of the last simulated GPS fix in milliseconds; JUnit makes a new instance for each
	 * test, so it starts at 0 and the first fix() is stamped 10000.
	 */
	private long _fixTime;

	@Before
	public void setUp() throws Exception {
		_services = SampleVenue.openServices();
		ObdaRenApplication app = ObdaRenApplication.getInstance();
		_me = _services._jabberConnection;
		// Every connection is given the application context before any account is created on it.
		_me.setContext(app);
		_bob = new JabberConnection();
		_bob.setContext(app);
		_carol = new JabberConnection();
		_carol.setContext(app);
		// A base-36 nanoTime suffix makes each run's account names new on the server; all three
		// names share one stamp.
		String stamp = Long.toString(System.nanoTime(), 36);
		_userMe = createAccount(_me, "me" + stamp);
		_userBob = createAccount(_bob, "bob" + stamp);
		_userCarol = createAccount(_carol, "carol" + stamp);
	}

	@After
	public void tearDown() {
		// All three are closed after every test, whether or not the test signed them in.
		_me.close();
		_bob.close();
		_carol.close();
	}

	private void login(JabberConnection connection, String user) throws Exception {
		// login() takes no credentials, so each call first overwrites these two preferences; after
		// a test logs Bob in, Bob's name is what they hold.
		_services._preferences.savePreference("username", name(user));
		_services._preferences.savePreference("password", "secret");
		connection.login();
		// Returns only once the server has accepted the session.
		waitFor(connection::isOnline);
	}

	private static String name(String user) {
		// Keeps the part before the first '@', e.g. "me1x9@host" gives "me1x9"; an id without '@'
		// comes back whole.
		return user.split("@")[0];
	}

	private static void idle() {
		// Runs every task queued on the main looper, so UI changes posted by clicks or server
		// callbacks are in place before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This phone and the other, both signed in, become friends as FriendList and the other's phone
	 * do it.
	 */
	private void befriend(JabberConnection other, String user) throws Exception {
		// This phone asks for the other's presence and adds it to its roster with no display name.
		_me.subscribe(user);
		_me.addContact(user, null);
		// The request arrives asynchronously; the other side drops it from its pending list before
		// accepting, as its UI would.
		waitFor(() -> other.getRequestList().containsKey(_userMe));
		other.getRequestList().remove(_userMe);
		other.accept(_userMe);
		// Accepting makes the other side ask back for this phone's presence, which shows up here
		// keyed by the full user id.
		waitFor(() -> _me.getRequestList().containsKey(user));
		_me.getRequestList().remove(user);
		// The share data manager holds its own record of friend requests, so it is cleared along
		// with the request list.
		_me._shareDataManager.clearFriendRequest(user);
		_me.accept(user);
		// Done only when both rosters show a two-way subscription and the friend data manager has
		// an entry for the user, which the marker tests read.
		waitFor(() -> mutual(_me, user) && mutual(other, _userMe)
				&& _services._friendDataManager.getFde(user) != null);
	}

	private static boolean mutual(JabberConnection connection, String user) throws Exception {
		RosterEntry entry = connection.getRoster().getEntry(user);
		// ItemType.both means each side receives the other's presence; a missing entry or a
		// one-way type gives false.
		return entry != null && entry.getType() == RosterPacket.ItemType.both;
	}

	/**
	 * This phone and Bob's signed in, the map open, and the two friends.
	 */
	private MapActivity friendsWithBob() throws Exception {
		// Both connections must be online before the handshake, since befriend waits on server
		// round trips in both directions.
		login(_me, _userMe);
		login(_bob, _userBob);
		MapActivity map = openMap();
		befriend(_bob, _userBob);
		return map;
	}

	/**
	 * The sample venue's map, whose TrackingManager keeps the friends.
	 */
	private static MapActivity openMap() throws Exception {
		return SampleVenue.showMap(SampleVenue.MALL);
	}

	/**
	 * The map's friend icon.
	 */
	private static FriendList friendList(MapActivity map) {
		// started() checks the friend list was started for a result with request code 109 before
		// building it.
		SampleVenue.findImage(map.getWindow().getDecorView(), R.drawable.greenperson).performClick();
		return started(map, FriendList.class, 109);
	}

	/**
	 * The map menu's Shout.
	 */
	private static ShoutActivity shout(MapActivity map) {
		clickMenu(map, "Shout");
		// The shout screen is started without a result request, so the plain next started intent
		// is built.
		return Robolectric.buildActivity(ShoutActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
	}

	private Point center() {
		// The tests compare this with the point that a Find, tracking or a marker pick is expected
		// to centre the map on.
		return _services._mapItemDataManager.getSelectedLayerData().getCenter();
	}

	/**
	 * Bob's phone sends where he is on level 1 of the sample venue.
	 */
	private void bobIsAt(int x, int y) throws Exception {
		// Only x and y differ between calls; the tests expect Bob's marker, and the map while
		// tracking him, to follow them.
		_bob.broadcastLocation(new LocationShareData(SampleVenue.MALL, "wherearewe", 1f, x, y, 0, 0, 1000L, 0), false);
	}

	/**
	 * Opens the options menu as the menu key does and picks the item with this title.
	 */
	private static void clickMenu(Activity activity, String title) {
		activity.openOptionsMenu();
		idle();
		// Robolectric keeps the menu the activity created; as a MenuBuilder it can run an item's
		// action just as a tap would.
		MenuBuilder menu = (MenuBuilder) shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Titles must match exactly; the first match is run, and a title that is not there
			// fails the test.
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				menu.performItemAction(menu.getItem(i), 0);
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	private static String groups(FriendList list) {
		// Each group becomes a bracketed, comma-separated list of its children's strings, e.g.
		// five groups with Bob only in the last give "[][][][][bob]".
		String groups = "";
		for (int g = 0; g < list.mAdapter.getGroupCount(); g++) {
			groups += "[";
			for (int c = 0; c < list.mAdapter.getChildrenCount(g); c++)
				groups += (c > 0 ? "," : "") + list.mAdapter.getChild(g, c);
			groups += "]";
		}
		return groups;
	}

	private static View child(ExpandableListView list, int group, int child) {
		// A child row exists as a view only while its group is expanded, and only after the looper
		// has laid it out.
		list.expandGroup(group);
		idle();
		// The flat position counts group headers and expanded children; subtracting the first
		// visible position turns it into an index among the views on screen, e.g. flat 3 with
		// first visible 0 gives getChildAt(3); a row scrolled out of view gives null.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static void tap(ExpandableListView list, int group, int child) {
		View view = child(list, group, child);
		// The click goes through the list's item-click path with the row's own position, as a tap
		// would.
		list.performItemClick(view, list.getPositionForView(view), 0);
		idle();
	}

	/**
	 * Long-presses the row and picks this entry of the context menu.
	 */
	private static void contextMenu(ExpandableListView list, int group, int child, String title) {
		// The context menu shows as an AlertDialog whose list holds the entry titles, so it is
		// read back as the latest dialog.
		list.showContextMenuForChild(child(list, group, child));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(items.getItemAtPosition(i).toString())) {
				// A null view at position i is enough for the list to run its item-click listener
				// for that entry.
				items.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail("no context menu item " + title);
	}

	private static void texts(View view, ArrayList<String> texts) {
		// EditText and Button extend TextView, so their texts are collected too, depth-first in
		// layout order.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}

	private static ArrayList<String> texts(Activity activity) {
		ArrayList<String> texts = new ArrayList<String>();
		texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static View find(View view, Predicate<View> match) {
		// The view is tested before its children, so the first match in layout order wins; null
		// means nothing matched.
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static View withText(View view, String text) {
		// Matches the whole text exactly, not a substring.
		return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	private static EditText editText(View view) {
		return (EditText) find(view, v -> v instanceof EditText);
	}

	/**
	 * The chats this connection has received from the user.
	 */
	private static ArrayList<String> received(JabberConnection connection, String user) {
		ArrayList<String> received = new ArrayList<String>();
		// getMessages can return null before any chat with the user; only FROM entries are kept,
		// the ones the user sent to this connection, in stored order.
		if (connection.getMessages(user) != null)
			for (ChatShareData chat : connection.getMessages(user))
				if (chat.direction == ChatShareData.FROM)
					received.add(chat.message);
		return received;
	}

	private static void click(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		// A missing view fails with the text it was looking for.
		assertNotNull(text, view);
		view.performClick();
		idle();
	}

	/**
	 * Bob's phone sends this phone a chat.
	 */
	private void chatFromBob(String body) throws Exception {
		Message msg = new Message();
		msg.setBody(body);
		// Sent from Bob's connection to this phone's full id.
		_bob.sendChat(msg, _userMe);
	}

	/**
	 * A GPS fix as the phone's location service reports it, ten seconds after the one before.
	 */
	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Each fix is 10 s after the one before, e.g. 10000 ms and then 20000 ms; elapsed realtime
		// is the same instant in nanoseconds (10000 × 1000000).
		_fixTime += 10000;
		location.setTime(_fixTime);
		location.setElapsedRealtimeNanos(_fixTime * 1000000L);
		// The shadow LocationManager hands the fix to the app's registered listeners, and idle
		// then runs what they post.
		shadowOf((LocationManager) ObdaRenApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private static <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
		// Takes the next intent started for a result, so a second call sees the one after it; both
		// the target class and the request code must match.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// setup() takes the child through create, start and resume, just as a real launch would.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/**
	 * Hands the finished child's result to the activity that started it.
	 */
	private static void returnTo(Activity parent, Activity child) {
		// The child must already have called finish; its result code and data go to the parent's
		// onActivityResult, which is matched to the request by the child's intent.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private static int row(SharedDataActivity shared, String type) {
		// Returns the first item of the type; fail throws, so the -1 only satisfies the compiler.
		for (int i = 0; i < shared._items.length; i++)
			if (shared._items[i].getType().equals(type))
				return i;
		fail("no " + type);
		return -1;
	}

	@Test
	public void friendListAddsAFriendWhoAccepts() throws Exception {
		login(_me, _userMe);
		login(_bob, _userBob);
		final FriendList list = friendList(openMap());
		assertEquals(View.VISIBLE, list._listView.getVisibility());
		// The Add Friend dialog has two fields: the user name to ask, and a display name.
		clickMenu(list, "Add Friend");
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.edit_text)).setText(name(_userBob));
		((TextView) add.findViewById(R.id.edit_text_2)).setText("Bobby");
		add.findViewById(R.id.simple_edittext_add).performClick();
		// Until Bob answers, the request shows under its display name in the fourth of the five
		// groups.
		waitFor(() -> groups(list).equals("[][][][Bobby][]"));

		waitFor(() -> _bob.getRequestList().containsKey(_userMe));
		_bob.getRequestList().remove(_userMe);
		_bob.accept(_userMe);
		// Bob grants this phone his presence and asks for its own: both wait under Received.
		waitFor(() -> groups(list).equals("[][][][][Bobby," + name(_userBob) + "]"));

		// Child 1 of Received is the entry under Bob's user name, which the expected string lists
		// after Bobby; accepting it names him Bob.
		tap(list._listView, RECEIVED, 1);
		Dialog accept = ShadowDialog.getLatestDialog();
		((TextView) accept.findViewById(R.id.dialog_3_edittext_1)).setText("Bob");
		accept.findViewById(R.id.dialog_3_button_1).performClick();
		// Bob's new roster name then appears in both the share group and the online group.
		waitFor(() -> mutual(_bob, _userMe) && groups(list).equals("[Bob][Bob][][][]"));
		assertEquals("Bob", _me.getRoster().getEntry(_userBob).getName());
		// Accepting through the UI also clears the share data manager's record of the request.
		assertTrue(_me._shareDataManager.getFriendRequests().isEmpty());
	}

	@Test
	public void shareGroupChoiceOfTheContextMenuIsStoredAndRemoveDropsTheFriend() throws Exception {
		MapActivity map = friendsWithBob();
		final FriendList list = friendList(map);
		String bob = name(_userBob);
		// Once befriended, Bob sits in the first two groups: the share group and the online group.
		assertEquals("[" + bob + "][" + bob + "][][][]", groups(list));

		contextMenu(list._listView, SHARE_GROUP, 0, "Remove From Share Group");
		assertEquals("[][" + bob + "][][][]", groups(list));
		// A new FriendDataManager is asked, not the list's own, to show the choice was stored.
		assertFalse(new FriendDataManager().getFde(_userBob).getChecked());
		contextMenu(list._listView, ONLINE, 0, "Add To Share Group");
		assertTrue(new FriendDataManager().getFde(_userBob).getChecked());

		contextMenu(list._listView, ONLINE, 0, "Remove Friend");
		waitFor(() -> _me.getRoster().getEntry(_userBob) == null && groups(list).equals("[][][][][]"));
		// On Bob's side the entry stays, with subscription type none.
		waitFor(() -> _bob.getRoster().getEntry(_userMe).getType() == RosterPacket.ItemType.none);
	}

	@Test
	public void friendWhoSignsOutIsOfflineNotARequest() throws Exception {
		MapActivity map = friendsWithBob();
		final FriendList list = friendList(map);
		_bob.disconnect();
		String bob = name(_userBob);
		// Offline, Bob moves from the online group to the third group but stays in the share
		// group, and no request appears.
		waitFor(() -> groups(list).equals("[" + bob + "][][" + bob + "][][]"));
	}

	@Test
	public void registeringSignsInAndSignOutStaysSignedOut() throws Exception {
		final MapActivity map = SampleVenue.openMap(SampleVenue.MALL).get();
		map._gridView.findViewWithTag(ImageGalleryView.SIGNIN).performClick();
		XMPPLogin login = Robolectric.buildActivity(XMPPLogin.class, shadowOf(map).getNextStartedActivity()).setup().get();
		click(login, "Register");
		// Register starts the account form for a result with request code 107.
		XMPPAccount account = started(login, XMPPAccount.class, 107);
		account._username.setText(name(_userBob));
		account._email.setText("dan@example.com");
		account._zip.setText("1234");
		account._password.setText("secret");
		account._reTypePassword.setText("secret");
		// With a four-digit zip the button stays disabled; five digits enable it once every other
		// field is filled.
		assertFalse(account._register.isEnabled());
		account._zip.setText("12345");
		assertTrue(account._register.isEnabled());
		// Bob has this name already: the form stays.
		account._register.performClick();
		// The progress dialog closes once the server refuses the taken name.
		waitFor(() -> !account._loginDialog.isShowing());
		assertFalse(account.isFinishing());

		// A fresh name, so this registration succeeds.
		String dan = "dan" + Long.toString(System.nanoTime(), 36);
		account._username.setText(dan);
		account._register.performClick();
		waitFor(account::isFinishing);
		// The form's result reaches the login screen, which then signs in and finishes.
		returnTo(login, account);
		waitFor(login::isFinishing);
		assertTrue(_me.isOnline());
		assertEquals(dan, _services._preferences.getString("username"));
		assertTrue(map._gridView.findViewWithTag(ImageGalleryView.SIGNOUT).isShown());

		map._gridView.findViewWithTag(ImageGalleryView.MAP).performClick();
		SampleVenue.idle(100);
		FriendList list = friendList(map);
		// Sign Out finishes the friend list and turns the autologin preference off.
		clickMenu(list, "Sign Out");
		assertTrue(list.isFinishing());
		assertFalse(_services._preferences.getBoolean("autologin"));
		waitFor(() -> !_me.isOnline());
		// With autologin off, autoLogin must not start a connection.
		_me.autoLogin();
		assertFalse(_me.isConnecting());
		assertFalse(list._SignOutMenu.isVisible());
		assertTrue(list._SignInMenu.isVisible());
	}

	@Test
	public void chatShowsHistorySendsAndFindFindsTheFriendOnTheMap() throws Exception {
		MapActivity map = friendsWithBob();
		String bob = name(_userBob);
		// Bob's location is sent first, so Find later has a place to go.
		bobIsAt(450, 300);
		chatFromBob("hi");
		// Bob's chat must reach the message store before the chat screen opens, so that it appears
		// in the history.
		waitFor(() -> _me.getMessages(_userBob) != null);
		FriendList list = friendList(map);
		tap(list._listView, ONLINE, 0);
		// A tap on an online friend starts the chat for a result with request code 114.
		final ChatActivity2 chat = started(list, ChatActivity2.class, 114);
		// History lines read the sender, a colon, two spaces and the body; lines this phone sent
		// use "Me".
		assertTrue(texts(chat).contains(bob + ":  hi"));
		editText(chat.m_FriendChatLayout).setText("hello");
		click(chat, "send");
		assertTrue(texts(chat).contains("Me:  hello"));
		waitFor(() -> received(_bob, _userMe).contains("hello"));
		chatFromBob("again");
		waitFor(() -> texts(chat).contains(bob + ":  again"));

		// Find finishes the chat; its result is passed to the friend list and then on to the map.
		click(chat, "Find");
		returnTo(list, chat);
		returnTo(map, list);
		// Idling gives the map time to move to Bob before its centre is read.
		SampleVenue.idle(600);
		assertEquals(new Point(450, 300), center());

		list = friendList(map);
		tap(list._listView, ONLINE, 0);
		ChatActivity2 again = started(list, ChatActivity2.class, 114);
		// Remove finishes the chat and removes Bob from the roster.
		click(again, "Remove");
		assertTrue(again.isFinishing());
		waitFor(() -> _me.getRoster().getEntry(_userBob) == null);
	}

	@Test
	public void trackingAFriendFromTheChatKeepsTheMapOnHim() throws Exception {
		MapActivity map = friendsWithBob();
		bobIsAt(300, 200);
		final FriendView marker = _services._friendDataManager.getFde(_userBob).getView();
		// Bob's marker moves only once his location has arrived.
		waitFor(() -> marker.x == 300);

		// Track on, from the chat the friend list opened.
		FriendList list = friendList(map);
		tap(list._listView, ONLINE, 0);
		ChatActivity2 chat = started(list, ChatActivity2.class, 114);
		// While tracking is off the button reads Track Off, and clicking it turns tracking on.
		click(chat, "Track Off");
		// Toggling tracking does not close the chat, so the test finishes it.
		chat.finish();
		returnTo(list, chat);
		returnTo(map, list);
		bobIsAt(500, 350);
		// Point.equals(int, int) compares both coordinates at once.
		waitFor(() -> center().equals(500, 350));

		// Track off, from the chat his marker's more arrow opens.
		marker.performClick();
		SampleVenue.idle(100);
		// A tap 20 px in from the callout's top-right corner hits the more arrow, which starts the
		// chat from the map.
		SampleVenue.tap(marker, marker.getWidth() - 20, 20);
		chat = started(map, ChatActivity2.class, 114);
		click(chat, "Track Off");
		// Off, then on again: the label flips back, so tracking ends off.
		click(chat, "Track On");
		chat.finish();
		returnTo(map, chat);
		bobIsAt(200, 150);
		waitFor(() -> marker.x == 200);
		// The map stays on the last tracked point while the marker moves on to 200.
		assertEquals(new Point(500, 350), center());
	}

	@Test
	public void shoutSetsTheStatusAndGoesToThePickedShareGroup() throws Exception {
		MapActivity map = friendsWithBob();
		login(_carol, _userCarol);
		// Carol becomes a friend too, so the shout has a second share-group member to leave out.
		befriend(_carol, _userCarol);
		ShoutActivity shout = shout(map);
		// An empty message keeps Send disabled.
		assertFalse(shout._sendShout.isEnabled());
		shout._message.setText("At the stage");
		shout._updateStatus.performClick();
		// Update Status sets the presence status that Bob's roster sees.
		waitFor(() -> "At the stage".equals(_bob.getRoster().getPresence(_userMe).getStatus()));

		// GroupShare is off: the share group is picked first.
		shout._sendShout.performClick();
		// With GroupShare off, Send starts the share-group picker for a result with request code
		// 112.
		GroupShareActivity pick = started(shout, GroupShareActivity.class, 112);
		pick._active.expandGroup(GroupShareActivity.GroupShareAdapter.FRIENDS_ACTIVE);
		idle();
		View carol = withText(pick._active, name(_userCarol));
		// A tap on Carol in the active group unchecks her, and the choice is stored.
		pick._active.performItemClick(carol, pick._active.getPositionForView(carol), 0);
		assertFalse(new FriendDataManager().getFde(_userCarol).getChecked());
		click(pick, "Send Chat");
		returnTo(shout, pick);
		waitFor(() -> received(_bob, _userMe).contains("At the stage"));
		Message ping = new Message();
		ping.setBody("ping");
		_me.sendChat(ping, _userCarol);
		waitFor(() -> received(_carol, _userMe).contains("ping"));
		// Carol gets only the direct ping, which shows the shout went to Bob alone.
		assertEquals(1, received(_carol, _userMe).size());
	}

	@Test
	public void groupShareToggleClearAndSelectAllAreStored() throws Exception {
		MapActivity map = friendsWithBob();
		FriendList list = friendList(map);
		clickMenu(list, "Share Group");
		GroupShareActivity share = Robolectric.buildActivity(GroupShareActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Opened from the menu, the screen shows no Send Chat button.
		assertNull(withText(share.getWindow().getDecorView(), "Send Chat"));
		share._toggle.performClick();
		assertTrue(_services._preferences.getBoolean("GroupShare"));
		assertTrue(share._details.getText().toString().startsWith("If on"));

		click(share, "Clear All");
		assertFalse(new FriendDataManager().getFde(_userBob).getChecked());
		// Clear All unchecks every friend and empties the active group.
		assertEquals(0, share._adapter.getChildrenCount(GroupShareActivity.GroupShareAdapter.FRIENDS_ACTIVE));
		click(share, "Select All");
		assertTrue(new FriendDataManager().getFde(_userBob).getChecked());

		// With GroupShare on a shout goes out at once.
		ShoutActivity shout = shout(map);
		shout._message.setText("Hello all");
		// Clears earlier started intents, so the next check sees only what Send starts.
		shadowOf(shout).clearNextStartedActivities();
		shout._sendShout.performClick();
		assertNull(shadowOf(shout).getNextStartedActivity());
		waitFor(() -> received(_bob, _userMe).contains("Hello all"));
	}

	@Test
	public void sharedMarkerShowsOnTheMapAndTheHistoryOpensItsEntries() throws Exception {
		MapActivity map = friendsWithBob();
		// Carol signs in but is not a friend, so her request lands in the share history.
		login(_carol, _userCarol);
		MarkerVO vo = new MarkerVO();
		vo._uuid = "m-1";
		vo._name = "Meet here";
		vo._note = "at noon";
		vo._markerImage = "chevron2";
		vo._calloutImage = "callout2";
		vo._personImage = "defaultuser";
		vo._mapUUID = SampleVenue.MALL;
		vo._x = 450;
		vo._y = 320;
		_bob.broadcastMarker(new MarkerView(ObdaRenApplication.getInstance(), vo), 1f, false);
		chatFromBob("see you");
		// Carol's presence request is the third history entry, after the marker and the chat.
		_carol.subscribe(_userMe);
		waitFor(() -> _me._shareDataManager.getShareHistory().size() == 3);
		// The shared marker is placed on the map by its uuid, at the x it was sent with.
		MarkerView shown = _services._mapMarkerManager.getMarkerByUUID("m-1");
		assertTrue(shown.isShown());
		assertEquals(450, shown.x);

		// The white knot opens the share history for a result with request code 110.
		SampleVenue.findImage(map.getWindow().getDecorView(), R.drawable.whiteknot).performClick();
		SharedDataActivity shared = started(map, SharedDataActivity.class, 110);
		ArrayList<String> rows = texts(shared);
		assertTrue(rows.toString(), rows.contains("Meet here") && rows.contains("see you") && rows.contains(name(_userCarol)));
		shared._listView.performItemClick(null, row(shared, "FriendRequest"), 0);
		// The request dialog's second button clears the request here and leaves Carol's entry with
		// no pending status.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_3_button_2).performClick();
		assertFalse(_me.getRequestList().containsKey(_userCarol));
		waitFor(() -> _carol.getRoster().getEntry(_userMe).getStatus() == null);
		// The Marker row finishes the history, and the map centres on the marker.
		shared._listView.performItemClick(null, row(shared, "Marker"), 0);
		returnTo(map, shared);
		SampleVenue.idle(600);
		assertEquals(new Point(450, 320), center());

		// The chat's Track comes back through the history to the map.
		SampleVenue.findImage(map.getWindow().getDecorView(), R.drawable.whiteknot).performClick();
		shared = started(map, SharedDataActivity.class, 110);
		// The Chat row opens a chat with the sender's full id.
		shared._listView.performItemClick(null, row(shared, "Chat"), 0);
		ChatActivity2 chat = started(shared, ChatActivity2.class, 114);
		assertEquals(_userBob, chat._username);
		// Tracking turned on here comes back through two results, the history's and then the
		// map's.
		click(chat, "Track Off");
		chat.finish();
		returnTo(shared, chat);
		returnTo(map, shared);
		bobIsAt(250, 260);
		waitFor(() -> center().equals(250, 260));
	}

	@Test
	public void friendMarkersOnTheMapShowPresenceAndMove() throws Exception {
		MapActivity map = friendsWithBob();
		final FriendView marker = _services._friendDataManager.getFde(_userBob).getView();
		assertTrue(marker.isShown());
		// The avatar resource names follow Bob's presence: online, or online_afk while he is away.
		waitFor(() -> "online_defaultuser".equals(marker.avatarResource));

		Presence away = new Presence(Presence.Type.available);
		away.setMode(Presence.Mode.away);
		_bob.broadcastPresence(away);
		waitFor(() -> "online_afk_defaultuser".equals(marker.avatarResource));
		Presence chat = new Presence(Presence.Type.available);
		chat.setMode(Presence.Mode.chat);
		_bob.broadcastPresence(chat);
		waitFor(() -> "online_defaultuser".equals(marker.avatarResource));

		bobIsAt(120, 340);
		// Both coordinates follow the new location.
		waitFor(() -> marker.x == 120 && marker.y == 340);
	}

	@Test
	public void ownFixGoesToTheShareGroupWhileShareGpsIsOn() throws Exception {
		MapActivity map = friendsWithBob();
		final ArrayList<LocationShareData> locations = new ArrayList<LocationShareData>();
		// Collects every location Bob's connection receives, in order.
		_bob.addLocationListener(new JabberConnection.LocationListener() {
			public void onLocation(LocationShareData location) {
				locations.add(location);
			}
		});
		// With sharing off (the friend list's Tracking options) a fix only moves this phone's marker.
		FriendList list = friendList(map);
		// The options screen is started without a result request, so it is built from the plain
		// next intent.
		clickMenu(list, "Tracking");
		TrackingOptionsActivity options = Robolectric.buildActivity(TrackingOptionsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ToggleButton share = (ToggleButton) options.findViewById(R.id.tracking_options_location_toggle);
		// The first click turns location sharing off, so this fix only sets _myLocation.
		share.performClick();
		fix(40.4406, -79.9959);
		assertNotNull(_services._myLocation);
		// Sharing back on: only the second fix reaches Bob, so exactly one location arrives.
		share.performClick();
		fix(40.4409, -79.9962);
		waitFor(() -> locations.size() == 1);
		// Converts the fix's latitude and longitude into map coordinates the same way the app
		// does, for comparison.
		Point p = _services._gpsUtility.getMapLoc(40.4409, -79.9962);
		assertEquals(_userMe, locations.get(0).from);
		assertEquals(SampleVenue.MALL, locations.get(0).map);
		assertEquals(p.x, locations.get(0).x);
		assertEquals(p.y, locations.get(0).y);
		// The phone's own fix is sent with level 0, unlike bobIsAt's level 1.
		assertEquals(0, locations.get(0).level);
	}
}
