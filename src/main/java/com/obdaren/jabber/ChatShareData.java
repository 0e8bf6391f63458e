/*
 * Carries one chat message with its sender and a direction flag (TO or FROM), and reports type
 * "Chat" and image name "chat" through the share-data interface.
 */
package com.obdaren.jabber;

public class ChatShareData implements IShareData {

	public String message;
	public String from;
	public int direction;
	public static final int TO = 0;
	public static final int FROM= 1;
	public static final String ShareType = "Chat";
	
	public ChatShareData(String sFrom,String sMsg,int dir)
	{		
		from = sFrom;
		message = sMsg;
		direction = dir;
	}
	
	@Override
	public String getFrom() {
		return from;
	}

	@Override
	public String getType() {
		return ShareType;
	}

	@Override
	public String getImage() {
		return "chat";

	}

}
