/*
 * Backs an Android list of checkbox rows with a List of ExtendedCheckBox and builds a fresh
 * ExtendedCheckBoxListView for each row. Mutators change the items in place. clear, toggleCheck,
 * addItem by name, selectAll and deselectAll notify observers themselves.
 * addItem(ExtendedCheckBox), sort, setListItems and setChecked do not, so after those the list
 * redraws only when the caller notifies it. getSelectedText collects the labels of checked items
 * in list order.
 */
package com.obdaren.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtendedCheckBoxListAdapter extends BaseAdapter {

	private List<ExtendedCheckBox> mItems = new ArrayList<ExtendedCheckBox>();
	private Context mContext;

	public ExtendedCheckBoxListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Remove all items from the list.
	 */
	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void toggleCheck(int position) {
		mItems.get(position).setChecked(!mItems.get(position).getChecked());
		notifyDataSetChanged();

	}
	
	public void addItem(String sName, boolean checked) {
		mItems.add(new ExtendedCheckBox(sName, checked));
		notifyDataSetChanged();
	}

	/**
	 * Add an item to the list.
	 * 
	 * @param it
	 *            the CheckboxItem to add.
	 */
	public void addItem(ExtendedCheckBox it) {
		mItems.add(it);
	}

	public void sort() {
		Collections.sort(mItems);
	}

	public void setListItems(List<ExtendedCheckBox> lit) {
		// Keeps the caller's list by reference, so later changes to that list show up here.
		mItems = lit;
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mItems.size();
	}

	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Scans linearly with compareTo, so it returns the first item whose label equals item's label,
	 * ignoring case, and -1 when none matches.
	 */
	public int GetPosition(ExtendedCheckBox item) {
		int position = -1;
		for (int i = 0; i < getCount(); i++) {
			if (item.compareTo((ExtendedCheckBox) getItem(i)) == 0) {
				position = i;
				break;
			}
		}
		return position;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Use the array index as a unique id.
	 *
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so after sort an ID no longer follows its item.
		return position;
	}

	/**
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is ignored, so each call constructs a new row view.
        return new ExtendedCheckBoxListView(mContext, mItems.get(position));
	}

	public void setChecked(boolean value, int position) {

		mItems.get(position).setChecked(value);
	}

	public void selectAll() {
		for (ExtendedCheckBox cb : mItems) {
			cb.setChecked(true);
		}
		notifyDataSetInvalidated();
	}

	public void deselectAll() {
		for (ExtendedCheckBox cb : mItems) {
			cb.setChecked(false);
		}
		notifyDataSetInvalidated();
	}

	public ArrayList<String> getSelectedText() {
		ArrayList<String> results = new ArrayList<String>();

		for (ExtendedCheckBox cb : mItems) {
			if (cb.getChecked()) {
				results.add(cb.getText());
			}
		}

		return results;
	}

}
