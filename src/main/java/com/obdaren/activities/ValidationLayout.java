/*
 * Builds a row that pairs a white label pinned to the left edge with a small red message pinned to
 * the bottom-right corner; callers show or hide the message with setValid and can replace its text
 * with setInvalidMessage.
 */
package com.obdaren.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ValidationLayout extends RelativeLayout
{
	TextView _label;
	TextView _validation;
	
	public ValidationLayout(Context context, String labelTxt, String invalidTxt)
	{
		super(context);
		
		_label = new TextView(context);
		_label.setText(labelTxt);
		_label.setTextColor(Color.WHITE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		_label.setLayoutParams(lp);
		
		_validation = new TextView(context);
		_validation.setText(invalidTxt);
		_validation.setTextColor(Color.RED);
		_validation.setTextSize(10);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		_validation.setLayoutParams(lp);
		
		addView(_label);
		addView(_validation);
	}
	
	public void setValid(boolean valid)
	{
		// INVISIBLE rather than GONE keeps the message's space reserved, so hiding it leaves the
		// row's measured size unchanged.
		if (valid)
			_validation.setVisibility(View.INVISIBLE);
		else
			_validation.setVisibility(View.VISIBLE);
	}
	
	public void setInvalidMessage(String msg)
	{
		_validation.setText(msg);
	}
}
