/*
 * Lets the user pick a start and an end on a custom map and draws a route between them over the
 * map's vertex graph. The two endpoints are held as ILocationProvider fields and are filled from
 * map taps through two point-on-map pin handlers, from chosen map items or tapped markers, or from
 * a search activity's result. Which side a choice fills depends on m_toView.isActive, or on
 * m_nDirectionMode for search results. Most changes call calculateDirections, which snaps
 * off-graph points to the nearest vertex on their layer and runs the graph search on a
 * ProgressThread. directionsComplete then rebuilds the shared _currentPoints list on the handler's
 * thread and redraws. loadPanel must run first: it attaches the sheet, pushes the panel onto the
 * back-key stack and subscribes to marker clicks, and closePanel or handleBackKey undo these
 * steps.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.DataItem.CustomMap.Graph.Node;
import ObdaRen.Library.DataItem.CustomMap.Graph.Vertex;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView.DisplayMode;
import ObdaRen.Library.IActivityResultListener;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obdaren.activities.SearchMenuActivity;
import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.BackKeyHandler;
import com.obdaren.library.ShutdownListener;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.MarkerVO;

import java.util.EmptyStackException;

/**
 * Serves as the map touch handler, the delegate for both pin handlers and the item selector, a
 * shutdown listener, a back-key handler and an activity-result listener, so all of those callbacks
 * arrive in this class.
 */
public class MapPanelDirections implements IMapTouchHandler, IPointOnMapDelegate, ISelectedItemDelegate, ShutdownListener,BackKeyHandler, IActivityResultListener
{
	private static final String TAG = "MapPanelDirections";
	/**
	 * Values for m_nDirectionMode; DirectionTo sends friend and marker search results to the
	 * destination, and any other value sends them to the start.
	 */
	public static final int DirectionNone = 0;
	public static final int DirectionFrom = 1;
	public static final int DirectionTo = 2;
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	/**
	 * Shared data manager: its _graphStorage does vertex lookups and the route search, and its
	 * _currentPoints list receives the route that gets drawn.
	 */
	private final MapItemDataManager    _mapItemManager = _services._mapItemDataManager;
	
	ViewGroup m_MainView;
	CustomMapLayerData m_MainImageView = null;
	DataItemCustomMap  m_CustomMap = null;
	/**
	 * Screen density from the display metrics, read once in the constructor.
	 */
	float m_fScale = 1.0f;
	/**
	 * Touch-down position, kept so that a later ACTION_UP can be compared against it to tell a tap
	 * from a drag.
	 */
	int _downX =0;
	int _downY =0;
	
	/**
	 * Reset to DirectionNone by loadPanel and closePanel; set to From or To just before the search
	 * activity opens.
	 */
	int m_nDirectionMode = DirectionNone;
	
	MapHandlerSelectItem   m_ItemHandler = null;
	MapHandlerPointOnMap   m_fromPointOnMapHandler = null;
	MarkerVO               _fromVO = null;
	MapHandlerPointOnMap   m_toPointOnMapHandler = null;
	MarkerVO               _toVO = null;
	
	
	/**
	 * Endpoint records read by onGoClick; closePanel resets both of them.
	 */
	SearchItemData         m_nSource = new SearchItemData();
	SearchItemData         m_nDestination = new SearchItemData();
	
	/**
	 * True between loadPanel and closePanel; while it is false, calculateVisibility and
	 * switchLayers hide both pins.
	 */
	public boolean         m_bVisible = false;
	/**
	 * Gates onTouch: while false, every touch is reported as consumed and nothing reaches the
	 * handlers.
	 */
	boolean                m_bEnabled = false;
	/**
	 * True while this panel sits on the shared back-key stack, so that only one of handleBackKey
	 * and closePanel pops it.
	 */
	boolean                _onBackKeyStack = false;
	
	
	 
	CustomActionSheet      m_directionsSheet;
	MarkerView m_ToMarker;
	
	
	ActivateTextView  m_fromView;
	ActivateTextView  m_toView;
	
	
	ImageButton        m_btnFromOption;
	LinearLayout       _activateLayout;
	RelativeLayout     _mainLayout;
	
