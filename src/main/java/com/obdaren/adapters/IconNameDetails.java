/*
 * Carries a name, details text, a drawable resource ID and an optional caller-defined tag for one
 * IconNameDetailsAdapter row, plus a selectable flag that starts true; items sort by name.
 */
package com.obdaren.adapters;

public class IconNameDetails implements Comparable<IconNameDetails> {
    public String _name = "";
    public String _details = "";
    private boolean mSelectable = true;

	public Object _tag = null;

    public int _resID;

    public IconNameDetails(String name, String details, int resID)
    {
    	_name = name;
    	_details = details;
    	_resID = resID;
    }
    
    public IconNameDetails(String name, String details, int resID, Object tag)
    {
    	_name = name;
    	_details = details;
    	_resID = resID;
    	_tag = tag;
    }
    
    public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean isSelectable) {
		mSelectable = isSelectable;
	}

	@Override
	public int compareTo(IconNameDetails other) {
		// Ordering is case-sensitive; a null _name on this side throws IllegalArgumentException.
		if(this._name != null)
			return this._name.compareTo(other._name); 
		else 
			throw new IllegalArgumentException();
	}
}
