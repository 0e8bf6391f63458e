/*
 * Holds one piece of text both as a drawable data item and as a named property value. The
 * constructor scales position, size and text size by the display density. CalculateRows then wraps
 * the text into rows at the item width, and DrawItem paints either those rows or one aligned line
 * into a caller's bitmap. GetControl builds a TextView for the same text once, and from then on
 * the view's text is what getStringValue returns. RegisterProperty puts the item into a named
 * scope, taking over the value of any property already registered there under the same name.
 */
package ObdaRen.Library.DataItem;

import ObdaRen.Library.Scope.IPropertyValue;
import ObdaRen.Library.SectionDataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.obdaren.dataitems.IDataItemImpl;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

public class RefAppDataItemText  extends IRefAppDataItemImpl implements IPropertyValue
{
	protected String m_sData;
	protected String m_sScope;
	protected String m_sName;
	int m_TextColor = Color.BLACK;
	Paint m_Paint = new Paint();;
	public boolean m_bCalculated = false;
	/**
	 * Wrapped rows built by CalculateRows, each a SectionDataItem holding one row's text and the
	 * font spacing as its height.
	 */
	Vector m_ItemList = new Vector();
	TextView m_MainTextView;
    AbsoluteLayout m_AbsLayout;
	int m_nTotalHeight;
    public RefAppDataItemText(Context ctx)
	{
		m_Context = new WeakReference<Context>(ctx);
	}
    /**
     * Splits at every non-overlapping occurrence of delimiter and then drops trailing empty
     * tokens, so split("a,,b,,", ",") fills tmp with {"a","","b","",""} and returns {"a","","b"}.
     * An all-empty result such as split(",", ",") returns a zero-length array, while an empty
     * input returns one empty string.
     */
    public static String[] split(String splitStr, String delimiter) 
    {
        if (splitStr.length() == 0)
        {
            return new String[] { "" };
        }
        int dLen = delimiter.length();
        if (dLen == 0)
        {
            // empty delimiter: a leading empty entry followed by one entry per character
            String[] chars = new String[splitStr.length() + 1];
            chars[0] = "";
            for (int i = 0; i < chars.length - 1; i++)
                chars[i + 1] = String.valueOf(splitStr.charAt(i));
            return chars;
        }
        // count delimiters
        int cnt = 0;
        int p1 = splitStr.indexOf(delimiter);
        while (p1 != -1)
        {
            cnt++;
            p1 = splitStr.indexOf(delimiter, p1 + dLen);
        }
        // split
        String[] tmp = new String[cnt + 1];
        p1 = 0;
        int p2 = 0;
        // tmp has one more slot than there are delimiters, so the last pass is the one that finds
        // no delimiter and takes the rest of the string.
        for (int i = 0; i < tmp.length; i++)
        {
            p2 = splitStr.indexOf(delimiter, p2);
            if (p2 == -1)
                tmp[i] = splitStr.substring(p1);
            else
                tmp[i] = splitStr.substring(p1, p2);
            p1 = p2 + dLen;
            p2 += dLen;
        }
        // drop trailing empty tokens
        cnt = 0;
        for (int i = tmp.length - 1; i > -1 && tmp[i].length() <= 0; i--)
            cnt++;
        String[] result = new String[tmp.length - cnt];
        for (int i = 0; i < result.length; i++)
            result[i] = tmp[i];
        return result;
    }

	
	/**
	 * nSize and the box are in density-independent units: with density 2, nSize 12 gives a 24 px
	 * text size and nWidth 100 gives m_nWidth 200.
	 */
	public RefAppDataItemText(Context ctx, int nX, int nY, int nWidth, int nHeight, String sData, String sFamily, int nSize, int nStyle, int color, Canvas gp)
	{
		float scale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		m_Context = new WeakReference<Context>(ctx);
		m_sData = sData;
		m_TextColor = color;
		m_Paint.setColor(color);
		m_Paint.setAntiAlias(true);
		m_Paint.setTypeface(Typeface.create(sFamily, nStyle));
		m_Paint.setTextSize(nSize * scale);
		m_nX = (int)(nX * scale);
		m_nY = (int)(nY * scale);
		m_nWidth = (int)(nWidth * scale);
		m_nHeight = (int)(nHeight * scale);
		m_Graphics = gp;
	}
	
