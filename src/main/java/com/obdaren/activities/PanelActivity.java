/*
 * Shows one DisplayPanel, chosen by the int "id" extra, as the whole content of this activity. The
 * panel comes from the shared section model. If no panel has that id, a text message is shown
 * instead. The panel's options are added to the menu when the menu is created, and removed on
 * destroy. onNewIntent with command "showmapitem" selects a map item. Only RESULT_OK results from
 * child activities are forwarded to the model.
 */
package com.obdaren.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.knotmaps.ObdaRenApplication;

public class PanelActivity extends Activity 
{
	private static final String TAG = "PanelActivity";
	DisplayPanel _panel;
	Menu _menu;
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {     
		super.onCreate(savedInstanceState);		
		Intent intent = getIntent();
		Integer id = intent.getExtras().getInt("id");
		// The dialog is shown and dismissed within this same onCreate call, around the model
		// lookup and content setup.
		ProgressDialog pleaseWait = ProgressDialog.show(PanelActivity.this, "", "Loading. Please wait...", true); 
		_panel = _application._servicesManager._model.getDisplayItem(id, this);
		if (_panel != null)
		{
			// A view can have only one parent, so a panel still attached elsewhere is removed from
			// that parent before it becomes this activity's content.
			if (_panel.getParent() != null)
			{
				if ((_panel != null) && (_panel.getParent() != null))
				{
					ViewParent parent = _panel.getParent();
					ViewGroup p = (ViewGroup) parent;
					p.removeView(_panel);
				}
					// On a newly created activity _menu is still null here, so menu registration
					// normally happens in onCreateOptionsMenu instead.
					if (_menu != null)
						_panel.registerMenuOptions(_menu);
					setContentView(_panel);
			}
			else
				setContentView(_panel);
		}
		else
		{
			TextView tview = new TextView(this);
			String s = "Panel id: " + id.toString() + " does not exists";
			tview.setText(s);
			setContentView(tview);	
		}
		pleaseWait.dismiss();
    }
    
    @Override
    protected void onDestroy() 
    {
		// Panel options are removed only if both the menu and the panel exist, the same condition
		// under which they were registered.
		if (_menu != null && _panel != null)
		{
			_panel.removeMenuOptions(_menu);
		}
    	super.onDestroy();
    }
    @Override
    protected void onPause() 
    {
    	super.onPause();
    }
    @Override
	protected void onStart() 
    {
		// The analytics session key is read from the shared preferences under "FlurryKeyAndroid".
		// The session starts here and ends in onStop.
		String flurryKey = _application._servicesManager._preferences.getString("FlurryKeyAndroid");
		FlurryAgent.onStartSession(this, flurryKey);
		super.onStart();
    }

    @Override
	protected void onStop() 
    {
		FlurryAgent.onEndSession(this);
    	super.onStop();
    }
    @Override
    protected void onRestart() 
    {
        super.onRestart();
    }
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    @Override
	protected void onNewIntent(Intent intent) 
    {
    	String command = intent.getStringExtra("command");
    	if (command.equals("showmapitem"))
    	{
	    	// If the intent has no "id" extra, item 1 is selected.
	    	Integer id = intent.getIntExtra("id", 1);
	    	ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector.selectInfoItem(id);
    	}
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	_menu = menu;
		super.onCreateOptionsMenu(menu);
		if (_panel != null)
			_panel.registerMenuOptions(menu);
		return true;
    }
    
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {
    	if (resultCode == Activity.RESULT_OK)
    	{
    		// Cancelled or failed results are dropped; only RESULT_OK reaches the model.
    		ObdaRenApplication.getInstance()._servicesManager._model.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
