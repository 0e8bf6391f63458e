/*
 * Wraps an ImageButton that is already placed in a bar slot. It moves the button into its own
 * RelativeLayout wrapper centered in the slot, and swaps the button's background between the on
 * and off resources while it is pressed. Callers can detach or reattach the wrapper, change the
 * icon or lay a text label over the button.
 */
package com.obdaren.widgets;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UIBarLayoutImageButtonData implements IUIBarLayoutData{
	
	public ViewGroup _parent;
	public ImageButton _view;
	
	public void clear()
	{
		_view=null;
		
	}
	
	int _on;
	int _off;
	RelativeLayout _relativeLayout;
	
	public UIBarLayoutImageButtonData( ViewGroup parent, ImageButton view, int on, int off )
	{
		_parent = parent;
		_view = view;
		
		
		// The caller has already added the button to parent; it is taken out so it can be re-added
		// inside the wrapper, which then takes its place at the end of parent's children.
		_parent.removeView( _view );
	

		_relativeLayout = new RelativeLayout(_parent.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		
		_relativeLayout.setLayoutParams(layoutParams);
		
		_parent.addView(_relativeLayout);
		
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// These RelativeLayout params replace any params the caller set on the button.
		_relativeLayout.addView(_view, relativeLayoutParams);
		
		_view.setOnTouchListener(onTouch);
	
		_on  = on;
		_off = off;
		
		
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor installs it.
	 */
	View.OnTouchListener onTouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction() & MotionEvent.ACTION_MASK ) 
			{
			    case MotionEvent.ACTION_DOWN:
			    	_view.setBackgroundResource( _on );
			    	
			    break;

				    case MotionEvent.ACTION_UP:
				    	_view.setBackgroundResource( _off );
				    	
				    break;
			}
			
			
						
			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires.
			return false;
		}
		
	};

	@Override
	public void remove() {
		_parent.removeView(_relativeLayout);
		
	}

	@Override
	public void add() {
		// Removing first stops addView from failing on a wrapper that is still attached, and moves
		// the wrapper to the end.
		_parent.removeView(_relativeLayout);
		_parent.addView(_relativeLayout);
	}

	@Override
	public void updateMainImage(int res) {
		_view.setImageResource(res);
		
		
	}
	public TextView _textView;
	@Override
	public void updateDrawables(int on,int off)
	{
		_on = on;
		_off = off;
		_view.setBackgroundResource( _off );

	}

	@Override
	public void setText(String string) {
		
		
		// The label is created on the first call, in red and centered over the button; later calls
		// only change its text.
		if(_textView == null)
		{
			_textView = new TextView(_parent.getContext());
		
			_textView.setTextColor(Color.RED);
			_textView.setTextSize(16.0f);
			
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			_relativeLayout.addView( _textView, relativeLayoutParams);
			
		}
		
		_textView.setText(string);
		
		
	}
	
}
