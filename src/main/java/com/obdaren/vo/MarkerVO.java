/*
 * Holds one map marker's data, including its layer, identifiers, name, note, optional start and
 * end times, position, images, sharing flags and linked action ids, and also serves it as an
 * ILocationProvider. As a location provider it reports its position from _x/_y, its layer from
 * _layerId and its display name from _name, and always reports itself as a non-vertex with vertex
 * id -1. dumpContents builds a text dump of every field for debugging, and equality and hashing go
 * by the numeric _id alone.
 */
package com.obdaren.vo;

import ObdaRen.Library.DataItem.CustomMap.ILocationProvider;

import android.graphics.Point;

import java.util.Calendar;

/**
 * Provides a storage mechanism between IO and Knot
 * 
 * used pretty much everywhere a marker exists in order to access information
 * with the least amount of extra hoops
 * highly-coupled and sought data
 * 
 */
public class MarkerVO implements ILocationProvider
{
	public long _id;
	public int _layerId;
	public String _uuid;
	public String _name;
	public String _note;
	public Calendar _startTime;
	public Calendar _endTime;
	public boolean _isShared;
	public int _x;
	public int _y;
	public String _markerImage;
	public String _calloutImage;
	public String _personImage;
	public String _sourceFriend;
	public boolean _myLocation;
	public long[] _actionIds;
	public String _mapUUID;
	public String _url;
	
	public MarkerVO()
	{
		// _url starts as an empty string rather than null; the other string fields start null.
		_url = "";
	}
	
	public String dumpContents()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("id: " + _id +"\n");
		builder.append("uuid: " + _uuid + "\n");
		builder.append("layerid: " + _layerId + "\n");
		builder.append("name: " + _name + "\n");
		builder.append("note: " + _note + "\n");
		// A null time prints as the text null instead of throwing.
		builder.append("start time: " + (_startTime != null ? _startTime.getTime().toString() : "null"));
		builder.append("end time: " + (_endTime != null ? _endTime.getTime().toString() : "null" ));
		builder.append("shared? " + _isShared);
		builder.append("x: " + _x);
		builder.append("y: " + _y);
		builder.append("markerImage: " + _markerImage);
		builder.append("calloutImage: " + _calloutImage);
		builder.append("personImage: " + _personImage);
		builder.append("sourceFriend: " + _sourceFriend);
		builder.append("map uuid: " + _mapUUID);
		builder.append("map url: " + _url);
		
		builder.append(" associated action ids: ");
		if (_actionIds == null) {
			builder.append ("  actionIds is null");
		}
		else {
			// Each long element is boxed to a Long by this loop.
			for (Long actionId : _actionIds) {
				builder.append ("    Action id: " + actionId);
			}
		}
			
		
		return builder.toString();
	}
	
	
	@Override
	public Point getPoint(boolean isFromLocal)
	{
		// A new Point is built on each call, so callers may change it without touching _x/_y; the
		// isFromLocal flag does not change the result.
		return new Point(_x, _y);
	}

	@Override
	public int getVertexID()
	{
		// Paired with isVertex returning false, -1 marks this as a plain marker rather than a
		// vertex.
		return -1;
	}

	@Override
	public boolean isVertex()
	{
		return false;
	}
	
	@Override
	public void InjectLayerID(int layerID)
	{
	}

	@Override
	public int getLayerID()
	{
		return _layerId;
	}

	@Override
	public String getDisplayName()
	{
		return _name;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit _id into 32 bits by XORing its high half onto its low half; for _id = 5
		// the high half is 0, giving 31 + 5 = 36.
		result = prime * result + (int) (_id ^ (_id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MarkerVO other = (MarkerVO) obj;
		if (_id != other._id)
			return false;
		return true;
	}
}
