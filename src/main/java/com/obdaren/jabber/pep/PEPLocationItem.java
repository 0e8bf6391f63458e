/*
 * Pairs a PEP item id with a LocationShareData and supplies the location node and the item's XML.
 */
package com.obdaren.jabber.pep;

import com.obdaren.jabber.LocationShareData;

public class PEPLocationItem extends PEPItem {
	
	private final String id;
	public final LocationShareData location;

	public PEPLocationItem(String i, LocationShareData loc) {
		super(i);
		this.id = i;
		this.location = loc;
	}

	public String getId() {
		return id;
	}
	
	@Override
	public String getNode() {
		return "urn:xmpp:location:0";
	}

	/**
	 * A null location yields an empty location element instead of a NullPointerException.
	 */
	@Override
	public String getItemDetailsXML() {
		return (this.location != null)? this.location.serialize() : "<location/>";
	}

}
