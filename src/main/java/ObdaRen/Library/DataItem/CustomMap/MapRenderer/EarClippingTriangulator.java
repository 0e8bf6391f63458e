package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Triangulates a simple polygon, convex or not, by cutting off one ear (a convex corner whose
 * triangle holds no other point of the outline) at a time: n points give n - 2 triangles. The
 * outline may run either way round; an outline that crosses itself may be left partly uncovered.
 */
public class EarClippingTriangulator implements ITriangulationAlgoritm {

	public List<Vector2> computeTriangles(List<Vector2> pPoints) {
		ArrayList<Vector2> triangles = new ArrayList<Vector2>();
		ArrayList<Vector2> points = new ArrayList<Vector2>(pPoints);

		// Work on a counter-clockwise outline (positive area), so a convex corner turns left.
		if (area(points) < 0)
			Collections.reverse(points);

		while (points.size() > 3) {
			int n = points.size();
			int ear = -1;
			for (int i = 0; i < n && ear < 0; i++) {
				if (isEar(points, (i + n - 1) % n, i, (i + 1) % n))
					ear = i;
			}
			// No ear found, as with a crossing or degenerate outline: stop and return the
			// triangles cut so far.
			if (ear < 0)
				break;
			triangles.add(points.get((ear + n - 1) % n));
			triangles.add(points.get(ear));
			triangles.add(points.get((ear + 1) % n));
			// Dropping the ear's tip leaves n - 1 points, so n points take n - 3 cuts before the
			// last triangle.
			points.remove(ear);
		}
		// An outline of fewer than three points gives no triangles.
		if (points.size() == 3)
			triangles.addAll(points);
		return triangles;
	}

	/**
	 * Twice the signed area of the outline.
	 */
	private static float area(List<Vector2> points) {
		float sum = 0;
		for (int i = 0; i < points.size(); i++) {
			Vector2 p = points.get(i);
			Vector2 q = points.get((i + 1) % points.size());
			// Shoelace term: the unit square (0,0), (1,0), (1,1), (0,1) sums to 2.
			sum += p.x * q.y - q.x * p.y;
		}
		return sum;
	}

	/**
	 * Positive when c lies left of the line from a to b.
	 */
	private static float cross(Vector2 a, Vector2 b, Vector2 c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	private static boolean isEar(List<Vector2> points, int prev, int cur, int next) {
		Vector2 a = points.get(prev);
		Vector2 b = points.get(cur);
		Vector2 c = points.get(next);
		// Collinear or reflex corners (cross <= 0) are never ears.
		if (cross(a, b, c) <= 0)
			return false;
		for (Vector2 p : points) {
			// Compared by reference, so a separate point at the same spot as a corner still blocks
			// the ear.
			if (p == a || p == b || p == c)
				continue;
			// A point on an edge of the triangle counts as inside, since each test uses >= 0.
			if (cross(a, b, p) >= 0 && cross(b, c, p) >= 0 && cross(c, a, p) >= 0)
				return false;
		}
		return true;
	}
}
