/*
 * Carries one map item's identifiers, name, version and integer bounds, plus a list of points,
 * through Java serialization. The points and the bounds Points are transient, so writeObject
 * appends the point count and then each x,y pair after the default fields, and readObject reads
 * them back in that same order and rebuilds _min and _max from the four int bounds. Equality and
 * hashing use _mapid only.
 */
package com.obdaren.vo;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Provides a base layer for data xfer for a MapItem (mapping)
 * 
 * 
 */
public class MapItemVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String _location;
	public int _mapid;
	public String _uuid;
	public int _maxX;
	public int _maxY;
	public int _minX;
	public int _minY;
	public String _name;
	public String _version;
	public int _vertextId;
	public int _layeyerId;
	/**
	 * Transient, so a deserialized item comes back with _dbid at 0.
	 */
	public transient long _dbid;

	/**
	 * Not set by the constructor; these stay null until readObject builds them from _minX/_minY
	 * and _maxX/_maxY.
	 */
	public transient Point _min;
	public transient Point _max;
	
	public transient Vector<Point> _points;
	
	public MapItemVO()
	{
		_points = new Vector<Point>();
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		//This will call the built in write()
		out.defaultWriteObject();

		// The count goes first so readObject knows how many pairs follow; three points write seven
		// ints: 3, x0, y0, x1, y1, x2, y2.
		int nLen = _points.size();
		//This must exactly match  the number of writeX that you perform
		out.writeInt(nLen);

		for(int i=0;i<_points.size();i++)
		{
			Point pt = _points.elementAt(i);
			
			out.writeInt(pt.x);
			out.writeInt(pt.y);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		//This will call the built in read...
		in.defaultReadObject();
		
		// Must follow defaultReadObject, which is what restores the int bounds used here.
		_min = new Point(_minX, _minY);
		_max = new Point(_maxX, _maxY);

		//This must exactly match the number of readX that you perform
		int nSize = in.readInt();
		_points = new Vector<Point>();
		
		for(int i=0;i<nSize;i++)
		{
			// Arguments are evaluated left to right, so the first int read becomes x, matching the
			// write order.
			Point pt = new Point(in.readInt(), in.readInt());
			_points.add(pt);
		}
	}

	
	public String dumpValues()
	{
		StringBuilder sb = new StringBuilder(
				"MapItemVO [_location=" + _location + ", _mapid=" + _mapid
						+ ", _uuid=" + _uuid + ", _maxX=" + _maxX + ", _maxY="
						+ _maxY + ", _minX=" + _minX + ", _minY=" + _minY
						+ ", _name=" + _name + ", _version=" + _version
						+ ", _vertextId=" + _vertextId + ", _layeyerId="
						+ _layeyerId + "]\n");

		sb.append(" -- Points --\n");
		for (Point p : _points) {
			sb.append(" x: " + p.x + ", y: " + p.y + "\n");
		}
		return sb.toString();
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
		// Hashes _mapid alone so items equal under equals always share a hash.
		result = prime * result + _mapid;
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
		MapItemVO other = (MapItemVO) obj;
		if (_mapid != other._mapid)
			return false;
		return true;
	}
}
