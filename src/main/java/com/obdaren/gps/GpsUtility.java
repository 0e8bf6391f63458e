package com.obdaren.gps;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationManager;

import com.flurry.android.FlurryAgent;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.utility.PointD;
import com.obdaren.utility.PolygonUtilities;
import com.obdaren.utility.Triangle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;

/**
 * Wraps location and orientation services, turns lat/lon into map pixels, and notifies observers
 * whenever a last-known value changes.
 */
public class GpsUtility extends Observable {
	
	private static final String TAG = "GpsUtility"; 	
	private static final String NOT_AVAIL = "N/A";
	
	private int _mapWidth;
	private int _mapHeight;
	private double _mapRotation;
	private double _originLat;
	private double _originLon;
	private double _xScale;
	private double _yScale;
	
	private double _xOffset;
	private double _yOffset;
	
	LocationManager _locMan;
	String _locProvider;
	SensorManager _sensorManager;
	
	HashSet<GpsLocationListener> _gpsListeners = new HashSet<GpsLocationListener>();
	HashSet<OrientationListener> _orientationListeners = new HashSet<OrientationListener>();
	
	HashMap<LocationUpdateReceiver, GpsLocationListener> _registeredGpsListeners = new HashMap<LocationUpdateReceiver, GpsLocationListener>(); 
	HashMap<OrientationUpdateReceiver, OrientationListener> _registeredOrientationListeners = new HashMap<OrientationUpdateReceiver, OrientationListener>(); 
	
	private boolean _coordsSet = false;
	
	/**
	 * The provider is chosen once here, and every location listener registered later uses it.
	 */
	public GpsUtility(Context context){
		_locProvider = getLocationProvider(context);
		_sensorManager = getSensorManager(context);
	}
	
	/**
	 * Returns (-200,-200) when the point is outside the map boundary, and (0,0) when
	 * setMapCoordinates has not been called yet.
	 */
	public Point getMapLoc(double curLat, double curLon){
		Point p = new Point(-200,-200);
		
		// If we have not set the map coordinates there is no way we have accurate location info.
		// That should not happen. If the user turned off GPS we should not get here.
		if (_coordsSet){
			// Both values are projected at level 20; _boundary and the corner fields are compared
			// against them directly.
			double d = GProjection.latToY(curLat, 20);
			double d1 = GProjection.lonToX(curLon, 20);
			
			if (!PolygonUtilities.pointInPolygonD(new PointD(d1, d), _boundary)){
				return p;
			}
			
			PointD a = new PointD(_llLon, _llLat);
			PointD b = new PointD(d1, d);
			PointD c = new PointD(_lrLon, _lrLat);
			// Triangle from the lower-left corner, the point and the lower-right corner; its
			// height over the bottom edge gives the vertical distance.
			Triangle triagLat = new Triangle(a, b, c);
			
			// Construct triangle lon
			a = new PointD(_ulLon, _ulLat);
			b = new PointD(d1, d);
			c = new PointD(_llLon, _llLat);
			// Triangle from the upper-left corner, the point and the lower-left corner; its height
			// over the left edge gives the horizontal distance.
			Triangle triagLon = new Triangle(a, b, c); 
			
			double angleA = triagLat.getAngleC();
			double latHeight = triagLat.getSideA();
			
			// Side times the sine of the angle at the base gives the perpendicular height.
			latHeight = latHeight * Math.sin(angleA); 

			angleA = triagLon.getAngleC();
			double lonHeight = triagLon.getSideA();
			
			lonHeight = lonHeight * Math.sin(angleA); 
			
			// The height is divided by the left-edge length, so for example a height of half that
			// edge gives percentY 0.5.
			double percentY = latHeight / triagLon.getSideB();
			double dy = percentY * _mapHeight;
			// Since I am calculating the distance between that latitude and
			// the lower left latitude I actually get the bottom to top y value
			// Convert this to the top left y value which is what is needed by
			// the source rectangle calcuation.
			dy = _mapHeight - dy;

			// Horizontal distance as a fraction of the bottom edge, scaled to the map width.
			double percentX = lonHeight / triagLat.getSideB();
			double dx = percentX * _mapWidth;
		
			
			// The cast truncates toward zero and does not round.
			p.x = (int) dx;
			p.y = (int) dy;
		}
		else {
			p.x = 0;
			p.y = 0;
			String msg = " Could not xlate point, coordinates were not set yet!";
			FlurryAgent.onError(TAG, msg, "");
									
		}
			
		return p;
	}