	public void CalculateRows()
	{
		CalculateRows(m_nWidth);
	}
	
	public void CalculateRows(int nWidth, int nHeight)
	{
		m_nTotalAvailHeight = nHeight;
		CalculateRows(nWidth);
	}
	
	
	public void CalculateRows(int nWidth)
	{
		m_nTotalAvailHeight = nWidth;
		m_nTotalHeight = 0;
		// A width or height of -1 is filled in from the text itself: the width from its measured
		// advance, the height from its glyph bounds plus 20 px.
		if (m_nWidth == -1)
		{
			m_nWidth = (int)m_Paint.measureText(m_sData);
		}
		if (m_nHeight == -1)
		{
			Rect boundsRect = new Rect();
			m_Paint.getTextBounds(m_sData, 0, m_sData.length(), boundsRect);
			m_nHeight = boundsRect.height()+20;
		}
		// The rows that DrawItem draws when the text is wider than the item: the text is broken at
		// the last space that fits, or mid-word when a word alone is too wide.
		m_ItemList.removeAllElements();
		int nStart = 0;
		while (nStart < m_sData.length())
		{
			// breakText counts how many characters from nStart fit into m_nWidth - 5, and Math.max
			// keeps at least one per row so the loop always advances. Example: for "hello world"
			// where eight characters fit, nEnd is 8 and the last space is at 5, so the row is
			// "hello" and the next row starts at 6.
			int nEnd = nStart + Math.max(1, m_Paint.breakText(m_sData, nStart, m_sData.length(), true, m_nWidth - 5, null));
			int nSpace = m_sData.lastIndexOf(' ', nEnd);
			if (nEnd < m_sData.length() && nSpace > nStart)
				nEnd = nSpace + 1;
			// Every row gets the paint's font spacing as its height, and DrawItem adds these
			// heights to place the next row.
			m_ItemList.addElement(new SectionDataItem(m_ItemList.size(), (int)m_Paint.getFontSpacing(), m_sData.substring(nStart, nEnd).trim(), SectionDataItem.SectionDataTypeText));
			nStart = nEnd;
		}
	}
	
	public void DrawItem(Bitmap mainImage)
	{
		Canvas drawingCanvas = new Canvas();
		drawingCanvas.setBitmap(mainImage);
		// This is the same 5 px margin that CalculateRows breaks at, so text wrapped there is also
		// drawn as rows here.
		int nEffectiveWidth = m_nWidth - 5;
		int nTextWidth = (int)m_Paint.measureText(m_sData); 
		Rect boundsRect = new Rect();
		// boundsRect.top is negative because it lies above the baseline, so m_nY - boundsRect.top
		// is the baseline that puts the glyph tops at m_nY.
		m_Paint.getTextBounds(m_sData, 0, m_sData.length(), boundsRect);
		float f = boundsRect.height();
		// Text that does not fit is drawn from the rows that CalculateRows put in m_ItemList, the
		// first with its glyph tops at m_nY and each next one lower by the previous rows' heights.
		// Alignment is ignored in this case.
		if (nTextWidth >= nEffectiveWidth)
		{
			int nLocalHeight = 0;
			for (int i = 0; i < m_ItemList.size(); i++)
			{
				SectionDataItem secItem = (SectionDataItem)m_ItemList.elementAt(i);
				drawingCanvas.drawText(secItem.Data, m_nX, m_nY - boundsRect.top + nLocalHeight, m_Paint);
				nLocalHeight += secItem.Height;
			}
			m_nTotalHeight  = nLocalHeight;
			return;
		}
		int nX = m_nX;
		int nY = m_nY - boundsRect.top;
		// alignment: 1 = left, 2 = center, 3 = right
		if (m_HorizontalAlignment == 2)
		{
			m_Paint.setTextAlign(Paint.Align.CENTER);
			nX = m_nWidth/2;
		}
		if (m_VerticalAlignment == 2)
		{
			// Vertical centring uses the whole bitmap: a 100 px high bitmap and a top of -20 give
			// a baseline of 50 + 10 = 60.
			nY  = mainImage.getHeight()/2 - boundsRect.top/2;
		}
		drawingCanvas.drawText(m_sData, nX, nY, m_Paint);
	}
	
