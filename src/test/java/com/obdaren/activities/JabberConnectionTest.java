/*
 * Checks that logging in on the login screen with a wrong password makes the Jabber connection
 * report an authentication failure and never go online. setUp saves the chat server's host as the
 * Jabber setting and opens the shared services. It then registers a new user named from the
 * current nanosecond time, and disconnects so the login starts from a closed connection. The test
 * records listener callbacks in arrival order. waitFor polls them while idling the main looper,
 * which lets callbacks posted there run. tearDown closes the connection.
 */
package com.obdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.ObdaRenServicesManager;

import android.os.Looper;

import com.obdaren.knotmaps.ObdaRenApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * An account on the prosody server of stubs/prosody (started by .ci/run), reached through the
 * Jabber setting.
 */
@RunWith(RobolectricTestRunner.class)
public class JabberConnectionTest {

	private ObdaRenServicesManager _services;
	private JabberConnection _a;
	private String _userA;

	@Before
	public void setUp() throws Exception {
		ObdaRenApplication app = ObdaRenApplication.getInstance();
		_services = app._servicesManager;
		// The virtual host of stubs/prosody/prosody.cfg.lua, as the settings asset gives it.
		_services._preferences.savePreference("Jabber", "localhost");
		_services.open();
		_a = _services._jabberConnection;
		_a.setContext(app);
		// Writes the nanosecond time in base 36, so 1234567 becomes "q8vr". This keeps the user
		// name from repeating between runs against the same server.
		String stamp = Long.toString(System.nanoTime(), 36);
		_userA = createAccount(_a, "a" + stamp);
	}

	@After
	public void tearDown() {
		_a.close();
	}

	/**
	 * Registers the user with the password "secret" and an email attribute. It disconnects
	 * afterwards, so a later login opens its own session. It returns the full id as user@server,
	 * which the test splits back into the bare name for the login form.
	 */
	static String createAccount(JabberConnection connection, String user) throws Exception {
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("email", user + "@example.com");
		connection.createAccount(user, "secret", attributes);
		connection.disconnect();
		return user + "@" + connection.getServer();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls about every 20 ms for at most 10 seconds. The condition is checked before the
		// deadline, so a condition that already holds returns at once. Each round idles the main
		// looper so posted callbacks run before the next check.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void wrongPasswordReachesOnAuthenticationFail() throws Exception {
		final ArrayList<String> events = new ArrayList<String>();
		// goOffline records nothing, so only the callbacks listed here can appear in the event
		// list.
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
		// The first recorded event must be connecting, so a reconnect or connection failure
		// arriving ahead of it fails the test.
		assertEquals("connecting", events.get(0));
		assertFalse(events.contains("online"));
		assertFalse(_a.isOnline());
		assertFalse(_a.isConnecting());
		// After a failed authentication the login screen stays open for another try.
		assertFalse(screen.isFinishing());
	}
}
