package com.obdaren.vo;

import ObdaRen.Library.ResourceManager;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.HashMap;

/**
 * 
 * @file MarkerLibraryVO.java
 * 
 * @description	Stores and maintains the information for associating image names with
 * image ids (drawables) between different maps.
 * 
 */
public class MarkerLibraryVO
{
	private static final String TAG = "MarkerLibraryVO";
	
	public String _name;
	public String _version;
	public String _libimage;
	public HashMap<Integer, String> _library;
	public HashMap<String, Integer> _reverseLibrary;

	private ResourceManager _resources;
	
	public MarkerLibraryVO()
	{
		// Needs the application singleton and its services manager set up before any instance is
		// built.
		_resources = ObdaRenApplication.getInstance().
				_servicesManager._resourceManager;
		
		_library = new HashMap<Integer, String>();
		_reverseLibrary = new HashMap<String, Integer>();
	}
	
	public void addEntry(String imgName)
	{
		int imgId = _resources.getDrawableID(imgName);
		// Names the resource manager rejects with a negative id are silently skipped; re-adding a
		// name overwrites its entries in both maps.
		if(imgId > -1)
		{
			_library.put(imgId, imgName);
			_reverseLibrary.put(imgName, imgId);
		}
	}
	
	/**
	 * @return an array of the image ids
	 */
	public Integer[] getImageIdsAsArray() {
		
		Integer[] rtnValues = new Integer[0];
		// Order follows HashMap iteration and is not stable; an empty library gives an empty
		// array.
		Integer[] imageIds = _library.keySet().toArray(rtnValues);
		return imageIds;
	}
}
