/*
 * Holds a checked flag and a category string, both set by the constructor.
 */
package com.obdaren.adapters;

public class CategoryKeywordItem {
	
	public boolean _checked = false;
	public String _category = "";

	public CategoryKeywordItem (boolean checked, String category)
	{
		_checked = checked;
		_category = category;
	}

}
