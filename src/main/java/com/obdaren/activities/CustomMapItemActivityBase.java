/*
 * Base activity for map item detail screens. In onCreate it records the screen size, the "ID"
 * extra and the display density, then installs an empty RelativeLayout as the content view. It
 * also builds a "Route To" button but does not add it to the layout, so subclasses decide whether
 * to show it. Clicking that button returns RESULT_OK with the item ID and a "Direction" of 2 to
 * the caller, then finishes.
 */
package com.obdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obdaren.knotmaps.ObdaRenApplication;

public class CustomMapItemActivityBase extends Activity {

	int m_nWidth;
	int m_nHeight;

	Button m_btnFindItTo = null;

	RelativeLayout m_MainLayout;

	Context _thisContext = this;
	float m_fScale;

	/**
	 * Stays -1 until onCreate reads the "ID" extra; the click listener sends back whatever value
	 * is held here.
	 */
	int m_nID = -1;

	// Click Listeners
	View.OnClickListener onFindItTo = new View.OnClickListener() {
		public void onClick(View v) {

			Intent data = new Intent();

			// Tell the map activity what to route to
			data.putExtra("ID", m_nID);
			data.putExtra("Direction", 2);

			setResult(RESULT_OK, data);
			finish();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager wm = getWindowManager();
		Display windowDisplay = wm.getDefaultDisplay();

		m_nWidth = windowDisplay.getWidth();
		m_nHeight = windowDisplay.getHeight();

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();

		// Expects the launching intent to carry extras; Bundle.getInt gives 0 when "ID" is absent.
		m_nID = extras.getInt("ID");

		// Density scales pixel margins in subclasses, e.g. 8 becomes 16 pixels at density 2.0.
		m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;

		m_MainLayout = new RelativeLayout(this.getBaseContext());

		// Created here but never added to m_MainLayout in this class.
		m_btnFindItTo = new Button(this.getBaseContext());
		m_btnFindItTo.setText("Route To");
		m_btnFindItTo.setOnClickListener(onFindItTo);

		// id referenced by layout rules in subclasses
		m_btnFindItTo.setId(1030);

		setContentView(m_MainLayout);
	}
}
