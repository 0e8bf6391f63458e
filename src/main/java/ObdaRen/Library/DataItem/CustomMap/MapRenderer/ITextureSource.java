/*
 * Contract for a cloneable source that reports its width and height and produces a Bitmap on load.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import android.graphics.Bitmap;

public interface ITextureSource extends Cloneable{
	public int getWidth();
	public int getHeight();
	public Bitmap onLoadBitmap();
	public ITextureSource clone();
}
