/*
 * Loads one venue's map data (graph edges and vertices, map items, categories, configuration,
 * levels, events and images) from URIs, in-memory streams, private files, bundled assets or
 * earlier serialized binaries, and tracks each part with a boolean flag. Every loader either runs
 * inline or, when _async is true, on a new thread that sets its flag under a lock on _syncObject
 * and posts _checkComplete to the application's handler. checkComplete turns the flags into the
 * ILoaderEvents callbacks. The XML and stream loaders also serialize what they parsed under the
 * venue UUID, which the binary loaders read back on later loads.
 */
package com.obdaren.dataitems;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.flurry.android.FlurryAgent;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.AssetLoader;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.vo.VenueVO;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;

import org.w3c.dom.Document;

public class CustomMapLoadManager  {
	public final static String TAG="MapLoadManager";
	Context _context=null;
	private final ObdaRenServicesManager _services=ObdaRenApplication.getInstance()._servicesManager;
	private final MapItemDataManager _mapItemManager=_services._mapItemDataManager;
	private ILoaderEvents _loaderEvents=null;
	/**
	 * _async picks between a worker thread per load call and inline loading on the caller's
	 * thread; _loadMapData arms the one-shot onMapDataReady callback in checkComplete.
	 */
	public boolean _async=true, _loadMapData;
	public boolean _mapComplete;
	public boolean _serializeGraph, _serializeMap;
	/**
	 * Completion flags, one per part; checkComplete needs all of them (plus _mapComplete, _events
	 * and _categories) before onFullComplete fires.
	 */
	public boolean _edges, _verteces, _images,_mapItems, _configuration, _levels;
	public boolean _events, _categories;
	public boolean _fromAssets=false;
	public VenueVO _venue;
	/**
	 * Shared lock that worker threads hold while they set completion flags, release streams and
	 * post the completion check.
	 */
	public String _syncObject="";
	public String _sUUID;
	/**
	 * Streams for the parts held across the thread hand-off, so a worker can read the buffered
	 * input and the stream can later be closed and set to null.
	 */
	ObjectInputStream _graphInput, _mapInput;
	Document _verticesDocument, _edgeDocument, _mapItemsDocument;
	InputStream _vertexInput, _edgeInput, _mapItemsInput, _configInput, _levelInput, _categoryInput;
	ProgressDialog _pbarDialog;
	String _edgeUri, _vertexUri;

