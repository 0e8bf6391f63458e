/*
 * Paints a row of data items into one shared bitmap: each item draws itself at its own position
 * over the background colour. An arrow is then added when the row has children, and a one-pixel
 * border when it has one. A width or height of -1 makes AddItem grow the row to fit its items, and
 * getView wraps the bitmap in an image control the first time it is called. The instance registers
 * for application shutdown, which drops the bitmap and the item list and detaches the control's
 * listeners.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;

import java.util.Vector;

public class RefAppSectionItemData extends IRefAppSectionItemDisplayDataImpl implements ShutdownListener
{
	public int m_nID = -1;
	int m_BackColor = Color.WHITE;
	int m_nBorderColor = Color.LTGRAY;
	boolean m_bDirty = false;
	boolean m_bAutoHeight = false;
	boolean m_bAutoWidth = false;
	boolean m_bHasBorder = true;
	public boolean m_bHasChildren = false;
	private Vector m_Items = new Vector();
	public Bitmap m_MainImage;

	RefAppDataItemHeaderLayout m_AbsLayout;

	public RefAppSectionItemData(int nID, int nWidth, int nHeight, boolean bHasChildren, boolean bHasBorder, int backColor)
	{
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_nID = nID;
		m_MainImage = null;
		if (nHeight == -1)
			m_bAutoHeight = true;
		if (nWidth == -1)
			m_bAutoWidth = true;
		m_nHeight = nHeight;
		m_nWidth = nWidth;
		m_bHasChildren = bHasChildren;
		m_bHasBorder = bHasBorder;
		m_BackColor = backColor;
	}

	/**
	 * After this runs m_Items is null, so a later DrawItems or AddItem would throw
	 * NullPointerException.
	 */
	public void shutdown()
	{
		m_MainImage = null;
		m_Items.clear();
		m_Items = null;
		if (m_ImageControl != null)
		{
			m_ImageControl.setOnClickListener(null);
			m_ImageControl.setOnLongClickListener(null);
			m_ImageControl.setOnTouchListener(null);
		}
	}
	

	/**
	 * The bitmap is replaced with a new one of exactly the given size before the items are
	 * repainted.
	 */
	public void DrawItems(int nWidth, int nHeight)
	{
		m_MainImage = null;
		m_MainImage = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_4444);
		this.m_nWidth = nWidth;
		this.m_nHeight = nHeight;
		DrawItems();
	}
	
	public void setBorderProperties(boolean bHasBorder, int nBorderColor)
	{
		this.m_bHasBorder = bHasBorder;	
		this.m_nBorderColor = nBorderColor;
	}
	
	public void DrawItems()
	{
		if (m_MainImage != null)
		{
			Canvas drawingCanvas = new Canvas();
			drawingCanvas.setBitmap(m_MainImage);
			drawingCanvas.drawColor(m_BackColor);
			for (int i = 0; i < m_Items.size(); i++)
			{
				IRefAppDataItemImpl item = (IRefAppDataItemImpl)m_Items.elementAt(i);
				item.setBackColor(this.m_BackColor);
				item.DrawItem(m_MainImage);
			}
			if (m_bHasChildren)
			{
				// arrow on the right edge marking an item with children
				int nX1 = m_nWidth - 11;
				int nX2 = m_nWidth - 6;
				int nY1 = m_nHeight/2 - 5;
				int nY2 = m_nHeight/2 + 5;
				Paint paint = new Paint();
				paint.setColor(Color.LTGRAY);
				for (int i = 0;  i < 2; i++)
				{
					drawingCanvas.drawLine(nX1 - i, nY1, nX2 - i, m_nHeight/2, paint);
					drawingCanvas.drawLine(nX1 - i, nY2, nX2 - i, m_nHeight/2, paint);
				}
			}
			if (m_bHasBorder)
			{
				Paint borderPaint = new Paint();
				borderPaint.setColor(Color.GRAY);
				borderPaint.setStyle(Paint.Style.STROKE);
				drawingCanvas.drawRect(0,0, m_nWidth - 1, m_nHeight - 1, borderPaint);
			}
		}
	}
	/**
	 * Auto height adds each item's height, so items of 30 and 20 px give a 50 px row, and auto
	 * width keeps the widest item. The bitmap is created again at the new size on every add, and
	 * Bitmap.createBitmap throws if either size is still zero or below.
	 */
	public void AddItem(IRefAppDataItemImpl item)
	{
		if (this.m_bAutoHeight)
		{
			int nNewTop = item.getHeight();
			if (this.m_nHeight == -1)
				m_nHeight = 0;
			this.m_nHeight += nNewTop;
		}
		if (this.m_bAutoWidth)
		{
			if (item.m_nWidth > this.m_nWidth)
				this.m_nWidth = item.m_nWidth;
		}
		m_MainImage = Bitmap.createBitmap(m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888);
		m_Items.addElement(item);
	}
	
	public Bitmap getImage()
	{
		return m_MainImage;
	}

	RefAppDataItemImageCtrl m_ImageControl = null;
	public View getView(android.content.Context ctx)
	{
		if (m_ImageControl == null)
		{
			// Without a bitmap, the control gets a placeholder one pixel high and at least one
			// pixel wide.
			if (m_MainImage == null)
			{
				m_MainImage = Bitmap.createBitmap(Math.max(m_nWidth, 1), 1, Bitmap.Config.ARGB_8888);
			}
			m_ImageControl = new RefAppDataItemImageCtrl( ctx, m_MainImage);
		}
		
		return m_ImageControl;
	}
	
	public int getID()
	{
		return m_nID;
	}

}
