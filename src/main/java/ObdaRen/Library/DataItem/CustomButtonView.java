/*
 * An image view that acts as a push button by swapping between a normal bitmap and a pressed
 * bitmap as touch events arrive. The image constructor loads both bitmaps from the application's
 * resource manager and takes its size from the normal one. The text constructor only records the
 * text and size it is given. Both constructors install the same touch listener, which shows the
 * pressed bitmap on ACTION_DOWN and the normal bitmap on every other action.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obdaren.knotmaps.ObdaRenApplication;

public class CustomButtonView extends ImageView 
{
	private static final String TAG = "CustomButtonView";
	
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();

    int         m_nWidth;
    int         m_nHeight;
    boolean     m_bSelected;
    boolean     m_bImageMode;
    String      m_sFilename;
    String      m_sSelectedFilename;
    String      m_sButtonText;
    Context     m_Context;
    
    // Bitmap
    public Bitmap	m_ButtonImage;
    public Bitmap	m_ButtonImageSel;
    
    public CustomButtonView(Context context, int nWidth, int nHeight, String sText) 
    {
    	super(context);
    	m_bSelected = false;
    	m_bImageMode = false;
        m_Context = context;
        m_nWidth = nWidth;
        m_nHeight = nHeight;
        m_sButtonText = sText;
        m_sFilename = "";
        m_sSelectedFilename = "";
        this.setOnTouchListener(onTouch);
    }
    
    /**
     * Width and height are read from the loaded normal bitmap, so the resource manager must find
     * sImagename before getWidth is called.
     */
    public CustomButtonView(Context context, int nWidth, int nHeight, String sText, String sImagename, String sSelectedImage) 
    {
    	super(context);
        m_Context = context;
        m_sButtonText = sText;
        m_sFilename = sImagename;
        m_sSelectedFilename = sSelectedImage;
        m_bImageMode = true;
        
        m_ButtonImage = _application._servicesManager._resourceManager.getImage(m_sFilename);
        m_ButtonImageSel = _application._servicesManager._resourceManager.getImage(m_sSelectedFilename);
        
        m_nWidth = m_ButtonImage.getWidth();
        m_nHeight = m_ButtonImage.getHeight();

        setImageBitmap(m_ButtonImage);
        this.setOnTouchListener(onTouch);
    }
	
	/**
	 * Returning false leaves the touch unconsumed, so click handling and other listeners further
	 * along still receive the event.
	 */
	OnTouchListener onTouch = new OnTouchListener() 
	{
	    public boolean onTouch(View v, MotionEvent event)
	    {
	    	CustomButtonView imageView = (CustomButtonView) v;
	    	
            if (event.getAction() == MotionEvent.ACTION_DOWN)
	    	{
	    		imageView.setImageBitmap(m_ButtonImageSel);
	    	}
            else if (event.getAction() == MotionEvent.ACTION_UP)
	    	{
	    		imageView.setImageBitmap(m_ButtonImage);
	    	}
            else
	    	{
	    		imageView.setImageBitmap(m_ButtonImage);
	    	}
	    	
	        return false;
	    }
	};
}
