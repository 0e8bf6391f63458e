/*
 * A Point that also acts as an ILocationProvider with a display name that can be changed. It is
 * never a vertex, so its vertex ID is -1. It keeps whatever layer ID is injected, which is -1
 * until one is set.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Point;

public class PointLocation extends Point implements ILocationProvider {

	public PointLocation(Point pt, String name)
	{
		super(pt);
		m_sDisplayname=name;
	}
	
	String m_sDisplayname="Default";
	public void setDisplayName(String displayName)
	{
		m_sDisplayname=displayName;
	}
	
	public String getDisplayName()
	{
		return m_sDisplayname;
	}

	@Override
	public Point getPoint(boolean bConvert) {
		// Returns this object itself whatever bConvert is, so a caller that changes the point
		// moves this location.
		return this;
	}

	@Override
	public int getVertexID() {
		return -1;
	}

	@Override
	public boolean isVertex() {
		return false;
	}
	
	
	int _layerID=-1;
	@Override
	public void InjectLayerID(int layerID) {
		_layerID=layerID;
		
	}

	@Override
	public int getLayerID() {
		return _layerID;
	}

}
