/*
 * Holds a single compile-time boolean constant, DEBUG_LOG, set to true.
 */
package com.obdaren.utility;

public class DebugLogger {

	public static final boolean DEBUG_LOG = true;
}
