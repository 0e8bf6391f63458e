/*
 * Lets the user create a map marker or edit an existing one: name, note, shared flag, start date
 * and time, and a marker image picked with a library spinner plus an image gallery. onCreate reads
 * the launching intent, binds views, preloads an existing marker's values, fills the spinner and
 * gallery, then attaches listeners, and each step uses fields the one before it set. _selectedLib,
 * _libraryIds and _selectedMarker are shared state kept in step by the setup code, the spinner and
 * the gallery. OK writes the marker through the marker data manager and returns its id as
 * "markerRowid"; Delete removes the marker, and Add to calendar makes a fifteen-minute calendar
 * entry.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.ViewListAdapter;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obdaren.datamanager.MarkerLibraryDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.listview.ImageAdapter;
import com.obdaren.utility.CalendarUtility;
import com.obdaren.vo.MarkerLibraryVO;
import com.obdaren.vo.MarkerVO;

import java.util.Calendar;

public class MarkerEdit extends Activity {

    private final static String TAG = "MarkerEdit";
    
	/**
	 * Services are taken from the application singleton when the activity object is built, before
	 * onCreate runs.
	 */
	final private ObdaRenApplication _application = ObdaRenApplication.getInstance();
	final private ResourceManager _resources = _application._servicesManager._resourceManager;
	final private MarkerLibraryDataManager _markerLibrary = _application._servicesManager._markerLibraryDataManager;
	
	private ImageAdapter _markerAdapter;
	private ViewListAdapter _listAdapter;

	/**
	 * _editMode is true only when the intent carried a marker id that was found; _vo then holds
	 * that marker.
	 */
	private boolean _editMode = false;
	private long _markerVoId = -1;
	private MarkerVO _vo;
	private String _mapUUID;
	/**
	 * Map position for a new marker, read from the intent; the edit path of saveIt does not use
	 * it.
	 */
	private int _x, _y;

	//
	// ui
	//
	private EditText _etMarkerName;
	private EditText _etMarkerDetails;
	private Gallery _markerGallery;
	private Spinner _librarySpinner;
	private CheckBox _cbShare;

	private Button _btnOk, _btnCancel, _btnSetTime, _btnSetDate, _btnDel, _btnAddToCal;
	
	/**
	 * Holds the chosen date and time; in edit mode it is replaced by the marker's own Calendar
	 * object, not a copy, so picker changes are written into that object directly.
	 */
	private Calendar _dateTime = Calendar.getInstance();

	/**
	 * These are the defaults for a new marker; in edit mode both are reset from the marker's image
	 * name.
	 */
	private String _selectedLib = "chevron", _selectedMarker = "chevron2";
	/**
	 * Field initializers run in declaration order, so this uses _markerLibrary set above and needs
	 * the default library to be loaded before the activity is constructed.
	 */
	private Integer[] _libraryIds =  _markerLibrary._libraries.get(_selectedLib).getImageIdsAsArray();	

	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 1;

    /**
     * Calendar and DatePicker both count months from zero, so monthOfYear is stored unchanged; for
     * example, March arrives as 2.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    	new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                _dateTime.set(Calendar.YEAR, year);
                _dateTime.set(Calendar.MONTH, monthOfYear);
                _dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDate();
            }
        };

    /**
     * hourOfDay runs from 0 to 23 whatever the dialog's 12-hour display, so 3 PM arrives as 15 and
     * maps directly to HOUR_OF_DAY.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    	new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	_dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            	_dateTime.set(Calendar.MINUTE, minute);
                updateTime();
            }
        };
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("New Marker");
		setContentView(_resources.getLayoutID("markeredit"));		
		
		// parseIntent must run first because it sets _editMode and _vo, which decide the OK button
		// text, Delete's visibility and the gallery selection.
		parseIntent();
		// Views are bound before setEditAttributes writes into them.
		setHandles();
		if (_editMode && _vo != null) {
			// This runs before constructUI because it switches _selectedLib and _libraryIds to the
			// marker's library, and the gallery adapter and spinner are then built from them.
			setEditAttributes();
		}
		constructUI();
		// Listeners go on last; the spinner reports its initial selection later, and the name
		// check in onItemSelected keeps that report from rebuilding the gallery.
		setEventHandlers();		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// _dateTime is null here if an edited marker's _startTime was null; in that case a
		// current-time Calendar is used.
		if (_dateTime == null) _dateTime = Calendar.getInstance();
		
    	// Dialogs opened with showDialog are created here once per id and then reused by the
    	// activity, so they start from the date and time that were current when each was first
    	// opened.
    	switch (id) {
    		case DATE_DIALOG_ID:
    			dialog = new DatePickerDialog(this, mDateSetListener, _dateTime.get(Calendar.YEAR), _dateTime.get(Calendar.MONTH), _dateTime.get(Calendar.DAY_OF_MONTH));
    			break;
			case TIME_DIALOG_ID:
				// false selects the 12-hour display.
				dialog = new TimePickerDialog(this, mTimeSetListener, _dateTime.get(Calendar.HOUR_OF_DAY), _dateTime.get(Calendar.MINUTE), false);
				break;
    	}
    	return dialog;
	}
	
	private void parseIntent() {
		Bundle extras = getIntent().getExtras();
		
		// -1 is the default when the extra is absent and means a new marker is being created.
		_markerVoId = extras.getLong("markerVoId",-1);
		if (_markerVoId == -1) {
			// Without coordinates, a new marker is placed at 500, 500.
			_x = extras.getInt("startX", 500);
			_y = extras.getInt("startY", 500);
			_mapUUID = extras.getString("map");
		} else {
			// The marker is looked up in the in-memory map. If the id is not found, _vo stays null
			// and edit mode stays off.
			_vo = _application._servicesManager._markerDataManager._markers.get(_markerVoId);			
			_editMode = _vo != null;
		}
	}

	private void setEditAttributes() {
		_etMarkerName.setText(_vo._name);
		_etMarkerDetails.setText(_vo._note);
		_cbShare.setChecked(_vo._isShared);
		_dateTime = _vo._startTime;
		// The library is found from the marker's image name, and _libraryIds is reloaded so the
		// gallery shows that library's images.
		_selectedLib = _markerLibrary.getLibraryForImageName(_vo._markerImage);
		_libraryIds = _markerLibrary._libraries.get(_selectedLib).getImageIdsAsArray();
		// Both buttons then show the marker's stored date and time instead of their layout text.
		updateDate();
		updateTime();				
		_btnOk.setText("Update");
	}
	
	private void setHandles() {
		_etMarkerName = (EditText) findViewById(_resources.getResourceId("etMarkerName"));
		_etMarkerDetails = (EditText) findViewById(_resources.getResourceId("etMarkerDetails"));
		_cbShare = (CheckBox) findViewById(_resources.getResourceId("cbShare"));
		_markerGallery = (Gallery) findViewById(_resources.getResourceId("markerGallery"));
		_librarySpinner = (Spinner) findViewById(_resources.getResourceId("markerLibrarySpinner"));
		
		_btnSetDate = (Button) findViewById(_resources.getResourceId("btnTimerDate"));
		_btnSetTime = (Button) findViewById(_resources.getResourceId("btnTimerTime"));
		
		_btnOk = (Button) findViewById(_resources.getResourceId("btnOk"));
		_btnCancel = (Button) findViewById(_resources.getResourceId("btnCancel"));
		_btnDel = (Button) findViewById(_resources.getResourceId("btnDel"));

		_btnAddToCal = (Button) findViewById(_resources.getResourceId("btnAddToCal"));	
	}

	/**
	 * Selects the gallery item and sets _selectedMarker; it is called from constructUI after the
	 * gallery adapter exists.
	 */
	private void setSelectedLibrary() {
		if (_editMode) {
			_selectedLib = _markerLibrary.getLibraryForImageName(_vo._markerImage);
			MarkerLibraryVO volib = _markerLibrary._libraries.get(_selectedLib);
			_libraryIds = volib.getImageIdsAsArray();
			// _reverseLibrary gives the image id for the marker's image name, and that id is
			// searched for in _libraryIds to get a gallery position, with 0 if it is absent; for
			// example, ids {11, 12, 13} and imgid 13 give imgidx 2.
			int imgid = volib._reverseLibrary.get(_vo._markerImage);
			int imgidx = 0; // default
			for (int i = 0; i < _libraryIds.length; i++) {
				if (_libraryIds[i] == imgid) { 
					imgidx = i;
					break;
				}
			}
			_markerGallery.setSelection(imgidx);
			// The stored image name is kept as it is, not read back from the gallery.
			_selectedMarker = _vo._markerImage;
		} else {
			// A new marker starts at the gallery's middle item; for example, 7 images give
			// position 3.
			_markerGallery.setSelection(_markerAdapter.getCount() / 2);
			MarkerLibraryVO volib = _markerLibrary._libraries.get(_selectedLib);
			// The selected item's id, as ImageAdapter reports it, is used as the key into _library
			// to get the image name.
			int markerId = (int)_markerGallery.getSelectedItemId();
			_selectedMarker = volib._library.get(markerId);
		}
	}
	
	private void constructUI() {
		// Delete applies only to an existing marker.
		if (!_editMode) _btnDel.setVisibility(View.INVISIBLE);
		
		_markerAdapter = new ImageAdapter(this, _libraryIds);
		_markerGallery.setAdapter(_markerAdapter);
		
		_listAdapter = new ViewListAdapter();
		
		int selIdx = 0, curIdx = 0;
		// Spinner rows follow the key order of _libraries; selIdx records where _selectedLib
		// landed, and stays 0 if no key matches.
		for (String libname : _markerLibrary._libraries.keySet()) {
			MarkerLibraryVO libvo = _markerLibrary._libraries.get(libname);
			// Each row's text is the library name, which onItemSelected later compares with
			// _selectedLib.
			_listAdapter.addItem(_application._servicesManager._resourceManager.getImage(libvo._libimage),libname);
			if (libname.equals(_selectedLib)) { 
				if (libvo != null) selIdx = curIdx; 
			}
			curIdx++;
		}
		_librarySpinner.setAdapter(_listAdapter);
		_librarySpinner.setSelection(selIdx);
		
		setSelectedLibrary();
	}
	
	private void setEventHandlers() {
		_markerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Tapped positions index _libraryIds, the array the current ImageAdapter was built
				// from, so they stay aligned after setGallery swaps libraries.
				MarkerLibraryVO libvo = _markerLibrary._libraries.get(_selectedLib);
				_selectedMarker = libvo._library.get(_libraryIds[position]);
			}
		});
		
		_btnSetDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		_btnSetTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		_btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveIt();
			}
		});

		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel also reports RESULT_OK but attaches no intent, so no markerRowid reaches
				// the caller.
				setResult(RESULT_OK);
				finish();				
			}
		});

		_btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMarker();
				setResult(RESULT_OK);
				finish();				
			}
		});

		_btnAddToCal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAddToCalendar();
			}
		});
		
		_librarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ViewListAdapter.AdapterData data = (ViewListAdapter.AdapterData) _listAdapter.getItem(position);
				// Reselecting the current library, including the selection made during setup,
				// leaves the gallery and the user's pick untouched.
				if (!data.Text.equals(_selectedLib)) {
					setGallery(data.Text);
				}		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Switching library rebuilds the gallery and centers the selection. _selectedMarker follows
	 * the centered item until the user taps another one.
	 */
	private void setGallery(String library) {
		_selectedLib = library;
		_libraryIds = _markerLibrary._libraries.get(_selectedLib).getImageIdsAsArray();
		_markerAdapter = new ImageAdapter(this, _libraryIds);
		_markerGallery.setAdapter(_markerAdapter);
		_markerGallery.setSelection(_markerAdapter.getCount() / 2);
		_selectedMarker = _markerLibrary._libraries.get(_selectedLib)._library.get((int)_markerGallery.getSelectedItemId());
	}
	
    private void checkAddToCalendar() {
    	// A null _dateTime, which can happen after loading a marker with no start time, gets a
    	// warning instead of the confirmation.
    	if (_dateTime == null) {
            final String msg = "Need to set date and time to add to calendar!";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg).setCancelable(false)
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {}
                   });
            AlertDialog alert = builder.create();
            alert.show();         		
    	} else {
    		
            String s = _etMarkerName.getText().toString();
            String s1 = CalendarUtility._monddhhmmTextFormat.get().format(_dateTime.getTime());
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Add a new calendar entry for " + s + " on " + s1 + "?")
                   .setCancelable(false)
                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // Only Yes reaches addToCalendar; No and the warning dialog just close.
                           addToCalendar();
                       }
                   })
                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                       }
                   });
            AlertDialog alert = builder.create();
            alert.show();
    	}
    }
    
    private void addToCalendar() {
    	if (_dateTime == null) {
            final String msg = "Need to set date and time to add to calendar!";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg).setCancelable(false)
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {}
                   });
            AlertDialog alert = builder.create();
            alert.show();         		
    	}
    	
        String sname = _etMarkerName.getText().toString();
        String snotes = _etMarkerDetails.getText().toString();
        
        // The entry lasts fifteen minutes: 15 * 60000 ms = 900000 ms, so a start at 10:00 ends at
        // 10:15. The marker name is passed as both the first and the third argument.
        _application._servicesManager._calendarDataManager.addCalendarEntry(sname,snotes,sname,_dateTime.getTimeInMillis(),_dateTime.getTimeInMillis()+(15*60000),false,true);
        
    	Toast.makeText(this, "Added to calendar", Toast.LENGTH_SHORT).show();
    }
    
    
    /**
     * Both update helpers write the formatted value into the button that opens the matching
     * picker, so the button label shows the current value.
     */
    private void updateDate() {
    	if (_dateTime != null) {
        	_btnSetDate.setText(CalendarUtility._daymmddyyyyTextFormat.get().format(_dateTime.getTime()));
    	}
    }

    private void updateTime() {
    	if (_dateTime != null) {
        	_btnSetTime.setText(CalendarUtility._hhmmAMTextFormat.get().format(_dateTime.getTime()));
    	}
    }

    private void deleteMarker() {
    	// The marker's map view is removed before its stored data is deleted.
    	_application._servicesManager._mapMarkerManager.removeMarker(_vo);
    	_application._servicesManager._markerDataManager.delete(_vo);
    }
    
    private void saveIt() {
    	long markerid;
    	Intent intent = new Intent();
    	// A new marker gets the form values plus fixed callout and person images, the intent's
    	// position and the currently selected layer; create returns its id.
    	if (!_editMode) {
	    	MarkerVO newmarker = new MarkerVO();
	    	
	    	newmarker._mapUUID = _mapUUID;
	    	newmarker._name = _etMarkerName.getText().toString();
	    	newmarker._note = _etMarkerDetails.getText().toString();
	    	newmarker._isShared = _cbShare.isChecked();

	    	// The same Calendar object is stored, not a copy.
	    	newmarker._startTime = _dateTime;

	    	newmarker._calloutImage = "callout2";
	    	newmarker._markerImage = _selectedMarker;
	    	newmarker._personImage = "defaultuser";
	    	
	    	newmarker._x = _x;
	    	newmarker._y = _y;
	    	newmarker._layerId = _application._servicesManager._mapItemDataManager.getSelectedLayerID();

	    	markerid = _application._servicesManager._markerDataManager.create(newmarker);
    	} else {
    		// Editing changes the loaded MarkerVO in place and saves it with update, so its id is
    		// unchanged.
    		_vo._name = _etMarkerName.getText().toString();
	    	_vo._note = _etMarkerDetails.getText().toString();
	    	_vo._isShared = _cbShare.isChecked();
	    	_vo._startTime = _dateTime;
	    	_vo._markerImage = _selectedMarker;
	    	_application._servicesManager._markerDataManager.update(_vo);
	    	markerid = _vo._id;
    	}
    	// Both paths return the id under "markerRowid", and MarkerMenuActivity passes it on to its
    	// own caller.
    	intent.putExtra("markerRowid", markerid);
    	setResult(RESULT_OK, intent);
   	
    	finish();
    }
}
