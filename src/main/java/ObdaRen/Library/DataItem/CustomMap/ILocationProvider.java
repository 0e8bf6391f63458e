/*
 * Contract for anything placed on a map layer: its layer, graph vertex, display name and point.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Point;

public interface ILocationProvider {
	int getLayerID();
	int getVertexID();
	boolean isVertex();
	String getDisplayName();
	Point getPoint(boolean todayChecked);
	public void InjectLayerID(int nLayerID);
}
