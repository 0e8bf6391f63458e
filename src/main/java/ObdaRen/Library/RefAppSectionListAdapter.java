/*
 * Backs a ListView with section items, building each row from the item's header control and
 * passing taps on a row to the hosting activity. The constructor registers the adapter for
 * shutdown, attaches it to the list view and reads the selected-row style and color from the model
 * item with the given ID. getView draws the row at _selectedIndex as pressed, and the row
 * listeners move the pressed state and _selectedIndex as rows are touched. shutdown drops every
 * held reference, including both lists.
 */
package ObdaRen.Library;

import ObdaRen.Library.DataItem.IRefAppSectionItemDisplayData;
import ObdaRen.Library.DataItem.RefAppDataItemImageCtrl;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obdaren.activities.IRefAppSectionItemActivityImpl;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;

import java.util.ArrayList;
import java.util.List;

public class RefAppSectionListAdapter extends BaseAdapter implements ShutdownListener{
	private static final String TAG = "RefAppSectionListAdapter";
  private Context mContext;
  /**
   * Starts at 0, so the first row is drawn pressed until setSelected or a click changes it.
   */
  private int _selectedIndex = 0;
  private List<View> mItems = new ArrayList<View>();
  private List<RefAppSectionItem> m_Items = new ArrayList<RefAppSectionItem>();
  private IRefAppControl m_Control = null;
  private IRefAppSectionItemActivityImpl _context;
  private int m_nSelectedStyle = 0;
  private int m_nSelectedColor = 0xff0000ff;
  private int m_nID;
  /**
   * Row view last drawn or touched as pressed; the touch listener releases it when another row is
   * pressed.
   */
  private RefAppDataItemImageCtrl m_SelectedItem = null;
  private int m_nWidth;

  /**
   * The activity must implement IRefAppSectionItemActivityImpl or the cast throws, and the model
   * must hold an item for nID because its style and color are read at once.
   */
  public RefAppSectionListAdapter(Activity ctx, ListView listview, IRefAppControl control, int nWidth, int nID) {
   	ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry.registerListener(this);
    _context = (IRefAppSectionItemActivityImpl)ctx;
	listview.setAdapter(this) ;
	  m_Control = control;
	  m_nWidth = nWidth;
	  m_nID = nID;
	  RefAppSectionItem pItem = ObdaRenApplication.getInstance()._servicesManager._model.getItem(m_nID);
	  m_nSelectedStyle = pItem.getListSelectedStyle();
	  m_nSelectedColor = pItem.getListSelectedColor();
  }
  

  public void shutdown(){
	  _context = null;
	  mItems.clear();
	  mItems = null;
	  m_Items.clear();
	  m_Items = null;
	  m_Control = null;
	  m_SelectedItem = null;
  }

  public int getID(){
	  return m_nID;
  }

  
  public void addItem(View it) { mItems.add(it); }

  public void addItem(RefAppSectionItem itemData) { m_Items.add(itemData); }

  /**
   * Only the section items are cleared; _selectedIndex is kept, and getSelectedID returns -1 if
   * fewer items are added back.
   */
  public void Clear(){ m_Items.clear(); }

  /**
   * Stores the given list itself rather than copying it.
   */
  public void setListItems(List<View> lit) { mItems = lit; }

  public int getCount() { return m_Items.size(); }

  public Object getItem(int position) {
	  Object sec = m_Items.get(position);
	  return sec;
  }

  /**
   * Returns -1 when _selectedIndex is not below the item count or the selected entry is null.
   */
  public int getSelectedID(){
	  
	  int nID = -1;
	  if(_selectedIndex < m_Items.size())
	  {
		  RefAppSectionItem secItem = m_Items.get(_selectedIndex);
		  if (secItem != null)
		  {
			  nID = secItem.getID();
		  }
	  }
	  return nID;	  
  }

  /**
   * notifyDataSetChanged makes the ListView call getView again, which moves the pressed look to
   * the new index.
   */
  public void setSelected(int index)
  {
	  _selectedIndex = index;
	  notifyDataSetChanged();
  } 
  
  public boolean areAllItemsSelectable() { return true; }

  public boolean isSelectable(int position) { return true; }

  public long getItemId(int position) { return position; }

  public void Resize(int nWidth){
	  m_nWidth = nWidth;
  }

  
  /**
   * Builds a row view through the item's header control on each call; convertView is not read.
   */
  public View getView(final int position, View convertView, ViewGroup parent) {

	RefAppSectionItem secItem = m_Items.get(position);
	IRefAppSectionItemDisplayData itemData = secItem.getHeaderControl(_context, m_nWidth); 
	
	final RefAppDataItemImageCtrl view = (RefAppDataItemImageCtrl)itemData.getView(_context);
	
    view.setSelectedProperties(m_nSelectedStyle, m_nSelectedColor);
    // Listeners receive only the view, so the stored position is how they find the matching item
    // in m_Items.
    view.setPosition(position);
    
	// Example: with _selectedIndex 2 and five rows, only row 2 is drawn pressed and kept as
	// m_SelectedItem.
	if (_selectedIndex == position)
	{
		view.setMouseDown(true);
		m_SelectedItem = view;
	}
	else
	{
		view.setMouseDown(false);		
	}
	View.OnClickListener onClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			RefAppDataItemImageCtrl ref = (RefAppDataItemImageCtrl)v;
			// The pressed look was already set by the touch listener, so the index changes here
			// without notifyDataSetChanged.
			_selectedIndex = ref.getPosition();
			RefAppSectionItem secItem = m_Items.get(_selectedIndex);

			_context.OnItemClick(secItem.getID(), secItem.getHasChildren(), secItem.getHasData());
		}
	};

	View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			RefAppDataItemImageCtrl ref = (RefAppDataItemImageCtrl)v;
			RefAppSectionItem secItem = m_Items.get(ref.getPosition());

			_context.OnItemLongClick(secItem.getID(), secItem.getHasChildren(), secItem.getHasData());
			// Returning true consumes the long press, so Android does not also deliver a click for
			// it.
			return true;
		}
	};

	View.OnTouchListener onTouch = new View.OnTouchListener(){
		 public boolean onTouch(View v, MotionEvent event) 
		 { 
			RefAppDataItemImageCtrl ref = (RefAppDataItemImageCtrl)v;

			// Down releases the previously pressed row and presses this one, up keeps it pressed,
			// and any other action such as move or cancel releases it; every action records this
			// row as m_SelectedItem.
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				if (m_SelectedItem != null)
				{
					m_SelectedItem.setMouseDown(false);
				}
				ref.setMouseDown(true);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				ref.setMouseDown(true);
			}
			else
			{
				ref.setMouseDown(false);
			}
			m_SelectedItem = (RefAppDataItemImageCtrl)v;	
			// Returning false lets the view's click and long-click handling still run.
			return false;
		 } 
	};

	view.setOnTouchListener(onTouch);		
	view.setOnClickListener(onClick);
	view.setOnLongClickListener(onLongClick);

	return view; 
  }  
}
