/*
 * Orders MapItem objects by getName using String.compareTo, which is case-sensitive and throws on
 * a null name.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.MapItem;

import java.util.Comparator;

class MapItemSort implements Comparator<MapItem> {
	
	@Override
	public int compare(MapItem lft, MapItem rt) {
		
		String lval = lft.getName();
		String rval = rt.getName();
		return lval.compareTo(rval);		
	}
}