	public double _ulLat;
	public double _ulLon;
	public double _urLat;
	public double _urLon;
	public double _llLat;
	public double _llLon;
	public double _lrLat;
	public double _lrLon;
			
	/**
	 * Corners are stored in the order ul, ur, lr, ll, so they trace the polygon edges around the
	 * map.
	 */
	public PointD[] _boundary = new PointD[4];
	
	/**
	 * Must be called before getMapLoc; it copies the corners, size and rotation of the given
	 * level.
	 */
	public void setMapCoordinates(MapItemDataManager.LevelItem level){

		_ulLat = level._ulLat;
		_ulLon = level._ulLon;
	
		_urLat = level._urLat;
		_urLon = level._urLon;
		
		_llLat = level._llLat;
		_llLon = level._llLon;
		
		_lrLat = level._lrLat;
		_lrLon = level._lrLon;

		_boundary[0] = new PointD(_ulLon, _ulLat);
		_boundary[1] = new PointD(_urLon, _urLat);
		_boundary[2] = new PointD(_lrLon, _lrLat);
		_boundary[3] = new PointD(_llLon, _llLat);

		_originLat = level.latitude;
		_originLon = level.longitude;
		_mapRotation = level.rotation;
		_mapWidth = level.width;
		_mapHeight =level.height;
		
		// The rotation is stored in radians.
		_mapRotation = _mapRotation * (Math.PI / 180);
	
		double diff = level.upperRight - _originLon;
		// Pixels per unit of longitude; if upperRight equals the origin longitude, the result is
		// infinite.
		_xScale = _mapWidth / diff;

		diff = level.lowerLeft - _originLat;
		_yScale = _mapHeight / diff;
		
		double latOffset =  _originLat - level.upperLeftLatitude;
		double lonOffset =  _originLon - level.upperLetfLongitude;
		
		_xOffset = _xScale * lonOffset;
		_yOffset = _yScale * latOffset;
		
		// Set last, so the flag is set only after every field above has been assigned.
		_coordsSet =true;
	}
	
		
	/**
	 * Fetches the instance of the sensor manager
	 * @param context used to fetch the service
	 * @return instance of the sensor manager
	 */
	public SensorManager getSensorManager(Context context){
		SensorManager rtnVal = null;
		rtnVal = (SensorManager) context.getSystemService (Context.SENSOR_SERVICE);
		return rtnVal;
	}
	
	/**
	 * Identifies a location provider
	 * @param context used to fetch the service
	 * @return string identifying the location provider
	 */
	public String getLocationProvider(Context context){
		return getLocationProvider(getDefaultLocationCriteria(), context);
	}
		/**
	 * Identifies a location provider
	 * @param locCriteria criteria for provider
	 * @param context used to fetch the service
	 * @return string identifying the location provider
	 */
	public String getLocationProvider(Criteria locCriteria, Context context){
		//Get a list of the available location providers
		_locMan =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);   
		// With true, only enabled providers are considered; the result is null if none match.
		String bestProvider =  _locMan.getBestProvider(locCriteria, true);  

