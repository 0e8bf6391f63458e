/*
 * Contract for objects that keep a list of item-change listeners to notify.
 */
package ObdaRen.Library.DataItem;

public interface IRefAppDataItemChangeNotifier 
{
	public void AddListener(IRefAppDataItemListener listener);

	public void RemoveListener(IRefAppDataItemListener listener);

}
