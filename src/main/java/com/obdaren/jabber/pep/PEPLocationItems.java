/*
 * Wraps one location item as a PEP pubsub event, which toXML writes as an event element holding an
 * items element for the location node.
 */
package com.obdaren.jabber.pep;

public class PEPLocationItems extends PEPEvent {

	private final PEPLocationItem item;
	
	public PEPLocationItems(PEPLocationItem i) {
		this.item = i;
	}

	public PEPLocationItem getLocationItem() {
		return item;
	}
	
	@Override
	public String getNamespace() {
		return "http://jabber.org/protocol/pubsub#event";
	}

	public String getNode() {
		return "urn:xmpp:location:0";
	}

    /**
     * Uses the item's toXML rather than its getItemDetailsXML, so PEPItem's own output goes inside
     * the items element.
     */
    public String getItemDetailsXML() {
    	return item.toXML();
    }

    @Override
    public String toXML() {
		StringBuilder sb = new StringBuilder("<event xmlns=\"");
		sb.append(getNamespace()).append("\"><items node=\"");
		sb.append(getNode()).append("\">");
		sb.append(getItemDetailsXML());
		sb.append("</items></event>");

		return sb.toString();
	}
	
}
