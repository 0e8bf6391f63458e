/*
 * Drives a panel laid over a map. A bottom-aligned layout holds a vertical column of named
 * sections that slide in and out. Map touches go either to an item-selection handler or to a
 * point-on-map handler that holds one marker being placed or moved. show() pushes the panel on the
 * back-key stack and registers a marker click listener; close() reverses both, hands any held
 * marker to onMarkerCreated or onMarkerEdited, and queues every section so checkCloseSections
 * hides them one at a time, each hide ending in onHideComplete, which calls it again. Section show
 * and hide completions shift the map's bottom offset by the section's measured height, and the
 * empty hook methods do nothing here so subclasses can override them.
 */
package ObdaRen.Library.DataItem.CustomMap.Pugins;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.IMapTouchHandler;
import ObdaRen.Library.DataItem.CustomMap.IPointOnMapDelegate;
import ObdaRen.Library.DataItem.CustomMap.ISelectedItemDelegate;
import ObdaRen.Library.DataItem.CustomMap.MapHandlerPointOnMap;
import ObdaRen.Library.DataItem.CustomMap.MapHandlerSelectItem;
import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.ObdaRenServicesManager;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.BackKeyHandler;
import com.obdaren.vo.MarkerVO;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.UUID;

public class MapPanelPlugin implements BackKeyHandler, IMapTouchHandler, ISelectedItemDelegate, IPointOnMapDelegate, MapPluginSection.PluginAnimatorListener {

	private static final String TAG = "MapPanelPlugin";
	public static final String AnimationEnterFromRight = "AnimationEnterFromRight";
	public static final String AnimationExitRight = "AnimationExitRight";
	public static final String AnimationEnterFromBottom = "AnimationEnterFromBottom";
	public static final String AnimationExitBottom = "AnimationExitBottom";
	/**
	 * Values for setTouchMode: onTouch sends events to the item handler only for TouchModeSelect
	 * and to the point handler for any other value.
	 */
	public static final int TouchModeSelect = 0;
	public static final int TouchModePointOnMap = 1;
	
	//Services
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	
	/**
	 * True between show() and close(); while false, onTouch passes no events on and close() does
	 * nothing.
	 */
	public boolean _visible = false;
	CustomMapLayerData _mainChildView = null;

	DataItemCustomMap _map = null;
	/**
	 * Records whether show() pushed this panel on the back-key stack, so close() pops at most once
	 * after it.
	 */
	boolean _onBackKeyStack = false;

	ViewGroup _mainParentView;
	protected RelativeLayout _mainLayout;
	
	private int _touchMode;
	
	protected LinearLayout _sectionsLayout;

	MapHandlerSelectItem _itemHandler = null;
	public MapHandlerPointOnMap _pointTouchHandler = null;
	protected Hashtable<String, MapPluginSection> _sections = new Hashtable<String, MapPluginSection>();
	/**
	 * Maps the four public animation keys to the sets built in the constructor.
	 */
	Hashtable<String, AnimationSet> _animations = new Hashtable<String, AnimationSet>();


	AnimationSet _enterFromRight, _exitRight, _enterFromBottom, _exitBottom;
	

	/**
	 * _isClosing and _removeList drive the staged close: close() fills the list and sets the flag,
	 * and each checkCloseSections call takes one name until the list is empty.
	 */
	boolean _isClosing = false;
	ArrayList<String> _removeList = new ArrayList<String>();

