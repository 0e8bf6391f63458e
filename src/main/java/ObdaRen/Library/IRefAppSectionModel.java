package ObdaRen.Library;

import ObdaRen.Library.Reader.IRefAppDataReader;

import android.content.Context;
import android.content.Intent;

import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.dataitems.IDataReader;

/**
 * The model holds the section data; observers are notified when new data is ready.
 */
public interface IRefAppSectionModel {
	
    /**
     * sync object to keep the hash consistent
     */
	public final String m_SyncObject = "Sync";

    /**
     * add observer, will get notification back when there is work
     * @param oView a class that implements the IRefAppView interface
     */
    public void AddObserver(IRefAppView oView);

	/**
	 * increment the current level
	 */
	public void Increment();
	
	/**
	 * decrement the current level
	 */
	public void Decrement();
	
	/**
	 * Start up the  model data retrieval
	 */
	public void BeginRead();
	
	/**
	 * stop the worker
	 */
	public void StopThread();
	/**
	 * Calls that touch the hash should lock on m_SyncObject.
	 */
	public boolean HashContains(int nValue);
	/**
	 * Index is a list position within the current level.
	 */
	public RefAppSectionItem LoadItem(int nIndex);
	
	/**
	 * 
	 * @param nIndex current list index
	 */
	public void SetAsParentItem(int nIndex);
	public void SelectItem(int nIndex);
	public void SelectItem(int nIndex, int nLevel);
	public void RemoveObserver(IRefAppView oView);
	
	/**
	 * Gets the Current Level
	 * @return
	 */
	public int GetModelMode();
	public void SetModelMode(int nMode);
	public void NotifyObservers();
	public void getItem(int[] nItems);
	/**
	 * Returns the path to the given level in the hierarchy.
	 */
	public String getPath(int nLevel);
	public int getCurrentIndex();
	public int getCount();
	public RefAppSectionItem getCurrent();
	public RefAppSectionItem getItem(int nIndex);
	public int getKewordSearch(String sKeyWord, int nSIndex, int nEIndex);
	public void setReader(IRefAppDataReader oReader);
	public void setSize(int nPageSize, int nMaxList);
	public IRefAppDataReader getReader(); 
	/**
	 * Fetches the inclusive range from start to end and reports back to that view.
	 */
	public void GetData(int nStartIndex, int nEndIndex, IRefAppView oRefView);

	void SetGraphics();
	
	/**
	 * Loads a display panel through the display reader; null when it can't be built.
	 */
	public DisplayPanel LoadDisplayItem(int nIndex, Context oContext);
	public void setDisplayReader(IDataReader oReader);
	public IDataReader getDisplayReader();
	public DisplayPanel getDisplayItem(int nItem, Context oContext);
	public void getDisplayItem(int[] nItems, Context oContext);

    public RefAppSearchResultSet getKewordSearch(String sKeyWord);
    
    public int getDepth(int snIndex);
    
	//
	// Our parent may want us to get hit
	// These are the methods to add the interfaces
	//
	public void addActivityListener(final int requestCode, IActivityResultListener listener);
	/**
	 * Removes the listener for that request code.
	 */
	public void removeActivityListener(final int requestCode);
	
	/**
	 * This will essentially call back into all of the listeners
	 * that have been added. Pass the data into them
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data);
	
	
	
}
