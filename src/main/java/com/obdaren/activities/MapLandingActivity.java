/*
 * Acts as the root tab screen. The first start with closed services opens the shared services,
 * builds the model, posts a notification and listens for GPS. It then adds four tabs and opens any
 * default map saved in preferences. The first start of each instance also shows a progress dialog
 * while VenueUpdater refreshes the venue list, reporting through the handler. Back with no
 * handlers and onDestroy both reach shutdown, which posts one teardown runnable that closes the
 * services and finishes. Activity results cover venue picks (104), filters (118), or go to the
 * model.
 */
package com.obdaren.activities;

import ObdaRen.Library.IRefAppSectionModelImpl;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.obdaren.gps.LocationUpdateReceiver;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.map.MapDownloaded;
import com.obdaren.mapdownloader.TabActivityDemo;
import com.obdaren.utility.VenueUpdater;
import com.obdaren.vo.VenueVO;

import java.util.HashMap;
import java.util.Map;

public class MapLandingActivity extends TabActivity implements LocationUpdateReceiver {

	/**
	 * Tab header that inflates indicatorLayout, puts the given drawable in its tab_image view and
	 * fixes its width; a height of -1 is LayoutParams.MATCH_PARENT.
	 */
	public static class MyTabIndicator extends RelativeLayout {
		public MyTabIndicator(Context context, int indicatorLayout, int imageLayout, int width) {
			super(context);

			View root = inflate(context, indicatorLayout, null);
			ImageView tv = (ImageView) root.findViewById(R.id.tab_image);
			tv.setImageResource(imageLayout);
			
			addView(root);
			RelativeLayout.LayoutParams params1 =  new RelativeLayout.LayoutParams(width, -1);
			setLayoutParams(params1);
			
		}
	}

	private final static String TAG = "MapLandingActivity";
	
	public final static String ITEM_TITLE = "title";
	public final static String ITEM_CAPTION = "caption";

	public static final int PROGRESS_DIALOG = 0;
	
	private final int REMOVE_FAVORITES = 0;

	/**
	 * These run in field order when the activity is constructed, so the application singleton must
	 * already exist, and each line reads from the one before it.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = this._application._servicesManager;
	private final ResourceManager _resources = this._services._resourceManager;

	private ListView _thisList;
	
	/**
	 * Keys are list positions as strings, so position 3 is looked up as "3".
	 */
	private HashMap<String,VenueVO> _listItems = new HashMap<String,VenueVO>();

	SplashDialog _splashDialog;
	
	/**
	 * Set once shutdown has posted its runnable, so further shutdown calls on this instance post
	 * nothing.
	 */
	Boolean _shuttingDown = false;

	/**
	 * Makes the venue update run only in the first onStart of this activity instance.
	 */
	boolean _mapLoaded = false;
	
	ImageView _filterImage;
	ImageView _feedbackImage;
	
	ProgressDialog _pbarDialog;

	VenueUpdater _venueUpdater;
	
	/**
	 * Receives progress from VenueUpdater, which gets this handler in onCreate; each message's
	 * data carries total, applied as the bar's progress, and complete. On completion the dialog is
	 * dismissed and the editing opened in onStart is ended, then listeners are notified.
	 */
	final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            
            boolean complete = msg.getData().getBoolean("complete");
            int total = msg.getData().getInt("total");
            
            // _pbarDialog is assigned in onCreateDialog before doUpdateVenues starts, so it is set
            // by the time messages arrive.
            _pbarDialog.setProgress(total);
            
