/*
 * Starts and stops the app's shared services around the life of this activity. In onStart, unless
 * the application's _doNotRebuild flag is set, it shows a splash dialog and posts _startup to the
 * shared handler. _startup runs construct(), makes the resulting panel the content and sets
 * _doNotRebuild, so a later onStart does not rebuild. The back key first goes to the top handler
 * on the services' back-key stack. Otherwise, as on destroy, shutdown() posts _shutdown, which
 * clears the flag, releases services and finishes the activity.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.DataItem.IRefAppDataItemListener;
import ObdaRen.Library.IRefAppSectionModel;
import ObdaRen.Library.IRefAppSectionModelImpl;
import ObdaRen.Library.IRefAppView;
import ObdaRen.Library.Reader.DataReader;
import ObdaRen.Library.RefAppControlImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.dataitems.IDataReader;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.lang.reflect.Constructor;

/**
 * Root activity: builds the section model, reader and control, shows panel 2, starts the model
 * thread, and tears it all down on shutdown.
 */
public class PersonalityPanelActivity extends Activity implements IRefAppView, IRefAppDataItemListener
{
	private static final String TAG = "PersonalityPanelActivity";
	final Handler mHandler = new Handler();
	DisplayPanel _panel;
	LinearLayout _mainLayout;
	Menu _menu;
	SplashDialog _splashDialog;
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
	 * Needs _model to exist already. Registers this view as a model observer and creates the
	 * shared control for the model and this view. It also fills the shared display metrics and
	 * passes the screen width and height to the model.
	 */
	public void initialize()
	{
		setTitle("");
		ObdaRenApplication.getInstance()._servicesManager._model.AddObserver(this);
		ObdaRenApplication.getInstance()._servicesManager._control = new RefAppControlImpl(ObdaRenApplication.getInstance()._servicesManager._model, this);
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		d.getMetrics(ObdaRenApplication.getInstance()._servicesManager._displayMetrics);
		ObdaRenApplication.getInstance()._servicesManager._model.setSize(d.getWidth(), d.getHeight());
	}

	/**
	 * The model sets these flags through the callbacks below. updateUI clears only m_bLoadNewList
	 * and m_bLoadChildren.
	 */
	boolean m_bLoadChildren = false;
	boolean m_bLoadNewList = false;
	boolean m_bLoadData = false;
	
	boolean m_bReloadList=false;
	
