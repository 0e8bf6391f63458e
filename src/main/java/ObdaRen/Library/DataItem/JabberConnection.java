/*
 * Keeps one XMPP connection for the app and fans its events out to typed listener lists. login
 * starts a worker thread that calls connect, which replaces any previous connection with a fresh
 * one and hooks the shared packet and connection listeners; the worker then logs in and reattaches
 * the stored Smack roster listeners. Incoming packets arrive on Smack's thread and are sorted by
 * onMessage and onPresence. Chats, markers and friend requests are recorded in the
 * ShareDataManager under SyncObj and then posted through the handler to the matching listeners,
 * and status changes travel the same way through notifyStatus. Most outgoing calls go through
 * getConnection, which throws when not authenticated, or through send, which drops the packet
 * instead.
 */
package ObdaRen.Library.DataItem;

import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.obdaren.jabber.ChatShareData;
import com.obdaren.jabber.FriendRequestShareData;
import com.obdaren.jabber.LocationShareData;
import com.obdaren.jabber.MarkerShareData;
import com.obdaren.jabber.ShareDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendDataElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * The app's XMPP session on the server named by the "Jabber" preference, with the "username" and
 * "password" preferences. Users are bare addresses (user@server). Every listener of this class is
 * called on the main thread; Smack's own RosterListeners are called on Smack's thread.
 */
public class JabberConnection
{
	/**
	 * Used as the error id reported to the analytics agent when addContact fails.
	 */
	private static final String TAG = "JabberConnection";
	/**
	 * Standard XMPP client port; the host comes from the "Jabber" preference each time connect
	 * runs.
	 */
	private static final int PORT = 5222;

	public interface ConnectionStatusListener
	{
		void goOnline();
		void goOffline();
		void onConnecting();
		void onReconnecting();
		void onConnectionFail();
		void onAuthenticationFail();
	}

	public interface LoginListener
	{
		void onLogin(JabberConnection connection);
	}

	public interface LocationListener
	{
		void onLocation(LocationShareData location);
	}

	public interface PresenceListener
	{
		void onPresence(Presence presence);
	}

	public interface MarkerListener
	{
		void onMarker(String from, MarkerShareData marker);
	}

	public interface ChatListener
	{
		void onMessage(String user, String msg);
	}

	public interface FriendRequestListener
	{
		void onFriendRequest(Hashtable<String, Presence> requests);
	}

	public interface RosterUpdateCompleteListener
	{
		void onUpdateCommplete();
	}

	/**
	 * Codes handed from any thread to notifyStatus, which maps each one to exactly one
	 * ConnectionStatusListener method on the main thread.
	 */
	private static final int GO_ONLINE = 0;
	private static final int GO_OFFLINE = 1;
	private static final int CONNECTING = 2;
	private static final int RECONNECTING = 3;
	private static final int CONNECTION_FAIL = 4;
	private static final int AUTHENTICATION_FAIL = 5;

	/**
	 * Runs once at class load, before any connection or roster exists, so every roster made later
	 * starts in this mode.
	 */
	static
	{
		// Subscription requests wait in getRequestList until the user accepts or rejects them.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
	}

	/**
	 * Chat, marker and friend request history filled by the send and receive paths; this class
	 * writes to it only while holding SyncObj.
	 */
	public ShareDataManager _shareDataManager = new ShareDataManager();
	/**
	 * Held while the chat history is changed or read.
	 */
	public final Object SyncObj = new Object();

	/**
	 * Source of the preferences and friend data, fetched once when the object is built, so the
	 * application instance must already exist by then.
	 */
	private final ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;
	/**
	 * Replaced by each connect; volatile because the login thread assigns it while the main thread
	 * reads it in isOnline and send.
	 */
	private volatile XMPPConnection _connection;
	/**
	 * Kept so setShutdown can switch reconnection on the configuration of the current connection.
	 */
	private ConnectionConfiguration _config;
	private Handler _handler;
	/**
	 * True from the start of login until the worker reaches any outcome, success or failure.
	 */
	private volatile boolean _connecting = false;
	/**
	 * Set while Smack reports reconnect attempts, and cleared on a successful reconnect or a clean
	 * close.
	 */
	private volatile boolean _reconnecting = false;
	private boolean _shutdown = false;
	/**
	 * Keyed by bare sender address, so a repeated request from the same user replaces the earlier
	 * presence instead of adding a second entry.
	 */
	private final Hashtable<String, Presence> _requests = new Hashtable<String, Presence>();

