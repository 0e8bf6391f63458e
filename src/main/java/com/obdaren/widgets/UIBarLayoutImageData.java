/*
 * Ties an ImageView already in a bar to its pressed and released image resources, swapping the
 * shown image on touch down and up, and lets callers detach the view or move it to the end of its
 * parent.
 */
package com.obdaren.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class UIBarLayoutImageData implements IUIBarLayoutData{
	
	public ViewGroup _parent;
	public ImageView _view;
	
	public void clear()
	{
		_view=null;
		
	}
	
	
	int _on;
	int _off;
	public UIBarLayoutImageData( ViewGroup parent, ImageView view, int on, int off )
	{
		_parent = parent;
		_view = view;
		
		_view.setOnTouchListener(onTouch);
		
		_on  = on;
		_off = off;
		
	}
	
	View.OnTouchListener onTouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction() & MotionEvent.ACTION_MASK ) 
			{
			    case MotionEvent.ACTION_DOWN:
			    	_view.setImageResource( _on );
			    	
			    break;

				    case MotionEvent.ACTION_UP:
				    	_view.setImageResource( _off );
				    	
				    break;
			}
			
			
						
			// The event stays unconsumed, so the click listener set by UIBarLayout still runs.
			return false;
		}
		
	};

	@Override
	public void remove() {
		_parent.removeView(_view);
		
	}

	@Override
	public void add() {
		
		// Removing first avoids adding a view that is still attached.
		_parent.removeView(_view);

		_parent.addView(_view);
		
	}

	@Override
	public void updateMainImage(int res) {
		
		
	}
	@Override
	public void updateDrawables(int on,int off)
	{
		_on = on;
		_off = off;
		_view.setImageResource( _off );

	}
	@Override
	public void setText(String string) {
		
	}
	
}
