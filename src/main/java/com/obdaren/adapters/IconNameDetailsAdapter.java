/*
 * Feeds an Android list with IconNameDetails rows, each drawn as an image plus a name text and a
 * details text. The constructor takes the row layout and the IDs of its three child views. getView
 * inflates the layout only when no recycled view is offered, then fills the children from the item
 * at that position. No mutator notifies observers, so the caller refreshes the list after adding,
 * clearing or replacing items.
 */
package com.obdaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.ArrayList;
import java.util.List;

public class IconNameDetailsAdapter extends BaseAdapter {

	private static final String TAG = "IconNameDetailsAdapter";
	private List<IconNameDetails> mItems = new ArrayList<IconNameDetails>();
	private Context mContext;
	private int height ;
	private int textsize;
	private int _imageList;
	private int _imageView;
	private int _nameView;
	private int _detailsView;

	public IconNameDetailsAdapter(Context context, int nHeight, int nTextSize, int imageList, int imageView, int nameView, int detailsView) {
		mContext = context;	
		// Multiplies nHeight by the display density to get pixels; for example, 48 at density 2.0
		// gives 96.
		height = (int) (nHeight *  ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density);
		textsize = nTextSize;
		_imageList = imageList;
		_imageView = imageView;
		_nameView = nameView;
		_detailsView = detailsView;
	}

	/**
	 * Create a new list item.
	 */
	public static IconNameDetails createIconifiedText(String name, String details, int resID ) {

		return new IconNameDetails(name, details, resID);
	}

	/**
	 * Add an item to the list.
	 */
	public void addItem(int resID, String name, String details) {
		mItems.add(new IconNameDetails(name, details, resID));
	}

	public void addItem(int resID, String name, String details, Object tag) {
		mItems.add(new IconNameDetails(name, details, resID, tag));
	}

	public void addItem(IconNameDetails it) {
		mItems.add(it);
	}

	public void clear() {
		mItems.clear();
	}

	public void setListItems(List<IconNameDetails> lit) {
		// Keeps the caller's list by reference, so later edits to it show through here.
		mItems = lit;
	}

	/** @see android.widget.ListAdapter#getCount() */
	@Override
	public int getCount() {
		return mItems.size();
	}

	/** @see android.widget.ListAdapter#getItem(int) */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public boolean isSelectable(int position) {
		try {
			// A position past the end is reported to Flurry under this adapter's tag and treated
			// as selectable instead of throwing.
			return mItems.get(position).isSelectable();
		} catch (IndexOutOfBoundsException aioobe) {
			FlurryAgent.onError(IconNameDetailsAdapter.TAG, "", aioobe.getClass().getName());
			return true;
		}
	}

	/** Use the array index as a unique id. */
	@Override
	public long getItemId(int position) {
		// IDs are positions, so they shift when items are reordered.
		return position;
	}

	/** @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup) */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent, so the root's layout attributes from the XML are
			// not applied.
			v = inflater.inflate(_imageList, null);
		}
		
		ImageView iv = (ImageView) v.findViewById(_imageView);
		iv.setImageResource(mItems.get(position)._resID);

		TextView name = (TextView) v.findViewById(_nameView);
		name.setText(mItems.get(position)._name);
		

		TextView details = (TextView) v.findViewById(_detailsView);
		details.setText(mItems.get(position)._details);

		return v;
	}

}
