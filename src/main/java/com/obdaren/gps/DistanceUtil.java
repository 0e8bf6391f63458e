/*
 * Computes the great-circle distance between two latitude/longitude points, given in degrees, with
 * the haversine formula. One method uses an earth radius in kilometres and the other in miles.
 */
package com.obdaren.gps;

public class DistanceUtil {
	private static final  double d2r = (Math.PI / 180);

	// Calculate the distance between two lat/lon pairs in km
	public static double haversine_km(double lat1, double long1, double lat2, double long2) {
		double dlong = (long2 - long1) * d2r;
		double dlat = (lat2 - lat1) * d2r;
		double a  = Math.pow(Math.sin(dlat/2.0), 2) + Math.cos(lat1*d2r) * Math.cos(lat2*d2r) * Math.pow(Math.sin(dlong/2.0), 2);
		double c  = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		// Example: one degree of latitude gives c of about 0.01745 radians, so 6367 times that is
		// about 111.1 km, and 3956 times it is about 69.1 miles.
		double d  = 6367 * c;
		return d;
	}

	// Calculate the distance between two lat/lon pairs in miles
	public static double haversine_mi(double lat1, double long1, double lat2, double long2) {
		double dlong = (long2 - long1) * d2r;
		double dlat = (lat2 - lat1) * d2r;
		double a  = Math.pow(Math.sin(dlat/2.0), 2) + Math.cos(lat1*d2r) * Math.cos(lat2*d2r) * Math.pow(Math.sin(dlong/2.0), 2);
		double c  = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d  = 3956 * c;
		return d;
	}

}
