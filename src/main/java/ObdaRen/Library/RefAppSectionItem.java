/*
 * Holds one section of a reference tree: its IDs, position, child IDs, colours, and the data items
 * shown as its header row and main content. Items are added through AddHeaderItems, AddDataItems
 * and AddMainDataItems, laid out for a width by CalculateRows, and wrapped into display controls
 * by getHeaderControl, getMainItemData and getMainDataControl. The header and main-item controls
 * are cached, so CalculateRows should run before the first getMainItemData call to give it a
 * width. Every instance registers itself for shutdown, which empties and drops its lists.
 */
package ObdaRen.Library;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.DataItem.IRefAppSectionItemDisplayData;
import ObdaRen.Library.DataItem.IRefAppSectionItemDisplayDataImpl;
import ObdaRen.Library.DataItem.RefAppDataItemText;
import ObdaRen.Library.DataItem.RefAppSectionItemData;
import ObdaRen.Library.DataItem.RefAppSectionItemMainData;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;

import java.util.Vector;

public class RefAppSectionItem implements ShutdownListener {
	public static final int DataDisplayLayoutAbs = 0;
	public static final int DataDisplayLayoutAuto = 1;
	private static final String TAG = "RefAppSectionItem";
	private int m_nParentID;
	private int m_nID;
	private int m_nIndex;
	private String m_sName;
	private int m_nLeft;
	private int m_nRight;
	private String m_sCategory = "";

	public String getCategory() {
		return m_sCategory;
	}

	public void setCategory(String sCategory) {
		this.m_sCategory = sCategory;
	}

	private String m_sData;
	private String m_sSearchString;
	private boolean m_bCalculated = false;
	private int m_nTotalHeight;
	private Vector m_ItemList = new Vector();
	boolean m_bHasChildren;
	int[] m_Children = new int[0];

	/**
	 * Stays -1 until CalculateRows runs; the main display controls take their width from it.
	 */
	int m_nWidth = -1;
	int m_BackColor = Color.WHITE;
	int m_ListBackColor = Color.WHITE;

	/**
	 * Child list bounds, in pixels when set through the density-scaling overload.
	 */
	RefAppXYRect m_ChildrenListRect = new RefAppXYRect(0, 0, 0, 0);

	boolean m_bListShowBorder = false;
	int m_nListBorderColor = Color.GRAY;

	int m_ListSelectStyle = 0;
	int m_ListSelectedColor = Color.BLUE;

	/**
	 * The default header height is used as is, without the density scaling that SetHeaderHeight
	 * applies.
	 */
	int m_nHeaderHeight = 25;

	boolean m_bScrollable = false;

	int m_nChildListHorizontalAlignment = 0;

	int m_nDataDisplayLayout = DataDisplayLayoutAbs;

	Vector<IRefAppDataItemImpl> m_MainDataItems = new Vector<IRefAppDataItemImpl>();
	IRefAppSectionItemDisplayDataImpl m_MainDisplayData = null;

	Vector<IRefAppDataItemImpl> m_HeaderItems = new Vector<IRefAppDataItemImpl>();
	IRefAppSectionItemDisplayData m_HeaderData = null;

	/**
	 * Data items are kept twice: sorted by SectionLocationComparator here, and in insertion order
	 * in m_DataItems2, which getMainItemData uses.
	 */
	RefAppVectorInsertSort m_DataItems = new RefAppVectorInsertSort(new SectionLocationComparator());
	Vector m_DataItems2 = new Vector<>();
	IRefAppSectionItemDisplayData m_MainDataControl = null;

	public RefAppSectionItem(int nParentID, int nID, int nIndex, String sName, int nLeft, int nRight,
							 boolean bHasChildren) {
		// Registration ties this item to the application's shutdown registry, which later calls
		// shutdown.
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_nParentID = nParentID;
		m_nID = nID;
		m_nIndex = nIndex;
		m_sName = sName;
		m_nLeft = nLeft;
		m_nRight = nRight;
		m_bHasChildren = bHasChildren;
	}

