/*
 * Lets the user edit their roster status. The text field starts with the saved "myrosterstatus"
 * preference. The button saves the new text and broadcasts it in an available presence over the
 * Jabber connection, but only when it differs from the saved value, then closes the screen.
 */
package com.obdaren.activities;

import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;

import org.jivesoftware.smack.packet.Presence;

public class SetMyStatus extends Activity {
	private static final String TAG = "SetMyStatus";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;	
	
	/**
	 * Layout and view IDs are resolved by name when the activity object is constructed.
	 */
	private final int _layoutId = _resources.getLayoutID("setmystatus");
	
	private final int _etMyStatusId = _resources.getResourceId("etMyStatus"); 
	private final int _btnSetMyStatusId = _resources.getResourceId("btnSetMyStatus");
	
	private EditText _etMyStatus;
	private Button _btnSetMyStatus;
	
	final View.OnClickListener _btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			setStatus();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(_layoutId);
		// The views must be looked up before init() fills the text and attaches the listener.
		setHandles();
		init();
	}

	private void setHandles() {
		_etMyStatus = (EditText) findViewById(_etMyStatusId);
		_btnSetMyStatus = (Button) findViewById(_btnSetMyStatusId);
	}

	private void init() {
		String lastStatus = _services._preferences.getString("myrosterstatus");
		
		_etMyStatus.setText(lastStatus);			
		_btnSetMyStatus.setOnClickListener(_btnListener);
	}
	
	private void setStatus() {
		String newStatus = _etMyStatus.getText().toString();
	
		// Unchanged text skips both the save and the broadcast; the screen closes either way.
		if(!newStatus.equals(_services._preferences.getString("myrosterstatus"))) {
			Presence avail_presence = new Presence(Presence.Type.available);
			avail_presence.setStatus(newStatus);
			
			// The preference is saved before the broadcast, so a failed broadcast still leaves the
			// new text stored.
			_services._preferences.savePreference("myrosterstatus", newStatus);
			try {
				_services._jabberConnection.broadcastPresence(avail_presence);
			} catch (JabberFailureException e) {
				// A broadcast failure is only reported to the analytics agent by exception class
				// name.
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}			
		}
		finish();
	}
}
