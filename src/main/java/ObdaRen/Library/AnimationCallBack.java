package ObdaRen.Library;

/**
 * Callback that receives the centre and scale of each animation step.
 */
public abstract class AnimationCallBack
{
	/**
	 * Animation calls this on its handler's thread, once per step.
	 */
	abstract public void onTimer(int centerX, int centerY, float scale);
}
