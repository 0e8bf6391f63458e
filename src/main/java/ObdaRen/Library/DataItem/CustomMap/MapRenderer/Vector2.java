package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

/**
 * A point or direction in the plane.
 */
public class Vector2 {

	/**
	 * Mutable; EarClippingTriangulator tells points apart by reference, not by value.
	 */
	public float x;

	public float y;

	public Vector2(float inX, float inY) {
		x = inX;
		y = inY;
	}
}
