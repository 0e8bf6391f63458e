/*
 * Callback that a list-of-views source invokes when its data changes.
 */
package ObdaRen.Library.DataItem;

public interface IRefAppDataItemListOfViewsDelegate 
{
	public void OnDataChanged();
}
