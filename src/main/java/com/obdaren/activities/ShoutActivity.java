/*
 * Lets the user type one message and either set it as their chat status or broadcast it as a
 * "shout". The screen is a UIBarLayout with the shout_status layout inflated into its content
 * area. A text watcher keeps both buttons disabled while the field is empty. A shout is sent at
 * once when the "GroupShare" preference is set. Otherwise GroupShareActivity opens for a result,
 * and onActivityResult sends the text still in the field when that screen returns RESULT_OK.
 */
package com.obdaren.activities;

import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.widgets.UIBarLayout;

public class ShoutActivity extends Activity {
	
	EditText _message;
	Button _updateStatus;
	Button _sendShout;
	private final ObdaRenApplication    _application = ObdaRenApplication.getInstance();
    private final ObdaRenServicesManager        _services = _application._servicesManager;
    private final ResourceManager		  _resources = _application._servicesManager._resourceManager;
	
	public UIBarLayout _mainBarLayout;
	/**
	 * Stays false until onCreate has looked up both buttons, so checkValidation cannot touch them
	 * before then.
	 */
	boolean validationReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// Bar sizes are scaled by screen density and the cast truncates any fraction. At density
		// 2.0 the navigation bar is 52 px and the toolbar is 104 px.
		int navSize = (int)(26.0F*_services._displayMetrics.density);
		int toolbarSize = (int)(52.0F*_services._displayMetrics.density);
				
		_mainBarLayout = new UIBarLayout(this,true,navSize,false,toolbarSize);
		_mainBarLayout._mainView.setBackgroundColor(Color.BLACK);
		_mainBarLayout.setTitle("Shout It");
			
		_mainBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(_mainBarLayout);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		RelativeLayout mainView = (RelativeLayout)inflater.inflate(_resources.getLayoutID("shout_status"),_mainBarLayout._mainView);
  
		_message = (EditText)mainView.findViewById(_resources.getResourceId("shout_status_message"));
		_message.setText("");
		_message.addTextChangedListener(_watcher);

		_updateStatus = (Button)mainView.findViewById(_resources.getResourceId("shout_status_update_status"));
		
		_sendShout = (Button)mainView.findViewById(_resources.getResourceId("shout_status_send_shout"));
		
		_updateStatus.setOnClickListener(_onUpdateStatus);
		_sendShout.setOnClickListener(_onShout);
		
		// Runs once on the empty text, so both buttons start disabled.
		validationReady = true;
		checkValidation();
	}
	
	View.OnClickListener _onUpdateStatus = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String newStatus = _message.getText().toString();
				// Empty text is ignored. Any exception from the status update is swallowed, and
				// the toast shows only after the call returns normally.
				if (newStatus != null && newStatus.compareTo("") != 0 ){
					_application._servicesManager._jabberConnection.setStatus(newStatus);
	        		Toast.makeText(ShoutActivity.this, "Status Updated", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				
			}
		}
	};

	View.OnClickListener _onShout = new View.OnClickListener() {
		public void onClick(View v) {
				String newMessage  = _message.getText().toString();
				if (newMessage != null && newMessage.compareTo("") != 0 ){
					
			       // With "GroupShare" off (the default when it is unset), nothing is sent here.
			       // The text stays in the field so onActivityResult can send it after the group
			       // screen returns. The toast below shows in both branches.
			       boolean shareGgps = _application._servicesManager._preferences.getBoolean("GroupShare",false);
			        if (shareGgps) {             
			    		try {
							_application._servicesManager._jabberConnection.broadcastChat(newMessage,true);
							// Cleared only after a successful broadcast, so a failed send leaves
							// the text in place for another try.
							_message.setText("");
			    		} catch (JabberFailureException e) {
							e.printStackTrace();
						}
			        } else {
			        	Intent i = new Intent(ShoutActivity.this, GroupShareActivity.class);
			        	i.putExtra("GroupShareType", "shout");
			        	i.putExtra("sharebutton", "Send Chat");
			        	ShoutActivity.this.startActivityForResult(i,112); 
			        }
			        
	        		Toast.makeText(ShoutActivity.this, "Send Shout", Toast.LENGTH_SHORT).show();
			

				}
		}
	};
	
	TextWatcher _watcher = new TextWatcher() {
		   public void afterTextChanged(Editable s) {}
		   
		   public void	beforeTextChanged(CharSequence s, int start, int count, int after) { }
		     
		   public void	onTextChanged(CharSequence s, int start, int before, int count) {
			   
			   checkValidation();
			   
		   }
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void checkValidation(){
		if (validationReady){
			if (_message.getText().length() > 0) {
				_updateStatus.setEnabled(true);
				_sendShout.setEnabled(true);
			} else {
				_updateStatus.setEnabled(false);
				_sendShout.setEnabled(false);			
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			try {
				
				final String newMessage = _message.getText().toString();
			
		        _application._servicesManager._jabberConnection.broadcastChat(newMessage,true);
					
				_message.setText("");
				
			} catch (JabberFailureException e) {
				e.printStackTrace();
			}
		}
	}

	
}
