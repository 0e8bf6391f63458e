/*
 * Keeps local event data in step with an events.xml file on a server whose base URL is built from
 * the stored Domain and UUID preferences. updateEvents compares the server's last-modified time
 * with the one saved after the last successful refresh. It then either downloads and stores fresh
 * events or loads the saved copy, and it falls back to the saved copy on any error.
 * getCachedFileUrl chooses where a named file should be read from: a copy on external storage
 * refreshed from the server when the server's copy is newer, the server URL itself, or the bundled
 * asset.
 */
package com.obdaren.utility;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.os.Environment;

import com.flurry.android.FlurryAgent;
import com.obdaren.datamanager.EventDataManager;
import com.obdaren.http.ApacheHttpUtil;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.PreferencesManager;
import com.obdaren.vo.EventVO;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class EventUpdater {
    private static final String TAG = "EventUpdater";
    private ObdaRenApplication _application = ObdaRenApplication.getInstance();
    private ObdaRenServicesManager _services = _application._servicesManager;
    /**
     * Has the form Domain/UUID/, so file names are appended directly. It is fixed when the object
     * is built, so updateBaseUrl must be called after either preference changes.
     */
    public String _baseUrl = _services._preferences.getString("Domain") + "/" + _services._preferences.getString("UUID") + "/";
    private Thread _updaterThread;
    
	public void updateBaseUrl() {
		_baseUrl = _services._preferences.getString("Domain") + "/" + _services._preferences.getString("UUID") + "/";
	}

	/**
	 * Only asks a running thread to stop by interrupting it; it does not wait for the thread to
	 * finish.
	 */
	public void close() {
		if (_updaterThread != null) {
	        if (_updaterThread.isAlive()) {
	            _updaterThread.interrupt();
	        }
		}
    }
    
    /**
     * Any exception is reported through FlurryAgent and swallowed, so nothing escapes run(); an
     * uncaught exception there would end the Timer's thread.
     */
    public final TimerTask _timerTask = new TimerTask() {        
        @Override
        public void run() {
            try{ 
            	if (_updaterThread != null ) {
	            	_updaterThread.isAlive();
            	}               
            } catch(Exception e){
            	FlurryAgent.onError(TAG, "", e.getClass().getName());            
            }
        }
    };
   
    /**
     * Parses the downloaded text into a map keyed by event id. Only if parsing succeeds are all
     * stored events replaced and the calendar index rebuilt. saveEvents runs whether or not
     * parsing succeeded.
     */
    private void update(Context ctx, String uuid, EventDataManager db, String url, long newModTime) throws ClientProtocolException, URISyntaxException, IOException {
        String response = ApacheHttpUtil.httpGet(url).toString();
        HashMap<Integer, EventVO> updateAction = new HashMap<Integer, EventVO>();
        boolean loadOk = AssetLoader.loadEvents(response, updateAction);
        
        if (loadOk) {
        boolean committed = false;
	    // Existing events are removed before any inserts, so a failure partway through leaves only
	    // the events created so far.
	    db.deleteAll();
	    try {
		    for (Integer eventId : updateAction.keySet() )
		    {
		    	EventVO vo = updateAction.get(eventId);
		    	db.create(vo);
		    }
		    committed = true;
	    } catch (Exception e) {
	    	FlurryAgent.onError(TAG, "", e.getClass().getName());
	    } finally {
	    	// For example, if db.create throws on the third event, committed stays false and
	    	// lastEventsModDate keeps its old value, so the next updateEvents call downloads
	    	// again.
	    	if (committed) {
                _services._preferences.savePreference("lastEventsModDate", newModTime);
			}
	    }
	    
	    db.buildEventsByCalendar();
    	}   

    	db.saveEvents(ctx, uuid);
    }
    
    public void updateEvents(Context ctx, String uuid) {    
        EventDataManager db = _services._actionDataManager;

        try {
            String url = _baseUrl + "events.xml";
            // -555 serves as the "never refreshed" marker because it is the default returned when
            // no time has been saved.
            long lastModTime = _services._preferences.getLong("lastEventsModDate", -555);
            boolean updateNow = false;        
            long serverModTime = ApacheHttpUtil.getHttpFileLastModifed(url);
		    // Worked cases: stored 1000 and server 1000 means no download and a load of the saved
		    // copy; stored 1000 and server 2000 means a download; nothing stored means a download.
		    // The test is != rather than >, so an older server time also triggers a download.
		    if (lastModTime != -555) {
		    	if (lastModTime != serverModTime) {
		    		updateNow = true;
		    	}
		    } else {
		    	updateNow = true;
		    }
        
		    if (updateNow) {
                update(ctx, uuid, db, url, serverModTime);
            } else {
        		// If the saved copy cannot be loaded, the server file is downloaded even though it
        		// has not changed.
        		if (!db.loadEvents(ctx, uuid)) {
        			update(ctx, uuid, db, url, serverModTime);
        		}            		
            }       
        } catch (Exception e) {
            // Any network or parse failure above ends here; the saved events are loaded and the
            // boolean result is ignored.
            db.loadEvents(ctx, uuid);
        }
    }    
    
    public String getCachedFileUrl(String retrieveFile) {
        
        PreferencesManager pm = ObdaRenApplication.getInstance()._servicesManager._preferences;

        // Per-UUID folder on external storage where a local copy of each requested file is kept.
        String rootAppPath = Environment.getExternalStorageDirectory() + "/Android/data/obdaren/files/" + pm.getString("UUID");
        // The bundled asset URL is returned only through the outer catch, when no external-storage
        // copy exists.
        String retFile = "file:///android_asset/Html/" + retrieveFile;
        String httpFile = _baseUrl + retrieveFile;
        String sdfile = "file:///" + rootAppPath + "/" + retrieveFile;
        
        File rootDir = new File(rootAppPath);
        File targetFile = new File(rootAppPath + "/" + retrieveFile);
        
        try {

            
            if (AssetLoader.isSdAvailable()) {
                
                // Need to create files
                if (!rootDir.exists()) {
                	rootDir.mkdirs();
                }
                
                if (targetFile.exists() == false) {
                    // Seeds the external-storage copy from the bundled asset the first time the
                    // file is requested.
                    AssetLoader.copyAssetFile(retrieveFile, rootAppPath);
                }
                
                // Update SD file from http, if no access default to SD (could be old file, but works)
                if (targetFile.exists() == true) {
                    long serverModJulian = ApacheHttpUtil.getHttpFileLastModifed(httpFile);      
                    // Refreshes only when the server's time is strictly later than the local
                    // file's modification time. If the server cannot be reached here, the outer
                    // catch still returns the existing local copy.
                    if (serverModJulian > targetFile.lastModified()) {
                        StringBuilder updatedFile = ApacheHttpUtil.httpGet(httpFile);
                        String targetPath = rootAppPath + "/" + retrieveFile;
                        AssetLoader.writeStringToFile(updatedFile, targetPath, serverModJulian);
                    }
                    retFile = sdfile;
                } else {
                    // Check if http connection is availabe, if not return blank
                    boolean httpConnection = false;
                    String serverFile = _baseUrl + retrieveFile;
                    try {
                        ApacheHttpUtil.getHttpFileLastModifed(serverFile);
                        httpConnection = true;
                    } catch (Exception e) {
                    	FlurryAgent.onError(TAG, "", e.getClass().getName());
                    }
                    // An empty string means there is neither a local copy nor a reachable server.
                    retFile = httpConnection ? httpFile : "";
                }
                
            } else {
            	
	            // Check if http connection is availabe, if not return blank
	            boolean httpConnection = false;
	            String serverFile = _baseUrl + retrieveFile;
	            try {
	                ApacheHttpUtil.getHttpFileLastModifed(serverFile);
	                httpConnection = true;
	            } catch (Exception e) {
	            	FlurryAgent.onError(TAG, "", e.getClass().getName());
	            }
                
                retFile = httpConnection ? httpFile : "";
            }
            
        } catch (Exception e) {
        	FlurryAgent.onError(TAG, "", e.getClass().getName());
            // Prefers the local copy if one exists; otherwise retFile is still the bundled asset
            // URL.
            retFile = targetFile.exists() ? sdfile : retFile;
        }
            
        return retFile;
    }
}
