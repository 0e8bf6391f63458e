/*
 * Orders venues by ascending _distance as set by VenueListAdapter.sortByDistance.
 */
package com.obdaren.adapters;

import com.obdaren.vo.VenueVO;

import java.util.Comparator;

class MapSortByDistance implements Comparator<VenueVO> 
{
	@Override
	public int compare(VenueVO obj1, VenueVO obj2) 
	{
		return ((obj1)._distance.compareTo(obj2._distance));
	}
}
