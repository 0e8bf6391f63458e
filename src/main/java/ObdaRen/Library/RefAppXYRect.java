/*
 * Holds a rectangle's origin x, y and its width and height as public fields.
 */
package ObdaRen.Library;

public class RefAppXYRect {

   public int x;
   public int y;
   public int width;
   public int height;

	public RefAppXYRect(int nX, int nY, int nWidth, int nHeight){
		x = nX;
		y = nY;
		width = nWidth;
		height = nHeight;
	}
}
