package ObdaRen.Library;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * Layout animations for panels; the mirror of UIBarLayout.setLayoutAnim_slidedownfromtop.
 */
public class AnimUtils {

	/**
	 * Gives each child added to panel a fade-in of 100 ms and a 500 ms slide up from one full
	 * child height below its slot, staggered by a quarter of an animation duration.
	 */
	public static void setLayoutAnim_slideupfrombottom(ViewGroup panel, Context ctx)
	{
	    // true makes the fade and the slide share one interpolator.
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(100);
	    set.addAnimation(animation);

	    // Y runs from 1.0 of the child's own height down to 0, so each child rises from just below
	    // its slot.
	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
	        Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f
	  );
	    animation.setDuration(500);
	    set.addAnimation(animation);

	    // The set lasts as long as its longest part, 500 ms, so a 0.25 delay starts each child 125
	    // ms after the one before.
	    LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
	    panel.setLayoutAnimation(controller);
	}
}
