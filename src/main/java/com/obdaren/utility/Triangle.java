package com.obdaren.utility;

/**
 * Triangle of the corners a, b and c; each side is named after the corner it faces, so side a
 * runs from b to c.
 */
public class Triangle {
	private PointD _a;
	private PointD _b;
	private PointD _c;

	public Triangle(PointD a, PointD b, PointD c) {
		_a = a;
		_b = b;
		_c = c;
	}

	public double getSideA() {
		return distance(_b, _c);
	}

	public double getSideB() {
		return distance(_a, _c);
	}

	/**
	 * The angle at corner c in radians, by the law of cosines.
	 */
	public double getAngleC() {
		double a = getSideA();
		double b = getSideB();
		double c = distance(_a, _b);
		// Rounding can carry the cosine of a flat corner just past 1.
		double cos = Math.max(-1, Math.min(1, (a * a + b * b - c * c) / (2 * a * b)));
		return Math.acos(cos);
	}

	private static double distance(PointD p1, PointD p2) {
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
