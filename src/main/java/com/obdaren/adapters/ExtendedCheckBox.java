/*
 * Holds the label and checked state for one row of ExtendedCheckBoxListAdapter; rows order by
 * label, ignoring case.
 */
package com.obdaren.adapters;

class ExtendedCheckBox implements Comparable<ExtendedCheckBox> {
	private boolean mChecked;
	private String mText = "";

	public ExtendedCheckBox(String text, boolean checked) {
		mText = text;
		mChecked = checked;
	}

	public void setChecked(boolean value) {
		mChecked = value;
	}

	public boolean getChecked() {
		return mChecked;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	@Override
	public int compareTo(ExtendedCheckBox other) {
		// A null label on this side throws IllegalArgumentException; "apple" and "Apple" compare
		// as equal (0).
		if (this.mText != null)
			return this.mText.compareToIgnoreCase(other.getText());
		else
			throw new IllegalArgumentException();
	}

}
