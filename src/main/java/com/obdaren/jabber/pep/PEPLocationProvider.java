/*
 * Parses an incoming location extension by handing the pull parser to
 * LocationShareData.deserialize and wrapping the result in a PEPLocationItems event whose item id
 * is the location's id.
 */
package com.obdaren.jabber.pep;

import com.obdaren.jabber.LocationShareData;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PEPLocationProvider implements PacketExtensionProvider {

	/**
	 * Advances past every other event to the first text event and returns its text, consuming the
	 * events it skips.
	 */
	public String text(XmlPullParser parser) throws Exception {
		int evtType;
		boolean stop = false;
		String result = "";
		
		while(!stop) {
			evtType = parser.next();
			switch(evtType) {
				case XmlPullParser.TEXT :
					result = parser.getText();
					stop = true;
				break;
			}
		}
		return result;
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

		LocationShareData loc = LocationShareData.deserialize(parser);
		PEPLocationItems retval = new PEPLocationItems(new PEPLocationItem(loc.id , loc));
		return retval;
	}
	
}
