/*
 * Runs a show and a hide animation on one child view of a parent. show() re-adds the child as the
 * parent's last child and starts the show set, and hide() starts the hide set. When a hide ends, a
 * posted task removes the child from the parent.
 */
package ObdaRen.Library.DataItem.CustomMap.Pugins;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class MapPanelPluginAnimator implements Animation.AnimationListener {

	public interface PluginAnimatorListener {
		public void onHodeComplete(ViewGroup group);
		public void onShowComplete(ViewGroup group);
	}
	
	PluginAnimatorListener _listener;
	
	/**
	 * Tells onAnimationEnd which of the two sets it listens to has finished.
	 */
	boolean _isHiding = false;
	
	ViewGroup _parentView;
	ViewGroup _animationView;

	AnimationSet _showAnimation, _hideAnimation;
	
	public MapPanelPluginAnimator(ViewGroup parent, ViewGroup animation, AnimationSet show, AnimationSet hide) {

		_parentView = parent;
		_animationView = animation;
		
		_showAnimation = show;
		_showAnimation.setAnimationListener(this);
		
		_hideAnimation = hide;
		_hideAnimation.setAnimationListener(this);
	}
	
	/**
	 * Drops all references; show and hide must not be called after this.
	 */
	public void clear() {
		_parentView = null;
		_animationView = null;
		
		_showAnimation = null;
	
		_hideAnimation = null;
		
		_listener = null;
	}
	
	public void show() {
		_isHiding = false;
		// Removing first keeps addView from throwing when the child is already attached to this
		// parent.
		_parentView.removeView(_animationView);
		_parentView.addView(_animationView);
		// The show and hide animations both run on the child.
		_animationView.startAnimation(_showAnimation);
	}
	
	public void hide() {
		_isHiding = true;
		_animationView.startAnimation(_hideAnimation);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (_isHiding) {
			_parentView.post(new Runnable() {
		           public void run() {
		        	   _parentView.removeView(_animationView);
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
