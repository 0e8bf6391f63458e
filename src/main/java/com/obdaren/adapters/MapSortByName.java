/*
 * Orders venues by _name with case-sensitive String comparison, so "Zoo" sorts before "airport".
 */
package com.obdaren.adapters;

import com.obdaren.vo.VenueVO;

import java.util.Comparator;

class MapSortByName implements Comparator<VenueVO> 
{
	@Override
	public int compare(VenueVO obj1, VenueVO obj2) 
	{
		return (obj1._name.compareTo(obj2._name));
	}
}
