package com.obdaren.gps;

import android.location.Location;

/**
 * Receives location updates; the value may be null.
 */
public interface LocationUpdateReceiver {
	/**
	 * Updates the location.
	 * @param location updated value
	 */
	public void locationUpdated(Location location);
}