	/**
	 * Current route endpoints. A pin handler, map item, marker view, friend view or my-location
	 * provider can fill them, and calculateDirections requires both to be non-null.
	 */
	ILocationProvider      m_toLocationProvider = null;
	ILocationProvider      m_fromLocationProvider = null;
	
	
	/**
	 * Builds the route synchronously from the SearchItemData records. An endpoint with a location
	 * is snapped to the closest vertex on layer 0; otherwise its stored vertex ID is used. Nothing
	 * is computed unless both records are valid, and touch input is disabled afterwards in either
	 * case.
	 */
	OnClickListener onGoClick = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
				if (m_nSource._valid && m_nDestination._valid)
				{		
					int nSource;			
					if (m_nSource._location != null)
					{
						nSource = _mapItemManager._graphStorage.closestVertexTo(m_nSource._location.x, m_nSource._location.y, 0);					
					}
					else
					{
						nSource = m_nSource._vertex;
					}
					
					int nDestination;
					if (m_nDestination._location != null)
					{
						nDestination = _mapItemManager._graphStorage.closestVertexTo(m_nDestination._location.x, m_nDestination._location.y , 0);					
					}
					else
					{
						nDestination = m_nDestination._vertex;
					}
					
				
					Node current = _mapItemManager._graphStorage.execute(nSource, nDestination);
					_mapItemManager._currentPoints.clear();
					
					// Walks back through each node's last link, adding every step's from vertex,
					// and stops at the node whose to and from are the same vertex, which ends the
					// chain.
					_mapItemManager._currentPoints.add(new LevelPoint(current.to._x, current.to._y,current.level));
	
					while( current.to != current.from )
					{
						_mapItemManager._currentPoints.add(new LevelPoint(current.from._x, current.from._y,current.level));
						current=current.last;
					}
					
					// The exact off-graph points go at the two ends of the list: the source at the
					// end and the destination at index 0.
					if (m_nSource._location != null)
					{
						Vertex vSource = _mapItemManager._graphStorage._vertexHashOnID.get(m_nSource._vertex);
						
						_mapItemManager._currentPoints.add(new LevelPoint(m_nSource._location,vSource._layerId));
					}
					
					if (m_nDestination._location != null)
					{
						Vertex vSource = _mapItemManager._graphStorage._vertexHashOnID.get(m_nSource._vertex);
						_mapItemManager._currentPoints.insertElementAt(new LevelPoint(m_nDestination._location,vSource._layerId), 0);
					}
				
				}
				
