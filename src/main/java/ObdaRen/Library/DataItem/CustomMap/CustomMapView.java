/*
 * Shows one bitmap in a matrix-scaled image view with zoom buttons and an optional ad banner, and
 * pans and zooms it by keeping a center point in image pixels and a scale. Drags, flings run by
 * ScrollController, zoom steps run by Animation, and direct centering all write the center or
 * scale and then call updateDisplay. updateDisplay clamps the center through calculateSourceRect,
 * maps the visible source rectangle onto the destination rectangle, and stores both the matrix and
 * its inverse in static fields that every instance shares. The animation and the scroller tick on
 * the shared timer every 30 ms until shutdown cancels them; cleanup clears the image view and then
 * calls shutdown.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.AndroidBigImageView;
import ObdaRen.Library.Animation;
import ObdaRen.Library.AnimationCallBack;
import ObdaRen.Library.DataItem.CustomMap.MapRenderer.MapRendererTextures;
import ObdaRen.Library.SizeCallBack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;
import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;

public class CustomMapView extends RelativeLayout implements ShutdownListener
{
    private static final String TAG = "CustomMapView";
    /**
     * Static, so every instance writes the same image-to-view matrix; updateDisplay rebuilds it on
     * each redraw.
     */
    public static MapMatrix matrix = new MapMatrix();
    /**
     * Kept equal to the inverse of matrix; it is recomputed right after matrix on each redraw.
     */
    public static MapMatrix inverseMatrix = new MapMatrix();
    /**
     * Static and not reset by the constructor, so a new view starts at whatever scale the last one
     * left; only setNewDrawable resets it to 1.0.
     */
    public static float current_scale = 1;

    private AndroidBigImageView androidBigImageView;
    DataItemCustomMap m_ParentMap;

    /**
     * These sizes and the centers below are placeholders; the constructor replaces them with the
     * bitmap's real size.
     */
    public int imageSizeX = 2047;
    public int imageSizeY = 2047;
    private float current_centerX = imageSizeX / 2;
    private float current_centerY = imageSizeY / 2;

    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private LinearLayout linearButtonLayout;
    private LinearLayout _adMobPanel;

    /**
     * sourceRect is the visible region in image pixels, and destinationRect is the view area it is
     * mapped onto.
     */
    private RectF sourceRect;
    private RectF destinationRect;

    private Bitmap bitmap;
    private Animation animation;
    private int current_drawable;
    private static final float MAGNIFY_SCALE = 1.4f;
    private static final float INITIAL_SCALE = 1.0f;
    private MapRendererTextures textRender;
    
    ScrollController _scroller;    

    public CustomMapView(Context context, DataItemCustomMap parent, Bitmap bm)
    {
        super(context);

        ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
        // Display density turns the dp sizes below into pixels.
        m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
        
        this.m_ParentMap = parent;
        androidBigImageView = new AndroidBigImageView(context, parent);
        androidBigImageView.setScaleType(ImageView.ScaleType.MATRIX);
        zoomInButton = new ImageButton(context);
        zoomOutButton = new ImageButton(context);
        linearButtonLayout = new LinearLayout(context);
        linearButtonLayout.setGravity(Gravity.BOTTOM);
        int nBorderID = ObdaRenApplication.getInstance()._servicesManager._resourceManager.getDrawableID("border");
        linearButtonLayout.setBackgroundResource(nBorderID);
        
        linearButtonLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        linearButtonLayout.setVerticalGravity(Gravity.BOTTOM);
        int nZoomOut = ObdaRenApplication.getInstance()._servicesManager._resourceManager.getDrawableID("zoomout");
        zoomOutButton.setImageResource(nZoomOut);
        zoomOutButton.setBackgroundDrawable(null);
        
        // At density 2.0 the buttons are 90 px square with 10 px and 70 px margins.
        int nButtonSize = (int)(45.0f*m_fScale);
        int nSmallMargin = (int)(5.0f*m_fScale);
        int nBigMargin = (int)(35.0f*m_fScale);
        LinearLayout.LayoutParams zoomOutParams = new LinearLayout.LayoutParams(nButtonSize,nButtonSize);
        // The big margin sits on the inner side of each button, so the two buttons end up 70 dp
        // apart.
        zoomOutParams.setMargins(nSmallMargin,nSmallMargin,nBigMargin,nSmallMargin);
        zoomOutParams.gravity = Gravity.RIGHT;
        LinearLayout.LayoutParams zoomInParams = new LinearLayout.LayoutParams(nButtonSize,nButtonSize);
        zoomInParams.setMargins(nBigMargin,nSmallMargin,nSmallMargin,nSmallMargin);
        zoomInParams.gravity = Gravity.RIGHT;
        
        int nZoomIn = ObdaRenApplication.getInstance()._servicesManager._resourceManager.getDrawableID("zoomin");
        zoomInButton.setImageResource(nZoomIn);
        zoomInButton.setBackgroundDrawable(null);

        linearButtonLayout.addView(zoomOutButton,zoomOutParams);
        linearButtonLayout.addView(zoomInButton,zoomInParams);
        

        int refreshRate = ObdaRenApplication.getInstance()._servicesManager._adMobRefreshRate;
        // A positive refresh rate enables the banner, which is stacked above the image in a
        // vertical layout; otherwise the image view fills this layout on its own.
        if(refreshRate > 0)
        {
            AdView adview = new AdView(ObdaRenApplication.getInstance()._servicesManager._rootActivity);
            adview.setRequestInterval(refreshRate);
            adview.setBackgroundColor(Color.parseColor("#000000"));
            adview.setPrimaryTextColor(Color.parseColor("#FFFFFF"));
            adview.setSecondaryTextColor(Color.parseColor("#CCCCCC"));
            
            ObdaRenApplication.getInstance()._servicesManager._adView = adview;
            
            _adMobPanel = new LinearLayout(context);
            _adMobPanel.setOrientation(LinearLayout.VERTICAL);
            
            // One params object serves all three children: full width and wrap-content height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            _adMobPanel.addView(adview,params);
            
            LinearLayout linLayout = new LinearLayout(context);
            linLayout.setOrientation(LinearLayout.VERTICAL);
            linLayout.addView(_adMobPanel,params);
            linLayout.addView(androidBigImageView,params);
            addView(linLayout);
            
            adview.requestFreshAd();
        }
        else
        {
            addView(androidBigImageView, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        sourceRect = new RectF();
        destinationRect = new RectF();
        bitmap = bm; 
        // The bitmap must be non-null. The center uses integer division, so a 1001x601 image
        // starts centered at 500, 300.
        imageSizeX = bitmap.getWidth();
        imageSizeY = bitmap.getHeight();
        current_centerX = imageSizeX / 2;
        current_centerY = imageSizeY / 2;
        // The animation starts from the static scale, which may be left over from an earlier view.
        animation = new Animation(ObdaRenApplication.getInstance()._servicesManager._handler, current_centerX, current_centerY, current_scale);
        

        // Set image.
        androidBigImageView.setImageBitmap(bitmap);
        // getDrawable only returns the new drawable because setImageBitmap ran first.
        androidBigImageView.getDrawable().setFilterBitmap(true);
        androidBigImageView.setImageMatrix(matrix);
        androidBigImageView.setHandle(ObdaRenApplication.getInstance()._servicesManager._handler);
        // Update image on resizing.
        androidBigImageView.setCallBack(sizeCallback);

        // Animation thread used in zooming.
        animation.stopProcess();
        // Anonymous listener fields are set before the constructor body runs, so this callback and
        // sizeCallback are already non-null here.
        animation.setCallBack(animationCallBack); 
        // The first animation tick comes after 200 ms, then one every 30 ms.
        ObdaRenApplication.getInstance()._servicesManager._timerServices.getTimer().
        scheduleAtFixedRate(animation, 200, 30);

        zoomInButton.setOnClickListener(zoomInListener);
        zoomOutButton.setOnClickListener(zoomOutListener);

        DisplayMetrics dm = ObdaRenApplication.getInstance()._servicesManager._displayMetrics;
        // Until the first size callback, the whole screen is used as the destination.
        destinationRect.set(0, 0, dm.widthPixels, dm.heightPixels);
                            
        _scroller = new ScrollController(context,ObdaRenApplication.getInstance()._servicesManager._handler);
        _scroller.setScrollListener(positionListener);
        // The scroller starts ticking at once, on the same 30 ms period.
        ObdaRenApplication.getInstance()._servicesManager._timerServices.getTimer().scheduleAtFixedRate(_scroller, 0, 30);
    }
    
    /**
     * Field initializers run before the constructor body, so this 1 does not overwrite the density
     * set there.
     */
    float m_fScale = 1;
    
    /**
     * Only _bottomOffset is read here, in calculateSourceRect, where it lets the view pan further
     * down.
     */
    public int _bottomOffset = 0;
    public int _topOffset = 0;
    public int _rightOffset = 0;
    public int _leftOffset = 0;
    
    private View.OnClickListener zoomInListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            zoomIn();
        }
    };

    private View.OnClickListener zoomOutListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            zoomOut();
        }
    };

    /**
     * The scroller reports each new center here; updateDisplay then clamps it to the image edges.
     */
    ScrollPositionListener positionListener = new ScrollPositionListener()
    {
        public void positionUpdate(int x, int y)
        {
            current_centerX = x;
            current_centerY = y;
            updateDisplay();
        }
    };
    
    /**
     * Stops both timer tasks and detaches listeners. The static matrices are shared, so clearing
     * their listeners also clears those added by any other user.
     */
    public void shutdown()
    {
        setOnClickListener(null);
        setOnTouchListener(null);
        inverseMatrix.removeAllListeners();
        matrix.removeAllListeners();
        animation.cancel();
        _scroller.cancel();
        
        m_ParentMap = null;
        
        if(androidBigImageView != null)
        {
            // The parent is the inner layout in the banner case, otherwise this view. After
            // cleanup the parent is already gone, so the call throws and the catch ignores it.
            try{
                ((ViewGroup)androidBigImageView.getParent()).removeAllViews();
            }
            catch(Exception err)
            {
            	// do nothing..
            }
            androidBigImageView.setCallBack(null);
            androidBigImageView.setOnTouchListener(null);
            androidBigImageView = null;
        }
        else
        {
            Log.w(TAG,"androidBigImageView is already null in shutdown - CustomMapView probably hanging around..");
        }
        
        if(linearButtonLayout != null )
        {
        	linearButtonLayout.removeAllViews();
        }
        linearButtonLayout = null;
        zoomInButton = null;
        zoomOutButton = null;                             
    }
    
    /**
     * Distance in pixels between the first two pointers, e.g. (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    
    public LinearLayout getZoomPanel()   { return linearButtonLayout;}
    public LinearLayout getAdMobPanel()   { return _adMobPanel;}
    /**
     * Must not be called after shutdown, which sets the layout to null.
     */
    public void bringZoomButtonsToFront()  {linearButtonLayout.bringToFront(); }
    
    public float getScale() {
        return current_scale;
    }
    
    /**
     * Detaches the drawable and the image view's matrix, handler and callback before removing the
     * views and running shutdown.
     */
    public void cleanup() {
        if (androidBigImageView != null) {
            if (androidBigImageView.getDrawable() != null)
                androidBigImageView.getDrawable().setCallback(null);
            androidBigImageView.setImageBitmap(null);
            androidBigImageView.setImageMatrix(null);
            androidBigImageView.setHandle(null);
            androidBigImageView.setCallBack(null);
        }
        removeAllViews();
        shutdown();
    }
    
    /**
     * Drag anchors: the touch point and the center when the finger went down. moveEvent measures
     * each move against them.
     */
    float _downX;
    float _downY;
    float _downCenterX;
    float _downCenterY;
    
    /**
     * Does the same as the down branch of moveEvent, so a gesture can be restarted from an event
     * that is not a down.
     */
    public void resetState(MotionEvent event)
    {
    	lastTwoXMoves[1] = lastTwoXMoves[0] = event.getX();
        lastTwoYMoves[1] = lastTwoYMoves[0] = event.getY();
        
        downTimer = event.getEventTime();
        moveHistorySize = 1;
        
        _downX = event.getX();
        _downY = event.getY();
        _downCenterX = current_centerX;
        _downCenterY = current_centerY;
        
        // stop any scrolling..
        _scroller.setScroller(5, (int)current_centerX, (int)current_centerY,
                0,0, 0, imageSizeX, 0,imageSizeY);    	
    }

    /**
     * Time of the last down; the fling speed divides by the time elapsed since it.
     */
    private long downTimer;
    private int moveHistorySize;

    /**
     * Index 0 holds the newest position and index 1 the one before it.
     */
    private float[] lastTwoXMoves = new float[2];
    private float[] lastTwoYMoves = new float[2];
    public void moveEvent(MotionEvent event)
    {
        int theWidth = androidBigImageView.getWidth();
        int theHeight = androidBigImageView.getHeight();
        	
        if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			moveHistorySize++;
			
			lastTwoXMoves[1] = lastTwoXMoves[0];
			lastTwoXMoves[0] = event.getX();
			lastTwoYMoves[1] = lastTwoYMoves[0];
			lastTwoYMoves[0] = event.getY();
			
			// The count is 1 after a down, so this holds for every move that follows a down or
			// resetState. Without one, the first move only raises the count to 1 and is ignored.
			if(moveHistorySize>=2)
			{
				// Screen movement is divided by scale to get image movement: at scale 2, dragging
				// 100 px right moves the center 50 image px left. The int cast truncates.
				current_centerX = (int)(_downCenterX - (event.getX() - _downX)/current_scale);
	    		current_centerY = (int)(_downCenterY - (event.getY() - _downY)/current_scale);
	            updateDisplay();				
			}
		}
        else if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	 lastTwoXMoves[1] = lastTwoXMoves[0] = event.getX();
             lastTwoYMoves[1] = lastTwoYMoves[0] = event.getY();
             
             downTimer = event.getEventTime();
             moveHistorySize = 1;
             
             _downX = event.getX();
             _downY = event.getY();
             _downCenterX = current_centerX;
             _downCenterY = current_centerY;
        	 
        	 // stop any scrolling..
             _scroller.setScroller(5, (int)current_centerX, (int)current_centerY,
                     0,0, 0, imageSizeX, 0,imageSizeY);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
        	// An up with the same timestamp as the down is skipped, which avoids dividing by a
        	// zero duration.
        	if(moveHistorySize >=1 && event.getEventTime() != downTimer)
        	{
        		// The last finger step is converted to image pixels and divided by the time since
        		// the down. E.g. a 20 px leftward step, a 2000 px image, a 1000 px view and scale
        		// 1 give 40; over 200 ms that is 200 per second. A leftward finger gives a
        		// positive speed, which moves the center right.
        		float speedX = (lastTwoXMoves[1] - lastTwoXMoves[0])*(imageSizeX/current_scale)/theWidth;
        		float speedY = (lastTwoYMoves[1] - lastTwoYMoves[0])*(imageSizeY/current_scale)/theHeight;
                speedX /= (float)(event.getEventTime()-downTimer);
                speedY /= (float)(event.getEventTime()-downTimer);
                speedX = speedX*1000;
                speedY = speedY*1000;
                // NOTE: Max fling rate is 2000
                if(speedX > 2000)
                	speedX = 2000;
                else if(speedX < -2000)
                	speedX = -2000;

                // Both speeds are clamped to the range -2000 to 2000.
                if(speedY > 2000)
                	speedY = 2000;
                else if(speedY < -2000)
                	speedY = -2000;
                
                    _scroller.setScroller(5, (int)current_centerX, (int)current_centerY,
        			              (int)speedX, (int)speedY, 0, imageSizeX, 0,imageSizeY);
        	}
        }
    }
    
    
    /**
     * The limit is checked before multiplying, so the scale can go above 5. From 1.0 the steps are
     * 1.4, 1.96, 2.744, 3.8416 and 5.378, after which zooming in stops.
     */
    public void zoomInNoAnim()
    {
        animation.stopProcess();
        if (current_scale <= 5.0f)
        {
            animation.setScaleInfoNoAnim(current_scale, current_scale * MAGNIFY_SCALE);
        }
    }

    /**
     * From 1.0, zooming out goes 0.714, 0.510 and 0.364, then stops because 0.364 is below the
     * limit.
     */
    public void zoomOutNoAnim()
    {
        animation.stopProcess();
        if (current_scale >= 0.46666667f)
        {
            animation.setScaleInfoNoAnim(current_scale, current_scale / MAGNIFY_SCALE);
        }
    }

    /**
     * Same limits as zoomInNoAnim, but the scale change goes through setScaleInfo and arrives at
     * animationCallBack on later timer ticks.
     */
    public void zoomIn()
    {
        animation.stopProcess();
        if (current_scale <= 5.0f)
        {
            animation.setScaleInfo(current_scale, current_scale * MAGNIFY_SCALE);
        }
    }
    
    public void zoomOut()
    {
        animation.stopProcess();
        if (current_scale >= 0.46666667f)
        {
            animation.setScaleInfo(current_scale, current_scale / MAGNIFY_SCALE);
        }
    }

    /**
     * Jumps at once; if the point is too close to an edge, updateDisplay moves the center back
     * inside.
     */
    public void CenterImage(float x, float y) {
        current_centerX = x;
        current_centerY = y;
        updateDisplay();
    }
    
    /**
     * Passes the start point and the offset to the target; the scroller then reports positions
     * through positionListener. Coordinates are truncated to int.
     */
    public void centerImageAnimate(float x, float y, int duration) {
    	_scroller.scrollTo(
                (int)current_centerX,
                (int)current_centerY,
                (int)(x - current_centerX),
                (int)(y - current_centerY),
                duration);
    	
    }
    
    public Point getCenter()
    {
        return new Point((int)current_centerX,(int)current_centerY);
    }

    /**
     * The source rectangle must be computed first because it clamps and stores the center. The
     * inverse is computed before notifyChanged, so both matrices are current when listeners run.
     * After shutdown the image view is null, so the exception is reported to Flurry and swallowed.
     */
    public void updateDisplay()
    {
    	try 
    	{
            calculateSourceRect(current_centerX, current_centerY, current_scale);
            // CENTER keeps the aspect ratio and centers the mapped region inside the destination.
            matrix.setRectToRect(sourceRect, destinationRect, Matrix.ScaleToFit.CENTER);
            matrix.invert(inverseMatrix);
            matrix.notifyChanged();

            androidBigImageView.setImageMatrix(matrix);
            androidBigImageView.invalidate();
		} 
    	catch (Exception e) 
		{
    		FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
    }

    /**
     * Limits the destination to the image size, e.g. a 1080x1920 view showing an 800x600 image
     * gets an 800x600 destination.
     */
    private SizeCallBack sizeCallback = new SizeCallBack()
    {
        public void onSizeChanged(int w, int h)
        {
            int nWidth = w;
            if(w > imageSizeX)
            	nWidth = imageSizeX;
            int nHeight = h;
            if(h > imageSizeY)
            	nHeight = imageSizeY;
        	
            destinationRect.set(0, 0, nWidth, nHeight);
            updateDisplay();
        }
    };

    /**
     * Half the visible extent in image pixels is half the view size divided by scale: an 800x480
     * view at scale 2 gives 200 and 120. A center closer than that to an edge is pushed back, and
     * any running animation is stopped at that edge.
     */
    private void calculateSourceRect(float cx, float cy, float scale)
    {    	
        try
    	{
	        int theWidth = androidBigImageView.getWidth();
	        int theHeight = androidBigImageView.getHeight();
	
	        // theWidth/2 is integer division, so for an odd view width this can differ from
	        // halfWidth by half a pixel divided by scale.
	        float xSubValue = (theWidth/2)/scale;
	        float ySubValue = (theHeight/2)/scale;
	
	        float effectiveWidth = theWidth/scale;
	        float effectiveHeight = theHeight/scale;
	
	        float halfWidth = effectiveWidth/2;
	        float halfHeight = effectiveHeight/2;
	
	        if (cx - halfWidth < 0)
	        {
	            animation.stopProcess();
	            cx = halfWidth;
	        }
	
	        if(cy - halfHeight < 0)
	        {
	            animation.stopProcess();
	            cy = effectiveHeight/2;
	        }
	
	        if(cx + halfWidth >= imageSizeX)
	        {
	            animation.stopProcess();
	            // When the image is narrower than the view, the second clamp wins. A 300 px image
	            // in an 800 px view at scale 1 ends with cx = -100.
	            if (imageSizeX < theWidth)
	            {
	                xSubValue = (int) ((theWidth/2)/scale);
	                cx = imageSizeX  - xSubValue;
	            }
	            else
	                // stop panning beyond limits of image
	                cx = (int) (imageSizeX  - halfWidth);
	        }
	
	        // The bottom limit is moved down by _bottomOffset screen pixels; at scale 2 an offset
	        // of 50 allows 25 more image pixels.
	        if(cy + ySubValue >= imageSizeY+_bottomOffset)
	        {
	            animation.stopProcess();
	            if (imageSizeY < theHeight)
	            {
	                ySubValue = (int) ((theHeight/2)/scale);
	                cy = imageSizeY - ySubValue;
	            }
	            else
	            {	
	                // stop showing blank area at bottom of image
	            	cy = (int)(imageSizeY  - ySubValue);
	                cy += _bottomOffset/current_scale;
	            }
	        }
	        current_centerX = cx;
	        current_centerY = cy;
	        // The clamped center is passed back to the animation so its next tick starts from the
	        // corrected point.
	        animation.setCenterInfo(current_centerX, current_centerY);
	        sourceRect.set(cx - xSubValue, cy - ySubValue,
	                cx + xSubValue, cy + ySubValue);
    	}
    	catch(Exception err)
    	{
    		FlurryAgent.onError(TAG, "", err.getClass().getName());
    	}
    }
    
    /**
     * The old bitmap is recycled before the new one is decoded. Scale goes back to 1.0 and the
     * center to the middle of the new image, and both are handed to the animation before the
     * redraw.
     */
    public void setNewDrawable(int resId)
    {
        current_drawable = resId;
        bitmap.recycle();
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Set image.
        androidBigImageView.setImageBitmap(bitmap);
        androidBigImageView.getDrawable().setFilterBitmap(true);
        // Set image properties.
        current_scale = INITIAL_SCALE;
        imageSizeX = bitmap.getWidth();
        imageSizeY = bitmap.getHeight();
        current_centerX = imageSizeX / 2;
        current_centerY = imageSizeY / 2;
        animation.setInfo(0, 0, current_centerX, current_centerY);
        animation.setScaleInfo(current_scale, current_scale);
        updateDisplay();
    }
    
    /**
     * Runs on each animation tick, overwriting both the center and the shared scale before
     * redrawing.
     */
    private AnimationCallBack animationCallBack = new AnimationCallBack()
    {
        public void onTimer(int centerX, int centerY, float scale)
        {
            current_centerX = centerX;
            current_centerY = centerY;
            current_scale = scale;
            updateDisplay();
        }
    };
}
