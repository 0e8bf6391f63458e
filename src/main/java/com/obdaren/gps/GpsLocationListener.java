/*
 * Forwards each location fix from the platform to a single LocationUpdateReceiver and ignores
 * provider and status events.
 */
package com.obdaren.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class GpsLocationListener implements LocationListener, LocationUpdateCallbackProvider {
	private static final String TAG = "GpsLocationListener";
	private LocationUpdateReceiver _callback = null;
	@Override
	public void onLocationChanged(Location location) {
		// The callback must be set first, as GpsUtility.addLocationListener does before requesting
		// updates; with none set, this call throws.
		_callback.locationUpdated(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// The newly enabled provider's first fix arrives through onLocationChanged.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void setLocationUpdateCallback(LocationUpdateReceiver callback) {
		this._callback = callback;
	}

}
