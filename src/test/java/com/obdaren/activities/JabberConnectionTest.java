package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.ObdaRenServicesManager;

import android.os.Looper;

import com.obdaren.jabber.ChatShareData;
import com.obdaren.jabber.LocationShareData;
import com.obdaren.jabber.MarkerShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.MarkerVO;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Callable;

/**
 * Two accounts on the prosody server of stubs/prosody (started by .ci/run), reached through the
 * Jabber setting.
 */
@RunWith(RobolectricTestRunner.class)
public class JabberConnectionTest {

	private ObdaRenServicesManager _services;
	private JabberConnection _a;
	private JabberConnection _b;
	private String _userA;
	private String _userB;

	@Before
	public void setUp() throws Exception {
		ObdaRenApplication app = ObdaRenApplication.getInstance();
		_services = app._servicesManager;
		// The virtual host of stubs/prosody/prosody.cfg.lua, as the settings asset gives it.
		_services._preferences.savePreference("Jabber", "localhost");
		_services.open();
		_a = _services._jabberConnection;
		_a.setContext(app);
		_b = new JabberConnection();
		_b.setContext(app);
		String stamp = Long.toString(System.nanoTime(), 36);
		_userA = createAccount(_a, "a" + stamp);
		_userB = createAccount(_b, "b" + stamp);
	}

	@After
	public void tearDown() {
		_a.close();
		_b.close();
	}

	static String createAccount(JabberConnection connection, String user) throws Exception {
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("email", user + "@example.com");
		connection.createAccount(user, "secret", attributes);
		connection.disconnect();
		return user + "@" + connection.getServer();
	}