	/**
	 * Copy-on-write lists let other threads register or remove listeners while the main thread
	 * iterates in a dispatch, without a ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<ConnectionStatusListener> _statusListeners = new CopyOnWriteArrayList<ConnectionStatusListener>();
	private final CopyOnWriteArrayList<LoginListener> _loginListeners = new CopyOnWriteArrayList<LoginListener>();
	private final CopyOnWriteArrayList<LocationListener> _locationListeners = new CopyOnWriteArrayList<LocationListener>();
	private final CopyOnWriteArrayList<PresenceListener> _presenceListeners = new CopyOnWriteArrayList<PresenceListener>();
	private final CopyOnWriteArrayList<MarkerListener> _markerListeners = new CopyOnWriteArrayList<MarkerListener>();
	private final CopyOnWriteArrayList<ChatListener> _chatListeners = new CopyOnWriteArrayList<ChatListener>();
	private final CopyOnWriteArrayList<FriendRequestListener> _requestListeners = new CopyOnWriteArrayList<FriendRequestListener>();
	private final CopyOnWriteArrayList<RosterUpdateCompleteListener> _rosterUpdateListeners = new CopyOnWriteArrayList<RosterUpdateCompleteListener>();
	/**
	 * Kept here because each connect makes a new Roster; login reattaches every listener in this
	 * list after authenticating.
	 */
	private final CopyOnWriteArrayList<RosterListener> _rosterListeners = new CopyOnWriteArrayList<RosterListener>();

	/**
	 * Listeners are called through the main looper of this context; it must be set before the
	 * first login.
	 */
	public void setContext(Context context)
	{
		_handler = new Handler(context.getMainLooper());
	}

	/**
	 * While shut down, a connection lost on error is not reconnected.
	 */
	public void setShutdown(boolean bShutdown)
	{
		_shutdown = bShutdown;
		// Only the current configuration is updated; the next connect reads _shutdown again when
		// it builds its own.
		if (_config != null)
			_config.setReconnectionAllowed(!bShutdown);
	}

	public String getServer()
	{
		return _services._preferences.getString("Jabber");
	}

	/**
	 * True when a username and a password are saved.
	 */
	public boolean isLoginSet()
	{
		// Both values must be non-empty; a saved username with no password still counts as not
		// set.
		return _services._preferences.getString("username").length() > 0
			&& _services._preferences.getString("password").length() > 0;
	}

	public boolean isOnline()
	{
		// Authenticated, not merely connected: a connection left by createAccount reads as offline
		// here.
		return _connection != null && _connection.isAuthenticated();
	}

	public boolean isConnecting()
	{
		return _connecting;
	}

	public boolean isReconnecting()
	{
		return _reconnecting;
	}

	public void autoLogin()
	{
		// Needs both the autologin flag, which login sets after a success, and stored credentials.
		if (_services._preferences.getBoolean("autologin") && isLoginSet())
			login();
	}

