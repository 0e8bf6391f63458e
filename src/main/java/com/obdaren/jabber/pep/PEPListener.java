/*
 * Callback that receives a PEP event together with its sender.
 */
package com.obdaren.jabber.pep;

public interface PEPListener {
	void eventReceived(String from, PEPEvent event);
}
