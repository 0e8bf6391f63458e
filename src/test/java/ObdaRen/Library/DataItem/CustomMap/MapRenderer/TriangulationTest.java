package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TriangulationTest {

	/**
	 * A "U" of area 28 whose notch holds no triangle: 8 corners, counter-clockwise.
	 */
	private static final float[][] U = { { 0, 0 }, { 6, 0 }, { 6, 6 }, { 4, 6 }, { 4, 2 }, { 2, 2 }, { 2, 6 }, { 0, 6 } };

	private static float area(float ax, float ay, float bx, float by, float cx, float cy) {
		return Math.abs((bx - ax) * (cy - ay) - (by - ay) * (cx - ax)) / 2;
	}

	private static boolean inU(float x, float y) {
		return x > 0 && x < 6 && y > 0 && y < 6 && !(x > 2 && x < 4 && y > 2);
	}

	/**
	 * n - 2 triangles, inside the outline, whose areas add up to the polygon's.
	 */
	private static void assertCoversU(float[] xy) {
		assertEquals((U.length - 2) * 3 * 2, xy.length);
		float total = 0;
		for (int i = 0; i < xy.length; i += 6) {
			float a = area(xy[i], xy[i + 1], xy[i + 2], xy[i + 3], xy[i + 4], xy[i + 5]);
			assertTrue(a > 0);
			assertTrue(inU((xy[i] + xy[i + 2] + xy[i + 4]) / 3, (xy[i + 1] + xy[i + 3] + xy[i + 5]) / 3));
			total += a;
		}
		assertEquals(28f, total, 1e-4);
	}

	@Test
	public void earClippingCoversAConcavePolygon() {
		List<Vector2> points = new ArrayList<Vector2>();
		for (float[] p : U)
			points.add(new Vector2(p[0], p[1]));
		List<Vector2> triangles = new EarClippingTriangulator().computeTriangles(points);

		float[] xy = new float[triangles.size() * 2];
		for (int i = 0; i < triangles.size(); i++) {
			xy[i * 2] = triangles.get(i).x;
			xy[i * 2 + 1] = triangles.get(i).y;
		}
		assertCoversU(xy);
	}

	/**
	 * The same outline given clockwise.
	 */
	@Test
	public void triangulateCoversAClockwiseConcavePolygon() {
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (int i = U.length - 1; i >= 0; i--)
			points.add(new PointF(U[i][0], U[i][1]));
		ArrayList<PointF> triangles = Triangulate.Process(points);

		float[] xy = new float[triangles.size() * 2];
		for (int i = 0; i < triangles.size(); i++) {
			xy[i * 2] = triangles.get(i).x;
			xy[i * 2 + 1] = triangles.get(i).y;
		}
		assertCoversU(xy);
	}
}
