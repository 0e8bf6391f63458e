/*
 * Shows a search menu with three fixed rows (find me, find a person, find a marker), followed by
 * one row per root category that has subcategories or map items, sorted with CategoryVOSort. The
 * first row returns a "me" result at once. The others start a sub-search for a result, with
 * request codes 101 to 103. An OK result from a sub-search ends this menu with an OK result tagged
 * by type.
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

import com.obdaren.adapters.IconifiedText;
import com.obdaren.adapters.IconifiedTextListAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.CategoryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class SearchMenuActivity extends ListActivity {
	private static final String TAG = "SearchMenuActivity";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;	
	
	/**
	 * Resolved by name when the activity object is constructed, so the application's resource
	 * manager must already exist.
	 */
	private final int _layoutId = _resources.getLayoutID("basiclistview");
	
	/**
	 * Four strings are loaded, but only the first three become adapter rows.
	 */
	private String[] _listItems = new String[4];
	/**
	 * Categories in row order: list position p, for p of 3 or more, maps to _cats.get(p - 3).
	 */
	ArrayList<CategoryVO> _cats = new ArrayList<CategoryVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_layoutId);
		init();
	}
	
	public void init(){		
		
		_listItems[0] = getResources().getString(_resources.getStringId("findme"));		
		_listItems[1] = getResources().getString(_resources.getStringId("findperson"));
		_listItems[2] = getResources().getString(_resources.getStringId("findmarker"));
		_listItems[3] = getResources().getString(_resources.getStringId("findcategory"));
				
		IconifiedTextListAdapter adapter = new IconifiedTextListAdapter(this,50,20,
				_resources.getLayoutID("image_list"),_resources.getResourceId("bimage"),_resources.getResourceId("btitle"));						
		adapter.addItem(_listItems[0], _services._resourceManager.getDrawableID("peoplegreen"));
		adapter.addItem(_listItems[1], _services._resourceManager.getDrawableID("peopleblue"));
		adapter.addItem(_listItems[2], _services._resourceManager.getDrawableID("blue"));
		// The set drops repeats when several root indices resolve to equal category objects.
		HashSet<CategoryVO> catSet = new HashSet<CategoryVO>();
		for (Integer idx : _services._categoryDataManager._rootCategories) {
			catSet.add(_services._categoryDataManager._categories.get(idx));
		}
		CategoryVO[] sortedCats = new CategoryVO[] {};
		sortedCats = catSet.toArray(sortedCats);
		CategoryVOSort sort = new CategoryVOSort();
		Arrays.sort(sortedCats,sort);		
		for( CategoryVO cat : sortedCats) {
			// Categories with neither subcategories nor map items get no row and no _cats entry,
			// which keeps positions and _cats aligned.
			if((cat._subCats != null && cat._subCats.size() > 0) ||
					cat._mapItems != null && cat._mapItems.size() > 0 ){
				adapter.addItem(cat._name, _services._resourceManager.getDrawableID("mknot"));				
				_cats.add(cat);
			}
		}
		sortedCats = null;	
		getListView().setAdapter(adapter);		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only rows whose adapter item is an IconifiedText respond to clicks.
		Object selObj = l.getAdapter().getItem(position);
		if(selObj instanceof IconifiedText) {
			if(position == 0) {
				Intent intent = new Intent();
				intent.putExtra("resultType", "me");
				setResult(RESULT_OK, intent);
				finish();
			} else if(position == 1) {
				Intent i = new Intent(this, FriendSearchActivity.class);
				startActivityForResult(i, 102);		
			} else if(position == 2) {
				Intent i = new Intent(this, MarkerSearchActivity.class);
				startActivityForResult(i, 103);	
			} else {	
				// For example, position 4 selects _cats.get(1), the second category shown.
				CategoryVO cat = _cats.get(position-3);
				boolean doNotAllowMultipleSelect = false;
				// The caller's doNotAllowMultipleSelect extra is passed on unchanged, defaulting
				// to false when absent.
				Bundle extras = getIntent().getExtras();
				if(extras != null) {
					doNotAllowMultipleSelect = extras.getBoolean("doNotAllowMultipleSelect", false);
				}
				Intent i = new Intent(this, CategorySearchActivity.class);
				i.putExtra("categoryId", cat._id);		
				i.putExtra("doNotAllowMultipleSelect", doNotAllowMultipleSelect);
				startActivityForResult(i, 101);			
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The activity is hidden while paused and shown again in onResume with a push-left layout
		// animation.
		setVisible(false);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
	    LayoutAnimationController lac = 
	    	AnimationUtils.loadLayoutAnimation(this, _resources.getAnimationID("layout_anim_push_left_in"));
		getListView().setLayoutAnimation(lac);		
		setVisible(true);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored, so the menu stays open after a cancelled sub-search.
		if(resultCode == RESULT_OK){						
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			String resultType = "";
			
			// The request code chooses the extra: 101 category map items, 102 friend name, 103
			// marker ID. Any other code leaves resultType empty.
			if(requestCode == 101) {
				intent.putExtra("selectedMapItemId", data.getIntArrayExtra("selectedMapItemId"));
				resultType = "MapItem";
			} else if(requestCode == 102) {
				intent.putExtra("selectedFriendName", data.getStringExtra("selectedFriendName"));
				resultType = "Friend";
			} else if(requestCode == 103) {
				intent.putExtra("selectedMarkerId", data.getLongExtra("selectedMarkerId", 0l));
				resultType = "Marker";
			}
				
			intent.putExtra("resultType", resultType);
			finish();
		}		
	}		
}
