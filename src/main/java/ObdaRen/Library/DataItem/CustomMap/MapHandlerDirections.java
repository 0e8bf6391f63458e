/*
 * Turns two taps on map items into a route. The first tap records the item's graph vertex and
 * shows its name. The second asks the graph storage for a path from that vertex and copies it into
 * the shared _currentPoints list, then redraws the map view. Touches are ignored until enable is
 * called.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.DataItem.CustomMap.Graph.Node;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;

public class MapHandlerDirections implements IMapTouchHandler {
	
	private final MapItemDataManager _mapItemManager = ObdaRenApplication.getInstance()._servicesManager._mapItemDataManager;

	int m_nDownX = 0;
	int m_nDownY = 0;
	
	/**
	 * -1 means no start vertex is held yet; any other value is the vertex chosen by the first tap.
	 */
	int m_nPointTracker = -1;
	CustomMapLayerData m_MainImageView = null;
	DataItemCustomMap m_CustomMap = null;
	
	/**
	 * Starts false, so no taps are processed until enable().
	 */
	boolean m_Enabled = false;
	
	public MapHandlerDirections (CustomMapLayerData currentMapView, DataItemCustomMap customMap)
	{					
			m_MainImageView = currentMapView;
			
			m_CustomMap = customMap;					
	}
	
	/**
	 * Drops both references; setNewMap restores only the map view, not the custom map.
	 */
	public void clear ()
	{
		m_MainImageView = null;
		m_CustomMap = null;
	}
	
	public void setNewMap (CustomMapLayerData mapLayer)
	{
		m_MainImageView = mapLayer;
	}
	
	public boolean onTouch(View v, MotionEvent event) {			
		
		if (m_Enabled) {
			int nX = 0;		
			int nY= 0;
			
			// Raw screen coordinates are kept for the tap test, while copies are mapped through
			// the view's inverse matrix into map coordinates for hit testing.
			int preScaleX = (int)event.getX();
			int preScaleY = (int)event.getY();
					
					float[] pointsConv = new float[2];
					
					pointsConv[0] = (float)preScaleX;
					pointsConv[1] = (float)preScaleY;
					
					CustomMapView.inverseMatrix.mapPoints(pointsConv);
					
					nX = (int)pointsConv[0];
					nY = (int)pointsConv[1];
					
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// Storing screen coordinates keeps the movement threshold in screen pixels
						// at any zoom level.
						m_nDownX = preScaleX;
						m_nDownY = preScaleY;
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{						
						// This counts as a tap only if the finger moved under 20 pixels on each
						// axis and was down less than 500 ms. Down at (100,100) and up at (115,90)
						// after 300 ms qualifies; a 25-pixel drag does not.
						if (Math.abs(preScaleX - m_nDownX) < 20 && Math.abs(preScaleY - m_nDownY) < 20 && (event.getEventTime() - event.getDownTime() < 500))
						{
							int nClickedItem = m_MainImageView.getPixelID(nX, nY, ObdaRenApplication.getInstance()._servicesManager._mapItemDataManager._items);
										
							MapItem currMapItem = ObdaRenApplication.getInstance()._servicesManager._mapItemDataManager._itemHash.get(new Integer(nClickedItem));
							
							// A tap that hits no item leaves any stored start vertex in place.
							if (currMapItem != null)
							{								
								Node node = null;
								
								if (m_nPointTracker != -1)	
								{
									//find the path between the two vertices
									node = _mapItemManager._graphStorage.execute(m_nPointTracker, currMapItem.getVertexID());
									
									
									// The previous route is discarded. The new list begins with
									// the returned node's "to" point and then adds each "from"
									// point, following "last" links until a node's to equals its
									// from.
									_mapItemManager._currentPoints.clear();
									
									_mapItemManager._currentPoints.add(new LevelPoint(node.to._x, node.to._y, node.level));
									
									while (node.to != node.from)
									{
										_mapItemManager._currentPoints.add(new LevelPoint(node.from._x, node.from._y, node.level));
										
										node = node.last;
									}
									
									m_MainImageView.invalidate();
									
									// Resetting to -1 lets the next tap begin a new route.
									m_nPointTracker = -1;
								}
								else
								{
									m_nPointTracker = currMapItem.getVertexID();
									Toast.makeText(m_MainImageView.getContext(), currMapItem.getName(), Toast.LENGTH_SHORT).show();
									m_MainImageView.invalidate();
								}
							}
							
						}
					}					
				}	
				
		// Always returns false, whether or not the touch was used.
		return false;
		
	}

	public void disable () {
		m_Enabled = false;
	}
	
	public void enable () {
		m_Enabled = true;
	}
}
