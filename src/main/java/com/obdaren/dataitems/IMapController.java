/*
 * Shows or hides a map, with optional animation, and returns a boolean.
 */
package com.obdaren.dataitems;

public interface IMapController
{
	public boolean showMap(boolean animate);
	public boolean hideMap(boolean animate);
}