				m_bEnabled = false;
		}
	};
	
	
	// Change from click
	OnClickListener onFromActClick = new OnClickListener()
	{

		// Moves focus to the from view and redraws both text views; the other handlers branch on
		// m_toView.isActive to decide which endpoint a choice fills.
		@Override
		public void onClick(View v)
		{
			m_fromView.requestFocus();
			m_fromView.invalidate();
			m_toView.invalidate();
		}
	};
	
	// Change To click
	OnClickListener onToActClick = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			m_toView.requestFocus();
			m_fromView.invalidate();
			m_toView.invalidate();
		}
	};
	
	
	
	/**
	 * One endpoint: either a raw map location or a vertex ID (-1 when unset). _valid tells whether
	 * setData has been called since the last reset.
	 */
	static class SearchItemData
	{
		public Point _location = null;
		public int   _vertex = -1;
		public boolean _valid = false; 
		
		
		public void reset()
		{
			_location = null;
			_vertex = -1;
			_valid = false;
		}
		
		public void setData(int nVertex, Point pt)
		{
			_vertex   = nVertex;
			_location = pt;
			_valid    = true;
		}
		
	}
	
	ProgressDialog _loadDialog;
	
	// Computes the route off the UI thread, then reports back through the handler
	public class ProgressThread extends Thread
	{
		Handler _handler;
		int     _to;
		int     _from;
		
		Node       node;
		MapPanelDirections _directions;
		
		/**
		 * The destination comes before the source in this parameter list, and calculateDirections
		 * passes its arguments in that same order.
		 */
		ProgressThread(Handler h, int to, int from, MapPanelDirections dirs)
		{
			_handler = h;
			_to      = to;
			_from    = from;
			_directions = dirs;
		}
		
	
		@Override
		public void run()
		{
			
			// execute takes the source first, which restores the usual order. The result may be
			// null, and directionsComplete handles that case.
			node = _mapItemManager._graphStorage.execute(_from, _to);
				
			// Posting to the handler runs directionsComplete on the handler's thread, so the
			// dialog and the views are touched there and not on this worker thread.
			_handler.post( new Runnable() 
            {
                public void run() 
                {
                	_directions.directionsComplete();
                }

            });
		}
	
	}
	
	/**
	 * The most recently started route thread. directionsComplete reads its node field, so this
	 * field is set before the thread starts.
	 */
	ProgressThread    _calculateDirections;
	
	/**
	 * Replaces the shared point list with the route held by _calculateDirections. A null node
	 * leaves the list empty. If an off-graph provider no longer has a point, the method stops
	 * after writing the graph part of the path and does not redraw. Every exit dismisses the
	 * progress dialog.
	 */
	public void directionsComplete()
	{
		_mapItemManager._currentPoints.clear();
		
			
		Node current = _calculateDirections.node;
		
		if (current != null)
		{
			// Each point takes the layer of its own vertex, so a single route can span several
			// layers.
			_mapItemManager._currentPoints.add(new LevelPoint(current.to._x, current.to._y,current.to._layerId));

			while( current.to != current.from )
			{
				_mapItemManager._currentPoints.add(new LevelPoint(current.from._x, current.from._y,current.from._layerId));
				current=current.last;
			}
			
			// Providers that are not vertices were snapped to a nearby vertex before the search,
			// so their exact points are added as well: the from point is appended at the end and
			// the to point is inserted at index 0.
			if (!m_fromLocationProvider.isVertex())
			{
				Point pt = m_fromLocationProvider.getPoint(false);
				if (pt == null)
				{
					if (_loadDialog != null)
					{
						_loadDialog.dismiss();
					}
					return;
				}
				_mapItemManager._currentPoints.add(new LevelPoint(pt,m_fromLocationProvider.getLayerID()));
			}
			
			if (!m_toLocationProvider.isVertex())
			{
				Point pt = m_toLocationProvider.getPoint(false);
				if (pt == null)
				{
					if (_loadDialog != null)
					{
						_loadDialog.dismiss();
					}
					return;
				}
				_mapItemManager._currentPoints.insertElementAt(new LevelPoint(pt,m_toLocationProvider.getLayerID()), 0);
			}
			if (_loadDialog != null)
			{
				_loadDialog.dismiss();
			}
			m_MainView.invalidate();
			
		}
		else
		{
			if (_loadDialog != null)
			{
				_loadDialog.dismiss();
			}
		}
	}

	/**
	 * Builds the sheet: a vertical column holding the from and to text views, placed left of the
	 * option button inside a relative layout. It then creates the item handler and two pin
	 * handlers with preview markers, hides the pins and calls reset, which needs both text views
	 * to exist already.
	 */
	public MapPanelDirections(ViewGroup mainView, CustomMapLayerData mapImage, DataItemCustomMap map)
	{
		m_MainView = mainView;
		m_MainImageView = mapImage;
		m_CustomMap = map;
		// Registers for shutdown so that shutdown can release the views and handlers.
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		
		m_directionsSheet = new CustomActionSheet(mainView.getContext(),LinearLayout.VERTICAL);
		m_directionsSheet.setOrientation(LinearLayout.VERTICAL);
		
		
		m_fromView = new ActivateTextView(mainView.getContext());
		m_fromView.setInputType(InputType.TYPE_NULL);
		m_fromView.setOnClickListener(onFromActClick);
		m_fromView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		m_toView = new ActivateTextView(mainView.getContext());
		m_toView.setInputType(InputType.TYPE_NULL);
		m_toView.setOnClickListener(onToActClick);
		m_toView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		m_btnFromOption = new ImageButton(mainView.getContext());
		// The ID lets _activateLayout be placed LEFT_OF this button.
		m_btnFromOption.setId(1066);
		m_btnFromOption.setOnClickListener(onFromClick);
		RelativeLayout.LayoutParams   btnFreqParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btnFreqParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnFreqParams.addRule(RelativeLayout.CENTER_VERTICAL);
		m_btnFromOption.setLayoutParams(btnFreqParams);
		m_toView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		int nMoreArrow = ObdaRenApplication.getInstance()._servicesManager._resourceManager.getDrawableID("morearrow");
		
		m_btnFromOption.setImageDrawable(mainView.getContext().getResources().getDrawable(nMoreArrow));

		
	
		_activateLayout = new LinearLayout(mainView.getContext());
		_activateLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams activateParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		activateParams.addRule(RelativeLayout.LEFT_OF,m_btnFromOption.getId());
		_activateLayout.setLayoutParams(activateParams);
		
		_activateLayout.addView(m_fromView);
		_activateLayout.addView(m_toView);
		
		_mainLayout = new RelativeLayout(mainView.getContext());
		_mainLayout.addView(_activateLayout);
		_mainLayout.addView(m_btnFromOption);
		
	
		
		m_directionsSheet.addView(_mainLayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		m_directionsSheet._noBackHandler = true;
		 
		// The item handler reports map item picks to itemSelected through this delegate.
		m_ItemHandler = new MapHandlerSelectItem(m_MainImageView, m_CustomMap);
		m_ItemHandler.setDelegate(this);
		
		// Marker record for the start pin; its _layerId is updated from the selected layer on
		// touches and point changes.
		_fromVO = new MarkerVO();
		_fromVO._name = "From";
		_fromVO._note = "Tap to set point";
		_fromVO._uuid = "";
		_fromVO._isShared = false;
		_fromVO._calloutImage = "callout2";
		_fromVO._markerImage = "chevron2";
		_fromVO._personImage = "defaultuser";	
		_fromVO._layerId = 0;
		_fromVO._x = -10;
		_fromVO._y = -10;
		m_fromPointOnMapHandler = new MapHandlerPointOnMap(mainView);
		// The pin starts in preview mode and enabled, so a tap on the map can place it.
		m_fromPointOnMapHandler.newMarker(_fromVO,DisplayMode.Preview);
		m_fromPointOnMapHandler.setDelegate(this);
		m_fromPointOnMapHandler.getMarker().setMode(DisplayMode.Preview);
		m_fromPointOnMapHandler.enable();
		m_fromPointOnMapHandler.invalidate();
		
		_toVO = new MarkerVO();
		_toVO._name = "To";
		_toVO._note = "Tap to set point";
		_toVO._uuid = "";
		_toVO._isShared = false;
		_toVO._calloutImage = "callout2";
		_toVO._markerImage = "chevron2";
		_toVO._personImage = "defaultuser";
		_toVO._layerId = 0;
		_toVO._x = -10;
		_toVO._y = -10;
		
		m_toPointOnMapHandler = new MapHandlerPointOnMap(mainView);
		m_toPointOnMapHandler.newMarker(_toVO,DisplayMode.Preview);
		m_toPointOnMapHandler.setDelegate(this);
		m_toPointOnMapHandler.setDelegate(this);	
		m_toPointOnMapHandler.getMarker().setMode(DisplayMode.Preview);
		m_toPointOnMapHandler.enable();
		m_toPointOnMapHandler.invalidate();
		
		
		
		// Both pins stay hidden until loadPanel and calculateVisibility show the one whose
		// provider is a pin handler.
		setVisibility(View.INVISIBLE);
		
		reset();
		
	}
	
	/**
	 * While the panel is open, hides both pins, raises them and registers them with the shared map
	 * matrix, then shows only the pins whose handler layer equals selectedLayer. Example: with the
	 * from pin on layer 2, the to pin on layer 3 and selectedLayer 3, only the to pin shows.
	 * Unlike calculateVisibility, this test looks at the layer and not at which provider is set.
	 */
	public void switchLayers(int selectedLayer)
	{
		if (!m_bVisible)
		{
		    setVisibility(View.INVISIBLE);			
		}
		else
		{
			
			MarkerView from = m_fromPointOnMapHandler.getMarker();
			from.setVisibility(View.INVISIBLE);
			from.bringToFront();
			CustomMapView.matrix.addListener(from);
		
		
			MarkerView to = m_toPointOnMapHandler.getMarker();
		
			to.setVisibility(View.INVISIBLE);
			to.bringToFront();
			CustomMapView.matrix.addListener(to);
			
			if (m_fromPointOnMapHandler.getLayerID() == selectedLayer)
			{
				from.setVisibility(View.VISIBLE);
			}
			
			if (m_toPointOnMapHandler.getLayerID() == selectedLayer)
			{
				to.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * Clears the child views of each container it held and nulls the references, first unhooking
	 * the item handler's delegate.
	 */
	public void shutdown() 
	{
		if (m_MainView != null)
		{
			m_MainView.removeAllViews();
		}
		m_MainView = null;
		
		if (m_MainImageView != null)
		{
			m_MainImageView.removeAllViews();
		}
		m_MainImageView = null;
		
		m_CustomMap = null;
		
		
		if (m_ItemHandler != null)
		{
			m_ItemHandler.setDelegate(null);
		}
		m_ItemHandler = null;
		
		m_fromPointOnMapHandler = null;
		m_toPointOnMapHandler = null;
		
		m_nSource = null;
		m_nDestination = null;
		
		if (m_directionsSheet != null)
		{
			m_directionsSheet.removeAllViews();
		}
		m_directionsSheet = null;
		
		if (_activateLayout != null)
		{
			_activateLayout.removeAllViews();
		}
		m_fromView = null;
		m_btnFromOption = null;
		
		if (_mainLayout != null)
		{
			_mainLayout.removeAllViews();
		}
		_mainLayout = null;
		_activateLayout = null;
		
		m_toView = null;
		m_ToMarker = null;
		m_toLocationProvider = null;
		m_fromLocationProvider = null;
	}

	/**
	 * Pushes itself onto the back-key stack so that handleBackKey receives the back key while the
	 * sheet is shown. The map is laid out ABOVE the sheet by the sheet's ID, and the sheet is
	 * aligned to the parent's bottom. It then resets the mode, enables touches and subscribes
	 * onMarkerClick to both the marker manager and the tracking manager; closePanel removes these
	 * subscriptions.
	 */
	public void loadPanel()
	{
		ObdaRenApplication.getInstance()._servicesManager._backKeyHandlerStack.push(this);
		_onBackKeyStack = true;
		
		m_directionsSheet.setId(1031);
		m_directionsSheet.bringToFront();
		RelativeLayout.LayoutParams svp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		svp.addRule(RelativeLayout.ABOVE,m_directionsSheet.getId());
		m_MainImageView.setLayoutParams(svp);
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_directionsSheet.setPadding(10, 10, 10, 10);
		m_directionsSheet.setBackgroundDrawable(_services._resourceManager.getDrawable("gradient_black_fade"));
		m_directionsSheet.addAnimation();
		
		m_toView.requestFocus();
		m_MainView.addView(m_directionsSheet,imageParams);
		m_bVisible = true;
		m_nDirectionMode = DirectionNone;
		m_bEnabled = true;
		
		_services._mapMarkerManager._markerClickListeners.add(onMarkerClick);
		_services._mapTrackingManaager._markerClickListeners.add(onMarkerClick);
		
		calculateVisibility();
	}
	
	/**
	 * The start defaults to my-location from the tracking manager and the end is cleared.
	 * getDisplayName is called on the start right away, so getMyLocation must not return null
	 * here.
	 */
	public void reset()
	{
		m_fromLocationProvider = _services._mapTrackingManaager.getMyLocation();
		m_fromView.setText(m_fromLocationProvider.getDisplayName());
		m_toView.requestFocus();
		
		m_toLocationProvider = null;
		
		m_toView.setText("Select Item");
		
	}
	
	/**
	 * Points this panel and the item handler at a new map layer; the pin handlers keep the view
	 * they were built with.
	 */
	public void setNewMap(CustomMapLayerData mapLayer)
	{
		m_MainImageView = mapLayer;
		
		m_ItemHandler.setNewMap(m_MainImageView);
		
	}
	
	/**
	 * Pops the panel off the stack and clears the flag at once, so closePanel, which runs later
	 * from the posted runnable, finds the flag false and does not pop again. An empty stack is
	 * reported to FlurryAgent instead of being thrown. Returns true so the key counts as handled.
	 */
	@Override
	public boolean handleBackKey()
	{
		if (_onBackKeyStack == true)
		{
			_onBackKeyStack = false;
			try
			{
				_services._backKeyHandlerStack.pop();
			}
			catch (EmptyStackException ese)
			{
				FlurryAgent.onError(TAG, "", ese.getClass().getName());
			}			
		}
		
		// The map gets full-parent layout params back, replacing the ABOVE rule set in loadPanel,
		// before the sheet is removed.
		m_MainView.post(new Runnable() 
        {
            public void run() 
            {
            	m_directionsSheet.setId(1031);
        		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        		m_MainImageView.setLayoutParams(imageParams);
            	m_MainView.removeView(m_directionsSheet);
            	closePanel();
            }

        });
		
		return true;
	}
	
	/**
	 * Can also be called directly, so it pops the stack itself while still pushed. It clears the
	 * flags, the endpoint records and the marker-click subscriptions, shows the zoom panel and
	 * hides both pins. The providers and the route in _currentPoints are left unchanged.
	 */
	public void closePanel()
	{
		if (_onBackKeyStack == true)
		{
			try
			{
				_services._backKeyHandlerStack.pop();
			}
			catch (EmptyStackException ese)
			{
				FlurryAgent.onError(TAG, "", ese.getClass().getName());
			}			
			
			_onBackKeyStack = false;
		}
		
		m_bVisible = false;
		m_bEnabled = false;
		m_MainView.removeView(m_directionsSheet);
		m_nDirectionMode = DirectionNone;
		m_nSource.reset();
		m_nDestination.reset();
		
		_services._mapMarkerManager._markerClickListeners.remove(onMarkerClick);
		_services._mapTrackingManaager._markerClickListeners.remove(onMarkerClick);
		
		m_CustomMap.setZoomPanelVisibility(View.VISIBLE);	
		setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * A pin is shown only when its side's provider is a pin handler; a map item, marker or
	 * my-location endpoint hides it.
	 */
	public void calculateVisibility()
	{
		if (!m_bVisible)
		{
			setVisibility(View.INVISIBLE);
		}
		else
		{
			if (m_fromLocationProvider instanceof MapHandlerPointOnMap)
			{
				m_fromPointOnMapHandler.setVisibility(View.VISIBLE);
			}
			else
			{
				m_fromPointOnMapHandler.setVisibility(View.INVISIBLE);
			}
			
			if (m_toLocationProvider instanceof MapHandlerPointOnMap)
			{
				m_toPointOnMapHandler.setVisibility(View.VISIBLE);
			}
			else
			{
				m_toPointOnMapHandler.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Applies to both pin handlers together; calculateVisibility then refines the result per side.
	 */
	public void setVisibility(int visibility)
	{
		m_fromPointOnMapHandler.setVisibility(visibility);
		m_toPointOnMapHandler.setVisibility(visibility);
	}
	
	/**
	 * Replaces both endpoints, updates the pin visibility and starts a route search.
	 */
	public void calculateDirections(ILocationProvider from, ILocationProvider to)
	{
		m_fromLocationProvider = from;
		m_toLocationProvider = to;
	
		calculateVisibility();
		
		calculateDirections();
		
		
	}
	
	/**
	 * Shows a cancellable progress dialog first, then resolves both endpoints to vertex IDs and
	 * starts a ProgressThread. Every path that does not start the thread dismisses the dialog
	 * itself; otherwise directionsComplete dismisses it.
	 */
	public void calculateDirections()
	{
				
		_loadDialog = ProgressDialog.show(m_MainView.getContext(), "", 
                "Generating Route..." , true);
		_loadDialog.setCancelable(true);
		_loadDialog.show(); 
		
	
		if (m_fromLocationProvider != null && m_toLocationProvider != null)
		{
				
			// A marker flagged _myLocation is replaced in the field by the services' _myLocation
			// provider before the vertices are resolved.
			if (m_fromLocationProvider instanceof MarkerView)
			{
				MarkerView fromView = (MarkerView)m_fromLocationProvider;
				
				if (fromView._markerVO != null)
				{
					if (fromView._markerVO._myLocation == true)
					{
						m_fromLocationProvider = _services._myLocation;
					}
				}
			}
			
			if (m_toLocationProvider instanceof MarkerView)
			{
				MarkerView toView = (MarkerView)m_toLocationProvider;
				
				
				if (toView._markerVO != null)
				{
					if (toView._markerVO._myLocation == true)
					{
						m_toLocationProvider = _services._myLocation;
					}
				}
			}
			
			
			 
			
			int nSource;			
			// Non-vertex endpoints snap to the closest vertex on their own layer; a provider that
			// has no point yet cancels the search.
			if (!m_fromLocationProvider.isVertex())
			{
				Point pt = m_fromLocationProvider.getPoint(false);
				
				if (pt != null)
				{
					nSource = _mapItemManager._graphStorage.closestVertexTo(pt.x, pt.y ,m_fromLocationProvider.getLayerID());
				}		
				else
				{
					_loadDialog.dismiss();
					return;
				}
			}
			else
			{
				nSource = m_fromLocationProvider.getVertexID();
			}
			
			int nDestination;
			if (!m_toLocationProvider.isVertex())
			{
				Point pt = m_toLocationProvider.getPoint(false);
				if (pt != null)
				{
					nDestination = _mapItemManager._graphStorage.closestVertexTo(pt.x, pt.y,m_toLocationProvider.getLayerID());
				}		
				else
				{
					_loadDialog.dismiss();
					return;
				}
			}
			else
			{
				nDestination = m_toLocationProvider.getVertexID();
			}
			
			// The destination goes first to match ProgressThread's (to, from) parameter order.
			_calculateDirections = new ProgressThread(_services._handler,nDestination,nSource, this);				
			_calculateDirections.start();						
		}
		else
		{
			_loadDialog.dismiss();
		}
		
	}
	
	/**
	 * Resolves endpoints the same way as calculateDirections but searches on the calling thread,
	 * without a dialog. A negative source ID is raised to 0, so -1 becomes vertex 0. The list is
	 * cleared before the null check, so a failed search leaves it empty. The view redraws only
	 * when no early return occurs, or when an endpoint is missing.
	 */
	public void doCalculateDirections()
	{
		if (m_fromLocationProvider != null && m_toLocationProvider != null)
		{
			
			int nSource;			
			if (!m_fromLocationProvider.isVertex())
			{
				Point pt = m_fromLocationProvider.getPoint(false);
				if (pt != null)
				{
					nSource =_mapItemManager._graphStorage.closestVertexTo(pt.x, pt.y,m_fromLocationProvider.getLayerID());
				}		
				else
				{
					return;
				}
			}
			else
			{
				nSource = m_fromLocationProvider.getVertexID();
			}
			
			int nDestination;
			if (!m_toLocationProvider.isVertex())
			{
				Point pt = m_toLocationProvider.getPoint(false);
				if (pt != null)
				{
					nDestination = _mapItemManager._graphStorage.closestVertexTo(pt.x, pt.y,m_toLocationProvider.getLayerID());
				}		
				else
				{
					return;
				}
			}
			else
			{
				nDestination = m_toLocationProvider.getVertexID();
			}
			
			if (nSource < 0)
			{
				nSource = 0;
			} 
			
			Node current = _mapItemManager._graphStorage.execute(nSource, nDestination);
			_mapItemManager._currentPoints.clear();
			
			if (current == null)
			{
				return;
			}
			
			_mapItemManager._currentPoints.add(new LevelPoint(current.to._x, current.to._y, current.to._layerId));

			while( current.to != current.from )
			{
				_mapItemManager._currentPoints.add(new LevelPoint(current.from._x, current.from._y, current.from._layerId));
				current=current.last;
			}
			
			if (!m_fromLocationProvider.isVertex())
			{
				Point pt = m_fromLocationProvider.getPoint(false);
				if (pt == null)
				{
					return;
				}
				_mapItemManager._currentPoints.add(new LevelPoint(pt,m_fromLocationProvider.getLayerID()));
			}
			
			if (!m_toLocationProvider.isVertex())
			{
				Point pt = m_toLocationProvider.getPoint(false);
				if (pt == null)
				{
					return;
				}
				_mapItemManager._currentPoints.insertElementAt(new LevelPoint(pt,m_toLocationProvider.getLayerID()), 0);
			}
		}
		m_MainView.invalidate();
	}
	

	/**
	 * Stores the mode and passes the item to itemSelected; which side it fills is still decided by
	 * m_toView.isActive, not by nMode.
	 */
	public void setToDirections(int nMode, MapItem currMapItem)
	{
		m_nDirectionMode = nMode;
		
		itemSelected(currMapItem,false);
		
	}

	/**
	 * Acts only while enabled and then returns false so the touch is not consumed; while disabled
	 * it returns true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		
		if (m_bEnabled)
		{
		
			int nX = (int)event.getX();
			int nY = (int)event.getY();
		
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				_downX = nX;
				_downY = nY;
			}
				
			// When the item handler takes the touch, the active side's pin handler receives the
			// ACTION_DOWN and any short ACTION_UP, and no other events; otherwise that pin handler
			// is disabled.
			if (m_ItemHandler.onTouch(v, event))
			{
				// A release within 20 pixels of the press counts as a tap
				if (m_toView.isActive)
				{
					// The pin's marker record takes the currently selected layer on every touch,
					// so the pin lands on the layer being viewed.
					_toVO._layerId = _mapItemManager.getSelectedLayerID();
					// Example: a down at (100,100) and an up at (115,88) give offsets 15 and 12,
					// both under 20, so the release is passed on; an up at (125,100) gives an
					// offset of 25 and is not.
					if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(nX - _downX) < 20 && Math.abs(nY - _downY) < 20)
					{
						m_toPointOnMapHandler.onTouch(v, event);
						m_toPointOnMapHandler.enable();
					}
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						m_toPointOnMapHandler.onTouch(v, event);
						m_toPointOnMapHandler.enable();
					}
				}
				else
				{
					_fromVO._layerId = _mapItemManager.getSelectedLayerID();
					if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(nX - _downX) < 20 && Math.abs(nY - _downY) < 20)
					{
						m_fromPointOnMapHandler.onTouch(v, event);
						m_fromPointOnMapHandler.enable();
					}
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						m_fromPointOnMapHandler.onTouch(v, event);
						m_fromPointOnMapHandler.enable();
					}
				}
			}	
			else
			{
				if (m_toView.isActive)
				{
					m_toPointOnMapHandler.disable();
					m_MainView.invalidate();
				}
				else
				{
					m_fromPointOnMapHandler.disable();
					m_MainView.invalidate();
				}
			}
			return false;
		}
		
		return true;
	}

	/**
	 * Accepts every new point.
	 */
	@Override
	public boolean newPoint(Point pt) 
	{
		return true;
	}

	/**
	 * Fixes the active side's pin, makes that handler the endpoint and shows its name; unlike
	 * pointChange, it does not start a route search.
	 */
	@Override
	public void pointSet(Point pt) 
	{
		Toast   toast = Toast.makeText(m_MainView.getContext(), "Point set", Toast.LENGTH_SHORT);
	    toast.show();
	    
	 
	    
	    if (m_toView.isActive)
		{
			m_toPointOnMapHandler.setPoints(true);
			m_toLocationProvider = m_toPointOnMapHandler;
			m_toView.setText(m_toLocationProvider.getDisplayName());
			m_toView.invalidate();
		}
		else
		{
			m_fromPointOnMapHandler.setPoints(true);
			m_fromLocationProvider = m_fromPointOnMapHandler;	
			m_fromView.setText(m_fromLocationProvider.getDisplayName());
			m_fromView.invalidate();
		}
	    calculateVisibility();
	    m_MainView.invalidate();
	    
	}

	/**
	 * Tags the moved pin with the selected layer in three places: the marker record, the marker
	 * view and the provider. calculateDirections then looks up the nearest vertex on that layer.
	 */
	@Override
	public void pointChange(Point pt) 
	{
		
		
		int selectedLayer = _mapItemManager.getSelectedLayerID();
		
		if (m_toView.isActive)
		{
			_toVO._layerId = selectedLayer;
			m_toPointOnMapHandler.getMarker().InjectLayerID(selectedLayer);
			m_toPointOnMapHandler.getMarker().setVisibility(View.VISIBLE);
			m_toLocationProvider = m_toPointOnMapHandler;
			m_toLocationProvider.InjectLayerID(selectedLayer);
			
			m_toView.setText(m_toLocationProvider.getDisplayName());
			m_toView.invalidate();
		}
		else
		{
			_fromVO._layerId = selectedLayer;
			m_fromPointOnMapHandler.getMarker().InjectLayerID(selectedLayer);
			m_fromPointOnMapHandler.getMarker().setVisibility(View.VISIBLE);
			m_fromLocationProvider = m_fromPointOnMapHandler;
			m_fromLocationProvider.InjectLayerID(selectedLayer);
			m_fromView.setText(m_fromLocationProvider.getDisplayName());
			m_fromView.invalidate();
		}
		m_MainView.invalidate();
		calculateVisibility();
	    
		calculateDirections();
	}
	
	/**
	 * Always throws; only single picks through itemSelected are handled.
	 */
	@Override
	public void itemsSelected(boolean bStartActivity)
	{
		throw new UnsupportedOperationException("MapPanelDirections.itemsSelected() not implemented");
		
	}
	
	/**
	 * Items with vertex ID -1 are ignored. Otherwise the active side takes the item and its pin
	 * handler is disabled. The map's selection is then rebuilt to hold whichever endpoints are map
	 * items, the destination first, and a route search starts.
	 */
	@Override
	public void itemSelected(MapItem currMapItem, boolean bStartActivity) 
	{
		if (currMapItem.getVertexID() != -1)
		{
		       	Toast   toast = Toast.makeText(m_MainView.getContext(), currMapItem.getName(), Toast.LENGTH_SHORT);
		       	toast.show();
		    
		    
			       if (m_toView.isActive)
					{
						m_toPointOnMapHandler.disable();
						m_toLocationProvider = currMapItem;
						m_toView.setText(m_toLocationProvider.getDisplayName());
						m_toView.invalidate();
					}
					else
					{
						m_fromPointOnMapHandler.disable();
						m_fromLocationProvider = currMapItem;	
						m_fromView.setText(m_fromLocationProvider.getDisplayName());
						m_fromView.invalidate();
					}
			       m_CustomMap.itemSelected(currMapItem,false);
			       _mapItemManager._selectedItems.clear();
		    
				if (m_toLocationProvider instanceof MapItem)
				{
					_mapItemManager._selectedItems.add((MapItem)m_toLocationProvider);
				}
				
				if (m_fromLocationProvider instanceof MapItem)
				{
					_mapItemManager._selectedItems.add((MapItem)m_fromLocationProvider);
				}
				
			    calculateVisibility();
			    
				calculateDirections();
		    
		}
	}

	
	@Override
	public void markerSelected(long markerId) {
		
		
	}

	@Override
	public void friendSelected(String displayname)
	{
		
	}
	
	@Override
	public void disable() {
		m_bEnabled = false;
		
	}

	@Override
	public void enable() {
		m_bEnabled = true;
		
	}

	 /**
	  * Handles only request 100 from startSearchIntent, and removes that listener whatever the
	  * result code. A MapItem result uses the first selected ID (0 when there is none) and goes
	  * through itemSelected, so its side follows the active text view. Friend and Marker results
	  * pick their side from m_nDirectionMode. A marker missing from the map marker manager is
	  * looked up in the marker data manager. calculateVisibility runs for every request code.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		    
		  switch(requestCode)
		  {
		  	case 100:
		  		_services._model.removeActivityListener(100);
		  		if( resultCode == Activity.RESULT_OK )
		  		{
		  			String resultType = data.getStringExtra("resultType");
		  			if( resultType.equals("MapItem") )
		  			{
		  				int[] selectedIds = data.getIntArrayExtra("selectedMapItemId");
		    			int selectedId = 0;
		    			if( selectedIds != null && selectedIds.length > 0 )
		    			{
		    				selectedId = selectedIds[0];
		    			}
		    			_services._mapHandlerSelector.selectInfoItem(selectedId);
		    			itemSelected(_services._mapItemDataManager._itemHash.get(selectedId), false);
		  			}
		  			else if( resultType.equals("Friend") )
		  			{
		  				String friendName = data.getStringExtra("selectedFriendName");
		  				m_CustomMap.friendSelected(friendName);
		  				FriendDataElement fde = _services._friendDataManager.getFde(friendName);
		  				if( fde != null )
		  				{
		  					if (m_nDirectionMode == DirectionTo)
		  					{
		  						m_toLocationProvider = fde.getView();
		  						m_toView.setText(m_toLocationProvider.getDisplayName());
		  						m_toView.invalidate();
		  					}
		  					else
		  					{
		  						m_fromLocationProvider = fde.getView();
		  						m_fromView.setText(m_fromLocationProvider.getDisplayName());
		  						m_fromView.invalidate();
		  					}
		  					calculateDirections();
		    			}
		    			
		  			}
		  			else if( resultType.equals("Marker") )
		  			{
		  				long markerId = data.getLongExtra("selectedMarkerId", 0);
		  				m_CustomMap.markerSelected(markerId);
		  				ILocationProvider marker = _services._mapMarkerManager.getMarkerByID(markerId);
		  				if( marker == null )
		  				{
		  					marker = _services._markerDataManager._markers.get(markerId);
		  				}
		  				if( marker != null )
		  				{
		  					if (m_nDirectionMode == DirectionTo)
		  					{
		  						m_toLocationProvider = marker;
		  						m_toView.setText(m_toLocationProvider.getDisplayName());
		  						m_toView.invalidate();
		  					}
		  					else
		  					{
		  						m_fromLocationProvider = marker;
		  						m_fromView.setText(m_fromLocationProvider.getDisplayName());
		  						m_fromView.invalidate();
		  					}
		  					calculateDirections();
		  				}
		  				
		  			}
		  			
		  		}
		  		break;
		  	default:
		  		break;
		  }
		  calculateVisibility();
		    
	}
	 
	/**
	 * Registers for request 100 before launching, so the result reaches onActivityResult; the main
	 * view's context must be an Activity for the cast to work.
	 */
	public void startSearchIntent()
	{
		_services._model.addActivityListener(100, this);
		Intent i = new Intent(m_MainView.getContext(), SearchMenuActivity.class);
		i.putExtra("doNotAllowMultipleSelect", true);
		Activity a = (Activity) m_MainView.getContext();
		a.startActivityForResult(i, 100);
	}
	 
	 /**
	  * Subscribed in loadPanel on both marker sources. The clicked view, which must be a
	  * MarkerView, becomes the active side's endpoint, and that side's pin handler is disabled.
	  */
	 OnClickListener onMarkerClick = new OnClickListener()
	 {
		 @Override
		 public void onClick(View view)
		 {
			MarkerView clickedView = (MarkerView)view;
			if (m_toView.isActive)
			{
				m_toPointOnMapHandler.disable();
				m_toLocationProvider = clickedView;
				m_toView.setText(m_toLocationProvider.getDisplayName());
				m_toView.invalidate();
			}
			else
			{
				m_fromPointOnMapHandler.disable();
				m_fromLocationProvider = clickedView;	
				m_fromView.setText(m_fromLocationProvider.getDisplayName());
				m_fromView.invalidate();
			}
			calculateVisibility();
		    
			calculateDirections();
	 	    
	 	 }
	 	 
	 };
	 
	 /**
	  * Wired to the option button. It records the active side before opening search, so Friend and
	  * Marker results fill that same side.
	  */
	 OnClickListener onFromClick = new OnClickListener()
	 {
		@Override
		public void onClick(View v)
		{
			m_nDirectionMode = m_toView.isActive ? DirectionTo : DirectionFrom;
			startSearchIntent();
		}
		 
	 };
	 
	 /**
	  * Targets the destination regardless of which text view has focus.
	  */
	 OnClickListener onToClick = new OnClickListener()
	 {
		@Override
		public void onClick(View v)
		{
			m_nDirectionMode = DirectionTo;
			startSearchIntent();
		}
		 
	 };

	
}
