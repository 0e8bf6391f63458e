/*
 * Orders events by name, ignoring case, so "b" sorts after "A".
 */
package com.obdaren.activities;

import com.obdaren.vo.EventVO;

import java.util.Comparator;

class EventNameComparator implements Comparator<EventVO>
{
	@Override
	public int compare(EventVO vo1, EventVO vo2)
	{
		return vo1._name.compareToIgnoreCase(vo2._name);
	}
}
