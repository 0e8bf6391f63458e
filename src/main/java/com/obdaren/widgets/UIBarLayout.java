/*
 * Builds a full-screen container with an optional top nav bar, an optional bottom tool bar and a
 * content view (_mainView) stretched between them, and lets callers put buttons and images into
 * left, right and center slots of either bar. The constructor creates each bar only when it is
 * enabled, so every title and add method needs its bar to exist first. Each add method builds a
 * view, attaches it to a bar or slot, and returns an IUIBarLayoutData wrapper that can swap its
 * pressed and released drawables and detach or reattach it. A progress dialog and two scale
 * animations for the nav bar are set up once, at construction.
 */
package com.obdaren.widgets;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.ArrayList;

public class UIBarLayout extends RelativeLayout {

	
	//services
	private final ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;

	/**
	 * Top bar; null when the constructor got navBarEnable false, which is what the null checks in
	 * showNavBar and hideNavBar guard against.
	 */
	RelativeLayout _navBar;
	/**
	 * Three horizontal slots inside _navBar, pinned left, pinned right and centered; they are
	 * created only together with the nav bar.
	 */
	LinearLayout _navBarLeft;
	LinearLayout _navBarRight;
	LinearLayout _navBarCenter;
	/**
	 * Bottom bar, created only when toolBarEnabled is true; its three slots below use the same
	 * left, right and center placement.
	 */
	RelativeLayout _toolBar;
	
	
	LinearLayout _toolBarRight;
	LinearLayout _toolBarLeft;
	LinearLayout _toolBarCenter;

	
	
	boolean testtoogle = true;
	
	/**
	 * The single title view, which setTitleLeft and setTitleCenter move between the left and
	 * center nav slots.
	 */
	TextView _title;
	
	ArrayList<UIBarLayoutImageData> _navBarArray = new ArrayList<UIBarLayoutImageData>();

	/**
	 * Content area for callers; its layout rules place it below the nav bar and above the tool bar
	 * when those exist, and otherwise it fills the parent.
	 */
	public RelativeLayout _mainView;

	/**
	 * One dialog per layout, horizontal style and not cancelable by the user, so within this class
	 * only dismissDialog closes it after showProgress.
	 */
	ProgressDialog _progressDialog;
	
	/**
	 * Fixed pixel heights of the bars, passed straight into their LayoutParams.
	 */
	int _toolBarHeight;
	int _navBarHeight;
	
	
	
	
	/**
	 * Gives each child of panel an entrance in which it fades in over 100 ms while sliding down
	 * into place over 500 ms; the controller staggers the children so they do not all start
	 * together.
	 */
	public static void setLayoutAnim_slidedownfromtop(ViewGroup panel, Context ctx)
	{
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = null;
	    animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(100);
	    set.addAnimation(animation);

	    // Y moves from -1.0 to 0.0 of the child's own height, so a 40 pixel tall child starts 40
	    // pixels above its final spot; X stays fixed.
	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,            
	        Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f            
	  );
	    animation.setDuration(500);
	    set.addAnimation(animation);

