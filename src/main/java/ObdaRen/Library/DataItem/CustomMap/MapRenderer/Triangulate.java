package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Triangulates an outline of PointF with the EarClippingTriangulator.
 */
public class Triangulate {

	/**
	 * Returns three points per triangle.
	 */
	public static ArrayList<PointF> Process(ArrayList<PointF> contour) {
		ArrayList<Vector2> points = new ArrayList<Vector2>();
		for (PointF pt : contour)
			points.add(new Vector2(pt.x, pt.y));

		// n points give at most 3(n - 2) result points, 12 for a hexagon; fewer than three give
		// none.
		List<Vector2> triangles = new EarClippingTriangulator().computeTriangles(points);

		ArrayList<PointF> result = new ArrayList<PointF>();
		for (Vector2 v : triangles)
			result.add(new PointF(v.x, v.y));
		return result;
	}
}
