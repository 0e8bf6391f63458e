/*
 * Shows an information page in a WebView. onCreate loads the layout, clears the information
 * manager's show-map flag and calls initializeView, which reads the "infotype", "url" and
 * "mapitem" extras. The URL is fetched through FileCacheManager behind a progress dialog. When the
 * fetch completes, the cached file is loaded unless the result reports an error, and the dialog is
 * dismissed either way. The Show on Map button appears only when a map item id was passed.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.DateRange;
import com.obdaren.utility.FileCacheManager;

import java.util.ArrayList;
import java.util.HashMap;

public class InformationDetailsActivity extends Activity
{
	private static final String TAG = "InformationDetailsActivity"; ///< traceability
	
	// for the intent, keys for the object that is passed in
	public static final String MAPITEM = "mapitem";
	public static final String URL = "url";
	
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;

    private WebView _webView;
    private Button _btnAddToCal;
    private Button _btnShowOnMap;
    private String _url;
    private String _infoType;
    private static final int DIALOG_ADD_CALENDAR_ID = 0; 
    ProgressDialog _loadDialog;
    
    // for selecting dates
    private ArrayList<String> _datesToSel = new ArrayList<String>();
    private HashMap<String, DateRange> _selDates = new HashMap<String, DateRange>();
	
	/**
	 * A value of -1 means no map item was passed, and it is also the default when the extra is
	 * missing.
	 */
	private int _mapItem = -1;	
	
	Thread _loadThread = null;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(_resources.getLayoutID("event_details"));
        
        // reset the flag that shows the map item when this activity finishes
        _services._informationDataManager._showMapOnInfoActivityFinishHack = false;
        
        initializeView();
    }

    
    private void initializeView()
    {
    	Bundle extras = getIntent().getExtras(); 
    	_infoType = extras.getString("infotype");
        _url = extras.getString("url");
        _mapItem = extras.getInt("mapitem", -1); 

        setTitle(_infoType);
        
        _webView = (WebView) findViewById(_resources.getResourceId("eventwebview"));
        _btnShowOnMap = (Button)findViewById(_resources.getResourceId("btnShowOnMap"));
        if (_mapItem == -1) // no map item on this object
        {
        	_btnShowOnMap.setVisibility(View.GONE);
        }
        _btnAddToCal = (Button)findViewById(_resources.getResourceId("btnAddToCalendar"));
        // The calendar button is always hidden, and no click handler is attached to it.
        _btnAddToCal.setVisibility(View.GONE);
        
        _btnShowOnMap.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				showMapItem();
			}			
		});
        
        _webView.setWebViewClient(new InsideWebViewClient());
        _webView.setBackgroundColor(Color.BLACK);
        
        _loadDialog = ProgressDialog.show(this, "", "Loading...", true);
        // Cancelable lets the user dismiss the dialog before loading finishes; the completion
        // callback still calls dismiss afterwards.
        _loadDialog.setCancelable(true); // lets the user dismiss the dialog
        _loadDialog.show();
                
        String uuid = _services._mapItemDataManager.getCurrentUUID();
        FileCacheManager fileManager = new FileCacheManager();
        fileManager.loadUrl2(this, false, uuid, _url, new FileCacheManager.IFileCacheManagerListener()
		{
        	public void onPercent(int percent) { }
			public void onComplete(FileCacheManager.FileCacheResult result)
			{
				if (!result._error)
				{
					_webView.loadUrl(result._filename);
				}
				_loadDialog.dismiss();
			}		
		});
    }
    


    /**
     * @brief onDestroy() of activity
     */
    @Override
    protected void onDestroy()
    {       
    	// Interrupts the load thread only if one was stored. Dismissing the dialog here keeps it
    	// from outliving the activity's window.
    	if (_loadThread != null)
    	{
    		_loadThread.interrupt();
			_loadThread = null;
    	}
    	
    	_loadDialog.dismiss();
    		
        super.onDestroy();
    }
    
    private void showMapItem()
    {
    	// This class clears the flag in onCreate and sets it only here, so it is true only when
    	// the activity ends through Show on Map.
    	_services._informationDataManager._showMapOnInfoActivityFinishHack = true; 
		_application._servicesManager._mapHandlerSelector.selectInfoItem(_mapItem);
		Intent intent = new Intent();
		// The "finishnow" extra goes with RESULT_OK so the caller can tell this exit apart from a
		// normal back press.
		intent.putExtra("finishnow", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    private void addToCalendar()
    {
    	showDialog(DIALOG_ADD_CALENDAR_ID);
    }
    	
    
    // keeps followed links inside this web view
    private class InsideWebViewClient extends WebViewClient 
	{
		/**
		 * Loading the link into the same view and returning true keeps navigation inside this
		 * WebView instead of handing the link to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
	}
}
