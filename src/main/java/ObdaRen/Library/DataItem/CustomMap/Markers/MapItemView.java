/*
 * A map marker for one map item, identified by its item ID. Each constructor stores the ID, then
 * calls initialize, which copies the item's name from the map item manager and installs the touch
 * listener. In full display mode with a delegate, a finger-up in the top-right corner requests
 * more info and one on the left edge requests navigation. Any touch not consumed there is passed
 * to each of the marker's behaviors.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import ObdaRen.Library.DataItem.CustomMap.MapItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.Iterator;

public class MapItemView extends MarkerView {

	private static final String TAG = "MapItemView";

	private final ObdaRenApplication _application = ObdaRenApplication
			.getInstance();
	private int _itemID; 

	
	public MapItemView(Context context, int itemID) {
		super(context, "gray", "callout2", "defaultuser");
		// The ID must be set before initialize, because initialize uses it to look up the item.
		_itemID = itemID;
		initialize();
	}

	public MapItemView(Context context, Bitmap image, String name,
			String markerImageResource, String moreImageNameResource, int itemID) {
		super(context, image, name, markerImageResource, moreImageNameResource);
		_itemID = itemID;
		initialize();
	}

	public MapItemView(Context context, String image,
			String markerImageResource, String moreImageNameResource, int itemID) {
		super(context, image, markerImageResource, moreImageNameResource);
		_itemID = itemID;
		initialize();
	}


	@Override
	public void shutdown() {
		super.shutdown();

	}
	
	public int getItemID()
	{
		return _itemID;
	}

	transient View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only an item in full display mode with a delegate handles the touch itself.

			if (m_Delegate != null && m_eDisplayMode == DisplayMode.Full
					&& event.getAction() == MotionEvent.ACTION_UP) {

				float x = event.getX();
				float y = event.getY();

				float left = m_nWidth - m_moreImage.getWidth() - 12
						* m_fScale;
				float top = 10 * m_fScale;

				// The corner zone is worked out as in FriendView; when either zone here consumes
				// the touch, the behaviors never receive it.
				if (x >= left && y < top + m_moreImage.getHeight()) {

					// module has more info to display
					m_Delegate.onRequestMoreInfo((MarkerView) v);

					return true;
				}

				if (x <= 50 * m_fScale) {
					if (MapItemView.this._application._servicesManager
							.navigateEnabled()) {
						m_Delegate.onRequestNavigate((MarkerView) v);
					}
					return true;
				}
			}
			
			// run through all IMarkerBehaviour objects
			Iterator<IMarkerBehavior> it = _behaviors
			.iterator();
			// Each behavior gets the event whatever the others return, and the listener still
			// returns false afterwards.
			while (it.hasNext()) {
				IMarkerBehavior mod = it.next();
				// every behaviour gets the event, whatever the others return
				mod.onTouch(v, event);
			}
		

			return false; // we didn't take action
		}
	};

	public void initialize()
	{
		// An ID that is not in the hash leaves the name the base constructor set.
		MapItem mi = _application._servicesManager._mapItemDataManager._itemHash.get(_itemID);
		
		if (mi != null) {
			setName(mi.getName());
		}

		this.setOnTouchListener(onTouch);
	}
	
}
