/*
 * Shows one venue's information grid and its map in a two-page ViewAnimator, and fetches and loads
 * the map data first. onCreate reads the venue UUID from the intent. If the map is not installed,
 * it shows the download dialog, whose creation starts a ProgressThread that fetches a zip and then
 * posts the _loadMap runnable; otherwise _loadMap is posted at once. _loadMap calls loadMap, which
 * fills the CustomMapLoadManager from the zip entries or from installed binary files. The loader's
 * callbacks then select the first level, record the venue as recent and, once info types arrive,
 * fill the grid and ad views.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.flurry.android.FlurryAgent;
import com.obdaren.adapters.InformationGridAdapter;
import com.obdaren.dataitems.CustomMapLoadManager;
import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.dataitems.IMapController;
import com.obdaren.datamanager.InformationDataManager;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.map.MapDownloaded;
import com.obdaren.tasks.TaskCompleteListener;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.vo.InformationAdItem;
import com.obdaren.vo.InformationType;
import com.obdaren.vo.VenueVO;
import com.obdaren.widgets.ImageGalleryView;
import com.obdaren.widgets.InformationAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapActivity extends Activity implements IMapController {
	private static final String TAG = "MapActivity";
	
	
	/**
	 * Dialog ids passed to showDialog and dismissDialog and dispatched in onCreateDialog.
	 */
	public static final int PROGRESS_DIALOG = 0;
	public static final int PROGRESS_DIALOG_IND = 1;
	public static final int PROGRESS_DIRECTIONS_IND = 2;

	/**
	 * Horizontal download progress bar; set in onCreateDialog and updated only through handler.
	 */
	ProgressDialog _pbarDialog;
	/**
	 * Shared by both indeterminate dialogs, so it refers to whichever of the two was created last.
	 */
	ProgressDialog _initiMapDialog;
	ProgressThread _progressThread;
	
	private ViewAnimator _viewAnimator;
	private DataItemCustomMap _map;
	DisplayPanel _panel;
	
	/**
	 * These three are resolved once when the activity is constructed, so later replacement of the
	 * services manager is not seen here.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final MapItemDataManager _mapItemManager = _services._mapItemDataManager;
	
	
	/**
	 * Counts and items come straight from the information data manager's current ad list on each
	 * call, so notifyDataSetChanged is enough to pick up new ads.
	 */
	public class InformationAdAdapter extends BaseAdapter {
		private final InformationDataManager _informationDataManager = ObdaRenApplication.getInstance()._servicesManager._informationDataManager;
		Context _context;
		
		public InformationAdAdapter(Context ctx) {
			_context = ctx;
		}
		
		@Override
		public int getCount() {
			return _informationDataManager.getAdItems().size();
		}

		@Override
		public Object getItem(int position) {
			return _informationDataManager.getAdItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
	
	InformationAdAdapter _adAdapter;
	CheckBox _setAsDefault;
	CheckBox _autoLaunchMap;
	ImageGalleryView _gridView;
	InformationGridAdapter _adapter;
	RelativeLayout _adLayout;
	InformationAdView _adView;
	String _sUUID;
	
	/**
	 * Built on the thread that constructs the activity, the main thread, so handleMessage runs on
	 * the UI thread and may touch the dialog even though ProgressThread sends from a worker
	 * thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The "total" value is a percentage from 0 to 100 produced by downloadMap.
			int total = msg.getData().getInt("total");
			_pbarDialog.setProgress(total);
		}
	};

	/**
	 * Cancelling the download dialog stops the download loop at its next read, then closes the
	 * whole activity, because there is no map to show without the data.
	 */
	DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (_progressThread != null) {
				_progressThread.cancel();
			}
			
			try {
				dialog.dismiss();
			} catch (Exception e) { }
			
			MapActivity.this.finish();
		}
		
	};
	
	
	SplashDialog _splashDialog;
	 
	CustomMapLoadManager _loader;
	

	/**
	 * Worker thread that downloads the venue zip into app-private storage, reports progress
	 * through the UI handler and hands off to _loadMap on success. _failed starts true and is
	 * cleared only after the whole file was written.
	 */
	public class ProgressThread extends Thread {
		Handler _handler;
		VenueVO _venue;
		boolean _continue = true;
		Context _context;
		boolean _failed = true;
		
		public void setState(int state) {
		}

		ProgressThread(Handler h, VenueVO venue, Context context) {
			_handler = h;
			_venue = venue;
			_context = context;
			_continue = true;
		}
		
		/**
		 * Only sets a flag; the download loop checks it after each read, so a blocking read still
		 * finishes first.
		 */
		public void cancel() {
			_continue = false;
		}
		
		
		/**
		 * Fetches <Domain>/<uuid>/<uuid>.zip and stores it as <uuid>.zip in the private files
		 * directory, which is where loadMap later opens it with openFileInput.
		 */
		public boolean downloadMap(String sUUID) {
			try {
				String filename = sUUID+".zip";
				String baseUrl = _services._preferences.getString("Domain") + "/" + sUUID + "/";
				URL uri = new URL((new StringBuilder(baseUrl)).append(filename).toString());
				HttpURLConnection con = (HttpURLConnection)uri.openConnection();
				// The length is kept as a double so the percentage below uses floating-point
				// division.
				double sizeOfDownload = con.getContentLength();
				// A missing or zero length skips the download entirely and leaves _failed true,
				// which run reports as an error.
				if (sizeOfDownload > 0.0) {
					InputStream input = con.getInputStream();
					 
					FileOutputStream fDownload;
					fDownload = _context.openFileOutput(filename, Context.MODE_PRIVATE);
					
					double totalDownload = 0.0;
					byte[] bufDownload = new byte[5096];
					 
					int lenDownload;
					while ((lenDownload = input.read(bufDownload)) > 0) {
						if (!_continue) {
							break;
						}
						fDownload.write(bufDownload, 0, lenDownload);
						totalDownload += (double)lenDownload;
						// Worked example: a 10000-byte file after 500 bytes gives (500/10000)*100
						// = 5, so a message is sent; at 700 bytes the value is 7 and nothing is
						// sent. Several reads can land on the same multiple of 5, so the same
						// value may be sent more than once.
						int percentComplete = (int)((totalDownload / sizeOfDownload) * 100.0);
						if (percentComplete % 5 == 0) {
							Message msg = handler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("total", percentComplete);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
					{
					// Forces the bar to 100 once the loop ends, whether it ended at end of stream
					// or on cancel.
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("total", 100);
					msg.setData(b);
					handler.sendMessage(msg); 
					}
					
					fDownload.flush();
					fDownload.close();
					input.close();
					
					// Reached after a cancelled loop as well, so a cancel leaves _failed false.
					_failed = false;
				}
				// Reached only when no exception occurred; any exception jumps straight to the
				// empty catch with _failed still true.
				con.disconnect();
		    } catch(Exception e) {
		    }
			
		    try {
		    	// It is dismissed on success, failure and cancel alike, and the exception is
		    	// swallowed in case the dialog is already gone.
		    	dismissDialog(PROGRESS_DIALOG);
		    } catch(Exception e) { }
		    // A cancel always yields false; otherwise the result is true exactly when the file was
		    // fully written.
		    return _continue ? !_failed : false;
		}

		/**
		 * Three outcomes: success posts the map load; a failure posts an error alert that finishes
		 * the activity; a cancel that finished the loop sets _failed false and does nothing more
		 * here, since onCancel already finishes the activity.
		 */
		public void run() {
			if (downloadMap(_venue._UUID)) {
				// The venue must be configured before posting, because _loadMap reads _venue when
				// it runs on the UI thread.
				_loadMap.configure(_venue);
				_panel.post(_loadMap);
				_handler = null;
				_venue = null;
				_context = null;
			} else if (_failed){
				// The alert is built on the UI thread through the panel's message queue, since
				// dialogs cannot be shown from this worker thread.
				_panel.post(new Runnable() {
					@Override
					public void run() {
						// Uses _context, which is still set here because it is cleared only in the
						// OK handler below.
						AlertDialog ad = new AlertDialog.Builder(_context).create();
						ad.setCancelable(false); // This blocks the 'BACK' button
						ad.setMessage("Error downloading map");
						ad.setButton("OK", new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        dialog.dismiss();
						        _handler = null;
								_venue = null;
								_context = null;
								MapActivity.this.finish();
						    }
						});
						ad.show();
					}
				});
			}
			
		}
	}
	
	/**
	 * Runnable holding the venue to load; configure must be called before posting, and completed
	 * drops the reference after each run.
	 */
	private abstract class LoadMap implements Runnable {
		VenueVO _venue;
		boolean _configured = false;
		
		public void configure(VenueVO venue) {
			_venue = venue;
			_configured = true;
		}
		
		void completed() {
			_venue = null;
		}
	}
	
	
	/**
	 * Negative positions stand for fixed entries: -1 opens the map page, -2 opens XMPP login, -3
	 * turns off auto-login and disconnects. Zero and above index the adapter's InformationType
	 * items.
	 */
	final ImageGalleryView.ImageItemClicked _galleryItemClicked = new ImageGalleryView.ImageItemClicked() {

		@Override
		public void onItemClicked(BaseAdapter adapter, int position) {
			if (position == -1) {
				showMap(true);
			} else if (position == -2) {
				Intent i = new Intent(MapActivity.this, XMPPLogin.class);
				MapActivity.this.startActivity(i);
			} else if (position == -3) {
				_services._preferences.savePreference("autologin", false);
				_services._jabberConnection.disconnect();
			} else if (position >= 0) {
				InformationType typeData = ((InformationType)adapter.getItem(position));
				// A single-item type opens its details directly with request 120, which
				// onActivityResult answers with showMap(false); other types open the tab list with
				// request 122.
				if (typeData.isSingle) {
					Intent intent = new Intent(MapActivity.this, InformationDetailsActivity.class);
					intent.putExtra("id", 0);
					intent.putExtra("infotype", typeData.name);
					intent.putExtra("url", typeData.file);
					intent.putExtra("mapitem", typeData.mapItem);
					MapActivity.this.startActivityForResult(intent, 120);
				} else {
					Intent i = new Intent(MapActivity.this, InformationListTabsActivity.class);
					i.putExtra("infotype", typeData.name);
					MapActivity.this.startActivityForResult(i, 122);
				}
			}
		}
		
	};

	final AdapterView.OnItemClickListener _itemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> adapter, View v, int position, long id) {
			InformationType typeData = (InformationType)adapter.getItemAtPosition(position);
			// The entry named "Map" switches pages instead of opening a list.
			if (typeData.name.equals("Map")) {
				showMap(true);
			} else {
				Intent i = new Intent(MapActivity.this, InformationListTabsActivity.class);
				i.putExtra("infotype", typeData.name);
				MapActivity.this.startActivityForResult(i, 122);
			}
		}
	}; 
	
	JabberConnection.ConnectionStatusListener _connectinoStatus = new JabberConnection.ConnectionStatusListener() {

		@Override
		public void goOnline() {
			// Online and offline both read the connection's current state instead of assuming it,
			// so the grid shows the actual status.
			_gridView.setSignedIn(_services._jabberConnection.isOnline());
		}

		@Override
		public void goOffline() {
			_gridView.setSignedIn(_services._jabberConnection.isOnline());
		}

		@Override
		public void onReconnecting() {
		}
		
		@Override
		public void onConnecting() {
		}
		
		@Override
		public void onAuthenticationFail() {
		}
		
		@Override
		public void onConnectionFail() {
		}
	};
	
	
	/**
	 * Loader callbacks driving the rest of startup once map data is in place.
	 */
	CustomMapLoadManager.ILoaderEvents _loaderEvents = new CustomMapLoadManager.ILoaderEvents() {

		@Override
		public void onMapDataReady() {
			
			// Shows the level stored under id 0 of the level map, then adds this venue to the
			// recent-maps list.
			_map.switchLayer(_mapItemManager._levelItemsById.get(0).name, true);
			MapDownloaded map = MapDownloaded.getInstance(MapActivity.this);
			map.addRecent(MapActivity.this, _mapItemManager.getCurrentVenue());
		}

		@Override
		public void onFullComplete() {
			// Announces presence and refreshes the event base URL before fetching info.xml, since
			// the URL is built from that base.
			_services._jabberConnection.sendAvailable();
			_services._eventUpdater.updateBaseUrl();
			_services._informationDataManager.updateTypeAsync(_services.getCurrentUUID(), _services._eventUpdater._baseUrl + "info.xml", false, new TaskCompleteListener() {
				public void onComplete() {
					// Closes the "Initializing Map" dialog opened in _loadMap; this is the success
					// path for that dialog.
					dismissDialog(PROGRESS_DIALOG_IND);
					// Deletes the downloaded zip only now, after all loading that reads it has
					// finished.
					String filename = getFilesDir().getAbsolutePath() + "/";
					filename += _loader._sUUID + ".zip";
					File tmpFile = new File(filename);
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					_adapter.notifyDataSetChanged();
					// The ad area starts GONE in onCreate and is shown only once at least one ad
					// exists.
					if (_adAdapter.getCount() > 0) {
						_adLayout.setVisibility(View.VISIBLE);
					}
					// The ad view needs the venue UUID before start so it refers to this venue's
					// ads.
					_adView._uuid = _loader._sUUID;
					_adView.setAdapter(_adAdapter);
					_gridView.setAdapter(_adapter);
					_gridView.setSignedIn(_services._jabberConnection.isOnline());
					_adView.start();
				}
			}, MapActivity.this);
		}

		@Override
		public void onConfiguration() {
			_services._eventUpdater.updateBaseUrl();
			// The info.xml fetch here has an empty completion callback; grid and ad views are
			// refreshed only in onFullComplete.
			_services._informationDataManager.updateTypeAsync(_services.getCurrentUUID(), _services._eventUpdater._baseUrl + "info.xml", false, new TaskCompleteListener() {
				@Override
				public void onComplete() {
				}
			}, MapActivity.this);
			_loader.loadEvents(true);
			_services._eventUpdater.updateBaseUrl();
			_loader.loadEvents(true);
		}
		
	};
	

	/**
	 * Runs on the UI thread via _panel.post. Any exception from loadMap, including wrapped IO
	 * errors, closes the init dialog, reports to Flurry and shows an alert that finishes the
	 * activity.
	 */
	private final LoadMap _loadMap = new LoadMap() {
	
		@Override
		public void run() {
			try {
				// PROGRESS_DIALOG_IND is not cancelable. On success it is dismissed in
				// onFullComplete; on failure it is dismissed here.
				showDialog(PROGRESS_DIALOG_IND);
				loadMap(_venue);
				
			} catch (Exception e) {
				// Reports an empty message argument with the exception message as the third value.
				FlurryAgent.onError(TAG, "", e.getMessage());
				dismissDialog(PROGRESS_DIALOG_IND);
				_panel.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog ad = new AlertDialog.Builder(MapActivity.this).create();
						ad.setCancelable(false); // This blocks the 'BACK' button
						ad.setMessage("Error loading map");
						ad.setButton("OK", new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        dialog.dismiss();
						        MapActivity.this.finish();
						    }
						});
						ad.show();
					}
				});
				
			} finally {
				// Runs on success and failure alike, so the venue reference never outlives one
				// run.
				completed();
			}
		}
		
	};


	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case PROGRESS_DIALOG:
			_pbarDialog = new ProgressDialog(this);
			_pbarDialog.setOnCancelListener(onCancel);
			_pbarDialog.setCancelable(true);
			_pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Reads the loader's venue, so _loader must be created before
			// showDialog(PROGRESS_DIALOG) is called in onCreate.
			_pbarDialog.setMessage("Downloading " + _loader._venue._name + "...");
			_progressThread = new ProgressThread(handler, _loader._venue, this);
			_progressThread.start();
			dialog = _pbarDialog;
			break;
		case PROGRESS_DIALOG_IND:
			_initiMapDialog = ProgressDialog.show(this, "", "Initializing Map...", true);
			_initiMapDialog.setCancelable(false); 
			dialog = _initiMapDialog;
			break;
		case PROGRESS_DIRECTIONS_IND:
			_initiMapDialog = ProgressDialog.show(this, "", "Generating Route...", true);
			_initiMapDialog.setCancelable(false); 
			dialog = _initiMapDialog;
			break;
		// Unknown ids return null, which the Activity treats as no dialog.
		default:
			dialog = null;
		}
		return dialog;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		_sUUID = intent.getExtras().getString("uuid");
		VenueVO vo = _application._servicesManager._venueDataManager._itemHash.get(_sUUID);
		_panel = new DisplayPanel(this, 1, "");
		// The Jabber connection keeps this activity as its context from here on.
		_application._servicesManager._jabberConnection.setContext(this);
		_map = new DataItemCustomMap(this, true);

		final LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View gridView = inflater.inflate(R.layout.information_grid, null);
		_gridView = (ImageGalleryView)gridView.findViewById(R.id.information_grid);
		_gridView.setOnItemClickListener(_galleryItemClicked);
		_adView = (InformationAdView)gridView.findViewById(R.id.information_grid_adview);
		// Stroke width is 3 density-independent pixels converted to pixels, e.g. density 2.0 gives
		// 6.
		_adView.setStrokeWidth(3 * _services._displayMetrics.density);
		_adLayout = (RelativeLayout)gridView.findViewById(R.id.information_grid_weblayout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)_adLayout.getLayoutParams();
		_adLayout.setVisibility(View.GONE);
		_adAdapter = new InformationAdAdapter(this);
		// On finger-up, opens the currently shown ad's details with request 120. Returning false
		// lets the ad view go on handling the touch.
		_adView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					InformationAdItem currAd = _adView.getCurrAd();
					Intent intent = new Intent(MapActivity.this, InformationDetailsActivity.class);
					intent.putExtra("id", 0);
					intent.putExtra("infotype", currAd.name);
					intent.putExtra("url", currAd.detailsUrl);
					intent.putExtra("mapitem", currAd.mapItem);
					MapActivity.this.startActivityForResult(intent, 120);
				}
				return false;
			}
		});
		
		TextView titleView = (TextView)gridView.findViewById(R.id.information_grid_title);
		titleView.setText(vo._name);
		_setAsDefault = (CheckBox)gridView.findViewById(R.id.information_grid_load_on_start);
		// Checked stores this venue's UUID as the default map; unchecking overwrites that
		// preference.
		_setAsDefault.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				_services._preferences.savePreference("defaultmaps", isChecked ? _sUUID : "");
			}
			
		});
		_autoLaunchMap = (CheckBox)gridView.findViewById(R.id.information_grid_launch_map);
		_autoLaunchMap.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				_services._preferences.savePreference("mapstartup", isChecked);
			}
		});
		
		String defaultLocation = _services._preferences.getString("defaultmaps");
		// Restores the checkbox from the saved preference; since the listener is already attached,
		// checking it here also saves the same UUID again.
		if (defaultLocation != null && defaultLocation != "" && defaultLocation.equals(_sUUID)) {
			_setAsDefault.setChecked(true);
		} else {
			_setAsDefault.setChecked(false);
		}
		boolean autoLaunch = _services._preferences.getBoolean("mapstartup", false);
		_autoLaunchMap.setChecked(autoLaunch);
		
		_adapter = new InformationGridAdapter(this);

		_viewAnimator = new ViewAnimator(this);
		
		setTitle(vo._name);

		if (_loader != null) {
			_loader.clear();
		}
		// The loader is tied to this venue and to _loaderEvents, and reset before any download or
		// load begins.
		_loader = new CustomMapLoadManager(this, _loaderEvents, vo, true);
		
		_loader.reset();
		
		// Chooses between downloading first and loading at once; the installed-maps check is
		// repeated inside loadMap to choose zip or binary input.
		if (!MapFilePaths.getInstalledMaps(this).contains(vo._UUID)) {
			showDialog(PROGRESS_DIALOG);
		} else {
			_loadMap.configure(vo);
			_panel.post(_loadMap);
		}
		
		// Page order matters: the grid is child 0 and the panel holding the map is child 1, which
		// showMap and hideMap rely on.
		_panel.add(_map);
		_viewAnimator.addView(gridView);
		_viewAnimator.addView(_panel);
		_map.setIsVisisble(false);
		
		// With auto-launch set, the map page opens immediately without animation.
		if (autoLaunch) {
			showMap(false);
		}
		
		setContentView(_viewAnimator);
	}
	
	/**
	 * While started, this activity is the services manager's map controller and receives
	 * connection status changes; onStop undoes both.
	 */
	@Override
	protected void onStart() {
		_services._mapController = this;
		_gridView.rebuild();
		_services._jabberConnection.addConnectionStatusListner(_connectinoStatus);
		// Restarts ad rotation, which onStop stops.
		_adView.start();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Each teardown step has its own try so that a failure in one does not skip the other or
		// super.onStop.
		try {
			_adView.stop();
		} catch(Exception e) { }
		try {
			_services._mapController = null;
			_services._jabberConnection.removeConnectionStatusListner(_connectinoStatus);
		} catch(Exception e) { }
		super.onStop();
	}

	@Override
	protected void onResume() {
		if(_map != null) {
			_map.onResume();
		}
		super.onResume();
	}
	
	
	@Override
	public boolean showMap(boolean animate) {
		if (_viewAnimator.getChildAt(1) != _viewAnimator.getCurrentView()) {
			if (animate) {
				_viewAnimator.setInAnimation(this, R.anim.push_left_in);
				_viewAnimator.setOutAnimation(this, R.anim.push_left_out);
			} else {
				_viewAnimator.setInAnimation(null);
				_viewAnimator.setOutAnimation(null);
			}
			_viewAnimator.showNext();
			_map.setIsVisisble(true);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hideMap(boolean animate) {
		if (_viewAnimator.getChildAt(0) != _viewAnimator.getCurrentView()) {
			if (animate) {
				_viewAnimator.setInAnimation(this, R.anim.push_right_in);
				_viewAnimator.setOutAnimation(this, R.anim.push_right_out);
			} else {
				_viewAnimator.setInAnimation(null);
				_viewAnimator.setOutAnimation(null);
			}
			_viewAnimator.showPrevious();
			_map.setIsVisisble(false);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Loads all map data for the venue into the loader on the calling thread. Switching to the
	 * venue already loaded only marks the loader complete; any other venue clears current data,
	 * stores the UUID as the active map and reloads. Checked failures come out as
	 * RuntimeException.
	 */
	public void loadMap(VenueVO vo) {
		VenueVO prevVenue =  _mapItemManager.getCurrentVenue();
		String prevUUID = _mapItemManager.getCurrentUUID();
		
		if (prevVenue != null && prevUUID.equals(vo._UUID)) {
			// If we are switching to the map we are already on
			_loader.setComplete();
		} else {
			_services._informationDataManager.clear();
			_services._friendDataManager.resetLocations();
			
			// The new UUID
			String sUUID = vo._UUID;
			// Save this as the current active map
			_services._preferences.savePreference("UUID", sUUID);
			
			_map.updateMenuFromVenue();
			
			try {
				
				// Stop handling map
				_mapItemManager._graphStorage.clear();
				_mapItemManager.close();
				
				_map.clearMenues();
				
				_mapItemManager.setCurrentVenue(vo);
				_services._markerDataManager.initialLoad(sUUID);

					_loader._configuration = true;
					_services._eventUpdater.updateBaseUrl();
					_loader.loadEvents(true);
				
				if (!MapFilePaths.getInstalledMaps(this).contains(sUUID)) {
					// Not installed yet: load from the downloaded zip
					String filename = sUUID+".zip";
					 
					InputStream input = openFileInput(filename);
					
					ZipInputStream zipFile = new ZipInputStream(input);
					ZipEntry entry = null;
					// ZipInputStream yields one entry at a time; each loader stream method reads
					// from the current entry only. Entries are matched by name substring, so a
					// path prefix inside the zip does not matter.
					while ((entry = zipFile.getNextEntry()) != null)
					{
						String sname = entry.getName();
						if (sname.contains("vertices.xml")) {
							_loader.loadVertecesStream(zipFile);
						} else if (sname.contains("edges.xml")) {
							_loader.loadEdgesStream(zipFile);
						} else if (sname.contains("items.xml")) {
							// Map items
							_loader.loadMapItemsStream(zipFile);
						} else if ((sname.contains("levels.xml") || sname.contains("categories-en.xml") || sname.contains("configuration") || sname.contains(".jpg"))) {
							// Files are written into the venue's map directory under the last path
							// segment only, so folder structure inside the zip is flattened.
							String[] imagename = sname.split("/"); 
							String imageFilename = MapFilePaths.getMapDirectoryFile(this, sUUID, imagename[imagename.length - 1]);
							FileOutputStream fOut = new FileOutputStream(imageFilename);
							byte[] buf = new byte[2096];
							int len;
							while ((len = (zipFile.read(buf))) > 0) {
								fOut.write(buf, 0, len);
							}
							fOut.flush();
							fOut.close();
							// Categories and levels are parsed from the copied file after it is
							// closed, not from the zip stream.
							if (sname.contains("categories-en.xml")) {
								_loader.loadCategoriesXML();
							} else if (sname.contains("levels.xml")) {
								_loader.loadLevelsXML();
							} else if (sname.contains("configuration")) {
								
							}
						}
					}
					
					zipFile.close();
	
				} else {
				
					// Site image
					_loader._images = true;
					
					{
						// Load map items
						_loader.loadMapItemsBinary();
					}
					
					if (_services.navigateEnabled()) {
						// Load edges
						_loader.loadEdgesBinary();

						// Load vertices
						_loader.loadVerticesBinary();
					} else {
						// Without navigation, graph data is not loaded but its flags are set, so
						// the completion check does not wait for it.
						_loader._verteces = true;
						_loader._edges = true;
					}
					
					// Load categories - only for this site
					_loader.loadCategoriesBinary();
					
					_loader.loadLevelsXML();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			
			// The flag is set and checked under the loader's lock so completion is seen
			// consistently by other loading threads.
			synchronized (_loader._syncObject) {
				_loader._mapComplete = true;
				_loader.checkComplete();
			}
		}
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The grid is rebuilt for the new screen configuration.
		_gridView.rebuild();
	}

	Menu _menu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		_menu = menu;
		super.onCreateOptionsMenu(menu);
		// The panel adds its own menu options; the map's visibility is then set again to its
		// current value once the menu exists.
		_panel.registerMenuOptions(menu);
		_map.setIsVisisble(_map.getIsVisible());
		return true;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 121) {
				showMap(true);
			} else if(requestCode == 120) {
				showMap(false);
			} else {
				ObdaRenApplication.getInstance()._servicesManager._model.onActivityResult(requestCode, resultCode, data);
			}
		} else {
    		if (_services._informationDataManager._showMapOnInfoActivityFinishHack){
    			showMap(false);
    		}
    	}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (ObdaRenApplication.getInstance()._servicesManager._backKeyHandlerStack.size() > 0) {
				return ObdaRenApplication.getInstance()._servicesManager._backKeyHandlerStack.peek().handleBackKey();
			}
			
			if (hideMap(true)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		
		try {
			if (_map != null) {
				_map.shutdown();
				_map = null;
			}
		} catch (Exception e) {}
		
		
		try {
			if (_loader != null) {
				_loader.clear();
				_loader = null;
			}
		} catch (Exception e) {}
		
		try {
			if (_application._servicesManager._jabberConnection != null) {
				_application._servicesManager._jabberConnection.setShutdown(false);
			}
		} catch(Exception e) {}
		
		super.onDestroy();
	}
}
