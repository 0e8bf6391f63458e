/*
 * Receives the data item whose content has just changed.
 */
package ObdaRen.Library.DataItem;

public interface IRefAppDataItemListener 
{
	void OnItemChange(IRefAppDataItemImpl item);
}
