package com.obdaren.jabber.pep;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A PEP event, the "event" element of the pubsub event namespace; subclasses give its items.
 */
public class PEPEvent implements PacketExtension {

	public String getElementName() {
		return "event";
	}

	public String getNamespace() {
		return "http://jabber.org/protocol/pubsub#event";
	}

	/**
	 * An event with no items.
	 */
	public String toXML() {
		// Subclasses with items override this; here the element is self-closing.
		return "<" + getElementName() + " xmlns=\"" + getNamespace() + "\"/>";
	}
}
