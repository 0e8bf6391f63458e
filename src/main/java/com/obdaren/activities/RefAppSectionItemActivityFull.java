/*
 * Shows a tree of section items one level at a time, with a list of the current item's children
 * and, for leaf items with data, a scrollable data view. onStart calls construct() only while the
 * application's _doNotRebuild flag is false. construct() opens the services manager, installs a
 * model whose reader is loaded by class name, builds the views and starts the model on its own
 * thread. UpdateUI acts on load flags: each new level pushes a RelativeLayout onto m_DisplayStack
 * and adds a ListView to the shared ViewAnimator. The back key undoes one level, so the stack
 * depth and the animator's child count change together.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.DataItem.IRefAppSectionItemDisplayDataImpl;
import ObdaRen.Library.IRefAppSectionModelImpl;
import ObdaRen.Library.Reader.IRefAppDataReader;
import ObdaRen.Library.RefAppListViewCreator;
import ObdaRen.Library.RefAppSectionItem;
import ObdaRen.Library.RefAppSectionItemDataScroll;
import ObdaRen.Library.RefAppSectionListAdapter;
import ObdaRen.Library.RefAppXYRect;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.lang.reflect.Constructor;
import java.util.Stack;

/****************************
 * displays the following sample 
 * Screen split into two elements
 *   -- left : list view showing the tree structure of content
 *   -- right : display screen used to show the data associated with the current item
 *      selected in the left list view
 * containers
 * 		Relative Layout -- holds the list view and  display screen
 * elements
 * 		List View (Left)
 * 		Scrollable
 *
 */

public class RefAppSectionItemActivityFull extends IRefAppSectionItemActivityImpl {

	private static final String TAG = "RefAppSectionItemActivityFull";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	/**
	 * One layout per open list level. The top entry is the one currently holding m_ViewAnimator;
	 * UpdateUI pushes and the back key pops.
	 */
	Stack<RelativeLayout> m_DisplayStack = new Stack<RelativeLayout>();

	// display mode of list
	public static final int ListMode = 0;		// list and data share the screen
	public static final int FullListMode = 1;	// list displays full screen, hiding data view
	
	// display mode of data
	public static final int PreviewMode = 0;	// data preview
	public static final int DataMode = 1;		// data full screen
	public static final int FullDataMode = 2;	// full screen data
	
