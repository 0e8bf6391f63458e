/*
 * A generic list screen whose adapter and click handler are looked up by the "adapter" and
 * "listener" name extras. A non-zero "notification" id is cancelled on open. Clicks go to the
 * listener registry, and the screen finishes when that call returns true. OK results are forwarded
 * to the application model.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.AdapterManager;
import ObdaRen.Library.ListActivityFromManagerManager;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obdaren.knotmaps.ObdaRenApplication;

public class ListActivityFromManager extends ListActivity {
	String m_sAdapter = "";
	String m_sListener = "";
	Bundle m_Bundle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() is null when the intent has no extras, so the caller must supply them.
		m_Bundle = intent.getExtras();
		m_sAdapter = m_Bundle.getString("adapter");
		m_sListener = m_Bundle.getString("listener");
		int notificationID = m_Bundle.getInt("notification");
		// cancel any notifications
		if (notificationID != 0) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(notificationID);
		}
		BaseAdapter adapter = AdapterManager.getAdapterManager().get(m_sAdapter);
		// When no adapter is registered under that name, none is set and the list stays empty.
		if (adapter != null) {
			setListAdapter(adapter);
		}
	}

	protected void onListItemClick(ListView l, View v, int index, long id) {
		if (ListActivityFromManagerManager.getManager().notify(l, m_sListener, index, m_Bundle)) {
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(resultCode == RESULT_OK) {
			 ObdaRenApplication.getInstance()._servicesManager._model.onActivityResult(requestCode, resultCode, data);
		 }
	}
	
}
