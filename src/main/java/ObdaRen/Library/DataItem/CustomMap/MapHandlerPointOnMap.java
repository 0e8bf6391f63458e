/*
 * Keeps one draggable marker on a map layout and moves it to where the user taps. The newMarker
 * overloads and setExistingMarkerMovable attach or adopt the marker, make it the current one and
 * turn placement on. onTouch maps the touch through the inverse map matrix and treats a small
 * movement between down and up as a tap. On a tap it either moves the marker and reports
 * pointChange, or, with placement off or no marker, asks the delegate's newPoint. Clicking the
 * marker turns placement off and reports pointSet. The detach methods turn placement off and
 * return the marker with its saved name and note.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;
import com.obdaren.vo.MarkerVO;

/**
 * Used to display a marker that is draggable on the map
* @file MapHandlerPointOnMap.java
* @class MapHandlerPointOnMap
 */

public class MapHandlerPointOnMap implements IMapTouchHandler, ILocationProvider, ShutdownListener 
{
	private static final String TAG="MapHandlerPointOnMap";
	ObdaRenApplication _application = ObdaRenApplication.getInstance();
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, taken before inverse mapping, so the tap
	 * test on ACTION_UP is measured in screen pixels.
	 */
	int m_nDownX = 0;
	int m_nDownY = 0;
	int m_nPointTracker = -1;
	ViewGroup m_MainLayout = null;
	MarkerView m_Marker = null;
	/**
	 * When true, a tap moves the marker; when false, a tap goes to the delegate's newPoint.
	 * enable, disable and setPoints change it, and clicking the marker clears it.
	 */
	boolean m_bSetPoints = false;
	IPointOnMapDelegate m_Delegate;
	/**
	 * Last point in map coordinates; onTouch, onClick and the third newMarker overload pass it to
	 * the delegate.
	 */
	Point m_CurrentPoint = null;
	float m_fScale;
	/**
	 * Name and note captured by setExistingMarkerMovable; the detach methods write them back onto
	 * the marker and then reset them to empty.
	 */
	String _markerName = "";
	String _markerNote = "";

	public MapHandlerPointOnMap(ViewGroup mainLayout)
	{
		m_MainLayout = mainLayout;
		// Registering lets the shutdown registry call shutdown, which releases the layout, marker,
		// delegate and point.
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_fScale = 1;
	}
	
	public void shutdown()
	{
		try 
		{
			// Removes every child of the layout, not only the marker, before the references are
			// dropped; any exception is reported to Flurry by class name only.
			m_MainLayout.removeAllViews();
			m_MainLayout = null;
			m_Marker = null;
			m_Delegate = null;
			m_CurrentPoint = null;
		}
		catch (Exception ex)
		{
				FlurryAgent.onError(TAG, "", ex.getClass().getName());
		} 
	}
	
	
	public void setView(ViewGroup parent)
	{
		// When the layout changes, the current marker is removed from the old one but not added to
		// the new one, and m_Marker still refers to it.
		if (m_MainLayout != parent)
		{
			if (m_Marker != null)
				m_MainLayout.removeView(m_Marker);
			m_MainLayout = parent;
		}
	}

	/**
	 * Needs m_MainLayout to be set, as it supplies the context and receives the view, so this
	 * cannot follow shutdown.
	 */
	public MarkerView newMarker(long markerVoId, MarkerView.DisplayMode mode)
	{
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_Marker = new MarkerView(m_MainLayout.getContext(), markerVoId);
		
		m_Marker.setOnClickListener(onClick);
		m_Marker.setMode(mode);
		m_Marker.select(true);
		// Until the first tap the current point is the marker's own start point rather than a
		// touched position.
		m_CurrentPoint = m_Marker.getMarkerStart(true);
		
		m_MainLayout.addView(m_Marker);
		
		enable();
		
		return m_Marker;
	}
	
