package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

/**
 * Header layout that draws a translucent blue overlay while pressed or selected.
 */
public class RefAppDataItemHeaderLayout  extends AbsoluteLayout 
{
	private Bitmap m_MainBitmap;
	private boolean m_bSelected = false;
	private boolean m_bMouseDown = false;
	private int m_nPosition = -1;
	
	public RefAppDataItemHeaderLayout(Context context) 
	{
		// Focusable so that motion events reach it.
		super(context);

		//Needed to capture the MotionEvents
		setFocusable(true);
		// A layout skips onDraw unless told otherwise; the overlay is drawn there.
		setWillNotDraw(false);
	}
	
	public void setPosition(int nPosition)
	{
		m_nPosition = nPosition;
	}
	
	public int getPosition()
	{
		return m_nPosition;
	}

	public void setSelected(boolean bSelected)
	{
		m_bSelected = bSelected;
		invalidate();
	}
	
	public void setMouseDown(boolean bSelected)
	{
		m_bMouseDown = bSelected;
		invalidate();
	}

	// onDraw Event,
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// Draw it selected
		if (m_bMouseDown || m_bSelected)
		{
			// Fill the item's background if selected to give some visual feedback
			Paint paint = new Paint(); 
			paint.setColor(0xFF0000FF);
			paint.setAlpha(90);
			// Left and right are given in reverse order, as are top and bottom; the rectangle
			// still spans the whole view.
			canvas.drawRect( getWidth(), getHeight(), 0, 0, paint);						
		}
	}
	

}