	public void OnItemChange(IRefAppDataItemImpl DataItem)
	{
		
	}
	public void update(IRefAppSectionModel Model)
	{
		
	}
	public void setLoadChildren()
	{ 
		m_bLoadChildren = true;  
		
	}
	public void setLoadNewList()
	{
		m_bLoadNewList = true;
	}
	public void setLoadData()
	{
		m_bLoadData = true;
	}
	public void ReloadList()
	{
		m_bReloadList = true;
	}
	/**
	 * Order matters: services open before the model is built, the model needs its readers before
	 * initialize() registers this view, and panel 2 is built and section 1 selected before the model
	 * thread starts.
	 */
	private DisplayPanel construct()
	{
		ObdaRenApplication.getInstance()._servicesManager.open();
		_application._servicesManager.registerBroadcastReceivers();
		_application._servicesManager._model = new IRefAppSectionModelImpl(this);
		_application._servicesManager._model.setReader(new DataReader(this));
		// the display reader class is looked up in ObdaRen.Library, where it stands
		IDataReader dr = null;
		try
		{
			String readerName = "ObdaRen.Library.DisplayReader";
			// The class must have a public constructor taking a Context. Any reflection failure is
			// reported to analytics, leaving the model with a null display reader.
			Class<?> dbclass = Class.forName(readerName);
			@SuppressWarnings("rawtypes")
			Constructor dbconstructor = dbclass.getConstructor(new Class[] {Context.class});
			dr = (IDataReader) dbconstructor.newInstance(this);
		}
		catch (Exception ex)
		{
			FlurryAgent.onError("PersonalityPanelActivity", "", ex.getClass().getName());
		}
		ObdaRenApplication.getInstance()._servicesManager._model.setDisplayReader(dr);
		initialize();
		_mainLayout = new LinearLayout(this);
		_mainLayout.setBackgroundColor(Color.GREEN);
		// Panel 2 is fetched before section 1 is selected and the model thread is started.
		DisplayPanel panel = ObdaRenApplication.getInstance()._servicesManager._model.getDisplayItem(2, this);
		
		_panel = panel;
		ObdaRenApplication.getInstance()._servicesManager._control.selectItem(1, true, true, true);
		
		ObdaRenApplication.getInstance()._servicesManager._modelThread = new Thread(ObdaRenApplication.getInstance()._servicesManager._model);
		ObdaRenApplication.getInstance()._servicesManager._modelThread.start();
		
		_application._servicesManager._notifier.createAppNotification();
		return panel;
	}
	//clears the pending list reload flags
	public void updateUI()
	{
		// String literals are interned, so every synchronized("Sync") block in the process shares
		// this one lock.
		synchronized("Sync")
		{
			if (m_bLoadNewList)
			{
				m_bLoadNewList = false;
			}
			
			if (m_bLoadChildren)
			{		
				m_bLoadChildren = false;
			}
		}
	}
	final Runnable _startup = new Runnable() {
		public void run() 
		{
		   DisplayPanel view = construct();
		   updateUI();
		   // Setting the flag here means a later onStart of this application skips the splash and
		   // the rebuild.
		   _application._doNotRebuild = true;
		   setContentView(view);
		   _panel = view;
		   _splashDialog.dismiss();
		}
		};
	@Override
	public void onDestroy()
	{
		shutdown();
		super.onDestroy();
	}
    final Runnable _shutdown = new Runnable() 
    {
        public void run() 
        {
    		try
    		{
    			// Clearing the flag lets the next onStart rebuild everything from scratch.
    			_application._doNotRebuild = false;
    		}
    			
		       catch (Exception ex)
		       {
		    		FlurryAgent.onError("PersonalityPanelActivity", "", ex.getClass().getName());
		       }
    		// Each release step has its own try, so a failure in one is reported to analytics by
    		// exception class name and the later steps still run.
    		try
    		{
    			_application._servicesManager._notifier.removeAppNotification();
     		}
    		catch (Exception ex)
		       {
		    		FlurryAgent.onError("PersonalityPanelActivity", "", ex.getClass().getName());
		       }
    		try
    		{
    			_application._servicesManager.unregisterBroadcastReceivers();
    		}
    		catch (Exception ex)
		       {
		    		FlurryAgent.onError("PersonalityPanelActivity", "", ex.getClass().getName());
		       }
    		try
    		{
    			_application._servicesManager.close();
    		}
    		catch (Exception ex)
		       {
		    		FlurryAgent.onError("PersonalityPanelActivity", "", ex.getClass().getName());
		       }
    		finish();
        }
    };    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		_menu = menu;
		super.onCreateOptionsMenu(menu);
		// Options are registered only once _startup has set _panel.
		if (_panel != null)
			_panel.registerMenuOptions(menu);
		return true;
    }
    @Override
    public void onPause() 
    {
    	super.onPause();
    }
    
    @Override
    public void onResume() 
    {
    	// Checked before super.onResume: when the services manager has set _finishNow, the
    	// activity finishes as soon as it resumes.
    	if (_application._servicesManager._finishNow)
    		finish();
        super.onResume();
    }
    @Override
    public void onStart() 
    {
		// The shared handler must exist before _startup is posted to it below, and this activity
		// is recorded as the root.
		_application._servicesManager.createHandler();
		_application._servicesManager._rootActivity = this;
		String flurryKey = _application._servicesManager._preferences.getString("FlurryKeyAndroid");

		if (_application._doNotRebuild == false)
		{
			_splashDialog = new SplashDialog(this);
			_splashDialog.setTitle("Loading Map");
			_splashDialog.show();
			// _startup runs on the shared handler 200 ms later, after the splash dialog has been
			// shown.
			_application._servicesManager._handler.postDelayed(_startup, 200);
		}

        super.onStart();
    }
    @Override
    public void onStop() 
    {
		FlurryAgent.onEndSession(this);
        super.onStop();
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {
    	if (resultCode == Activity.RESULT_OK)
    	{
    		ObdaRenApplication.getInstance()._servicesManager._model.onActivityResult(requestCode, resultCode, data);
    	}
    }    /** @see android.app.Activity#onKeyDown(int, android.os.KeyEvent) */
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// When a back-key handler is on the stack, the top one decides and its result is
			// returned, so shutdown is not called.
			if (ObdaRenApplication.getInstance()._servicesManager._backKeyHandlerStack.size() > 0)
			{
				return ObdaRenApplication.getInstance()._servicesManager._backKeyHandlerStack.peek().handleBackKey();
			}
	        // After queuing shutdown, the key still goes on to the default Activity handling
	        // below.
	        shutdown();
		}
		return super.onKeyDown(keyCode, event);
	}
	Boolean _shuttingDown = false;
	private void shutdown()
	{
		// Once _shuttingDown is true, later calls from the back key or onDestroy post nothing.
		if (_shuttingDown == false)
		{
			synchronized (_shuttingDown)
			{
				if (_shuttingDown == false)
				{
					_application._servicesManager._handler.post(_shutdown);
					_shuttingDown = true;
				}
			}
		}
	}
	
    final Runnable _showSplash = new Runnable() {
		public void run() 
		{   
			// Inflates the "obdaren_splash" layout with no parent and makes it the whole content
			// view.
			int splashId = _application._servicesManager._resourceManager.getLayoutID("obdaren_splash");
			View view = getLayoutInflater().inflate(splashId, null);
			PersonalityPanelActivity.this.setContentView(view);
        }
	};    
}