	/**
	 * The view is created only once. Its text size is passed in pixels because m_Paint already
	 * holds the density-scaled size, and a horizontal alignment of 0 leaves the view's default
	 * gravity.
	 */
	public View GetControl()
	{
		if (m_MainTextView == null)
		{
			m_MainTextView = new RefAppDataItemTextCtrl(m_Context.get(), null);
			m_MainTextView.setText(m_sData);
			m_MainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.m_Paint.getTextSize());
			m_MainTextView.setTypeface(m_Paint.getTypeface());
			m_MainTextView.setTextColor(m_TextColor);
			m_MainTextView.setPadding(3, 3, 3, 3);
			if (m_HorizontalAlignment != 0)
			{
				if (m_HorizontalAlignment == 2)
				{
					m_MainTextView.setGravity(Gravity.CENTER);
				}
				else if (m_HorizontalAlignment == 1)
				{
					m_MainTextView.setGravity(Gravity.LEFT);
				}
				else if (m_HorizontalAlignment == 3)
				{
					m_MainTextView.setGravity(Gravity.RIGHT);
				}
			}
		}	
		return m_MainTextView;
	}
	
	public int getHeight()
	{
		return m_nHeight;
	}
	
	public Double getDoubleValue()
	{
		return null;
	}
	
	public Integer getIntegerValue()
	{
		return null;
	}
	
	public String getName()
	{
		return m_sName;
	}
	
	public String getPropertyType()
	{
		return null;
	}

	/**
	 * Once the control exists, its text is taken as the value, so the view and this item report
	 * the same string.
	 */
	public String getStringValue()
	{
		if (m_MainTextView == null)
			return m_sData;
		return m_MainTextView.getText().toString();
	}
	
	public void setDoubleValue(Double value)
	{
		
	}

	public void setIntegerValue(Integer value)
	{
		
	}
	
	/**
	 * If the scope exists and already has a property under this name, that property's string
	 * becomes this item's text, and the property is removed from the scope's table before this
	 * item is added under the name. If the scope does not exist, it is first created under the
	 * root scope.
	 */
	public void RegisterProperty(String sScope, String sName)
	{
		m_sScope = sScope;
		m_sName = sName;
		m_ItemScope = ObdaRenApplication.getInstance()._servicesManager._rootScope.getScope(sScope);
		if (m_ItemScope != null)
		{
			IPropertyValue propVal = m_ItemScope.getProperty(m_sName);
			if (propVal != null)
			{
				this.setStringValue(propVal.getStringValue());
				
					Hashtable properties = m_ItemScope.getPropertees();
					properties.remove(m_sName);
			}
			m_ItemScope.AddProperty(m_sName, this);
		}
		else 
		{
			m_ItemScope = ObdaRenApplication.getInstance()._servicesManager._rootScope.Add(m_sScope);
			m_ItemScope.AddProperty(m_sName, this);
		}
	
	}

	public void setName(String name)
	{
		m_sName = name;
	}

	public void setPropertyType(String type)
	{
		
	}

	/**
	 * Only m_sData and the view are updated; the rows in m_ItemList stay as they were until
	 * CalculateRows runs again.
	 */
	public void setStringValue(String value)
	{
		this.m_sData = value;
		if (m_MainTextView != null)
			m_MainTextView.setText(value);
	}

	public void NotifyUpdate()
	{
		NotifyChanged();
	}

	public IRefAppDataItemImpl getDataItem()
	{
		return this;
	}

	public IDataItemImpl getDataNewItem()
	{
		return null;
	}
}
