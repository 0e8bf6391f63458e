package com.obdaren.jabber.pep;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * One item of a PEP node; subclasses give the node and the item's payload.
 */
public abstract class PEPItem implements PacketExtension {

	private final String id;

	public PEPItem(String id) {
		this.id = id;
	}

	/**
	 * The node of the item; toXML does not write it.
	 */
	public abstract String getNode();

	public abstract String getItemDetailsXML();

	public String getElementName() {
		return "item";
	}

	public String getNamespace() {
		return "http://jabber.org/protocol/pubsub";
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder("<item id=\"");
		// The id and the details are written without escaping, so they must already be valid XML.
		sb.append(id).append("\">");
		sb.append(getItemDetailsXML());
		sb.append("</item>");

		return sb.toString();
	}
}
