/*
 * Supplies a counted, indexed set of views and reports data changes to the delegate given to
 * setDelegate.
 */
package ObdaRen.Library.DataItem;

import android.view.View;

public interface IRefAppDataItemListOfViewsSource 
{
	public int getCount();
	public View getItemAt(int nPosition);
	public void setDelegate(IRefAppDataItemListOfViewsDelegate delegate);
	public void NotifyChanged();
}
