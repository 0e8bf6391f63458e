/*
 * A LinearLayout that paints a translucent grey rounded background and a 2 px translucent white
 * outline beneath its children.
 */
package com.obdaren.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout {
	private Paint bgPane;
	private Paint borderPane;
	
	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructDefault();
	}
	
	public TransparentPanel(Context context) {
		super(context);
		constructDefault();
	}
	
	private void constructDefault() {
		bgPane = new Paint();
		// An alpha of 125 out of 255 makes the fill and border about half opaque.
		bgPane.setARGB(125, 75, 75, 75);
		bgPane.setAntiAlias(true);
		
		borderPane = new Paint();
		borderPane.setARGB(125, 255, 255, 255); 
		borderPane.setAntiAlias(true);
		borderPane.setStyle(Paint.Style.STROKE);
		borderPane.setStrokeWidth(2);		
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
		
        // Both shapes span the measured size with a corner radius of 5. They are drawn before
        // super.dispatchDraw so the children appear on top.
        RectF drawRect = new RectF();
        drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(drawRect, 5, 5, bgPane); 
        canvas.drawRoundRect(drawRect, 5, 5, borderPane); 

        super.dispatchDraw(canvas);
    }
	
	/**
	 * A replacement paint takes effect on the next draw.
	 */
	public void setbgPane(Paint bgPane) {
		this.bgPane = bgPane;
	}
	
	public void setBorderPaint(Paint borderPane) {
		this.borderPane = borderPane;
	}
}
