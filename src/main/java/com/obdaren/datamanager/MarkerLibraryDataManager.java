/*
 * Loads marker libraries from assets into a map keyed by string when it is constructed, and finds
 * which library contains a given image name.
 */
package com.obdaren.datamanager;

import com.obdaren.utility.AssetLoader;
import com.obdaren.vo.MarkerLibraryVO;

import java.util.HashMap;
import java.util.Set;

public class MarkerLibraryDataManager 
{
	private static final String TAG = "MarkerLibraryDataManager";
	
	public HashMap<String, MarkerLibraryVO> _libraries;
	

	public MarkerLibraryDataManager()
	{
		_libraries = new HashMap<String, MarkerLibraryVO>();
		
		init();
	}
	
	public void init()
	{
		AssetLoader.loadMarkerLibraries(_libraries);
	}
	
	public void close()
	{
		_libraries.clear();
	}
	
	/**
	 * Scans every entry of every library and returns the key of the first match, or "" when none
	 * matches. HashMap order is unspecified, so an image held by two libraries may map to either.
	 * A null sImage throws.
	 */
	public String getLibraryForImageName(String sImage)
	{
		String sReturn = "";
		Set<String> keys = _libraries.keySet();
		for (String key : keys)
		{
			MarkerLibraryVO value = _libraries.get(key);
			Set<Integer> ikeys = value._library.keySet();
			for (Integer ikey : ikeys)
			{
				String sImageValue = value._library.get(ikey);
				if (sImage.equals(sImageValue))
				{
					sReturn = key;
					return sReturn;
				}
			}
		}
		
		return sReturn;
	}
	

}
