/*
 * Forwards every orientation sensor event straight to the one receiver set through
 * setOrientationUpdateCallback; accuracy changes are ignored.
 */
package com.obdaren.gps;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sends each orientation sensor event to the single callback it was given.
 */
public class OrientationListener implements SensorEventListener, OrientationUpdateCallbackProvider {
	private static final String TAG = "OrientationListener";
	private OrientationUpdateReceiver _callback = null;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The receiver starts as null, so it must be set before this listener is registered for
		// sensor events.
		_callback.orientationChange(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void setOrientationUpdateCallback(OrientationUpdateReceiver callback) {
		this._callback = callback;
	}

}
