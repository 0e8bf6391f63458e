/*
 * Lets the user drill down a category tree and returns the IDs of the chosen map items to
 * whichever activity started it. init builds a single list from the intent extras: root
 * categories, a category's subcategories, or a leaf category's map items, each sorted and
 * optionally followed by an "All" row. Tapping a category starts another instance of this activity
 * for result. Tapping an item or "All" calls returnSelected, and each parent's onActivityResult
 * passes that result upward, so the whole stack of nested screens closes back to the original
 * caller with one int array.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obdaren.adapters.IconifiedTextListAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.CategoryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

public class CategorySearchActivity extends ListActivity
{
	private static final String TAG = "CategorySearchActivity";
	
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	
	/**
	 * Field initializers run at construction through the application singleton, so the services
	 * manager must exist before Android creates this activity.
	 */
	private final int _layoutId = _resources.getLayoutID("basiclistview");
	/**
	 * -1 means no category was passed, so root categories are listed; onListItemClick also looks
	 * this value up when "All" is tapped.
	 */
	private int _catid = -1;
	
	/**
	 * _isMapItem is set only by the leaf-item branch of init and tells onListItemClick whether a
	 * list position indexes _mapItems or _cats.
	 */
	boolean _doNotAllowMultipleSelect, _isMapItem;
	
	/**
	 * Holds exactly the categories that got a row, in row order, so any position below
	 * _cats.size() indexes straight into it.
	 */
	ArrayList<CategoryVO> _cats = new ArrayList<CategoryVO>();
	
	/**
	 * Starts empty so toArray in init allocates an array of the right size; it stays empty in
	 * category mode.
	 */
	MapItem[] _mapItems = new MapItem[0];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(_layoutId);
		
		init();
	}
	
	private void init()
	{
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// The defaults list the root level and allow the "All" row when the extras lack these
			// keys.
			_catid = extras.getInt("categoryId",-1);
			_doNotAllowMultipleSelect = extras.getBoolean("doNotAllowMultipleSelect",false);
		}
		BaseAdapter pushAdapter = null;
		HashSet<CategoryVO> catSet;
		HashSet<MapItem> itemSet;
		
		// The set collapses repeated entries before sorting, so no category gets two rows.
		catSet= new HashSet<CategoryVO>();
		IconifiedTextListAdapter adapter = new IconifiedTextListAdapter(this,50,20,_resources.getLayoutID("image_list"),_resources.getResourceId("bimage"),_resources.getResourceId("btitle"));
		
		// Root mode example: roots with _id 5, 2 and 9 sort to 2, 5, 9; if 5 has no subcategories
		// and no items it is skipped, leaving rows 2, 9 and "All" at position 2, which equals
		// _cats.size().
		if(_catid == -1)
		{
			for(Integer idx : _services._categoryDataManager._rootCategories)
			{
				CategoryVO cat =  _services._categoryDataManager._categories.get(idx);
				catSet.add(cat);
			}
			
			CategoryVO[] tmpCats = new CategoryVO[0];
			CategoryVO tmpCats1[] = catSet.toArray(tmpCats);
			
			CategoryVOSort sort = new CategoryVOSort();
			Arrays.sort(tmpCats1,sort);
			
			for(CategoryVO cat :tmpCats1)
			{
				// Empty categories are hidden so every row leads somewhere; _cats grows in step
				// with the adapter to keep positions aligned.
				if(cat._subCats.size() > 0 || cat._mapItems.size() > 0)
				{
					adapter.addItem(cat._name, _services._resourceManager.getDrawableID("mknot"));
					_cats.add(cat);
				}
			}
			// "All" is added after every other row, so its position equals the number of rows
			// before it, which onListItemClick relies on.
			if(!_doNotAllowMultipleSelect)
			{
				adapter.addItem("All", _services._resourceManager.getDrawableID("mknot"));
			}			
			
			pushAdapter = adapter;
		}
		else
		{
			CategoryVO baseCat = _services._categoryDataManager._categories.get(_catid);
			setTitle(baseCat._name);
			// A category with subcategories is listed like the root level; only when it has none
			// are its map items shown instead.
			if(baseCat._subCats != null && baseCat._subCats.size() > 0)
			{
				for(Integer idx : baseCat._subCats)
				{
					CategoryVO tcat = _services._categoryDataManager._categories.get(idx);
					catSet.add(tcat);
				}
				
				CategoryVO[] tmpCats = new CategoryVO[0];
				CategoryVO tmpCats1[] = catSet.toArray(tmpCats);
				
				CategoryVOSort sort = new CategoryVOSort();
				Arrays.sort(tmpCats1,sort);
				
				for(CategoryVO cat :tmpCats1)
				{
					if(cat._subCats.size() > 0 || cat._mapItems.size() > 0)
					{
						adapter.addItem(cat._name, _services._resourceManager.getDrawableID("mknot"));
						_cats.add(cat);
					}
				}
				
				if(!_doNotAllowMultipleSelect)
				{
					adapter.addItem("All " + baseCat._name, _services._resourceManager.getDrawableID("mknot"));
				}
				
				pushAdapter = adapter;
			}
			else if(baseCat._mapItems != null)
			{
				itemSet = new HashSet<MapItem>();
				for(Integer idx : baseCat._mapItems)
				{
					itemSet.add(_services._mapItemDataManager._itemHash.get(idx));
				}
				// Items are deduplicated through the set, then sorted by MapItemSort, so row i
				// matches _mapItems[i].
				_mapItems = itemSet.toArray(_mapItems);
				MapItemSort sort = new MapItemSort();
				Arrays.sort(_mapItems,sort);
				for(MapItem mapItem : _mapItems)
				{
					adapter.addItem(mapItem.getName(), _services._resourceManager.getDrawableID("mknot"));
				}
				
				if(!_doNotAllowMultipleSelect)
				{
					adapter.addItem("All " + baseCat._name, _services._resourceManager.getDrawableID("mknot"));
				}
				
				_isMapItem = true;
				
				pushAdapter = adapter;
			}
		}
		// If the base category has neither subcategories nor a map item list, pushAdapter is still
		// null and the list gets no adapter.
		getListView().setAdapter(pushAdapter);
	}
	
	/**
	 * Ends this screen with the chosen IDs under "selectedMapItemId"; a parent instance, if any,
	 * receives them in onActivityResult.
	 */
	private void returnSelected(int[] mapIds)
	{
		Intent intent = new Intent();
		intent.putExtra("selectedMapItemId",mapIds);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Collects map item IDs depth-first: a null base walks every root, a category with
	 * subcategories recurses into each of them, and only categories without subcategories add
	 * their items. IDs are appended as found, so an item filed under two leaves is added twice.
	 */
	public void getAllItems(CategoryVO baseCat,Vector<Integer> vMapItems)
	{
		if(baseCat == null)
		{
			for(Integer idx : _services._categoryDataManager._rootCategories)
			{
				CategoryVO tcat = _services._categoryDataManager._categories.get(idx);
				getAllItems(tcat,vMapItems);
			}
			return;
		}
		
		if(baseCat._subCats != null && baseCat._subCats.size() > 0)
		{
			for(Integer idx : baseCat._subCats)
			{
				CategoryVO tcat = _services._categoryDataManager._categories.get(idx);
				getAllItems(tcat,vMapItems);
			}
		}
		else if(baseCat._mapItems != null)
		{
			HashSet<MapItem> itemSet = new HashSet<MapItem>();
			for(Integer idx : baseCat._mapItems)
			{
				MapItem item = _services._mapItemDataManager._itemHash.get(idx);
				vMapItems.add(Integer.valueOf(item.getID()));
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		if(!_isMapItem)
		{
			// A position at or past _cats.size() is the "All" row: every item below the current
			// category is gathered and returned at once.
			if(position >= _cats.size())
			{
				Vector<Integer> mapItems = new Vector<Integer>();
				CategoryVO baseCat = _services._categoryDataManager._categories.get(_catid);
				getAllItems(baseCat,mapItems);
				
				// Unboxes the Vector into the int[] form that returnSelected puts into the result
				// intent.
				int []ids = new int[mapItems.size()];
				
				for(int i = 0;i < ids.length;i++)
				{
					ids[i] = mapItems.elementAt(i);
				}
				
				returnSelected(ids);
				return;
			}
			
			CategoryVO cat = _cats.get(position);
			
			// Drills one level deeper; the child inherits the single-select flag, and its result
			// comes back through onActivityResult.
			Intent i = new Intent(this,CategorySearchActivity.class);
			i.putExtra("categoryId",cat._id);
			i.putExtra("doNotAllowMultipleSelect", _doNotAllowMultipleSelect);
			startActivityForResult(i, 101);
		}
		else
		{
			// In item mode the "All" row sits at _mapItems.length, and every other position maps
			// to one item.
			if(position >= _mapItems.length)
			{
				Vector<Integer> mapItems = new Vector<Integer>();
				CategoryVO baseCat = _services._categoryDataManager._categories.get(_catid);
				getAllItems(baseCat,mapItems);
				
				int []ids = new int[mapItems.size()];
				
				for(int i = 0;i < ids.length;i++)
				{
					ids[i] = mapItems.elementAt(i);
				}
				
				returnSelected(ids);
				return;
			}
			
			MapItem mapItem = _mapItems[position];
			int[] ids = new int[]{mapItem.getID()};
			returnSelected(ids);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any successful child result is passed straight up whatever the request code, which
		// closes each nested level in turn; a cancelled child leaves this screen open.
		if(resultCode == RESULT_OK && data != null)
		{
			returnSelected(data.getIntArrayExtra("selectedMapItemId"));
		}
	}
	
	@Override
	protected void onPause()
	{
		setVisible(false);
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// The animation is set on each resume so the rows slide in again whenever the screen comes
		// back to the front.
		LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(this, _resources.getAnimationID("layout_anim_push_left_in"));
		getListView().setLayoutAnimation(lac);
		setVisible(true);
		super.onResume();
	}
}
