/*
 * Holds the objects the app shares: context, preferences, data managers, the section model and its
 * thread, the handler and the chat connection. The expected order is initialize, then
 * createHandler on the thread that should show toasts, then open, which builds the managers, and
 * finally close. close dereferences objects created by open, along with _model, so it needs both
 * to have been set. The context is held weakly, and methods call get() on it directly.
 */
package ObdaRen.Library;

import ObdaRen.Library.DataItem.CustomMap.MapHandlerSelectItem;
import ObdaRen.Library.DataItem.CustomMap.Markers.MapMarkerManager2;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.CustomMap.TrackingManager;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.Scope.IPropertyScopeImpl;
import ObdaRen.Library.Scope.PropertyScope;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.obdaren.dataitems.IMapController;
import com.obdaren.datamanager.CalendarDataManager;
import com.obdaren.datamanager.CategoryDataManager;
import com.obdaren.datamanager.EventDataManager;
import com.obdaren.datamanager.FriendDataManager;
import com.obdaren.datamanager.InformationDataManager;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.datamanager.MarkerDataManager;
import com.obdaren.datamanager.MarkerLibraryDataManager;
import com.obdaren.datamanager.VenueDataManager;
import com.obdaren.dataservice.DatabaseHelper;
import com.obdaren.gps.GpsUtility;
import com.obdaren.library.BackKeyHandler;
import com.obdaren.library.Notifier;
import com.obdaren.library.PreferencesManager;
import com.obdaren.library.ShutdownListener;
import com.obdaren.registries.Registry;
import com.obdaren.utility.AssetLoader;
import com.obdaren.utility.EventUpdater;
import com.obdaren.utility.NetworkStateReceiver;
import com.obdaren.utility.VenueUpdater;
import com.obdaren.vo.VenueVO;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Centralized class for managing Mobile Knot services<br/>
 * <br/>
 * An instance of this class holds references to several frequently used objects.<br/>
 * 
 */
@SuppressWarnings("unused")
public class ObdaRenServicesManager {
	private static final String TAG = "ObdaRenServicesManager";
	/**
	 * Weak, so the manager does not keep the context alive. Every use calls get() without a null
	 * check, so the context must outlive its use here.
	 */
	public WeakReference<Context> _context;
	public Activity _rootActivity;
	/**
	 * The section model and its thread are assigned by outside code. close stops the thread by
	 * clearing the model's flag and interrupting it.
	 */
	public Thread _modelThread;
	public IPropertyScopeImpl _rootScope;
	public Registry<ShutdownListener> _shutdownRegistry;
	public int _displayHeight;
	public int _displayWidth;
	public TimerService _timerServices;
	public Handler _handler;
	public EventUpdater _eventUpdater;
	public DisplayMetrics _displayMetrics;
	public PreferencesManager _preferences;
	public Notifier _notifier;
	public IRefAppSectionModelImpl _model;
	public RefAppControlImpl _control;
	public DatabaseHelper _databaseHelper;
	public EventDataManager _actionDataManager;
	public MarkerDataManager _markerDataManager;
	public CategoryDataManager _categoryDataManager;
	public MapItemDataManager _mapItemDataManager;
	public FriendDataManager _friendDataManager;
	public MapMarkerManager2 _mapMarkerManager;
	public TrackingManager _mapTrackingManaager;
	public VenueDataManager _venueDataManager;
	public MarkerLibraryDataManager _markerLibraryDataManager;
	public MapHandlerSelectItem _mapHandlerSelector;
	public GpsUtility _gpsUtility;
	public VenueUpdater _venueUpdater;
	public CalendarDataManager _calendarDataManager;
	public Stack<BackKeyHandler> _backKeyHandlerStack = new Stack<BackKeyHandler>();
	public InformationDataManager _informationDataManager;
	public JabberConnection _jabberConnection;
	public boolean _finishNow = false;
	public Map<String, Map<String, ?>> _sortedEventsMap;
	public boolean _chatCapableActivityVisible = false;
	public boolean _notificationCapableActivityVisible = false;
	public ResourceManager _resourceManager;
	public int _adMobRefreshRate = 0;
	public AdView _adView;
	public boolean _opened = false;
	public IMapController _mapController;
	public MarkerView _myLocation;

