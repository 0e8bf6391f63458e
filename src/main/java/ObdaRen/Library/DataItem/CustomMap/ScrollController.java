/*
 * A timer task that drives a Scroller, either through a fling or through a timed scroll. Each run
 * checks whether the scroller is still moving. If it is, the task posts a step to the given
 * Handler. That step advances the scroller and reports its current position to the listener.
 * setScrollListener must be called before scrolling starts, because the step calls the listener
 * without a null check.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.content.Context;
import android.os.Handler;
import android.widget.Scroller;

import java.util.TimerTask;

class ScrollController extends TimerTask {

	
	Scroller _scroller;
	ScrollPositionListener _scrollListener;
	
	int _startX;
	int _startY;
	int _velX;
	int _velY;
	
	int _minX;
	int _maxX;
	
	int _minY;
	int _maxY;
	
	long _sleep=20;

	Handler handle;
	public ScrollController(Context ctx, Handler hand)
	{
		_scroller=new Scroller(ctx);
		handle=hand;
	}
	
	public void setScrollListener(ScrollPositionListener listener)
	{
		_scrollListener=listener;
	}
	
	public void setTimePeriod(long period)
	{
		_sleep=period;
	}
	
	
	public void setScroller(long period,int startX, int startY, int velX, int velY,int minX, int maxX,int minY, int maxY)
	{
		_sleep=period;
		_startX=startX;
		_startY=startY;
		_velX=velX;
		_velY=velY;
		_minX=minX;
		_maxX=maxX;
		_minY=minY;
		_maxY=maxY;
		
		// The fling's end position is kept within the given min and max bounds on each axis.
		_scroller.fling(startX, startY, velX, velY, minX, maxX,minY, maxY);
		
	}

	public void scrollTo(int startX, int startY, int dx, int dy, int duration)
	{
		_scroller.startScroll(startX, startY, dx, dy,duration);
	}

	

	@Override
	public void run() {
		// This check runs on the timer's thread, while the offset is computed on the Handler's
		// thread.
		if(!_scroller.isFinished())
		{
			handle.post(positionUpdater);
		}
	}
	
	
	Runnable positionUpdater= new Runnable()
	{
		public void run() 
		{
				// Moves the scroller's position up to the current time before it is read.
				_scroller.computeScrollOffset();
				_scrollListener.positionUpdate(_scroller.getCurrX(),_scroller.getCurrY());
		}
	};
	
	
	boolean _continue;
	
	
}
