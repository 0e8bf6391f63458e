/*
 * Flattens the sections into one list: each lookup walks the sections in order, taking off each
 * section's size (its rows plus one header) until the position lands inside one. Headers and
 * sections are parallel lists that addSection grows together, so index i of each belongs to the
 * same section.
 */
package com.obdaren.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.obdaren.knotmaps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows sections one after another, each under a disabled header row with its title, so a
 * section's first row comes one position after its header.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final ArrayAdapter<String> headers;
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.separated_list_header, R.id.list_header_title);
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	/**
	 * A header's position gives its title, a row's the section adapter's item.
	 */
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			// Example: sections with 2 and 3 rows give the header at 0, rows at 1 and 2, the
			// header at 3 and rows at 4 to 6; position 4 is not below 3, drops to 1 and gives the
			// second section's row 0.
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getItem(i);
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		// Positions past the last row give null.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	/**
	 * One type for the headers, then each section's own types.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Section types start at 1, after the header type. With sections of 1 and 2 types, the
		// second section's types 0 and 1 become 2 and 3, within getViewTypeCount's total of 4.
		int type = 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section rows always map to a type of at least 1, so only headers read as disabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getView(i, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the flat position.
		return position;
	}
}