	/**
	 * Builds the view tree main, then _mainLayout aligned to the parent's bottom, then
	 * _sectionsLayout, wires both touch handlers to call back into this object, and starts in
	 * point-on-map mode with the point handler disabled.
	 */
	public MapPanelPlugin(ViewGroup main, CustomMapLayerData child, DataItemCustomMap map) {
		_mainParentView = main;
		_mainChildView = child;
		_map = map;
		
		_mainLayout = new RelativeLayout(main.getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_mainLayout.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		_mainLayout.setLayoutParams(params);
		_mainParentView.addView(_mainLayout);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_mainChildView.setLayoutParams(params);
		_itemHandler = new MapHandlerSelectItem(_mainChildView, _map);
		_itemHandler.setDelegate(this);

		_pointTouchHandler = new MapHandlerPointOnMap(main);
		_pointTouchHandler.setDelegate(this);
		_pointTouchHandler.disable();
		
		_touchMode = TouchModePointOnMap;
		
		_sectionsLayout  = new LinearLayout(main.getContext());
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_sectionsLayout.setLayoutParams(params);
		_sectionsLayout.setOrientation(LinearLayout.VERTICAL);
		_mainLayout.addView(_sectionsLayout);

		_enterFromRight = getAnimation();
		_exitRight = getExitAnimation();
		
		_enterFromBottom = getAnimationFromBottom();
		_exitBottom = getExitAnimationFromBottom();
		
		_animations.put(AnimationEnterFromRight, _enterFromRight);
		_animations.put(AnimationExitRight, _exitRight);
	
		_animations.put(AnimationEnterFromBottom, _enterFromBottom);
		_animations.put(AnimationExitBottom, _exitBottom);
	}
	
	/**
	 * The section gets its own fresh enter-from-right and exit-right sets, so no two sections
	 * share animation objects, and its view is not added to the column until show(). index is the
	 * number of sections before this one, and a duplicate name replaces the earlier table entry.
	 */
	public MapPluginSection addSection(String name, ViewGroup layout) {
		MapPluginSection section = new MapPluginSection(_sectionsLayout, layout, getAnimation(), getExitAnimation());
		section.setOnAnimatorListener(this);
		section.name = name;
		section.height  = layout.getMeasuredHeight();
		section.layout = MapPluginSection.Bottom;
		section.group = layout;
		section.visible = false;
		section.index = _sections.size();
		_sections.put(name, section);
		return section;
	}
	
	/**
	 * Registered with the marker manager only while the panel is shown: the tapped marker switches
	 * to preview mode and is redrawn, then goes to markerClicked unless its _myLocation flag is
	 * set.
	 */
	View.OnClickListener onMarkerClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			MarkerView marker = (MarkerView) view;
			marker.setMode(MarkerView.DisplayMode.Preview);
			marker.invalidate();
			marker.matrixChanged();
			if (!marker._markerVO._myLocation) {
				markerClicked(marker);
			}
		}
	};
	
	public void markerClicked(MarkerView marker) {
		
	}
	
	@Override
	public void onShowComplete(MapPluginSection section) {
		// Stored so onHideComplete subtracts exactly the amount that was added here.
		section._offset = section.getHeightOffset();
		int offset = _map._bottomOffset;
		offset += section._offset;
		_map.setOffsets(0, 0, 0, offset);
		
		MarkerView marker = getMarker();
		if (marker != null && marker._markerVO != null) {
			Point pt = marker.getPoint(false);
			float scale = _application._servicesManager._mapItemDataManager.getSelectedLayerData().getScale();
			if (pt.x > 0 && pt.y > 0) {
				_map.centerMapAnim(pt.x, pt.y + ((float)100 / scale), 100);
			}
		}
	}

	@Override
	public void onHideComplete(MapPluginSection section) {
		int offset = _map._bottomOffset;	
		offset -= section._offset;
		section._offset = 0;
		_map.setOffsets(0, 0, 0, offset);
		checkCloseSections();
	}

	/**
	 * Unknown ids are ignored and a visible section is not restarted; in every case the panel and
	 * the section column are raised above sibling views.
	 */
	public void showSection(String id, String animationID) {
		MapPluginSection section = _sections.get(id);
		if (section != null) {
			if (!section.visible) {
				section.show();
			} 
		} 
		_mainLayout.bringToFront();
		_sectionsLayout.bringToFront();
	}

	/**
	 * The section is not removed at once: its view leaves the column when the exit animation ends,
	 * and onHideComplete follows.
	 */
	public void hideSection(String id, String animation) {
		MapPluginSection section = _sections.get(id);
		if (section != null) {
			if (section.visible) {
				section.hide();
			}
		}
	}

	/**
	 * Resetting _isClosing halts a close in progress: names still queued in _removeList stay there
	 * and are ignored until the next close().
	 */
	public void show() {
		_isClosing = false;
		
		_services._backKeyHandlerStack.push(this);
		_visible = true;

		_onBackKeyStack = true;
		
		_services._mapMarkerManager._markerClickListeners.add(onMarkerClick);
		
		_mainLayout.bringToFront();
	}

	/**
	 * Hides one queued section per call, taking names from the end of the list; the hide's
	 * onHideComplete calls back here, so sections close one after another rather than together.
	 * Returns the number of names still queued: with three visible sections, the first call hides
	 * one and returns 2.
	 */
	public int checkCloseSections() {
		if (_isClosing) {
			if (_removeList.size() > 0) {
				String name = _removeList.remove(_removeList.size() - 1);
				MapPluginSection section = _sections.get(name);
				if (section != null && section.visible) {
					// A queued section that is already hidden gets no callback, so the next name
					// is taken at once instead.
					section.hide();
				} else {
					checkCloseSections();
				}
			} else {
				// Queue drained: the close is finished.
				_isClosing = false;
			}
		}
		
		return _removeList.size();
	}
	
	@Override
	public void disable() {
	}

	@Override
	public void enable() {
	}

	/**
	 * Does nothing unless shown. A held marker with _id -1, as set by newMarker, is removed from
	 * its parent and reported as created; any other marker is left in place and reported as
	 * edited. In both cases single is false. The back-key pop is guarded by its flag and tolerates
	 * an empty stack, and _isClosing is set only after the panel is marked not visible.
	 */
	public void close() {
		
		if (_visible) {
			MarkerView marker = _pointTouchHandler.getMarker();
			if (marker != null) {
				
				if (marker._markerVO._id != -1) {
					marker =  _pointTouchHandler.detachMarkerLeaveWithParentParent();
					onMarkerEdited(marker, false);
				} else {
					marker =  _pointTouchHandler.detachMarkerRemoveFromParent();
					onMarkerCreated(marker, false);
				}
			}
			_pointTouchHandler.disable();
			
			for (MapPluginSection section : _sections.values()) {
				_removeList.add(section.name);
			}
			
			_visible = false;

			if (_onBackKeyStack) {
				_onBackKeyStack = false;
				try {
					_services._backKeyHandlerStack.pop();
				} catch (EmptyStackException e) {
				}
			}

			_services._mapMarkerManager._markerClickListeners.remove(onMarkerClick);

			_isClosing = true;
			checkCloseSections();
		}
	}

	/**
	 * Fades in over 100 ms while sliding in from one own width to the right over 400 ms; the true
	 * argument makes both children share one interpolator.
	 */
	public AnimationSet getAnimation() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		return set;
	}

	/**
	 * Fades out and slides one own width to the right, both over 200 ms; fillAfter keeps the
	 * faded, shifted end state instead of snapping back before the view is removed.
	 */
	public AnimationSet getExitAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation.setDuration(200);

		set.addAnimation(animation);
		set.setFillAfter(true);
		return set;
	}
	
	/**
	 * Fades in over 100 ms while rising from one own height below into place over 500 ms.
	 */
	public AnimationSet getAnimationFromBottom() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		return set;
	}

	/**
	 * Fades out over 100 ms while sliding down one own height over 500 ms, keeping the end state.
	 */
	public AnimationSet getExitAnimationFromBottom() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		animation.setDuration(500);

		set.addAnimation(animation);
		set.setFillAfter(true);
		return set;
	}

	
	@Override
	public boolean handleBackKey() {
		_mainParentView.post(new Runnable() {
           public void run() {
        	   close();
           }
         });
		return true;
	}
	
	/**
	 * Any layer switch closes the panel.
	 */
	public void switchLayersBegan(int animation) {
		close();
	}

	public void switchLayersComplete(int animation) {

	}
	
	public void setTouchMode(int mode) {
		_touchMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean processed = true;
		if (_visible) {
			if (_touchMode == TouchModeSelect) {
				_itemHandler.onTouch(v, event);
			} else {
				_pointTouchHandler.onTouch(v, event);
			}
			processed = false;
		} 
		
		return processed;
	}
	
	/**
	 * Pass-throughs to the point handler, which owns the marker being placed or moved.
	 */
	public MarkerView detachMarkerRemoveFromParent() {
		return _pointTouchHandler.detachMarkerRemoveFromParent();
	}
	
	public MarkerView detachMarkerLeaveWithParentParent() {
		return _pointTouchHandler.detachMarkerLeaveWithParentParent();
	}
	
	public MarkerView getMarker() {
		return _pointTouchHandler.getMarker();
	}
	
	public void setMarker(MarkerView marker) {
		_pointTouchHandler.setExistingMarkerMovable(marker);
	}
	
	/**
	 * Creates a preview marker only when the point handler holds none; otherwise it updates the
	 * held marker's icon, name and note in place and skips onMarkerBegan. A new marker gets _id
	 * -1, which close() and pointSet use to tell a created marker from an edited one. It also gets
	 * a random UUID, the current map's UUID, the selected layer's id and coordinates -100, -100,
	 * while pt is passed to the handler separately.
	 */
	public void newMarker(String icon, String caption, String subCaption, Point pt) {
		MarkerView marker = _pointTouchHandler.getMarker();
		if (marker == null) {
			MarkerVO markerVO = new MarkerVO();
			markerVO._id = -1;
			markerVO._name = caption;
			markerVO._note = subCaption;
			markerVO._uuid = UUID.randomUUID().toString();
			markerVO._mapUUID = _application._servicesManager.getCurrentUUID();
			markerVO._isShared = false;
			markerVO._calloutImage = "callout2";
			markerVO._markerImage = icon;
			markerVO._personImage = "defaultuser";
			markerVO._layerId = _application._servicesManager._mapItemDataManager.getSelectedLayerData().getLayerID();
			markerVO._x = -100;
			markerVO._y = -100;
			_pointTouchHandler.newMarker(markerVO, MarkerView.DisplayMode.Preview, pt);
			_pointTouchHandler.invalidate();
			
			onMarkerBegan();
		} else {
			marker.setMarkerImage(icon);
			marker.setName(caption);
			marker.setNote(subCaption);
			marker.invalidate();
		}
		_mainLayout.bringToFront();
	}
	
	/**
	 * onMarkerBegan runs after newMarker creates a marker; onMarkerCreated and onMarkerEdited run
	 * from pointSet with single true and from close with single false.
	 */
	public void onMarkerBegan() {
	}

	public void onMarkerCreated(MarkerView marker, boolean single) {
	}

	public void onMarkerEdited(MarkerView marker, boolean single) {
	}

	/**
	 * Delegate callbacks from the implemented interfaces; they do nothing here.
	 */
	@Override
	public void itemSelected(MapItem currMapItem, boolean newItem) {
		
	}

	@Override
	public void markerSelected(long markerId) {
	}
	
	@Override
	public void friendSelected(String userName) {
		
	}
	
	@Override
	public boolean newPoint(Point pt) {
		return true;
	}
	
	@Override
	public void pointChange(Point pt) {
		
	}
	
	@Override
	public void pointSet(Point pt) {
		MarkerView marker = _pointTouchHandler.getMarker();
		if (marker != null) {
			if (marker._markerVO._id == -1) {
				marker =  _pointTouchHandler.detachMarkerRemoveFromParent();
				onMarkerCreated(marker, true);
				_mainLayout.bringToFront();
	
			} else {
				marker =  _pointTouchHandler.detachMarkerLeaveWithParentParent();
				onMarkerEdited(marker, true);
			}
		}
	}


	@Override
	public void itemsSelected(boolean newItem) {
		
	}
}
