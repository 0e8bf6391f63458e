/*
 * Marks a friend request from one sender, reporting type "FriendRequest" and image "defaultuser";
 * from is assigned directly, since no constructor sets it.
 */
package com.obdaren.jabber;

public class FriendRequestShareData implements IShareData {

	public static final String ShareType = "FriendRequest";
	public String from;
	

	@Override
	public String getFrom() {
		return from;

	}

	@Override
	public String getImage() {
		return "defaultuser";

	}

	@Override
	public String getType() {
		return ShareType;

	}

}
