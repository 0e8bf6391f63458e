/*
 * Holds one panel section: its view, measured heights, visibility and the enter and exit sets it
 * listens to. show() inserts the view at the top of the parent column and starts the enter set.
 * hide() starts the exit set, and when it ends a posted task removes the view, clears visible and
 * reports onHideComplete. A finished enter set reports onShowComplete, and the plugin uses both
 * callbacks to adjust the map offset and to step through a close.
 */
package ObdaRen.Library.DataItem.CustomMap.Pugins;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class MapPluginSection implements Animation.AnimationListener {

	public interface PluginAnimatorListener {
		public void onHideComplete(MapPluginSection section);
		public void onShowComplete(MapPluginSection section);
	}
	
	PluginAnimatorListener _listener;
	
	public String name;
	public int index = 0;
	public ViewGroup group = null;
	//A Holding group to be used when we need the height of a view group that could be gone().
	public ViewGroup heightGroup = null;
	/**
	 * -1 until the section is added.
	 */
	public int height = -1;
	/**
	 * Turns true as soon as show() starts but false only after the exit animation ends, so a
	 * hide() during the exit restarts it.
	 */
	public boolean visible = false;
	
	public static final int Top = 0;
	public static final int Bottom = 1;
	
	
	//Top or Bottom
	public int layout = Bottom;
	
	boolean _isHiding = false;
	
	ViewGroup _parentView;
	ViewGroup _animationView;

	AnimationSet _showAnimation, _hideAnimation;
	
	public int _offset = 0;
	
	public MapPluginSection(ViewGroup parent, ViewGroup animation, AnimationSet show, AnimationSet hide) {

		_parentView = parent;
		_animationView = animation;
		
		_showAnimation = show;
		_showAnimation.setAnimationListener(this);
		
		_hideAnimation = hide;
		_hideAnimation.setAnimationListener(this);
	}
	
	/**
	 * Prefers heightGroup when set; both give the last measured height, not a fresh measurement.
	 */
	public int getHeightOffset() {
		return (heightGroup != null) ? heightGroup.getMeasuredHeight() : group.getMeasuredHeight();
	}
	
	public void setOnAnimatorListener(PluginAnimatorListener listener) {
		_listener = listener;
	}
	
	public void clear() {
		_parentView = null;
		_animationView = null;
		
		_showAnimation = null;
	
		_hideAnimation = null;
		
		_listener = null;
	}
	
	public boolean show() {
		boolean result = false;
		if (!visible) {
			_isHiding = false;
			_parentView.removeView(_animationView);
			// Index 0 puts the most recently shown section above the others in the vertical
			// column.
			_parentView.addView(_animationView, 0);
			_animationView.startAnimation(_showAnimation);
			visible = true;
			result = true;
		}
		return result;
	}
	
	public boolean hide() {
		boolean result = false;
		if (visible) {
			_isHiding = true;
			_animationView.startAnimation(_hideAnimation);
			result = true;
		}
		return result;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// _isHiding, set by the last show() or hide(), tells which of the two sets ended.
		if (_isHiding) {
			_parentView.post(new Runnable() {
		           public void run() {
		        	   _parentView.removeView(_animationView);
		        	   visible = false;
		        	   if (_listener != null) {
		        		   _listener.onHideComplete(MapPluginSection.this);;
		        		   
		        	   }
		           }
		         });
		} else {
			_parentView.post(new Runnable() {
				   public void run() {
					   if (_listener != null) {
						   _listener.onShowComplete(MapPluginSection.this);
					   }
		           }
		         });
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}


}
