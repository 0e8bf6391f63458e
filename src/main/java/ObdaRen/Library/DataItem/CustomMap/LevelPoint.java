package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Point;

/*
 * 	Helper class for holding the points that make up a path.  The point as well as
 * 	its level is stored for each point on the path
 */
public class LevelPoint {
	/**
	 * Both constructors keep the given values; the Point overload stores the same object the
	 * caller passed in.
	 */
	public Point _pt; 
	public int _level;
	
	public LevelPoint (int x, int y, int level)
	{
		_pt = new Point (x, y);
		_level = level;
	}
	
	public LevelPoint (Point pt, int level)
	{
		_pt = pt;
		_level = level;
	}
}
