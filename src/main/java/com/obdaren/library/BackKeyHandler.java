package com.obdaren.library;

/**
 * Implemented by classes that want the first chance to consume the back key.
 */
public interface BackKeyHandler
{

	// Called when the native "back" key is depressed
	// and returns true if the event was handled
	public boolean handleBackKey();

}
