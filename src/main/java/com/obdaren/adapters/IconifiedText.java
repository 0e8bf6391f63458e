package com.obdaren.adapters;

/**
 * Icon row model without details: an IconNameDetails whose name is the row's text.
 */
public class IconifiedText extends IconNameDetails {

    public IconifiedText(String text, int resID)
    {
    	// Empty details; _name holds the text that getText returns.
    	super(text, "", resID);
    }

    public String getText() {
		return _name;
	}

    public int getResID() {
		return _resID;
	}
}
