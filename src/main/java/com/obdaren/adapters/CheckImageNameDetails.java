/*
 * Bundles a checked flag, a name, details text and a resource ID with a per-item selectable flag
 * that starts true; instances compare by name against IconNameDetails objects.
 */
package com.obdaren.adapters;

public class CheckImageNameDetails implements Comparable<IconNameDetails> {
    public boolean _checked = false;
    public String _name = "";
    public String _details = "";
    private boolean mSelectable = true;
    public int _resID;

    public CheckImageNameDetails(boolean checked, String name, String details, int resID)
    {
    	_checked = checked ;
    	_name = name;
    	_details = details;
    	_resID = resID;
    }
    
    
    /**
	 * @return whether the list item is selectable
	 */
	public boolean isSelectable() {
		return mSelectable;
	}

	/**
	 * @param isSelectable
	 *            set whether the list item is selectable
	 */
	public void setSelectable(boolean isSelectable) {
		mSelectable = isSelectable;
	}

	@Override
	public int compareTo(IconNameDetails other) {
		// Ordering is case-sensitive String order on _name; a null _name on this side throws
		// IllegalArgumentException rather than a NullPointerException.
		if(this._name != null)
			return this._name.compareTo(other._name); 
		else 
			throw new IllegalArgumentException();
	}
}
