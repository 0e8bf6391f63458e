/*
 * Shows live GPS readings in a map plugin panel, with toggles for GPS updates and for sharing. The
 * constructor inflates gps_layout into a new container, looks up its text views and toggles by
 * name through ResourceManager, and registers the Details section with _bottomLayout as its height
 * group. show animates the section in and registers for location updates, and close unregisters.
 * locationUpdated writes accuracy, latitude, longitude, speed, bearing and the last broadcast
 * time. Item and point callbacks only show toasts.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.CustomMap.Pugins.MapPanelPlugin;
import ObdaRen.Library.DataItem.CustomMap.Pugins.MapPluginSection;
import ObdaRen.Library.IActivityResultListener;
import ObdaRen.Library.ResourceManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.gps.LocationUpdateReceiver;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.CalendarUtility;

import java.util.ArrayList;

/**
 * The panel showing the current GPS status
* @file MapPanelGPSStatus.java
 */
public class MapPanelGPSStatus extends MapPanelPlugin implements IActivityResultListener, LocationUpdateReceiver
{
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ResourceManager _resources = _application._servicesManager._resourceManager;

	/**
	 * Section name used by addSection, showSection and the _showList bookkeeping.
	 */
	private String Section_Details = "Details";
	

	boolean _isExitAnim = false;
	boolean _isFirstPoint = true;
	boolean _editMode = false;
	/**
	 * Sections whose show animation has not completed; _isShowing stays true until this list is
	 * empty.
	 */
	ArrayList<String> _showList = new ArrayList<String>();
	boolean _isShowing = false;
	
	final View.OnClickListener toggleGpsUpdate = new View.OnClickListener() {
        public void onClick(View v) {
        	setGpsUpdate();
        	}
        };
        
        private void setGpsUpdate()
        {
        	// Reads the stored setting (true when absent) and passes its opposite to the tracking
        	// manager; an unset "gpsupdate" therefore passes false. The preference itself is not
        	// written here.
        	boolean val = _application._servicesManager._preferences.getBoolean("gpsupdate", true);
        	if (val)
        		val = false;
        	else
        		val = true;
        	
        	_application._servicesManager._mapTrackingManaager.updateGPSState(val);
        }
        
        final View.OnClickListener toggleShare = new View.OnClickListener() {
            public void onClick(View v) {
            	setShare();
            	}
            };
        private void setShare()
        {
        	// Same inversion for "sharegps", also with a default of true.
        	boolean val = _application._servicesManager._preferences.getBoolean("sharegps", true);
        	if (val)
        		val = false;
        	else
        		val = true;
        	
        	_application._servicesManager._mapTrackingManaager.updateGPSShareState(val);
        }
        
	public MapPanelGPSStatus(ViewGroup mainView, CustomMapLayerData layerData, DataItemCustomMap customMap)
	{
		super(mainView, layerData, customMap);

		_detailsLayout = new RelativeLayout(mainView.getContext());
		_detailsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		LayoutInflater inflater = (LayoutInflater)mainView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		// With a root given, inflate attaches the layout to _detailsLayout and returns that root,
		// so the cast to RelativeLayout holds.
		RelativeLayout detailsView = (RelativeLayout)inflater.inflate(_resources.getLayoutID("gps_layout"), _detailsLayout);
		_bottomLayout = (LinearLayout)detailsView.findViewById(_resources.getResourceId("gps_layout_bottom"));
		
		_acc = (TextView)detailsView.findViewById(_resources.getResourceId("gps_layout_acc"));
		_lat = (TextView)detailsView.findViewById(_resources.getResourceId("gps_layout_lat"));
		_lon = (TextView)detailsView.findViewById(_resources.getResourceId("gps_layout_lon"));
		_speed = (TextView)detailsView.findViewById(_resources.getResourceId("gps_layout_speed"));
		_bearing = (TextView)detailsView.findViewById(_resources.getResourceId("gps_layout_bearing"));
		_shared = (TextView)detailsView.findViewById(_resources.getResourceId("gps_layout_shared"));

		_enable = (ToggleButton)detailsView.findViewById(_resources.getResourceId("gps_layout_enable"));		
		_enable.setOnClickListener(toggleGpsUpdate);
		// The initial state uses the same default, true, that setGpsUpdate reads.
		_enable.setChecked(_application._servicesManager._preferences.getBoolean("gpsupdate", true));
	
		_shareToggle = (ToggleButton)detailsView.findViewById(_resources.getResourceId("gps_layout_share"));		
		_shareToggle.setOnClickListener(toggleShare);
		_shareToggle.setChecked(_application._servicesManager._preferences.getBoolean("sharegps", true));
		
		MapPluginSection section = addSection(Section_Details, _detailsLayout);
		section.heightGroup = _bottomLayout;


		
	}
	