            if (complete) {
            	dismissDialog(PROGRESS_DIALOG);
            		
            	MapLandingActivity.this._services._venueDataManager.endEditing();
            	MapLandingActivity.this._services._venueDataManager.notifyListChanged();
            }
        }
	};

	final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			VenueVO vo = MapLandingActivity.this._listItems.get(String.valueOf(position));
			MapLandingActivity.this.loadMap(vo);
		}
	};

    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // requestWindowFeature must come before setContentView, or Android throws.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
						
		_filterImage = (ImageView) findViewById(R.id.main_filter_img);
		_filterImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
					Intent i = new Intent(MapLandingActivity.this, CategoryFilterActivity.class);

					String[] catArray = new String[1];;
					// Collection.toArray fills the one-slot array when it fits and otherwise
					// returns a new array; with no categories the result has length 1 and holds
					// null.
					catArray = MapLandingActivity.this._services._venueDataManager._categories.toArray(catArray);
					i.putExtra("Categories", catArray);
					
					String[] filtArray = MapLandingActivity.this._services._venueDataManager.getFilter();
					i.putExtra("Filtered", filtArray);
					
					i.putExtra("ShowText", false);
					i.putExtra("Title", "Filter Maps");
					
					// Request code 118 comes back in onActivityResult, which applies and saves the
					// returned filter.
					MapLandingActivity.this.startActivityForResult(i, 118);
			
				
			}});

		_feedbackImage = (ImageView) findViewById(R.id.main_feedback_img);
		_feedbackImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
					Intent i = new Intent(MapLandingActivity.this, FeedbackActivity.class);
					MapLandingActivity.this.startActivity(i);			
				
			}});
		
		
          
		// The updater only starts work when onCreateDialog builds PROGRESS_DIALOG, after onStart
		// has called beginEditing.
		_venueUpdater = new VenueUpdater(this.handler, this);
		
    }
    

    /**
     * Needs the model already created, which construct does just before calling this.
     */
    public void initialize() {
    	
    	this.setTitle("");
    	
        	WindowManager wm = getWindowManager();
			Display windowDisplay = wm.getDefaultDisplay();

			DisplayMetrics metrics = ObdaRenApplication.getInstance()._servicesManager._displayMetrics;  
			
     		// getMetrics writes into the shared DisplayMetrics object in place; loadTabs later
     		// reads its density.
     		windowDisplay.getMetrics(metrics);
			ObdaRenApplication.getInstance()._servicesManager._model.setSize(windowDisplay.getWidth(), windowDisplay.getHeight());

        	_services.loadGlobalProperties(this);
		        	
    }
   
    
 
    /**
     * One-time start-up, run from onStart only while the services are not opened.
     */
    private void construct() {
    	
    	
    	ObdaRenApplication.getInstance()._servicesManager.open();
    	_application._servicesManager.registerBroadcastReceivers();
    	
    	_application._servicesManager._model = new IRefAppSectionModelImpl(this);
    	
    	initialize();
    	
		// Notification id 52344 must match the id that _shutdown removes.
		_application._servicesManager._notifier.createAppNotification("online", "com.obdaren.activities.MapLandingActivity", "KNOT Maps", "KNOT Maps is online", 52344);

    	
		// Registers this activity as a LocationUpdateReceiver; onDestroy removes it.
		_services._gpsUtility.addLocationListener(this, 10, 10);

    }
    
    
	/*
	 * Adds the map, distance, alphabetical and saved tabs.
	 */
	public void loadTabs(){
	   // Tab width is 50 density-independent pixels: at density 1.5 that is 75 pixels, truncated
	   // by the int cast.
	   int tabWidth = (int)(_services._displayMetrics.density * 50);	

	   TabHost tabs =getTabHost();


       TabHost.TabSpec googTab = tabs.newTabSpec("Map");
              Intent googIntent = new Intent(this,GoogleMapViewActivity.class);

       googTab.setContent(googIntent);
       
       googTab.setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_left, R.drawable.map_button, tabWidth));
       tabs.addTab(googTab);


              TabHost.TabSpec distTab = tabs.newTabSpec("Dist");
              

              Intent distIntent = new Intent(this, VenueListActivity.class);
              
              // The three list tabs all open VenueListActivity and differ only by mapsort: 0 for
              // Dist, 1 for Alpha, 2 for Recent.
              distIntent.putExtra("mapsort", 0);
              
              distTab.setContent(distIntent);
       
              distTab.setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_middle, R.drawable.sort_distance_button, tabWidth));
       tabs.addTab(distTab);

       
       TabHost.TabSpec alphaTab = tabs.newTabSpec("Alpha");
              Intent alphIntent = new Intent(this,VenueListActivity.class);
              alphIntent.putExtra("mapsort", 1);
              alphaTab.setContent(alphIntent);
       
       alphaTab.setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_middle, R.drawable.sort_alpha_button, tabWidth));
       tabs.addTab(alphaTab);
       
       TabHost.TabSpec recentTab = tabs.newTabSpec("Recent");

              Intent recentIntent = new Intent(this,VenueListActivity.class);
              recentIntent.putExtra("mapsort", 2);
              
              recentTab.setContent(recentIntent);

  recentTab.setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_right, R.drawable.saved_button, tabWidth));

       tabs.addTab(recentTab);
       // Selects the Map tab, the first one added.
       setDefaultTab(0);

	}
	 
	/**
	 * Android builds a managed dialog once per id on its first showDialog and reuses it, so the
	 * venue update starts here only the first time PROGRESS_DIALOG is shown; any other id gets
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) { 
		Dialog dialog = null;
		
		switch(id) { 
	          case PROGRESS_DIALOG:
	        	  
	              _pbarDialog = new ProgressDialog(this); 
	              
	              // Not cancelable, so the dialog stays up until the handler dismisses it on the
	              // complete message.
	              _pbarDialog.setCancelable(false);
	              
	              _pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
	              _pbarDialog.setMessage("Updating map list..." );
	              dialog = _pbarDialog;
	              
	              _venueUpdater.doUpdateVenues();
	              
	              break;
	       default:
	              dialog = null; 
		} 
		  
		return dialog;
	}
	
	
	@Override
	public void onStart() {

		
		
		// Done on every start, before super, so the services handler and root activity point at
		// this instance.
		_application._servicesManager.createHandler();

		_application._servicesManager._rootActivity = this;

		super.onStart();
		
		// A start with closed services does the full setup; a later start whose tab host is empty
		// only rebuilds the tabs.
		if (!_services._opened) {
			construct();

			this._venueUpdater.updateBaseUrl();
			
			loadTabs();
			
			// The empty-string default means no default map, and both the null check and the empty
			// check skip loading.
			String defaultLocation = _application._servicesManager._preferences.getString("defaultmaps", "");
			if (defaultLocation != null) {
				if (!defaultLocation.equals("")) {
					loadMap(defaultLocation);
				}
			}
		} else if (getTabHost().getTabWidget().getTabCount() == 0) {
			loadTabs();
		}
		
		if (!_mapLoaded) {
			_mapLoaded = true;
			
	        // Paired with endEditing in the handler once the update reports complete.
	        this._services._venueDataManager.beginEditing();
						
			showDialog(PROGRESS_DIALOG);
		}
		
        
	}
	
	
	
	public void loadMap(VenueVO vo) {
		loadMap(vo._UUID);
	}

	public void loadMap(String uuid) {

		Intent i = new Intent(this, MapActivity.class);
		i.putExtra("uuid", uuid);
		
		// Marks the MapDownloaded singleton as loading before MapActivity starts.
		MapDownloaded.getInstance(this)._isLoading = true;
		
		this.startActivity(i);
		

	}
	
	/**
	 * Builds a row map with the title under ITEM_TITLE and the caption under ITEM_CAPTION.
	 */
	public Map<String, ?> createItem(String title, String caption) {
	    Map<String, String> item = new HashMap<String, String>();
	    item.put(ITEM_TITLE, title);
	    item.put(ITEM_CAPTION, caption);
	    return item;
	  }
	
	  
	@Override
	public void onDestroy() {
		// The listener is removed before shutdown. Because shutdown only posts to the services
		// handler, the teardown runs after onDestroy returns.
		_services._gpsUtility.removeLocationListener(this);
		
		this.shutdown();
		
		this._venueUpdater = null;
		
		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		
		// finish only marks the activity to close, so super.onResume still runs after it, as
		// Android requires.
		if (_application._servicesManager._finishNow) {
			finish();
		}
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
	   // Ends the Flurry session on every stop.
	   FlurryAgent.onEndSession(	this);			
	   super.onStop();
	}
	
	/**
	 * Code 104 is read back as a venue selection; codes 116, 107 and 108 below fall through to the
	 * model in onActivityResult.
	 */
	private void startVenueIntent() {
		Intent i = new Intent(this, VenueListActivity.class);
		startActivityForResult(i, 104);
	}
	
	private void startGoogleMapsIntent() {
		Intent i = new Intent(this, TabActivityDemo.class);
		startActivityForResult(i, 116);
	}
	
	private void startXMPPAccountIntent() {
		Intent i = new Intent(this, XMPPAccount.class);
		startActivityForResult(i, 107);
	}

	private void startXMPPLoginIntent() {
		Intent i = new Intent(this, XMPPLogin.class);
		startActivityForResult(i, 108);
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 104) {
				// The result carries an index into _venueDataManager._items, and -1 means nothing
				// was chosen.
				int position = data.getIntExtra("selectedVenue", -1);

				if (position != -1) {
					VenueVO vo = this._services._venueDataManager._items.get(position);
					this.loadMap(vo);					
				}
				
			} else if (requestCode == 118) {

				String[] filtered = data.getStringArrayExtra("Filtered");
				_services._venueDataManager.setFilter(filtered);
				// The filter is saved straight away, so it persists beyond this session.
				_services._venueDataManager.saveBinary(this);
			
			} else {
				ObdaRenApplication app = ObdaRenApplication.getInstance();
				// Any other code, including 116, 107, 108 and 120, is forwarded to the shared
				// model.
				app._servicesManager._model.onActivityResult(requestCode, resultCode, data);
			}
		}
		else {
		
			// When a screen other than the filter returns without RESULT_OK and there are no
			// recent or favorite maps, the root activity finishes.
			if (requestCode != 118) {
							
				MapDownloaded loaded = MapDownloaded.getInstance(this);

				if (loaded._recent.size() == 0 && loaded._favorite.size() == 0) {
					this.finish();				
				}
				
			}
			
		}
		
	}	
	
	// Back key goes to the topmost back key handler, or shuts the app down when there is none
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	    {

		 	if(keyCode == KeyEvent.KEYCODE_BACK)
	         {
			 	
			 	// With no handlers stacked, shutdown is posted and super.onKeyDown still runs
			 	// below.
			 	if (!(_application._servicesManager._backKeyHandlerStack.size() > 0)) {
			 		this.shutdown();
			 	} else {
			 		
			 		// Only the top handler sees the key (peek, not pop) and its result is returned
			 		// directly, skipping super.
			 		return _application._servicesManager._backKeyHandlerStack.peek().handleBackKey();
			 		

			 	}		 	 	
	         }
	                          
	           return super.onKeyDown(keyCode, event);   
	     }

	
	private void shutdown() {

		// Ensures a back press followed by onDestroy posts the teardown only once.
		synchronized (_shuttingDown) {
			
			if (_shuttingDown) {
				
			} else {
				if (!_shuttingDown) {
					this._application._servicesManager._handler.post(_shutdown);

					_shuttingDown = true;
				}
			}
		}
		
	}
	
	/**
	 * Each teardown step has its own try, so a failure is reported to Flurry by exception class
	 * name and the later steps still run; finish always comes last.
	 */
	final Runnable _shutdown = new Runnable() {
		
		@Override
		public void run() {
			
			try {
				MapLandingActivity.this._application._doNotRebuild = false;
			} catch (Exception e) {
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}
			try {
				MapLandingActivity.this._application._servicesManager._notifier.removeAppNotification(52344);
			} catch (Exception e) {
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}
			try {
				MapLandingActivity.this._application._servicesManager.unregisterBroadcastReceivers();
			} catch (Exception e) {
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}
			try {
				MapLandingActivity.this._application._servicesManager.close();
			} catch (Exception e) {
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}

			MapLandingActivity.this.finish();
		}
		
	};


	@Override
	public void locationUpdated(Location location) {

		// Stores the latest fix's latitude and longitude on the shared GPS utility for other code
		// to read.
		this._services._gpsUtility.set_lastLat(location.getLatitude());
		this._services._gpsUtility.set_lastLon(location.getLongitude());

	}
	

}
