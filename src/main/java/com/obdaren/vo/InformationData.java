/*
 * Holds one serializable information record, such as an event with its name, description, place,
 * coordinates, date range, owner and privacy; equality and hashing go by the string _id alone.
 */
package com.obdaren.vo;

import com.obdaren.utility.DateRange;

import java.io.Serializable;

public class InformationData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String _id;
	public String _name;
	
	// description
	public String description;
	
	// location
	public String location;
	public double latitude;
	public double longitude;
	public int x;
	public int y;
	public int mapId;
	
	public DateRange _dateRange;
	public String tags;
	public String updated_time;
	public String image;
	public String start_time;
	public String end_time;
	public String owner;
	public int privacy;
	public int level = 0;
	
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
		// _id must hold a decimal integer: a null or non-numeric id makes Integer.parseInt throw
		// NumberFormatException.
		int id = Integer.parseInt(_id);
		result = prime * result + (id ^ (id >>> 32));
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
		InformationData other = (InformationData) obj;
		// Records are equal when their _id strings match; a null _id on this side throws
		// NullPointerException.
		return _id.equals(other._id);
	}
}
