/*
 * Shows a bitmap in an ImageView inside an AbsoluteLayout, with zoom-in and zoom-out buttons over
 * it. Every touch goes to a GestureDetector, whose onScroll moves the view's scroll offset. On
 * each axis the offset is kept between zero and the amount by which the image exceeds the view.
 * The buttons resize the image view by a factor of 1.2 by removing and re-adding both children,
 * and zooming out also returns the scroll offset to the origin.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ScrollingImageView extends AbsoluteLayout implements GestureDetector.OnGestureListener
{
	private LinearLayout zoomButtonLayout;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	private ImageView mImageView;
	private GestureDetector mGestureDetector;

	private OnClickListener zoomInListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			zoomIn();
		}
	};

	private OnClickListener zoomOutListener = new OnClickListener() 
	{
		public void onClick(View v)
		{
			zoomOut();
		}
    };

    /**
     * The button layout is added after the image view, so it is drawn above it.
     */
    public ScrollingImageView(Context context, Bitmap bm, int imageWidth, int imageHeight)
    {
    	super(context);
    	zoomButtonLayout = new LinearLayout(context);
    	zoomButtonLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    	
    	zoomInButton = new ImageButton(context);
    	zoomInButton.setLayoutParams(new LinearLayout.LayoutParams(45, 45));
    	zoomInButton.setPadding(35, 5, 5, 5);
    	zoomOutButton = new ImageButton(context);
    	zoomOutButton.setLayoutParams(new LinearLayout.LayoutParams(45, 45));
    	zoomOutButton.setPadding(5, 35, 5, 5);
    	
    	zoomButtonLayout.addView(zoomInButton);
    	zoomButtonLayout.addView(zoomOutButton);

    	mImageView = new ImageView(context);
    	mImageView.setImageBitmap(bm);
    	
    	addView(mImageView, new LinearLayout.LayoutParams(imageWidth, imageHeight));
    	addView(zoomButtonLayout);

    	zoomInButton.setOnClickListener(zoomInListener);
    	zoomOutButton.setOnClickListener(zoomOutListener);

    	mGestureDetector = new GestureDetector(this);
    	mGestureDetector.setIsLongpressEnabled(false);
    }
    	
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}
	
	/**
	 * distanceX and distanceY are the finger's movement since the last event, and positive values
	 * increase the scroll offset. Each axis is handled only when the image is larger than the view
	 * on that axis. A step that would leave the range is cut short at the edge: with scrollWidth
	 * 200 and scrollX 150, a move of 80 scrolls by 50 to reach 200, and with scrollX 30, a move of
	 * -50 scrolls by -30 to reach 0.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		int scrollWidth = mImageView.getWidth() - getWidth();
		if (getScrollX() >= 0 && getScrollX() <= scrollWidth && scrollWidth > 0)
		{
			int moveX = (int) distanceX;
			if (getScrollX() + moveX >= 0 && Math.abs(moveX) + Math.abs(getScrollX()) <= scrollWidth)
			{
				scrollBy(moveX, 0);
			}
			else if (distanceX >= 0)
			{
				scrollBy(scrollWidth - getScrollX(), 0);
			}
			else
			{
				scrollBy(-Math.min(Math.abs(moveX), Math.abs(getScrollX())), 0);
			}
		}
		int scrollHeight = mImageView.getHeight() - getHeight();
		if (getScrollY() >= 0 && getScrollY() <= scrollHeight && scrollHeight > 0)
		{
			int moveY = (int) distanceY;
			if (getScrollY() + moveY >= 0 && Math.abs(moveY) + Math.abs(getScrollY()) <= scrollHeight)
			{
				scrollBy(0, moveY);
			}
			else if (distanceY >= 0)
			{
				scrollBy(0, scrollHeight - getScrollY());
			}
			else
			{
				scrollBy(0, -Math.min(Math.abs(moveY), Math.abs(getScrollY())));
			}
		}
		// Returning true reports the scroll as handled even when neither axis moved.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		mGestureDetector.onTouchEvent(ev);
		// Every touch is passed on to child views such as the zoom buttons, and is then consumed
		// here.
		super.dispatchTouchEvent(ev);
		return true;
	}
	
	public void zoomIn()
	{
		// Each step scales by 1.2: a 500 px wide image becomes 600 px. removeAllViews also drops
		// the zoom buttons, so they are added back.
		double zoomFactor = 1.2; 
		double h = mImageView.getHeight();
		double w = mImageView.getWidth();
		h = h * zoomFactor;
    	w = w * zoomFactor;
    	removeAllViews();
    	addView(mImageView, new LinearLayout.LayoutParams((int) w, (int) h));
    	addView(zoomButtonLayout);
	}
    	
	public void zoomOut()
	{
		double zoomFactor = 1.2;
		// Scrolling back to the origin first keeps the offset from lying beyond the smaller
		// image's range, for example when a 600 px wide image shrinks to 500 px.
		scrollTo(0, 0);
		double h = mImageView.getHeight();
    	double w = mImageView.getWidth();
    	h = h / zoomFactor;
    	w = w / zoomFactor;
    	removeAllViews();
    	addView(mImageView, new LinearLayout.LayoutParams((int) w, (int) h));
    	addView(zoomButtonLayout);
	}
}