	public RefAppSectionItem(int nParentID, int nID, int nIndex, String sName, int nLeft, int nRight,
							 int[] childrenArray) {
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_nParentID = nParentID;
		m_nID = nID;
		m_nIndex = nIndex;
		m_sName = sName;
		m_nLeft = nLeft;
		m_nRight = nRight;
		m_Children = childrenArray;
		// Having children follows from the array length, so a null array throws here.
		m_bHasChildren = (m_Children.length > 0);
	}

	public RefAppSectionItem(Context ctx, int nParentID, int nID, int nIndex, String sName, String sData, int nLeft, int nRight,
							 int[] childrenArray) {
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
		m_nParentID = nParentID;
		m_nID = nID;
		m_nIndex = nIndex;
		m_sName = sName;
		m_nLeft = nLeft;
		m_nRight = nRight;
		m_Children = childrenArray;
		m_bHasChildren = (m_Children.length > 0);

		// The name becomes one text item shared by the header and data lists, followed by a data
		// text item holding sData.
		RefAppDataItemText textITem = new RefAppDataItemText(ctx, 2, 0, 300, 30,
				sName, "Arial", 10, 0, Color.BLACK, null);

		AddHeaderItems(textITem);
		AddDataItems(textITem);

		AddDataItems(new RefAppDataItemText(ctx, 0, 0, 300, 40, sData,
				"Arial", 10, 0, Color.BLACK, null));
	}

	@Override
	public void shutdown() {
		// After shutdown the lists are null, so getCount, getRows or the control builders throw if
		// called afterwards.
		m_ItemList.clear();
		m_ItemList = null;
		m_ChildrenListRect = null;
		m_MainDataItems.clear();
		m_MainDataItems = null;
		if (m_MainDisplayData != null) { m_MainDisplayData.removeListeners(); }
		m_MainDisplayData = null;
		if (m_HeaderItems != null) { m_HeaderItems.clear(); }
		m_HeaderData = null;
		if (m_DataItems != null) { m_DataItems.clear(); }
		m_DataItems = null;
		if (m_DataItems2 != null) { m_DataItems2.clear(); }
		m_DataItems2 = null;
		m_MainDataControl = null;
	}

	public int getID() {
		return m_nID;
	}

	public int getParent() {
		return m_nParentID;
	}

	public int getIndex() {
		return m_nIndex;
	}

	public String getHeader() {
		return m_sName;
	}

	public String getName() {
		return m_sName;
	}

	public String getData() {
		return m_sData;
	}

	public int getCount() {
		return m_ItemList.size();
	}

	public int getHeight() {
		return m_nTotalHeight;
	}

	public int getWidth() {
		return m_nWidth;
	}

	public boolean getCalculated() {
		return m_bCalculated;
	}

	public int getLeft() {
		return m_nLeft;
	}

	public int getRight() {
		return m_nRight;
	}

	public int[] getChildren() {
		return m_Children;
	}

	public void setChildren(int[] children) {
		m_Children = children;
	}

	public void AddChildren(Integer nID) {

	}

	public boolean getHasChildren() {
		return m_bHasChildren;
	}

	public void OverrideHasChildren(boolean bHasChildren) {
		m_bHasChildren = bHasChildren;
	}

	public Vector getRows() {
		return m_ItemList;
	}

	public void ClearRows() {
		m_ItemList.removeAllElements();
	}

	/**
	 * Returns the index of the nOccurrence-th row whose Data contains sKeyword, or -1. For rows
	 * "ab", "c", "b" and keyword "b", occurrence 2 returns 2. An occurrence of 0 or less never
	 * reaches zero after the decrement, so it returns -1.
	 */
	public int KeywordRow(String sKeyword, int nOccurrence) {
		for (int i = 0; i < m_ItemList.size(); i++) {
			// Each row must be a SectionDataItem or the cast throws.
			SectionDataItem item = (SectionDataItem) m_ItemList.elementAt(i);

			if (item.Data.indexOf(sKeyword) != -1) {
				nOccurrence--;

				if (nOccurrence == 0)
					return i;
			}
		}
		return -1;
	}

