/*
 * A map touch handler that can be switched on and off between gestures.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.view.MotionEvent;
import android.view.View;

public interface IMapTouchHandler {
	boolean onTouch(View v, MotionEvent event);
	void disable();
	void enable();
}
