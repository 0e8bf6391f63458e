/*
 * A marker behavior that shows a countdown on the marker. initialize hides the marker's note, sets
 * the expiry 1,000,000 ms ahead and registers a 5000 ms timer. Each tick posts mProcessTimer to
 * the application handler, which recomputes the remaining time and invalidates the marker so that
 * draw paints the new text. _expTime is not transient and is kept by serialization; the displayed
 * text is transient and is only set by initialize and the runnable.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import ObdaRen.Library.TimerService;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.obdaren.knotmaps.ObdaRenApplication;

public class MarkerBehaviorTimer extends IMarkerBehavior
{
    //**********************************************************************************************
    // Members
    //**********************************************************************************************
    Time _expTime = new Time();
    transient String _TimeRemaining;

    transient TimerService.TimerServiceListener onTimer = new TimerService.TimerServiceListener()
    {
        @Override
        public void onTimer()
        {
            // Posting moves the update onto the handler's thread, away from the thread that
            // delivers the timer callback.
            ObdaRenApplication.getInstance()._servicesManager._handler.post(mProcessTimer);
        }
    };

    final transient Runnable mProcessTimer = new Runnable()
    {
        @Override
        public void run()
        {
            Time currTime = new Time();
            currTime.setToNow();
            // formatElapsedTime expects seconds
            _TimeRemaining = DateUtils.formatElapsedTime(Math.max(0L, (_expTime.toMillis(false) - currTime.toMillis(false)) / 1000));
            _Marker.invalidate();
        }
    };

    //**********************************************************************************************
    // Constructor
    //**********************************************************************************************
    public MarkerBehaviorTimer()
    {

    }

    public MarkerBehaviorTimer(Context context, MarkerView marker, float fScale)
    {
        initialize(context, marker, fScale);
    }

    //**********************************************************************************************
    // Interface methods
    //**********************************************************************************************
    public void initialize(Context context, MarkerView marker, float fScale)
    {
        super.initialize(context, marker, fScale);
        marker.setDrawNote(false);
        _expTime = new Time();
        _expTime.setToNow();
        // 1,000,000 ms is 1000 s, so the countdown starts at 16:40.
        _expTime.set(_expTime.toMillis(false) + 1000000);
        // The text shows "00:00" until the first tick, up to 5000 ms later.
        _TimeRemaining = DateUtils.formatElapsedTime(0);
        _Marker.invalidate();

        // Attaches a 5000 ms timer, detaching it first so that a second initialize does not
        // attach it twice.
        ObdaRenApplication.getInstance()._servicesManager._timerServices.remove(5000, onTimer);
        ObdaRenApplication.getInstance()._servicesManager._timerServices.attach(5000, onTimer);
    }

    public boolean draw(Canvas canvas)
    {
        // The Paint is created on each draw. Green text at size 20 × scale is drawn with its
        // baseline at (15, 65) × scale, and the event is never consumed.
        Paint pt = new Paint();
        pt.setTypeface(Typeface.create("Calibri", Typeface.NORMAL));
        pt.setAntiAlias(true);
        pt.setColor(Color.GREEN);
        pt.setTextSize(20 * _scale );
        canvas.drawText(_TimeRemaining, 15 * _scale , 65 * _scale , pt );
        return false;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // Touches pass through to the marker unchanged.
        return false;
    }

}
