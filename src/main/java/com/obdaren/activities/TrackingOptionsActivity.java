/*
 * Screen for turning GPS tracking and location sharing on or off, with live fix details. When the
 * services report GPS enabled, onCreate inflates tracking_options with two toggles and five
 * readouts. Otherwise it inflates tracking_options_disabled, and those fields stay null. While
 * resumed, and only with GPS enabled, the activity is registered as a location listener, and
 * locationUpdated writes each fix into the readouts.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdaren.gps.LocationUpdateReceiver;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.widgets.UIBarLayout;

public class TrackingOptionsActivity extends Activity implements LocationUpdateReceiver {
	
	private final ObdaRenApplication    _application = ObdaRenApplication.getInstance();
    private ObdaRenServicesManager        _services = _application._servicesManager;
    private final ResourceManager		  _resources = _application._servicesManager._resourceManager;
	
	UIBarLayout _mainBarLayout;
	
	ToggleButton _gpsToggle;
	ToggleButton _locationToggle;
	
	private TextView _acc;
	private TextView _lat;
	private TextView _lon;
	private TextView _speed;
	private TextView _shared;
	private TextView _bearing;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		int navSize = (int)(26.0F*_services._displayMetrics.density);
		int toolbarSize = (int)(52.0F*_services._displayMetrics.density);	
		_mainBarLayout = new UIBarLayout(this.getBaseContext(),true,navSize,false,toolbarSize);
		_mainBarLayout.setLayoutParams(new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		_mainBarLayout.setBackgroundColor(Color.BLACK);
		_mainBarLayout.setTitle("Tracking");
		
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		if (_services.gpsEnabled()){
			RelativeLayout mainLayout = (RelativeLayout)inflater.inflate(_resources.getLayoutID("tracking_options"),_mainBarLayout._mainView);
			
			_gpsToggle = (ToggleButton)mainLayout.findViewById(_resources.getResourceId("tracking_options_gps_toggle"));
			// The listener is attached before setChecked, so loading a stored true value, or true
			// as the default when unset, fires it. That calls updateGPSState(true) each time the
			// screen is created. A stored false leaves the button unchanged and fires nothing.
			_gpsToggle.setOnCheckedChangeListener(_onGPSCheck);
			_gpsToggle.setChecked(_services._preferences.getBoolean("gpsupdate",true));
			
			_locationToggle = (ToggleButton)mainLayout.findViewById(_resources.getResourceId("tracking_options_location_toggle"));
			_locationToggle.setOnCheckedChangeListener(_onLocationCheck);
			// The same order applies to sharing: a stored or default true calls
			// updateGPSShareState(true) when the screen is created.
			_locationToggle.setChecked(_services._preferences.getBoolean("sharegps",true));

			_acc = (TextView)mainLayout.findViewById(_resources.getResourceId("tracking_options_acc"));
			
			_lat = (TextView)mainLayout.findViewById(_resources.getResourceId("tracking_options_lat"));
			_lon = (TextView)mainLayout.findViewById(_resources.getResourceId("tracking_options_lon"));
			_speed = (TextView)mainLayout.findViewById(_resources.getResourceId("tracking_options_speed"));
			_bearing = (TextView)mainLayout.findViewById(_resources.getResourceId("tracking_options_bearing"));


		} else {
			RelativeLayout mainLayout = (RelativeLayout)inflater.inflate(_resources.getLayoutID("tracking_options_disabled"),_mainBarLayout._mainView);
		}
		setContentView(_mainBarLayout,new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));		
	}
	
	CompoundButton.OnCheckedChangeListener _onGPSCheck = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			_services._mapTrackingManaager.updateGPSState(isChecked);
		}
	};
	
	CompoundButton.OnCheckedChangeListener _onLocationCheck = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			_services._mapTrackingManaager.updateGPSShareState(isChecked);
		}
	};
	 
    @Override
    protected void onResume() {
    	// The listener is registered only while the activity is resumed, so the readouts change
    	// only while the screen is in front.
    	if (_services.gpsEnabled()) _services._gpsUtility.addLocationListener(this, 0, 0);
        super.onResume();      
    }

    @Override
    protected void onPause() {
    	if (_services.gpsEnabled()) _services._gpsUtility.removeLocationListener(this);
        super.onPause();
    }

	public void locationUpdated(Location location) {
		// A null _acc means the disabled layout was inflated and no readouts exist, so the fix is
		// ignored.
		if (_acc != null) {
			_acc.setText(String.valueOf( location.getAccuracy()));					
			_lat.setText(String.valueOf(location.getLatitude()));
			_lon.setText(String.valueOf(location.getLongitude()));
			// Location speed is in metres per second, and multiplying by 2.2369 gives miles per
			// hour; 10 m/s shows as about 22.37. Accuracy is in metres and bearing is in degrees.
			_speed.setText(String.valueOf(location.getSpeed()*2.2369));
			_bearing.setText(String.valueOf(location.getBearing()));			
		}		
	}

}
