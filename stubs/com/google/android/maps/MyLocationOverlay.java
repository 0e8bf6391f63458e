/*
 * Stand-in for the Google Maps v1 add-on's MyLocationOverlay (com.google.android.maps), a map
 * renderer that no registry serves; it is not rebuilt and draws no tiles. Fed by the platform's
 * LocationManager (every enabled provider) and, for the compass, the orientation sensor; draws a
 * dot at the last fix and a north needle in the map's top left corner.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener
{
    private final MapView _mapView;
    private final LocationManager _locationManager;
    private final SensorManager _sensorManager;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint _myLocation;
    private Runnable _firstFixRunnable;
    private boolean _compassEnabled;
    private float _azimuth;

    public MyLocationOverlay(Context context, MapView mapView)
    {
        _mapView = mapView;
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        _paint.setColor(Color.BLUE);
        _paint.setStrokeWidth(3);
    }

    /**
     * Runs the runnable at once if there is a fix already, else on the first fix.
     */
    public void runOnFirstFix(Runnable runnable)
    {
        // Returns nothing here, while the add-on's runOnFirstFix tells whether the runnable ran at
        // once.
        if (_myLocation != null)
        {
            runnable.run();
        }
        else
        {
            // Only the last runnable waits. A second call before the first fix drops the earlier
            // one, while the add-on queues each.
            _firstFixRunnable = runnable;
        }
    }

    public GeoPoint getMyLocation()
    {
        return _myLocation;
    }

    public void enableMyLocation()
    {
        for (String provider : _locationManager.getProviders(true))
        {
            _locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    public void disableMyLocation()
    {
        _locationManager.removeUpdates(this);
    }

    public void enableCompass()
    {
        Sensor sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null)
        {
            _compassEnabled = _sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void disableCompass()
    {
        _sensorManager.unregisterListener(this);
        _compassEnabled = false;
        _mapView.invalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        if (_myLocation != null)
        {
            Point point = mapView.getProjection().toPixels(_myLocation, null);
            canvas.drawCircle(point.x, point.y, 8, _paint);
        }
        if (_compassEnabled)
        {
            canvas.save();
            canvas.rotate(-_azimuth, 30, 30);
            canvas.drawLine(30, 50, 30, 10, _paint);
            canvas.drawCircle(30, 10, 4, _paint);
            canvas.restore();
        }
    }

    public void onLocationChanged(Location location)
    {
        _myLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
        if (_firstFixRunnable != null)
        {
            Runnable runnable = _firstFixRunnable;
            _firstFixRunnable = null;
            runnable.run();
        }
        _mapView.invalidate();
    }

    public void onSensorChanged(SensorEvent event)
    {
        _azimuth = event.values[0];
        _mapView.invalidate();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