	/**
	 * Holds the last value passed to SetMode. The list and data constants share the values 0, 1
	 * and 2, so SetMode reads 0 as ListMode and 1 as FullListMode.
	 */
	public int m_eDisplayMode = PreviewMode;
	public int m_nDataX = 0;
	/**
	 * Set to 1 (DataMode) while a leaf's data is shown in m_ScrollView; the back key checks it
	 * before popping a list level and resets it to 0.
	 */
	public int m_nDisplaymode = 0;
	/**
	 * Starts true so UpdateUI does not attach the data view until an item with data is clicked;
	 * the click handlers clear it and the back key sets it again.
	 */
	boolean m_bIgnoreLoadData = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Nothing is built here; views and model are created in onStart through construct().
		super.onCreate(savedInstanceState);

	}

	/***
	 * Sets up the model, its reader and the views.
	 */
	private void construct() {
		// The model, control, notifier and model thread used below are all reached through this
		// services manager; onDestroy closes it again.
		ObdaRenApplication.getInstance()._servicesManager.open();
		
		IRefAppDataReader model_reader = null;
		// The reader class is looked up by name and needs a constructor taking a Context. Any
		// failure is only reported, and the model then gets a null reader.
		try {
			// The section reader class, DataReader, is looked up by name and must have a constructor
			// taking a Context; if any step fails the error is only reported and a null reader is
			// handed to the model.
			String classname =  "ObdaRen.Library.Reader.DataReader";
			Class<IRefAppDataReader> classOfReader = (Class<IRefAppDataReader>) Class.forName(classname);
			Constructor<IRefAppDataReader> cons = classOfReader.getConstructor(Context.class);
			model_reader= cons.newInstance(this);
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}

		ObdaRenApplication.getInstance()._servicesManager._model = new IRefAppSectionModelImpl(this);
		ObdaRenApplication.getInstance()._servicesManager._model.setReader(model_reader);		
		// All three widths start at the full width, so the first list level fills the screen until
		// SetMode narrows them.
		Initialize();
		m_nListWidth =m_nDataWidth =m_nDataX = m_nFullWidth;
		ObdaRenApplication.getInstance()._servicesManager._model.setSize(m_nDataWidth, m_nHeight);
		m_AbsMainLayout = new RelativeLayout(this);
		m_ViewAnimator = new ViewAnimator(this);		
		// The data view is created now but is attached to the main layout only when UpdateUI first
		// loads data.
		m_ScrollView = new RefAppSectionItemDataScroll(this, 1, ObdaRenApplication.getInstance()._servicesManager._model.getReader(),m_nDataWidth);
		m_ScrollView.setBackgroundColor(Color.WHITE);				
		setContentView(m_AbsMainLayout);
		m_ScrollView.setWidth(m_nDataWidth);
		// Selects item ID 1 as the starting level, with the same flags OnItemClick passes for
		// items that have children.
		ObdaRenApplication.getInstance()._servicesManager._control.selectItem(1, true, true, true);
		// The model runs on its own thread, started only after its reader and size are set.
		ObdaRenApplication.getInstance()._servicesManager._modelThread = new Thread(ObdaRenApplication.getInstance()._servicesManager._model);
		ObdaRenApplication.getInstance()._servicesManager._modelThread.start();
		_application._servicesManager._notifier.createAppNotification();
	}

	@Override 
	public void onDestroy() {
		// Clearing the application-wide flag makes the next onStart run construct() again,
		// reopening the services manager closed here.
		_application._doNotRebuild = false;
		_application._servicesManager._notifier.removeAppNotification();
		_application._servicesManager.close();
		finish();
		// TODO: save off data
		super.onDestroy();		
	}   
	@Override 
	public void onPause() {
		super.onPause();
	}   
	@Override
	public void onResume() {
		super.onResume();
	}   
	@Override
	public void onStart() {
		// The flag lives on the application object, so a restart after onStop skips rebuilding and
		// keeps the existing views.
		if( !_application._doNotRebuild ) {
			construct();
			UpdateUI();
			_application._doNotRebuild = true;
		}
		super.onStart();
	}   
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void OnItemChange(IRefAppDataItemImpl iitem) {
		m_AbsMainLayout.invalidate();
	}
	
	/**
	 * Back key order: a registered back-key handler first, then closing the data view, then
	 * popping one list level. Only with a single level left does the default handling run. Other
	 * keys go straight to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean bHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) 	{
			// The top handler alone decides, and its result is returned as the key's handled
			// state.
			if (_application._servicesManager._backKeyHandlerStack.size() > 0) {
				bHandled = _application._servicesManager._backKeyHandlerStack.peek().handleBackKey();
			} else {
				if(	m_nDisplaymode == DataMode ) {
					m_ScrollView.setEnableMenu(false);
					m_AbsMainLayout.removeView(m_ScrollView);
					m_nDisplaymode = 0;
					m_bIgnoreLoadData = true;
				} else  {
	
					int nCount = m_ViewAnimator.getChildCount();
					// With one list or none, there is no level to return to.
					if( nCount <= 1) {
						bHandled = super.onKeyDown(keyCode, event);
					}
					else 
					{
						// The push_right animations reverse the push_left ones UpdateUI uses when
						// a level is added.
						int nIn = _application._servicesManager._resourceManager.getAnimationID("push_right_in");
						m_ViewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, nIn));
						int nOut = _application._servicesManager._resourceManager.getAnimationID("push_right_out");
						m_ViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, nOut));
						// The animator can have only one parent, so it is removed from the popped
						// layout before being added to the layout now on top.
						RelativeLayout prevAbsView = m_DisplayStack.pop();						
						m_AbsMainLayout.removeView(prevAbsView);								// detach from main view
						prevAbsView.removeView(m_ViewAnimator);									// take the animator out of it
						RelativeLayout newAbsView = m_DisplayStack.peek();						// previous view
						newAbsView.addView(m_ViewAnimator);										// re-attach the animator
	
						// resize the view to the correct size
						ListView lview = (ListView)m_ViewAnimator.getChildAt(nCount-2);
						RefAppSectionListAdapter adapter = (RefAppSectionListAdapter)lview.getAdapter();
						int nID = adapter.getID();
						
						RefAppSectionItem item = _application._servicesManager._model.getReader().getItem(nID);
						RefAppXYRect listLoc = item.getChildListLocation();
						// A height of 0 means the item has no stored list location. The list then
						// takes the list width and the screen height minus 20.
						if( listLoc.height == 0 ) {
							listLoc.width = m_nListWidth;
							listLoc.height = m_nHeight - 20;// TODO: change to increase hight based on contents 
						}
	
						// Alignment 2 centres the list; for a full width of 800 and a list width
						// of 400, x = 400 - 200 = 200.
						if( item.getChildListHorizontalAlignment() == 2 ) {
							listLoc.x = (m_nFullWidth/2) - (listLoc.width/2);
						}
						RelativeLayout.LayoutParams listParams =  (RelativeLayout.LayoutParams) m_ViewAnimator.getLayoutParams();
						listParams.width = listLoc.width;
						listParams.height = listLoc.height;
						listParams.leftMargin = listLoc.x;
						listParams.topMargin = listLoc.y;
	
						// The previous list is shown before the top one at nCount-1 is removed,
						// keeping the animator's child count equal to the stack depth.
						m_ViewAnimator.showPrevious();
						m_ViewAnimator.removeViewAt(nCount-1);
						setTitle(item.getHeader());
						// The parent item becomes the model's selection again, with all three
						// flags false.
						_application._servicesManager._control.selectItem(nID, false, false, false);
					}
				}
			}
		}
		else
			bHandled =  super.onKeyDown(keyCode, event);
		return bHandled;	
	}


	/**
	 * Children take precedence. An item with children opens a new level; an item with only data
	 * switches to data mode at x 0 and enables the data view's menu.
	 */
	public void OnItemClick(int nID, boolean bHasChildren, boolean bHasData) {
		if( bHasChildren ) {
			_application._servicesManager._control.selectItem(nID, true, true, true);
		}	
		else if( bHasData ) {
			m_nDisplaymode = 1;
			m_nDataX = 0;
			m_bIgnoreLoadData = false;
			m_ScrollView.setEnableMenu(true);
			_application._servicesManager._control.selectItem(nID, false, false,true);
		}
	}

	@Override
	public void OnItemLongClick(int nID, boolean bHasChildren, boolean bHasData) { 
		if( bHasData ) {
			m_nDisplaymode = 1;
			m_bIgnoreLoadData = false;
			_application._servicesManager._control.selectItem(nID, false, false,true);
		}
	}

	
	
	public void BuildList(RefAppSectionListAdapter adapter, int nParentID) {
	}
	
	/**
	 * Stores the mode, makes sure the data view has layout params, then resizes the current list
	 * and the data view for that mode. The result is always true.
	 */
	public boolean SetMode(int eMode) {		
		boolean bReturn = true;
		m_eDisplayMode = eMode;
		RelativeLayout.LayoutParams scrollParams =  (RelativeLayout.LayoutParams) m_ScrollView.getLayoutParams();
		// Before UpdateUI attaches it, the data view may have no layout params, so a data width by
		// height set is created.
		if( scrollParams == null ) {
			scrollParams = new RelativeLayout.LayoutParams(m_nDataWidth, m_nHeight);
			m_ScrollView.setLayoutParams(scrollParams);
		}
		RelativeLayout.LayoutParams listParams =  (RelativeLayout.LayoutParams) m_ViewAnimator.getLayoutParams();
		ListView lview = (ListView)m_ViewAnimator.getCurrentView();
		RefAppSectionListAdapter adapter = (RefAppSectionListAdapter)lview.getAdapter();
	
		switch( m_eDisplayMode  ) {
		case ListMode:
			// Splits the screen: for a full width of 800 both widths become 399 and the data view
			// starts at 401, leaving a 2 pixel gap.
			m_nListWidth = m_nDataWidth = (m_nFullWidth/2)-1;
			scrollParams.width = m_nListWidth;
			scrollParams.leftMargin = m_nListWidth + 2;
			m_ScrollView.Resize(m_nDataWidth, m_nHeight);					
			adapter.Resize(m_nListWidth);  									// resize list view for menu
			listParams.width = m_nListWidth;
			listParams.leftMargin = 0;
			adapter.notifyDataSetChanged();
			break;
		// The list takes the whole width and the data view's left margin moves to the full width,
		// past the right edge; the data view is not resized.
		case FullListMode:						
			m_nListWidth = m_nFullWidth;
			adapter.Resize(m_nListWidth);  									// resize list view for menu
			scrollParams.leftMargin = m_nListWidth;
			listParams.width = m_nListWidth;
			adapter.notifyDataSetChanged();												// force list view to update and resize itself 
			break; 
		// The list shrinks to half the width and the data view spans the full width from x 0.
		case FullDataMode:
			adapter.Resize(m_nFullWidth / 2);  								// resize list view for menu
			listParams.width = m_nFullWidth / 2;
			listParams.leftMargin = 0;
			adapter.notifyDataSetChanged();												// force list view to update and resize itself
			m_nDataWidth = m_nFullWidth;
			scrollParams.width = m_nDataWidth;
			m_ScrollView.Resize(m_nDataWidth, m_nHeight);					    	// resize data view for menu
			scrollParams.leftMargin = 0;
			break;		
		// Any other value is still stored as the mode but only passes the current data size to the
		// model.
		default:
			_application._servicesManager._model.setSize(m_nDataWidth  , m_nHeight);
			break;
		}

		return bReturn;
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		super.onCreateOptionsMenu(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		// The menu item's ID is used directly as the mode, so only IDs 0 to 2 change the layout.
		SetMode(item.getItemId());
		return false;	
	}

	public int getMode()
	{
		return m_eDisplayMode;		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}	
	
	/**********************************************************************/
	public void UpdateUI() 
	{	
		long nStart = System.currentTimeMillis();
		
		// The flag checks and the view changes below are made while holding the monitor of the
		// "Sync" string literal.
		synchronized( "Sync") {
			// Builds a new list level for the model's current item, whose children fill the new
			// list.
			if(m_bLoadNewList) {
					
				int nIn = _application._servicesManager._resourceManager.getAnimationID("push_left_in");
				m_ViewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, nIn));
				int nOut = _application._servicesManager._resourceManager.getAnimationID("push_left_out");
				m_ViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, nOut));
				
				RefAppSectionItem item = _application._servicesManager._model.getCurrent(); 
				setTitle(item.getHeader());
				int nID = item.getID();
				ListView lview = new ListView(this);
	
				// create a view for this items children
				if( m_DisplayStack.size() > 0  ) {
					m_DisplayStack.peek().removeView(m_ViewAnimator);
				}
				RelativeLayout absLayout = new RelativeLayout(this);
				m_DisplayStack.push(absLayout);
				absLayout.setBackgroundColor( item.GetBackColor() );
				// The item's main data control is sized to the list width and screen height, and
				// this activity listens to it.
				IRefAppSectionItemDisplayDataImpl mainItemData = item.getMainDataControl(getBaseContext(),m_nListWidth,m_nHeight);
				mainItemData.AddListener(this);
				absLayout.addView(mainItemData.getView(this), new RelativeLayout.LayoutParams(mainItemData.getWidth(),m_nHeight));				
				m_ViewAnimator.setBackgroundColor(Color.YELLOW);
				absLayout.addView(m_ViewAnimator, new RelativeLayout.LayoutParams(m_nListWidth,m_nHeight));
				absLayout.setBackgroundColor(Color.GREEN);
				
				// add  the new view
				m_AbsMainLayout.addView(absLayout, new RelativeLayout.LayoutParams(m_nListWidth,m_nHeight));
				ColorDrawable dw = new ColorDrawable( Color.RED );
				lview.setDividerHeight(2);
				lview.setDivider(dw);
				lview.setBackgroundColor(item.GetBackColor());
				
				// Same fallback size and centring as the back key uses when returning to a level.
				RefAppXYRect listLoc = item.getChildListLocation();
				if( listLoc.height == 0 ) {
					listLoc.width = m_nListWidth;
					listLoc.height = m_nHeight - 20;// TODO: change to increase hight based on contents 
				}
	
				if( item.getChildListHorizontalAlignment() == 2 ) {
					listLoc.x = (m_nFullWidth/2) - (listLoc.width/2);
				} 
				// The adapter is bound with the parent ID, which the back key later reads through
				// getID().
				RefAppSectionListAdapter listAdapter = RefAppListViewCreator.bindListViewToAdapter(this, lview,_application._servicesManager._control,  listLoc.width, nID);
				RelativeLayout.LayoutParams listParams =  (RelativeLayout.LayoutParams) m_ViewAnimator.getLayoutParams();
				listParams.width = listLoc.width;
				listParams.height = listLoc.height;
				listParams.leftMargin = listLoc.x;
				listParams.topMargin = listLoc.y;
	
				// All children are first requested in one batch call, then read one by one; each
				// gets its rows calculated at the full width before being added.
				int nItems[] = item.getChildren();
				_application._servicesManager._model.getReader().getItem(nItems);
				long nBlockStart = System.currentTimeMillis();
				for( int i = 0; i < nItems.length; ++i ) {
					int intVal = nItems[i];				
					long nSTime = System.currentTimeMillis();
					RefAppSectionItem cItem = _application._servicesManager._model.getReader().getItem(intVal);
					long nETime = System.currentTimeMillis();
					long nTime = nETime - nSTime;
					
					nSTime = System.currentTimeMillis();
					cItem.CalculateRows(m_nFullWidth, m_nHeight);
					nETime = System.currentTimeMillis();
					nTime = nETime - nSTime;

					listAdapter.addItem(cItem);
				}
				long nElapsedTime = System.currentTimeMillis() - nBlockStart;

				// The new list becomes the animator's last child. showNext runs only when an older
				// list exists, so the first list is shown without a transition.
				m_ViewAnimator.addView(lview);
				if( m_ViewAnimator.getChildCount() > 1) {				
					m_ViewAnimator.showNext();
				}
	
				m_bLoadNewList = false;
			}
			if( m_bLoadChildren ) {
				m_bLoadChildren = false;
			}
			// Data is shown only when the load flag is set and an item with data was clicked since
			// the last back press.
			if(m_bLoadData && !m_bIgnoreLoadData)  {
				// The data view is attached once, at x m_nDataX, which is 0 after a click.
				if( m_ScrollView.getParent() == null ) {
					m_AbsMainLayout.addView(m_ScrollView, 
							new AbsoluteLayout.LayoutParams(m_nDataWidth, m_nHeight,m_nDataX,0));
				}
				int nID = _application._servicesManager._model.getCurrent().getID();
				// Loads the current item's data into the data view at the data size.
				m_ScrollView.Resize(nID, m_nDataWidth, m_nHeight);
				m_bLoadData = false;
			}
			// Refills the top list in place, without adding a level, with rows calculated at the
			// list's own width.
			if( m_bReloadList ) {

				// get old adapter for list
				ListView currentList = (ListView) m_ViewAnimator.getChildAt(m_ViewAnimator.getChildCount()-1) ;
				RefAppSectionListAdapter adapter = (RefAppSectionListAdapter)currentList.getAdapter();
				adapter.Clear();

				RefAppSectionItem item =  _application._servicesManager._model.getCurrent();
				RefAppXYRect listLoc = item.getChildListLocation();

				if( listLoc.height == 0 ) {
					listLoc.width = m_nListWidth;
					listLoc.height = m_nHeight - 20;// TODO: change to increase hight based on contents 
				}
				int nItems[] = item.getChildren();
				_application._servicesManager._model.getReader().getItem(nItems);
				for( int i = 0; i < nItems.length; ++i ) {
					int intVal = nItems[i];				
					RefAppSectionItem cItem = _application._servicesManager._model.getReader().getItem(intVal);
					cItem.CalculateRows(listLoc.width, m_nHeight);
					adapter.addItem(cItem);
				}
				m_bReloadList = false;
				// The adapter is notified once, after all children have been added.
				adapter.notifyDataSetChanged();
			}
		}
		long nElapsedTime = System.currentTimeMillis() - nStart;
	}	
}
