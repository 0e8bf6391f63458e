package com.obdaren.activities;

/**
 * Holds a display name and a user name; toString yields only the display name.
 */
class DisplayRequest {
	String displayname;
	String username;
	
	public DisplayRequest(String display, String user)
	{
		displayname = display;
		username = user;
	}
	
	@Override
	public String toString() {
		return displayname;
	}

}
