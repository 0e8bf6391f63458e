/*
 * Represents one symbol on a map; the getters read the fields of its MapItemVO. The VO is
 * transient but written and read by hand after the default fields, so it still travels through
 * Java serialization.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Point;

import com.obdaren.vo.MapItemVO;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * This is the mapitem that represents symbols on a map.
* @file MapItem.java
* @class MapItem
 */

public class MapItem implements ILocationProvider, Serializable
{
	private static final long serialVersionUID = 1L;
/**
 * Default serialization skips it; writeObject and readObject handle it and must keep the same
 * order.
 */
public transient MapItemVO _vo;

private void writeObject(ObjectOutputStream out) throws IOException{
      out.defaultWriteObject();
      out.writeObject(_vo);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
      in.defaultReadObject();
      _vo = (MapItemVO) in.readObject();
       
  }
	

	public String getName() {
		return _vo._name;
	}
	public int getID() {
		return _vo._mapid;
	}
	public Point getMin() {
		return _vo._min;
	}
	public Point getMax() {
		return _vo._max;
	}
	public int getVertexID() {
		return _vo._vertextId;	
	}
	public String getLocation() {
		return _vo._location;
	}
	
	public Vector<Point> getPoints() {
		return _vo._points;
	}
		
	/**
	 * Returns null for either value of bConvert; the item's geometry is exposed through getMin,
	 * getMax and getPoints.
	 */
	public Point getPoint(boolean bConvert) 
	{
		return null;
	}

	@Override
	public boolean isVertex() {
		return true;
	}

	@Override
	public String getDisplayName() {
		return _vo._name;
	}

	@Override
	public String toString() 
	{
		return _vo._name;
	}

	/**
	 * The layer id comes from the VO, so injected values are ignored.
	 */
	@Override
	public void InjectLayerID(int layerID) {
		
	}

	@Override
	public int getLayerID() {
        return _vo._layeyerId;
	}

}