	public void CalculateRows(int nWidth, int nHeight) {
		// Work is done only on the first call or when the width changes, and never for width 0.
		// Example: 480 lays out, 480 again skips, 320 lays out again.
		if ((!m_bCalculated || m_nWidth != nWidth) && nWidth != 0) {
			// On a recalculation header items get width and height; on the first pass they get
			// only the width, as in getHeaderControl. Data items get both in either case.
			if (m_bCalculated) {
				long lStart = System.currentTimeMillis();
				int i;
				for (i = 0; i < m_HeaderItems.size(); i++) {
					IRefAppDataItemImpl item = m_HeaderItems.elementAt(i);
					item.CalculateRows(nWidth, nHeight);
				}

				long lElapsed = System.currentTimeMillis() - lStart;

				lStart = System.currentTimeMillis();

				for (i = 0; i < m_DataItems.size(); i++) {
					IRefAppDataItemImpl item = (IRefAppDataItemImpl) m_DataItems.elementAt(i);
					item.CalculateRows(nWidth, nHeight);
				}

				lElapsed = System.currentTimeMillis() - lStart;
			}

			else {
				long lStart = System.currentTimeMillis();
				int i;
				for (i = 0; i < m_HeaderItems.size(); i++) {
					IRefAppDataItemImpl item = m_HeaderItems.elementAt(i);
					item.CalculateRows(nWidth);
				}

				long lElapsed = System.currentTimeMillis() - lStart;

				lStart = System.currentTimeMillis();

				for (i = 0; i < m_DataItems.size(); i++) {
					IRefAppDataItemImpl item = (IRefAppDataItemImpl) m_DataItems.elementAt(i);
					item.CalculateRows(nWidth, nHeight);
				}

				lElapsed = System.currentTimeMillis() - lStart;
			}

		}

		// Width and flag are stored even when nothing was laid out, so a call with width 0 still
		// marks the item calculated.
		m_nWidth = nWidth;
		m_bCalculated = true;
	}

	/**
	 * Builds a new absolute-layout control on each call from the main data items, sized by the
	 * width last stored by CalculateRows.
	 */
	public IRefAppSectionItemDisplayDataImpl getMainDataControl(Context ctx, int nWidth, int nHeight) {
		RefAppSectionItemMainData mainData = new RefAppSectionItemMainData(ctx, m_nWidth, m_BackColor);
		mainData.setAbsLayout(true);
		for (int i = 0; i < m_MainDataItems.size(); i++) {
			IRefAppDataItemImpl item = m_MainDataItems.elementAt(i);
			mainData.AddItem(item);
		}

		return mainData;

	}

	public IRefAppSectionItemDisplayData getHeaderControl(Context ctx, int nWidth) {
		// The header control is rebuilt only when none exists or the requested width differs from
		// the cached control's width.
		if (m_HeaderData == null || nWidth != m_HeaderData.getWidth()) {
			m_HeaderData = null;
			RefAppSectionItemData itemData = new RefAppSectionItemData(m_nID, nWidth, m_nHeaderHeight, m_Children.length > 0, true, m_ListBackColor);
			itemData.setBorderProperties(m_bListShowBorder, m_nListBorderColor);
			m_HeaderData = itemData;
			for (int i = 0; i < m_HeaderItems.size(); i++) {
				IRefAppDataItemImpl item = m_HeaderItems.elementAt(i);
				// Header items are set to one truncated line in the list background colour and
				// laid out for this width before being added.
				item.SetSplit(false);
				item.SetTruncate(true);
				item.setBackColor(m_ListBackColor);
				item.CalculateRows(nWidth);
				m_HeaderData.AddItem(item);
			}

			m_HeaderData.DrawItems();
		}
		return m_HeaderData;
	}

