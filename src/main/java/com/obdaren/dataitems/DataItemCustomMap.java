/*
 * Builds and drives a multi-level map screen: a bar layout whose main view holds the view of the
 * selected level, its zoom panel and a shared navigation button, plus touch gestures, option menu
 * entries, a level picker and drawing of selected item outlines and route lines. A level change is
 * queued by switchLayer and runs later on the main view's message queue, where it rebuilds the
 * layer view, rebinds the handlers and panels through initialize, and reloads markers and tracking
 * for the new level. Requests to show a marker, friend, the own location or a map item on another
 * level first queue a level switch and then repost themselves, so they run after it. The marker
 * and tracking managers live in the shared services manager: initialize creates them once and
 * shutdown tears them down. Activities started for a result report back through onActivityResult
 * by request code, and most branches deregister their listener there.
 */
package com.obdaren.dataitems;

import ObdaRen.Library.AppConstants;
import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.DataItem.CustomMap.ILocationProvider;
import ObdaRen.Library.DataItem.CustomMap.ISelectedItemDelegate;
import ObdaRen.Library.DataItem.CustomMap.LevelPoint;
import ObdaRen.Library.DataItem.CustomMap.MapHandlerDirections;
import ObdaRen.Library.DataItem.CustomMap.MapHandlerSelectItem;
import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.DataItem.CustomMap.MapPanelDirections;
import ObdaRen.Library.DataItem.CustomMap.MapPanelGPSStatus;
import ObdaRen.Library.DataItem.CustomMap.Markers.MapItemView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MapMarkerManager2;
import ObdaRen.Library.DataItem.CustomMap.Markers.MapPanelMarkers;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView.DisplayMode;
import ObdaRen.Library.DataItem.CustomMap.PointLocation;
import ObdaRen.Library.DataItem.CustomMap.TrackingManager;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.IActivityResultListener;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.FloatMath;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obdaren.activities.CustomMapItemActivityHtml;
import com.obdaren.activities.FriendList;
import com.obdaren.activities.MapActivity;
import com.obdaren.activities.MarkerUrlActivity;
import com.obdaren.activities.SearchMenuActivity;
import com.obdaren.activities.SharedDataActivity;
import com.obdaren.activities.ShoutActivity;
import com.obdaren.activities.TrackingOptionsActivity;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.datamanager.MapItemDataManager.LevelItem;
import com.obdaren.jabber.LocationShareData;
import com.obdaren.jabber.MarkerShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;
import com.obdaren.utility.AssetLoader;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.MarkerVO;
import com.obdaren.widgets.IUIBarLayoutData;
import com.obdaren.widgets.ImageViewStates;
import com.obdaren.widgets.UIBarLayout;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import org.jivesoftware.smack.packet.Presence;

/**
 * Serves as activity result listener, selected item delegate and shutdown listener: it registers
 * with the shutdown registry in the constructor and with the model under each request code just
 * before starting an activity for a result.
 */
public class DataItemCustomMap extends IDataItemImpl implements IActivityResultListener, ISelectedItemDelegate, ShutdownListener {
	private static final String TAG = "DataItemCustomMap";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	/**
	 * Field initializers run in declaration order, so the services manager is read only after the
	 * application instance is set, and the map item manager only after the services manager.
	 */
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final MapItemDataManager _mapItemManager = _services._mapItemDataManager;
	
	/**
	 * Color ids are looked up by name through the resource manager and turned into color values
	 * through the application resources; Draw uses the first for selected item outlines and level
	 * change circles, and the second for route segments.
	 */
	int mapItemBorderColorId = _services._resourceManager.getColorID("selectedMapItem");
	int mapItemBorderColor = _application.getResources().getColor(mapItemBorderColorId);
	int routeColorId = _services._resourceManager.getColorID("route");
	int routeColor = _application.getResources().getColor(routeColorId);
	
	boolean _showIconsOnMenu = true;
	boolean _setFriends = false;
	/**
	 * Set on each second finger down, so the first pinch move only sets the distance baseline and
	 * does not zoom.
	 */
	boolean _firstMove = true;
	/**
	 * Set when one finger of a pinch lifts, so the next move resets the layer's scroll state
	 * before the remaining finger drags.
	 */
	boolean _resetingScroll = false;
	/**
	 * Raw screen coordinates of the last first-finger down, used for the 15 pixel slop that
	 * cancels a long press.
	 */
	int _downX = 0;
	int _downY = 0;
	boolean _readerApp = true;
	boolean _isVisible = false;
	/**
	 * Multiplies item and route coordinates and stroke widths in Draw, and the pinch distance
	 * threshold in onTouch.
	 */
	float m_fScale = 1.0f;
	MapPanelDirections	m_DirectionsPanel = null;
	MapPanelMarkers 	_markerPanel = null;
	MapPanelGPSStatus 	_gpsPanel = null;
	MapHandlerSelectItem 	itemHandler = null;
	MapHandlerDirections 	directionsHandler = null;
	/**
	 * Map insets applied to the current layer by setOffsets and copied onto each new layer during
	 * a level switch.
	 */
	public int			_bottomOffset = 0, _topOffset = 0, _rightOffset = 0, _leftOffset = 0; 
	private Dialog		_levelSelectDialog;
	CustomMapLoadManager _loader;
	
