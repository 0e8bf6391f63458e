/*
 * Single-method contract for objects that paint themselves onto a supplied canvas.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Canvas;

public interface IMapObjectDrawer {
	public void Draw(Canvas theCanvas);
}