	/**
	 * Created with the manager. It must be registered before unregisterBroadcastReceivers runs,
	 * because Android throws when unregistering a receiver that is not registered.
	 */
	private BroadcastReceiver _networkStateReceiver = new NetworkStateReceiver();

	/**
	 * Initializes the providers and members to be used by this manager.<br/>
	 * 
	 * @param context
	 *            - the context this manager works with
	 */
	public void initialize(Context context) {
		_context = new WeakReference<Context>(context);
		_displayMetrics = new DisplayMetrics();
		_preferences = new PreferencesManager();
		_preferences.loadSharedPrefs();
		_resourceManager = new ResourceManager(_context.get());

		// Reads AdMob settings from the preferences, so it must follow loadSharedPrefs.
		configureAdMob();
	}

	/**
	 * Creates the handler used to post work to the thread that calls this method
	 * 
	 */
	public void createHandler() {
		// A Handler created this way binds to the calling thread's Looper, so that thread needs
		// one. The Toast method posts here, so this must run before the first toast.
		_handler = new Handler();
	}

	/**
	 * Opens the services of this manager.<br/>
	 * <br/>
	 * 
	 */
	public void open() {
		// The display size is read once, when open runs.
		Display display = ((WindowManager) _context.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		_displayWidth = display.getWidth();
		_displayHeight = display.getHeight();
		_eventUpdater = new EventUpdater();
		_gpsUtility = new GpsUtility(_context.get());
		_notifier = new Notifier(_context.get());
		_rootScope = new PropertyScope("Root");
		_shutdownRegistry = new Registry<ShutdownListener>();
		_timerServices = new TimerService();
		_databaseHelper = new DatabaseHelper(_context.get());
		_actionDataManager = new EventDataManager();
		_markerDataManager = new MarkerDataManager();
		_categoryDataManager = new CategoryDataManager();
		_mapItemDataManager = new MapItemDataManager();
		_friendDataManager = new FriendDataManager();
		_markerLibraryDataManager = new MarkerLibraryDataManager();
		_calendarDataManager = new CalendarDataManager();
		_venueDataManager = new VenueDataManager();
		_informationDataManager = new InformationDataManager();
		_jabberConnection = new JabberConnection();
		//set the _mapController to null.
		_mapController = null;
		_opened = true;
	}

	/**
	 * Closes and empties reference the resources managed by this object.<br/>
	 * 
	 */
	public void close() {
		// Closed first and set to null, so a second close skips it.
		if (_jabberConnection != null) {
			_jabberConnection.close();
			_jabberConnection = null;
		}
		// Removes every notification this app has posted.
		NotificationManager nm = (NotificationManager) _context.get().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		_eventUpdater.close();
		_gpsUtility.close();
		_categoryDataManager.close();
		_mapItemDataManager.close();
		_timerServices.close();
		_notifier.close();
		_actionDataManager.close();
		_markerDataManager.close();
		_friendDataManager.close();
		_markerLibraryDataManager.close();
		_venueDataManager.close();
		_informationDataManager.close();
		_databaseHelper.close();
		/* Clear model variables and set to NULL */
		_model.removeAllActivityListeners();
		_model.m_DataStorage = null;
		_model.m_Observers.clear();
		_model.m_Stack.clear();
		if (_modelThread != null) {
			// The flag is cleared before the interrupt, so the woken loop exits instead of
			// sleeping again.
			_model.m_Continue = false;
			_modelThread.interrupt();
		}
		/* Clear registry */
		Set<ShutdownListener> set = _shutdownRegistry.getRegistry().keySet();
		if (set.size() > 0) {
			// toArray returns a new array of the set's size when the one passed in is too small,
			// so items ends up holding every listener.
			ShutdownListener[] items = new ShutdownListener[1];
			items = set.toArray(items);

			for (int i = 0; i < items.length; i++) {
				// An exception from one listener is swallowed, so the remaining listeners still
				// shut down.
				try {
					items[i].shutdown();
				} catch (Exception e) {

				}
			}
		}
		_shutdownRegistry.removeAll();
		_backKeyHandlerStack.clear();
		_rootScope.m_Functions.clear();
		_rootScope.m_Scope.clear();
		_rootScope.m_Values.clear();
		_model = null;
		_control = null;
		_notifier = null;
		_eventUpdater = null;
		_timerServices = null;
		_rootScope = null;
		_handler = null;
		_shutdownRegistry = null;
		_databaseHelper = null;
		_actionDataManager = null;
		_markerDataManager = null;
		_categoryDataManager = null;
		_friendDataManager = null;
		_mapItemDataManager = null;
		_mapMarkerManager = null;
		_mapTrackingManaager = null;
		_venueDataManager = null;
		_markerLibraryDataManager = null;
		_mapHandlerSelector = null;
		_myLocation = null;
		_gpsUtility = null;
		_opened = false;
		_mapController = null;
	}

	/**
	 * Loads configurations from an XML into the SharedPreferences
	 * 
	 * @param input
	 *            - the stream to use as configuration input
	 */
	public void loadConfigurationProperties(InputStream input) {
		// Saves each key and value parsed from the stream as a preference, then records
		// configversion as 1.
		HashMap<String, String> properties = new HashMap<String, String>();
		AssetLoader.loadConfiguration(input, properties);
		for (String key : properties.keySet()) {
			_preferences.savePreference(key, properties.get(key));
		}
		_preferences.savePreference("configversion", 1);
	}

	/**
	 * Loads global properties into the SharedPreferences
	 * 
	 * @param ctx
	 *            - context by which to load the asset from the application
	 * @return failure/success
	 */
	public boolean loadGlobalProperties(Context ctx) {
		boolean retval = true;
		try {
			// Any failure, including a missing global.xml, makes the method return false.
			// Preferences saved before the failure remain saved.
			InputStream input = ctx.getAssets().open("XML/global.xml");

			HashMap<String, String> properties = new HashMap<String, String>();
			AssetLoader.loadGlobal(input, properties);
			for (String key : properties.keySet()) {
				_preferences.savePreference(key, properties.get(key));
			}
			_preferences.savePreference("configversion", 1);
		} catch (Exception e) {
			retval = false;
		}
		return retval;
	}

	/**
	 * Registers BroadcastReceivers for this ServicesManager<br/>
	 * <br/>
	 * 
	 */
	public void registerBroadcastReceivers() {
		/* networkStateReceiver */
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		_context.get().registerReceiver(_networkStateReceiver, networkFilter);
	}

	/**
	 * Unregisters BroadcastReceivers of this ServicesManager<br/>
	 * <br/>
	 * 
	 */
	public void unregisterBroadcastReceivers() {
		_context.get().unregisterReceiver(_networkStateReceiver);
	}

	public void configureAdMob() {
		// A missing AdMobrefresh value becomes 0, which skips the publisher setup. A non-numeric
		// value throws NumberFormatException.
		_adMobRefreshRate = Integer.parseInt(_preferences.getString("AdMobrefresh", "0"));
		String publisherId = _preferences.getString("AdMobAndroid");
		if (_adMobRefreshRate > 0) {
			AdManager.setPublisherId(publisherId);
		}
	}

	public String getCurrentUUID() {
		return _mapItemDataManager.getCurrentUUID();
	}

	/**
	 * Returns false when there is no current venue, otherwise whether its routing flag is nonzero.
	 */
	public boolean navigateEnabled() {
		VenueVO venue = _mapItemDataManager.getCurrentVenue();
		if (venue == null) {
			return false;
		} else {
			return venue._mapRoutingFeature != 0;
		}
	}

	/**
	 * Returns false when there is no current venue, otherwise whether its GPS flag is nonzero.
	 */
	public boolean gpsEnabled() {
		VenueVO venue = _mapItemDataManager.getCurrentVenue();
		if (venue == null) {
			return false;
		} else {
			return venue._mapGPSFeature != 0;
		}
	}

	public void Toast(final Context ctx, final String msg, final int duration) {

		// Runs on the handler's thread, so createHandler must have been called. Any exception from
		// building or showing the toast is dropped.
		this._handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Toast.makeText(ctx, msg, duration).show();
				} catch (Exception e) {
				}
			}

		});
	}
}
