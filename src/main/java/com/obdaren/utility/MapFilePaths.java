/*
 * Builds paths under the app-private "mapdata" directory obtained from Context.getDir, with one
 * subdirectory per map UUID. The per-UUID getters create that subdirectory as they run.
 * getInstalledMaps lists the UUID subdirectories, and deleteMap removes one of them.
 */
package com.obdaren.utility;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class MapFilePaths {
    
    public static final String mapDirectory = "mapdata";
    public static final String mapsFile = "maps.xml";
    
    public static String getMapRootDirectory(Context ctx){
    	File rootDir = ctx.getDir(mapDirectory,Context.MODE_PRIVATE);
    	return rootDir.getAbsolutePath();
    }
    
    /**
     * Creates the UUID folder if it is missing, so callers can write straight into the returned
     * path.
     */
    public static String getMapDirectory(Context ctx, final String uuid){
    	File rootDir = ctx.getDir(mapDirectory, Context.MODE_PRIVATE);
    	File mapsDir = new File(rootDir.getAbsolutePath() + "/" + uuid);
    	mapsDir.mkdirs();
    	return mapsDir.getAbsolutePath();
    }
    
    /**
     * Only the folder is created; the returned file path may not exist yet.
     */
    public static String getMapDirectoryFile(Context ctx, final String uuid, final String filename){
    	File rootDir = ctx.getDir(mapDirectory, Context.MODE_PRIVATE);
    	File mapsDir = new File(rootDir.getAbsolutePath() + "/" + uuid);
    	mapsDir.mkdirs();
    	return mapsDir.getAbsolutePath() + "/" + filename;
    }
    
    public static ArrayList<String> getInstalledMaps(Context ctx){
    	ArrayList<String> installedMaps = new ArrayList<String>();
    	File rootDir = ctx.getDir(mapDirectory, Context.MODE_PRIVATE);
    	
    	File f = rootDir;
    	File[] files = f.listFiles();
    	// Only subdirectories count as installed maps; plain files in the root are skipped.
    	for (File inFile : files) {
    		if( inFile.isDirectory() ){
    			String mapUuid = inFile.getName();
    			installedMaps.add(mapUuid);
    		}
    	}
    	return installedMaps;
    }
    
    public static boolean deleteMap(Context ctx,final String uuid) {
    	File rootDir = ctx.getDir(mapDirectory, Context.MODE_WORLD_WRITEABLE);
    	File mapsDir = new File(rootDir.getAbsolutePath() + "/" + uuid);
    	if (mapsDir.exists()) {
    		File[] files = mapsDir.listFiles();
    		// Deletes only the direct children, then the folder itself. The result is false if the
    		// folder is absent or its delete fails, for example because a nested subdirectory was
    		// not emptied.
    		for(File mapFile: files) {
    			mapFile.delete();
    		}
    		
    		return mapsDir.delete();
    	}
    	return false;
    }

}
