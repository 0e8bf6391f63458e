/*
 * Lists every marker held in the marker data manager's in-memory map, each with its image, name
 * and note, and returns the tapped marker's id as "selectedMarkerId" with RESULT_OK.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.obdaren.adapters.IconNameDetailsAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.MarkerVO;

import java.util.HashSet;

public class MarkerSearchActivity extends ListActivity {

    final private ObdaRenApplication _application = ObdaRenApplication.getInstance();
    final private ObdaRenServicesManager _services = _application._servicesManager;
    final private ResourceManager _resources = _services._resourceManager;
    final private int _layoutId = _resources.getLayoutID("basiclistview");

    MarkerVO[] _markers = new MarkerVO[0];
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(_layoutId);
        init();
    }
    
    private void init() {
    	// The HashSet drops repeated markers according to MarkerVO's equals. Its iteration order
    	// is unspecified, so the list order is arbitrary.
    	HashSet<MarkerVO> markerSet = new HashSet<MarkerVO>(_application._servicesManager._markerDataManager._markers.values());
    	// The zero-length array only supplies the element type; toArray returns a new array sized
    	// to the set.
    	_markers = markerSet.toArray(_markers);
    	IconNameDetailsAdapter adapter = new IconNameDetailsAdapter(this, 50, 20, _resources.getLayoutID("image_name_details"), _resources.getResourceId("ind_image"), _resources.getResourceId("ind_name"), _resources.getResourceId("ind_details"));
    	
    	// Rows are added in _markers order, so a list position indexes _markers directly.
    	for (int i=0; i < _markers.length; i++) {
    		MarkerVO marker = _markers[i];
    		adapter.addItem(_services._resourceManager.getDrawableID(marker._markerImage), marker._name, marker._note);
    	}
    	
        getListView().setAdapter(adapter);
	}

	private void returnSelected(long markerId) {
	   	Intent intent = new Intent();
	   	intent.putExtra("selectedMarkerId", markerId);
	   	setResult(RESULT_OK, intent);
	   	finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// For example, tapping the third row returns _markers[2]._id.
		returnSelected(_markers[position]._id);
    }
    
    @Override
	protected void onPause() {
		// Hiding the list on pause and reloading the layout animation on resume replays the
		// slide-in whenever the list comes back.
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
}
