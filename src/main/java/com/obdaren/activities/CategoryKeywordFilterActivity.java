/*
 * Edits the filter list of the InformationDataList named by the "infotype" extra. onCreate builds
 * a checkbox per distinct comma-separated tag of the list's entries, checking those already among
 * the filters, and puts filters that match no tag into the text field separated by spaces. The
 * button handler overwrites the list's _filters with the checked tags plus the space-separated
 * words of the text field and returns RESULT_OK with an empty intent, so the caller reads the
 * result from the shared data list. Example: filters [x, y] and tags "x,z" give x checked, z
 * unchecked and "y" in the text field.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdaren.adapters.ExtendedCheckBoxListAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.InformationData;
import com.obdaren.vo.InformationDataList;

import java.util.ArrayList;

public class CategoryKeywordFilterActivity extends Activity 
{
	private final ObdaRenApplication 	_application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources =  _services._resourceManager;
	private final int  _layoutId = _resources.getLayoutID("category_keyword_filter_layout");
	private String _infoType;

	EditText _filterText;
	ExtendedCheckBoxListAdapter _adapter;

	View.OnClickListener filterClicked = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			InformationDataList dataList = _services._informationDataManager.get( _infoType );
			dataList._filters = _adapter.getSelectedText();
			
			if( !_filterText.getText().toString().trim().equals(""))
			{
				// Splitting on single spaces keeps empty pieces, e.g. "a  b" gives "a", "" and
				// "b", and all of them are added.
				String[] filterText = _filterText.getText().toString().split(" ");
				for( String text : filterText)
				{
					dataList._filters.add(text);
				}
			}
				
			Intent intent = new Intent();
			
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(	Window.FEATURE_NO_TITLE );
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		_infoType = extras.getString( "infotype" );
		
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
		
		ArrayList<String> keywordSet = new ArrayList<String>();
		InformationDataList dataList = _services._informationDataManager.get( _infoType );
		// Works on a copy so that removing matched tags leaves dataList._filters intact; what
		// remains after the loop is the filters that match no tag.
		ArrayList<String> filterSet = (ArrayList<String>) dataList._filters.clone();
		//
		// create adapter to create listview for category filtering
		//
		for( InformationData event : dataList )
		{
			// Tags are not trimmed, so "a, b" yields "a" and " b" as separate keywords.
			String [] keywords = event.tags.split(",");
			for( String key : keywords)
			{
				// keywordSet keeps each tag's first occurrence only, preventing duplicate rows and
				// repeated removal.
				if( !keywordSet.contains(key)){
					keywordSet.add(key);
					filterSet.remove(key);					
					// An empty tag, as from "a,,b", is still recorded and removed from filterSet
					// but gets no row.
					if( key.compareTo("") != 0 )
						_adapter.addItem(key, dataList._filters.contains(key));
				}
			}
		}
		
		//
		// sort by category name
		//
		_adapter.sort();

		lv.setAdapter( _adapter);
		
		//
		// add the not matched items to the other text box
		//
		String editview = "";
		for( String filter : filterSet )
			editview += " " + filter;	
		
		// trim drops the leading space that the loop puts before the first filter.
		_filterText.setText(	editview.trim() );
		
		setContentView(v);
	}
}
