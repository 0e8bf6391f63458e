/*
 * Holds one venue (map) for serialization, with its coordinates, name, location, note, category,
 * completion flag and four integer feature fields; equality and hashing use the numeric _id alone.
 */
package com.obdaren.vo;

import java.io.Serializable;

/**
 * Provides a base layer for data xfer for a venue (mapping)
 * 
 * stores information for the list of venues (maps)
 * 
 * highly-coupled and sought data
 * 
 */
public class VenueVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * _category is a plain String, so values other than these names are accepted too.
	 */
	public static final String Map_Category_Airport = "Airport";
	public static final String Map_Category_Convention = "Convention";
	public static final String Map_Category_Mall = "Mall";
	public static final String Map_Category_Amusement_Park = "Amusement Park";
	public static final String Map_Category_Zoo = "Zoo";
	public static final String Map_Category_University = "University";
	
	public long _id;
	public String _UUID;
	public double _latitude;
	public double _longitude;
	public String _name;
	public String _location;
	public String _note;
	public String _category;
	public boolean _complete;
	public int _mapItemFeature = 0;
	public int _mapRoutingFeature = 0;
	public int _mapGPSFeature = 0;
	public int _mapEventsFeature = 0;
	/**
	 * Transient, and a Serializable class's field initializers do not run on deserialization, so a
	 * deserialized venue has _distance null rather than 0.0.
	 */
	public transient Double _distance = 0.0;
	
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
		// Equal ids give equal hashes, so venues behave consistently in hash sets and maps.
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
		VenueVO other = (VenueVO) obj;
		if (_id != other._id)
			return false;
		return true;
	}
}
