/*
 * Shows one event, looked up by the "event_id" extra, in a WebView titled with the event's name.
 * The cached page "Event<id>.html" is resolved and loaded on a background thread, and an inline
 * message is shown when no cached URL exists. Each of the event's date ranges is turned into a
 * start-time label: the list keeps these labels in order for the date-picker dialog, and the map
 * turns a picked label back into its range. setSelected then writes that range as a calendar
 * entry. Show on Map selects the event's info item and returns RESULT_OK with "finishnow" set to
 * true.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.CalendarUtility;
import com.obdaren.vo.EventVO;

import java.util.ArrayList;
import java.util.HashMap;

public class EventDetails extends Activity {
	
	private static final String TAG = "EventDetails";
	
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	
	private EventVO _action;
	private Button _btnShowOnMap;
	private Button _btnAddToCal;
	private WebView _webView;
	
	/**
	 * Kept in step with _selDates: a dialog index picks a label here, and the label picks the
	 * range there.
	 */
	private ArrayList<String> _datesToSel = new ArrayList<String>();
	/**
	 * If two ranges format to the same label, the list holds both entries but the map keeps only
	 * the later range, so either choice adds that same range.
	 */
	private HashMap<String, EventVO.ActionDateRange> _selDates = new HashMap<String, EventVO.ActionDateRange>();
	
	ProgressDialog _loadDialog;
	
	private static final int DIALOG_ADD_CALENDAR_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_resources.getLayoutID("event_details"));
	    initializeView();
	}
	
	private void initializeView() {
		Bundle extras = getIntent().getExtras();
		int eventId = extras.getInt("event_id");
	
		_action = _application._servicesManager._actionDataManager._actions.get(eventId);
		
		setTitle(_action._name);

	    _webView = (WebView)findViewById(_resources.getResourceId("eventwebview"));
	    _btnShowOnMap = (Button)findViewById(_resources.getResourceId("btnShowOnMap"));
	    _btnAddToCal = (Button)findViewById(_resources.getResourceId("btnAddToCalendar"));
	    
	    _btnShowOnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMapItem();
			}
	    });
	    
	    _btnAddToCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCalendar();
			}
	    });
	    
	    for (EventVO.ActionDateRange adr : _action._dates) {
	    	// Only the start time goes into the label; the end time is used later, in setSelected.
	    	String dateStr = CalendarUtility._monddhhmmTextFormat.get().format(adr._startTime.getTime());
	    	_datesToSel.add(dateStr);
	    	_selDates.put(dateStr, adr);
	    }
	    
	    String sFile = "Event" + _action._eventId + ".html";
	    
	    _webView.setWebViewClient(new InsideWebViewClient());
		_webView.setBackgroundColor(Color.BLACK);
		
		_loadDialog = ProgressDialog.show(EventDetails.this, "", "Loading...", true);
		_loadDialog.setCancelable(true);
		_loadDialog.show();
		
		_loadThread = new Thread() {
			public void run() {
				try {
					// An empty string from getCachedFileUrl means there is no cached copy.
					String sUrl = _services._eventUpdater.getCachedFileUrl(sFile);
					
					if (sUrl.compareTo("") != 0) {
						_webView.loadUrl(sUrl);
					} else {
						// there is no cache available
						// so there is no connection
						String data = "<div style=\"text-align: center; color: #ffffff;\"><h1>No internet connection available</h1></div>";
						_webView.loadData(data, "text/html", "utf-8");
					}
				} catch (Exception e) {
				}
				
				// Runs even if the block above threw, because the empty catch swallows the
				// exception, so the dialog always closes.
				_loadDialog.dismiss();
			}
		};
		
		_loadThread.start();
	}
	
	Thread _loadThread = null;
	
    protected void onDestroy() {
    	if (_loadThread != null) {
    		_loadThread.interrupt();
    		_loadThread = null;
    	}
    	
		// Also dismissed here, in case the load thread has not finished yet.
		_loadDialog.dismiss();
    	
    	super.onDestroy();
    }
	
	private void showMapItem() {
		// The info item is selected before finishing, so the selection is already made when
		// control returns to the caller.
		_application._servicesManager._mapHandlerSelector.selectInfoItem(_action._map_info_id);
		Intent intent = new Intent();
		intent.putExtra("finishnow", true);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void addToCalendar() {
		// The Activity builds this dialog through onCreateDialog on first use and then reuses it,
		// so its items come from the list filled in initializeView.
		showDialog(DIALOG_ADD_CALENDAR_ID);
	}

	private void setSelected(int item) {
		EventVO.ActionDateRange adr = _selDates.get(_datesToSel.get(item));
		
		// The location text is the display name of the event's map item. A missing end time is
		// passed as 0.
		_services._calendarDataManager.addCalendarEntry(_action._name, 
				_action._name, _application._servicesManager._mapItemDataManager._itemHash.get(_action._map_info_id).getDisplayName(), adr._startTime.getTimeInMillis(), (adr._endTime != null ? adr._endTime.getTimeInMillis() : 0), false, true);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			
		    case DIALOG_ADD_CALENDAR_ID:
		    	
		    	CharSequence[] ditems = new CharSequence[_datesToSel.size()];
		    	
		    	// The array is sized to the list, so toArray fills it in place; an event with no
		    	// dates gives a dialog with no items.
		    	ditems = _datesToSel.toArray(ditems);
		    	
		        final CharSequence[] items = ditems;
		       	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		       	builder.setTitle("Pick Event Date");
		       	builder.setItems(items, new DialogInterface.OnClickListener() {
		       		public void onClick(DialogInterface dialog, int item) {
		       	    	setSelected(item);
		       	    }
		       	});
		       	dialog = builder.create();
		
		       	break;
		}
		
		// Null for any id other than DIALOG_ADD_CALENDAR_ID.
		return dialog;
	}
	
	private class InsideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside this WebView, including non-HTTP schemes.
			view.loadUrl(url);
			return true;
		}
	}
}
