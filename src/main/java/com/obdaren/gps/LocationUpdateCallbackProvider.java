package com.obdaren.gps;

/**
 * Implemented by listeners that forward updates to one receiver.
 */
public interface LocationUpdateCallbackProvider {
	/**
	 * Sets the location update listener
	 * @param callback
	 */
	public void setLocationUpdateCallback (LocationUpdateReceiver callback); 
}
