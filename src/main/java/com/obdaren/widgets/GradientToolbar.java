/*
 * A rectangle shape whose draw override issues no drawing calls.
 */
package com.obdaren.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RectShape;

public class GradientToolbar extends RectShape {
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
	}
}