	    // The 0.25 delay is a fraction of the animation's duration and is applied to each child in
	    // turn.
	    LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
	    panel.setLayoutAnimation(controller);
	}
	
	/**
	 * Builds the nav bar, then the tool bar, then the content view. The content view is added last
	 * and takes BELOW and ABOVE rules from whichever bars were created: with both bars and heights
	 * 40 and 80, it gets the parent height minus 120 pixels.
	 */
	public UIBarLayout(Context context, boolean navBarEnable, int navbar_height, boolean toolBarEnabled, int toolbar_height) {
		super(context);

		_progressDialog = new ProgressDialog(context);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setMessage("Loading...");
        _progressDialog.setCancelable(false);
        
        
		_navBarHeight = navbar_height;
		_toolBarHeight = toolbar_height;
		
		_mainView = new RelativeLayout(context);

		// One params object for the main view, filled in by both bar branches and applied only at
		// the end.
		RelativeLayout.LayoutParams mainViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		

		
		// One pixel of inner padding on every side of each bar.
		int paddingWidth =1;
		
		if(navBarEnable ==true)
		{
			_navBar = new RelativeLayout(context);
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, _navBarHeight);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			_navBar.setLayoutParams(relativeLayoutParams);
			_navBar.setBackgroundColor(Color.DKGRAY);
			// The id must be set before the BELOW rule below reads it with getId; the two bars use
			// different ids so the BELOW and ABOVE rules each point at the right sibling.
			_navBar.setId(0x409);
			_navBar.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth );
			
			
			_title = new TextView(context);
			_title.setText("");
			_title.setTextColor(Color.WHITE);
			_title.setTextSize(16.0f);
			_title.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			// This drawable replaces the dark gray color set above as the bar background.
			_navBar.setBackgroundDrawable(_services._resourceManager.getDrawable("gradient_black_fade"));
			
			mainViewLayoutParams.addRule(RelativeLayout.BELOW, _navBar.getId());
			
			
			_navBarRight = new LinearLayout(context);
			_navBarLeft = new LinearLayout(context);
			_navBarCenter = new LinearLayout(context);
			
			
			
			// Each nav slot gets the slide-down layout animation, so the slot's children fade and
			// slide in when that layout animation runs.
			setLayoutAnim_slidedownfromtop(_navBarRight, context);
			setLayoutAnim_slidedownfromtop(_navBarLeft, context);
			setLayoutAnim_slidedownfromtop(_navBarCenter, context);
			
			
			RelativeLayout.LayoutParams linear_navbarLeftLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linear_navbarLeftLayoutParams.addRule(ALIGN_PARENT_LEFT);
			linear_navbarLeftLayoutParams.addRule(CENTER_VERTICAL);
			
			_navBarLeft.setLayoutParams(linear_navbarLeftLayoutParams);

			RelativeLayout.LayoutParams linear_navbarRightLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linear_navbarRightLayoutParams.addRule(ALIGN_PARENT_RIGHT);
			linear_navbarRightLayoutParams.addRule(CENTER_VERTICAL);
			
			_navBarRight.setLayoutParams(linear_navbarRightLayoutParams);
			

			RelativeLayout.LayoutParams linear_navbarCenterLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linear_navbarCenterLayoutParams.addRule(CENTER_IN_PARENT);
			
			_navBarCenter.setLayoutParams(linear_navbarCenterLayoutParams);

			
			// Must run after the slots exist, because it removes and adds _title in _navBarLeft
			// and _navBarCenter; the title starts centered at size 16.
			setTitleCenter(16);
			
			
			
			// The slots are added right, left, then center; in a RelativeLayout later children
			// draw over earlier ones, so where they overlap the center slot is drawn on top.
			_navBar.addView(_navBarRight);
			_navBar.addView(_navBarLeft);
			_navBar.addView(_navBarCenter);
			
			
			
			
			addView(_navBar);
		}
		
		if(toolBarEnabled==true)
		{
			
			_toolBar = new RelativeLayout(context);
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, _toolBarHeight);
			// Pinned to the bottom edge at the fixed tool bar height.
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			_toolBar.setLayoutParams(relativeLayoutParams);
			_toolBar.setBackgroundColor(Color.DKGRAY);

			_toolBar.setId(0x40a);
			_toolBar.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth );
			_toolBar.setBackgroundDrawable(_services._resourceManager.getDrawable("gradient_black_fade"));

			// Together with the BELOW rule from the nav branch, this bounds the content view by
			// both bars.
			mainViewLayoutParams.addRule(RelativeLayout.ABOVE, _toolBar.getId());
			
			
			_toolBarRight = new LinearLayout(context);
			_toolBarLeft = new LinearLayout(context);
			_toolBarCenter = new LinearLayout(context);
			
			RelativeLayout.LayoutParams linear_toolbarLeftLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linear_toolbarLeftLayoutParams.addRule(ALIGN_PARENT_LEFT);
			linear_toolbarLeftLayoutParams.addRule(CENTER_VERTICAL);
			_toolBarLeft.setLayoutParams(linear_toolbarLeftLayoutParams);

			RelativeLayout.LayoutParams linear_toolbarRightLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linear_toolbarRightLayoutParams.addRule(ALIGN_PARENT_RIGHT);
			linear_toolbarRightLayoutParams.addRule(CENTER_VERTICAL);
			_toolBarRight.setLayoutParams(linear_toolbarRightLayoutParams);

			RelativeLayout.LayoutParams linear_toolbarCenterLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linear_toolbarCenterLayoutParams.addRule(CENTER_IN_PARENT);
			_toolBarCenter.setLayoutParams(linear_toolbarCenterLayoutParams);
			
			
			
			_toolBar.addView(_toolBarRight);
			_toolBar.addView(_toolBarLeft);
			_toolBar.addView(_toolBarCenter);
			
			addView(_toolBar);

		}
		
			// Applied only after both optional rules were added; the main view is added after the
			// bars, so it is the last child.
			_mainView.setLayoutParams(mainViewLayoutParams);
			addView(_mainView);

			
			
			// Builds the show and hide animation sets that showNavBar and hideNavBar start.
			initAnimations();
			
			testtoogle = true;
		
	}
	
	
	public void showProgress()
	{
		
		_progressDialog.show();
	}
	
	public void dismissDialog()
	{
		_progressDialog.dismiss();
	}
	
	/**
	 * Shorthand with a 40 pixel nav bar and an 80 pixel tool bar; it is private, so only this
	 * class can call it.
	 */
	private UIBarLayout(Context context, boolean topEnable,boolean bottomEnbale ) {
		this(context,topEnable, 40, bottomEnbale, 80 );
	}
	
	/**
	 * Moves the title into the left nav slot at the given size. Removing it from both slots first
	 * means it never has two parents, because addView fails for a view attached elsewhere. Needs
	 * the nav bar enabled, since _title and the slots are null otherwise.
	 */
	public void setTitleLeft( int size)
	{
		_title.setTextSize(size);
		
		_navBarLeft.removeView(_title);
		_navBarCenter.removeView(_title);

		_navBarLeft.addView(_title);

		
	}
	
	
	/**
	 * Same as setTitleLeft but for the center slot; repeated calls work because removeView on a
	 * slot that does not hold the title changes nothing.
	 */
	public void setTitleCenter( int size)
	{
		_title.setTextSize(size);
		_navBarLeft.removeView(_title);
		_navBarCenter.removeView(_title);

		_navBarCenter.addView(_title);
		
	}
	
	  /**
	   * Although named for the tool bar, these sets are started only on _navBar, by showNavBar and
	   * hideNavBar.
	   */
	  AnimationSet _hideToolBarAnimSet;
	  AnimationSet _showToolBarAnimSet;
	  
	  
	  private void initAnimations()
	  {
		_showToolBarAnimSet = new AnimationSet(true);
		_showToolBarAnimSet.setInterpolator(new AccelerateInterpolator());
		// The value 1 is Animation.ZORDER_TOP, so the animated bar draws above its siblings while
		// the animation runs.
		_showToolBarAnimSet.setZAdjustment(1);
	
		
				// X stays at 1.0 while Y grows from 0 to 1 around a pivot at the bar's
				// bottom-right corner, so over 350 ms the bar grows upward from its bottom edge.
				ScaleAnimation s = new ScaleAnimation(
					 1.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,1.0f);
				s.setDuration(350);
				_showToolBarAnimSet.addAnimation(s);
				_showToolBarAnimSet.setFillAfter(true);
		
	
		
		_hideToolBarAnimSet = new AnimationSet(true);
		_hideToolBarAnimSet.setInterpolator(new AccelerateInterpolator());
		_hideToolBarAnimSet.setZAdjustment(1);
		
			  
				 // The reverse of the show scale: Y shrinks from 1 to 0 toward the bottom edge.
				 s = new ScaleAnimation(
					 1.0f, 1.0f, 1.0f, 0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,1.0f);
				 		s.setDuration(350);
				 		_hideToolBarAnimSet.addAnimation(s);
				 		// Fill-after keeps the bar collapsed once hidden; only the drawing is
				 		// scaled, so the bar still takes up its layout space.
				 		_hideToolBarAnimSet.setFillAfter(true);
		 
		  
		  
	  }
	  

	/**
	 * Splits mainLayout into a gradient top half and a solid black bottom half, each (height -
	 * 2*padding)/2 pixels tall with integer division; height 40 and padding 1 give 19 pixels each,
	 * and height 41 also gives 19.
	 */
	public void setGradientLayout(RelativeLayout mainLayout, int height, int padding)
	{
		RelativeLayout topLayout = new RelativeLayout(mainLayout.getContext());
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (height -  (padding*2)) / 2 );
		
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		topLayout.setLayoutParams( relativeLayoutParams );
		
		Drawable background_gradient = _services._resourceManager.getDrawable("gradient_shape_black");
		topLayout.setBackgroundDrawable(background_gradient);
		// The BELOW rule on bottomLayout reads this id, so it must be set before that rule is
		// built.
		topLayout.setId(0x40b);
		
		RelativeLayout bottomLayout = new RelativeLayout(mainLayout.getContext());
		
		RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (height -  (padding*2)) / 2 );
		
		relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// With ALIGN_PARENT_BOTTOM, this rule holds bottomLayout under topLayout and against the
		// bottom edge.
		relativeLayoutParams2.addRule(RelativeLayout.BELOW, topLayout.getId()); 


		bottomLayout.setLayoutParams(relativeLayoutParams2);
		bottomLayout.setBackgroundColor(Color.BLACK);
	
		bottomLayout.setId(0x40c);

		
	
		
		
		mainLayout.addView(topLayout);
		mainLayout.addView(bottomLayout);
		
	}

	/**
	 * Needs the nav bar enabled, since _title exists only then.
	 */
	public void setTitle(String str)
	{
		
		_title.setText(str);
	}
	
	/**
	 * These animate _navBar. They do nothing when the nav bar was disabled.
	 */
	public void showNavBar()
	{
			if(_navBar != null)
			_navBar.startAnimation(_showToolBarAnimSet);

	}

	public void hideNavBar()
	{
		if(_navBar != null)
			_navBar.startAnimation(_hideToolBarAnimSet);

	}

	public void showToolBar()
	{
		
	}
	public void hideToolBar()
	{

	}
	/**
	 * Adds a text button directly to _navBar rather than to a slot, aligned right and vertically
	 * centered, so it can sit over the right slot's contents; image_off is its first background,
	 * and the returned wrapper receives both resources.
	 */
	public IUIBarLayoutData addRightNavBarButton(String title_text, int image_on, int image_off, OnClickListener onClick) {
		
		Button right = new Button(this.getContext());
		right.setText(title_text);
		right.setOnClickListener(onClick);
		right.setBackgroundResource(image_off);
				
		RelativeLayout.LayoutParams IVRightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		IVRightParams.addRule(ALIGN_PARENT_RIGHT);
		IVRightParams.addRule(CENTER_VERTICAL);
		right.setLayoutParams(IVRightParams);
		_navBar.addView(right);
		
		return new UIBarLayouButtonData(_navBar, right, image_on, image_off);

	}

	/**
	 * Image variant: an ImageView showing image_off with a 20 pixel right margin, wrapped in
	 * UIBarLayoutImageData, which swaps in image_on while it is pressed.
	 */
	public IUIBarLayoutData addRightNavBarButton(int image_on, int image_off, OnClickListener onClick) {
		
		ImageView right = new ImageView(this.getContext());
		right.setImageResource(image_off);
		right.setOnClickListener(onClick);
		RelativeLayout.LayoutParams IVRightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		IVRightParams.addRule(ALIGN_PARENT_RIGHT);
		IVRightParams.addRule(CENTER_VERTICAL);
		IVRightParams.setMargins(0, 0, 20, 0);

		right.setLayoutParams(IVRightParams);
		_navBar.addView(right);
		
		return new UIBarLayoutImageData(_navBar, right, image_on, image_off);

		
		
	}

	
	public void addLeftNavBarButton( String title, OnClickListener onClick)
	{
	
	}

	/**
	 * Mirror of the image variant of addRightNavBarButton on the left edge, with a 20 pixel left
	 * margin; it is also placed directly in _navBar.
	 */
	public IUIBarLayoutData addLeftNavBarButton(int image_on, int image_off, OnClickListener onClick)
	{
		ImageView IVLeft = new ImageView(this.getContext());
		IVLeft.setImageResource(image_off);
		IVLeft.setOnClickListener(onClick);
		RelativeLayout.LayoutParams IVLeftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		IVLeftParams.addRule(ALIGN_PARENT_LEFT);
		IVLeftParams.addRule(CENTER_VERTICAL);
		IVLeftParams.setMargins(20, 0, 0, 0);

		IVLeft.setLayoutParams(IVLeftParams);
		_navBar.addView(IVLeft);
		
		return new UIBarLayoutImageData(_navBar, IVLeft, image_on, image_off);

	}
	
	/**
	 * Adds an ImageButton to the left nav slot, with image as its icon and image_off as its first
	 * background; the returned UIBarLayoutImageButtonData moves it into a centering wrapper inside
	 * the same slot.
	 */
	public IUIBarLayoutData addNavbarLeft(int image, int image_on, int image_off, OnClickListener onClick)
	{

		
		ImageButton IVLeft = new ImageButton(this.getContext());
		IVLeft.setOnClickListener(onClick);
		IVLeft.setBackgroundResource(image_off);
		// Minimum size of 50 by 34 pixels regardless of the icon's size.
		IVLeft.setMinimumWidth(50);
		IVLeft.setMinimumHeight(34);
		IVLeft.setImageResource(image);
			
		
		LinearLayout.LayoutParams IVLeftParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		IVLeftParams.gravity=Gravity.CENTER_VERTICAL;
		IVLeftParams.setMargins(5, 0, 5,0);
		IVLeft.setLayoutParams(IVLeftParams);
		_navBarLeft.addView(IVLeft);
		
		return new UIBarLayoutImageButtonData(_navBarLeft, IVLeft, image_on, image_off);

	}

	
	/**
	 * Same as addNavbarLeft for the right slot, except that only a minimum height is set, so the
	 * width follows the icon and background.
	 */
	public IUIBarLayoutData addNavbarRight(int image, int image_on, int image_off, OnClickListener onClick)
	{
		ImageButton IVRight = new ImageButton(this.getContext());
		IVRight.setOnClickListener(onClick);
		IVRight.setBackgroundResource(image_off);
		IVRight.setMinimumHeight(34);
		IVRight.setImageResource(image);
		
			
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		
		parms2.setMargins(5, 0, 5,0);
		IVRight.setLayoutParams(parms2);
		
		_navBarRight.addView(IVRight);
		
		return new UIBarLayoutImageButtonData(_navBarRight, IVRight, image_on, image_off);

		
	}
	
	/**
	 * The tool bar add methods need the tool bar enabled, since the slots are null otherwise; here
	 * the image shows image_off with 10 pixel side margins and swaps to image_on while pressed,
	 * through the returned wrapper.
	 */
	public IUIBarLayoutData addToolbarRight( int image_on, int image_off, OnClickListener onClick)
	{
    
		ImageView IVRight = new ImageView(this.getContext());
		IVRight.setImageResource(image_off);
		IVRight.setOnClickListener(onClick);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(10, 0, 10, 0);
		IVRight.setLayoutParams(parms2);
		_toolBarRight.addView(IVRight);
		
		return new UIBarLayoutImageData(_toolBarRight, IVRight, image_on, image_off);

		
	}
	
	
	/**
	 * Left-slot counterpart of the image-only addToolbarRight.
	 */
	public IUIBarLayoutData addToolbarLeft(  int image_on, int image_off, OnClickListener onClick)
	{
		
		ImageView IVRight = new ImageView(this.getContext());
		IVRight.setImageResource(image_off);
		IVRight.setOnClickListener(onClick);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(10, 0, 10, 0);
		IVRight.setLayoutParams(parms2);
		_toolBarLeft.addView(IVRight);
		
		return new UIBarLayoutImageData(_toolBarLeft, IVRight, image_on, image_off);

	}

	/**
	 * Center-slot counterpart; the slot wraps its content and is centered in the bar, so each
	 * added view widens it on both sides.
	 */
	public IUIBarLayoutData addToolbarCenter(  int image_on, int image_off, OnClickListener onClick)
	{
		
		ImageView IVRight = new ImageView(this.getContext());
		IVRight.setImageResource(image_off);
		IVRight.setOnClickListener(onClick);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(10, 0, 10, 0);
		IVRight.setLayoutParams(parms2);
		_toolBarCenter.addView(IVRight);
		
		return new UIBarLayoutImageData(_toolBarCenter, IVRight, image_on, image_off);

	}

	/**
	 * Text button variant: white text at size 16 over the image_off background, at least 80 by 36
	 * pixels, wrapped with both resources.
	 */
	public IUIBarLayoutData addToolbarRight(String text, int image_on, int image_off, OnClickListener onClick)
	{
		Button right = new Button(this.getContext());
		right.setText(text);
		right.setTextColor(Color.WHITE);
		right.setTextSize(16.0f);
		right.setOnClickListener(onClick);
		right.setBackgroundResource(image_off);
		right.setMinimumWidth(80);
		right.setMinHeight(36);


		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(10, 0, 10, 0);
		right.setLayoutParams(parms2);
		_toolBarRight.addView(right);
		
	
		return new UIBarLayouButtonData(_toolBarRight, right, image_on, image_off);

	}
	
	public IUIBarLayoutData addToolbarLeft(String text, int image_on, int image_off, OnClickListener onClick)
	{
		Button right = new Button(this.getContext());
		right.setText(text);
		right.setTextColor(Color.WHITE);
		right.setTextSize(16.0f);
		right.setOnClickListener(onClick);
		right.setBackgroundResource(image_off);
		
		
		
		
		right.setMinimumWidth(80);
		right.setMinHeight(36);

		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(10, 0, 10, 0);
		right.setLayoutParams(parms2);
		_toolBarLeft.addView(right);
		
	
		return new UIBarLayouButtonData(_toolBarLeft, right, image_on, image_off);

           
	}
	
	/**
	 * Unlike the left and right text variants, this one keeps the default text color and size and
	 * sets no minimum height.
	 */
	public IUIBarLayoutData addToolbarCenter(String text, int image_on, int image_off, OnClickListener onClick)
	{
		Button right = new Button(this.getContext());
		right.setText(text);
		right.setOnClickListener(onClick);
		right.setBackgroundResource(image_off);
		right.setMinimumWidth(80);

		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(10, 0, 10, 0);
		right.setLayoutParams(parms2);
		_toolBarCenter.addView(right);
		
	
		return new UIBarLayouButtonData(_toolBarCenter, right, image_on, image_off);

           
	}


	/**
	 * ImageButton variant with the same settings as addNavbarLeft: icon from image, background
	 * image_off, minimum 50 by 34, 5 pixel side margins, then wrapped inside the right tool bar
	 * slot.
	 */
	public IUIBarLayoutData addToolbarRight(int image, int image_on,
			int image_off, OnClickListener onClick) {
		ImageButton right = new ImageButton(this.getContext());
		right.setOnClickListener(onClick);
		right.setBackgroundResource(image_off);
		right.setMinimumWidth(50);
		right.setMinimumHeight(34);
		right.setImageResource(image);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(5, 0, 5, 0);

		right.setLayoutParams(parms2);
		_toolBarRight.addView(right);
		
	
		return new UIBarLayoutImageButtonData(_toolBarRight, right, image_on, image_off);

	}

	/**
	 * Left tool bar slot counterpart of the ImageButton addToolbarRight.
	 */
	public IUIBarLayoutData addToolbarLeft(int image, int image_on,
			int image_off, OnClickListener onClick) {
		ImageButton right = new ImageButton(this.getContext());
		right.setOnClickListener(onClick);
		right.setBackgroundResource(image_off);
		right.setMinimumWidth(50);
		right.setMinimumHeight(34);
		right.setImageResource(image);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(5, 0, 5, 0);

		right.setLayoutParams(parms2);
		_toolBarLeft.addView(right);
		
	
		return new UIBarLayoutImageButtonData(_toolBarLeft, right, image_on, image_off);

	}
	
	/**
	 * Center tool bar slot counterpart of the ImageButton addToolbarRight.
	 */
	public IUIBarLayoutData addToolbarCenter(int image, int image_on,
			int image_off, OnClickListener onClick) {
		ImageButton right = new ImageButton(this.getContext());
		right.setOnClickListener(onClick);
		right.setBackgroundResource(image_off);
		right.setMinimumWidth(50);
		right.setMinimumHeight(34);
		right.setImageResource(image);
		LinearLayout.LayoutParams parms2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms2.gravity=Gravity.CENTER_VERTICAL;
		parms2.setMargins(5, 0, 5, 0);

		right.setLayoutParams(parms2);
		_toolBarCenter.addView(right);
		
	
		return new UIBarLayoutImageButtonData(_toolBarCenter, right, image_on, image_off);

	}


}
