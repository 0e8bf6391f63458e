/*
 * Wraps a Button in a parent ViewGroup, showing the _on background while the button is pressed and
 * _off after release, and detaching it from or re-attaching it to the parent.
 */
package com.obdaren.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class UIBarLayouButtonData implements IUIBarLayoutData {
	public ViewGroup _parent;
	public Button _view;
	
	public void clear() {
		_view = null;
	}
	
	int _on, _off;
	public UIBarLayouButtonData(ViewGroup parent, Button view, int on, int off) {
		_parent = parent;
		_view = view;
		_view.setOnTouchListener(onTouch);
		_on = on;
		_off = off;
	}

	@Override
	public void remove() {
		_parent.removeView(_view);
	}

	@Override
	public void add() {
		// Removing first avoids adding a view that already has a parent, which throws, and moves
		// the button to the end of the parent.
		_parent.removeView(_view);
		_parent.addView(_view);
	}

	@Override
	public void updateMainImage(int resId) {
	}
	
	@Override
	public void updateDrawables(int resIdOn, int resIdOff) {
		_on = resIdOn;
		_off = resIdOff;
		
		// The released background is applied at once.
		_view.setBackgroundResource(_off);
	}

	@Override
	public void setText(String text) {
		
	}
	
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer-index bits so DOWN and UP still match. Returning false
			// leaves click handling to the button.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					_view.setBackgroundResource(_on);
					break;
				}
				case MotionEvent.ACTION_UP: {
					_view.setBackgroundResource(_off);
					break;
				}
			}		
			
			return false;
		}
	};
}