		// If the best provider is null try again with coarse accuracy, then fall back to the first provider
		if (bestProvider == null){
			locCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			bestProvider =  _locMan.getBestProvider(locCriteria, true);
			// Only when no enabled provider matches: the first in the list, throws if it is empty.
			if (bestProvider == null){
				bestProvider  =_locMan.getAllProviders().get(0);			
			}
		}
		return bestProvider;
	}
	
	/**
	 * Creates default location criteria
	 * @return instance of location criteria
	 */
	public Criteria getDefaultLocationCriteria(){
		Criteria _locCriteria = new Criteria();
		_locCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		_locCriteria.setAltitudeRequired(false);
		_locCriteria.setBearingRequired(false);
		_locCriteria.setCostAllowed(false);
		_locCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		
		return _locCriteria;
	}
	
	/**
	 * Adds a location listener
	 * @param callback the function that will be called when a location update occurs
	 * @param secondDelta seconds between updates
	 * @param meterDelta meters between updates
	 */
	public void addLocationListener(LocationUpdateReceiver callback, int secondDelta, int meterDelta){
		// Registering the same callback a second time does nothing, so its interval and distance
		// stay as first given.
		if (!_registeredGpsListeners.containsKey(callback)){
			GpsLocationListener listener = new GpsLocationListener();
			listener.setLocationUpdateCallback(callback);
			_gpsListeners.add(listener);
			_registeredGpsListeners.put(callback, listener);
			// The platform takes the minimum time in milliseconds.
			_locMan.requestLocationUpdates(_locProvider, secondDelta * 1000L, meterDelta, listener);
		}
	}
	
	/**
	 * removes a location listener
	 * @param callback the call back to remove
	 */
	public void removeLocationListener(LocationUpdateReceiver callback){
		if (_registeredGpsListeners.containsKey(callback)){
			GpsLocationListener listener = _registeredGpsListeners.get(callback);
			_gpsListeners.remove(listener);
			_registeredGpsListeners.remove(callback);
			_locMan.removeUpdates(listener);		
		}
	}
	
	/**
	 * Provides a simple way to see if a location listener has 
	 * been set.
	 * @param callback A location listener
	 * @return true if the listener is registered, otherwise false
	 */
	public boolean containsLocationListener(LocationUpdateReceiver callback){
		return _registeredGpsListeners.containsKey(callback);		
	}
	
	/**
	 * Adds an orientation listener
	 * @param callback the function that will be called when an orientation
	 * change occurs.
	 */
	public void addOrientationListener(OrientationUpdateReceiver callback){
		// Nothing checks for duplicates; adding the same callback again replaces the map entry,
		// and the earlier listener stays in the set and stays registered until close().
		OrientationListener listener = new OrientationListener();
		listener.setOrientationUpdateCallback(callback);
		_orientationListeners.add(listener);
		_registeredOrientationListeners.put(callback, listener);
		_sensorManager.registerListener(listener, _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI) ;
	}
	
	/**
	 * removes an orientation listener
	 * @param callback the call back to remove
	 */
	public void removeOrientationListener(OrientationUpdateReceiver callback){
		if (_registeredOrientationListeners.containsKey(callback)){
			OrientationListener listener = _registeredOrientationListeners.get(callback);
			_orientationListeners.remove(listener);
			_registeredOrientationListeners.remove(callback);
			_sensorManager.unregisterListener(listener);
		}
	}
	
	/**
	 * Adds a proximity alert, closing or entering the proximity
	 * @param latitude
	 * @param longitude
	 * @param radius
	 * @param expiration
	 * @param intent
	 */
	public void addProximityAlert(
			double latitude, 
			double longitude, 
			float radius,
			long expiration, 
			PendingIntent intent) {
		_locMan.addProximityAlert( latitude, longitude, radius, expiration, intent);
	}
	
	/**
	 * Removes a proximity alarm
	 * @param intent the intent of the alarm to be removed
	 */
	public void removeProximityAlert(PendingIntent intent) {
		_locMan.removeProximityAlert(intent);
	}
	
	
	/**
	 * Closes the GPS utility, frees resources
	 */
	public void close(){
		// Unregisters every listener, including ones whose map entry was replaced, then empties
		// all four collections.
		Iterator<GpsLocationListener> iter_1 = _gpsListeners.iterator();
		while(iter_1.hasNext()){
			GpsLocationListener ls = iter_1.next();
			_locMan.removeUpdates(ls);
		}
		
		Iterator<OrientationListener> iter_2 = _orientationListeners.iterator();
		while(iter_2.hasNext()){
			OrientationListener ls = iter_2.next();
			_sensorManager.unregisterListener(ls);
		}

		_gpsListeners.clear();
		_orientationListeners.clear();
		_registeredGpsListeners.clear();
		_registeredOrientationListeners.clear();
		
	}
	
	private double _lastLon;
	private double _lastLat;
	private double _lastAltitude;
	private float _lastAccuracy;
	
	public double get_lastLon() {
    	return _lastLon;
    }

	/**
	 * Each setter notifies observers on its own, so changing lat and lon together sends two
	 * notifications.
	 */
	public void set_lastLon(double lastLon) {
		this._lastLon = lastLon;
		setChanged();
		notifyObservers();
	}

	public double get_lastLat() {
		return _lastLat;
	}

	public void set_lastLat(double lastLat) {
		this._lastLat = lastLat;
		setChanged();
		notifyObservers();
	}

	public double get_lastAltitude() {
		return _lastAltitude;
	}

	public void set_lastAltitude(double lastAltitude) {
		this._lastAltitude = lastAltitude;
		setChanged();
		notifyObservers();
	}

	public float get_lastAccuracy() {
		return _lastAccuracy;
	}

	public void set_lastAccuracy(float lastAccuracy) {
		this._lastAccuracy = lastAccuracy;
		setChanged();
		notifyObservers();
	}

	
}
