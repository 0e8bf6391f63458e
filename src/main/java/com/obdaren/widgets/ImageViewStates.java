/*
 * An ImageView that swaps its image resource by named state and raises its own click. _states maps
 * state names to resource ids, and _currNormal is the state shown again on release. A press shows
 * Pressed. A move of more than 15 px restores the normal image and cancels the click. A release
 * restores it and fires the click only if the press was not cancelled and lasted under one second.
 */
package com.obdaren.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Hashtable;

public class ImageViewStates extends ImageView {
	public static final String Normal = "Normal";
	public static final String Pressed = "Pressed";
	public static final String Selected = "Selected";
	
	float _downX, _downY;
	boolean _ignoreClick;
	long _downTime;
	String _currNormal = Normal;
	OnClickListener _clickListener = null;
	Hashtable<String, Integer> _states = new Hashtable<String, Integer>();
	
	public ImageViewStates(Context context) {
		super(context);
		
		setOnTouchListener(_onTouch);		
	}
	
	public void setPressedStates(Integer normalId, Integer pressedId) {
		_states.put(Normal, normalId);
		_states.put(Pressed, pressedId);
		
		_currNormal = Normal;
	}	
	
	/**
	 * The listener is only stored, so clicks come solely from the touch handler below.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		_clickListener = listener;
	}
	
	public void addState(String state, Integer id) {
		_states.put(state, id);
	}
	
	/**
	 * Unknown state names are ignored. setAsNormal makes the state the image shown again after a
	 * press.
	 */
	public void setState(String state, boolean setAsNormal) {
		if (_states.containsKey(state)) {
			Integer stateId = _states.get(state);
			setImageResource(stateId);
			
			if (setAsNormal) {
				_currNormal = state;
			}
		}
	}
	
	OnTouchListener _onTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				_downX = event.getX();
				_downY = event.getY();
				_ignoreClick = false;
				setState(Pressed, false);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {				
				setState(_currNormal, true);
				long timeDiff = event.getEventTime() - event.getDownTime();
				if (!_ignoreClick && (timeDiff < (1*1000))) {
					if (_clickListener != null) {
						_clickListener.onClick(v);
					}
				}
			}
			else {				
				float nX = event.getX();
				float nY = event.getY();
				
				if (Math.abs(nX-_downX) > 15 || Math.abs(nY-_downY) > 15) {					
					setState(_currNormal, true);
					_ignoreClick = true;
				}
			}
			
			// Returning true consumes every event, so the platform click and long-press never run.
			return true;
		}		
	};		
}