	public MarkerView newMarker(MarkerVO vo, MarkerView.DisplayMode mode)
	{
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_Marker = new MarkerView(m_MainLayout.getContext(), vo);
		
		m_Marker.setOnClickListener(onClick);
		m_Marker.setMode(mode);
		m_Marker.select(true);
		m_CurrentPoint = m_Marker.getMarkerStart(true);
		
		m_MainLayout.addView(m_Marker);
		
		enable();
		
		return m_Marker;
	}
	
	public MarkerView newMarker(MarkerVO vo, MarkerView.DisplayMode mode, Point pt)
	{
		// This overload enables placement first and reports pointChange before the marker is
		// attached; it needs a delegate to be set, and it reports the point it was given.
		enable();
		
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_Marker = new MarkerView(m_MainLayout.getContext(), vo);
		
		m_Marker.setOnClickListener(onClick);
		m_Marker.setMode(mode);
		m_Marker.select(true);
		// The marker receives pt with its third argument set to true, while m_CurrentPoint keeps
		// pt's x and y unchanged.
		m_Marker.setPosition(pt.x,pt.y,true);
		m_CurrentPoint = new Point(pt.x,pt.y);

		m_Marker.invalidate();
		m_MainLayout.invalidate();
		m_Delegate.pointChange(m_CurrentPoint);
		
		m_MainLayout.addView(m_Marker);
		
		return m_Marker;
	}
	
	/**
	 * Builds a Full-mode marker with fixed style strings, sets name, note and position (passing
	 * bConvert through), then attaches it and enables placement; unlike the other overloads it
	 * does not register with the shutdown registry.
	 */
	public MarkerView newMarker(String sName, String sNote,int x, int y, boolean bConvert)
	{
		m_Marker = new MarkerView(m_MainLayout.getContext(), "red", "mapcallout", "defaultuser");
		
		m_Marker.setOnClickListener(onClick);
		m_Marker.setMode(MarkerView.DisplayMode.Full);
		m_Marker.setName(sName);
		m_Marker.setNote(sNote);
		m_Marker.setPosition(x,y,bConvert);
		m_Marker.select(true);
		m_CurrentPoint = m_Marker.getMarkerStart(true);
	
		m_MainLayout.addView(m_Marker);
		
		enable();
		
		return m_Marker;
	}
	
	public void setVisibility(int visibility)
	{
		if (m_Marker != null)
			m_Marker.setVisibility(visibility);
	}
		
	/**
	 * Adopts a marker that is already on the layout, so nothing is added here. It saves the name
	 * and note for the detach methods to restore.
	 */
	public void setExistingMarkerMovable(MarkerView view)
	{		
		m_Marker = view;
		m_CurrentPoint = m_Marker.getMarkerStart(true);
		enable();
		_markerName = view.getName();
		_markerNote = view.getNote();
		view.invalidate();
		// Invokes the marker's matrixChanged handling directly, without any change to a matrix.
		view.matrixChanged();
		m_Marker.setOnClickListener(onClick);
		
		m_Marker.select(true);
	}
	
	public MarkerView getMarker()
	{
		return m_Marker;
	}
	
	/**
	 * Placement is turned off first so later taps go to newPoint. Returns null when there is no
	 * marker; otherwise the marker is taken out of the layout and deselected.
	 */
	public MarkerView detachMarkerRemoveFromParent()
	{
		disable();
		
		MarkerView tmpMarker=null;
		if (m_Marker != null) {
			m_MainLayout.removeView(m_Marker);
			tmpMarker = m_Marker;
			m_Marker = null;
			
			// Restores the name only when one was captured, then clears it so the next marker does
			// not inherit it.
			if (_markerName != "")
			{
				tmpMarker.setName(_markerName);
				_markerName = "";
			}
			
			if (_markerNote != "")
			{
				tmpMarker.setNote(_markerNote);
				_markerNote = "";
			}
			
			tmpMarker.select(false);
		}
		return tmpMarker;
	}
	
