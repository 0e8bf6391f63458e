/*
 * Builds one row view from a shared item: it inflates its layout into itself, shows the item's
 * text and check state, and writes each later change of the box straight back into the same item
 * object the caller passed in.
 */
package com.obdaren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaren.knotmaps.R;

/**
 * Row of ExtendedCheckBoxListAdapter: a check box and the item's text. Checking the box sets the
 * item's state, which getSelectedText reads.
 */
public class ExtendedCheckBoxListView extends LinearLayout {

	private ExtendedCheckBox mItem;

	public ExtendedCheckBoxListView(Context context, ExtendedCheckBox item) {
		super(context);
		mItem = item;
		// Passing this as the root with attach true makes the layout's views children of this row,
		// so findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.category_keyword_filter_row, this, true);

		TextView text = (TextView) findViewById(R.id.CategoryKeywordTextView);
		text.setText(item.getText());

		CheckBox checkBox = (CheckBox) findViewById(R.id.CategoryKeywordCheckBox);
		// The initial state is set before the listener is added, so showing it does not write back
		// to the item.
		checkBox.setChecked(item.getChecked());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mItem.setChecked(isChecked);
			}
		});
	}
}
