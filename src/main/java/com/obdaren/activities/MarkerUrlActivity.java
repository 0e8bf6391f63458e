/*
 * Shows one map marker's web page in a WebView, with two buttons that end the activity and return
 * a result to the caller. The marker comes from the shared map marker manager, using the long
 * "marker_id" extra of the launching intent. A progress dialog appears before loading starts, and
 * the inner WebViewClient dismisses it when the page finishes or fails. "Show on map" returns
 * resultType "Marker" with the marker id. "Delete" removes the marker from storage and from the
 * map, then returns resultType "finishnow".
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.MarkerVO;

public class MarkerUrlActivity extends Activity 
{
	private static final String TAG = "MarkerUrlActivity";
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    private final ObdaRenServicesManager _services = _application._servicesManager;
    private final ResourceManager _resources = _services._resourceManager;
    MarkerView _marker;
    ProgressDialog _loadDialog;
    private WebView _webView;
    private Button _btnShowOnMap;
    private Button _btnDeleteMarker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
            super.onCreate(savedInstanceState);
            
            setContentView(_resources.getLayoutID("marker_url_details"));
            
            initializeView();
    }		
    private void initializeView()
    {
    	// Both buttons later read _marker, so the lookup must succeed here before the listeners
    	// can be used.
    	long id = getIntent().getExtras().getLong("marker_id");
    	_marker = _services._mapMarkerManager.getMarkerByID(id);
    	setTitle(_marker.getName());
    	_webView = (WebView) findViewById(_resources.getResourceId("markerwebview"));
    	_btnShowOnMap =(Button) findViewById(_resources.getResourceId("btnShowOnMap"));
    	_btnDeleteMarker = (Button) findViewById(_resources.getResourceId("btnDelete"));
        _btnShowOnMap.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		showMapItem();
        	}});
        _btnDeleteMarker.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		deleteMarker();
        	}});
        // Declared final so the anonymous thread below can capture it.
        final String sFile = _marker._markerVO._url;
    	_webView.setWebViewClient(new InsideWebViewClient());
    	_webView.setBackgroundColor(Color.BLACK);
    	_loadDialog = ProgressDialog.show(MarkerUrlActivity.this, "", "Loading...", true);
		// A cancelable dialog can be dismissed with the back key, for example when neither
		// onPageFinished nor onReceivedError is ever called.
		_loadDialog.setCancelable(true);
		_loadDialog.show();
		final Thread runner = new Thread()
		{
			public void run() 
			{
				try
				{
					// A non-empty URL is loaded directly. An empty one shows the built-in
					// white-on-black message instead, matching the black background set above.
					if (sFile.compareTo("") != 0)
					{
						_webView.loadUrl(sFile);
					}
					else
					{
						String offline = "<div style=\"text-align: center; color: #ffffff;\"><h1>No internet connection available</h1></div>";
						_webView.loadData(offline, "text/html", "utf-8");
					}
				}
				catch (Exception ex)
				{
					
				}
			}
		};
		runner.start();
    }
    private class InsideWebViewClient extends WebViewClient 
    {
	      @Override
	      public boolean shouldOverrideUrlLoading(WebView view, String url) 
	      {
		     // "tel:" links open the dialer with the number instead of loading in the view. Every
		     // other link is loaded into this same WebView. Returning true in both cases tells the
		     // WebView the URL was handled here.
		     if (url.startsWith("tel:")) 
		     {
		         startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		     } 
		     else 
		     {
			     view.loadUrl(url);
		     }
				return true;
	      }
	    	  @Override
	    	  //Hide the progress dialog once the page has loaded.
	    	  public void onPageFinished(WebView view, String url) 
	    	  {
	    	        _loadDialog.dismiss();
	    	  }
	    	  @Override
	    	  //Hide the progress dialog when loading fails.
	    	  public void onReceivedError(WebView view, int errorCode, String description,
	                  String failingUrl) 
	    	  {
	    	        _loadDialog.dismiss();
	       }
    }
    private void showMapItem()
    {
      		// The caller receives only the marker's database id and a "Marker" result type, and it
      		// decides how to show it on the map.
      		final Intent intent = new Intent();
    		intent.putExtra("resultType", "Marker");
    		intent.putExtra("markerId", _marker._markerVO._id);
    		setResult(RESULT_OK, intent);
    		finish();
    }

    private void deleteMarker()
    {
    	// The same MarkerVO goes first to the data manager for deletion and then to the map marker
    	// manager, so storage and the map stay in step. The caller is sent "finishnow" rather than
    	// a marker id.
    	MarkerVO markerVO = _marker._markerVO;
    	_application._servicesManager._markerDataManager.delete(markerVO);
    	ObdaRenApplication.getInstance()._servicesManager._mapMarkerManager.removeMarker(markerVO);
		final Intent intent = new Intent();
		intent.putExtra("resultType", "finishnow");
		setResult(RESULT_OK, intent);
		finish();
    }
}