	/**
	 * Same hand-back as detachMarkerRemoveFromParent, but the marker view stays in the layout.
	 */
	public MarkerView detachMarkerLeaveWithParentParent()
	{
		disable();
		MarkerView tmpMarker=null;
		if (m_Marker != null) {
			tmpMarker = m_Marker;
			m_Marker = null;
			
			if (_markerName != "")
			{
				tmpMarker.setName(_markerName);
				_markerName = "";
			}
			
			if (_markerNote != "")
			{
				tmpMarker.setNote(_markerNote);
				_markerNote = "";
			}
			
			tmpMarker.select(false);
		}
		return tmpMarker;
	}
	
	public void setDelegate(IPointOnMapDelegate delegate)
	{
		m_Delegate = delegate;
	}
	
	public void enable()
	{
		m_bSetPoints = true;
	}
	
	public void disable()
	{
		m_bSetPoints = false;
	}
	
	public void setPoints(boolean bSetpoints)
	{
		m_bSetPoints = bSetpoints;
	}
	
    View.OnClickListener onClick = new View.OnClickListener() {     
        @Override
        public void onClick(View v) {
        	// A click on the marker ends placement and confirms the current point; nothing is
        	// reported when there is no delegate or no point yet.
        	m_bSetPoints = false;
            if ((m_Delegate != null) && (m_CurrentPoint != null))
            	m_Delegate.pointSet(m_CurrentPoint);

        }
    };
	   
	/**
	 * Returns false only when a tap moved the marker, the delegate's newPoint answer on other
	 * taps, and true otherwise. Example: down at (100,200) and up at (112,195) gives differences
	 * 12 and 5, both under 20, so it is a tap; up at (130,200) gives 30 and is ignored.
	 */
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean bRet = true;
		int nX = (int)event.getX();
		int nY = (int)event.getY();
		int nPreX = nX;
		int nPreY = nY;
		
		float ptf[] = new float[2];
		ptf[0] = nX;
		ptf[1] = nY;		
		// Converts screen to map coordinates; nPreX and nPreY keep the screen values for the tap
		// test.
		CustomMapView.inverseMatrix.mapPoints(ptf);
		nX =  (int) ptf[0];
		nY = (int) ptf[1];
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_nDownX = nPreX;
			m_nDownY = nPreY;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			//eat the event if the user moves too much, to discourage
			//zooming and panning from also setting points on the map
			if (Math.abs(nPreX - m_nDownX) < 20 && Math.abs(nPreY - m_nDownY) < 20)
			{
				AdView adview = null;
				if (_application._servicesManager._adView != null) {
					adview = _application._servicesManager._adView;
					// Shifts the map y by the ad height converted to map units; a 50-pixel ad at
					// scale 2 moves the point up by 25.
					nY -= adview.getHeight()/CustomMapView.current_scale;
				}			
				
				// Updated on every tap, including taps that only reach newPoint.
				m_CurrentPoint = new Point(nX,nY);

				if (m_bSetPoints && m_Marker != null)
				{
						m_Marker.setPosition(nX, nY, true);
						m_Marker.invalidate();
						m_MainLayout.invalidate();
						// The delegate must be set before taps arrive, as it is called here
						// without a check.
						m_Delegate.pointChange(m_CurrentPoint);
					
					bRet = false;	
				}
				else
				{
					bRet = m_Delegate.newPoint(m_CurrentPoint);
				}
			}
		}
		else
		{
			int nAction = event.getAction();
		}
				
		return bRet;
	}

	public void invalidate()
	{
		if (m_Marker != null)
		{
			m_Marker.invalidate();
			m_MainLayout.invalidate();
		}
	}

	/**
	 * These location-provider methods read from the current marker, so they need one attached; -1
	 * and false mark this provider as not a vertex.
	 */
	@Override
	public String getDisplayName() {
		return m_Marker.getName();
	}

	@Override
	public Point getPoint(boolean bConvert) {
		return m_Marker.getPoint(bConvert);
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
	public void InjectLayerID(int layerID) {
		m_Marker.InjectLayerID(layerID);
		
	}

	@Override
	public int getLayerID() {
		return m_Marker.getLayerID();
	}

}
