package com.obdaren.gps;

/**
 * Web-Mercator projection of latitude and longitude into world pixels of a 256-pixel tile
 * pyramid, so a zoom level spans 256 * 2^zoom pixels from the date line and from the top edge.
 */
public class GProjection {

	private static final double TILE_SIZE = 256;

	public static double lonToX(double lon, int zoom) {
		double size = TILE_SIZE * Math.pow(2, zoom);
		// Example: longitude 0 at zoom 0 gives 128, the middle of the single tile.
		return (lon + 180) / 360 * size;
	}

	/**
	 * Y grows southwards, as on the tiles.
	 */
	public static double latToY(double lat, int zoom) {
		double size = TILE_SIZE * Math.pow(2, zoom);
		double sinLat = Math.sin(lat * Math.PI / 180);
		// Latitude 0 gives 0.5 * size; at ±90 degrees the log is infinite.
		return (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size;
	}
}
