/*
 * Shows the last GPS fix (latitude, longitude, accuracy) and a toggle for GPS updates. The values
 * come from the shared _gpsUtility, which this activity observes only between onResume and
 * onPause. Each notification redraws the screen through setView. The toggle flips the stored
 * "gpsupdate" value through the tracking manager, attaches or detaches the observer to match, and
 * reports the new state to the caller as the "enabled" extra of the activity result.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Observable;
import java.util.Observer;

public class SettingsActivity extends Activity implements Observer {

    private static final String TAG = "SettingsActivity";
    ObdaRenApplication   _application = ObdaRenApplication.getInstance();
    ObdaRenServicesManager           _services = _application._servicesManager;

    ToggleButton            _tgbtnMyLocUpdate;

    TextView                _tvCurRefPointLR;
    TextView                _tvCurRefPointUL;
    TextView                _tvCurMyLocPoint;

    TextView                _tvCurGpsCenterLat;
    TextView				_tvCurGpsCenterLon;

    TextView                _tvCurGpsCoordsLat;
    TextView                _tvCurGpsCoordsLon;
    TextView                _tvCurGpsAccuracy;

    TextView                _tvCurCartesianDiff;
    TextView                _tvCurGpsDiff;
    TextView                _tvCurOrientation;
        
    NumberFormat formatter = new DecimalFormat("###.#########");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( _services._resourceManager.getLayoutID("settings"));
        setWidgetHandles();
    }
    
    /**
     * Must run after setContentView, because every lookup searches the inflated settings layout by
     * resource name. The toggle starts checked when no "gpsupdate" preference is stored.
     * setChecked does not fire the click listener, so loading the state here does not call
     * setGpsUpdate.
     */
    private void setWidgetHandles(){
    	_tvCurGpsCoordsLat = (TextView)findViewById(_services._resourceManager.getResourceId("tvCurGpsCoordsLat"));
        _tvCurGpsCoordsLon = (TextView)findViewById(_services._resourceManager.getResourceId("tvCurGpsCoordsLon"));
        _tvCurGpsAccuracy = (TextView)findViewById(_services._resourceManager.getResourceId("tvCurGpsAccuracy"));
        _tgbtnMyLocUpdate = (ToggleButton)findViewById(_services._resourceManager.getResourceId("tgbtnMyLocUpdate"));
        _tgbtnMyLocUpdate.setOnClickListener(tgbtnSetGpsUpdate);
        _tgbtnMyLocUpdate.setChecked(_services._preferences.getBoolean("gpsupdate",true));
        
        _tvCurGpsCoordsLat.setTextColor(Color.WHITE);
        _tvCurGpsCoordsLon.setTextColor(Color.WHITE);
        _tvCurGpsAccuracy.setTextColor(Color.WHITE);
    }
        
    final OnClickListener btnSetCoordsListener = new OnClickListener() {
        public void onClick(View v) {
            setCoords();
        }
    };
    
    
    /**
     * Rounds each coordinate to seven decimal places by scaling by 10^7, rounding and dividing
     * back. For example, 47.12345678 becomes 471234567.8, rounds to 471234568, and shows as
     * 47.1234568. Accuracy is shown unrounded.
     */
    private void setView(){
    	double lastLat = Math.round(_services._gpsUtility.get_lastLat()*10000000);
        lastLat = lastLat/10000000;
        double lastLon = Math.round(_services._gpsUtility.get_lastLon()*10000000);
        lastLon = lastLon/10000000;
    	_tvCurGpsCoordsLat.setText(Double.toString(lastLat));
        _tvCurGpsCoordsLon.setText(Double.toString(lastLon));
        _tvCurGpsAccuracy.setText(Double.toString(_services._gpsUtility.get_lastAccuracy()));
    }
    
    @Override
    protected void onResume() {
    	setView();
    	// The screen is drawn once before subscribing, so it is filled even if no new fix arrives.
    	// onPause unsubscribes again, so a paused activity is not redrawn.
    	_services._gpsUtility.addObserver(this);
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	_services._gpsUtility.deleteObserver(this);
    	super.onPause();
    }
    
	/**
	 * Called by the observed GPS utility on each notification. The data argument is ignored and
	 * all values are reread from the utility.
	 */
	public void update(Observable observable, Object data) {
		setView();
	}
    
    private void setCoords(){
    }
    
    final OnClickListener tgbtnSetGpsUpdate = new OnClickListener() {
        public void onClick(View v) {
        	setGpsUpdate();
        }
    };
    
    /**
     * Inverts the stored "gpsupdate" value, not the button's state, and hands the result to the
     * tracking manager. java.util.Observable ignores adding an observer that is already present
     * and deleting one that is absent, so repeated toggles never register this activity twice.
     */
    private void setGpsUpdate(){
    	boolean val = _services._preferences.getBoolean("gpsupdate");
    	if (val){
    		val = false;
    	} else {
    		val = true;
    	}
    	_services._mapTrackingManaager.updateGPSState(val);	    	
    	if (val) {
    		_services._gpsUtility.addObserver(this);
    	} else {
    		_services._gpsUtility.deleteObserver(this);
    	}
    	// Each toggle replaces the pending result, so the caller receives the state from the last
    	// toggle before the activity closes.
    	Intent intent = new Intent();
    	intent.putExtra("enabled",val);
    	setResult( Activity.RESULT_OK, intent);
    }
}
