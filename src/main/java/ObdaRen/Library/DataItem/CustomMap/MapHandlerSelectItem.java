/*
 * Turns taps on the map into item selections and lets other code select items, markers or friends
 * and center the view. onTouch subtracts the ad height when ads refresh, maps the point through
 * the inverse of CustomMapView.matrix and, on a tap within 20 pixels of the down position, asks
 * the layer data for the pixel's item id. The id is looked up in the item manager's hash, and a
 * hit goes to the delegate. The constructor registers this instance in the services manager, and
 * the selection methods replace the manager's shared _selectedItems list before notifying the
 * delegate.
 */
package ObdaRen.Library.DataItem.CustomMap;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.admob.android.ads.AdView;
import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;

/**
 * Handles symbols selected
* @file MapHandlerSelectItem.java
* @class MapHandlerSelectItem
 */

public class MapHandlerSelectItem implements IMapTouchHandler 
{
	private static final String TAG="MapHandlerSelectItem";
	int m_nDownX = 0;
	int m_nDownY = 0;
	ISelectedItemDelegate m_Delegate;
	ObdaRenApplication _application = ObdaRenApplication.getInstance();
	/**
	 * Same manager as _servicesManager._mapItemDataManager; the selection list is changed through
	 * this field.
	 */
	private final MapItemDataManager _mapItemManager = _application._servicesManager._mapItemDataManager;
	/**
	 * Read once at construction; the ad offset is applied only when it is positive and an ad view
	 * exists.
	 */
	int refreshRate = _application._servicesManager._adMobRefreshRate;
	CustomMapLayerData m_MainImageView = null;
	DataItemCustomMap m_CustomMap = null;
	/**
	 * When false, onTouch returns true at once without mapping or selecting.
	 */
	boolean m_Enabled = true;
	
	public MapHandlerSelectItem(CustomMapLayerData currentMapView, DataItemCustomMap customMap) 
	{
		m_MainImageView = currentMapView;
		m_CustomMap = customMap;
		// Makes this instance the one other code reaches through the services manager;
		// constructing another handler replaces it.
		ObdaRenApplication.getInstance()._servicesManager._mapHandlerSelector = this;
	}
	
	/**
	 * After this, touch selection, the level checks and delegate calls have no map view, map or
	 * delegate until new ones are supplied.
	 */
	public void clear()
	{
		m_CustomMap = null;
		m_MainImageView = null;
		m_Delegate = null;
	}
	
	public void setNewMap(CustomMapLayerData mapLayer)
	{
		m_MainImageView = mapLayer;
	}
	
	public void setDelegate(ISelectedItemDelegate delegate)
	{
		m_Delegate = delegate;
	}
	
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean bRet = true;
		if (m_Enabled)
		{
			int preScaleX = (int)event.getX();
			int preScaleY = (int)event.getY();
			
			int nY2 = 0;
			int nX = 0;
			int nY = 0;
			if ((refreshRate > 0) && (_application._servicesManager._adView != null)) {
				AdView adview = _application._servicesManager._adView;
				nY2 = adview.getHeight();
				
				// The ad height is subtracted in screen pixels before inverse mapping. The down
				// position is stored after the same subtraction, so the tap test is unaffected.
				preScaleY -= nY2;
			}
			
			float ptf[] = new float[2];
			ptf[0] = preScaleX;
			ptf[1] = preScaleY;
			Matrix inverse = new Matrix();
			// The inverse is rebuilt from the current matrix on every event, so it follows any pan
			// or zoom.
			CustomMapView.matrix.invert(inverse);
			inverse.mapPoints(ptf);
			nX = (int) ptf[0];
			nY = (int) ptf[1];
		
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				m_nDownX = preScaleX;
				m_nDownY = preScaleY;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				//eat the event if the user moves too much, to discourage
				//zooming and panning from also selecting items on the map
				if (Math.abs(preScaleX - m_nDownX) < 20 && Math.abs(preScaleY - m_nDownY) < 20)
				{
					// An id with no entry in the hash gives null, the event is not consumed and
					// true is returned.
					int nID = m_MainImageView.getPixelID(nX,nY,_application._servicesManager._mapItemDataManager._items);
					MapItem currMapItem = _application._servicesManager._mapItemDataManager._itemHash.get(new Integer(nID));
	
					if (currMapItem != null)
					{
						m_MainImageView.invalidate();
						if (m_Delegate != null)
							m_Delegate.itemSelected(currMapItem, true);
						
						bRet = false;
					}
				}
			}
			else
			{
				int nAction = event.getAction();
			}
		}
		return bRet;
	}
	
	/*
	 * Help function to allow for anything outside of the map to select 
	 * items on the map.
	 */
	public void selectInfoItem(int id)
	{
		// Replaces the whole selection with this one item; the delegate must be set.
		MapItem currMapItem = _application._servicesManager._mapItemDataManager._itemHash.get(id);
		if (currMapItem != null)
		{
			_mapItemManager._selectedItems.clear();
			_mapItemManager._selectedItems.add(currMapItem);
			m_Delegate.itemSelected(currMapItem, true);			
		}
	}
	
	public void selectInfoItemNoLayerSwitch(int id)
	{
		// Selects only items on the map's current level; for others nothing changes, not even the
		// selection list.
		boolean sameLevel = m_CustomMap.isMapItemSameAsCurrentLevel(id);
		if (sameLevel == true)
		{
			MapItem currMapItem = _application._servicesManager._mapItemDataManager._itemHash.get(id);
			if (currMapItem != null)
			{
				selectInfoItem(id);
			}
		}
	}
	
	public void selectInfoItems(int[] ids)
	{
		_mapItemManager._selectedItems.clear();
		// With two or more ids, only items on the current level are kept. With exactly one id
		// there is no level check, and an empty array reaches ids[0] and throws.
		if (ids.length > 1)
		{
			for (int i = 0; i < ids.length; i++)
			{
				boolean sameLevel = m_CustomMap.isMapItemSameAsCurrentLevel(ids[i]);
				if (sameLevel == true)
				{			
					MapItem currMapItem = _application._servicesManager._mapItemDataManager._itemHash.get(ids[i]);
					if (currMapItem != null)
					{
						_mapItemManager._selectedItems.add(currMapItem);
					}
				}
			}
		}
		else
		{
			MapItem currMapItem = _application._servicesManager._mapItemDataManager._itemHash.get(ids[0]);
			if (currMapItem != null)
			{
				_mapItemManager._selectedItems.add(currMapItem);
			}
		}
		
		// The delegate is notified even when no item was added and the selection is empty.
		m_Delegate.itemsSelected(true);
			
	}
	
	public void selectMarker(long id)
	{
		m_Delegate.markerSelected(id);
	}
	
	public void selectFriend(String displayname)
	{
		m_Delegate.friendSelected(displayname);
	}

	/*
	 * Move the screen over to the point that is passed in, to center on the screen
	 */
	public void centerOnPoint(Point pt)
	{
		m_MainImageView.centerImageAnimate(pt.x, pt.y, 350);
	}
	
	public void disable()
	{
		m_Enabled = false;
	}
	
	public void enable()
	{
		m_Enabled = true;
	}
}
