package com.obdaren.gps;

import android.hardware.SensorEvent;

/**
 * Receives raw orientation sensor events.
 */
public interface OrientationUpdateReceiver {
	/**
	 * Notifies of an orientation change.
	 * @param event the sensor event with the new orientation
	 */
	public void orientationChange(SensorEvent event);
}