	/**
	 * Connects and logs in on a thread of its own; the outcome reaches the
	 * ConnectionStatusListeners and, on success, the LoginListeners.
	 */
	public void login()
	{
		// Credentials are read on the caller's thread before the worker starts, so a preference
		// change after this point does not affect this attempt.
		final String username = _services._preferences.getString("username");
		final String password = _services._preferences.getString("password");
		// Set and announced before the thread starts, so listeners see CONNECTING even when
		// connect fails at once.
		_connecting = true;
		notifyStatus(CONNECTING);

		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					connect();
				}
				catch (XMPPException e)
				{
					// _connecting is cleared before the status is posted, so a listener reacting
					// to the failure already sees isConnecting false.
					_connecting = false;
					notifyStatus(CONNECTION_FAIL);
					return;
				}
				try
				{
					_connection.login(username, password);
				}
				catch (XMPPException e)
				{
					_connecting = false;
					// The unauthenticated connection is closed so the next login starts from a
					// fresh connect.
					_connection.disconnect();
					notifyStatus(AUTHENTICATION_FAIL);
					return;
				}
				// Roster listeners can only be attached after login, since the roster belongs to
				// the connection that was just made.
				for (RosterListener listener : _rosterListeners)
					_connection.getRoster().addRosterListener(listener);
				// Signing out turns this off, so the next start signs in only after a login.
				_services._preferences.savePreference("autologin", true);
				_connecting = false;
				// GO_ONLINE is posted before the login listeners' runnable on the same handler, so
				// status listeners always run first.
				notifyStatus(GO_ONLINE);
				post(new Runnable()
				{
					public void run()
					{
						for (LoginListener listener : _loginListeners)
							listener.onLogin(JabberConnection.this);
					}
				});
			}
		}).start();
	}

	/**
	 * Registers the account in-band on a new connection, which is left connected but not logged
	 * in. Blocks until the server answers.
	 */
	public void createAccount(String user, String password, Map<String, String> attributes) throws XMPPException
	{
		// connect disconnects any existing connection first, so calling this while online ends
		// that session.
		connect();
		new AccountManager(_connection).createAccount(user, password, attributes);
	}

	public void disconnect()
	{
		if (_connection != null)
			_connection.disconnect();
	}

	public void close()
	{
		// Shutdown is set before disconnecting so reconnection is already off when the connection
		// closes.
		setShutdown(true);
		disconnect();
	}

	private void connect() throws XMPPException
	{
		// Each call builds a new configuration and connection; the old connection is disconnected
		// before it is replaced.
		disconnect();
		_config = new ConnectionConfiguration(getServer(), PORT);
		_config.setReconnectionAllowed(!_shutdown);
		_connection = new XMPPConnection(_config);
		_connection.connect();
		// Listeners are added only after the connect call returns, so a connect that throws hooks
		// nothing onto that connection.
		_connection.addConnectionListener(_connectionListener);
		// Only message and presence packets reach _packetListener, which depends on this to cast
		// everything that is not a Message to Presence.
		_connection.addPacketListener(_packetListener,
			new OrFilter(new PacketTypeFilter(Message.class), new PacketTypeFilter(Presence.class)));
	}

	private XMPPConnection getConnection() throws JabberFailureException
	{
		// Fails at once with JabberFailureException instead of returning a connection that cannot
		// send.
		if (!isOnline())
			throw new JabberFailureException("Not online");
		return _connection;
	}

	/**
	 * Packets that need a login are dropped while offline.
	 */
	private void send(Packet packet)
	{
		if (isOnline())
			_connection.sendPacket(packet);
	}

	/*********************************** [ presence ] *******************************************/

	public void sendAvailable()
	{
		Presence presence = new Presence(Presence.Type.available);
		// Reuses the saved roster status; the null default applies when none is saved.
		presence.setStatus(_services._preferences.getString("myrosterstatus", null));
		send(presence);
	}

	public void setStatus(String status)
	{
		Presence presence = new Presence(Presence.Type.available);
		presence.setStatus(status);
		send(presence);
	}

	public void broadcastPresence(Presence presence) throws JabberFailureException
	{
		// Unlike sendAvailable and setStatus, this throws when offline instead of dropping the
		// packet.
		getConnection().sendPacket(presence);
	}

	/************************************* [ roster ] *******************************************/

	public Roster getRoster() throws JabberFailureException
	{
		return getConnection().getRoster();
	}

	public void subscribe(String user)
	{
		sendPresence(Presence.Type.subscribe, user);
	}

	/**
	 * Grants the user's request and asks for the user's presence in return, so both sides end up
	 * subscribed once the user accepts too.
	 */
	public void accept(String user)
	{
		sendPresence(Presence.Type.subscribed, user);
		sendPresence(Presence.Type.subscribe, user);
	}

	public void unsubscribed(String user)
	{
		sendPresence(Presence.Type.unsubscribed, user);
	}

	private void sendPresence(Presence.Type type, String user)
	{
		// Goes through send, so presence changes requested while offline are lost without any
		// error.
		Presence presence = new Presence(type);
		presence.setTo(user);
		send(presence);
	}

	public void removeEntry(String user) throws JabberFailureException, XMPPException
	{
		Roster roster = getRoster();
		RosterEntry entry = roster.getEntry(user);
		// A user who is not in the roster is ignored rather than reported.
		if (entry != null)
			roster.removeEntry(entry);
	}

	public void addContact(String jid, String nickname)
	{
		try
		{
			// Any failure here, including being offline, is swallowed and reported only by
			// exception class name.
			getRoster().createEntry(jid, nickname, null);
		}
		catch (Exception e)
		{
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}

	/**
	 * Subscription requests not yet answered, by sender; callers remove the ones they answer.
	 */
	public Hashtable<String, Presence> getRequestList()
	{
		// The same live table is also handed to the FriendRequestListeners, so removals made here
		// show in later callbacks.
		return _requests;
	}

	public void notifyRosterUpdateListeners()
	{
		// Runs on the calling thread, unlike the other dispatches, which post to the main handler.
		for (RosterUpdateCompleteListener listener : _rosterUpdateListeners)
			listener.onUpdateCommplete();
	}

	/************************************ [ messages ] ******************************************/

	public void addPacketListener(PacketListener listener, PacketFilter filter) throws JabberFailureException
	{
		// Registers on the current connection only; a later connect builds a new connection
		// without this listener.
		getConnection().addPacketListener(listener, filter);
	}

	public void removePacketListener(PacketListener listener)
	{
		// Works while offline as long as a connection was made at some point.
		if (_connection != null)
			_connection.removePacketListener(listener);
	}

	public void sendMessage(Message msg, String to, MessageListener listener) throws JabberFailureException
	{
		try
		{
			// A new Chat is created for each call, and an XMPPException from sending is wrapped so
			// callers handle a single exception type.
			getConnection().getChatManager().createChat(to, listener).sendMessage(msg);
		}
		catch (XMPPException e)
		{
			throw new JabberFailureException(e);
		}
	}

	/**
	 * Sends a chat and keeps it in the user's history.
	 */
	public void sendChat(Message msg, String user) throws JabberFailureException
	{
		// Recipient and type are overwritten, so the caller's Message is changed in place.
		msg.setTo(user);
		msg.setType(Message.Type.chat);
		getConnection().sendPacket(msg);
		// Recorded only after sendPacket returns; if getConnection throws, the history is left
		// untouched.
		synchronized (SyncObj)
		{
			_shareDataManager.addChat(new ChatShareData(user, msg.getBody(), ChatShareData.TO));
		}
	}

	public void broadcastChat(String msg, boolean bShareGroup) throws JabberFailureException
	{
		Message message = new Message();
		message.setBody(msg);
		broadcastChat(message, bShareGroup);
	}

	/**
	 * Sends one chat to each user of the share group (or of the whole roster when bShareGroup is
	 * false).
	 */
	public void broadcastChat(Message msg, boolean bShareGroup) throws JabberFailureException
	{
		for (String user : getRecipients(bShareGroup))
		{
			// A fresh Message for each user, because sendChat sets the recipient on the object it
			// receives; only the body carries over from msg.
			Message message = new Message();
			message.setBody(msg.getBody());
			sendChat(message, user);
		}
	}

	public void broadcastLocation(LocationShareData location, boolean bShareGroup) throws JabberFailureException
	{
		// getConnection is checked once per recipient, so going offline partway through throws
		// after some users have already been sent the location.
		for (String user : getRecipients(bShareGroup))
		{
			Message msg = location.getMessage();
			msg.setTo(user);
			getConnection().sendPacket(msg);
		}
	}

	/**
	 * The marker's x and y are map coordinates, so they go out unscaled.
	 */
	public void broadcastMarker(MarkerView marker, float fScale, boolean bShareGroup) throws JabberFailureException
	{
		for (String user : getRecipients(bShareGroup))
		{
			Message msg = MarkerShareData.getMessage(marker);
			msg.setTo(user);
			getConnection().sendPacket(msg);
		}
	}

	/**
	 * The share group is every roster user whose friend element is enabled.
	 */
	private ArrayList<String> getRecipients(boolean bShareGroup) throws JabberFailureException
	{
		ArrayList<String> users = new ArrayList<String>();
		// Example: a roster of a (enabled), b (disabled) and c (no friend element) yields only a
		// with bShareGroup, and all three without it.
		for (RosterEntry entry : getRoster().getEntries())
		{
			FriendDataElement fde = _services._friendDataManager.getFde(entry.getUser());
			if (!bShareGroup || (fde != null && fde.getChecked()))
				users.add(entry.getUser());
		}
		return users;
	}

	public ArrayList<ChatShareData> getMessages(String user)
	{
		return _shareDataManager.getChatsFromUser(user);
	}

	public boolean hasNotification()
	{
		return _shareDataManager.getShareHistory().size() > 0;
	}

	/************************************ [ incoming ] ******************************************/

	private final PacketListener _packetListener = new PacketListener()
	{
		public void processPacket(Packet packet)
		{
			if (packet instanceof Message)
				onMessage((Message) packet);
			else
				onPresence((Presence) packet);
		}
	};

	private void onMessage(Message msg)
	{
		// The resource is cut off, e.g. "user@server/res" becomes "user@server", so history and
		// listeners use the bare address.
		final String from = msg.getFrom().split("/")[0];
		// Error replies are ignored entirely.
		if (msg.getType() == Message.Type.error)
			return;

		// Checked in order: marker extension, then location subject, then plain body; a message
		// matching more than one test is handled only by the first.
		if (msg.getExtension("marker", "obdaren") != null)
		{
			final MarkerShareData marker = MarkerShareData.deserialize(msg);
			synchronized (SyncObj)
			{
				_shareDataManager.addMarker(marker);
			}
			post(new Runnable()
			{
				public void run()
				{
					for (MarkerListener listener : _markerListeners)
						listener.onMarker(from, marker);
				}
			});
		}
		else if (LocationShareData.ELEMENT_NAME.equals(msg.getSubject()))
		{
			final LocationShareData location = LocationShareData.deserialize(msg);
			// A location that cannot be parsed is dropped without notifying anyone, and locations,
			// unlike markers, are not kept in the history.
			if (location == null)
				return;
			post(new Runnable()
			{
				public void run()
				{
					for (LocationListener listener : _locationListeners)
						listener.onLocation(location);
				}
			});
		}
		else if (msg.getBody() != null)
		{
			// Only messages with a body are recorded as incoming chats; any other message that
			// reaches this point is ignored.
			final String body = msg.getBody();
			synchronized (SyncObj)
			{
				// Incoming chats use addNewChat, while outgoing ones in sendChat use addChat.
				_shareDataManager.addNewChat(new ChatShareData(from, body, ChatShareData.FROM));
			}
			post(new Runnable()
			{
				public void run()
				{
					for (ChatListener listener : _chatListeners)
						listener.onMessage(from, body);
				}
			});
		}
	}

	private void onPresence(final Presence presence)
	{
		// A presence without a sender comes from the server for this account itself, not from a
		// friend.
		if (presence.getFrom() == null)
			return;
		if (presence.getType() == Presence.Type.subscribe)
		{
			String from = presence.getFrom().split("/")[0];
			// The table is updated on every request, while containsRequest keeps the share history
			// at one request per sender.
			_requests.put(from, presence);
			synchronized (SyncObj)
			{
				if (!_shareDataManager.containsRequest(from))
				{
					FriendRequestShareData request = new FriendRequestShareData();
					request.from = from;
					_shareDataManager.addFriendRequest(request);
				}
			}
			post(new Runnable()
			{
				public void run()
				{
					for (FriendRequestListener listener : _requestListeners)
						listener.onFriendRequest(_requests);
				}
			});
		}
		else
		{
			// Every other presence type, availability included, goes to the PresenceListeners
			// unchanged, with the full sender address.
			post(new Runnable()
			{
				public void run()
				{
					for (PresenceListener listener : _presenceListeners)
						listener.onPresence(presence);
				}
			});
		}
	}

	private final ConnectionListener _connectionListener = new ConnectionListener()
	{
		public void connectionClosed()
		{
			// A clean close also ends any reconnecting state.
			_reconnecting = false;
			notifyStatus(GO_OFFLINE);
		}

		public void connectionClosedOnError(Exception e)
		{
			// Unlike connectionClosed, this leaves _reconnecting as it was.
			notifyStatus(CONNECTION_FAIL);
		}

		public void reconnectingIn(int seconds)
		{
			// seconds is not used; each call posts RECONNECTING again.
			_reconnecting = true;
			notifyStatus(RECONNECTING);
		}

		public void reconnectionSuccessful()
		{
			_reconnecting = false;
			notifyStatus(GO_ONLINE);
		}

		public void reconnectionFailed(Exception e)
		{
			notifyStatus(CONNECTION_FAIL);
		}
	};

	private void post(Runnable runnable)
	{
		// _handler is null until setContext runs, so any dispatch before then throws
		// NullPointerException on the calling thread.
		_handler.post(runnable);
	}

	private void notifyStatus(final int status)
	{
		// status is final so the runnable switches on the value at the time of posting; a code
		// outside the six calls no listener.
		post(new Runnable()
		{
			public void run()
			{
				for (ConnectionStatusListener listener : _statusListeners)
				{
					switch (status)
					{
					case GO_ONLINE: listener.goOnline(); break;
					case GO_OFFLINE: listener.goOffline(); break;
					case CONNECTING: listener.onConnecting(); break;
					case RECONNECTING: listener.onReconnecting(); break;
					case CONNECTION_FAIL: listener.onConnectionFail(); break;
					case AUTHENTICATION_FAIL: listener.onAuthenticationFail(); break;
					}
				}
			}
		});
	}

	/************************************ [ listeners ] *****************************************/

	public void addConnectionStatusListner(ConnectionStatusListener listener) { _statusListeners.add(listener); }
	public void removeConnectionStatusListner(ConnectionStatusListener listener) { _statusListeners.remove(listener); }

	public void addLoginListner(LoginListener listener) { _loginListeners.add(listener); }
	public void removeLoginListner(LoginListener listener) { _loginListeners.remove(listener); }

	public void addLocationListener(LocationListener listener) { _locationListeners.add(listener); }
	public void removeLocationListener(LocationListener listener) { _locationListeners.remove(listener); }

	public void addPresenceListener(PresenceListener listener) { _presenceListeners.add(listener); }
	public void removePresenceListener(PresenceListener listener) { _presenceListeners.remove(listener); }

	public void addMarkerListener(MarkerListener listener) { _markerListeners.add(listener); }
	public void removeMarkerListener(MarkerListener listener) { _markerListeners.remove(listener); }

	public void addChatListener(ChatListener listener) { _chatListeners.add(listener); }
	public void removeChatListener(ChatListener listener) { _chatListeners.remove(listener); }

	public void addRequestListener(FriendRequestListener listener) { _requestListeners.add(listener); }
	public void removeRequestListener(FriendRequestListener listener) { _requestListeners.remove(listener); }

	public void addRosterUpdateListener(RosterUpdateCompleteListener listener) { _rosterUpdateListeners.add(listener); }
	public void removeRosterUpdateListener(RosterUpdateCompleteListener listener) { _rosterUpdateListeners.remove(listener); }

	/**
	 * Smack's roster listeners stay registered across logins.
	 */
	public void addRosterListener(RosterListener listener)
	{
		_rosterListeners.add(listener);
		// When offline, the listener is attached by the next successful login instead.
		if (isOnline())
			_connection.getRoster().addRosterListener(listener);
	}

	public void removeRosterListener(RosterListener listener)
	{
		_rosterListeners.remove(listener);
		// Also removed from the current connection's roster when a connection exists.
		if (_connection != null && _connection.getRoster() != null)
			_connection.getRoster().removeRosterListener(listener);
	}
}
