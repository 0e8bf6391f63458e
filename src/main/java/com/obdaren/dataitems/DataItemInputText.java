/*
 * Wraps a plain EditText as the item's control so the user can type free text.
 */
package com.obdaren.dataitems;

import android.content.Context;
import android.widget.EditText;

public class DataItemInputText extends IDataItemImpl
{
	public DataItemInputText(Context context)
	{
		_view = new EditText(context);
	}
}