	public void show() 
	{
		super.show();
		_isShowing = true;
		_showList.add(Section_Details);
		showSection(Section_Details, "AnimationEnterFromRight");
		// The panel is added as a location listener on each show; close removes it.
		_application._servicesManager._gpsUtility.addLocationListener(this, 0, 0);
	}
	
	@Override
	public void onShowComplete(MapPluginSection section)
	{
		super.onShowComplete(section);		
		if (_isShowing)
		{
			// Drops the finished section from the pending list and clears _isShowing once none
			// remain.
			_showList.remove(section.name);
			
			if (_showList.size() == 0)
				_isShowing = false;
		}
	}
	
	public void close() 
	{
		// The listener is removed before the parent closes, so no updates reach the panel's views
		// after closing.
		_application._servicesManager._gpsUtility.removeLocationListener(this);
    	super.close();    	
    }
	
	public void itemSelected(MapItem currMapItem, boolean bStartActivity) 
	{
		// Needs a non-null item, since its name is shown in the toast.
		Toast.makeText(_mainLayout.getContext(), "Mapitem Selected: "+currMapItem.getName(), Toast.LENGTH_SHORT).show();
	}
		
	public boolean newPoint(Point pt) 
	{
		Toast.makeText(_mainLayout.getContext(), "New Point: ", Toast.LENGTH_SHORT).show();
		// Always reports the new point as handled.
		return true;
	}
	
	public void pointChange(Point pt) 
	{
		Toast.makeText(_mainLayout.getContext(), "Point Changed: ", Toast.LENGTH_SHORT).show();
		// _isFirstPoint becomes false after a point change and true again when a marker is
		// created.
		_isFirstPoint = false;
	}
	   	
	public void onMarkerBegan() 
	{			
	}
		
	public void onMarkerCreated(MarkerView marker, boolean removeDetails) 
	{
		// Raises the panel layout above the other views.
		_mainLayout.bringToFront();
		_isFirstPoint = true;	
	}
		
	@Override
	public void onMarkerEdited(MarkerView marker, boolean removeDetails) 
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}

	ToggleButton _enable;
	RelativeLayout _detailsLayout;
	LinearLayout _bottomLayout;
	private TextView _acc;
	private TextView _lat;
	private TextView _lon;
	private TextView _speed;
	private TextView _bearing;
	private TextView _shared;
	private ToggleButton _shareToggle;

	@Override
	public void locationUpdated(Location location) {
		// Each reading comes from the incoming Location, converted with String.valueOf.
		_acc.setText(String.valueOf(location.getAccuracy()));
		_lat.setText(String.valueOf(location.getLatitude()));
		_lon.setText(String.valueOf(location.getLongitude()));

		_speed.setText(String.valueOf(location.getSpeed()));
		_bearing.setText(String.valueOf(location.getBearing()));
		
		// Shows the tracking manager's last broadcast time, not the time of this location.
		_shared.setText(CalendarUtility._daymmyyyyhhmmssz.get().format(_application._servicesManager._mapTrackingManaager._lastBroadcastTime));
	}
}
