/*
 * Presents a checkbox list built from the "Categories" extra, checking each category also present
 * in the "Filtered" extra, and returns the checked labels to the caller. Pressing the filter
 * button puts them into a result intent under "Filtered" with RESULT_OK and closes the activity.
 * The optional "Title" extra sets the title and "ShowText" controls whether the text field is
 * visible; its contents are never read here.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdaren.adapters.ExtendedCheckBoxListAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.ArrayList;

public class CategoryFilterActivity extends Activity 
{
	/**
	 * These fields are set during construction, before onCreate, so the application singleton and
	 * its services must already exist.
	 */
	private final ObdaRenApplication 	_application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources =  _services._resourceManager;
	private final int  _layoutId = _resources.getLayoutID("category_keyword_filter_layout");
	
	EditText _filterText;
	ExtendedCheckBoxListAdapter _adapter;

	View.OnClickListener filterClicked = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			ArrayList<String> selected = _adapter.getSelectedText();
			String[] selectedArray;
			// toArray(new String[1]) on an empty list would return a one-element array holding
			// null, so an empty selection is sent as a zero-length array instead.
			if( selected.size() > 0 ){
				selectedArray = selected.toArray(new String[1]);
			}else{
				selectedArray = new String[0];
			}
			
			Intent intent = new Intent();
			intent.putExtra("Filtered", selectedArray);
			
			setResult(RESULT_OK, intent);
			finish();		
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater =
            	(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = inflater.inflate(_layoutId, null);
		
		int lvid = _resources.getResourceId("ListViewSelectedCategories");
		int btnid = _resources.getResourceId("BtnFilter");
		int editTextid = _resources.getResourceId("EditTextFilterText");		
		
		_filterText = (EditText) v.findViewById(editTextid);
		
		Button btn = (Button) v.findViewById(btnid);	
		btn.setOnClickListener(filterClicked);
		
		ListView lv = (ListView) v.findViewById(lvid);		
		
		_adapter = new ExtendedCheckBoxListAdapter(this);
		
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("Title");
		if( title != null) setTitle(title);
		
		String[] _categories = bundle.getStringArray("Categories");
		// The loop below iterates this array directly, so the caller must supply "Filtered", even
		// if empty.
		String[] _filtered = bundle.getStringArray("Filtered");
		
		ArrayList<String> _filteredList = new ArrayList<String>();
		
		for( String filter : _filtered){
			_filteredList.add(filter);
		}
		
		boolean _showText = bundle.getBoolean("ShowText");
		
		for( int i = 0 ;  i < _categories.length ; ++i )
			_adapter.addItem(_categories[i], _filteredList.contains(_categories[i]));
			
		_adapter.sort();
		
		lv.setAdapter( _adapter);
		
		if( !_showText ) 
			_filterText.setVisibility( View.INVISIBLE);
		
		setContentView(v);
	}
}
