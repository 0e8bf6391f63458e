/*
 * Data item that shows one bitmap, loaded from the resource manager by file name with the
 * extension dropped, and sized from that bitmap. DrawItem paints the bitmap onto a shared bitmap
 * at the item's position. GetControl wraps it in a single image control that is created on first
 * use.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.lang.ref.WeakReference;

public class RefAppDataItemImage extends IRefAppDataItemImpl 
{
	ObdaRenApplication _application = ObdaRenApplication.getInstance();
	RefAppDataItemImageCtrl		m_ImageCtrl = null;
	public String		m_sTitle;
	public String		m_sFilename;
    
	public RefAppDataItemImage(Context ctx, int nX, int nY, int  nWidth, int  nHeight, String sTitle, String sFilename, Canvas gp)
	{
		m_Context	= new WeakReference<Context>(ctx);

		m_sTitle = sTitle;
		m_sFilename = sFilename;
        
        // drop the extension
        m_sFilename = RefAppDataItemText.split(m_sFilename, ".")[0];
        
		m_MainImage = _application._servicesManager._resourceManager.getImage(m_sFilename);
		
		// Screen position
		float scale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;		
		// Coordinates arrive in density-independent units and are scaled to pixels; for example,
		// nX 10 at density 1.5 gives 15, and the cast truncates any fraction.
		m_nX = (int)(nX * scale);
		m_nY = (int)(nY * scale);

		// Image size
        m_nWidth = m_MainImage.getWidth();
        m_nHeight = m_MainImage.getHeight();
		        
        m_Graphics = gp;
	}

    // Used to define the image to display in a section
	public RefAppDataItemImage(Context ctx, String sTitle, String sFilename)
	{
		m_Context	= new WeakReference<Context>(ctx);

		m_sTitle = sTitle;
		m_sFilename = sFilename;
		// Everything from the first dot on is dropped, so "logo.png" becomes "logo". This
		// constructor sets no position, so m_nX and m_nY stay 0.
		m_sFilename = m_sFilename.split("\\.")[0];
        
		m_MainImage = _application._servicesManager._resourceManager.getImage(m_sFilename);
		
        m_nWidth = m_MainImage.getWidth();
        m_nHeight = m_MainImage.getHeight();
	}
	
	public View GetControl()
	{
		// Created on the first call and reused afterwards, so later calls return the same view.
		if (m_ImageCtrl == null)
		{
			 m_ImageCtrl = new RefAppDataItemImageCtrl(m_Context.get(), m_MainImage);
		}
		
		return m_ImageCtrl;    	
	}
	
	public int getHeight()
	{
		return this.m_nHeight;
	}

    public void CalculateRows()
    {
    }
    
    public void CalculateRows(int nWidth)
    {
    }
    
    public void DrawItem(Bitmap mainImage)
    {
        Canvas drawingCanvas = new Canvas();
        drawingCanvas.setBitmap(mainImage);
		
		// Compute the horizontal location
    	int nHorizontalLoc = this.m_nX;
    	// Alignment value 2 centres the image horizontally and ignores m_nX; for example, a
    	// 480-wide target and a 100-wide image give 240 - 50 = 190. The vertical position stays
    	// m_nY.
    	if(m_HorizontalAlignment == 2)
    	{
    		int nMainWidth = mainImage.getWidth();
    		nHorizontalLoc = nMainWidth / 2 - m_nWidth/2;
    	}
        
        drawingCanvas.drawBitmap(m_MainImage, nHorizontalLoc, m_nY, null);
    }

}
