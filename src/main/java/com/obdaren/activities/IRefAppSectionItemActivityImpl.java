package com.obdaren.activities;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.DataItem.IRefAppDataItemListener;
import ObdaRen.Library.IRefAppSectionModel;
import ObdaRen.Library.IRefAppView;
import ObdaRen.Library.RefAppControlImpl;
import ObdaRen.Library.RefAppSectionItem;
import ObdaRen.Library.RefAppSectionItemDataScroll;
import ObdaRen.Library.RefAppSectionListAdapter;
import ObdaRen.Library.RefAppXYRect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.Vector;

/** 
 * @file 
 * @ingroup IPhoneAndroidRefApp 
 * @brief Implementation of Section Item Activity
 *
 */
public abstract class IRefAppSectionItemActivityImpl extends Activity implements IRefAppView, IRefAppDataItemListener
{
	/**
	 * Base activity for section screens. Subclasses must set the content view and implement
	 * UpdateUI.
	 */
	private static final String TAG = "IRefAppSectionItemActivityImpl"; ///< Log TAG
	
	final Handler mHandler = new Handler(); ///< Handler for update
	
	ViewAnimator m_ViewAnimator; ///< ViewAnimator layout
	RefAppSectionItemDataScroll m_ScrollView; ///< custom Scroll View
	
	int m_nDataWidth; ///< width needed for item data
	int m_nListWidth; ///< width needed for item list
	int m_nHeight; ///< height of display
	int m_nFullWidth; ///< full width of display
	
	boolean m_bLoadChildren = false; ///< Need to reload view
	boolean m_bLoadNewList = false; ///< Need to load new list (children)
	boolean m_bLoadData = false; ///< Need to load data (for selected item)
	boolean m_bReloadList = false; ///< Need to reload list items (highlight)
	
	RelativeLayout m_AbsMainLayout; ///< Layout for absolute positioning of views (like in MapView)
	
	Vector<MenuItem> m_BaseMenuItems = new Vector<MenuItem>(); ///< Base Menu (from main model)
	
