/*
 * A marker behavior that links a marker to a web page. In Full mode, draw paints a "more" arrow in
 * the marker's top-right corner, and a touch release on that arrow starts ActivityHtml with the
 * url as the "url" extra. url is the only non-transient field, so it is the only one that survives
 * serialization. The bitmap and scale are rebuilt by initialize, which the no-argument constructor
 * leaves to the caller.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.obdaren.activities.ActivityHtml;
import com.obdaren.knotmaps.ObdaRenApplication;

public class MarkerBehaviorHtmlView extends IMarkerBehavior
{
    //**********************************************************************************************
    // Members
    //**********************************************************************************************
    transient Bitmap m_moreImage;
    public String url;

    /**
     * Copy of fScale used by onTouch; draw uses the inherited _scale instead.
     */
    transient float scale;


    //**********************************************************************************************
    // Constructor
    //**********************************************************************************************
    public MarkerBehaviorHtmlView()
    {
    }

    public MarkerBehaviorHtmlView(Context context, MarkerView marker, float fScale, String sUrl)
    {
        // url is set before initialize, so the behavior is complete once the constructor returns.
        url = sUrl;
        initialize(context, marker, fScale);
    }

    //**********************************************************************************************
    // Interface methods
    //**********************************************************************************************
    public void initialize(Context context, MarkerView marker, float fScale)
    {
        super.initialize(context, marker, fScale);
        int nMoreID = ObdaRenApplication.getInstance()._servicesManager._resourceManager.getDrawableID("morearrow");
        m_moreImage = BitmapFactory.decodeResource(context.getResources(), nMoreID);
        scale = fScale;
    }

    public boolean draw(Canvas canvas)
    {
        boolean bUseFullEvent = false;
        if (_Marker.getMode() == MarkerView.DisplayMode.Full)
        {
            // For example, with a marker width of 200, a bitmap width of 32 and a scale of 2, the
            // arrow's left edge is at 200 - 32 - 24 = 144 and its top at 20. The return value
            // stays false, so drawing never consumes an event.
            canvas.drawBitmap(m_moreImage, _Marker.getWidth() - m_moreImage.getWidth() - 12 * _scale , 10 * _scale , null);
        }
        return bUseFullEvent;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        boolean bUseFullEvent = false;

        if (_Marker.getMode() == MarkerView.DisplayMode.Full)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                float x = event.getX();
                float y = event.getY();

                // Check for hit,
                float imageX = _Marker.getWidth() - m_moreImage.getWidth() - 12 * scale;
                float imageY = 10 * scale;
                // The left edge and bottom edge of this test match where draw places the arrow.
                // The test has no right or top bound.
                if ((x >= imageX) && (y < imageY + m_moreImage.getHeight()))
                {
                    Intent i = new Intent(_Context, ActivityHtml.class);
                    i.putExtra("url", url);
                    // _Context must be an Activity here, or the cast throws ClassCastException.
                    Activity activity = ((Activity)_Context);
                    activity.startActivity(i);
                    bUseFullEvent = true;
                }
            }
        }

        return bUseFullEvent;
    }

}
