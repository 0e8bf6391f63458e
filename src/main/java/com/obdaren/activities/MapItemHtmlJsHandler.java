package com.obdaren.activities;

import android.app.Activity;

/**
 * The JavaScript object "obdaren" of a map item's page. No page of the project calls a method of
 * it yet, so it only keeps the activity that shows the page.
 */
public class MapItemHtmlJsHandler
{
	/**
	 * The activity given to the constructor; no method of this class reads it.
	 */
	Activity _activity;

	public MapItemHtmlJsHandler(Activity activity)
	{
		_activity = activity;
	}
}