	/**
	 * @brief Runnable posted to the handler
	 * Used to update the display when an update is posted by the model
	 */
    final Runnable mUpdateResults = new Runnable() 
    {
        // Runs on the thread that created mHandler. It only redraws when at least one load flag
        // was set through the setters below.
        public void run() 
        {
        	if (m_bLoadChildren || m_bLoadNewList || m_bLoadData || m_bReloadList)
        		UpdateUI();
        }
    };
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remember to set the content in inheriting classes
    }
	
    /**
     * @brief onPause of activity
     */
    @Override
    public void onPause()
    {
    	super.onPause();
    }
  
    /**
     * @brief onResume of activity
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    }   
    
    /**
     * @brief onStop of activity
     */
    @Override
    public void onStop()
    {
    	super.onStop();
    }

    /**
     * @brief onStart of activity
     */
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    /**
     * @brief onDestroy() of activity
     */
    @Override
    public void onDestroy() 
    {
    	// do not destroy these items - they should last for the lifetime of the application
        super.onDestroy();
    }
	
	/**
	 * @brief Activity result (from selection or actions)
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Results other than RESULT_OK are dropped before they reach the model.
        if (resultCode == Activity.RESULT_OK)
            ObdaRenApplication.getInstance()._servicesManager._model.onActivityResult(requestCode, resultCode, data);
    }
	
    /**
     * @brief OnItemClick - item was clicked
     * @param nID id of clicked item
     * @param bHasChildren boolean if item has children
     * @param bHasData boolean if item has data
     */
    public void OnItemClick(int nID, boolean bHasChildren, boolean bHasData)
	{
    	// dont really need BG activity - model notifies views when it has data loaded
    	ObdaRenApplication.getInstance()._servicesManager._control.selectItem(nID, false, false, true);
	}
	
    /**
     * @brief OnItemLongClick - item was clicked
     * @param nID id of clicked item
     * @param bHasChildren boolean if item has children
     * @param bHasData boolean if item has data
     */
    public void OnItemLongClick(int nID, boolean bHasChildren, boolean bHasData)
	{
    	// dont really need BG activity - model notifies views when it has data loaded
    	ObdaRenApplication.getInstance()._servicesManager._control.selectItem(nID, true, true, true);
	}
	
	/**
	 * @brief Initialize the activity
	 * 		Set up required classes
	 * 		Initialize the window extents
	 */
	public void Initialize()
    {     
		// Call this after the content is set up. It registers this view with the shared model and
		// replaces the shared control with one bound to this view.
		setTitle("");   

        // add to main model observer list
        ObdaRenApplication.getInstance()._servicesManager._model.AddObserver(this);
       
        // set up main control
        ObdaRenApplication.getInstance()._servicesManager._control = new RefAppControlImpl(ObdaRenApplication.getInstance()._servicesManager._model, this);
        
        WindowManager wm = getWindowManager();
        Display windowDisplay = wm.getDefaultDisplay();
        // Fills the shared display metrics that other screens use for density scaling.
        windowDisplay.getMetrics(ObdaRenApplication.getInstance()._servicesManager._displayMetrics); // window metrics
        // Set the width & height for our main window
        m_nFullWidth = windowDisplay.getWidth(); 
        // Keeps 20 pixels less than the display height. For example, 800 becomes 780.
        m_nHeight = windowDisplay.getHeight()-20; 
    }  
	
	/**
	 * @brief Override create options menu so the scroll view can use the menu
	 * @param menu The menu
	 * @return true if menu created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean bReturn = super.onCreateOptionsMenu(menu);
		// m_ScrollView must be assigned by the subclass before the menu is created, or this
		// throws.
		m_ScrollView.setMenu(menu);
		return(bReturn);
	}
	
    /**
     * @brief BuildList - create a list from an SectionItem parent id into an SectionListAdapter
     * @param adapter The list adapter to build into from the list of items (children) for the parent id
     * @param nParentID id of the parent item whose children are listed
     */
	public void BuildList(RefAppSectionListAdapter adapter, int nParentID)
	{
	 	// get the info from the active list item (width and horizontal alignment)
		RefAppSectionItem pItem = ObdaRenApplication.getInstance()._servicesManager._model.getReader().getItem(nParentID);
		RefAppXYRect listLoc = pItem.getChildListLocation();
		// A zero height means no location is configured, so the list fills the height with 20 more
		// pixels taken off. For example, 780 gives 760.
		if (listLoc.height == 0) // no x, y, width, height configured
		{
			listLoc.width = m_nListWidth;
			listLoc.height = m_nHeight - 20;
		}
		else
			listLoc.width = m_nListWidth;
		
		// Calculate the horizontal alignment (if left or top, just leave set to 0
		if (pItem.getChildListHorizontalAlignment() == 2) // centered
			listLoc.x = m_nListWidth/2 - listLoc.width/2;

		// get the list of items to render
		int[] nItems = pItem.getChildren();
		// Requests all children at once before each one is fetched separately in the loop.
		ObdaRenApplication.getInstance()._servicesManager._model.getReader().getItem(nItems);

		for (int i = 0; i < nItems.length; i++)
		{
			int intVal = nItems[i];
			RefAppSectionItem item = ObdaRenApplication.getInstance()._servicesManager._model.getReader().getItem(intVal);
			// The screen height is used so that vertical alignment does not depend on the
			// calculated view size.
			item.CalculateRows(listLoc.width, m_nHeight); // use screen height so that vertical alignment does not depend on calculated view size
			adapter.addItem(item);
		}
	}
	
	/**
	 * @brief Update due to notifyObservers
	 * @param pModel The RefAppSectionModel calling update
	 */
	public void update(IRefAppSectionModel pModel)
	{
		 /* OK This is the main UI updater */
	    mHandler.post(mUpdateResults);
	}
	
	/**
	 * @brief AbstractMethod to update the UI
	 * 		To be implemented by inherited class to update the UI
	 */
	public abstract void UpdateUI();
	
	
	/**
	 * @brief setLoadChildren - sets the m_bLoadChildren to true
	 */
	public void setLoadChildren()
	{
		m_bLoadChildren = true;
	}

	/**
	 * @brief setLoadNewList - sets the m_bLoadNewList to true
	 */
	public void setLoadNewList()
	{
		m_bLoadNewList = true;
	}

	/**
	 * @brief setLoadData - sets the m_bLoadData to true
	 */
	public void setLoadData()
	{
		m_bLoadData = true;
	}

	/**
	 * @brief ReloadList - sets the m_bReloadList to true
	 */
	public void ReloadList()
	{
		m_bReloadList = true;
	}

	/**
	 * Required by the listener interface. This activity does nothing on item changes.
	 */
	public void OnItemChange(IRefAppDataItemImpl item) {}


}
