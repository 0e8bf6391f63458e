/*
 * An ImageView that fills itself once, from a drawable resource, from a URL decoded on a
 * background AsyncTask, or from a file returned by FileCacheManager. All three paths set _loaded,
 * so the first load started is the only one, and later calls do nothing. Decoded bitmaps are kept
 * in _bitmap so freeMemory can recycle them.
 */
package com.obdaren.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.knotmaps.R;
import com.obdaren.utility.FileCacheManager;

import java.io.InputStream;
import java.net.URL;

public class ImageViewDelayLoad extends ImageView {
	private static final String TAG = "ImageViewDelayLoad";
	Bitmap _bitmap;
	boolean _loaded = false;
	
	public ImageViewDelayLoad(Context context) {
		super(context);
	}
	
	public ImageViewDelayLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageViewDelayLoad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Nulling the field makes a second call do nothing.
	 */
	public void freeMemory() {
		if (_bitmap != null) {
			_bitmap.recycle();
			_bitmap = null;
		}
	}
	
	/**
	 * Sets _loaded as well, so a resource image also blocks any later delayed load.
	 */
	public void loadWithBitmap(int resId) {
		_loaded = true;
		setImageResource(resId);
	}
	
	public void startDisplay(ImageData data) {
		if (_loaded == false) {
			_loaded = true;
			new DownloadFilesTask().execute(data);
		}
	}
	
	/**
	 * On a cache error the app icon is shown instead. On success the cached filename is opened as
	 * a URL and decoded with the requested sample size; a size of 2, for example, halves each
	 * dimension.
	 */
	public void loadFromCache(final ImageData data, String uuid) {
		if (_loaded == false) {		
			_loaded = true;
			
			FileCacheManager cache = new FileCacheManager();
			cache.loadUrl2(getContext(), false, uuid, data._filename, new FileCacheManager.IFileCacheManagerListener() {
			
				@Override
				public void onComplete(FileCacheManager.FileCacheResult result) {
					
					if (result._error) {
						setImageResource(R.drawable.icon);
					}
					else {
						int height = data._height;
						int width = data._width;
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						
						try {	
							URL url = new URL(result._filename);
							InputStream is = url.openStream();						
							options.inSampleSize = data._sampleSize;
							_bitmap = BitmapFactory.decodeStream(is, null, options);
							
					        int density =ObdaRenApplication.getInstance()._servicesManager._displayMetrics.densityDpi;
					        // densityDpi divided by the scale factor, for example 320 / 2.0 = 160,
					        // becomes the bitmap's density, and Android scales the bitmap for
					        // drawing from it.
					        density = (int) (density / ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density);
							_bitmap.setDensity(density);
				        	
							setImageBitmap(_bitmap);
							is.close();
						} catch (Exception e) {}
					}			
				}
	
				@Override
				public void onPercent(int percent) {				
					
				}			
			});
		}
	}
	
	
	/**
	 * Opens and decodes on a worker thread and stores the result in _bitmap. On an exception,
	 * doInBackground returns whatever _bitmap already held. onPostExecute runs on the UI thread
	 * and sets the image only for a non-null result.
	 */
	private class DownloadFilesTask extends AsyncTask<ImageData, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(ImageData... params) {					
			
			try {				
				ImageData media = params[0];
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				
				URL url = new URL(media._filename);			
				InputStream is = url.openStream();				
				options.inSampleSize = media._sampleSize;
				_bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (Exception e) {}	
				
			return _bitmap;
		}
	
		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {			
			if (result != null) {
				setImageBitmap(result);
			}
		}					
	}
}
