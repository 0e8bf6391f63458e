/*
 * Holds a venue's name, details text and resource ID with a selectable flag that starts true;
 * instances order by name.
 */
package com.obdaren.adapters;

public class VenueDetails implements Comparable<VenueDetails> {
    public String _name = "";
    public String _details = "";
    private boolean mSelectable = true;

    public int _resID;

    public VenueDetails(String name, String details, int resID) {
        _name = name;
        _details = details;
        _resID = resID;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean isSelectable) {
        mSelectable = isSelectable;
    }

    @Override
    public int compareTo(VenueDetails other) {
        // Ordering is case-sensitive String order; a null _name on this side throws
        // IllegalArgumentException instead of comparing.
        if (this._name != null)
            return this._name.compareTo(other._name);
        else
            throw new IllegalArgumentException();
    }
}
