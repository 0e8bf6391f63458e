/*
 * A bitmap, fetched by file name from the application's resource manager, is shown in an ImageView
 * that becomes this item's control.
 */
package com.obdaren.dataitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obdaren.knotmaps.ObdaRenApplication;

public class DataItemImage extends IDataItemImpl
{
	ObdaRenApplication _application;
	
	public DataItemImage(Context context, String filename)
	{
		_application = ObdaRenApplication.getInstance();
		_view = new ImageView(context);
		// The lookup goes through the application singleton, so it must be set up before this
		// constructor runs.
		Bitmap bitmap = _application._servicesManager._resourceManager.getImage(filename);
		((ImageView)_view).setImageBitmap(bitmap);
	}
	
}
