/*
 * Builds a screen with an ad view above a grid of information types, whose cells come from
 * InformationGridAdapter. Tapping the ad opens InformationDetailsActivity with the current ad's
 * name, details URL and map item, under request code 120. Tapping a grid cell opens
 * InformationListTabsActivity with that type's name. The grid listener is a field, so it exists
 * before onCreate attaches it.
 */
package com.obdaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obdaren.adapters.InformationGridAdapter;
import com.obdaren.knotmaps.R;
import com.obdaren.vo.InformationAdItem;
import com.obdaren.vo.InformationType;
import com.obdaren.widgets.InformationAdView;

public class MapFrontEndActivity extends Activity {

	
	GridView _gridView;	
	InformationGridAdapter _adapter;
	InformationAdView _adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_grid);
		this._adView = (InformationAdView) this.findViewById(R.id.information_grid_adview);
		
		this._adView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The ad is read when the tap happens, so the extras describe whichever ad is
				// current at that moment.
				InformationAdItem currAd = _adView.getCurrAd();
				
				Intent intent = new Intent(MapFrontEndActivity.this, InformationDetailsActivity.class);
				// The ad path always sends id 0 and passes the ad's name as the infotype extra.
				intent.putExtra("id", 0);
				intent.putExtra("infotype", currAd.name);
				intent.putExtra("url", currAd.detailsUrl);
				intent.putExtra("mapitem", currAd.mapItem);
									
				startActivityForResult(intent, 120);
				
			}
			
			
		});
		
		this._adView.start();
		
		this._gridView = (GridView) this.findViewById(R.id.information_grid);
		this._gridView.setOnItemClickListener(this._itemClicked);
		
		this._adapter = new InformationGridAdapter(this);
		this._gridView.setAdapter(this._adapter);
		
	}
	
	/**
	 * Opens the tab screen for the clicked InformationType, passing its name as "infotype".
	 */
	final AdapterView.OnItemClickListener _itemClicked = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The cast relies on the adapter's getItem returning an InformationType for every
			// position.
			InformationType iType = (InformationType)parent.getItemAtPosition(position);
			
			Intent i = new Intent(MapFrontEndActivity.this, InformationListTabsActivity.class);
			i.putExtra("infotype", iType.name);
			
			startActivity(i);					
			
		}};
	
	
}
