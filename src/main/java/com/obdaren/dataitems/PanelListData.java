/*
 * Pairs a panel ID with its list item; DataItemPanelList reads the ID when a row is tapped.
 */
package com.obdaren.dataitems;

class PanelListData
{
    public int _panelID;
    public IDataItem _dataItem;
    
    public PanelListData(int panelID, IDataItem datatItem)
    {
        _panelID = panelID;
        _dataItem = datatItem;
    }
}
