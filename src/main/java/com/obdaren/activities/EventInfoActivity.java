/*
 * Shows one event's details, chosen by the "vo_id" extra, and lets the user either jump to its map
 * item or add one of its dates to a calendar. onCreate inflates the layout, and initializeView
 * then fills the text views and builds _datesToSel and _selDates from the event's date ranges. The
 * calendar button opens the picker dialog over _datesToSel, and a tap passes its index to
 * setSelected, which maps it back to a date range. The info button selects the map item and
 * finishes with a "finishnow" result.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdaren.datamanager.EventDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.CalendarUtility;
import com.obdaren.vo.EventVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class EventInfoActivity extends Activity {

	private static final String TAG = "EventInfoActivity";
	
	/**
	 * These three are resolved in a chain when the activity object is built, before onCreate runs.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	
	private EventVO _action;
	private TextView _tvEventName;
	private TextView _tvEventTime;
	private TextView _tvEventLocation;
	private TextView _tvEventNotes;
	private EditText _etEventUserNotes;
	
	/**
	 * Shared by showDialog in addToCalendar and the switch in onCreateDialog.
	 */
	private static final int DIALOG_ADD_CALENDAR_ID = 0;

	/**
	 * Picker labels in date-range order; a label's index here is the item index the dialog
	 * reports.
	 */
	private ArrayList<String> _datesToSel = new ArrayList<String>();
	/**
	 * Maps each label back to its range; if two ranges format to the same label, the later one
	 * wins, so both list entries lead to it.
	 */
	private HashMap<String, EventVO.ActionDateRange> _selDates = new HashMap<String, EventVO.ActionDateRange>();
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case DIALOG_ADD_CALENDAR_ID:

	    	// The labels are copied once, when the dialog is first built; _datesToSel is already
	    	// filled by then because initializeView runs in onCreate.
	    	CharSequence dateItems[] = new CharSequence[_datesToSel.size()];
	    	dateItems = _datesToSel.toArray(dateItems);
	    	final CharSequence items[] = dateItems;
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Pick Event Date");
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	            	// The item index is the position in _datesToSel because the array was copied
	            	// in the same order.
	            	setSelected(item);
	            }
	        });
	        dialog = builder.create();
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_resources.getLayoutID("eventinfo"));
		
    	initializeView();
	}
	
	/**
	 * Looks up _action by the passed id, then fills the views from it and prepares the picker
	 * dates. An unknown id leaves _action null, and reading its fields throws.
	 */
	private void initializeView() {

		// The id arrives as a long and is narrowed to int for the lookup in _actions.
		Long actionId = getIntent().getExtras().getLong("vo_id");
		_action = _services._actionDataManager._actions.get(actionId.intValue());
		
		_tvEventName = (TextView) findViewById(_resources.getResourceId("tvEventName"));
    	_tvEventTime = (TextView) findViewById(_resources.getResourceId("tvEventTime"));
    	_tvEventLocation = (TextView) findViewById(_resources.getResourceId("tvEventLocation"));
    	_tvEventNotes = (TextView) findViewById(_resources.getResourceId("tvEventNotes"));
		
		_tvEventName.setText(_action._name);

		// The location line is set only when the map item exists; otherwise the view keeps its
		// layout text.
		if (_application._servicesManager._mapItemDataManager._itemHash.containsKey(_action._map_info_id)) {
			_tvEventLocation.setText(
					_application._servicesManager._mapItemDataManager._itemHash.get(
							_action._map_info_id).getDisplayName());
		}

		_etEventUserNotes = (EditText) findViewById(_resources.getResourceId("etEventUserNotes"));

    	String dateTimeText = "";
    	// One line per unique start day, so the text ends with a trailing newline.
    	Set<Calendar> _eventDays = EventDataManager.extractUniqueStartDays(_action);
    	
    	for (Calendar cal : _eventDays)
    	{
			String dateTimeChoice = EventDataManager.buildTimesString(cal, _action, true);
			dateTimeText += dateTimeChoice + '\n';
    	}
    	_tvEventTime.setText(dateTimeText);
    	
    	Button btnInfoSelect = (Button) findViewById(_resources.getResourceId("btnInfoSelect"));
    	btnInfoSelect.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			showMapItem();
    		}
    	});

    	Button btnAddToCalendar = (Button) findViewById(_resources.getResourceId("btnAddToCalendar"));
    	btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			addToCalendar();
    		}
    	});
    	
        // onCreate runs on the UI thread, so runOnUiThread runs this at once rather than posting
        // it.
        runOnUiThread(new Runnable() { 
            public void run() { 
                ScrollView sv = (ScrollView) findViewById(_resources.getResourceId("scrollView1")); 
                sv.smoothScrollTo(0, 0);
            } 
        }); 
		
		// setup the array of dates to be used by selection list
		for(EventVO.ActionDateRange adr: _action._dates)
		{
			// The formatted start time is both the visible label and the key into _selDates.
			String dateStr = CalendarUtility._monddhhmmTextFormat.get().format(adr._startTime.getTime());	
			_datesToSel.add(dateStr);
			_selDates.put(dateStr, adr);
		}
	}

	private void showMapItem()
    {
		// Selects the item in the map handler first, then reports RESULT_OK with "finishnow" true
		// to whatever started this activity for a result.
		_application._servicesManager._mapHandlerSelector.selectInfoItem(_action._map_info_id);
		
		Intent intent = new Intent();
		intent.putExtra("finishnow", true);
		setResult(RESULT_OK, intent); 
		finish();
    }
	
    private void addToCalendar()
    {
    	showDialog(DIALOG_ADD_CALENDAR_ID);
    }
    
    private void setSelected(int item)
    {
    	EventVO.ActionDateRange adr = _selDates.get(_datesToSel.get(item));
    	
    	// End tick falls back to 0 when the range has no end time; the start time is always sent.
    	_services._calendarDataManager.addCalendarEntry(
    		_action._name,
    		_action._name,				//String action;
			_application._servicesManager._mapItemDataManager._itemHash.get(_action._map_info_id).getDisplayName(),			//String location;
			 adr._startTime.getTimeInMillis(),			//long startTimeTick; 
			 (adr._endTime != null ? adr._endTime.getTimeInMillis() : 0),		//long endTimeTick;
			 false,				//boolean allDayEvent;
			 true				//boolean bVerifyNoDupes;
		);
    }
}
