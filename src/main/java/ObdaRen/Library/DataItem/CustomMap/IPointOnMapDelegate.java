package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Point;

/**
 * The map uses this to report a point while the user is choosing it and again once the choice is
 * final.
 */
public interface IPointOnMapDelegate {
	/*
	 * 	NEWPOINT -- there are two modes for pinpointing the map location.  One is not finalized, the other is.  We denote the
	 *  not finalized as a new point.  
	 */
	boolean newPoint(Point p);
	/*
	 * 	SETPOINT -- finalized the point pinpointing -- we are ready to save an address
	 */
	void pointSet(Point p);
	/*
	 * 	POINTCHANGE -- when we have just reverse geocoded a point, we tell the map view the point of where we
	 * 	got the address from, that way we can return to an arrow pointing to the database place
	 */
	void pointChange(Point p);
}
