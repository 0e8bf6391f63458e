/*
 * Shows a three-entry menu for the map position passed in the intent as startX, startY and map.
 * Create marker opens MarkerEdit for a result. Park car stores and shows a fixed "Car" marker and
 * selects it. Set my location creates the shared my-location marker once, or makes the existing
 * one movable, and then calls updateGPSState(false). Results from MarkerEdit are forwarded to this
 * activity's caller, and the menu then closes.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.obdaren.adapters.IconifiedText;
import com.obdaren.adapters.IconifiedTextListAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.MarkerVO;

public class MarkerMenuActivity extends ListActivity {

	private final static String TAG = "SearchMenuActivity";

	final private ObdaRenApplication _application = ObdaRenApplication.getInstance();
	final private ObdaRenServicesManager _services = _application._servicesManager;
	final private ResourceManager _resources = _services._resourceManager;
	final private int _layoutId = _resources.getLayoutID("basiclistview");
	/**
	 * Labels are loaded from string resources in init. Clicks are matched by comparing row text
	 * with them, so each branch relies on the three labels being different.
	 */
	private String[] _listItems = new String[3];

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_layoutId);
		init();
		setTitle(_resources.getString("marker_menu_title"));
	}

	public void setWidgetHandles() {
	}

	public void attachEventHandlers() {
	}

	public void init() {
		_listItems[0] = getResources().getString(_resources.getStringId("createmarker"));
		_listItems[1] = getResources().getString(_resources.getStringId("parkcarmenuitem"));
		_listItems[2] = getResources().getString(_resources.getStringId("setmylocation"));
		IconifiedTextListAdapter adapter = new IconifiedTextListAdapter(this, 50, 20, _resources.getLayoutID("image_list"), _resources.getResourceId("bimage"), _resources.getResourceId("btitle"));

		// Rows are added in the same order as _listItems.
		adapter.addItem(_listItems[0], _services._resourceManager.getDrawableID("blue"));
		adapter.addItem(_listItems[1], _services._resourceManager.getDrawableID("carred"));
		adapter.addItem(_listItems[2], _services._resourceManager.getDrawableID("peopleblue"));
		getListView().setAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object selobj = l.getAdapter().getItem(position);
		
		if (selobj instanceof IconifiedText) {
			// Coordinates and the map id come from the intent that opened the menu; a missing int
			// extra reads as 0.
			final int startX = getIntent().getExtras().getInt("startX");
			final int startY = getIntent().getExtras().getInt("startY");
			final String sMap = getIntent().getExtras().getString("map");

			IconifiedText selected = (IconifiedText) selobj;
			if (selected.getText().compareTo(_listItems[0]) == 0) {
				Intent markerIntent = new Intent(this, MarkerEdit.class);
				markerIntent.putExtra("startX", startX);
				markerIntent.putExtra("startY", startY);
				markerIntent.putExtra("map", sMap);
				// Request code 1 marks this launch, and onActivityResult checks it before reading
				// markerRowid.
				startActivityForResult(markerIntent, 1);

			} else if (selected.getText().compareTo(_listItems[1]) == 0) {
				MarkerVO marker = new MarkerVO();
				marker._mapUUID = sMap;
				marker._name = "Car";
				marker._note = "Parked here";
				marker._isShared = false;
				marker._calloutImage = "callout2";
				marker._markerImage = "carred";
				marker._personImage = "defaultuser";
				marker._x  = startX;
				marker._y = startY;
				
				marker._layerId = _services._mapItemDataManager.getSelectedLayerID();
				// The id returned by create is stored on the VO before the map view is made and
				// selected with it.
				marker._id = _services._markerDataManager.create(marker);
				_services._mapMarkerManager.createNewMarker(marker._id, MarkerView.DisplayMode.Full, true);
				_services._mapHandlerSelector.selectMarker(marker._id);
				finish();
			
			} else if (selected.getText().compareTo(_listItems[2]) == 0) {
				// _myLocation lives on the shared services manager, so the marker is created only
				// on the first pick; later picks make that same view movable.
				if (_services._myLocation == null) {
					MarkerVO marker = new MarkerVO();
					marker._name = "My Location";
					marker._note = "My Last Location";
					// Unlike the car marker, this one gets an empty map id and no layer id.
					marker._mapUUID = "";
					marker._isShared = false;
					marker._calloutImage = "callout2";
					marker._markerImage = "peoplegreen";
					marker._personImage = "defaultuser";
					marker._x = getIntent().getExtras().getInt("startX");
					marker._y = startY;
					marker._id = _services._markerDataManager.create(marker);
					MarkerView view = _services._mapMarkerManager.createNewMarker(marker._id, MarkerView.DisplayMode.Full, true);
					// The flag is set after create, so the update call is what stores it.
					view._markerVO._myLocation = true;
					_services._markerDataManager.update(view._markerVO);
					_services._myLocation = view;
					_services._mapHandlerSelector.selectMarker(marker._id);
				} else {
					_services._mapMarkerManager.setMarkerAsMovable(ObdaRenApplication.getInstance()._servicesManager._myLocation);
				}
				_services._mapTrackingManaager.updateGPSState(false);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		// The list is hidden on pause, and the slide-in animation is reloaded on resume, so it
		// replays each time the menu returns.
		setVisible(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, _resources.getAnimationID("layout_anim_push_left_in"));
		getListView().setLayoutAnimation(lac);
		setVisible(true);
		super.onResume();
	}
	
	public void handleButtonEvent(int btnid) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK also closes this menu with RESULT_OK; other result codes leave it open.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);

			if (requestCode == 1 && data != null) {
				// data is null when MarkerEdit finished through Cancel, so only a saved marker
				// forwards its id; if the extra is missing, -1 is used.
				intent.putExtra("markerRowid", data.getLongExtra("markerRowid", -1));
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}
}