	/**
	 * Kept so that clear can interrupt an events load that is still running.
	 */
	Thread _eventLoaderThread;
	public CustomMapLoadManager(Context context, ILoaderEvents loaderEvents, VenueVO venue, boolean async) {
		_context=context;
		_loaderEvents=loaderEvents;
		_venue=venue;
		_sUUID=_venue._UUID;
		_async=async;
		// getDir creates the private directory named by the venue UUID if it is missing, so the
		// bundle directory exists before any loader or containsBundle uses it.
		_context.getDir(venue._UUID, Context.MODE_PRIVATE);
	}
	/**
	 * File.delete only removes an empty directory, so the bundle's contents are deleted before
	 * the directory itself.
	 */
	public void removeBundle(String sUUID) {
		File mainDir=_context.getDir(sUUID, Context.MODE_PRIVATE);
		if(mainDir!=null) {
			deleteContents(mainDir);
			mainDir.delete();
		}

	}
	/**
	 * Depth-first: a subdirectory is emptied before File.delete is called on it, because delete
	 * fails on a non-empty directory; listFiles returns null for a non-directory or on an I/O
	 * error, and then nothing is deleted.
	 */
	private void deleteContents(File dir) {
		File[] files=dir.listFiles();
		if(files!=null) {
			for(File f:files) {
				if(f.isDirectory()) {
					deleteContents(f);
				}
				f.delete();
			}
		}
	}
	/**
	 * @param sUUID
	 * @return whether the bundle directory contains any files
	 */
	public boolean containsBundle(String sUUID) {
		// getDir creates the directory when absent, so a venue that was never downloaded gives an
		// empty list and the method returns false.
		int size=_context.getDir(sUUID, Context.MODE_PRIVATE).list().length;
		if(size>0)
			return true;
		return false;
		
	}
	/**
	 * Prepares the flags for a new load; images, configuration and categories start as true, so
	 * after a reset onFullComplete waits only on edges, vertices, map items, levels, events and
	 * _mapComplete.
	 */
	public void reset() {
		_edges=false;
		_verteces=false;
		_images=true;
		_mapItems=false;
		_configuration=true;
		_levels=false;
		_categories=true;
		_events=false;
		_mapComplete=false;
		_serializeGraph=false;
		_serializeMap=false;
		_loadMapData=false;
		_edgeInput=null;
		_vertexInput=null;
		_mapItemsInput=null;
	}
	/**
	 * Drops the context, venue, streams and listener; once _loaderEvents is null, checkComplete
	 * and the posted runnables fire no callbacks.
	 */
	public void clear() {
		_venue=null;
		_context=null;
		_edgeInput=null;
		_vertexInput=null;
		_mapItemsInput=null;
		//stop the event loader thread
		try {
			// interrupt only sets the thread's interrupt flag, so the events update stops only if
			// it checks for interruption or blocks on an interruptible call; any exception here is
			// ignored.
			if(_eventLoaderThread!=null) {
				_eventLoaderThread.interrupt();
				_eventLoaderThread=null;
			}
		}catch(Exception e) {}
		_loaderEvents=null;
	}
	/**
	 * Marks every part as loaded and arms _loadMapData, so the following checkComplete fires both
	 * onFullComplete and onMapDataReady.
	 */
	public void setComplete() {
		_events=true;
		_categories=true;
		_levels=true;
		_configuration=true;
		_mapItems=true;
		_images=true;
		_verteces=true;
		_edges=true;
		_mapComplete=true;
		_levels=true;
		_mapComplete=true;
		_mapItems=true;
		_loadMapData=true;
		checkComplete();
	}
	/**
	 * Two independent checks: map data is ready once map items, levels and _mapComplete are set,
	 * and the full load completes once all nine flags are set.
	 */
	public void checkComplete() {
		boolean bMapItemsComplete=false;

		// For example, with _mapItems and _levels true but _mapComplete still false, neither
		// callback fires, even if _loadMapData is armed.
		if(_mapItems && _mapComplete && _levels){
			bMapItemsComplete=true;
		}

		if (_mapComplete && _edges && _verteces && _images && _mapItems && _configuration && _levels && _categories && _events) {
			if(_loaderEvents!=null) {
				_loaderEvents.onFullComplete();
			}
		}
		//fire of mapdataloaded even separately
		if(bMapItemsComplete && _loadMapData) {
			// Clearing _loadMapData before the callback makes onMapDataReady fire only once per
			// arming, even though checkComplete runs after every part finishes.
			_loadMapData=false;
			if(_loaderEvents!=null) {
				_loaderEvents.onMapDataReady();
			}
		}
	}
	/**
	 * Posts onMapDataReady directly, with no flag checks.
	 */
	final Runnable _mapReady=new Runnable() {
		public void run() {
			if(_loaderEvents!=null) {
				_loaderEvents.onMapDataReady();
			}
		}
	};
	final Runnable _checkComplete=new Runnable() {
		public void run() {
			checkComplete();
		}
	};
	/**
	 * Posted by the asynchronous configuration loaders so that onConfiguration runs on the
	 * handler's thread before the completion check.
	 */
	final Runnable _configComplete=new Runnable() {
		public void run() {
			if(_loaderEvents!=null) {
				_loaderEvents.onConfiguration();
			}
			checkComplete();
		}

	};
	/**
	 * The dialog is built on the calling thread but shown through the application's handler post;
	 * cancelling is disabled, so stopProgress is the only way it is dismissed in this class.
	 */
	public void startProgress(Context context) {
		_pbarDialog = new ProgressDialog(context);
		_pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_pbarDialog.setMessage("Loading...");
		_pbarDialog.setCancelable(false);
		ObdaRenApplication.getInstance()._servicesManager._handler.post(_showProgrees);
	}
	final Runnable _showProgrees=new Runnable() {
		public void run() {
			_pbarDialog.show();
		}
	};
	/**
	 * Does nothing if startProgress was never called.
	 */
	public void stopProgress() {
		if(_pbarDialog!=null)
			_pbarDialog.dismiss();
	}
	/**
	 * reference to loader events
	 *
	 */
	public interface ILoaderEvents {
		/**
		 * The calls come from checkComplete or _configComplete; on the asynchronous paths they run
		 * on the thread of the application's handler, and on the inline paths on the caller's
		 * thread.
		 */
		void onMapDataReady();
		void onFullComplete();
		void onConfiguration();
	}

