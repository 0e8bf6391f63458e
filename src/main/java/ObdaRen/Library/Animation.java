package ObdaRen.Library;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task that steps the scale of a zoom from one value to another and reports each step, with
 * the current centre, to the callback on the handler's thread. It reports nothing between zooms.
 */
public class Animation extends TimerTask {

	/**
	 * Ticks of an animated zoom; scheduled every 30 ms, a zoom takes about 300 ms.
	 */
	private static final int ANIM_STEPS = 10;

	AnimationCallBack _callBack;

	float _centerX;
	float _centerY;

	float _fromScale;
	float _toScale;

	int _step;
	int _steps;

	Handler handle;
	public Animation(Handler hand, float cx, float cy, float scale)
	{
		handle=hand;
		_centerX=cx;
		_centerY=cy;
		_fromScale=scale;
		// From and to are equal and both step counts are 0, so run posts nothing until a scale is
		// set.
		_toScale=scale;
	}

	public void setCallBack(AnimationCallBack callBack)
	{
		_callBack=callBack;
	}

	/**
	 * Called by the view before each zoom and each time it holds the centre at an image edge. Only
	 * the scale is animated and the centre always comes from the view, so nothing stops: a running
	 * zoom goes on to its target, also at an edge.
	 */
	public void stopProcess()
	{
	}

	public void setScaleInfo(float from, float to)
	{
		_fromScale=from;
		_toScale=to;
		_step=0;
		_steps=ANIM_STEPS;
	}

	/**
	 * The whole change is reported in one step, on the next tick.
	 */
	public void setScaleInfoNoAnim(float from, float to)
	{
		_fromScale=from;
		_toScale=to;
		_step=0;
		_steps=1;
	}

	public void setCenterInfo(float cx, float cy)
	{
		_centerX=cx;
		_centerY=cy;
	}

	/**
	 * Sets the zoom's progress (step of steps) and the centre; (0, 0, ...) leaves no zoom running.
	 */
	public void setInfo(int step, int steps, float cx, float cy)
	{
		_step=step;
		_steps=steps;
		setCenterInfo(cx, cy);
	}

	@Override
	public void run() {
		// Posts nothing once the zoom is done, so the callback stops getting updates.
		if(_step < _steps)
		{
			// The step itself runs on the handler's thread, not on the timer's.
			handle.post(stepUpdater);
		}
	}

	/**
	 * Steps on the handler's thread, where the setters are called too; ticks that queue up while
	 * that thread is busy each take one step.
	 */
	Runnable stepUpdater= new Runnable()
	{
		public void run()
		{
			// Checked again because setInfo may end the zoom between the post and this run.
			if(_step < _steps)
			{
				_step++;
				// Linear in the step: from 1 to 2 over 10 steps gives 1.1, 1.2, and so on, and
				// exactly 2.0 on step 10.
				float scale = _fromScale + (_toScale - _fromScale) * _step / _steps;
				// setCallBack must have been called before the first step runs; the centre is
				// truncated to whole pixels.
				_callBack.onTimer((int)_centerX, (int)_centerY, scale);
			}
		}
	};
}
