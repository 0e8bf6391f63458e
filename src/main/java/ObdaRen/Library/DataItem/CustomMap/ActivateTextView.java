/*
 * An EditText with its cursor hidden that keeps two flags up to date from listeners set in the
 * constructor: whether the view holds focus, and whether a touch is pressed down. Each touch event
 * asks for a redraw. The touch listener returns false, so EditText still handles the event as
 * usual.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ActivateTextView extends EditText {

	/**
	 * Mirrors focus state and is written only by the focus listener.
	 */
	boolean isActive = false;
	/**
	 * True from ACTION_DOWN until ACTION_UP; other actions such as move or cancel leave it as it
	 * is.
	 */
	boolean isMouseDown = false; 

    View.OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

	public ActivateTextView(Context context) {
		super(context);
		setFocusable(true);
		setCursorVisible(false);
		// Field initializers run right after super(), so onTouch and onFocusChange are already
		// built here even though they are declared below.
		setOnTouchListener(onTouch);
		setOnFocusChangeListener(onFocusChange);
	}

	OnFocusChangeListener onFocusChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			isActive = hasFocus;
		}
	};
	
	OnKeyListener onKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}
	};

	OnTouchListener onTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMouseDown = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isMouseDown = false;
			}
			invalidate();
			return false;
		}
	};
}
