/*
 * A custom-drawn View that shows one line of text on a rounded box. It is measured 40 pixels tall
 * whenever the parent constrains either dimension. The text paint is green while a touch is held
 * and red otherwise. The box is yellow after setActive(true) and white otherwise. The touch
 * listener and setActive both change these flags and call invalidate, which reruns onDraw with the
 * new colours.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CopyOfActivateTextView extends View {

	boolean isActive = false;
	boolean isMouseDown = false; 

    String m_sText = "";
    
    View.OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

	public CopyOfActivateTextView(Context context) {
		super(context);
		setFocusable(true);
		setOnTouchListener(onTouch);
	}

	public void setActive(boolean bActive) {
		isActive = bActive;
		invalidate();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
      
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);

      // When both modes are UNSPECIFIED, the size chosen by super.onMeasure stands. Otherwise the
      // width comes from the spec and the height is forced to 40, so an AT_MOST 300 spec measures
      // 300 by 40.
      if ((heightMode == MeasureSpec.UNSPECIFIED) && (widthMode == MeasureSpec.UNSPECIFIED))
      {
        
      }
      else
      {
        int _height = MeasureSpec.getSize(heightMeasureSpec);
        int _width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(_width, 40);
      }
    }

    /**
     * Does not invalidate, so the new text appears only on the next redraw, such as one caused by
     * a touch or by setActive.
     */
    public void setText(String sValue) { m_sText = sValue; }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	     Paint pt = new Paint();
	     pt.setTypeface(Typeface.create("Calibri", Typeface.NORMAL));
	     pt.setAntiAlias(true);
	     
	     if(isMouseDown) {
	         pt.setColor(Color.GREEN);
	     } else {
	         pt.setColor(Color.RED);         
	     }
	     pt.setTextSize(16.f);
	     
	     Paint pt2 = new Paint();
	     if(isActive) {
	         pt2.setColor(Color.YELLOW);
	     } else {
	         pt2.setColor(Color.WHITE);
	     }
	     int padding = 4;
	     // With a 300 by 40 measure these are 292 and 32, and they are used as the right and
	     // bottom edges, so the box spans x 4 to 292 and y 4 to 32.
	     int nWidth = this.getMeasuredWidth() - padding * 2;
	     int nHeight = this.getMeasuredHeight() - padding * 2;
	     canvas.drawRoundRect(new RectF((float)padding, (float)padding, (float)nWidth, (float)nHeight), 5.f, 5.f, pt2);
	     
	     // Draws the baseline at a fixed (10, 20) whatever the measured size, with no clipping or
	     // wrapping of long text.
	     canvas.drawText(m_sText, 10, 20, pt);
	}
	
	OnFocusChangeListener onFocusChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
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
			// The pressed flag picks the text colour in onDraw, and invalidate here is what makes
			// that change visible.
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
