package com.obdaren.vo;

/**
 * 
 * @file	InformationType.java
 * 
 * @description	stores the name, description, file and icon of an information type
 * 
 */
public class InformationType
{
	/**
	 * Negative values are kept apart from non-negative item numbers; mapItem defaults to MAP.
	 */
	public final static int MAP = -1;
	public final static int SIGNIN = -2;

	public String name;
	public String description;
	public String file;
	public String icon;
	public int count = 0;
	public boolean isSingle = false;
	public int mapItem = -1;  //MAP = -1 means MAP
	public int tag = 0;
		
	public InformationType(String inName, String inDesc, String inFile, String inIcon)
	{
		name = inName;
		description = inDesc;
		file = inFile;
		icon = inIcon;
	}
	
}
