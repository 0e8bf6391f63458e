package com.obdaren.utility;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Static geometry helpers for polygons given as vertex arrays, treated as closed: the last vertex
 * joins back to the first.
 */
public class PolygonUtilities {

	/**
	 * Find the area of a polygon
	 * 
	 * @param polyPoints
	 *            array of points in the polygon
	 * @return area of the Polygon
	 */
	public static double area(Point[] polyPoints) {
		// Shoelace formula; the result is signed and its sign follows vertex order. Square
		// (0,0),(2,0),(2,2),(0,2): 0+4+4+0 = 8, halved = 4.
		int i, j, n = polyPoints.length;
		double area = 0;

		for (i = 0; i < n; i++) {
			// Wrapping j to 0 adds the closing edge; an empty array gives 0.
			j = (i + 1) % n;
			area += polyPoints[i].x * polyPoints[j].y;
			area -= polyPoints[j].x * polyPoints[i].y;
		}
		area /= 2.0;
		return (area);
	}

	/**
	 * Find the area of a polygon
	 * 
	 * @param polyPoints
	 *            array of points in the polygon
	 * @return area of the Polygon
	 */
	public static double area(PointF[] polyPoints) {
		int i, j, n = polyPoints.length;
		double area = 0;

		for (i = 0; i < n; i++) {
			j = (i + 1) % n;
			area += polyPoints[i].x * polyPoints[j].y;
			area -= polyPoints[j].x * polyPoints[i].y;
		}
		area /= 2.0;
		return (area);
	}

	/**
	 * Find the center of mass of a polygon
	 * 
	 * @param polyPoints
	 *            array of points in the polygon
	 * @return the center of mass
	 */

	public static PointF centerOfMass(PointF[] polyPoints) {
		double cx = 0, cy = 0;
		double area = area(polyPoints);
		PointF res = new PointF();
		int i, j, n = polyPoints.length;

		double factor = 0;
		for (i = 0; i < n; i++) {
			j = (i + 1) % n;
			// Cross term of edge i→j, the same term area() sums.
			factor = (polyPoints[i].x * polyPoints[j].y
					- polyPoints[j].x * polyPoints[i].y);
			cx += (polyPoints[i].x + polyPoints[j].x) * factor;
			cy += (polyPoints[i].y + polyPoints[j].y) * factor;

		}
		area *= 6.0f;
		// Dividing by the signed 6·area cancels the vertex-order sign; a zero area makes factor
		// infinite.
		factor = 1 / area;
		cx *= factor;
		cy *= factor;
		res.set((float) cx, (float) cy);
		return res;
	}

	/**
	 * Find the center of mass of a polygon
	 * 
	 * @param polyPoints
	 *            array of points in the polygon
	 * @return the center of mass
	 */

	public static Point centerOfMass(Point[] polyPoints) {
		double cx = 0, cy = 0;
		double area = area(polyPoints);
		Point res = new Point();
		int i, j, n = polyPoints.length;

		double factor = 0;
		for (i = 0; i < n; i++) {
			j = (i + 1) % n;
			factor = (polyPoints[i].x * polyPoints[j].y
					- polyPoints[j].x * polyPoints[i].y);
			cx += (polyPoints[i].x + polyPoints[j].x) * factor;
			cy += (polyPoints[i].y + polyPoints[j].y) * factor;

		}
		area *= 6.0f;
		factor = 1 / area;
		cx *= factor;
		cy *= factor;
		// The cast truncates toward zero, not to the nearest integer.
		res.set((int) cx, (int) cy);
		return res;
	}

	public static Point centerOfMass(Vector<Point> points) {
		Point[] polyPoints = new Point[1];
		polyPoints = points.toArray(polyPoints);
		return centerOfMass(polyPoints);
	}

	public static Point centerOfMass(ArrayList<Point> points) {
		Point[] polyPoints = new Point[1];
		polyPoints = points.toArray(polyPoints);
		return centerOfMass(polyPoints);
	}


    public static boolean pointInPolygonD(PointD p, PointD[] poly)
    {           
           boolean inside = false;
           // Fewer than three vertices never count as inside.
           if (poly.length >= 3)
           {               PointD oldPoint = new PointD(                           poly[poly.length - 1].x, poly[poly.length - 1].y);               
              for(int i = 0; i < poly.length; i ++)
              {  PointD newPoint = new PointD(poly[i].x, poly[i].y);
                 PointD p1;
                 PointD p2;
                  // p1 is the edge's left end, so p2.x > p1.x whenever the test below passes.
                  if (newPoint.x > oldPoint.x)
                  {
                     p1 = oldPoint;
                     p2 = newPoint;
                  }
                  else
                  {
                     p1 = newPoint;
                     p2 = oldPoint;
                  }
                  // Half-open x test counts a vertex on the line x = p.x once; the cross product
                  // then checks p lies below the edge, so each crossing flips inside (even-odd
                  // rule).
                  if ((newPoint.x < p.x) == (p.x <=  oldPoint.x) && (p.y-p1.y)*(p2.x-p1.x) < (p2.y-p1.y)*(p.x-p1.x))
                  {
                      if (inside)
                      {
                          inside = false;
                      }
                      else
                      {
                          inside = true;
                      }
                  }                 oldPoint = newPoint;
              }
          }
          return inside;
    }

}
