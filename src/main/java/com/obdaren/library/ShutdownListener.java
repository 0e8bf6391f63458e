package com.obdaren.library;

/**
 * Implemented by classes that must release resources when the application shuts down.
 */
public interface ShutdownListener
{

	// Called when the application has been requested to shutdown
	public void shutdown();

}
