/*
 * Static text item: a TextView with the given text, size and colour on a transparent background.
 * It also implements IPropertyValue, but every property method here does nothing: the getters
 * return null, and registration, naming, setting and update notices are ignored.
 */
package com.obdaren.dataitems;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.Scope.IPropertyValue;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class DataItemText extends IDataItemImpl implements IPropertyValue
{
	public DataItemText(Context ctx, String sText, float fontSize, int fontColor)
	{
		TextView text = new TextView(ctx);
		text.setText(sText);
		// With one argument, TextView.setTextSize treats the size as scaled pixels (sp).
		text.setTextSize(fontSize);
		text.setTextColor(fontColor);
		// A transparent background lets the parent layout's colour show through behind the text.
		text.setBackgroundColor(Color.TRANSPARENT);
		_view = text;		
	}

	@Override
	public void RegisterProperty(String sScope, String sName)
	{
		// NO OP
	}

	@Override
	public String getStringValue()
	{
		// NO OP
		return null;
	}

	@Override
	public Integer getIntegerValue()
	{
		// NO OP
		return null;
	}

	@Override
	public Double getDoubleValue()
	{
		// NO OP
		return null;
	}

	@Override
	public String getPropertyType()
	{
		// NO OP
		return null;
	}

	@Override
	public String getName()
	{
		// NO OP
		return null;
	}

	@Override
	public void setName(String sName)
	{
		// NO OP		
	}

	@Override
	public void setPropertyType(String sType)
	{
		// NO OP		
	}

	@Override
	public void setStringValue(String sValue)
	{
		// NO OP		
	}

	@Override
	public void setIntegerValue(Integer sValue)
	{
		// NO OP		
	}

	@Override
	public void setDoubleValue(Double sValue)
	{
		// NO OP		
	}

	@Override
	public IDataItemImpl getDataNewItem()
	{
		// NO OP
		return null;
	}

	@Override
	public void NotifyUpdate()
	{
		// NO OP
	}

	@Override
	public IRefAppDataItemImpl getDataItem()
	{
		// NO OP
		return null;
	}
}
