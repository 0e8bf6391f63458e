/*
 * Callback base receiving the new width and height when a size changes.
 */
package ObdaRen.Library;

public abstract class SizeCallBack
{
	abstract public void onSizeChanged(int w, int h);
}
