/*
 * A marker behavior that, on a touch release over a marker's top-right corner while the marker is
 * in Full mode, plays a pulse that scales the marker up and back around its centre. initialize
 * loads the "morearrow" bitmap, whose size sets the touch area, and builds the animation set. The
 * fields are transient and are therefore rebuilt by initialize, which the no-argument constructor
 * leaves for the caller to run before draw or onTouch.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.obdaren.knotmaps.ObdaRenApplication;

public class MarkerBehaviorAnimation extends IMarkerBehavior
{
    transient Bitmap m_moreImage;

    transient AnimationSet  m_StartAnimation = null;
    transient AnimationSet  m_EndAnimation = null;

    transient Animation.AnimationListener animListener = new Animation.AnimationListener()
    {
        public void onAnimationEnd(Animation animation)
        {
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };

    //**********************************************************************************************
    // Constructor
    //**********************************************************************************************
    public MarkerBehaviorAnimation()
    {

    }

    public MarkerBehaviorAnimation(Context context, MarkerView marker, float fScale)
    {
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

        // Passing true makes the child animations share the set's AccelerateInterpolator, and
        // ZORDER_TOP draws the marker above its siblings while it animates.
        m_StartAnimation = new AnimationSet(true);
        Animation anim;

        m_StartAnimation.setInterpolator(new AccelerateInterpolator());
        m_StartAnimation.setZAdjustment(Animation.ZORDER_TOP);

        // Set expansion of marker
        anim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setRepeatCount(5);
        m_StartAnimation.addAnimation(anim);

        // Set shrink of marker
        anim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        // The 300 ms offset starts the shrink when the first expansion run ends.
        anim.setStartOffset(300);
        m_StartAnimation.addAnimation(anim);
    }

    /**
     * Draws nothing and never consumes the event.
     */
    public boolean draw(Canvas canvas)
    {
        boolean bUseFullEvent = false;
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
                float imageX = _Marker.getWidth() - m_moreImage.getWidth() - 12 * _scale;
                float imageY = 10 * _scale;
                if ((x >= imageX) && (y < imageY + m_moreImage.getHeight()))
                {
                    _Marker.startAnimation(m_StartAnimation);
                    bUseFullEvent = true;
                }
            }
        }
        return bUseFullEvent;
    }
}
