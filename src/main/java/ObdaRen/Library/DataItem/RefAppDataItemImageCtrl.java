/*
 * Image view for a data item that covers itself with a translucent overlay while it is selected or
 * pressed. setSelected and setMouseDown each trigger a redraw, and setSelectedProperties sets the
 * overlay's colour and style.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class RefAppDataItemImageCtrl extends ImageView 
{
	private Bitmap m_MainBitmap;
	private boolean m_bSelected = false;
	private boolean m_bMouseDown = false;
	private int m_nPosition = -1;
	private int m_nSelectedColor = 0xFF0000FF;
	/**
	 * Style 1 draws only a 5-pixel outline; 0 and any other value leave the paint's default fill.
	 */
	private int m_nSelectedSyle;
	
	public RefAppDataItemImageCtrl(Context context, Bitmap mainBitmap) 
	{
		super(context);

		//Needed to capture the MotionEvents
		setFocusable(true);
		
		// Set the image
		setImageBitmap(mainBitmap);
	}
	
	public void setSelectedProperties( int nStyle, int nColor)
	{
		m_nSelectedSyle = nStyle;
		m_nSelectedColor = nColor;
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
			paint.setColor(m_nSelectedColor);
			if (m_nSelectedSyle != 0)
			{
				if (m_nSelectedSyle == 1)
				{
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(5);
				}
			}
			// Set after the colour so it replaces the colour's own alpha, giving roughly 35%
			// opacity (90 of 255).
			paint.setAlpha(90);
			canvas.drawRect( getWidth(), getHeight() - 3, 0, 0, paint);						
		}
	}
	

}
