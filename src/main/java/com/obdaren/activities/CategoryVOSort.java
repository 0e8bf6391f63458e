/*
 * Orders categories by ascending _id, so each list built in init keeps a fixed order.
 */
package com.obdaren.activities;

import com.obdaren.vo.CategoryVO;

import java.util.Comparator;

class CategoryVOSort implements Comparator<CategoryVO>
{
	@Override
	public int compare(CategoryVO l, CategoryVO r)
	{
		return l._id - r._id;
	}
}