	private void login(JabberConnection connection, String user) throws Exception {
		_services._preferences.savePreference("username", user.split("@")[0]);
		_services._preferences.savePreference("password", "secret");
		connection.login();
		waitFor(connection::isOnline);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Each asks, each accepts, as FriendList does, and both share-group flags go on.
	 */
	private void befriend() throws Exception {
		_a.subscribe(_userB);
		_a.addContact(_userB, "bee");
		waitFor(() -> _b.getRequestList().containsKey(_userA));
		_b.getRequestList().remove(_userA);
		_b.accept(_userA);
		waitFor(() -> _a.getRequestList().containsKey(_userB));
		_a.getRequestList().remove(_userB);
		_a.accept(_userB);
		waitFor(() -> mutual(_a, _userB) && mutual(_b, _userA));
		_services._friendDataManager.getOrCreate(_a.getRoster().getEntry(_userB)).setChecked(true);
		_services._friendDataManager.getOrCreate(_b.getRoster().getEntry(_userA)).setChecked(true);
	}

	private static boolean mutual(JabberConnection connection, String user) throws Exception {
		RosterEntry entry = connection.getRoster().getEntry(user);
		return entry != null && entry.getType() == RosterPacket.ItemType.both;
	}

	@Test
	public void signInScreenLogsInAndFriendsAcceptEachOther() throws Exception {
		final XMPPLogin screen = Robolectric.buildActivity(XMPPLogin.class).setup().get();
		screen._username.setText(_userA.split("@")[0]);
		screen._password.setText("secret");
		screen._login.performClick();
		waitFor(screen::isFinishing);
		assertTrue(_a.isOnline());
		login(_b, _userB);

		final ArrayList<Hashtable<String, Presence>> requests = new ArrayList<Hashtable<String, Presence>>();
		_b.addRequestListener(new JabberConnection.FriendRequestListener() {
			public void onFriendRequest(Hashtable<String, Presence> presence) {
				assertTrue(Looper.getMainLooper().isCurrentThread());
				requests.add(presence);
			}
		});
		befriend();
		assertFalse(requests.isEmpty());
		assertEquals("bee", _a.getRoster().getEntry(_userB).getName());
		assertTrue(_b._shareDataManager.containsRequest(_userA));
	}

	@Test
	public void chatReachesTheOtherSideAndItsHistory() throws Exception {
		login(_a, _userA);
		login(_b, _userB);
		final ArrayList<String> received = new ArrayList<String>();
		_b.addChatListener(new JabberConnection.ChatListener() {
			public void onMessage(String user, String msg) {
				assertTrue(Looper.getMainLooper().isCurrentThread());
				received.add(user + ": " + msg);
			}
		});

		Message msg = new Message();
		msg.setBody("hello");
		_a.sendChat(msg, _userB);

		waitFor(() -> received.size() == 1);
		assertEquals(_userA + ": hello", received.get(0));
		ArrayList<ChatShareData> history = _b.getMessages(_userA);
		assertEquals(1, history.size());
		assertEquals("hello", history.get(0).message);
		assertEquals(ChatShareData.FROM, history.get(0).direction);
		assertTrue(_b.hasNotification());
		assertEquals(ChatShareData.TO, _a.getMessages(_userB).get(0).direction);
	}

	@Test
	public void locationAndMarkerReachTheShareGroup() throws Exception {
		login(_a, _userA);
		login(_b, _userB);
		befriend();
		final ArrayList<LocationShareData> locations = new ArrayList<LocationShareData>();
		final ArrayList<MarkerShareData> markers = new ArrayList<MarkerShareData>();
		_b.addLocationListener(new JabberConnection.LocationListener() {
			public void onLocation(LocationShareData location) {
				locations.add(location);
			}
		});
		_b.addMarkerListener(new JabberConnection.MarkerListener() {
			public void onMarker(String from, MarkerShareData marker) {
				assertEquals(_userA, from);
				markers.add(marker);
			}
		});

		// Out of A's share group, B misses the first location; messages keep their order.
		_services._friendDataManager.getFde(_userB).setChecked(false);
		_a.broadcastLocation(new LocationShareData("venue", "wherearewe", 1f, 10, 20, -1, -1, 500L, 1), true);
		_services._friendDataManager.getFde(_userB).setChecked(true);
		_a.broadcastLocation(new LocationShareData("venue", "wherearewe", 1f, 120, 340, 40.5, -75.25, 1000L, 2), true);
		waitFor(() -> locations.size() == 1);
		LocationShareData location = locations.get(0);
		assertEquals(_userA, location.from);
		assertEquals("venue", location.map);
		assertEquals(120, location.x);
		assertEquals(340, location.y);
		assertEquals(2, location.level);
		assertEquals(-75.25, location.lon, 0);

		MarkerVO vo = new MarkerVO();
		vo._uuid = "m-1";
		vo._name = "Meet here";
		vo._note = "at noon";
		vo._markerImage = "chevron2";
		vo._calloutImage = "callout2";
		vo._personImage = "defaultuser";
		vo._x = 55;
		vo._y = 66;
		vo._layerId = 1;
		_a.broadcastMarker(new MarkerView(ObdaRenApplication.getInstance(), vo), 1.5f, true);
		waitFor(() -> markers.size() == 1);
		MarkerShareData marker = markers.get(0);
		assertEquals("Meet here", marker.name);
		assertEquals("m-1", marker.uuid);
		assertEquals(55, marker.x);
		assertEquals(66, marker.y);
		assertEquals(1, marker.level);
		assertTrue(_b._shareDataManager.getMarkers().contains(marker));
		assertNull(_b.getMessages(_userA));
	}

	@Test
	public void wrongPasswordReachesOnAuthenticationFail() throws Exception {
		final ArrayList<String> events = new ArrayList<String>();
		_a.addConnectionStatusListner(new JabberConnection.ConnectionStatusListener() {
			public void goOnline() { events.add("online"); }
			public void goOffline() { }
			public void onConnecting() { events.add("connecting"); }
			public void onReconnecting() { events.add("reconnecting"); }
			public void onConnectionFail() { events.add("connection"); }
			public void onAuthenticationFail() { events.add("authentication"); }
		});
		XMPPLogin screen = Robolectric.buildActivity(XMPPLogin.class).setup().get();
		screen._username.setText(_userA.split("@")[0]);
		screen._password.setText("wrong");
		screen._login.performClick();
		waitFor(() -> events.contains("authentication"));
		assertEquals("connecting", events.get(0));
		assertFalse(events.contains("online"));
		assertFalse(_a.isOnline());
		assertFalse(_a.isConnecting());
		assertFalse(screen.isFinishing());
	}
}
