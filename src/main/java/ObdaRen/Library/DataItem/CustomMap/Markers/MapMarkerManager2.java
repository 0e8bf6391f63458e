/*
 * Keeps the map's marker views in step with stored marker records and with markers shared over the
 * jabber connection, and serves those views as list rows through the adapter methods. Views reach
 * the marker list from stored records for the selected layer (loadMarkers), from incoming shared
 * markers, or from the point setter once the user places a marker. Whichever path is taken, add
 * lists the view but attaches it to the parent only when its layer is the selected one. Marker
 * clicks toggle the display mode and fan out to the registered click listeners, while data changes
 * and placed markers are broadcast when shared. Map item markers live apart in a table keyed by
 * item name. The constructor registers the manager with the services and the shutdown registry;
 * shutdown undoes both and nulls the list and parent, so nothing that touches them may run
 * afterwards.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.IMapTouchHandler;
import ObdaRen.Library.DataItem.CustomMap.IPointOnMapDelegate;
import ObdaRen.Library.DataItem.CustomMap.MapHandlerPointOnMap;
import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.jabber.LocationShareData;
import com.obdaren.jabber.MarkerShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;
import com.obdaren.utility.PolygonUtilities;
import com.obdaren.vo.MarkerVO;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapMarkerManager2 extends BaseAdapter implements IMapTouchHandler, ShutdownListener{
	private static final String TAG = "MapMarkerManager2";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final MapItemDataManager _mapItemManager = _services._mapItemDataManager;
	/**
	 * Every managed marker view, including views on other layers that are not attached to the
	 * parent; adapter positions index straight into this list.
	 */
	private Vector<MarkerView> _markers = new Vector<MarkerView>();
	/**
	 * Map item marker views keyed by the item's name; addMapItemMarker uses the key to keep one
	 * view per name.
	 */
	public Hashtable<String,MapItemView> _mapItemMarkers = new Hashtable<String,MapItemView>(); 
	/**
	 * Called after each marker click, in registration order, with the clicked view.
	 */
	public Vector<View.OnClickListener> _markerClickListeners = new Vector<View.OnClickListener>(); 
	/**
	 * Set through setPositionUpdateListener; the navigate and map item info callbacks call it
	 * without a null check, so it must be set before those callbacks run.
	 */
	DataItemCustomMap.OnPositionUpdateListener m_PositionListener = null;
	/**
	 * When positive, adjustForClipping uses a larger top margin.
	 */
	int refreshRate = _application._servicesManager._adMobRefreshRate;
	boolean m_bEnabled = false;
	
	/**
	 * Feeds getNextName; starting at 1 makes the first generated name "Marker #1".
	 */
	int _hackUniqueCounter = 1;
	
	/**
	 * Registered with the jabber connection in the constructor and removed again in shutdown.
	 */
	JabberConnection.MarkerListener _markerListener = new JabberConnection.MarkerListener() {
		
		public void onMarker(String from, MarkerShareData marker) {
			
			// Only markers for the map currently open are applied; markers for any other map are
			// ignored.
			if( _services.getCurrentUUID().compareTo(marker.map)==0 ){
				MarkerVO existingVO = null;
				// Linear search of the stored records by UUID, where the first match wins; no
				// match means the shared marker is new here.
				for( MarkerVO vo : _services._markerDataManager._markers.values() ){
					if( vo._uuid.equals(marker.uuid)){
						//Found the marker by its UUID
						existingVO = vo;
						break;
					}
				}
				
				// An image name the resource manager does not know (-1) is replaced with
				// "chevron2", so both the update and the create paths get an image that resolves.
				int testID = _services._resourceManager.getDrawableID(marker.image.toLowerCase());
				if( testID==-1 ){
					marker.image = "chevron2";
				}
				
				if( existingVO!=null ){
					// The toast is shown before the fields are overwritten, so it names the marker
					// by its old name; the callout and person images are then reset to fixed
					// values whatever the incoming data holds.
					Toast.makeText(mContext, " Shared marker " + existingVO._name + " was updated by " + from, Toast.LENGTH_LONG).show();
					existingVO._name = marker.name;
					existingVO._note = marker.note;
					existingVO._calloutImage = "callout2";
					existingVO._markerImage = marker.image.toLowerCase();
					existingVO._personImage = "defaultuser";
					existingVO._layerId = marker.level;
					existingVO._x = marker.x;
					existingVO._y = marker.y;
					//Tell the database to update with this new version of the marker
					_services._markerDataManager.update(existingVO);
					// Finds the view whose record equals the updated one and refreshes its
					// position, name and note; matrixChanged comes last so the view is redrawn
					// with the new values.
					for( MarkerView v : _markers ){
						if( v._markerVO.equals(existingVO)){
							v.setPosition(existingVO._x, existingVO._y,false);
							v.setName(existingVO._name);
							v.setNote(existingVO._note);						
							v.matrixChanged();
							break;
						}
					}
				}else{
					//Didn't find the marker, so create it
					MarkerVO markerVO = marker.getVO();
					// The data manager stores the record and returns its id, and the new view is
					// built from that id; add attaches it only if its layer is the selected one.
					long markerId = _application._servicesManager._markerDataManager.create(markerVO);
					MarkerView newMarker = new MarkerView(mContext,markerId);
					newMarker.setPosition(markerVO._x, markerVO._y,false);
					newMarker.setMarkerBehaviors( marker.behaviors );
					newMarker.setMoreInfoListener(moreInfo);
					newMarker.setMode( MarkerView.DisplayMode.Preview );
					add(newMarker);
					newMarker.matrixChanged();
					
				}
			}
		}
	};
	
	/**
	 * Of these marker view events, only a data change has an effect.
	 */
	MarkerView.MarkerViewEvents onMarkerEvents = new MarkerView.MarkerViewEvents() {
		
		public void onMarkerPositionUpdate(MarkerView marker, Point oldPt, Point newPt) {
			
		}
		
		public void onMarkerExpire(MarkerView marker) {
			
		}
		
		public void onMarkerDataChanged(MarkerView marker) {
			// Shared markers are rebroadcast with the display density as scale; a failed broadcast
			// is reported to Flurry and otherwise ignored.
			if( marker.isShared() ){
				try {
					_services._jabberConnection.broadcastMarker(marker,m_fScale,true);
				} catch (JabberFailureException e) {
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
	};
	
	View.OnClickListener onMarkerClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			MarkerView view = (MarkerView) v;
			// Pending share messages for this marker are cleared before the view is toggled.
			_services._jabberConnection._shareDataManager.clearMarker( view._markerVO._uuid ); //Remove any share data messages for this marker
			view.toggleView();
			if( view.m_eDisplayMode== MarkerView.DisplayMode.Full ){
				
				Point curLoc = new Point(view.x,view.y);
				Point newLoc = new Point(view.x,view.y);
				if( !newLoc.equals(curLoc)){
					view._lastPoint = curLoc;
					view.x = newLoc.x;
					view.y = newLoc.y;
				}
			}else{
				// On leaving Full mode, a position saved in _lastPoint is restored and then
				// cleared, so it is restored only once.
				if( view._lastPoint!=null){
					view.x = view._lastPoint.x;
					view.y = view._lastPoint.y;
					view._lastPoint = null;
				}
			}
			view.invalidate();
			view.matrixChanged();
			
			//Notify the registered click listeners
			if( _markerClickListeners.size()>0 ){
				// Listeners are called in index order with the clicked marker view.
				for( int i=0; i < _markerClickListeners.size(); i++){
					_markerClickListeners.elementAt(i).onClick(view);
				}
			}
		}
	};
	

	/**
	 * Delegate for the point setter: moves persist through pointChange, and pointSet hands the
	 * finished marker to this manager.
	 */
	IPointOnMapDelegate newMarkerListener = new IPointOnMapDelegate() {
		
		public void pointChange(Point pt) {
			//Updating a new marker that was previously set but is being moved!
			MarkerView marker = m_MarkerPointSetter.getMarker();
			//Move the point on the bitmap in image coordinates not screen.
			marker._markerVO._x = pt.x; 
			// Each move is saved to the data manager straight away, in image coordinates rather
			// than screen coordinates.
			marker._markerVO._y = pt.y;
			//Save the new position
			_application._servicesManager._markerDataManager.update(marker._markerVO);
		}
		
		public boolean newPoint(Point pt) {
			// Every proposed point is accepted.
			return true;
		}
		
		public void pointSet(Point pt) {
			//Detach the marker view from top of the mapview and save it in the manager
			MarkerView marker = m_MarkerPointSetter.detachMarkerRemoveFromParent();
			add( marker );
			marker.toggleView();
			marker.invalidate();
			marker.matrixChanged();
			// The user's own location marker is broadcast as location share data carrying the
			// current map UUID, the selected layer, the marker position and the current time; any
			// exception is reported to Flurry. Other markers are broadcast only when shared.
			if( marker._markerVO._myLocation ){
				int level = _services._mapItemDataManager.getSelectedLayerID();
				Date currDt = new Date();
				LocationShareData location = new LocationShareData(_mapItemManager.getCurrentUUID(), "wherearewe", 1.0f, marker.x, marker.y, -1.0, -1.0, currDt.getTime(), level);
				try {
					_services._jabberConnection.broadcastLocation(location, true);
				} catch (Exception e) {
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}else if( marker.isShared() ){	
				try {
					_services._jabberConnection.broadcastMarker(marker,m_fScale, true);
				} catch (JabberFailureException e) {
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
			// The setter is disabled last, so further touches no longer move this marker.
			m_MarkerPointSetter.disable();
		}
	};
	
	MarkerView.IMoreInfo moreInfo = new MarkerView.IMoreInfo() {
		
		public void onRequestMoreInfo(MarkerView view) {
			
			// Order of precedence: the own-location marker opens settings, a marker with a
			// non-empty URL opens the URL activity, and all other markers open the marker panel.
			if( view._markerVO._myLocation ){
				_map.startSettingActivity();
			}else if( view._markerVO!=null && view._markerVO._url!=null && view._markerVO._url.compareTo("")!=0 ){
				_map.showMarkerUrlActivity( view );
			}else{
				_map.showMarkerPanel( view );
			}
		}
		
		public void onRequestNavigate(MarkerView view){
			// The own-location marker becomes movable and the GPS state is updated with false; any
			// other marker is passed to the position listener to navigate.
			if( view._markerVO._myLocation ){
				setMarkerAsMovable(view);
				_services._mapTrackingManaager.updateGPSState(false);
			}else{
				m_PositionListener.onNavigate(view);
			}
		}
	};
	
	View.OnClickListener onFindMarkerClick = new View.OnClickListener() {
		public void onClick(View v) {
			_markers.size();
		}
	};
	
	
	Context mContext;
	DataItemCustomMap _map;
	ViewGroup m_parentViewGroup;
	float m_fScale;
	MapHandlerPointOnMap m_MarkerPointSetter;
	
	/**
	 * Caches the display density as m_fScale, which is used for broadcasts and list row width, and
	 * creates the point setter over the parent with newMarkerListener as its delegate.
	 */
	public MapMarkerManager2( DataItemCustomMap map, Context context, ViewGroup parent){
		mContext = context;
		_map = map;
		
		m_parentViewGroup = parent;	
		// Registers itself as the services' marker manager and as a shutdown listener, and later
		// adds itself as the jabber marker listener.
		_services._mapMarkerManager=this;
		_services._shutdownRegistry.registerListener(this);
		
		m_fScale = _services._displayMetrics.density;
		
		long lTime = System.currentTimeMillis();
		m_MarkerPointSetter = new MapHandlerPointOnMap(m_parentViewGroup);
		m_MarkerPointSetter.setDelegate(newMarkerListener);
		
		lTime = System.currentTimeMillis()-lTime;
		_services._jabberConnection.addMarkerListener(_markerListener);
		
		lTime = System.currentTimeMillis();
		lTime = System.currentTimeMillis()-lTime;
		lTime = System.currentTimeMillis();
		lTime = System.currentTimeMillis()-lTime;
	}

	public void shutdown() {
		if( _services._jabberConnection!=null ){
			_services._jabberConnection.removeMarkerListener(_markerListener);
		}
		_services._shutdownRegistry.removeListener(this);
		
		// Views are removed from the parent while the parent reference is still set; afterwards
		// the parent and the lists are dropped.
		if( m_parentViewGroup!=null){
			for( MarkerView view : _markers ){
				m_parentViewGroup.removeView(view);
			}
			for( MapItemView view2 : _mapItemMarkers.values()){
				m_parentViewGroup.removeView(view2);
			}
			m_parentViewGroup = null;
		}
		
		if( _markers!=null ){
			_markers.clear();
		}
		_markers = null;
		if( _mapItemMarkers!=null){
			_mapItemMarkers.clear();
			_mapItemMarkers = null;
		}
		_markerClickListeners.clear();
	  mContext = null;
    m_PositionListener = null;
    m_MarkerPointSetter = null; 
		_map = null;
	}
	
	public void removeMarkers(){
		// Iterates over a copy because _markers is changed inside the loop; the adapter is
		// notified once at the end.
		Vector<MarkerView> markersCopy = new Vector<MarkerView>(_markers);
		for( MarkerView mv : markersCopy ){
			m_parentViewGroup.removeView(mv);
			mv.setOnClickListener(null);
			mv.setEventsListener(null);
			_markers.remove(mv);
		}
		notifyDataSetChanged();
	}
	
	public void removeMarker( MarkerVO vo ){
		for( MarkerView mv : _markers ){
			// Matches on record id; only the first matching view is removed.
			if( mv._markerVO._id == vo._id ){
				removeMarker(mv);
				break;
			}
		}
	}
	
	public void removeMarker( MarkerView mv ){
		// Detaches the view from the parent, clears its listeners, drops it from the list and
		// notifies the adapter.
		m_parentViewGroup.removeView(mv);
		mv.setOnClickListener(null);
		mv.setEventsListener(null);
		_markers.remove(mv);
		notifyDataSetChanged();
	}
	
	public void setDisplayMode( MarkerView.DisplayMode mode ){
		// Applies the mode to every managed view, attached or not.
		for( MarkerView mv : _markers ){
			mv.setMode(mode);
			mv.invalidate();
		}
	}
	
	public void loadMarkers( int selectedLayer ){
		boolean wasSettingLocation = false;
		
		// If the own-location marker is being moved by the setter and belongs to another layer,
		// its layer is set to the selected one and saved; once its new view is created below, it
		// is detached from the setter and made movable again.
		MarkerView setterMarker = m_MarkerPointSetter.getMarker();
		if( setterMarker!=null ){
			//Check to see if this is a preview a new or existing marker being moved to a different layer
			if( setterMarker!=null && setterMarker._markerVO!=null && setterMarker._markerVO._myLocation ){
				if( setterMarker._markerVO._layerId!=selectedLayer ){
					//We are coming back from a layer switched and we are in the middle of moving the location marker
					//lets update the layer information so that we can remove it from a different layer experience
					setterMarker._markerVO._layerId = selectedLayer;
					_application._servicesManager._markerDataManager.update(setterMarker._markerVO);
					wasSettingLocation = true;	
				}
			}
		}
		
		Collection<MarkerVO> markers = _services._markerDataManager._markers.values();
		for( MarkerVO vo : markers ){
			//Create markers for the new layer and don't remove the others just yet.
			if( vo._layerId==selectedLayer){
				// Each record on the selected layer gets a new view through createNewMarkerNoEdit,
				// which lists it and attaches it through add; existing views are left in place.
				MarkerView view = createNewMarkerNoEdit(vo._id, MarkerView.DisplayMode.Preview);
				if(vo._myLocation ){
					_services._myLocation = view;					
					if( true==wasSettingLocation ){
						//We are coming back from a layer switch: detach the marker and make it movable again
						m_MarkerPointSetter.detachMarkerRemoveFromParent();
						setMarkerAsMovable(_services._myLocation);
					} // else not locating
				} // else not myLocation
			} else {
				// An own-location record on another layer gets a view only while
				// _services._myLocation is null; add lists that view without attaching it.
				if( null==_services._myLocation && vo._myLocation ){ // it's me
					MarkerView myView = createNewMarkerNoEdit(vo._id, MarkerView.DisplayMode.Preview);
					_services._myLocation = myView;					
				}
			}
		}
	}
	public String getNextName(){
		// Post-increment: the first call returns "Marker #1", the next "Marker #2".
		return "Marker #" + String.valueOf(_hackUniqueCounter++);
	}

	public void resetListeners( MarkerView marker ){
		marker.setOnClickListener(onMarkerClick);
		marker.setEventsListener(onMarkerEvents);
	}
	boolean add( MarkerView marker ){
		// The view is attached only when its layer equals the selected one, but it gets the
		// listeners and is listed either way; the result is always true.
		int level = _services._mapItemDataManager.getSelectedLayerID();
		if( marker._markerVO._layerId == level ){
			m_parentViewGroup.addView(marker);
		}
		marker.setOnClickListener(onMarkerClick);
		marker.setEventsListener(onMarkerEvents);
		_markers.add(marker);
		notifyDataSetChanged();
		return true;
	}
	
	public MarkerView getMarkerByUUID( String uuid ){
		MarkerView marker=null;
		// Returns the first view whose record UUID matches, or null if none does.
		for(MarkerView mk : _markers ){
			if( mk._markerVO._uuid.compareTo(uuid)==0){
				marker = mk;
				break;
			}
		}
		return marker;
	}

	public MarkerView getMarkerByID( long id ){
		MarkerView marker=null;
		// Returns the first view whose record id matches, or null if none does.
		for(MarkerView mk : _markers ){
			if( mk._markerVO._id==id){
				marker = mk;
				break;
			}
		}
		return marker;
	}
	
	private void adjustForClipping(MarkerView view, Point point) {
		// Moves the point in place so the marker image stays inside the selected layer's image,
		// and does nothing when no layer is selected. With a half width of 10 and an image width
		// of 1000, a point at x 995 gives a right edge of 1005, so x shifts left by 5 to 990 and
		// the X offset becomes 5.
		Bitmap img = view.m_MainImage;
		//We need to actually know the x,y of the location in relation to the board so we know what we can't move the marker to
		//First we need to make sure x and y are within the viewable area
		CustomMapLayerData layer = _mapItemManager.getSelectedLayerData();
		if( layer!=null){
			
			float fScale = CustomMapLayerData.current_scale;
			//Need to scale the map by scale factor which was used to set the map image above.
			int bmScaledWidth = Math.round((img.getWidth()/fScale))/2;
			int bmScaledHeight = Math.round((img.getHeight()/fScale))/2;
			int imgTop = Math.round(65/fScale);
		
			int right = point.x+bmScaledWidth;
			int left = point.x-bmScaledWidth;
			int top = point.y-bmScaledHeight;
			int bottom = point.y+bmScaledHeight;
		
			// A positive refresh rate uses a top margin of 135 instead of 65, both divided by the
			// current scale.
			if( refreshRate>0 ){
				imgTop = Math.round(135/fScale);	
			}
			
			if( right > layer.imageSizeX ){
				point.x = point.x- (right-layer.imageSizeX);
				view.setXOffset(right-layer.imageSizeX);
			} else if( left < 1 ){
				// A left edge below 1 pins x to half the width plus 2; only the horizontal cases
				// set an X offset.
				point.x = bmScaledWidth+2;
				view.setXOffset(bmScaledWidth+2);
			}
		
			if( bottom > layer.imageSizeY ){
				point.y = point.y- (bottom-layer.imageSizeY);
			} else if( top < imgTop){
				point.y = bmScaledHeight+imgTop;
			}
			
		}
	
	}

	public void removeAllMapItemMarkers() {
		Enumeration<MapItemView> mapMarkers = this._mapItemMarkers.elements();
		// Each view is removed from the selected items and from the parent before the table is
		// cleared.
		while( mapMarkers.hasMoreElements() ){
			MapItemView mView = mapMarkers.nextElement();
			if( _mapItemManager._selectedItems.contains(mView)){
				_mapItemManager._selectedItems.remove(mView);
			}
			m_parentViewGroup.removeView(mView);
		}
		_mapItemMarkers.clear();
	}

	public MapItemView addMapItemMarker( final MapItem currMapItem) {
		MapItemView newMarker = null;
		// Keeps one view per item name; a name already present returns the existing view
		// unchanged.
		if( !_mapItemMarkers.containsKey(currMapItem.getName())){
			newMarker = new MapItemView(mContext,currMapItem.getID());
			Point[] points = new Point[1];
			// toArray fills the one-element array only when the item has a single point; otherwise
			// it returns a new array.
			Point [] points2 =  currMapItem.getPoints().toArray(points);
			//Place the marker at the center of mass of the item's polygon
			Point center = PolygonUtilities.centerOfMass( points2 );
			newMarker.setPosition(center.x, center.y,false);

			final MapItem fMapItem = currMapItem;
			
			View.OnClickListener onMapItemMarkerClick = new View.OnClickListener(){
				public void onClick(View v) {
					//The user wants to remove the marker for this...
					MapItemView mapItem = (MapItemView) v;
					// Removed by the view's name, which is the item's name it was put under below.
					_mapItemMarkers.remove(mapItem.getName());
					// The selected-item check uses the captured map item, while removal from the
					// table uses the view's name.
					if( _mapItemManager._selectedItems.contains(fMapItem)){
						_mapItemManager._selectedItems.remove(fMapItem);
					}
					m_parentViewGroup.removeView(v);
				}
			};
			
			MarkerView.IMoreInfo moreMapItemInfo = new MarkerView.IMoreInfo(){

				public void onRequestMoreInfo(MarkerView view) {
					MapItemView mapItemView = (MapItemView) view;
					m_PositionListener.onGetInfo(mapItemView.getItemID());
				}

				public void onRequestNavigate(MarkerView view) {
					// Map item views are resolved to their MapItem through _itemHash by item id
					// before navigating; other views are passed on as they are.
					if( view instanceof MapItemView ){
						MapItemView mapView = (MapItemView)view;
						MapItem item = _application._servicesManager._mapItemDataManager._itemHash.get(mapView.getItemID());
						m_PositionListener.onNavigate(item);
					} else {
						m_PositionListener.onNavigate(view);
					}
				}
				
			};
			
			newMarker.setOnClickListener(onMapItemMarkerClick);
			newMarker.setMoreInfoListener(moreMapItemInfo);
			// The view is recorded under the item name before it is attached to the parent.
			_mapItemMarkers.put(currMapItem.getName(),newMarker);
			
			m_parentViewGroup.addView(newMarker);
		}else{
			newMarker = _mapItemMarkers.get(currMapItem.getName());
		}
		return newMarker;
	}
	
	public MarkerView createNewMarker( long markerVoId, MarkerView.DisplayMode mode, boolean enablePointSet ){
		// The point setter builds this view, and it is not listed here until pointSet hands it
		// over; enablePointSet decides whether the setter handles touches meanwhile.
		MarkerView view = m_MarkerPointSetter.newMarker(markerVoId,mode);
		view.setMoreInfoListener(moreInfo);
		view.setEventsListener(onMarkerEvents);
		if( enablePointSet ){
			m_MarkerPointSetter.enable();
		}else{
			m_MarkerPointSetter.disable();
		}
		view.matrixChanged();
		return view;
	}
	
	public MarkerView createNewMarkerNoEdit( long markerVoId, MarkerView.DisplayMode mode ){
		// Built with the parent's context and listed through add at once, so no point setting is
		// involved.
		MarkerView marker = new MarkerView(m_parentViewGroup.getContext(), markerVoId );
		marker.setMode( mode );
		marker.setMoreInfoListener(moreInfo);
		marker.setEventsListener(onMarkerEvents);
		add(marker);
		marker.invalidate();
		marker.matrixChanged();
		return marker;
	}
	
	public void EditMarker(long id) {
	}
	
	public void setMarkerAsMovable( MarkerView view ){
		int layerID = _mapItemManager.getSelectedLayerID();
		// A marker from another layer is moved to the selected layer (not saved here), and its old
		// view is replaced by a new Full-mode view that also becomes _services._myLocation.
		if( view._markerVO._layerId!=layerID){
				//The marker belongs to another layer: move it to the selected one and recreate its view
				view._markerVO._layerId = layerID;
				
				m_parentViewGroup.removeView(view);
				view.setOnClickListener(null);
				view.setEventsListener(null);
				_markers.remove(view);
				notifyDataSetChanged();
				
				view = createNewMarkerNoEdit(view._markerVO._id, MarkerView.DisplayMode.Full);
				_services._myLocation = view;
		}
		m_MarkerPointSetter.enable();
		// A position outside the map's width or height, or a negative one, is reset to the map's
		// center before the map is centered on it.
		if( view.x<0 || view.x>_map.getWidth() || view.y<0 || view.y>_map.getHeight() ){
			Point center  = _map.getCenter();
			view.setPosition(center.x,center.y,false);
		}
		
		_services._mapHandlerSelector.centerOnPoint(new Point(view.x,view.y));
		
		view.setMode( MarkerView.DisplayMode.Full );
		// The setter takes over the view, so the next map touches move it until the user taps the
		// marker to set it.
		m_MarkerPointSetter.setExistingMarkerMovable(view);
		Toast.makeText(mContext, "Click anywhere on map to move marker.  Then click on the marker to set the location.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Pass on to the point setter's touch handler
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return m_MarkerPointSetter.onTouch(v, event);
	}

	public void setPositionUpdateListener(DataItemCustomMap.OnPositionUpdateListener listener) {
		// Used by the navigate and more-info callbacks for markers and map items.
		m_PositionListener = listener;		
	}
	
private AdapterView.OnItemClickListener listItemSelected = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			// Positions index into _markers, the same list getItem reads.
			MarkerView view = _markers.elementAt(position);
			view.toggleView();
			view.invalidate();
			
		}
	};

	public int getCount() {
		// Counts every managed marker, including those on layers not shown.
		return _markers.size();
	}

	public Object getItem(int position) {
		return _markers.elementAt(position);
	}

	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MarkerView marker = _markers.elementAt(position);
		// A new row is built on each call and convertView is not reused; the width is 200 scaled
		// by density, so 300 at density 1.5, and the height is a fixed 55.
		LinearLayout linLay = new LinearLayout(parent.getContext());
		TextView txtView = new TextView(parent.getContext());
		int textSize = 26;
		txtView.setTextSize(textSize);
		txtView.setText(marker.getName());

		linLay.addView(txtView, new LinearLayout.LayoutParams(
				(int) (200 * m_fScale), 55));
		return linLay;
	}

	View.OnClickListener onShareClick = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	public void disable() {
		// enable and disable only toggle this flag.
		m_bEnabled = false;
	}

	public void enable() {
		m_bEnabled = true;
	}

	
}