	//URI and binary functions
	public void loadEdgesURI(final String edgesURI) {
		_edgeUri=edgesURI;
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {

					_mapItemManager._graphStorage.loadEdgesSax(_edgeUri);
					_mapItemManager._graphStorage.serializeEdges(_sUUID);

					// The flag is set and the check is posted under the lock, so checkComplete
					// runs later on the handler's thread, not on this worker.
					synchronized (_syncObject) {
						_edges=true;
						ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
					}
				}
			});
			t.start();
		}else {
			_mapItemManager._graphStorage.loadEdgesSax(_edgeUri);
			_mapItemManager._graphStorage.serializeEdges(_sUUID);
			_edges=true;
			checkComplete();
		}
	}
	/**
	 * Same flow as loadEdgesURI, but for vertices.
	 */
	public void loadVertecesURI(final String vertexUri) {
		_vertexUri=vertexUri;
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {

					_mapItemManager._graphStorage.loadVerticesSax(_vertexUri);
					_mapItemManager._graphStorage.serializeVertices(_sUUID);

					synchronized (_syncObject) {
						_verteces=true;
						ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
					}
				}
			});
			t.start();
		}else {
			_mapItemManager._graphStorage.loadVerticesSax(_vertexUri);
			_mapItemManager._graphStorage.serializeVertices(_sUUID);
			_verteces=true;
			checkComplete();
		}
	}
	/**
	 * Reads edges serialized by an earlier XML or stream load for this venue UUID, with no XML
	 * parsing.
	 */
	public void loadEdgesBinary() {
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {

					_mapItemManager._graphStorage.loadEdgesBinary(_sUUID);

					synchronized (_syncObject) {
						_edges=true;
						ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
					}
				}
			});
			t.start();
		}else {
			_mapItemManager._graphStorage.loadEdgesBinary(_sUUID);
			_edges=true;
			checkComplete();
		}
	}
	public void loadVerticesBinary() {
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {
					_mapItemManager._graphStorage.loadVerticesBinary(_sUUID);
					synchronized (_syncObject) {
						_verteces=true;
						ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
					}
				}
			});
			t.start();
		}else {
			_mapItemManager._graphStorage.loadVerticesBinary(_sUUID);
			_verteces=true;
			checkComplete();
		}

	}
	/**
	 * Besides setting _mapItems, this arms _loadMapData, so onMapDataReady can fire once levels
	 * and _mapComplete are also set; exceptions thrown while starting the load are swallowed.
	 */
	public void loadMapItemsBinary() {
		try {
			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						_mapItemManager.loadItemsBinary(_sUUID);
						synchronized (_syncObject) {
							_mapItems=true;
							_loadMapData=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}
				});
				t.start();
			}else {
				_mapItemManager.loadItemsBinary(_sUUID);
				_loadMapData=true;
				_mapItems=true;
				checkComplete();
			}
		}catch(Exception e) {

		}
	}
	/**
	 * Loads categories that an earlier XML or asset load saved for this venue.
	 */
	public void loadCategoriesBinary() {
		try {
			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						_services._categoryDataManager.loadCategories(_context, _sUUID);
						synchronized (_syncObject) {
							_categories=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}
				});
				t.start();
			}else {
				_services._categoryDataManager.loadCategories(_context, _sUUID);
				_categories=true;
				checkComplete();
				try {
					_categoryInput.close();
					_categoryInput=null;
				}catch(Exception e) {}
			}
		}catch(Exception e) {

		}
	}	
	//XML functions receving input streams
	public void loadEdgesStream(InputStream input) {
		try {

			// The whole stream is buffered in memory before parsing. readLine drops line breaks,
			// so a newline is appended after each line to keep tokens on adjacent lines apart.
			StringBuilder sb = new StringBuilder();  
			BufferedReader br = new BufferedReader(new InputStreamReader(input));  
			String line;  
			while((line = br.readLine()) != null){  
				sb.append(line).append('\n');  
			}
			// getBytes re-encodes the buffered text with the platform default charset, and the SAX
			// loader then reads those bytes.
			byte[] respBytes=sb.toString().getBytes();
			_edgeInput = new ByteArrayInputStream(respBytes);
			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						// Parse and serialize failures are swallowed, and _edges is still set
						// below, so a bad stream does not hold back completion.
						try {
							_mapItemManager._graphStorage.loadEdgesSax(_edgeInput);
							_mapItemManager._graphStorage.serializeEdges(_sUUID);
							_edgeInput.close();
							_edgeInput=null;
						} catch(Exception e){}
						synchronized (_syncObject) {
							_edges=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}
				});
				t.start();
			}else {

				_mapItemManager._graphStorage.loadEdgesSax(_edgeInput);
				_mapItemManager._graphStorage.serializeEdges(_sUUID);
				_edges=true;
				checkComplete();
			}
		}catch(Exception e) {

		}


	}
	/**
	 * Same buffering and flow as loadEdgesStream, but for vertices.
	 */
	public void loadVertecesStream(InputStream input) {
		try {
			StringBuilder sb = new StringBuilder();  
			BufferedReader br = new BufferedReader(new InputStreamReader(input));  
			String line;  
			while((line = br.readLine()) != null){  
				sb.append(line).append('\n');  
			}
			byte[] respBytes=sb.toString().getBytes();
			_vertexInput = new ByteArrayInputStream(respBytes);
			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						try {
							_mapItemManager._graphStorage.loadVerticesSax(_vertexInput);
							_mapItemManager._graphStorage.serializeVertices(_sUUID);
							_vertexInput.close();
							_vertexInput=null;
						} catch(Exception e) {}
						synchronized (_syncObject) {
							_verteces=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}
				});
				t.start();
			}else {
				_mapItemManager._graphStorage.loadVerticesSax(_vertexInput);
				_mapItemManager._graphStorage.serializeVertices(_sUUID);
				_verteces=true;
				checkComplete();
			}
		}catch(Exception e) {

		}
	}
	/**
	 * Same buffering as the other stream loaders; after initialLoad, the map items are serialized
	 * for later binary loads, and _serializeMap and _loadMapData are set together with _mapItems.
	 */
	public void loadMapItemsStream(InputStream input) {
		try {
			StringBuilder sb = new StringBuilder();  
			BufferedReader br = new BufferedReader(new InputStreamReader(input));  
			String line;  
			while((line = br.readLine()) != null){  
				sb.append(line).append('\n');  
			}
			byte[] respBytes=sb.toString().getBytes();
			_mapItemsInput = new ByteArrayInputStream(respBytes);
			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						// No exception is caught inside this worker, so a failure here ends the
						// thread before the flags are set, and map-data readiness does not fire.
						ObdaRenApplication.getInstance()._servicesManager._mapItemDataManager.initialLoad(_mapItemsInput, _sUUID);
						_mapItemManager.serializeItems(_context, _sUUID);
						synchronized (_syncObject) {
							_mapItemsInput=null;
							_mapItems=true;
							_serializeMap=true;
							_loadMapData=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}
				});

				t.start();
			}else {

				ObdaRenApplication.getInstance()._servicesManager._mapItemDataManager.initialLoad(_mapItemsInput, _sUUID);
				_mapItemManager.serializeItems(_context, _sUUID);
				_mapItemsDocument=null;
				_mapItems=true;
				_serializeMap=true;
				_loadMapData=true;
				checkComplete();

			}
		}catch(Exception e) {

		}
	}
	//load xml files from disk
	public void loadCategoriesXML() {
		try {
			// The categories file is resolved inside the venue's map directory; a missing file
			// throws from FileInputStream, the outer catch swallows it, and _categories keeps its
			// value.
			String filename=MapFilePaths.getMapDirectoryFile(_services._context.get(),_sUUID, "categories-en.xml");
			_categoryInput= new FileInputStream( filename );
			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						_services._categoryDataManager.initialLoad(_categoryInput);
						// Saving after parsing is what makes loadCategoriesBinary work on later
						// loads.
						_services._categoryDataManager.saveCategories(_context, _sUUID);
						synchronized (_syncObject) {
							_categories=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
						try {
							_categoryInput.close();
							_categoryInput=null;
						}catch(Exception e) {}
					}
				});
				t.start();
			}else {
				_services._categoryDataManager.initialLoad(_categoryInput);
				_services._categoryDataManager.saveCategories(_context, _sUUID);
				_categories=true;
				checkComplete();
				try {
					_categoryInput.close();
					_categoryInput=null;
				}catch(Exception e) {}
			}
		}catch(Exception e) {

		}

	}
	public void loadConfigXML() {
		try {
			// The configuration is read from the app's private files under the name venue UUID +
			// "configuration.xml", not from the map directory that the categories and levels files
			// use.
			_configInput= _context.openFileInput(_sUUID+"configuration.xml");

			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						_services.loadConfigurationProperties(_configInput);
						// In this asynchronous branch, the flag is set outside the lock, before
						// the stream is closed and _configComplete is posted.
						_configuration=true;
						try {
							synchronized (_syncObject) {
								_configInput.close();
								_configInput=null;
								ObdaRenApplication.getInstance()._servicesManager._handler.post(_configComplete);
							}}catch(Exception e) {}
					}
				});
				t.start();
			}else {
				_services.loadConfigurationProperties(_configInput);
				_configuration=true;

				try {
					_configInput.close();
					_configInput=null;
					// The inline path calls onConfiguration directly, and before checkComplete,
					// which keeps the same order as _configComplete.
					if(_loaderEvents!=null) {
						_loaderEvents.onConfiguration();
					}
					checkComplete();
				}catch(Exception e) {}

			}
		}catch(Exception e) {
		}

	}
	/**
	 * Reads levels.xml from the venue's map directory through AssetLoader.loadLevels with its last
	 * argument false; the asset variant passes true.
	 */
	public void loadLevelsXML() {
		try {
			String filename=MapFilePaths.getMapDirectoryFile(_services._context.get(),_sUUID, "levels.xml");
			_levelInput= new FileInputStream( filename );
			if(_async) {
				Thread t=new Thread(new Runnable() {
					public void run() {
						// The flag and close step is wrapped in a try, so if closing throws, the
						// posted completion check is skipped.
						AssetLoader.loadLevels(_context, _sUUID, _levelInput, false);

						try {
							synchronized (_syncObject) {
								_levels=true;
								_levelInput.close();
								_levelInput=null;

								ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
							}
						}catch(Exception e) {}
					}
				});
				t.start();
			}else {
				AssetLoader.loadLevels(_context, _sUUID, _levelInput, false);
				try {
					_levels=true;
					_levelInput.close();
					_levelInput=null;
					checkComplete();
				} catch (Exception e){}
			}
		}catch(Exception e) {

		}
	}

	/**
	 * Copies an image stream into a private file named venue UUID + the last URL segment; for
	 * example, UUID "V1" and URL "maps/img/a.png" give "V1a.png", which loadImageFromFile can
	 * later open by that name.
	 */
	public void loadImages(InputStream imageStream, String url, String sUUID, Context context) {
		try {

			String[] imagename=null;
			String filename=null;

			imagename=url.split("/");
			filename=sUUID+imagename[imagename.length-1];

			FileOutputStream fOut = context.openFileOutput(filename,Context.MODE_PRIVATE);

			int len=0;
			byte[] buf=new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream; the output file
			// is closed only on success, and all errors are swallowed.
			while ((len = imageStream.read(buf)) > 0) {
				fOut.write(buf, 0, len);
			}
			fOut.flush();
			fOut.close();
		}catch(Exception e) {

		}
	}
	/**
	 * Only the asynchronous branch consults bCheckComplete; when it is false, _events is set but
	 * no check is posted, so a later checkComplete call picks it up.
	 */
	public void loadEvents(final boolean bCheckComplete) {
		if(_async) {
			final boolean checkComplete=bCheckComplete;
			_eventLoaderThread=new Thread(new Runnable() {
				public void run(){
					// Runs on the thread stored in _eventLoaderThread, which is why clear can
					// interrupt it.
					ObdaRenApplication.getInstance()._servicesManager._eventUpdater.updateEvents(_context, _sUUID);
					synchronized (_syncObject) {
						_events=true;
						if(checkComplete) {
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}
				}
			});

			_eventLoaderThread.start();
		}else {
			ObdaRenApplication.getInstance()._servicesManager._eventUpdater.updateEvents(_context, _sUUID);
			_events=true;
			checkComplete();
		}
	}

	//assets functions
	public void loadEdgesAssets() {
		// Loads from the fixed asset path XML/edges.xml; the worker and inline branches use
		// different graph loader methods, and both serialize the result under the venue UUID.
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {
					try {
						InputStream input =  _context.getAssets().open("XML/edges.xml");

						_mapItemManager._graphStorage.loadEdgesSax(input);
						_mapItemManager._graphStorage.serializeEdges(_sUUID);
						_edgeDocument=null;
						// The flag is set inside the try, so an asset or parse failure leaves
						// _edges false and onFullComplete does not fire.
						synchronized (_syncObject) {
							_edges=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}catch(Exception e) {}
				}
			});
			t.start();
		}else {
			try {
				InputStream input =  _context.getAssets().open("XML/edges.xml");

				_mapItemManager._graphStorage.loadEdges(input);
				_mapItemManager._graphStorage.serializeEdges(_sUUID);
				_edgeDocument=null;
				// Even the inline branch posts the check to the handler instead of calling
				// checkComplete, so completion is reported after this method returns.
				synchronized (_syncObject) {
					_edges=true;
					ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
				}
			}catch(Exception e) {}
		}
	}
	public void loadVerticesAssets() {
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {
					try{
						InputStream input =  _context.getAssets().open("XML/vertices.xml");

						_mapItemManager._graphStorage.loadVerticesSax(input);
						_mapItemManager._graphStorage.serializeVertices(_sUUID);
						synchronized (_syncObject) {
							_verteces=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}catch(Exception e) {}
				}
			});
			t.start();
		}else {
			try {
				InputStream input =  _context.getAssets().open("XML/vertices.xml");

				_mapItemManager._graphStorage.loadVertices(input);
				_mapItemManager._graphStorage.serializeVertices(_sUUID);
				synchronized (_syncObject) {
					_verteces=true;
					ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
				}
			}catch(Exception e) {}

		}
	}
	/**
	 * Asset map items go through initialLoad on a worker but through loadItemsXML inline; only the
	 * worker branch arms _loadMapData.
	 */
	public void loadMapItemsAssets() {
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {
					try {
						InputStream input =  _context.getAssets().open("XML/items.xml");

						_mapItemManager.initialLoad(input, _sUUID);
						_mapItemManager.serializeItems(_context, _sUUID);
						synchronized (_syncObject) {
							_mapItems=true;
							_loadMapData=true;
							ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
						}
					}catch(Exception e) {}
				}
			});
			t.start();
		}else {
			try {
				InputStream input = _context.getAssets().open("XML/items.xml");

				_mapItemManager.loadItemsXML(input, _sUUID);
				_mapItemManager.serializeItems(_context, _sUUID);
				synchronized (_syncObject) {
					_mapItems=true;
					ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
				}
			} catch(Exception e){}
		}
	}
	/**
	 * The category flag is set outside the try, so completion goes ahead even if the asset is
	 * missing or fails to parse.
	 */
	public void loadCategoriesAssets() { 
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {
					try {
						InputStream input =  _context.getAssets().open("XML/categories-en.xml");
						_services._categoryDataManager.initialLoad(input);
						_services._categoryDataManager.saveCategories(_context, _sUUID);	
					}catch(Exception e) {}
					synchronized (_syncObject) {
						_categories=true;
						ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
					}
					_categoryInput=null;
				}
			});
			t.start();
		}else {
			try {
				InputStream input =  _context.getAssets().open("XML/categories-en.xml");
				_services._categoryDataManager.initialLoad(input);
				_services._categoryDataManager.saveCategories(_context, _sUUID);
			} catch(Exception e) {}

			synchronized (_syncObject) {
				_categories=true;
				ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
			}
			_categoryInput=null;
		}
	}
	/**
	 * Posts _configComplete instead of _checkComplete, so onConfiguration fires even when the
	 * configuration asset failed to load.
	 */
	public void loadConfigAssets() {
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {
					try {
						InputStream input =  _context.getAssets().open("XML/configuration.xml");
						_services.loadConfigurationProperties(input);
					}catch (Exception e){}
					synchronized (_syncObject) {
						_configuration=true;
						ObdaRenApplication.getInstance()._servicesManager._handler.post(_configComplete);

					}
				}
			});
			t.start();
		}else {
			try {
				InputStream input =  _context.getAssets().open("XML/configuration.xml");
				_services.loadConfigurationProperties(input);
			}catch (Exception e){}
			synchronized (_syncObject) {
				_configuration=true;
				ObdaRenApplication.getInstance()._servicesManager._handler.post(_configComplete);
			}
		}
	}
	/**
	 * The worker branch passes an empty venue id to AssetLoader.loadLevels, while the inline
	 * branch passes _sUUID; both set _levels even after an exception.
	 */
	public void loadLevelsAssets() {
		if(_async) {
			Thread t=new Thread(new Runnable() {
				public void run() {
					try {
						InputStream input =  _context.getAssets().open("XML/levels.xml");
						AssetLoader.loadLevels(_context, "", input, true);
					}catch (Exception e){}

					synchronized (_syncObject) {
						_levels=true;
						ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
					}
				}
			});
			t.start();
		}else {
			try {
				InputStream input =  _context.getAssets().open("XML/levels.xml");
				AssetLoader.loadLevels(_context, _sUUID, input, true);
			}catch (Exception e){}
			synchronized (_syncObject) {
				_levels=true;
				ObdaRenApplication.getInstance()._servicesManager._handler.post(_checkComplete);
			}
		}
	}
	/**
	 * _fromAssets decides whether the name is an asset path or a file in the app's private files
	 * directory, such as one written by loadImages; on failure, the exception class name is
	 * reported to Flurry and null is returned.
	 */
	public Bitmap loadImageFromFile(String image) {
		Bitmap bm=null;
		InputStream is=null;
		if(_fromAssets) {//serialized content is embedded into the application
			try {
				is=_context.getAssets().open(image);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				bm=BitmapFactory.decodeStream(is,null,opt);
			}catch (Exception e){
				FlurryAgent.onError(TAG,"",e.getClass().getName());
			}
		}else {//files located in the application's files directory
			try {

				FileInputStream inFile=_context.openFileInput(image);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				bm=BitmapFactory.decodeStream(inFile,null,opt);
			}catch(Exception e) {
				FlurryAgent.onError(TAG,"",e.getClass().getName());
			}
		}

		return bm;
	}
}
