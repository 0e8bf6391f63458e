/*
 * Hosts two tabs for one information type: InformationListActivity (by name) and
 * InformationListByDateActivity (by date), each given the type through the "infotype" extra. The
 * first onStart starts loading the type, and the tabs are added only when loading completes. An OK
 * result finishes the host with "finishnow".
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.tasks.TaskCompleteListener;

public class InformationListTabsActivity extends TabActivity {
	public static final String InfoTypeKey = "infotype";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;

	String _infoType = "";
	/**
	 * Keeps the load and the tab creation to one run, even though onStart is called again on every
	 * return to this screen.
	 */
	boolean _initialized = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get Extras
		Intent intent = getIntent();
		_infoType = intent.getExtras().getString(InfoTypeKey);
		// This call is still valid because no content view has been set yet.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.information_data_tab_layout);
	}

	@Override
	public void onStart() {
		if (_initialized == false) {
			// The tabs are added once the type's list is loaded: the by-date tab reads it when it is
			// created, and the by-name tab only starts loading it.
			_services._informationDataManager.loadInfo(_infoType, _services.getCurrentUUID(), new TaskCompleteListener() {

				@Override
				public void onComplete() {
					loadTabs();
				}
			}, this);
			_initialized = true;
		}
		super.onStart();

	}

	/**
	 * Loads the tabs.
	 * 
	 */
	public void loadTabs() {
		TabHost tabs = getTabHost();
		// Converts 100 dp to pixels; at a density of 1.5 each tab is 150 px wide.
		int tabWidth = (int) (100 * _services._displayMetrics.density);
		TabSpec eventTab = tabs.newTabSpec("byEvent");
		Intent byEventIntent = new Intent(this, com.obdaren.activities.InformationListActivity.class);
		byEventIntent.putExtra(InformationListTabsActivity.InfoTypeKey, _infoType);

		eventTab.setContent(byEventIntent);
		eventTab.setIndicator(new InfoTabIndicator(this, R.layout.tab_indicator_left_label, "by " + _infoType, tabWidth));
		tabs.addTab(eventTab);

		TabSpec byDateTab = tabs.newTabSpec("byDate");
		Intent byDateIntent = new Intent(this, com.obdaren.activities.InformationListByDateActivity.class);
		byDateIntent.putExtra(InformationListTabsActivity.InfoTypeKey, _infoType);

		byDateTab.setContent(byDateIntent);
		byDateTab.setIndicator(new InfoTabIndicator(this, R.layout.tab_indicator_right_label, "by Date", tabWidth));
		tabs.addTab(byDateTab);

		// Index 0 is the by-name tab, since that tab is added first.
		this.setDefaultTab(0);
	}

	/**
	 * Inflates the given layout, which must contain R.id.tab_label, and shows the label there in
	 * white 14 sp text. The indicator gets the given fixed width and the full height of its
	 * parent.
	 */
	public static class InfoTabIndicator extends RelativeLayout {

		public InfoTabIndicator(Context context, int indicator, String label, int width) {
			super(context);

			View tab = inflate(context, indicator, null);

			TextView tv = (TextView) tab.findViewById(R.id.tab_label);
			tv.setText(label);
			tv.setTextSize(14F);
			tv.setTextColor(Color.WHITE);

			this.addView(tab);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, LayoutParams.FILL_PARENT);

			this.setLayoutParams(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from a child closes this host and forwards "finishnow" to its own caller.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("finishnow", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
