/*
 * Holds one information ad: its name, header and details URLs, a priority and a map item id, all
 * set by the constructor.
 */
package com.obdaren.vo;

public class InformationAdItem
{
    public InformationAdItem(String inName, String inHeader, String inDetails, int inPriority, int inMapItem)
    {
        name        = inName; 
        headerUrl   = inHeader;
        detailsUrl  = inDetails; 
        priority    = inPriority; 
        mapItem     = inMapItem;
    }
    
    public String name;
    public String headerUrl;
    public String detailsUrl;
    public int priority;
    public int mapItem;
    
}
