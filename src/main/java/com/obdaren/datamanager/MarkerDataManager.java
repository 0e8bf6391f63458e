/*
 * Keeps markers in memory, keyed by database id, backed by a MarkerDataService that the
 * constructor opens and close closes. create, update and delete write through the service and
 * mirror the change in the map. initialLoad replaces the whole map with one map's markers. After
 * close the map is null, so any further call throws.
 */
package com.obdaren.datamanager;

import android.database.Cursor;

import com.obdaren.dataservice.MarkerDataService;
import com.obdaren.vo.MarkerVO;

import java.util.HashMap;
import java.util.UUID;

public class MarkerDataManager 
{
	private static final String TAG = "MarkerDataManager";
	
	public HashMap<Long, MarkerVO> _markers;
	
	public MarkerDataService _service;
	
	public MarkerDataManager()
	{
		_markers = new HashMap<Long, MarkerVO>();
		
		_service    = new MarkerDataService();
		_service.open();
	
	}
	
	public void close()
	{
		_service.close();
		if (_markers != null)
		{
			_markers.clear();
		}
		_markers = null;
	}
	
	public long create(MarkerVO marker)
	{
		// A null or empty UUID is replaced with a random one before storing, so every created
		// marker has one.
		if (marker._uuid == null|| marker._uuid.compareTo("") == 0)
		{
			marker._uuid = UUID.randomUUID().toString();
		}
		// The id the service returns becomes the cache key.
		Long id = _service.createMarker(marker);
		_markers.put(id, marker);
		return id;
	}
	
	public boolean update(MarkerVO marker)
	{
		// The cache is updated before the service call and stays updated even when it returns
		// false.
		_markers.put(marker._id, marker);
		return _service.updateMarker(marker);
	}
	
	public boolean delete(MarkerVO marker)
	{
		boolean bReturn = false;
		// The cached entry is removed only after the service reports a successful delete.
		if (_service.deleteMarker(marker._id))
		{
			_markers.remove(marker._id);
			bReturn = true;
		}
		return bReturn;
	}
	
	public void initialLoad(String sUUID)
	{
		_markers.clear();
		
		Cursor cursor = _service.fetchAllMarkersForMap(sUUID);
			
		try
		{
			// Only process the list if it was read in properly.
			if (cursor.moveToFirst())
			{
				do
				{
					MarkerVO item = _service.extractObjectFromCursor(cursor);
					// Markers flagged _myLocation get -2000 for both coordinates instead of their
					// stored values.
					if (item._myLocation)
					{
						item._x = -2000;
						item._y = -2000;
					}
					_markers.put(item._id, item);
				} 
				while (cursor.moveToNext());
			}
		}
		finally
		{
			// The cursor is closed even if extracting a row throws.
			cursor.close();
		}
	}
}
