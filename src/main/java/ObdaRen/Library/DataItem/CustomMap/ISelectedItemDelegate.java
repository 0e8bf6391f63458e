package ObdaRen.Library.DataItem.CustomMap;

/**
 * The map uses this to report a tap on an item, a friend or a marker.
 */
public interface ISelectedItemDelegate {
	/*
	 * 	ITEMSELECTED -- tells us an item has been selected.  If more than one item select, the items delegate should be used
	 */
	public void itemSelected(MapItem mapItem, boolean bAdd);
	
	/*
	 * 	ITEMSSELECTED -- tells us that more than one item has been selected
	 */
	public void itemsSelected(boolean bAdded);
	
	/*
	 *  FRIENDSELECTED -- a friend has been selected, mobile knot login name passed in
	 */
	public void friendSelected(String friendName);
	
	/*
	 *  MARKERSELECTED - a marker has been selected, unique id for the marker is passed in 
	 */
	public void markerSelected(long markerID);
}
