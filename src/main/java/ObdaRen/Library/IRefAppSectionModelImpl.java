/*
 * Runs as a background thread that loads section items from a data reader when asked and tracks a
 * reading position across them. Callers push section ids with SelectItem or SetAsParentItem. The
 * loop in BeginRead pops the newest id, loads that item and its children, recalculates their rows
 * for the stored width and height, and then calls update on every registered view. The position is
 * a reference index (a section id) plus a relative index (a row inside it), and Increment,
 * Decrement and GetData move through or over it. setReader must come before any load, because
 * every lookup goes through m_DataStorage.
 */
package ObdaRen.Library;

import ObdaRen.Library.Reader.IRefAppDataReader;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.dataitems.IDataReader;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class IRefAppSectionModelImpl extends Thread implements IRefAppSectionModel {

	/**
	 * Loop flag read by BeginRead on each pass. StopThread clears it, and outside code may clear
	 * it directly to end the loop.
	 */
	public boolean m_Continue = true;
	protected int m_ReferenceIndex = 0;
	protected int m_RelativeIndex = 0;
	/**
	 * Ids waiting to be loaded, held as Integer objects. The last id pushed is the first one
	 * loaded.
	 */
	public Stack m_Stack = new Stack();
	public Vector m_Observers = new Vector();
	/**
	 * Listeners keyed by the request code that onActivityResult later receives.
	 */
	public Hashtable<Integer,IActivityResultListener> m_ActivityListener = new Hashtable<Integer,IActivityResultListener>();
	protected int m_nHeight;
	protected int m_nWidth;
	private static final String TAG = "***--IRefAppSectionModelImpl";
	public static final int Navigation = 0;
	public static final int FullText = 1;
	IRefAppDataReader m_DataStorage;
	IDataReader m_DisplayReader;
	/**
	 * Holds Navigation or FullText. In this class it is only stored and returned.
	 */
	int m_ModelMode = Navigation;

	// The context is not used.
	public IRefAppSectionModelImpl(Context ctx) {}
	
	/**
	 * Sets the flag to true before entering BeginRead, which returns only once the flag has been
	 * cleared.
	 */
	public void run() {
		// This method will continue to run before this model is
		// shutdown.
        m_Continue = true;
		BeginRead();
	}

	public void StopThread() {
		m_Continue = false;
		// The interrupt wakes the thread from its sleep. Without it the thread would notice the
		// cleared flag only after the current delay, which can be as long as about a minute.
		this.interrupt();
	}
	
	public void BeginRead() {
		// This is a persistent method that runs in its own 
		// thread and manages the threaded retrieval of 
		// section items from a reader.
		int nIsleep  = 100;
		// Gives this thread its own message loop. Android allows only one Looper per thread, so
		// BeginRead can run only once on a given thread.
		Looper.prepare();
		while(m_Continue)
		{
			// Trapping any interrupted exception of the thread.
			try {
				Thread.sleep(nIsleep);
			}
			catch(InterruptedException e) {
				// Sets the interrupt status again and reports the exception class to Flurry. The
				// loop then checks m_Continue.
				Thread.currentThread().interrupt();
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}
			// Do we have an item in the stack?
			if(m_Stack.size() > 0)
			{
				// Locks the interned literal "Sync". Every synchronized ("Sync") block in this
				// class therefore shares one monitor, so loading excludes the lookup methods
				// below.
				synchronized ("Sync") {
					nIsleep = 100; // Set the sleep time to minimum;
					long elapsedTime = System.currentTimeMillis();
					// Takes the most recently selected id first, so the latest selection is loaded
					// ahead of older pending ones.
					Integer nID = (Integer)m_Stack.pop();
						RefAppSectionItem nSection = LoadItem(nID);
						if(nSection != null) {
							// Children are loaded only when the parent itself was found.
							LoadChildren(nID);
							nSection.getIndex();
						}
						long l = System.currentTimeMillis() - elapsedTime;
						// Views are notified on this loader thread, not on the thread that pushed
						// the id.
						NotifyObservers();
				} //synchronized
			}
			else { // Nothing to load: sleep one second longer next time,
				   // up to about a minute.
				if(nIsleep <  60000) {
					// When idle, the delay grows by one second per pass: 100, 1100, 2100 and so on
					// up to 59100, then one more step to 60100, where it stops. A load resets it
					// to 100.
					nIsleep += 1000;
				}
			}
			
		}
	}
		
	/**
	 * Queues the id for loading and moves the position to its first row.
	 */
	public void SelectItem(int nId) {
		m_Stack.push(new Integer(nId));
		m_ReferenceIndex = nId;
		m_RelativeIndex = 0;
	}

	/**
	 * Same as SelectItem(int), but the position lands on row nRow of the section.
	 */
	public void SelectItem(int nId, int nRow) {
		m_Stack.push(new Integer(nId));
		m_ReferenceIndex = nId;
		m_RelativeIndex = nRow;
	}
	
	/**
	 * Has the same effect as SelectItem(nId).
	 */
	public void SetAsParentItem(int nId){
		m_Stack.push(new Integer(nId));
		m_ReferenceIndex = nId;
		m_RelativeIndex = 0;
	}

	public void SetModelMode(int eMode)
	{
		m_ModelMode = eMode;
	}
	
	public int GetModelMode()
	{
		return(m_ModelMode);
	}
	
	public void setReader(IRefAppDataReader reader) {
		m_DataStorage = reader;
	}

	public IRefAppDataReader getReader() {
		return(m_DataStorage);
	}

	
	/**
	 * May return null when the reader has no item for the current reference index.
	 */
	public RefAppSectionItem getCurrent() {
			 return getItem(m_ReferenceIndex);
	}

	public int getCurrentIndex() {
		return m_ReferenceIndex;
	}
	
	public int getCount() {
		return(m_DataStorage.getSize());
	}

	/**
	 * Recalculates rows with the last size given to setSize. Returns null if the reader has no
	 * item for nID.
	 */
	public RefAppSectionItem LoadItem(int nID) {
		synchronized ("Sync") {
			RefAppSectionItem secItem = m_DataStorage.getItem(nID);
			// Calculate the rows
			if(secItem != null)
				secItem.CalculateRows(m_nWidth, m_nHeight);
			return(secItem);
		}
	}

	/**
	 * nParentID must resolve to an item, because its child array is read directly. Returns the
	 * number of children, which are loaded but not returned.
	 */
	public int LoadChildren(int nParentID) {
		RefAppSectionItem parentSec = getItem(nParentID);
		int[] vec = parentSec.getChildren();
		getItem(vec);
		return vec.length;
	}

	/**
	 * The reader is queried under the shared lock, but the row layout runs outside it. Each call
	 * recalculates rows for the current size.
	 */
	public RefAppSectionItem getItem(int nInt) {
		RefAppSectionItem secItem ;
		synchronized ("Sync") {
			secItem = m_DataStorage.getItem(nInt);
		}
		if(secItem != null)
		{
			// Calculate the rows
			secItem.CalculateRows(m_nWidth, m_nHeight);
		}
		return(secItem);
	}

	/**
	 * Holds the lock for the whole batch. The nested getItem calls enter the same monitor again,
	 * which Java locks allow.
	 */
	public void getItem(int[] nItems) {
		synchronized ("Sync") {
		for(int i=0; i<nItems.length;i++)
		{
			getItem(nItems[i]);
		}
		}
	}

	public DisplayPanel LoadDisplayItem(int nID, Context ctx) {
		synchronized ("Sync") {
		return(m_DisplayReader.getItem(nID, ctx));
		}
	}
	
	public DisplayPanel getDisplayItem(int nInt, Context ctx) {
		synchronized ("Sync") {
		return(m_DisplayReader.getItem(nInt, ctx));
		}
	}
	
	public void getDisplayItem(int[] nItems, Context ctx) {
		synchronized ("Sync") {
		for(int i=0; i<nItems.length;i++)
		{
			getDisplayItem(nItems[i], ctx);
		}
		}
	}

	public IDataReader getDisplayReader()
	{ return(m_DisplayReader);	}
	
	public void setDisplayReader(IDataReader reader) {
		m_DisplayReader = reader;
	}
	
	public int getDepth(int nID) {
		return(0);
	}

	/**
	 * Walks the parent links upward until a lookup returns null, putting each header in front with
	 * a backslash between them. For example, C whose parent is B, whose parent is A, gives "C",
	 * then "B\C", then "A\B\C".
	 */
	public String getPath(int nID)
	{
		String sPath = "";
		RefAppSectionItem parentSec = getItem(nID);
		int nParent;
		
		while (parentSec != null)
		{
			if(sPath == "")
				sPath += parentSec.getHeader();
			else
				sPath = parentSec.getHeader() + "\\" + sPath;
			nParent = parentSec.getParent();
			parentSec = getItem(nParent);
		}
		return(sPath);
	}

	public RefAppSearchResultSet getKewordSearch(String sKeyWord)
	{
		RefAppSearchResultSet result = new RefAppSearchResultSet();
		
		return(result);
	}

	/**
	 * Returns -1 when the item is missing, otherwise the result of KeywordRow for the given
	 * occurrence.
	 */
	public int getKewordSearch(String sKeyWord, int nID, int nOccurence)
	{
		int nCount = -1;
		RefAppSectionItem SecItem = getItem(nID);
		if(SecItem != null)
			nCount = SecItem.KeywordRow(sKeyWord,nOccurence);
		return(nCount);
	}

	/**
	 * Steps one row forward. Past the last row it moves to the next id and queues that id for
	 * loading. For example, with 3 rows at row 2, the index becomes 3, which is at least 3, so the
	 * reference increases by one and the row resets to 0. If the current item is missing, nothing
	 * changes.
	 */
	public void Increment()
	{
		RefAppSectionItem SecItem = getItem(m_ReferenceIndex);
		if(SecItem == null)
			return;
		int nRowCount = SecItem.getCount();
		++m_RelativeIndex;
		if(m_RelativeIndex >= nRowCount)
		{
			++m_ReferenceIndex;
			m_RelativeIndex = 0;
			this.SelectItem(m_ReferenceIndex);
		}
	}

	/**
	 * Steps one row back. Before row 0 it moves to the previous id's last row. At the bottom it
	 * stays at id 1, row 0. For example, reference 1 row 0 becomes reference 0, which is clamped
	 * to reference 1 row 0. Reference 5 row 0 becomes reference 4 at its row count minus 1.
	 * getCurrent must return an item there.
	 */
	public void Decrement()
	{
		int nC;
		
		--m_RelativeIndex;
		if(m_RelativeIndex < 0)
		{
		
			--m_ReferenceIndex;
			if(m_ReferenceIndex <= 0)
			{
				m_ReferenceIndex = 1;
				m_RelativeIndex = 0;
			}
			else {
				if(HashContains(m_ReferenceIndex))
					this.SelectItem(m_ReferenceIndex);
				nC = getCurrent().getCount();
				--nC;	
				m_RelativeIndex = nC;
			}
		}
		
	}
	
	public void SetGraphics(){}
	
	/**
	 * Width and height used by every later row calculation.
	 */
	public void setSize(int nWidth, int nHeight)
	{
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}
	
	/**
	 * Adds up row heights from the current position, continuing into the following ids, until the
	 * panel height is reached. With rows 20 high and nHeight 50, the total goes 20, then 40, then
	 * 60; 60 is not below 50, so the walk stops on the third row. The stored position itself is
	 * not moved.
	 */
	public void GetData(int nHeight, int nWidth, IRefAppView pView)
	{
		this.setSize(nWidth, nHeight);
		int nLocalHeight = 0;
		int nReference = m_ReferenceIndex;
		int nRelIndex = m_RelativeIndex;
		// Retrieve the current reference item.
		RefAppSectionItem SecItem = getItem(nReference);
		if(SecItem != null)
		{
			// Rows are laid out again only when the item's width differs from the requested width.
			if(SecItem.getWidth() != nWidth)
		  		SecItem.CalculateRows(nWidth, nHeight);
			Vector rows = SecItem.getRows();
			while(nLocalHeight <=nHeight) {
				if(nRelIndex< rows.size())
				{
					// Data items are already calculated for a display size.
					SectionDataItem dataItem = (SectionDataItem)rows.elementAt(nRelIndex);
					nLocalHeight += dataItem.Height;
					if(nLocalHeight < nHeight)
						nRelIndex++;
					else
						break;
				}
				else
				{
					nReference++;
					nRelIndex = 0;
					SecItem = getItem(nReference);
					if(SecItem == null)
						break;
					if(SecItem.getWidth() != nWidth)
						SecItem.CalculateRows(nWidth, nHeight);
					rows = SecItem.getRows();
				}
				
			}
		}
		
	}
	
	public void AddObserver(IRefAppView pView)
	{
		m_Observers.addElement(pView);
	}
	
	public void RemoveObserver(IRefAppView pView)
	{
		m_Observers.removeElement(pView);
	}

	public void NotifyObservers() {
		for(int i=0;i< m_Observers.size();i++)
		{
			((IRefAppView)m_Observers.elementAt(i)).update(this);
		}
	}

	@Override
	public void addActivityListener(int nID, IActivityResultListener listener) {
		m_ActivityListener.put(nID, listener);
	}

	@Override
	public void removeActivityListener(int nID) {
		m_ActivityListener.remove(nID);
	}
	
	public void removeAllActivityListeners(){
		m_ActivityListener.clear();
	}

	/**
	 * Only the listener registered under requestCode is called. If none is registered, the result
	 * is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener = m_ActivityListener.get(requestCode);
		if(listener != null)
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
			
	}

	@Override
	public boolean HashContains(int nID) {
		return(m_DataStorage.IsItemLoaded(nID));
	}
	
	
}
