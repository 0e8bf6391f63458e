/*
 * Keeps the map's friend markers and the user's own "My Location" marker in step with an XMPP
 * roster (Smack) and with device GPS fixes, and sends this device's position to contacts. The
 * constructor hooks login, location, presence and roster listeners onto the shared Jabber
 * connection. If the connection is already online it posts rebuildRoster to the shared handler;
 * otherwise it starts an auto-login whose login callback posts the same rebuild. GPS fixes arrive
 * in locationUpdated, which moves the location marker, reloads markers on a layer change and
 * broadcasts at most once every 4 seconds. State lives in the application's services manager
 * (connection, handler, preferences, data managers, _myLocation); shutdown undoes the
 * registrations.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.DataItem.CustomMap.Markers.FriendView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.IActivityResultListener;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ListActivityFromManagerManager;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obdaren.activities.ChatActivity;
import com.obdaren.activities.ChatActivity2;
import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.gps.LocationUpdateReceiver;
import com.obdaren.jabber.LocationShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.FriendVO;
import com.obdaren.vo.MarkerVO;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class TrackingManager implements LocationUpdateReceiver, IMapObjectDrawer, IMapTouchHandler,
		MarkerView.IMoreInfo, ListActivityFromManagerManager.ListActivityFromManagerListener, ILocationProvider,
		ShutdownListener {

	private static final String TAG = "TrackingManager";
	private static final String TAG_FRIENDVIEW = "TrackingManagerFriendView";
	/**
	 * The application singleton's services manager holds everything shared: the Jabber connection,
	 * the UI handler, preferences, the data managers and the _myLocation marker.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;

	Context mContext;

	/**
	 * Screen density, read from the display metrics once at construction.
	 */
	float m_fScale;

	ViewGroup m_parentView;
	DataItemCustomMap _map;
	boolean m_Continue = true;

	/**
	 * Map x of the last successful broadcast; together with _lastBroadcastY it is written only
	 * after broadcastLocation returns without throwing.
	 */
	int _lastBroadcastX = 0;

	int _lastBroadcastY = 0;

	/**
	 * Time in milliseconds of the last successful broadcast; locationUpdated sends again only when
	 * more than 4000 ms have passed since this value.
	 */
	public long _lastBroadcastTime = 0;

	boolean _downshiftedLocUpdates = false;

	public TrackingManager(Context context, ViewGroup parentView, DataItemCustomMap map) {
		this.mContext = context;
		this.m_fScale = this._services._displayMetrics.density;
		this.m_parentView = parentView;
		this._map = map;

		// Registering here means shutdown() is called on teardown, and shutdown removes this
		// listener again.
		this._services._shutdownRegistry.registerListener(this);

		// Default location updates to on...
		this._services._preferences.savePreference("gpsupdate", _services._preferences.getBoolean("gpsupdate", true));

		// The login listener posts a roster rebuild, so the autoLogin started below ends in the
		// same roster load as the already-online path.
		_services._jabberConnection.addLoginListner(_loginListener);
		_services._jabberConnection.addLocationListener(locationListener);
		_services._jabberConnection.addPresenceListener(precenceListener);
		_services._jabberConnection.addRosterListener(rosterListener);

		// When already online, the rebuild is posted rather than called so that it runs on the
		// handler after construction finishes; rebuildRoster adds views to m_parentView.
		if (_services._jabberConnection.isOnline())
		{
			_services._handler.post(new Runnable() {

				@Override
				public void run() {
					rebuildRoster();
				}

			});
		}
		else
		{
			_services._jabberConnection.autoLogin();
		}

	}

	@Override
	public void shutdown() {
		_services._shutdownRegistry.removeListener(this);

		_services._gpsUtility.removeLocationListener(this);
		try {
			if (_services._jabberConnection != null) {
				_services._jabberConnection.removeLoginListner(_loginListener);
				_services._jabberConnection.removeLocationListener(locationListener);
				_services._jabberConnection.removePresenceListener(precenceListener);
				_services._jabberConnection.removeRosterListener(rosterListener);
			}
		} catch (Exception e) {

		}

		m_PositionListener = null;

		if (this.m_parentView != null)
			this.m_parentView.removeAllViews();

		m_PositionListener = null;
		m_parentView = null;

	}

	/**
	 * GPS turns on only when the "gpsupdate" preference (default true) is set and the device
	 * reports GPS enabled. Example: preference true but GPS off gives updateGPSState(false), which
	 * saves false, so later calls stay off until updateGPSState(true) is called.
	 */
	public void initializeGPS() {

		boolean isGPSEnable = false;

		if (this._services._preferences.getBoolean("gpsupdate", true)) {
			isGPSEnable = this._services.gpsEnabled();
		}

		updateGPSState(isGPSEnable);
	}

	/**
	 * Creates default markers only for friends that have no view yet; friends that already have a
	 * marker are left untouched.
	 */
	public void setFriendMarkers() {
		for (FriendDataElement fde : this._services._friendDataManager.getFriends()) {
			if (fde.getView() == null) {
				fde.createDefaultFriendMarker(mContext, fde.getDisplayname(), onMarkerClick, this);
			}

		}

	}

	// Used for loading a newly switched layer
	public synchronized void rebuildRoster() {
		// Every friend view is first taken out of the parent view and detached. Each roster entry
		// is then passed through addUpdateRosterEntry, which builds a new marker because hasView
		// is now false. If getRoster fails, the friends stay cleared and nothing is re-added. The
		// method is synchronized together with both addUpdateRosterEntry overloads.
		try {
			if (_services._jabberConnection != null) {
				Roster roster = null;
				try {
					roster = _services._jabberConnection.getRoster();
				} catch (JabberFailureException e) {
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}

				// clear the UI of friends...
				for (FriendDataElement elem : this._services._friendDataManager.getFriends()) {
					this.m_parentView.removeView(elem.getView());
					elem.setView(null);
				}

				if (roster != null && roster.getEntries() != null) {

					for (final RosterEntry entry : roster.getEntries()) {

						// The entry is looked up again by user so that the roster's current object
						// is stored. Its view is put back only when the friend's level equals the
						// selected layer ID.
						FriendDataElement fde = addUpdateRosterEntry(roster.getEntry(entry.getUser()));
						fde.setRosterEntry(roster.getEntry(entry.getUser()));

						// If view existed, we want to put it back in the UI
						if (fde.hasView() && fde.getVO()._level == this._services._mapItemDataManager.getSelectedLayerID()) {

							this.m_parentView.addView(fde.getView());

						}

					}
				}
			}
		} catch (Exception e) {

			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}

	/**
	 * Used for an address with no roster entry. From "alice@host/res" the key becomes "alice@host"
	 * (text before "/") and the display name "alice" (text before "@").
	 */
	public synchronized FriendDataElement addUpdateRosterEntry(String entry) {
		String[] names = entry.split("/");
		String username = names[0];

		String displayName = entry.split("@")[0];

		FriendDataElement fde = this._services._friendDataManager.getFde(username);

		if (fde != null) {
			FriendView view = null;

			// The roster entry is cleared because this overload is reached only when the roster
			// has no entry for the address.
			fde.setRosterEntry(null);

			if (!fde.hasView()) {
				view = fde.createDefaultFriendMarker(mContext, fde.getDisplayname(), onMarkerClick, this);
			} else {
				view = fde.getView();
			}

			// Restores the stored checked state without firing the enable listener, then refreshes
			// the status and visual state.
			view.setCheckedNoTrigger(fde.getChecked());
			view.setFriendStatus();
			view.setVisualState();
			view.setEnabledChangedListener(friendEnableChanged);
		} else {
			// A new friend stores the full address as user id and the bare address as phone
			// number, and is enabled by default; create() persists it with its element.
			FriendVO fvo = new FriendVO();
			fvo._userid = entry;
			fvo._nickName = displayName;
			fvo._phoneNumber = username;
			fvo._enabled = true;

			fde = new FriendDataElement(null, null, fvo);
			FriendView marker = fde.createDefaultFriendMarker(mContext, displayName, onMarkerClick, this);
			marker.setFriendStatus();
			marker.setVisualState();
			marker.setEnabledChangedListener(friendEnableChanged);

			this._services._friendDataManager.create(fvo, fde);
		}
		return fde;
	}

	/**
	 * The key is the bare address before "/". The display name comes from the roster entry,
	 * falling back to the local part when it is null or empty; for example user "bob@host" with no
	 * name gives "bob".
	 */
	public synchronized FriendDataElement addUpdateRosterEntry(RosterEntry entry) {
		FriendView marker;
		String from = entry.getUser();
		String array[] = from.split("/");
		String username = array[0];
		String displayname = entry.getName();

		if (displayname == null || displayname.compareTo("") == 0) {
			String array2[] = from.split("@");
			displayname = array2[0];
		}

		FriendDataElement fde = this._services._friendDataManager.getFde(username);

		if (fde != null) {
			fde.setRosterEntry(entry);

			if (!fde.hasView()) {
				marker = fde.createDefaultFriendMarker(mContext, fde.getDisplayname(), onMarkerClick,
						this);

			} else {
				marker = fde.getView();
			}

			marker.setCheckedNoTrigger(fde.getChecked());
			marker.setFriendStatus();
			marker.setVisualState();
			marker.setEnabledChangedListener(friendEnableChanged);
		} else {
			FriendVO fvo = new FriendVO();
			fvo._userid = entry.getUser();
			fvo._nickName = displayname;
			fvo._phoneNumber = username;
			fvo._enabled = true;

			// Unlike the String overload, a new element here keeps the roster entry from the
			// start.
			fde = new FriendDataElement(entry, null, fvo);
			marker = fde.createDefaultFriendMarker(mContext, fde.getDisplayname(), onMarkerClick, this);
			marker.setFriendStatus();
			marker.setVisualState();
			marker.setEnabledChangedListener(friendEnableChanged);

			this._services._friendDataManager.create(fvo, fde);
		}
		return fde;
	}

	public void addUpdateRosterEntry2(RosterEntry entry) {
		if (entry.getType() == RosterPacket.ItemType.none)
			return;
	}

	/**
	 * Returns null when there is no connection or getRoster throws; the exception's class name is
	 * reported to Flurry.
	 */
	public Roster getRoster() {
		Roster roster = null;

		try {
			if (this._services._jabberConnection != null) {

				roster = _services._jabberConnection.getRoster();

			}
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}

		return roster;
	}

	public void switchLevel(int level) {
		// The posted rebuild filters friend views by the layer ID held in the map item data
		// manager.
		this._services._handler.post(new Runnable() {

			@Override
			public void run() {
				rebuildRoster();

			}

		});
	}

	/**
	 * Creates the marker lazily at (-2000, -2000) when none exists yet; a later fix moves it to
	 * the real position.
	 */
	public MarkerView getMyLocation() {

		if (this._services._myLocation == null) {

			createMyLocation(-2000, -2000);

		}

		return this._services._myLocation;

	}

	/**
	 * Does nothing when the marker already exists, which is why callers set the position
	 * themselves afterwards. On creation it persists a MarkerVO to obtain an id, builds a
	 * Preview-mode view for that id, flags it as my location and saves it, then saves again after
	 * positioning.
	 */
	public void createMyLocation(int x, int y) {
		if (this._services._myLocation == null) {

			MarkerVO marker = new MarkerVO();

			marker._name = "My Location";

			marker._note = "My Last Location";

			marker._isShared = false;

			marker._mapUUID = this._services._mapItemDataManager.getCurrentUUID();

			marker._calloutImage = "callout2";
			marker._markerImage = "peoplegreen";
			marker._personImage = "defaultuser";

			marker._id = this._services._markerDataManager.create(marker);

			MarkerView view = this._services._mapMarkerManager.createNewMarkerNoEdit(marker._id,
					MarkerView.DisplayMode.Preview);
			view._markerVO._myLocation = true;
			this._services._markerDataManager.update(view._markerVO);

			this._services._myLocation = view;

			this._services._myLocation.setPosition(x, y, true);

			this._services._markerDataManager.update(this._services._myLocation._markerVO);
		}

	}

	public void updateGPSShareState(boolean enabled) {

		// Only the preference is written here; locationUpdated reads "sharegps" (default true)
		// before each broadcast.
		this._services._preferences.savePreference("sharegps", enabled);

	}

	/**
	 * Saves the preference and shows a toast only when the current listener registration differs
	 * from the requested state. Example: already registered and enabled=true gives no toast, but
	 * addLocationListener is still called.
	 */
	public void updateGPSState(boolean enabled) {

		this._map.setGPSEnabled(enabled);
		this._services._preferences.savePreference("gpsupdate", enabled);

		String s;

		boolean contains = _services._gpsUtility.containsLocationListener(this);

		// only display toast if the preference != the actual value
		if (contains != enabled) {
			if (enabled) {
				s = "on";
				Toast.makeText(mContext, "Automatic GPS updates turned " + s, Toast.LENGTH_SHORT).show();
			} else {
				s = "off";
				Toast.makeText(mContext, "Automatic GPS updates turned " + s, Toast.LENGTH_SHORT).show();
			}

		}

		if (!enabled)
			_services._gpsUtility.removeLocationListener(this);
		else
			_services._gpsUtility.addLocationListener(this, 2, 0);

	}

	/**
	 * Places the location marker at a given latitude and longitude on the selected layer and
	 * always reloads that layer's markers; it sends nothing over the connection.
	 */
	public void testBroadcastLoction(double lat, double lon) {

		int level = this._services._mapItemDataManager.getSelectedLayerID();

		Point p = this._services._gpsUtility.getMapLoc(lat, lon);

		createMyLocation(p.x, p.y);

		if (this._services._myLocation != null) {
			this._services._myLocation._markerVO._layerId = level;

			// update Marker
			this._services._myLocation.setPosition(p.x, p.y, true);

			// update data
			this._services._markerDataManager.update(this._services._myLocation._markerVO);

			// update display
			this._services._myLocation.matrixChanged();

		}

		// Set User Markers...
		this._services._mapMarkerManager.removeMarkers();

		// Get Markers
		this._services._mapMarkerManager.loadMarkers(level);
	}

	@Override
	public void locationUpdated(Location location) {
		try {
			// Fixes are dropped while the "gpsupdate" preference is false.
			if (!this._services._preferences.getBoolean("gpsupdate", true))
				return;

			// The raw fix is kept on the GPS utility; getPoint reads the stored latitude and
			// longitude back.
			this._services._gpsUtility.set_lastAccuracy(location.getAccuracy());
			this._services._gpsUtility.set_lastAltitude(location.getAltitude());
			this._services._gpsUtility.set_lastLat(location.getLatitude());
			this._services._gpsUtility.set_lastLon(location.getLongitude());

			Point p = this._services._gpsUtility.getMapLoc(location.getLatitude(), location.getLongitude());

			createMyLocation(p.x, p.y);

			if (this._services._myLocation != null) {

				// update Marker
				this._services._myLocation.setPosition(p.x, p.y, true);

				// update data
				this._services._markerDataManager.update(this._services._myLocation._markerVO);

				int level = this._services._mapItemDataManager.getSelectedLayerID();

				// Markers are removed and reloaded only when the selected layer differs from the
				// marker's layer, so fixes on the same layer do no reload.
				if (this._services._myLocation._markerVO._layerId != level) {
					this._services._myLocation._markerVO._layerId = level;

					// We changed layers, so reload markers
					this._services._mapMarkerManager.removeMarkers();
					this._services._mapMarkerManager.loadMarkers(level);
				}

				// update display
				this._services._myLocation.matrixChanged();

				int x = Math.abs(_lastBroadcastX - p.x);
				int y = Math.abs(_lastBroadcastY - p.y);

				// Throttle example: last broadcast at 10000 ms and a fix at 13500 ms is skipped,
				// while a fix at 14001 ms is sent.
				if (System.currentTimeMillis() - _lastBroadcastTime > 4000L) {
					if ((x >= 0 || y >= 0)
							&& this._services._preferences.getBoolean("sharegps", true)) {
						LocationShareData xloc = new LocationShareData(
								this._services._mapItemDataManager.getCurrentUUID(), "wherearewe", 1.0f, p.x,
								p.y, location.getLatitude(), location.getLongitude(), location.getTime(), level);

						try {
							// Nothing is sent while the connection is missing or no login is set.
							// The last-broadcast fields stay unchanged, so the next fix tries
							// again.
							if (this._services._jabberConnection == null
									|| !this._services._jabberConnection.isLoginSet()) {

							} else {
								this._services._jabberConnection.broadcastLocation(xloc, true);

								_lastBroadcastX = p.x;
								_lastBroadcastY = p.y;
								_lastBroadcastTime = System.currentTimeMillis();
							}
						} catch (JabberFailureException e) {
							FlurryAgent.onError(TAG, "", e.getClass().getName());
						}

					}
				}
			}

		} catch (Exception e) {
			// Any failure during a fix is reported to Flurry and that fix is dropped.
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Acts only on ACTION_UP, and only when a logged-in roster is available. Every return path
		// gives true, so the touch is always consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Roster roster = null;

			if (this._services._jabberConnection == null) {
				return true;
			}
			try {
				if (_services._jabberConnection.isLoginSet()) {

					roster = _services._jabberConnection.getRoster();
				}
			} catch (JabberFailureException e) {
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}

			if (roster == null) {
				return true;
			}

			int nX = (int) event.getX();
			int nY = (int) event.getY();

			float pts[] = new float[] { nX, nY };
			CustomMapView.inverseMatrix.mapPoints(pts);
			int sx = (int) pts[0];
			int sy = (int) pts[1];

			RosterEntry[] entries = new RosterEntry[0];

			RosterEntry[] rosterEntries = roster.getEntries().toArray(entries);

			// Asks each roster user that already has a friend element for a fresh location.
			for (int index = 0; index < rosterEntries.length; index++) {
				RosterEntry xEntry = rosterEntries[index];

				// Roster users that do not have a friend element yet are skipped.
				FriendDataElement fde = this._services._friendDataManager.getFde(xEntry.getUser());

				if (fde != null)
					fde.getLocation(true);
			}

		}

		return true;
	}

	@Override
	public void onRequestMoreInfo(MarkerView view) {

		// The map is registered under request code 114 before the activity is started with that
		// same code, so the result is routed to the map.
		this._services._model.addActivityListener(
				114, this._map);

		lauchFriendListActivity((Activity) this.m_parentView.getContext(), view, 114);
	}

	/**
	 * locationListener and onRequestNavigate call this listener directly, so it must be set before
	 * a user is tracked or navigation is requested.
	 */
	DataItemCustomMap.OnPositionUpdateListener m_PositionListener = null;

	public void setPositionUpdateListener(DataItemCustomMap.OnPositionUpdateListener listener) {
		m_PositionListener = listener;
	}

	/**
	 * Address of the friend being followed; an empty string means none. It is set and cleared by
	 * chatActivityListener.
	 */
	String m_sTrackUser = "";

	/**
	 * While this list is non-empty, marker clicks go to these listeners instead of toggling the
	 * marker.
	 */
	public Vector<View.OnClickListener> _markerClickListeners = new Vector<View.OnClickListener>();

	final Runnable mUpdateDataSource = new Runnable() {
		public void run() {

		}

	};

	View.OnClickListener onMarkerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast holds because this listener is only handed to friend marker creation.
			MarkerView view = (MarkerView) v;

			// Registered listeners take over the click; otherwise the marker toggles itself
			if (_markerClickListeners.size() > 0) {
				for (int i = 0; i < _markerClickListeners.size(); i++) {
					_markerClickListeners.elementAt(i).onClick(view);
				}
				return;
			}

			view.toggleView();

			view.invalidate();
			view.matrixChanged();

		}
	};

	JabberConnection.LoginListener _loginListener = new JabberConnection.LoginListener() {

		@Override
		public void onLogin(final JabberConnection connection) {
			// The rebuild is posted only when a login is actually set on the connection.
			if (_services._jabberConnection.isLoginSet()) {
				_services._handler.post(new Runnable() {

					@Override
					public void run() {
						rebuildRoster();

					}

				});
			}
		}

	};

	JabberConnection.LocationListener locationListener = new JabberConnection.LocationListener() {
		@Override
		public void onLocation(LocationShareData location) {
			// The sender address is the friend key, and updates from unknown senders are ignored.
			// The stored position is saved, and the position listener is told only when the sender
			// is the tracked user.
			FriendDataElement fde = _services._friendDataManager.getFde(location.from);

			if (fde == null)
				return;
			else {
				fde.setLocation(location.x, location.y, location.level);

				_services._friendDataManager.update(fde);
			}

			if (m_sTrackUser.compareTo(location.from) == 0) {
				m_PositionListener.onUpdate(location.x, location.y);
			}

		}

	};

	JabberConnection.PresenceListener precenceListener = new JabberConnection.PresenceListener() {

		@Override
		public void onPresence(Presence presence) {
			// Runs on the calling thread, unlike the roster listener's presenceChanged, which
			// posts to the handler. An unsubscribed presence removes the entry; any other presence
			// is stored and refreshes the marker. Exceptions are ignored.
			String from = presence.getFrom().split("/")[0];

			try {
				Roster roster = _services._jabberConnection.getRoster();
				if (roster != null) {
					if (presence.getType() == Presence.Type.unsubscribed) {
						_services._jabberConnection.removeEntry(from);
					} else {
						FriendDataElement fde = _services._friendDataManager.getFde(from);

						if (fde != null)
							fde.setPrecence(presence);

						RosterEntry entry = roster.getEntry(from);

						if (entry != null) {
							addUpdateRosterEntry(entry);
						}
					}
					_services._jabberConnection.notifyRosterUpdateListeners();

				}
			} catch (Exception e) {

			}

		}
	};

	CompoundButton.OnCheckedChangeListener friendEnableChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}

	};

	public IActivityResultListener chatActivityListener = new IActivityResultListener() {

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Removes the listener for request code 1, the code onItemSelected uses when it starts
			// ChatActivity.
			_services._model.removeActivityListener(1);

			if (resultCode == Activity.RESULT_OK) {
				Boolean bTracking = data.getExtras().getBoolean("Track");

				// Track=true starts following the returned "To" user. Otherwise tracking stops
				// only when "To" is the user currently followed.
				if (bTracking) {
					m_sTrackUser = data.getExtras().getString("To");
				} else {
					String sTrack = data.getExtras().getString("To");

					// Stop tracking if the returned user is the one currently tracked
					if (sTrack.compareTo(m_sTrackUser) == 0) {
						m_sTrackUser = "";
					}
				}
			}
		}

	};

	/**
	 * Each callback posts its work to the handler before touching views or friend data. Added and
	 * updated entries trigger a full rebuild, deletions remove only the affected friends, and
	 * roster-update listeners are notified afterwards.
	 */
	final RosterListener rosterListener = new RosterListener() {

		@Override
		public void entriesAdded(Collection<String> addresses) {
			_services._handler.post(new Runnable() {

				@Override
				public void run() {
					rebuildRoster();
					_services._jabberConnection.notifyRosterUpdateListeners();
				}

			});
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			// Copied into a final local so the posted runnable can read it.
			final Collection<String> inAddress = addresses;

			_services._handler.post(new Runnable() {

				@Override
				public void run() {
					Roster roster = null;

					try {
						roster = _services._jabberConnection.getRoster();
					} catch (JabberFailureException e) {
						FlurryAgent.onError(TAG, "", e.getClass().getName());
					}

					if (roster != null) {
						Iterator<String> it = inAddress.iterator();

						while (it.hasNext()) {
							String element = it.next();
							FriendDataElement fde = _services._friendDataManager.getFde(element);

							// Only addresses that have a friend element are affected; the view and
							// the stored friend data are both removed.
							if (fde != null) {
								m_parentView.removeView(fde.getView());
								_services._friendDataManager.remove(fde);
							}
						}

						_services._jabberConnection.notifyRosterUpdateListeners();
					}
				}

			});
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			_services._handler.post(new Runnable() {

				@Override
				public void run() {
					rebuildRoster();
					_services._jabberConnection.notifyRosterUpdateListeners();
				}

			});
		}

		@Override
		public void presenceChanged(final Presence presence) {
			// The resource part is cut off so the bare address matches the friend key. When the
			// roster has no entry for it, the String overload builds the friend from the full
			// presence address instead.
			final String from = presence.getFrom().split("/")[0];

			_services._handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						FriendDataElement fde = _services._friendDataManager.getFde(from);

						if (fde != null)
							fde.setPrecence(presence);

						Roster roster = _services._jabberConnection.getRoster();

						if (roster != null) {
							RosterEntry entry = roster.getEntry(from);

							if (entry != null) {
								addUpdateRosterEntry(entry);
							} else {
								addUpdateRosterEntry(presence.getFrom());
							}

							_services._jabberConnection.notifyRosterUpdateListeners();
						}
					} catch (Exception e) {

					}
				}

			});
		}

	};

	@Override
	public boolean onItemSelected(ListView l, String name, int position, Bundle bundle) {

		// Only position 1 does anything: it opens ChatActivity with request code 1. Every position
		// returns true.
		switch (position) {
		case 1:
			Intent i = new Intent(m_parentView.getContext(), ChatActivity.class);
			String sUser = bundle.getString("user");
			String sConnection = bundle.getString("jabber");

			i.putExtra("name", name);
			i.putExtra("jabber", sConnection);
			i.putExtra("server", "im-server.example");
			i.putExtra("to", sUser);
			i.putExtra("from", "");

			Activity activity = (Activity) m_parentView.getContext();
			activity.startActivityForResult(i, 1);
			break;
		default:

		}

		return true;
	}

	public void lauchFriendListActivity(Activity parent, MarkerView view, int nActivity) {

		// The view is cast to FriendView, so this must be called only for friend markers. It
		// passes their status, avatar, username and display name to ChatActivity2.
		FriendView fview = (FriendView) view;
		Intent i = new Intent(m_parentView.getContext(), ChatActivity2.class);
		i.putExtra("status", fview.getNote());
		i.putExtra("avatarResource", fview.avatarResource);
		i.putExtra("to", fview._fde.getUsername());
		i.putExtra("display", fview._fde.getDisplayname());

		parent.startActivityForResult(i, nActivity);
	}

	@Override
	public Point getPoint(boolean bConvert) {
		// With "gpsupdate" on and a GPS utility present, the last latitude and longitude are
		// truncated to ints and packed into the Point. Otherwise the marker's point is used, or
		// (20, 20) when there is no marker.
		Point pt;

		if (this._services._preferences.getBoolean("gpsupdate", true) && this._services._gpsUtility != null) {

			pt = new Point((int) this._services._gpsUtility.get_lastLat(),
					(int) this._services._gpsUtility.get_lastLon());
		} else if (this._services._myLocation != null) {

			pt = this._services._myLocation.getPoint(false);
		} else {
			pt = new Point(20, 20);
		}

		return pt;
	}

	@Override
	public int getVertexID() {
		return -1;
	}

	@Override
	public boolean isVertex() {
		return false;
	}

	@Override
	public String getDisplayName() {

		return "My Location";
	}

	@Override
	public void onRequestNavigate(MarkerView mView) {
		this.m_PositionListener.onNavigate(mView);
	}

	@Override
	public void InjectLayerID(int layerID) {

	}

	@Override
	public int getLayerID() {
		// Reads the layer from _myLocation, so that marker must already exist; getMyLocation
		// creates it when it does not.
		return this._services._myLocation._markerVO._layerId;
	}

	@Override
	public void Draw(Canvas canvas) {

	}

	@Override
	public void disable() {

	}

	@Override
	public void enable() {

	}

}
