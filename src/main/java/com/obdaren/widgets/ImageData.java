/*
 * Holds an image's source filename, decode sample size and target width and height.
 */
package com.obdaren.widgets;

public class ImageData { 
	public String _filename;
	public int _width;
	public int _height;
	public int _sampleSize;
	
	/**
	 * The sample size comes before width and height, unlike the field order.
	 */
	public ImageData(String filename, int sampleSize, int width, int height) {
		_filename = filename;
		_sampleSize = sampleSize;
		_width = width;
		_height = height;
	}
}
