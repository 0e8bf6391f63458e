/*
 * A mutable pair of double-precision x and y coordinates, set by the constructor.
 */
package com.obdaren.utility;

public class PointD {
    public PointD(double inX, double inY) {
        x = inX;
        y = inY;
    }
    public double x;
    public double y;
}
