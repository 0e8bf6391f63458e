/*
 * Shows a map marker as an Android view that switches between a small pin image (Preview) and an
 * expanded callout (Full) with name, note, a more-info arrow and a navigate icon. Each constructor
 * registers for shutdown, loads its bitmaps through the resource manager, enters Preview mode and
 * subscribes to the shared CustomMapView matrix. After that, every matrix change reruns
 * setPosition, which maps the marker's map coordinates to screen coordinates and rewrites the
 * RelativeLayout margins. A tap toggles the mode through the click listener, while touch-up events
 * on the arrow or the left strip in Full mode go to the IMoreInfo delegate and other touches reach
 * the attached behaviors. Name, note, position and marker image are mirrored into the backing
 * MarkerVO whenever one is attached.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.DataItem.CustomMap.ILocationProvider;
import ObdaRen.Library.DataItem.CustomMap.MapMatrix;
import ObdaRen.Library.IActivityResultListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdView;
import com.obdaren.activities.MarkerEdit;
import com.obdaren.jabber.MarkerShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;
import com.obdaren.vo.MarkerVO;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MarkerView extends View implements MapMatrix.IMapMatrixChanged, ILocationProvider, IActivityResultListener, ShutdownListener {
	private static final String TAG = "MarkerView";

	public static enum DisplayMode { Preview, Full };
	
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	public MarkerVO _markerVO;

	int m_nColor;
	String m_sName;
	String m_sNote;
	
	/**
	 * Map coordinates before the matrix transform; setPosition stores these raw values and only
	 * the layout margins hold screen positions.
	 */
	public int x;
	public int y;
	/**
	 * getMarkerStart uses this point in place of x and y whenever it is non-null.
	 */
	public Point _lastPoint;
	
	boolean _drawNote;
	
	/**
	 * Current view size in pixels, set by setMode: the pin bitmap's size in Preview, or the
	 * callout image width by the pin height plus 50 dp in Full.
	 */
	protected transient int m_nWidth;
	protected transient int m_nHeight;
	
	protected WeakReference<Context> _context;
	protected IMoreInfo m_Delegate;
	
	transient int m_nMarkerSize;
	/**
	 * Display density, used to turn the dp constants in layout, drawing and hit testing into
	 * pixels.
	 */
	transient float m_fScale;
	
	transient DisplayMode m_eDisplayMode = DisplayMode.Preview;
	transient MarkerViewEvents m_EventsListener;
	transient RelativeLayout.LayoutParams m_LayoutParams;
	transient Drawable _callout;
	
	transient Bitmap _navigateImage;
	transient Bitmap _editImage;
	transient Bitmap m_MarkerImage;
	public transient Bitmap m_MainImage;
	transient Bitmap m_PersonImage;
	transient Bitmap m_moreImage;
	
	transient int m_nSize;
	String m_sCalloutImage;
	transient String m_sMarkerImage;
	transient boolean _selected;
	
	transient ArrayList<IMarkerBehavior> _behaviors;
	transient Drawable _calloutShadow;
	transient Drawable _calloutOverlay;
	transient Drawable _calloutText;
	transient AnimationSet _growToCallout;
	
	/**
	 * Read by getLayerID only while no MarkerVO is attached.
	 */
	int _layerID;
	/**
	 * Copied from the services manager's ad refresh rate; when positive and an ad view exists,
	 * screen positions shift down by the ad height and drawing is clipped below it.
	 */
	int refreshRate;
	
	/**
	 * Horizontal shift computed by setPosition, added to the left margin and subtracted from the
	 * pin's drawing x in Full mode, so the callout moves while the pin stays over its point.
	 */
	public int _xPointerOffset;
	
	//Public interfaces
	public interface MarkerViewEvents {
		void onMarkerPositionUpdate(MarkerView markerView, Point oldPoint, Point newPoint);
		void onMarkerDataChanged(MarkerView markerView);
		void onMarkerExpire(MarkerView markerView);
	}
	
	public interface IMoreInfo {
		void onRequestMoreInfo(MarkerView marker);
		void onRequestNavigate(MarkerView marker);
	}
	
	/**
	 * Looks the MarkerVO up by id in the marker data manager; the lookup must return non-null,
	 * because _markerVO._myLocation is read right after initWithVO. Images must be loaded before
	 * setMode, which reads m_MarkerImage's size, and initAnimation must follow initWithVO because
	 * it picks the callout colour from m_sMarkerImage.
	 */
	public MarkerView(Context context, long markerVoId) {
		super(context);
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);

		refreshRate = _application._servicesManager._adMobRefreshRate;
		_selected = false;
		_xPointerOffset = 0;
		_behaviors = new ArrayList<IMarkerBehavior>();
		m_EventsListener = null;
		m_nColor = android.graphics.Color.RED;
		_context = new WeakReference<Context>(context);
		m_nWidth = 10;
		m_nHeight = 10;
		m_sName = "";
		m_sNote = "";
		x = 0;
		y = 0;
		_drawNote = true;
		_lastPoint = null;
		m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		m_nSize = 10;
		m_sMarkerImage = "";
		_growToCallout = null;
		
		// Size = 5 for default
		m_nMarkerSize = 5;
		// Placeholder size of m_nSize pixels; setPosition replaces these parameters with the real
		// width and height once a layer is selected.
		m_LayoutParams = new RelativeLayout.LayoutParams(m_nSize, m_nSize);
		m_LayoutParams.leftMargin = 0;
		m_LayoutParams.topMargin = 0;
		setLayoutParams(m_LayoutParams);
		setOnClickListener(onClick);
		
		initWithVO(_application._servicesManager._markerDataManager._markers.get(markerVoId));
		
		// My-location markers show a location icon where other markers show the navigate icon.
		if(_markerVO._myLocation)
			_navigateImage = _application._servicesManager._resourceManager.getImage("img_loc_on");
		else
			_navigateImage = _application._servicesManager._resourceManager.getImage("navigate");
		
		setName(_markerVO._name);
		setNote(_markerVO._note);

		setPosition(_markerVO._x, _markerVO._y, true);
		
		_editImage = _application._servicesManager._resourceManager.getImage("button_edit");

		setMode(DisplayMode.Preview);
		
		CustomMapView.matrix.addListener(this);
		
		this.setOnTouchListener(onTouch);
		
		initAnimation();
	}
	
	/**
	 * Builds a marker from a caller-supplied pin bitmap with no MarkerVO, so _markerVO stays null
	 * and the position stays 0,0 until setPosition is called.
	 */
	public MarkerView(Context context, Bitmap markerImage, String sMarkerImage, String sCalloutImage, String sPersonImage) {
		super(context);
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);

        refreshRate = _application._servicesManager._adMobRefreshRate;
		_selected = false;
		_xPointerOffset = 0;
		_behaviors = new ArrayList<IMarkerBehavior>();
		m_EventsListener = null;
		m_nColor = android.graphics.Color.RED;
		_context = new WeakReference<Context>(context);
		m_nWidth = 10;
		m_nHeight = 10;
		m_sName = "";
		m_sNote = "";
		x = 0;
		y = 0;
		_drawNote = true;
		_lastPoint = null;
		m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		m_sCalloutImage = sCalloutImage;
		m_nSize = 10;
		_growToCallout = null;
		
		// Size = 5 for default
		m_nMarkerSize = 5;
		m_LayoutParams = new RelativeLayout.LayoutParams(m_nSize, m_nSize);
		m_LayoutParams.leftMargin = 0;
		m_LayoutParams.topMargin = 0;
		setLayoutParams(m_LayoutParams);
		setOnClickListener(onClick);
		
		m_sMarkerImage = sMarkerImage;
		m_MarkerImage = markerImage;
		
		m_MainImage = _application._servicesManager._resourceManager.getImage(sCalloutImage);
		m_PersonImage = _application._servicesManager._resourceManager.getImage(sPersonImage);
		m_moreImage = _application._servicesManager._resourceManager.getImage("morearrow");
		
		_navigateImage = _application._servicesManager._resourceManager.getImage("navigate");
		_editImage = _application._servicesManager._resourceManager.getImage("button_edit");

		setMode(DisplayMode.Preview);
		
		CustomMapView.matrix.addListener(this);
		initAnimation();
		this.setOnTouchListener(onTouch);
	}
	
	/**
	 * Same setup as the id-based constructor, but with the VO passed in; vo must be non-null
	 * because its _myLocation flag is read directly.
	 */
	public MarkerView(Context context, MarkerVO vo) {
		super(context);
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);

		refreshRate = _application._servicesManager._adMobRefreshRate;
		_xPointerOffset = 0;
		_selected = false;
		_behaviors = new ArrayList<IMarkerBehavior>();
		m_EventsListener = null;
		m_nColor = android.graphics.Color.RED;
		_context = new WeakReference<Context>(context);
		m_nWidth = 10;
		m_nHeight = 10;
		m_sName = "";
		m_sNote = "";
		x = 0;
		y = 0;
		_drawNote = true;
		_lastPoint = null;
		m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		m_nSize = 10;
		m_sMarkerImage = "";
		_growToCallout = null;
		
		// Size = 5 for default
		m_nMarkerSize = 5;
		m_LayoutParams = new RelativeLayout.LayoutParams(m_nSize, m_nSize);
		m_LayoutParams.leftMargin = 0;
		m_LayoutParams.topMargin = 0;
		setLayoutParams(m_LayoutParams);
		setOnClickListener(onClick);
		
		initWithVO(vo);
		
		if(_markerVO._myLocation)
			_navigateImage = _application._servicesManager._resourceManager.getImage("img_loc_on");
		else
			_navigateImage = _application._servicesManager._resourceManager.getImage("navigate");
		
		_editImage = _application._servicesManager._resourceManager.getImage("button_edit");

		setMode(DisplayMode.Preview);
		
		CustomMapView.matrix.addListener(this);
		
		this.setOnTouchListener(onTouch);
		
		initAnimation();
	}

	/**
	 * Like the bitmap constructor, but loads the pin bitmap by resource name; no MarkerVO is
	 * attached.
	 */
	public MarkerView(Context context, String sMarkerImage, String sCalloutImage, String sPersonImage) {
		super(context);
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);

		refreshRate = _application._servicesManager._adMobRefreshRate;
		_selected = false;
		_xPointerOffset = 0;
		_behaviors = new ArrayList<IMarkerBehavior>();
		m_EventsListener = null;
		m_nColor = android.graphics.Color.RED;
		_context = new WeakReference<Context>(context);
		m_nWidth = 10;
		m_nHeight = 10;
		m_sName = "";
		m_sNote = "";
		x = 0;
		y = 0;
		_drawNote = true;
		_lastPoint = null;
		m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		m_sCalloutImage = sCalloutImage;
		m_nSize = 10;
		_growToCallout = null;
		
		// Size = 5 for default
		m_nMarkerSize = 5;
		m_LayoutParams = new RelativeLayout.LayoutParams(m_nSize, m_nSize);
		m_LayoutParams.leftMargin = 0;
		m_LayoutParams.topMargin = 0;
		setLayoutParams(m_LayoutParams);
		setOnClickListener(onClick);
		
		m_MainImage = _application._servicesManager._resourceManager.getImage(sCalloutImage);
		
		m_sMarkerImage = sMarkerImage;
		m_MarkerImage = _application._servicesManager._resourceManager.getImage(sMarkerImage);
		m_PersonImage = _application._servicesManager._resourceManager.getImage(sPersonImage);

		m_moreImage = _application._servicesManager._resourceManager.getImage("morearrow");
		
		_navigateImage = _application._servicesManager._resourceManager.getImage("navigate");
		_editImage = _application._servicesManager._resourceManager.getImage("button_edit");

		setMode(DisplayMode.Preview);
		
		CustomMapView.matrix.addListener(this);
		
		initAnimation();
		this.setOnTouchListener(onTouch);
	}
	
	/**
	 * Called through the shutdown registry. Methods that read _markerVO without a null check, such
	 * as isShared, getMarkerShare or setAsMyLocation, must not run afterwards.
	 */
	@Override
	public void shutdown() {
		_markerVO = null;
		_context.clear();
		removeOnTouch();
		m_EventsListener = null;
		_behaviors.clear();
		_growToCallout = null;
	}
	
	/**
	 * Loads every bitmap named by the VO, then writes name, note and position back through the
	 * setters; setPosition with transform also maps the point to the screen.
	 */
	public void initWithVO(MarkerVO vo) {
		
		_markerVO = vo;
		
		m_sCalloutImage = _markerVO._calloutImage;
		m_MainImage = _application._servicesManager._resourceManager.getImage(_markerVO._calloutImage);
		
		m_sMarkerImage = _markerVO._markerImage;
		m_MarkerImage = _application._servicesManager._resourceManager.getImage(_markerVO._markerImage);
		m_PersonImage = _application._servicesManager._resourceManager.getImage(_markerVO._personImage);
		m_moreImage = _application._servicesManager._resourceManager.getImage("morearrow");
				
		setName(_markerVO._name);
		setNote(_markerVO._note);
		setPosition(_markerVO._x, _markerVO._y, true);
	}
	
	/**
	 * Persists the flag through the marker data manager so it survives beyond this view.
	 */
	public void setAsMyLocation() {	
		_markerVO._myLocation = true;
		_application._servicesManager._markerDataManager.update(_markerVO);
	}

	public void setXOffset(int offset) {
		_xPointerOffset = offset;
	}
	
	/**
	 * For my-location markers, selection swaps both the icon and the callout colour. For other
	 * markers only _selected changes, which draws the edit button over the pin in Preview mode.
	 */
	public void select(boolean select) {
		if(_markerVO._myLocation) {
			if(select) {
				_navigateImage = _application._servicesManager._resourceManager.getImage("img_loc_green");
				_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_red");
			}
			else {
				_navigateImage = _application._servicesManager._resourceManager.getImage("img_loc_on");
				_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_green");
			}
		}
		
		_selected = select;
	}
	
	/**
	 * AnimationSet(true) makes both scales share the accelerate interpolator; the snap starts at
	 * 350 ms, when the open scale ends, so the whole effect lasts 400 ms around the view's centre.
	 */
	private void initAnimation() {
		_growToCallout = new AnimationSet(true);
		_growToCallout.setInterpolator(new AccelerateInterpolator());
		_growToCallout.setZAdjustment(Animation.ZORDER_TOP);
		
		//scale from 0.1 up to 1.3, then snap back down to 1.0
		ScaleAnimation openAnim = new ScaleAnimation((float) 0.1, 1.3f, (float) 0.1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		openAnim.setDuration(350);
		ScaleAnimation snapAnim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		snapAnim.setDuration(50);
		snapAnim.setStartOffset(350);
		_growToCallout.addAnimation(openAnim);
		_growToCallout.addAnimation(snapAnim);
		
		_calloutShadow = _application._servicesManager._resourceManager.getDrawable("callout_shape_border");
		_calloutOverlay = _application._servicesManager._resourceManager.getDrawable("callout_shape_overlay");
		_calloutText = _application._servicesManager._resourceManager.getDrawable("callout_shape_text");
		
		// The callout colour comes from the first colour word found in the marker image name,
		// tested in the order shown; a name such as "pin_blue" gets the blue callout, and a name
		// with no match falls back to gray.
		if(m_sMarkerImage.contains("red"))
			_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_red");
		else if (m_sMarkerImage.contains("blue"))
			_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_blue");
		else if (m_sMarkerImage.contains("gray"))
			_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_gray");
		else if (m_sMarkerImage.contains("yellow"))
			_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_yellow");
		else if (m_sMarkerImage.contains("purple"))
			_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_purple");
		else if (m_sMarkerImage.contains("green"))
			_callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_green");
		else _callout = _application._servicesManager._resourceManager.getDrawable("callout_shape_gray");
	}
	
	/**
	 * Registers this view for request code 1 before starting the editor, so the result comes back
	 * to onActivityResult. The stored context must be an Activity, or the cast fails.
	 */
	private void launchMarkerEdit() {
		_application._servicesManager._model.addActivityListener(1, this);
		
		Intent markerIntent = new Intent(_context.get(), MarkerEdit.class);
		markerIntent.putExtra("markerVoId", _markerVO._id);
		Activity contextActivity = (Activity) _context.get();
		contextActivity.startActivityForResult(markerIntent, 1);	
	}
	
	/**
	 * Unregisters request code 1 first, so each launch delivers one result. A markerRowid of -1,
	 * or a missing extra, skips the refresh but still notifies the events listener whenever data
	 * is non-null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		_application._servicesManager._model.removeActivityListener(1);
		
		if (data != null) {
			long markerId = data.getLongExtra("markerRowid", -1);

			if (markerId != -1) {
				setName(_markerVO._name);
				setNote(_markerVO._note);
				
				// Name, note and pin bitmap are reread from the current _markerVO fields, and
				// matrixChanged reruns setPosition to lay the view out again.
				m_MarkerImage = _application._servicesManager._resourceManager.getImage(_markerVO._markerImage);
				matrixChanged();
			}
			
			if (m_EventsListener != null) {
				m_EventsListener.onMarkerDataChanged(this);
			}
		}
	}
	
	/**
	 * Hit testing only runs on ACTION_UP in Full mode with a delegate set. Returning true on a hit
	 * stops the click listener from toggling the view; returning false lets the tap fall through
	 * to onClick.
	 */
	transient OnTouchListener onTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(m_Delegate != null && m_eDisplayMode == DisplayMode.Full && event.getAction() == MotionEvent.ACTION_UP) {
				float x = event.getX();
				float y = event.getY();
				
				// The arrow zone starts 12 dp plus the arrow width in from the right edge; with
				// width 300, a 30 px arrow and density 1.5, more_x = 300 - 30 - 18 = 252.
				float more_x = m_nWidth - m_moreImage.getWidth() - (12 * m_fScale);
				float more_y = 10 * m_fScale;
				
				if(x >= more_x && y < (more_y + m_moreImage.getHeight())) {
					m_Delegate.onRequestMoreInfo(MarkerView.this);
					return true;
				}
				else if(x <= (50 * m_fScale)) {
					if(_application._servicesManager.navigateEnabled() || _markerVO._myLocation)
						m_Delegate.onRequestNavigate(MarkerView.this);
					return true;
				}
			}
			
			for(IMarkerBehavior behavior : _behaviors) {
				behavior.onTouch(v, event);
			}
			return false;
		}
	};
	
	transient OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleView();
		}
	};
	
	/**
	 * setMode is rerun with the current mode to recompute the size from the new bitmaps; the mode
	 * is unchanged, so no animation plays.
	 */
	public void setImage(String sMarker, String sCallout) {
		m_MainImage = _application._servicesManager._resourceManager.getImage(sCallout);
		m_MarkerImage = _application._servicesManager._resourceManager.getImage(sMarker);
		setMode(m_eDisplayMode);
	}

	/**
	 * Also records the image name in the VO, then reruns setMode and setPosition so the size and
	 * margins fit the new pin.
	 */
	public void setMarkerImage(String sImage) {
		if(_markerVO != null)
			_markerVO._markerImage = sImage;
		m_sMarkerImage = sImage;
		m_MarkerImage = _application._servicesManager._resourceManager.getImage(sImage);
		setMode(m_eDisplayMode);
		setPosition(x, y, true);
	}

	/**
	 * recycle frees the previous bitmap's pixels, so no other holder of that bitmap may draw it
	 * afterwards.
	 */
	public void setMarkerImage(Bitmap bm) {
		m_MarkerImage.recycle();
		m_MarkerImage = bm;
		setMode(m_eDisplayMode);
		setPosition(x, y, true);
	}

	public Bitmap getMarkerImage() {
		return m_MarkerImage;
	}
	
	/**
	 * sameMode is captured before the field is overwritten, so the grow animation only plays when
	 * the mode really changes to Full. Position is recomputed after the new width and height are
	 * set. Both modes need m_MarkerImage, and Full also needs m_MainImage, to be non-null.
	 */
	public void setMode(DisplayMode nMode) {
		boolean sameMode = false;
		
		if(nMode == m_eDisplayMode) sameMode = true;
		
		m_eDisplayMode = nMode;
		
		if (m_eDisplayMode == DisplayMode.Preview) {
			m_nWidth = m_MarkerImage.getWidth();
			m_nHeight = m_MarkerImage.getHeight();
		} else {
			m_nWidth = m_MainImage.getWidth();
			// The Full height is the 50 dp callout plus the pin; at density 2 with a 40 px pin,
			// that is 100 + 40 = 140 px.
			m_nHeight = (int) (50 * m_fScale) + m_MarkerImage.getHeight();
			if(!sameMode)
				startAnimation(_growToCallout);
		}
		matrixChanged();
	}
	
	public DisplayMode getMode() {
		return m_eDisplayMode;
	}
	
	public void addOnTouch() {
		setOnClickListener(onClick);
	}
	
	public void removeOnTouch() { 
		setOnClickListener(null);
	}
	
	public void toggleView() {
		if (m_eDisplayMode == DisplayMode.Preview) {
			m_eDisplayMode = DisplayMode.Full;
		}
		else {
			m_eDisplayMode = DisplayMode.Preview;
		}

		//"Animate" the callout
		bringToFront();
		setMode(m_eDisplayMode);
	}
	
	public void setMarkerSize(int nSize) {
		m_nMarkerSize = nSize;
	}
	
	@Override
	public String toString() {
		return m_sName;
	}
	
	public void addBehavior(IMarkerBehavior behavor) {
		_behaviors.add(behavor);
	}
	
	public void removeBehavior(IMarkerBehavior behavor) {
		_behaviors.remove(behavor);
	}
	
	/**
	 * Keeps a reference to the caller's list rather than a copy and ignores null. Each behavior is
	 * initialized with this view and the density before use.
	 */
	public void setMarkerBehaviors(ArrayList<IMarkerBehavior> inBehaviors) {
		if (inBehaviors != null) {
			_behaviors = inBehaviors;
			
			for(IMarkerBehavior ib : _behaviors)
				ib.initialize(this.getContext(), this, m_fScale);
		}
	}
	
	public void setDrawNote(boolean draw) {
		_drawNote = draw;
	}
	
	/**
	 * When findClass is given, only the direct children of parentView are compared, by fully
	 * qualified class name, and the first match is returned. The search recurses into nested
	 * ViewGroups only when findClass is null.
	 */
	private View iterateChildren(String depth, ViewGroup parentView, String findClass) {
		View returnView = null;
		for(int i = 0; i < parentView.getChildCount(); i++) {
			View v = parentView.getChildAt(i);
			if(findClass != null && v.getClass().getName().equals(findClass)) {
				returnView = v;
				break;
			}
			else if(findClass == null) {
				if(v instanceof ViewGroup) {
					returnView = iterateChildren(depth + " ", (ViewGroup)v, findClass);
					if(returnView != null)
						break;
				}
			}
		}
		return returnView;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		
		// When the view's top lies within the ad's height, the part under the ad is clipped away;
		// with an ad 50 px tall and a view top of 20, drawing starts at y = 30 inside the view.
		if(refreshRate > 0 && _application._servicesManager._adView != null) {
			AdView adview = _application._servicesManager._adView;

			if(getTop() <= adview.getHeight()) {
				Rect rect = new Rect(0, adview.getHeight()-getTop(), canvas.getWidth(), canvas.getHeight());
				canvas.clipRect(rect, Region.Op.INTERSECT);	
			}
		}
		
		Paint pt = new Paint();
		pt.setTypeface(Typeface.create("Calibri", Typeface.NORMAL));
		pt.setAntiAlias(true);
		pt.setColor(m_nColor);
		pt.setTextSize(16 * m_fScale);
		
		if (m_eDisplayMode == DisplayMode.Full) {
			Paint ptNote = new Paint();
			ptNote.setTypeface(Typeface.create("Calibri", Typeface.NORMAL));
			ptNote.setAntiAlias(true);
			ptNote.setColor(android.graphics.Color.DKGRAY);
			ptNote.setTextSize(12 * m_fScale);
			
			// Centres the pin horizontally under the callout and puts it below the callout area,
			// whose height is m_nHeight minus the pin height.
			float left = ((m_nWidth / 2) - (m_MarkerImage.getWidth() / 2));
			float top = m_nHeight - m_MarkerImage.getHeight();
			int halfTop = Math.round(top / 2);
			int off2 = Math.round(2 * m_fScale);
			int off4 = Math.round(4 * m_fScale);
			int off5 = Math.round(5 * m_fScale);
			int off6 = Math.round(6 * m_fScale);
			int off12 = Math.round(12 * m_fScale);
			int off20 = Math.round(20 * m_fScale);
			int off25 = Math.round(25 * m_fScale);
			int off36 = Math.round(36 * m_fScale);
			int off50 = Math.round(50 * m_fScale);
			int off60 = Math.round(60 * m_fScale);
			int off110 = Math.round(110 * m_fScale);
			
			canvas.drawBitmap(m_MarkerImage, left - _xPointerOffset, top, null);
			
			//draw callout
			_calloutOverlay.setBounds(0, 0, m_nWidth, halfTop);
			// Draw order matters: shadow, then body, then the overlay on the top half, then the
			// text panel, each drawn over the one before.
			_calloutShadow.setBounds(off2, 0, m_nWidth, (int)(top));
			_callout.setBounds(0, off2, m_nWidth - off2, (int)(top) - off4);
			_calloutText.setBounds(off50, off4, m_nWidth - off50, (int)(top) - off6);
			
			_calloutShadow.draw(canvas);
			_callout.draw(canvas);
			_calloutOverlay.draw(canvas);
			_calloutText.draw(canvas);
	
			//draw text
			int numChars = pt.breakText(m_sName, true, 180, null);
			String name = m_sName;
			if(name.length() > numChars)
				name = m_sName.substring(0, numChars) + "...";
			canvas.drawText(name, off60, off20, pt);
			
			if(_drawNote) {
				numChars = ptNote.breakText(m_sNote, true, 180, null);
				String note = m_sNote;
				if(note.length() > numChars)
					note = m_sNote.substring(0, numChars) + "...";
				canvas.drawText(note, off60, off36, ptNote);
			}
			
			pt.setColor(m_nColor);
			canvas.drawCircle(off25, off110, off5, pt);
			
			// Behaviors draw after the callout and text, so their output sits on top.
			for(IMarkerBehavior behavior : _behaviors) {
				behavior.draw(canvas);
			}
			
			if (m_eDisplayMode == DisplayMode.Full) {
				canvas.drawBitmap(m_moreImage, m_nWidth - m_moreImage.getWidth() - off12, 5 * m_fScale, null);

				// Shows the navigate icon under the same condition that lets a touch on the left
				// strip request navigation.
				if(_application._servicesManager.navigateEnabled() || (_markerVO != null && _markerVO._myLocation)) {
					canvas.drawBitmap(_navigateImage, off12, off5, null);
				}
			}
		}
		else {
			// In Preview mode the pin fills the view from its origin, with the edit button over it
			// while the marker is selected.
			canvas.drawBitmap(m_MarkerImage, 0, 0, null);
			if(_selected)
				canvas.drawBitmap(_editImage, 0, 0, null);
		}
	}
	
	public void setMoreInfoListener(IMoreInfo delegate) {
		m_Delegate = delegate;
	}

	/**
	 * A null listener is ignored, so only shutdown clears a listener once it has been set.
	 */
	public void setEventsListener(MarkerViewEvents listener) {
		if (listener != null)
			m_EventsListener = listener;
	}
	
	public int getCurrWidth() {
		return m_nWidth;
	}
	
	public int getCurrHeight() {
		return m_nHeight;
	}

	/**
	 * Stores the raw point and mirrors it into the VO. With bTransform set, the point is mapped
	 * through the shared matrix to the screen and moved down by the ad height. The layout is only
	 * updated while a layer is selected.
	 */
	public void setPosition(int nX, int nY, boolean bTransform) {
		x = nX;
		y = nY;
		
		if(_markerVO != null) {
			_markerVO._x = x;
			_markerVO._y = y;
		}
		
		if (bTransform) {
			float[] points = { nX, nY };
			CustomMapView.matrix.mapPoints(points);

			nX = (int) points[0];
			nY = (int) points[1];
			
            if(refreshRate > 0 && _application._servicesManager._adView != null)
                nY += _application._servicesManager._adView.getHeight();
		}
		
		_xPointerOffset = 0;
		CustomMapLayerData layer = _application._servicesManager._mapItemDataManager.getSelectedLayerData();
		
		if(layer != null) {
			int width = layer.getImageWidth();
			// Half the view width, scaled by density, is compared with the layer image width. With
			// width 100, density 2 and x 950 on a 1000-wide image, 950 + 100 = 1050 > 1000, so the
			// offset is -50, and dividing by density gives -25, shifting the view 25 px left while
			// onDraw moves the pin back 25 px.
			if(x + (int)((m_nWidth / 2) * m_fScale) > width)
				_xPointerOffset = width - (x + (int)((m_nWidth / 2) * m_fScale));
			else if((x - (int)((m_nWidth / 2) * m_fScale)) < 0)
				_xPointerOffset = Math.abs(x - (int)((m_nWidth / 2) * m_fScale));
			
			if(_markerVO != null) {
				_markerVO._x = x;
				_markerVO._y = y;
			}
			
			_xPointerOffset = (int) ((float)(_xPointerOffset) / m_fScale);
			m_LayoutParams = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
			// These margins centre the view on the point horizontally and put its bottom edge, the
			// pin tip, on the point.
			m_LayoutParams.leftMargin = nX - (m_nWidth / 2) + _xPointerOffset;
			m_LayoutParams.topMargin = nY - (m_nHeight);
			setLayoutParams(m_LayoutParams);
		}
	}
	
	/**
	 * Returns _lastPoint when set, otherwise x and y, optionally mapped through the shared matrix
	 * into screen coordinates.
	 */
	public Point getMarkerStart(boolean bConvert) {
		int nX = _lastPoint == null ? x : _lastPoint.x;
		int nY = _lastPoint == null ? y : _lastPoint.y;

		if (bConvert) {
			float[] points = { nX, nY };
			CustomMapView.matrix.mapPoints(points);

			nX = (int) points[0];
			nY = (int) points[1];
		}

		return new Point(nX, nY);
	}
	
	public void setColor(int nColor) {
		m_nColor = nColor;
	}
	
	public void setName(String sName) {
		m_sName = sName;
		if(_markerVO != null)
			_markerVO._name = sName;
	}

	public String getName() {
		return m_sName;
	}
	
	public void setNote(String sNote) {
		m_sNote = sNote;
		if(_markerVO != null)
			_markerVO._note = m_sNote;
	}
	
	public String getNote() {
		return m_sNote;
	}

	/**
	 * Maps x and y as the box's top-left corner through the given matrix and tests the strict
	 * interior of the current width and height, so points on an edge are outside.
	 */
	public boolean isPointInside(float inX, float inY, Matrix trans) {
		int nX = x;
		int nY = y;

		float[] points = { nX, nY };
		trans.mapPoints(points);
		nX = (int) points[0];
		nY = (int) points[1];
		
		return (inX > nX && inX < nX + m_nWidth && inY > nY && inY < nY + m_nHeight);
	}

	/**
	 * Compares against the raw map coordinates with no transform applied.
	 */
	public boolean isPointInside(float inX, float inY) {
		int nX = x;
		int nY = y;

		return (inX > nX && inX < nX + m_nWidth && inY > nY && inY < nY + m_nHeight);
	}

	public boolean isShared() {
		return _markerVO._isShared;
	}
	
	/**
	 * Requires an attached MarkerVO for its uuid and layer id, and passes the live behaviors list.
	 */
	public MarkerShareData getMarkerShare() {
		return new MarkerShareData(_application._servicesManager._mapItemDataManager.getCurrentUUID(),
										m_sName,
										m_sNote,
										m_sMarkerImage,
										_markerVO._uuid,
										x,
										y,
										_markerVO._layerId,
										_behaviors);
	}
	
	/**
	 * Divides x and y by the density before XStream writes the whole view, then multiplies them
	 * back. XStream skips the transient fields, so the bitmaps, drawables and listeners are not
	 * written.
	 */
	public String serialize() {
		x = (int)(x / m_fScale);
		y = (int)(y / m_fScale);
		
		XStream xstream = new XStream(new DomDriver());

		String sResult = xstream.toXML(this);
		x = (int)(x * m_fScale);
		y = (int)(y * m_fScale);
		return sResult;
	}

	@Override
	public void matrixChanged() {
		setPosition(x, y, true);
	}

	@Override
	public Point getPoint(boolean bConvert) {
		return getMarkerStart(bConvert);
	}

	@Override
	public int getVertexID() {
		return -1;
	}
	
	@Override
	public boolean isVertex() {
		return false;
	}
	
	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public void InjectLayerID(int layerID) {
		_layerID = layerID;
	}
	
	@Override
	public int getLayerID() {
		return _markerVO == null ? _layerID : _markerVO._layerId;
	}
}
