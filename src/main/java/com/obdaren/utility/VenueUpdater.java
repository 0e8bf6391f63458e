/*
 * Refreshes the venue list kept by the shared VenueDataManager from "maps.xml" at the "Domain"
 * preference, and picks where other files are read from: an external-storage cache, bundled assets
 * or the server. updateVenues loads the stored binary, seeds it from assets when empty, then has
 * FileCacheManager fetch the XML; the listener forwards progress to the Handler as Messages
 * carrying "total" and "complete", and parses the result through update(InputStream...), which
 * rebuilds the manager's collections and saves them. run and doUpdateVenues then post onComplete
 * or onFailed to the listener on the Handler's thread; updateVenues returns true on every path, so
 * onComplete is what gets posted.
 */
package com.obdaren.utility;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.obdaren.datamanager.VenueDataManager;
import com.obdaren.http.ApacheHttpUtil;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.PreferencesManager;
import com.obdaren.vo.VenueVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VenueUpdater extends Thread {
	/**
	 * Callbacks run on the Handler's thread, because run and doUpdateVenues post them there rather
	 * than calling them directly.
	 */
	public interface IVenueUpdateEvents {
		void onComplete();

		void onFailed();

		void onTimeOut();
	}

	@SuppressWarnings("unused")
	private static final String TAG = "VenueUpdater";
	private Handler _handler;
	private Context _context;
	private Thread _updaterThread;
	/**
	 * Field initializers run in order: _services needs _application, and _baseUrl needs _services,
	 * so these three must keep this order.
	 */
	private ObdaRenApplication _application = ObdaRenApplication
			.getInstance();
	private ObdaRenServicesManager _services = _application._servicesManager;
	/**
	 * Read once at construction; call updateBaseUrl after the "Domain" preference changes, or
	 * later requests still use the old host.
	 */
	private String _baseUrl = _services._preferences.getString("Domain") + "/";
	private IVenueUpdateEvents _updateEvents; // notified on completion or failure

	public VenueUpdater(Handler handler, Context ctx) {
		_handler = handler;
		_context = ctx;
	}

	public void setUpdateListener(IVenueUpdateEvents listener) {
		this._updateEvents = listener;
	}

	public void updateBaseUrl() {
		_baseUrl = _services._preferences.getString("Domain") + "/";	
	}
	
	/**
	 * Interrupts only a live thread; a null or finished one is left alone.
	 */
	public void close() {
		if (_updaterThread != null && _updaterThread.isAlive()) {
			_updaterThread.interrupt();
		}
	}

	/**
	 * Does the whole update on this thread, then hands the outcome to the Handler; the null check
	 * allows no listener to be set.
	 */
	@Override
	public void run() {
		if (updateVenues()) {
			_handler.post(new Runnable() {
				public void run() {
					if (_updateEvents != null)
						_updateEvents.onComplete();
				}
			});
		} else {
			_handler.post(new Runnable() {
				public void run() {
					if (_updateEvents != null)
						_updateEvents.onFailed();
				}
			});
		}
	}

	/**
	 * Empties all three collections before parsing, so a failure part-way leaves them cleared or
	 * partly filled and not saved; a null input leaves them empty, saves nothing and returns true.
	 */
	private boolean update(InputStream input, VenueDataManager db, Context ctx) {
		boolean ok = true;
		db._items.clear();
		db._itemHash.clear();
		db._categories.clear();
		try {
			if (input != null) {

				DocumentBuilderFactory fabrique = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder constructeur;
				constructeur = fabrique.newDocumentBuilder();

				Document document = constructeur.parse(input);
				// Each "map" element becomes one VenueVO; a missing or non-numeric latitude or
				// longitude throws and ends the whole parse.
				NodeList racineNoeuds = document.getElementsByTagName("map");

				for (int i = 0; i < racineNoeuds.getLength(); i++) {
					Element e = (Element) racineNoeuds.item(i);
					VenueVO vo = new VenueVO();

					vo._name = AssetLoader.getNodeValue(e, "name");
					vo._UUID = AssetLoader.getNodeValue(e, "UUID");
					vo._location = AssetLoader.getNodeValue(e, "address");
					vo._category = AssetLoader.getNodeValue(e, "category");
					vo._latitude = Double.parseDouble(AssetLoader.getNodeValue(
							e, "latitude"));
					vo._longitude = Double.parseDouble(AssetLoader.getNodeValue(
							e, "longitude"));
					vo._complete = Boolean.parseBoolean(AssetLoader
							.getNodeValue(e, "complete"));
					vo._note = AssetLoader.getNodeValue(e, "note");
					// The features text needs at least four characters, each a decimal digit:
					// "1010" gives item 1, routing 0, GPS 1, events 0; a shorter value throws
					// ArrayIndexOutOfBoundsException and makes the method return false.
					char[] _features = AssetLoader.getNodeValue(e, "features")
							.toCharArray();
					vo._mapItemFeature = Integer.parseInt(String
							.valueOf(_features[0]));
					vo._mapRoutingFeature = Integer.parseInt(String
							.valueOf(_features[1]));
					vo._mapGPSFeature = Integer.parseInt(String
							.valueOf(_features[2]));
					vo._mapEventsFeature = Integer.parseInt(String
							.valueOf(_features[3]));
					db._items.add(vo);
					// A repeated UUID replaces the earlier entry in the hash, but both entries
					// stay in _items.
					db._itemHash.put(vo._UUID, vo);
					// Each category is added once, in the order it is first met.
					if (!db._categories.contains(vo._category)) {
						db._categories.add(vo._category);
					}
				}
				db.saveBinary(ctx);
			}
		} catch (Exception error) {
			// Only the exception's class name is reported; the caller sees just false.
			FlurryAgent.onError("VenueUpdater", "", error.getClass().getName());
			ok = false;
		}
		return ok;
	}

	/**
	 * Reads the whole response into memory first and parses it only once it is complete.
	 */
	private boolean update(Handler handler, Context ctx, VenueDataManager db, String urlDownload, long lastModTime)
			throws ClientProtocolException, URISyntaxException, IOException {
		boolean ok = false;
		URL url = new URL(urlDownload);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// HttpURLConnection returns -1 when the length is unknown, so such responses are not read
		// and the method returns false.
		double sizeOfDownload = con.getContentLength();
		if (sizeOfDownload > 0) {
			InputStream input = con.getInputStream();
			byte[] bufDownload = new byte[5096];
			double totalDownload = 0;
			int lenDownload = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((lenDownload = input.read(bufDownload)) > 0) {
				baos.write(bufDownload, 0, lenDownload);
				totalDownload += lenDownload;
				// Percent is bytes so far over the announced length: with 10192 bytes announced, a
				// first read of 5096 gives 50.
				int percentComplete = (int) ((totalDownload / sizeOfDownload) * 100);
				Message msg = _handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("total", percentComplete);
				b.putBoolean("complete", false);
				msg.setData(b);
				_handler.sendMessage(msg);
			}
			InputStream downloadedInput = new ByteArrayInputStream(
					baos.toByteArray());
			ok = this.update(downloadedInput, db, ctx);

			downloadedInput.close();
			input.close();
		}
		con.disconnect();
		return ok;
	}

	/**
	 * Same work as run, but on the caller's thread; the result still reaches the listener through
	 * the Handler.
	 */
	public void doUpdateVenues() {
		if (updateVenues()) {
			_handler.post(new Runnable() {
				public void run() {
					if (_updateEvents != null)
						_updateEvents.onComplete();
				}
			});
		} else {
			_handler.post(new Runnable() {
				public void run() {
					if (_updateEvents != null)
						_updateEvents.onFailed();
				}
			});
		}
	}

	public boolean updateVenues() {
		final VenueDataManager db = _services._venueDataManager;
		// Loading the stored copy first, and the assets when it is empty, gives the manager data
		// before any network request finishes.
		db.loadBinary(_context);
		if (db._items.size() == 0) {
			db.loadAssets();
			db.saveBinary(_context);
		}

		try {
			String urlDownload = _baseUrl + "maps.xml";
			FileCacheManager f = new FileCacheManager();
			f.loadUrl2(_context, true, "", urlDownload,
					new FileCacheManager.IFileCacheManagerListener() {
						public void onPercent(int total) {
							Message msg = _handler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("total", total);
							b.putBoolean("complete", false);
							msg.setData(b);
							_handler.sendMessage(msg);
						}
						// The final message with total 100 and complete true is sent even when
						// opening or parsing the file failed, because that exception is only
						// printed.
						public void onComplete(FileCacheManager.FileCacheResult result) {
							try {
								URL url = new URL(result._filename);
								InputStream input = url.openStream();
								VenueUpdater.this.update(input, db, _context);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							Message msg = _handler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("total", 100);
							b.putBoolean("complete", true);
							msg.setData(b);
							_handler.sendMessage(msg);
						}
					});			
		} catch (Exception error) {
			FlurryAgent.onError("VenueUpdater", "", error.getClass().getName());			
		}

		return true;
	}

	/**
	 * Returns the cached file when it exists, refreshing it first if the server copy is newer;
	 * otherwise the server URL if the server answers, else the bundled asset.
	 */
	public String getCachedFileUrl(String retrieveFile) {
		PreferencesManager p = ObdaRenApplication.getInstance()._servicesManager._preferences;

		String pathToKnotRoot = Environment.getExternalStorageDirectory()
				+ "/Android/data/obdaren/files/" + p.getString("UUID");
		String cachedUrl = "file:///" + pathToKnotRoot + "/" + retrieveFile;
		String allAssetUrl = "file:///android_asset/Html/" + retrieveFile;
		String httpUrl = _baseUrl + retrieveFile;

		File rootDir = new File(pathToKnotRoot);
		File cachedFile = new File(pathToKnotRoot + "/" + retrieveFile);
		String currentUrl = allAssetUrl;
		try {
			if (AssetLoader.isSdAvailable()) {
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
				// An asset copy seeds the cache, so the cached branch can be taken even on first
				// use.
				if (!cachedFile.exists()) {
					AssetLoader.copyAssetFile(retrieveFile, pathToKnotRoot);
				}
				if (cachedFile.exists()) {
					long intLastModTime = ApacheHttpUtil
							.getHttpFileLastModifed(httpUrl);
					currentUrl = cachedUrl;

					// The server time is compared with the local file's time: 2000 against 1500
					// downloads again and passes 2000 to the write.
					if (intLastModTime > cachedFile.lastModified()) {						
						StringBuilder respSb = ApacheHttpUtil.httpGet(httpUrl);
						AssetLoader.writeStringToFile(respSb, pathToKnotRoot
								+ "/" + retrieveFile, intLastModTime);
					}

				} else {
					boolean fileExistsRemote = false;
					String url = _baseUrl + retrieveFile;
					try {
						// The returned time is ignored; only whether the request throws decides
						// between the server and the asset.
						ApacheHttpUtil.getHttpFileLastModifed(url);
						fileExistsRemote = true;
					} catch (Exception error) {
						FlurryAgent.onError("VenueUpdater", "", error.getClass().getName());	
					}
					
					if (fileExistsRemote) {						
						currentUrl = httpUrl;
					} else {
						currentUrl = allAssetUrl;
					}
				}
			} else { 	
				boolean fileExistsRemote = false;
				String url = _baseUrl + retrieveFile;
				
				try {
					ApacheHttpUtil.getHttpFileLastModifed(url);
					fileExistsRemote = true;
				} catch (Exception error) {
					FlurryAgent.onError("VenueUpdater", "", error.getClass().getName());	
				}
				
				if (fileExistsRemote) {
					currentUrl = httpUrl;
				} else {				
					currentUrl = allAssetUrl;
				}
			}
		} catch (Exception error) {
			FlurryAgent.onError("VenueUpdater", "", error.getClass().getName());			
			if (cachedFile.exists()) {
				currentUrl = cachedUrl;
			} else {
				currentUrl = allAssetUrl;
			}
		}
		return currentUrl;
	}

	public final TimerTask _timerTask = new TimerTask() {
		@Override
		public void run() {
			try {
			if (_updaterThread != null) {
				if (_updaterThread.isAlive()) {
				}
			}
			} catch (Exception error) {
				// Errors raised during the check are reported by class name and not rethrown, so
				// the timer keeps running.
				FlurryAgent.onError("VenueUpdater", "", error.getClass().getName());
			} 
		}
	};
}
