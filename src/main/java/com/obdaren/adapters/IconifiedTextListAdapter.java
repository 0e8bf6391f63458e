/*
 * Feeds an Android list with IconifiedText rows, each shown as an image and one text. The
 * constructor takes the row layout and the IDs of its image and text children. getView reuses a
 * recycled row when one is given and otherwise inflates the layout, then fills both children from
 * the item at that position. No mutator notifies observers, so the caller refreshes the list after
 * changing items.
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

public class IconifiedTextListAdapter extends BaseAdapter {

	private static final String TAG = "IconifiedTextListAdapter";
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();
	private Context mContext;
	private int height ;
	private int textsize;
	private int _imageList;
	private int _imageView;
	private int _textView;

	public IconifiedTextListAdapter(Context context, int nHeight, int nTextSize, int imageList, int imageView, int textView) {
		mContext = context;	
		// The display density scales nHeight to pixels; for example, 40 at density 1.5 becomes 60.
		height = (int) (nHeight *  ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density);
		textsize = nTextSize;
		_imageList = imageList;
		_imageView = imageView;
		_textView = textView;
	}

	/**
	 * Create a new list item.
	 */
	public static IconifiedText createIconifiedText(String sTitle, int rId) {

		return new IconifiedText(sTitle, rId);
	}

	/**
	 * Add an item to the list.
	 */
	public void addItem(String sTitle, int rId) {
		mItems.add(new IconifiedText(sTitle, rId));
	}

	public void addItem(IconifiedText it) {
		mItems.add(it);
	}

	public void clear() {
		mItems.clear();
	}

	public void setListItems(List<IconifiedText> lit) {
		// Stores the caller's list by reference rather than copying it.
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
			// An out-of-range position is logged to Flurry under this adapter's tag and answered
			// as selectable.
			return mItems.get(position).isSelectable();
		} catch (IndexOutOfBoundsException aioobe) {
			FlurryAgent.onError(IconifiedTextListAdapter.TAG, "", aioobe.getClass().getName());
			return true;
		}
	}

	/** Use the array index as a unique id. */
	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs follow slots, not items.
		return position;
	}

	/** @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup) */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated without a parent, so the layout's root layout attributes are not
			// applied.
			v = inflater.inflate(_imageList, null);
		}
		
		ImageView iv = (ImageView) v.findViewById(_imageView);
		iv.setImageResource(mItems.get(position).getResID());

		TextView bTitle = (TextView) v.findViewById(_textView);
		bTitle.setText(mItems.get(position).getText());
		
		return v;
	}

}