	/**
	 * Gesture state set in onTouch: 1 after a first finger down or after a second finger lifts, 2
	 * once two fingers are more than 10 pixels apart.
	 */
	int mode = 0; 
	/**
	 * Finger distance baseline for pinch zoom, rebased on the first pinch move so later ratios
	 * continue from the current scale.
	 */
	float oldDist = 1f;
	boolean _cancelLongClick = false;
	/**
	 * One timer for the whole object; each first finger down schedules a new task on it, and the
	 * task field always holds the latest one.
	 */
	Timer _longPressTimer = new Timer(); 
	RunnableTimerTask _longPressTask = null;
	/**
	 * True while the long press dialog is being opened or shown; while set, touches still move the
	 * map but are not passed to panels or handlers.
	 */
	boolean _longPressEnvocted = false;
	View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Toast.makeText(m_Context.get(), "ON long Click", Toast.LENGTH_LONG).show();
			return false;
		}
	};
	/**
	 * Runs when the long press task fires and offers one action that moves the own location marker
	 * to the pressed map point on the current level.
	 */
	final LongClick _longClickRunnable = new LongClick() {
		public void run(){
			_longPressEnvocted = true;
        	CharSequence[] ditems = {"Set Location"};
        	final CharSequence[] items = ditems;
            AlertDialog.Builder builder = new AlertDialog.Builder(m_Context.get());
            builder.setTitle("Long Press Actions");
            builder.setItems(items, new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int item) {
    		    	// Map coordinates come from configure on finger down, already passed through
    		    	// the inverse view matrix.
    		    	_services._myLocation.setPosition(_x,_y,true);
    		    	MarkerVO vo = _services._myLocation._markerVO;
    		    	int level = _mapItemManager.getSelectedLayerData().getLayerID();
    		    	vo._layerId = level;
	    			// Markers are removed and reloaded for the current level so the own location
	    			// marker shows on the level it now belongs to.
	    			_services._mapMarkerManager.removeMarkers();
    		    	_services._mapMarkerManager.loadMarkers(level);
    		    	_services._mapTrackingManaager.updateGPSState(false);
    		    	_longPressEnvocted = false;
					Date currDt = new Date();
					// The share record carries the current UUID, the pressed map point, the
					// current time in milliseconds and the level id; broadcast failures are only
					// printed and do not undo the local move.
					LocationShareData xloc = new LocationShareData(_mapItemManager.getCurrentUUID(), "wherearewe", 1f, _x, _y, -1d, -1d, currDt.getTime(), level);
            	    try {
    		    		boolean indoor = true;
    					_services._jabberConnection.broadcastLocation(xloc, indoor);
    				} catch (JabberFailureException e1) {
    					e1.printStackTrace();
    				}
    		    	
    		    }
    		});
    		
    		// Dismissing the dialog without choosing also clears the flag, so later touches reach
    		// the panels again.
    		builder.setOnCancelListener( new DialogInterface.OnCancelListener (){

				@Override
				public void onCancel(DialogInterface dialog) {
					_longPressEnvocted = false;
					
				}
            	
            	
            });
    		AlertDialog alert = builder.create();
    		alert.show();
		}
	};
	View.OnTouchListener onTouch = new View.OnTouchListener() {		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Read before the switch because the layer may change between events; the code after
			// the switch uses it without a null check.
			CustomMapLayerData curLayer = _mapItemManager.getSelectedLayerData();
			int nX = (int) event.getX();
			int nY = (int) event.getY();
	        float[] pointsConv = new float[]{nX,nY};
			// The inverse of the shared view matrix turns screen coordinates into map coordinates;
			// for example with the map scaled by 2 and no pan, a touch at (200,100) maps to
			// (100,50).
			CustomMapView.inverseMatrix.mapPoints(pointsConv);

			// Masking off the pointer index lets the second finger's down and up events match the
			// POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				//long press code
				_longClickRunnable.configure((int)pointsConv[0], (int)pointsConv[1]);
				_longPressTask = new RunnableTimerTask(m_Context.get(), _services._handler, _longClickRunnable);
				_longPressTimer.schedule(_longPressTask,875);
				//end long press code
				mode = 1;
				_downX = nX;
				_downY = nY;
				break;
			case MotionEvent.ACTION_UP:
				_resetingScroll = false;
				// Cancels the task scheduled on the last finger down; cancelling one that already
				// ran has no effect.
				_longPressTask.cancel();
			    break;
			case MotionEvent.ACTION_POINTER_DOWN:
				_longPressTask.cancel();
				_firstMove = true;
				// Pinch mode needs the two fingers more than 10 pixels apart; this event is
				// consumed at once so it neither moves the layer nor reaches the panels.
				oldDist = spacing(event);
				if (oldDist > 10f) {
				    mode = 2;
				}
				
				return true;
	        case MotionEvent.ACTION_POINTER_UP:
	        	_longPressTask.cancel();
	            // Back to drag mode with the remaining finger; the reset flag makes the next move
	            // rebase the layer's scroll state so the map does not jump.
	            mode = 1;
	            _resetingScroll = true;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            // Slop is measured in screen pixels from the down point; a move from (100,100) to
	            // (110,118) has a y change of 18 and cancels the long press.
	            if (Math.abs(nX - _downX) > 15 || Math.abs(nY - _downY) > 15) {
					_longPressTask.cancel();
	            } 
	            if(_resetingScroll) {
    				if (curLayer != null)
    					curLayer.resetState(event);
    				_resetingScroll = false;
	            }
	            if (mode == 2) {
	                float newDist = spacing(event);
	                // Distances up to 20 pixels times the scale factor are ignored, so fingers
	                // close together do not zoom.
	                if (newDist >20f *m_fScale) {
	                    float toScale = newDist / oldDist; 
	                    // On the first pinch move the baseline is set from the current scale: with
	                    // a current scale of 1.5 and fingers 300 pixels apart the baseline becomes
	                    // 200, so a later distance of 360 gives a ratio of 1.8.
	                    if(_firstMove) {
	                    	toScale = CustomMapLayerData.current_scale;
	                    	oldDist = newDist / toScale;
	                    	_firstMove = false;
	                    	
	                    	return true;
	                    }
	    				// Ratios below 0.4 or above 3 are dropped without changing the stored
	    				// scale.
	    				if (toScale < 0.4 || toScale > 3f) {
	    					return true;
	    				}
	                    CustomMapLayerData.current_scale =toScale;
	                    // The stored scale is the ratio to the fixed baseline; the direction call
	                    // depends only on whether the fingers are now farther apart than at the
	                    // baseline.
	                    if( newDist - oldDist > 0) {
	                    	curLayer.zoomOutNoAnim();
	                    } else {
	                    	curLayer.zoomInNoAnim();
	                    }
	                    
	                }
	                // Every move in pinch mode is consumed here and never reaches the layer's move
	                // handling or the panels.
	                return true;
	            }
	            	
	            break;
			}
			// Compares raw screen coordinates with the image size, so touches outside that area
			// are consumed without moving the map.
			if (nX > curLayer.getImageWidth() || nY > curLayer.getImageHeight())
				return true;
			
			if(mode!=2){
				int pointX = (int)(pointsConv[0]);
				int pointY =(int)(pointsConv[1]);
				
				// The layer moves on every non-pinch event; the panels then see the event in turn,
				// and the chain stops at the first onTouch that returns false, so the item handler
				// sees only events that none of them took.
				curLayer.moveEvent(event);
				if (!_longPressEnvocted && _gpsPanel.onTouch(v, event) && _markerPanel.onTouch(v, event) 
					&& _services._mapMarkerManager.onTouch(v, event) && m_DirectionsPanel.onTouch(v, event)) 
					itemHandler.onTouch(v, event);
				// Clears the long press flag at the end of the gesture, after the dispatch chain
				// has been skipped for it.
				if (event.getAction() == MotionEvent.ACTION_UP) _longPressEnvocted = false; 
			}
			return true;
		}
	};
	ImageViewStates _navView;
	public UIBarLayout			_mainBarLayout;
	IUIBarLayoutData	_levelNavBarItem;
	IUIBarLayoutData	_friendNavBarItem;
	IUIBarLayoutData	_actionNavBarItem;

	
	/**
	 * Only the online and offline events refresh the nav bar; the other connection events are
	 * ignored.
	 */
	JabberConnection.ConnectionStatusListener _connectionStatusListener = new JabberConnection.ConnectionStatusListener() {
		
		@Override
		public void onReconnecting() {
			
		}
		
		@Override
		public void onConnectionFail() {
			
		}
		
		@Override
		public void onConnecting() {
			
		}
		
		@Override
		public void onAuthenticationFail() {
			
		}
		
		@Override
		public void goOnline() {
			setConnectionStatus();
		}
		
		@Override
		public void goOffline() {
			setConnectionStatus();
		}
	};
	
	
	/**
	 * Incoming markers, chat messages and friend requests each refresh the notification badge and
	 * friend icon through setConnectionStatus.
	 */
	JabberConnection.MarkerListener  _markerListener = new JabberConnection.MarkerListener() {
		
		@Override
		public void onMarker(String from, MarkerShareData marker) {
			setConnectionStatus();
		}
	};
	
	JabberConnection.ChatListener _chatListener = new JabberConnection.ChatListener() {
		
		@Override
		public void onMessage(String sUser, String sMsg) {
			setConnectionStatus();
		}
	};
	
	JabberConnection.FriendRequestListener _friendRequest = new JabberConnection.FriendRequestListener() {
		
		@Override
		public void onFriendRequest(Hashtable<String, Presence> presence) {
			setConnectionStatus();
		}
	};
	
	/**
	 * Passed to the marker manager and the tracking manager in initialize; they call it to center
	 * the map, start directions or open an item's details.
	 */
	private final OnPositionUpdateListener _onPositionUpdate = new OnPositionUpdateListener() {
		
		@Override
		public void onUpdate(float x, float y) {
			centerMap(x,y);
		}
		
		@Override
		public void onNavigate(final ILocationProvider provider) {
			// The route starts at the own location, or at point (20,20) named "Me" when the
			// services hold no own location.
			ILocationProvider point;
			if(_services._myLocation != null)
				point = _services._myLocation;
			else  // fallback start point when the own location is unknown
				point = new PointLocation(new Point( 20,20), "Me");
			try {
				// A marker becomes the route end point directly; a map item gets its layer id
				// injected and, if a map item marker is stored under its name, that marker becomes
				// the end point.
				if(provider instanceof MarkerView) {
					_mapItemManager._routeEndPointItem = (MarkerView) provider;
				} else if(provider instanceof MapItem) {
					MapItem item = (MapItem) provider;
					int mapLevelId = item.getLayerID();
					provider.InjectLayerID(mapLevelId);
					if (_services._mapMarkerManager._mapItemMarkers.containsKey(item.getName())) {
						_mapItemManager._routeEndPointItem = _services._mapMarkerManager._mapItemMarkers.get(item.getName());
					}
				}
			} catch (Exception e) { FlurryAgent.onError(TAG, "", e.getClass().getName()); }
			m_DirectionsPanel.calculateDirections(point, provider);
		}
		
		@Override
		public void onGetInfo(int id) {
			// Looks the item up by id and, when found, opens its detail screen under request code
			// 2; an unknown id does nothing.
			MapItem item  = _application._servicesManager._mapItemDataManager._itemHash.get(new Integer(id));
			if(item != null) {
				startCustomItemIntent(item);
			}
			
		}
	};
	
	/**
	 * Holds the level to show between configure and run; one instance is reused for every switch,
	 * so a second configure before the posted run replaces the pending level.
	 */
	abstract private class LayerSwitch implements Runnable {
		public void configure(LevelItem levelItem, String layerName) {
			_levelItem = levelItem;
			_layerName = layerName;
			_configured = true;
		}
		
		/**
		 * Called from the finally block of run, so the pending level is cleared whether or not the
		 * switch succeeded.
		 */
		void completed() {
			_levelItem = null;
			_layerName = null;
			_configured = false;
		}
		
		LevelItem _levelItem;
		String _layerName;
		boolean _configured = false;
	}
	
	/**
	 * Holds the map coordinates of the finger down that scheduled the long press.
	 */
	abstract private class LongClick implements Runnable {
		public void configure(int x, int y) {
			_x = x;
			_y = y;
		}
			
		int _x,_y;
	}

	final private LayerSwitch _layerSwitch = new LayerSwitch() {
		@Override
		public void run() {
			// The name is read before the try because completed in the finally block nulls the
			// level item, and the title is set after that.
			final String name = _levelItem.name;
			try {
				assert(_configured);
				
				CustomMapLayerData layer = _mapItemManager.getSelectedLayerData();
				boolean bShowDirections = false;
				// With an old layer, its selection is cleared and an open directions panel is
				// closed and remembered so it can reopen on the new level.
				if ( (layer == null) == false ) {
					_services._mapItemDataManager._selectedItems.clear();
					layer.invalidate();
					if (m_DirectionsPanel.m_bVisible) {
						bShowDirections = true;
						m_DirectionsPanel.closePanel();
					}
				}
				// Null checks are needed because the panels are only created by initialize, which
				// first runs inside this switch.
				if (_markerPanel != null) _markerPanel.switchLayersBegan(_levelItem.ID);
				if (_gpsPanel != null) _gpsPanel.switchLayersBegan(_levelItem.ID);
				clearSelectedLayer();
				CustomMapLayerData newLayer = buildCustomMapLayerData(_levelItem);
				setSelectedLayer(_layerName, newLayer);
				// Offsets are copied so the new layer keeps the insets last set by setOffsets.
				newLayer._bottomOffset = _bottomOffset;
				newLayer._topOffset = _topOffset;
				newLayer._rightOffset = _rightOffset;
				newLayer._leftOffset = _leftOffset;
				// On the first switch this creates the marker and tracking managers, panels and
				// handlers bound to the new layer; on later switches it rebinds the handlers and
				// the directions panel.
				initialize();
				_services._gpsUtility.setMapCoordinates(_levelItem);
				boolean firstLayer = false; 
				if( firstLayer == false) {
					// Map item markers and normal markers are cleared and normal markers loaded
					// for the new level id before tracking, directions and panels are told the
					// switch is complete.
					_services._mapMarkerManager.removeAllMapItemMarkers();
					_services._mapMarkerManager.removeMarkers();
					_services._mapMarkerManager.loadMarkers(_levelItem.ID);
					_services._mapTrackingManaager.switchLevel(_levelItem.ID);
					m_DirectionsPanel.switchLayers(_levelItem.ID);
					_markerPanel.switchLayersComplete(_levelItem.ID);
					_gpsPanel.switchLayersComplete(_levelItem.ID);
				}
				if (bShowDirections) m_DirectionsPanel.loadPanel();
			} catch (Exception e) {
				// Any failure is reported by message; the finally block still clears the pending
				// level and sets the bar title to the level name.
				FlurryAgent.onError(TAG, "", e.getMessage());
			} finally {
				completed();
				_mainBarLayout.setTitle(name);
				
			}
			

			
		}
	};
	
	/**
	 * Index 1 of the menu table is the directions entry; its menu item is null until
	 * registerMenuOptions has run, and then it is enabled only when the services allow navigation.
	 */
	public void updateMenuFromVenue() {
		if (_menuItems[1]._menu != null) _menuItems[1]._menu.setEnabled(_services.navigateEnabled());
	}

	/**
	 * Registers for shutdown first, keeps the context weakly, builds the navigation button, the
	 * bar layout and its three nav bar items, then hooks four chat connection listeners that
	 * shutdown removes again.
	 */
	public DataItemCustomMap(Context ctx, boolean readerApp) {
		_services._shutdownRegistry.registerListener(this);
		m_Context = new WeakReference<>(ctx);
		_readerApp = readerApp;
		_navView = new ImageViewStates(ctx);
		_navView.setPressedStates(_services._resourceManager.getDrawableID("nav_white"), _services._resourceManager.getDrawableID("nav_orange"));
		_navView.addState("Selected", _services._resourceManager.getDrawableID("nav_green"));
		// The navigation button starts in the normal state and switches to the selected state when
		// the "gpsupdate" preference is true, which it is by default.
		_navView.setState("Normal", true);
		if(_services._preferences.getBoolean("gpsupdate", true)) {
			_navView.setState("Selected", true);
		}
		_navView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSettingActivity();
			}
		});
		RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		navParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navParams.rightMargin = 5;
		navParams.topMargin = 5;
		_navView.setLayoutParams(navParams);
		// Bar size is 52 density-independent pixels; with a density of 2 it is 104 pixels.
		int size = (int)(_services._displayMetrics.density * 52); 
		_mainBarLayout = new UIBarLayout(ctx,true, size, false, size);
		_mainBarLayout.setTitleCenter(18);
		_mainBarLayout._mainView.setBackgroundColor(Color.BLACK);
		_mainBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		_levelNavBarItem = _mainBarLayout.addNavbarLeft(_services._resourceManager.getDrawableID("levels"), _services._resourceManager.getDrawableID("gradient_rect_blue"), _services._resourceManager.getDrawableID("gradient_rect_black"), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectLevelSwitch();
			}
		});
		_friendNavBarItem = _mainBarLayout.addNavbarRight(_services._resourceManager.getDrawableID("greenperson"), _services._resourceManager.getDrawableID("gradient_rect_blue"), _services._resourceManager.getDrawableID("gradient_rect_black"), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is added before the activity starts so its result under code 109
				// reaches onActivityResult here.
				_services._model.addActivityListener(109, DataItemCustomMap.this);
				Intent i = new Intent(m_Context.get(), FriendList.class);
				Activity activity = (Activity)m_Context.get();
				activity.startActivityForResult(i, 109);
			}
		});
		_actionNavBarItem = _mainBarLayout.addNavbarRight(_services._resourceManager.getDrawableID("whiteknot"), _services._resourceManager.getDrawableID("gradient_rect_blue"), _services._resourceManager.getDrawableID("gradient_rect_black"), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_services._model.addActivityListener(110, DataItemCustomMap.this);
				Intent i = new Intent(m_Context.get(), SharedDataActivity.class);
				Activity activity = (Activity)m_Context.get();
				activity.startActivityForResult(i, 110);

			}
		});
								
		
		// The action item starts hidden; setConnectionStatus adds it back with a count only when
		// the connection reports a notification.
		_actionNavBarItem.remove();
		setConnectionStatus();
		_services._jabberConnection.addConnectionStatusListner(_connectionStatusListener);
		_services._jabberConnection.addMarkerListener(_markerListener);
		_services._jabberConnection.addChatListener(_chatListener);
		_services._jabberConnection.addRequestListener(_friendRequest);
		

	}
	
	public void setFromReader(boolean value) {
		_readerApp = value;
	}
	
	/**
	 * Takes a View visibility constant and applies it to the selected layer's zoom panel; without
	 * a selected layer it does nothing, and failures are only reported.
	 */
	public void setZoomPanelVisibility(int visible) {
		try {
			CustomMapLayerData layerData  = _mapItemManager.getSelectedLayerData();
			if (layerData != null) {
				layerData.getZoomPanel().setVisibility(visible);
			}
		} catch (Exception e) { FlurryAgent.onError(TAG, "", e.getClass().getName()); }
	}
	
	/**
	 * Removes the layer view and its zoom panel from the main view and detaches the touch listener
	 * before the manager forgets the layer; with no layer selected only the manager is cleared.
	 */
	public void clearSelectedLayer() {
		CustomMapLayerData oldLayer = _mapItemManager.getSelectedLayerData();
		if (oldLayer != null) {
			_mainBarLayout._mainView.removeView(oldLayer);
			_mainBarLayout._mainView.removeView(oldLayer.getZoomPanel());
			oldLayer.setOnTouchListener(null);
		}
		_mapItemManager.clearSelectedLayerData();

		System.gc();
	}
	
	/**
	 * The view id is the hash of the layer name; the layer fills the main view from the top and
	 * the zoom panel is added after it at the bottom center, so it is drawn above the map.
	 */
	private void setSelectedLayer(String sLayerName, CustomMapLayerData newLayer) {
		clearSelectedLayer();
		
		_mapItemManager.setSelectedLayerData(newLayer);
		newLayer.setId(sLayerName.hashCode());
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		_mainBarLayout._mainView.addView(newLayer, imageParams);
		RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_mainBarLayout._mainView.addView(newLayer.getZoomPanel(), zoomParams);
		_mainBarLayout._mainView.postInvalidate();

	}
	
	private CustomMapLayerData buildCustomMapLayerData(final LevelItem litem) {
		try {
			// The image is loaded into the level item, with the second argument true only outside
			// the reader app; a load failure is reported and the layer is still built.
			litem._bmImage = AssetLoader.loadImageFromFile(litem.filename, _readerApp == false);
		} catch (Exception e) { e.printStackTrace(); FlurryAgent.onError(TAG, "", e.getClass().getName());  }
		
		// The layer gets this object as owner and the shared touch listener, so every level uses
		// the same gesture state.
		CustomMapLayerData newLayer = new CustomMapLayerData(m_Context.get(), this, litem);
		newLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		newLayer.invalidate();
		newLayer.setOnTouchListener(onTouch);
		// The single shared navigation view is added to each new layer; the old layer's cleanup in
		// clearSelectedLayer has already removed it there, as a view can have only one parent.
		newLayer.addView(_navView);
		
		return newLayer;
	}
	
	/**
	 * Queues a switch only when forced, when no layer is selected, or when the name differs from
	 * the current layer; the run is posted to the main view's queue, so callers that post their
	 * own work afterwards see the new level.
	 */
	public void switchLayer(final String newLayer, boolean bRefresh) {
		final CustomMapLayerData currLayer = _mapItemManager.getSelectedLayerData();
		if(bRefresh || currLayer == null || !newLayer.equals(currLayer.getName())) {
			// The name is looked up in the level table by name; an unknown name leaves the pending
			// level null.
			_layerSwitch.configure(_mapItemManager._levelItems.get(newLayer), newLayer);
			_mainBarLayout._mainView.post(_layerSwitch);
			
		}
	}
	
	/**
	 * Shows the navigation button as selected while GPS updates are on and as normal otherwise.
	 */
	public void setGPSEnabled(boolean enabled) {
		if(	enabled) {
			_navView.setState("Selected", true);
		} else {
			_navView.setState("Normal", true);
		}
	}
	
	/**
	 * Builds a new level dialog on every call, so the title and list reflect the current level and
	 * levels.
	 */
	public void selectLevelSwitch() {
		Dialog dialog = getLevelDialog();
		dialog.show();
	}
	
	/**
	 * Maps a level id to its name and switches to it without forcing a refresh.
	 */
	public void switchLayer(int level) {
		LevelItem item  = _services._mapItemDataManager._levelItemsById.get(level);
		switchLayer(item.name, false);
	}
	
	public void onResume() {
		setConnectionStatus();
	}
	
	/**
	 * Must run after a layer is selected, because the panels and handlers are built with or
	 * rebound to the selected layer data.
	 */
	public void initialize() {
		CustomMapLayerData layerData = _mapItemManager.getSelectedLayerData();
		// The shared marker manager being null marks the first run; it is also set back to null by
		// shutdown.
		if(_services._mapMarkerManager == null) {
			long createMillis = 0;
			long loadMillis = 0;
			long trackingMillis = 0;
			long panelMillis = 0;
			
			// The elapsed times for creation, marker loading, tracking start and panel building
			// are measured between these steps.
			System.currentTimeMillis();
			long elapsedTime = System.currentTimeMillis();
			_services._mapMarkerManager = new MapMarkerManager2(this, m_Context.get(), _mainBarLayout._mainView);
			createMillis = System.currentTimeMillis() - elapsedTime;
			_services._mapMarkerManager.setPositionUpdateListener(_onPositionUpdate);
			elapsedTime = System.currentTimeMillis();
			_services._mapMarkerManager.loadMarkers(_mapItemManager.getSelectedLayerID());
			loadMillis = System.currentTimeMillis() - elapsedTime;
			elapsedTime = System.currentTimeMillis();
			_services._mapTrackingManaager = new TrackingManager(m_Context.get(), _mainBarLayout._mainView, this);
			_services._mapTrackingManaager.initializeGPS();
			trackingMillis = System.currentTimeMillis() - elapsedTime;
			_services._mapTrackingManaager.setPositionUpdateListener(_onPositionUpdate);
			elapsedTime = System.currentTimeMillis();
			m_DirectionsPanel = new	MapPanelDirections(_mainBarLayout._mainView,layerData, this);
			_markerPanel = new	MapPanelMarkers(_mainBarLayout._mainView,layerData, this);
			_gpsPanel = new	MapPanelGPSStatus(_mainBarLayout._mainView,layerData, this);
			panelMillis = System.currentTimeMillis() - elapsedTime;
			
			itemHandler = new MapHandlerSelectItem(layerData, this);
			itemHandler.setDelegate(this);
			directionsHandler = new MapHandlerDirections(layerData, this);
		} else {
			
			// The marker and GPS panels are not rebound here; the level switch tells them about
			// the new level through their switch calls instead.
			itemHandler.setNewMap(layerData);
			directionsHandler.setNewMap(layerData);
			m_DirectionsPanel.setNewMap(layerData);
			//set all to new layer layout
		}
		
	}
	/**
	 * Shows or hides every menu item that has been registered; entries never added to the menu are
	 * skipped.
	 */
	public void setIsVisisble(boolean visible) {
		_isVisible = visible;
		for (int i = 0; i < _menuItems.length; ++i ) {
			if (_menuItems[i]._menu != null) _menuItems[i]._menu.setVisible(visible);
		}
	}
	
	public boolean getIsVisible() {
		return _isVisible;
	}
	/**
	 * One option menu entry: group, id and order go to Menu.add, the title and icon are looked up
	 * by key, and the menu item is filled in when registered.
	 */
	public static class AppMenuItem {
		public MenuItem.OnMenuItemClickListener _clickListener;
		public MenuItem _menu;
		public int _group;
		public int _item;
		public int _order;
		public String _titleKey;
		public String _iconKey;
		/**
		 * When set, the entry is added only if more than one level exists.
		 */
		public boolean _requiresMultiLevel;
	
		AppMenuItem(int group, int item, int order, String titleKey, String iconKey, MenuItem.OnMenuItemClickListener clickListener, boolean requiresMultiLevel) {
			_group = group;
			_item = item;
			_order = order;
			_titleKey = titleKey;
			_iconKey = iconKey;
			_clickListener = clickListener;
			_requiresMultiLevel = requiresMultiLevel;
			_menu = null;
		}
	}

	/**
	 * Closes the open panels before showing directions; returning false lets the menu continue its
	 * normal handling.
	 */
	private final MenuItem.OnMenuItemClickListener _menuItemListenerDirections = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			FlurryAgent.onEvent(AppConstants.FLURRY_MODE.Navigate.toString());
			closePluginPanels();
			if(!m_DirectionsPanel.m_bVisible)
				m_DirectionsPanel.loadPanel();
			return false;
		}
	};
	
	private final MenuItem.OnMenuItemClickListener _menuItemListenerFind = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			FlurryAgent.onEvent(AppConstants.FLURRY_TOOLS.Search.toString());
			startSearchIntent();
			
			return false;
		}
	};
	
	/**
	 * Hides the map only when the context is the map activity; in other contexts it only logs the
	 * event.
	 */
	private final MenuItem.OnMenuItemClickListener _menuItemListenerGetInfo = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			FlurryAgent.onEvent(AppConstants.FLURRY_TOOLS.Events.toString());
			Context ctx = m_Context.get();
			if( ctx instanceof MapActivity){
				MapActivity mapAct = (MapActivity)ctx;
				mapAct.hideMap(true);
			}
			
			return false;
		}
	};
	
	private final MenuItem.OnMenuItemClickListener _menuItemListenerShout = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Intent editIntent = new Intent(m_Context.get(), ShoutActivity.class);
			m_Context.get().startActivity(editIntent);
			
			return false;
		}
	};
	
	/**
	 * Opens the marker panel after closing the other panels, unless it is already showing.
	 */
	private final MenuItem.OnMenuItemClickListener _menuItemListenerMarkers = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			closePluginPanels();
			if (!_markerPanel._visible)
				_markerPanel.show();
			
			return false;
		}
	};
	
	private final MenuItem.OnMenuItemClickListener _menuItemListenerFriends = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			FlurryAgent.onEvent(AppConstants.FLURRY_TOOLS.Chat.toString());
			_services._model.addActivityListener(109, DataItemCustomMap.this);
			Intent i = new Intent(m_Context.get(), FriendList.class);
			Activity activity = (Activity)m_Context.get();
			activity.startActivityForResult(i, 109);
			
			return false;
		}
	};
	
	private final MenuItem.OnMenuItemClickListener _menuItemListenerSettings = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {

			startSettingActivity();
			
			return false;
		}
	};
	
	/**
	 * The only entry that returns true, telling the menu the click was handled here.
	 */
	private final MenuItem.OnMenuItemClickListener _menuItemListenerSwitchLevel = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			selectLevelSwitch();
			return true;
		}

		
	};
	
	
	/**
	 * Other methods reach entries by position: 1 is directions, 4 is shout and 5 is settings, so
	 * reordering this table changes which menu items they enable, disable or re-icon.
	 */
	private AppMenuItem _menuItems[] = { new AppMenuItem(0, 4, 0, "findmenuitem", "magnifying", _menuItemListenerFind, false)
		, new AppMenuItem(0, 4, 0, "directionsmenuitem", "squiggle", _menuItemListenerDirections, false)
		, new AppMenuItem(0, 7, 0, "markersmenuitem", "markermodebutton", _menuItemListenerMarkers, false)
		, new AppMenuItem(0, 5, 0, "eventsmenuitem", "info_button", _menuItemListenerGetInfo, false)
		, new AppMenuItem(0, 8, 0, "shout", "status", _menuItemListenerShout, false)
		, new AppMenuItem(0, 8, 0, "settings", "infogray", _menuItemListenerSettings, false)
	};

	
	@Override
	public void registerMenuOptions(Menu menu) {
		try {
			// Entries are added only while the list of added items is empty, so repeated calls do
			// not duplicate them; clearMenues empties the list so the next call adds them again.
			if (m_MenuItems.size() == 0 && menu != null)
			{
				for(AppMenuItem appMenuItem : _menuItems)
				{
					if (!appMenuItem._requiresMultiLevel || _services._mapItemDataManager._levelItems.size() > 1) { 
						MenuItem menuItem = menu.add(appMenuItem._group, appMenuItem._item, appMenuItem._order, _services._resourceManager.getString(appMenuItem._titleKey));
						menuItem.setOnMenuItemClickListener(appMenuItem._clickListener);
						appMenuItem._menu = menuItem;
						if (_showIconsOnMenu)
							menuItem.setIcon(_services._resourceManager.getDrawable(appMenuItem._iconKey));
						
						m_MenuItems.add(menuItem);
					}
				}
				// After the loop the settings entry's icon is replaced by the platform's my
				// location icon.
				_menuItems[5]._menu.setIcon(android.R.drawable.ic_menu_mylocation);
				
			}
			// The shout entry is disabled while the connection is offline; any failure is reported
			// and updateMenuFromVenue still runs.
			if (!_services._jabberConnection.isOnline())
				_menuItems[4]._menu.setEnabled(false);
		} catch (Exception e) { FlurryAgent.onError(TAG, "", e.getClass().getName()); }
		updateMenuFromVenue();
	}	
	/**
	 * Empties the added-items list so the next registerMenuOptions call adds the entries to the
	 * menu again.
	 */
	public void clearMenues() {
		m_MenuItems.clear();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result first refreshes the badge and friend icon, since the launched activity may
		// have changed the share history or connection.
		setConnectionStatus();
		switch (requestCode) { 
			case 1: 
			{
				
				_services._model.removeActivityListener(1);
				if (data != null) {
    				// A missing extra gives -1, so only a real row id creates a marker, shown in
    				// full display mode.
    				long markerRowid = data.getLongExtra("markerRowid", -1);
    				if (markerRowid != -1) {
    					long markerID = markerRowid;
    				
    					if (markerID != -1)	 {
    						_services._mapMarkerManager.createNewMarker(markerID, DisplayMode.Full, true);
    					}
    				}
				}
			}
			break;
			case 2:
			{
				_services._model.removeActivityListener(2);
				if (resultCode == Activity.RESULT_OK) {
					// The detail screen returns the item id; directions run from the own location
					// with its level injected, or from point (20,20) when there is none.
					int nID = data.getExtras().getInt("ID");
					MapItem currMapItem = _services._mapItemDataManager._itemHash.get(new Integer(nID));
					if(currMapItem != null) {
						PointLocation point;
						if(_services._myLocation != null) {
							point = new PointLocation(new Point(_services._myLocation.x, _services._myLocation.y), "Me");
							point.InjectLayerID(_services._myLocation._markerVO._layerId);
						} else  // fallback start point when the own location is unknown
							point = new PointLocation(new Point( 20,20), "Me");
						m_DirectionsPanel.calculateDirections(point, currMapItem);
					}
				}
			}
			break;
			case 100:
			{
				_services._model.removeActivityListener(100);
				
				if (resultCode == Activity.RESULT_OK) {
					// The search screen names the kind of result, and each kind goes to the
					// matching selection method; a missing id list for map items does nothing.
					String resultType = data.getStringExtra("resultType");
					if (resultType.equals("me")) {
						meSelected();
					} else if (resultType.equals("MapItem")) {
						int [] mapIds = data.getIntArrayExtra("selectedMapItemId");
						if (mapIds != null)
							_services._mapHandlerSelector.selectInfoItems(mapIds);
					} else if (resultType.equals("Friend")) {
						String friendName = data.getStringExtra("selectedFriendName");
						friendSelected(friendName);
					} else if (resultType.equals("Marker")) {
						long markerId = data.getLongExtra("selectedMarkerId", 0);
						markerSelected(markerId);
					}
				}
			}
			break;
		case 105:
		{	
			// The enabled flag defaults to true when absent; this branch does not remove a
			// listener.
			boolean enabled = data.getBooleanExtra("enabled",true);
			_services._mapTrackingManaager.updateGPSState(enabled);
		}
			break;
			case 109:
			{
				_services._model.removeActivityListener(109);
				// Friend list, shared data and request 114 results share one pattern: a friend
				// result centers on that friend and a track result goes to the tracking manager's
				// chat listener.
				String resultType = data != null ? data.getStringExtra("resultType") : null;
				if ("Friend".equals(resultType)) {
					String friendName = data.getStringExtra("selectedFriendName");
					friendSelected(friendName);
				} else if ("Track".equals(resultType)) {
					_services._mapTrackingManaager.chatActivityListener.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
			case 110:
			{
				_services._model.removeActivityListener(110);
				String resultType = data != null ? data.getStringExtra("resultType") : null;
				if ("Marker".equals(resultType)) {
					String uuid = data.getStringExtra("selectedMarkerUUID");
					MarkerView marker = _services._mapMarkerManager.getMarkerByUUID(uuid);
					// The marker is found by UUID in the marker manager, and its numeric id is
					// then used to select it.
					markerSelected(marker._markerVO._id);
				} else if ("Friend".equals(resultType)) {
					String friendName = data.getStringExtra("selectedFriendName");
					friendSelected(friendName);
				} else if ("Track".equals(resultType)) {
					_services._mapTrackingManaager.chatActivityListener.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
			case 114:
			{
				_services._model.removeActivityListener(114);
				String resultType = data != null ? data.getStringExtra("resultType") : null;
				if ("Friend".equals(resultType)) {
					String friendName = data.getStringExtra("selectedFriendName");
					friendSelected(friendName);
				} else if ("Track".equals(resultType)) {
					_services._mapTrackingManaager.chatActivityListener.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
			case 115: // marker url is closed.
			{
				_services._model.removeActivityListener(115);
				String resultType = data != null ? data.getStringExtra("resultType") : null;
				if ("Marker".equals(resultType)) {
					// Request 115 is the marker URL screen started by showMarkerUrlActivity; a
					// returned marker id of -1 means no marker is selected.
					long markerId = data.getLongExtra("markerId", -1);
					if( markerId != -1)
						markerSelected(markerId);
				} else if ("Friend".equals(resultType)) {
					String friendName = data.getStringExtra("selectedFriendName");
					friendSelected(friendName);
				}
				break;
			}
		}
	}
	
	/**
	 * Registers for request code 2, then passes the item's id, name, vertex id, whether routing is
	 * allowed and its HTML file name, which for id 42 is "MapItem42.html".
	 */
	private void startCustomItemIntent(MapItem currMapItem) {
		_services._model.addActivityListener(2, this);
		Intent i = new Intent(m_Context.get(), CustomMapItemActivityHtml.class);
		i.putExtra("ID", currMapItem.getID());
		i.putExtra("name", currMapItem.getName());
		i.putExtra("vertexId", currMapItem.getVertexID());
		i.putExtra("routing", _services.navigateEnabled());
		i.putExtra("mapFile", "MapItem" + String.valueOf(currMapItem.getID()) + ".html");
		
		Activity activity = (Activity)m_Context.get();
		activity.startActivityForResult(i, 2);
				
	}

	/**
	 * Opens the search screen under request code 100, whose results are handled by kind in
	 * onActivityResult.
	 */
	private void startSearchIntent() {
		_services._model.addActivityListener(100, this);
		Intent i = new Intent(m_Context.get(), SearchMenuActivity.class);
		Activity activity = (Activity)m_Context.get();
		activity.startActivityForResult(i, 100);
				
	}
	
	public void Draw(Canvas canvas) {
		
		// Friend markers are placed once, on the first draw, when the tracking manager is expected
		// to exist.
		if(_setFriends == false) {
			_services._mapTrackingManaager.setFriendMarkers();
			_setFriends = true;
		}
		
		Paint pt = new Paint();
		pt.setColor(mapItemBorderColor);
		pt.setAntiAlias(true);
		pt.setStrokeWidth(3*m_fScale);
		pt.setStyle(Paint.Style.FILL);
		int selectedLayer = this._mapItemManager.getSelectedLayerID();
		// Only selected items on the current level are outlined; each pair of consecutive points
		// is scaled, mapped through the view matrix and drawn as one line, so an item with fewer
		// than two points draws nothing.
		for(int outer = 0; outer < this._mapItemManager._selectedItems.size(); ++outer) {
			MapItem currItem = this._mapItemManager._selectedItems.get(outer);
			int mapLevelId = currItem.getLayerID();
			if (mapLevelId != selectedLayer)
				continue;
			Vector<Point> points = currItem.getPoints();
			for (int i=0; i<points.size() - 1; ++i) {
				Point vPt1 = points.get(i);
				Point vPt2 = points.get(i + 1);
				float[] converts = new float[4];
				converts[0] = vPt1.x*m_fScale;
				converts[1] = vPt1.y*m_fScale;
				converts[2] = vPt2.x*m_fScale;
				converts[3] = vPt2.y*m_fScale;
				CustomMapView.matrix.mapPoints(converts);
				int covX1 = (int) converts[0];
				int covY1 =(int) converts[1];
				int covX2 = (int) converts[2];
				int covY2 = (int) converts[3];
				canvas.drawLine(covX1, covY1,covX2,covY2, pt);
			}
		}
		
		pt.setColor(routeColor);
		// Route segments whose ends both lie on the current level are drawn as lines; where the
		// level changes between two points and the second has a known level, a circle of radius 12
		// times the scale marks the end that lies on the current level.
		for(int i=0; i < _mapItemManager. _currentPoints.size() - 1; ++i ) {
			LevelPoint vPt1 = _mapItemManager. _currentPoints.get(i);
			LevelPoint vPt2 = _mapItemManager. _currentPoints.get(i + 1);
			if(selectedLayer == vPt1._level && selectedLayer == vPt2._level) {
				float[] converts = new float[4];
				converts[0] = vPt1._pt.x*m_fScale;
				converts[1] = vPt1._pt.y*m_fScale;
				converts[2] = vPt2._pt.x*m_fScale;
				converts[3] = vPt2._pt.y*m_fScale;
				CustomMapView.matrix.mapPoints(converts);
				int covX1 = (int) converts[0];
				int covY1 =(int) converts[1];
				int covX2 = (int) converts[2];
				int covY2 = (int) converts[3];
				canvas.drawLine(covX1, covY1,covX2,covY2, pt);
			} else if (vPt2._level != -1 && vPt1._level != vPt2._level ) { 
				//for the line, draw a circle
				Paint levelPt = new Paint();
				levelPt.setColor(mapItemBorderColor);
				levelPt.setAntiAlias(true);
				levelPt.setStrokeWidth(3*m_fScale);
				levelPt.setStyle(Paint.Style.STROKE);
				float[] converts;
				if(selectedLayer == vPt1._level) {
					converts = new float[2];
					converts[0] = vPt1._pt.x*m_fScale;
					converts[1] = vPt1._pt.y*m_fScale;
					CustomMapView.matrix.mapPoints(converts);
					canvas.drawCircle(converts[0], converts[1], 12*m_fScale, levelPt);
					
				} else if(selectedLayer == vPt2._level) {
					converts = new float[2];
					converts[0] = vPt2._pt.x*m_fScale;
					converts[1] = vPt2._pt.y*m_fScale;
					CustomMapView.matrix.mapPoints(converts);
					canvas.drawCircle(converts[0], converts[1], 12*m_fScale, levelPt);
				}
			}
		}

		
		
		// The tracking manager draws last, so its content is painted over the outlines and route.
		if( this._services._mapTrackingManaager != null) {
			this._services._mapTrackingManaager.Draw(canvas);
		}
	}		
	
	/**
	 * Tears down in two guarded blocks: the layer is cleared first, then listeners, views,
	 * handlers, shared managers and the long press timer; any exception silently ends the
	 * remaining steps of the second block.
	 */
	public void shutdown() {
		try {
			clearSelectedLayer();
		} catch (Exception ignore) {
		}
		try {
			_services._jabberConnection.removeConnectionStatusListner(_connectionStatusListener);
			_services._jabberConnection.removeMarkerListener(_markerListener);
			_services._jabberConnection.removeChatListener(_chatListener);
			_services._jabberConnection.removeRequestListener(_friendRequest);
			_connectionStatusListener = null;
			_markerListener = null;
			_chatListener = null;
			_friendRequest = null;
			// Removing all views and dropping the main view releases the layer, zoom panel and
			// panels added to it.
			if(_mainBarLayout._mainView != null) {
				_mainBarLayout._mainView.removeAllViews();
				_mainBarLayout._mainView = null;
			}
			if(itemHandler != null) {
				itemHandler.clear();
				itemHandler = null;
			}
			if(directionsHandler != null) {
				directionsHandler.clear();
				directionsHandler = null;
			}
			if(_services._mapMarkerManager != null) {
				_services._mapMarkerManager.shutdown();
				_services._mapMarkerManager = null;
			}
			if(_services._mapTrackingManaager != null) {
				_services._mapTrackingManaager.shutdown();
				_services._mapTrackingManaager = null;
			}
			_levelNavBarItem = null;
			_friendNavBarItem = null;
			_friendNavBarItem = null;
			_longPressTask.cancel();
			_longPressTask = null;
			_longPressTimer.cancel();
			_longPressTimer = null;
		} catch (Exception ignore) {
			
		}
	}

	/**
	 * The bar layout is the root view the host places on screen.
	 */
	public View getControl() {
		return _mainBarLayout;
	}
	
	/**
	 * Replaces the selection with this single item; a marker is created and centered only when
	 * asked, which may switch levels first.
	 */
	public void itemSelected(MapItem currMapItem, boolean bStartActivity) {
		this._mapItemManager._selectedItems.clear();
		this._mapItemManager._selectedItems.add(currMapItem);
		if(bStartActivity) {
			createMapItemMarker(currMapItem);
		}
	}
	/**
	 * Creates and centers a marker for each item already selected, in selection order.
	 */
	public void itemsSelected(boolean bStartActivity) {
		if(bStartActivity) {
			for(int i =0; i < this._mapItemManager._selectedItems.size(); ++i) {
				createMapItemMarker(this._mapItemManager._selectedItems.elementAt(i));
			}
		}
		
	}
	/**
	 * A marker known to the marker data manager but on another level triggers a level switch and a
	 * repost of this call, which runs after the switch on the same queue and then finds the levels
	 * equal.
	 */
	public void markerSelected(long markerId) {
		LevelItem li;
		if(_services._markerDataManager._markers.containsKey(markerId)) {
			MarkerVO vo = _services._markerDataManager._markers.get(markerId);
			if(_mapItemManager.getSelectedLayerID() != vo._layerId) {
				li  = _mapItemManager._levelItemsById.get(vo._layerId);
				switchLayer(li.name, false);
				final long f_markerId = markerId;
				_mainBarLayout._mainView.post(new Runnable() {
					public void run() {
						markerSelected(f_markerId);
					}
				});
				return;
			}
		}
		// The centering is posted so it runs after pending layout; the map pans to the marker over
		// 350 ms and shows it in full mode.
		MarkerView mview = _services._mapMarkerManager.getMarkerByID(markerId);
		if(mview != null) {
			final MarkerView fmView = mview;
			_mainBarLayout._mainView.post( new Runnable() {
				@Override
				public void run() {
					Point pt = fmView.getMarkerStart(false);
					centerMapAnim(pt.x, pt.y, 350);
					fmView.setMode(DisplayMode.Full);
				}
			});
		}
		
	}
	public  void meSelected() {
		LevelItem li;
		// Follows the same switch-then-repost pattern as markerSelected, using the own location
		// marker's level; the own location must be present.
		if(_services._myLocation._markerVO._layerId != _mapItemManager.getSelectedLayerID()) {
			li  = _mapItemManager._levelItemsById.get(_services._myLocation._markerVO._layerId);
			switchLayer(li.name, false);
			_mainBarLayout._mainView.post(new Runnable() {
				public void run() {
					meSelected();
				}
			});
		} else {
			Point pt = _services._myLocation.getMarkerStart(false);
			centerMapAnim(pt.x, pt.y, 350);
			_services._myLocation.setMode(DisplayMode.Full);
		}
		
	}
	public void friendSelected(String username) {
		FriendDataElement fde = _services._friendDataManager.getFde(username);
		LevelItem li;
				
		// An unknown user name does nothing; a friend on another level triggers a switch and a
		// repost of this call.
		if(fde != null && _mapItemManager.getSelectedLayerID() != fde.getVO()._level) {
			
			li  = _mapItemManager._levelItemsById.get(fde.getVO()._level);
			switchLayer(li.name, false);
			final String f_username = username;
			_mainBarLayout._mainView.post(new Runnable() {
				public void run() {
					friendSelected(f_username);
				}
			});
		} else if (fde != null) {
			
			Point pt = fde.getLocation(false);
			// A location with x or y of zero or less counts as unset, and a short toast says so
			// instead of centering.
			if(pt.x > 0 && pt.y > 0) {
				centerMapAnim(pt.x, pt.y , 350 );
				fde.setMode(DisplayMode.Full);
			} else {
				Toast.makeText(m_Context.get(), fde.getDisplayname() + "'s location is not set", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * An id with no known item counts as being on the current level.
	 */
	public boolean isMapItemSameAsCurrentLevel(int id) {
		MapItem currMapItem  = _services._mapItemDataManager._itemHash.get(id);
		if(currMapItem != null)
			return this.isMapItemSameAsCurrentLevel(currMapItem);
		return true;
		
	}
	public boolean isMapItemSameAsCurrentLevel(MapItem currMapItem) {
		int mapLevelId = currMapItem.getLayerID();
		return  _mapItemManager.getSelectedLayerID() == mapLevelId; 
	}
	public boolean isMarkerViewSameAsCurrentLevel(MarkerView currView) {
		return  _mapItemManager.getSelectedLayerID() == currView._markerVO._layerId; 
	}
	
	/**
	 * Switches level when the item lies elsewhere, then posts the marker work so it runs after the
	 * switch; the runnable adds the item to the selection only if missing, adds its marker and
	 * centers on it over 350 ms.
	 */
	public void createMapItemMarker(final MapItem currMapItem) {
		if(currMapItem != null) {
			int mapLevelId = currMapItem.getLayerID();
			LevelItem li;
			if( _mapItemManager.getSelectedLayerID() != mapLevelId) {
				li  = _mapItemManager._levelItemsById.get(mapLevelId);
				switchLayer(li.name, false);
			} 
			final MapItem fmapItem = currMapItem;
			_mainBarLayout._mainView.post(new Runnable() {
				@Override
				public void run() {
					if(_mapItemManager._selectedItems.contains(fmapItem) == false)
						_mapItemManager._selectedItems.add(fmapItem);
					MapItemView view = _services._mapMarkerManager.addMapItemMarker(fmapItem);
					Point pt = view.getMarkerStart(false);
					centerMapAnim(pt.x, pt.y, 350 );
					 view.setMode(DisplayMode.Full);
					
				}
			});

		}
	}
	
	/**
	 * Does nothing when no layer is selected; the animated variant below behaves the same way.
	 */
	public void  centerMap(float x, float y) {
		CustomMapLayerData layerData = _mapItemManager.getSelectedLayerData();
		if( layerData != null) {
			layerData.CenterImage(x, y);
		}
	}
	public void centerMapAnim(float x, float y, int duration) {
		CustomMapLayerData layerData = _mapItemManager.getSelectedLayerData();
		if( layerData != null) {
			layerData.centerImageAnimate(x,y, duration);
		}
	}
	/**
	 * Without a selected layer the center falls back to (100,100) and width and height to 0.
	 */
	public Point getCenter() {
		CustomMapLayerData layerData = _mapItemManager.getSelectedLayerData();
		if( layerData != null ) {
			return layerData.getCenter();
		}
		return new Point(100,100);
	}
	
	public int getWidth() {
		CustomMapLayerData layerData = _mapItemManager.getSelectedLayerData();
		if( layerData != null )
			return layerData.getWidth();
		return 0;
	}
	
	public int getHeight() {
		CustomMapLayerData layerData = _mapItemManager.getSelectedLayerData();
		if( layerData != null )
			return layerData.getHeight();
		return 0;
	}
	
	public Dialog getLevelDialog() {
		// Items follow the order of the level-by-id table's values, and a click switches by the
		// chosen name without forcing a refresh.
		CharSequence[] ditems = new CharSequence[_services._mapItemDataManager._levelItemsById.size()];
    	int i= 0;
    	for(LevelItem levelItem : _services._mapItemDataManager._levelItemsById.values() ) { 
    		ditems[i] = levelItem.name;
    		++i;
    	}
    	final CharSequence[] items = ditems;
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context.get());
        // The title shows the current layer name at the time the dialog is built.
        builder.setTitle("Select Level (Current: " + _mapItemManager.getSelectedLayerName() + ")");
        builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	switchLayer(items[item].toString(), false);
		    }
		});
        _levelSelectDialog = builder.create();
        return _levelSelectDialog;
	}
	
	public void setConnectionStatus() {
		try {
			if(_services._jabberConnection.hasNotification()) {
				_actionNavBarItem.add();
				// The badge shows the number of entries in the share history while a notification
				// is pending.
				int count = _services._jabberConnection._shareDataManager.getShareHistory().size();
				
				_actionNavBarItem.setText(String.valueOf(count));
			} else {
				_actionNavBarItem.remove();
			}
			// Before the menu is registered the shout entry's menu item is null, and the exception
			// it raises ends this method quietly after the friend icon has been updated.
			if(_services._jabberConnection.isOnline()) {
				_friendNavBarItem.updateMainImage(_services._resourceManager.getDrawableID("greenperson"));
				_menuItems[4]._menu.setEnabled(true);
			}
			else {
				_friendNavBarItem.updateMainImage(_services._resourceManager.getDrawableID("person_offline"));
				_menuItems[4]._menu.setEnabled(false);
			}
		} catch (Exception ignore) {
		}
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   // Fingers at (0,0) and (30,40) give sqrt(900 + 1600) = 50 pixels.
	   return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Closes the directions panel and the marker panel when they are showing, so one panel is open
	 * at a time.
	 */
	public void closePluginPanels() {
		if(m_DirectionsPanel.m_bVisible)
			m_DirectionsPanel.closePanel();
		if(_markerPanel._visible)
			_markerPanel.close();
		if(_markerPanel._visible)
			_markerPanel.close();
	}
	
	/**
	 * Closes the other panels and opens the marker panel for the given marker.
	 */
	public void showMarkerPanel(MarkerView marker) {
		closePluginPanels();
		_markerPanel.show(marker);
	}
	
	/**
	 * Closes the directions and marker panels before showing the GPS status panel.
	 */
	public void showGPSPanel() {
		closePluginPanels();
		_gpsPanel.show();
	}
	
	/**
	 * Registers for request 115 and opens the marker's URL screen; its result comes back through
	 * onActivityResult.
	 */
	public void showMarkerUrlActivity(MarkerView marker) {
		long markerID = marker._markerVO._id;
		_services._model.addActivityListener(115, this);
		Intent i = new Intent(m_Context.get(), MarkerUrlActivity.class);
		i.putExtra("marker_id", markerID);
		Activity activity = (Activity)m_Context.get();
		activity.startActivityForResult(i, 115);
	}
	
	/**
	 * Opens the tracking options screen without asking for a result.
	 */
	public void startSettingActivity() {
		Intent i = new Intent(m_Context.get(),TrackingOptionsActivity.class);
		Activity activity = (Activity)m_Context.get();
		activity.startActivity(i);
	}

	/**
	 * Stores the insets for layers built later and applies them to the current layer at once; a
	 * layer must already be selected.
	 */
	public void setOffsets(int left, int right, int top, int bottom) {
		CustomMapLayerData layer = _mapItemManager.getSelectedLayerData();
		_bottomOffset = bottom;
		layer._bottomOffset = bottom;
		_topOffset = top;
		layer._topOffset = top;
		_rightOffset = right;
		layer._rightOffset = right;
		_leftOffset = left;
		layer._leftOffset = left;
		layer.updateDisplay();
	}
	/**
	 * Implemented by the position update listener above and handed to the marker and tracking
	 * managers.
	 */
	public interface OnPositionUpdateListener {
		void onUpdate(float x, float y);
		void onNavigate(ILocationProvider id);
		void onGetInfo(int id);
	}

}