	public IRefAppSectionItemDisplayData getMainItemData(Context ctx) {
		// Built once from m_DataItems2 in insertion order, using the width at that moment; later
		// width changes do not rebuild it.
		if (m_MainDataControl == null) {
			RefAppSectionItemMainData mainData = new RefAppSectionItemMainData(ctx, m_nWidth, m_BackColor);
			mainData.setAbsLayout(false);
			m_MainDataControl = mainData;
			for (int i = 0; i < m_DataItems2.size(); i++) {
				IRefAppDataItemImpl item = (IRefAppDataItemImpl) m_DataItems2.elementAt(i);
				m_MainDataControl.AddItem(item);
			}
		}

		return m_MainDataControl;
	}

	/**
	 * Adds each data item's control straight into the given layout.
	 */
	public void TestGetMainDataViewGroup(Context ctx, LinearLayout ll) {
		for (int i = 0; i < m_DataItems2.size(); i++) {
			IRefAppDataItemImpl item = (IRefAppDataItemImpl) m_DataItems2.elementAt(i);
			ll.addView(item.GetControl());
		}
	}


	public void setChildListLocation(RefAppXYRect rect) {
		m_ChildrenListRect = rect;
	}

	/**
	 * Converts density-independent values to pixels; at density 2, (10, 20, 100, 50) becomes (20,
	 * 40, 200, 100). The casts truncate fractions.
	 */
	public void setChildListLocation(int nX, int nY, int nWidth, int nHeight) {

		float fDensity = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;

		m_ChildrenListRect = new RefAppXYRect((int) (nX * fDensity), (int) (nY * fDensity), (int) (nWidth * fDensity), (int) (nHeight * fDensity));
	}

	public RefAppXYRect getChildListLocation() {
		return m_ChildrenListRect;
	}

	public void setChildListHorizontalAlignment(int nAlign) {
		m_nChildListHorizontalAlignment = nAlign;
	}

	public int getChildListHorizontalAlignment() {
		return m_nChildListHorizontalAlignment;
	}

	public void AddMainDataItems(IRefAppDataItemImpl item) {
		m_MainDataItems.addElement(item);
	}

	public void AddHeaderItems(IRefAppDataItemImpl item) {
		m_HeaderItems.addElement(item);
	}

	public void AddDataItems(IRefAppDataItemImpl item) {
		m_DataItems.addElement(item);
		m_DataItems2.addElement(item);
	}

	public boolean getHasData() {
		// True once any data item has been added.
		return (m_DataItems.size() > 0);
	}

	/**
	 * Stores pixels: 25 at density 1.5 gives 37 after truncation.
	 */
	public void SetHeaderHeight(int nHeight) {
		float fDensity = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;

		m_nHeaderHeight = (int) (nHeight * fDensity);
	}

	public void SetBackColor(int color) {
		m_BackColor = color;
	}

	public int GetBackColor() {
		return m_BackColor;
	}

	public void SetListBackColor(int color) {
		m_ListBackColor = color;
	}

	public int GetListBackColor() {
		return m_ListBackColor;
	}

	public boolean getListShowBorder() {
		return m_bListShowBorder;
	}

	public int getListBorderColor() {
		return m_nListBorderColor;
	}

	public int getListSelectedStyle() {
		return m_ListSelectStyle;
	}

	public int getListSelectedColor() {
		return m_ListSelectedColor;
	}

	/**
	 * Border settings reach header controls built later; a cached header keeps its old border
	 * until the width changes.
	 */
	public void SetListProperties(boolean bShowBorder, int nBorderColor, int nSelStyle, int nSelColor) {
		m_bListShowBorder = bShowBorder;
		m_nListBorderColor = nBorderColor;
		m_ListSelectStyle = nSelStyle;
		m_ListSelectedColor = nSelColor;
	}

	public boolean GetScrollable() {
		return m_bScrollable;
	}

	public void SetScrollable(boolean bScrollable) {
		m_bScrollable = bScrollable;
	}

	public void SetDataDisplayLayout(int nLayout) {
		m_nDataDisplayLayout = nLayout;
	}
}
