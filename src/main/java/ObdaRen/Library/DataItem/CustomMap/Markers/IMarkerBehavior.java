package ObdaRen.Library.DataItem.CustomMap.Markers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

// wraps additional behaviours of a marker such as drawing and touch
// modular behaviour or Strategy pattern
// allows for sequential handling 
public abstract class IMarkerBehavior {

	/**
	 * These fields are transient, so serialization skips them; initialize must set them again.
	 */
	protected transient  Context _Context;
	protected transient  MarkerView _Marker;
	
	protected transient float _scale;
	
	public IMarkerBehavior(Context context, MarkerView marker)
	{
		_Context= context;
		_Marker = marker;
	}
	
	/**
	 * A no-argument constructor for behaviors set up later through initialize.
	 */
	public IMarkerBehavior()
	{
		
	}
	
	public void initialize(Context context, MarkerView marker, float fScale)
	{
		_Context= context;
		_Marker = marker;
		_scale  =fScale;
	}
	
	// draw method per marker
	// currently simply draw canvas graphics over it
	// all items should subclass
	public abstract boolean draw(Canvas canvas);
	// touch per marker
	// at the moment, we want default behaviour first
	// if we wanted to replace base behaviour, then last order
	public abstract boolean onTouch(View view, MotionEvent event);
}
