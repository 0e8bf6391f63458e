/*
 * Splash dialog that shows the knotmaps_splash layout and lets its owner replace the loading text.
 */
package com.obdaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdaren.knotmaps.ObdaRenApplication;

public class SplashDialog extends Dialog{

	TextView _progress;
	
	public SplashDialog(Context context)
	{
	    super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    int layoutId = ObdaRenApplication.getInstance()._servicesManager._resourceManager.getLayoutID("knotmaps_splash");		    
	    View v = getLayoutInflater().inflate(layoutId, null);
	    
	    _progress = (TextView)v.findViewById(ObdaRenApplication.getInstance()._servicesManager._resourceManager.getResourceId("tvLoading"));
	    	    
	    setContentView(v);
	}
	
	/**
	 * _progress is set only in onCreate, which runs when the dialog is first created or shown.
	 * Calling this earlier throws a NullPointerException.
	 */
	public void setLoading(String value){
		_progress.setText(value);
	}

}
