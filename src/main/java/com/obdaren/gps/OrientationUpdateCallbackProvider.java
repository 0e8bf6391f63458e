package com.obdaren.gps;

/**
 * Implemented by listeners that forward orientation events to one receiver.
 */
public interface OrientationUpdateCallbackProvider {
	/**
	 * Sets the orientation update listener
	 * @param callback
	 */
	public void setOrientationUpdateCallback (OrientationUpdateReceiver callback); 
}
