/*
 * Contract for a section that collects data items, draws them into one image of known size, offers
 * that image as a view, and adds or removes its menu options.
 */
package ObdaRen.Library.DataItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;

public interface IRefAppSectionItemDisplayData 
{
	public int getWidth();
	public int getHeight();
	public void AddItem(IRefAppDataItemImpl item);
	public void DrawItems();
	public void DrawItems(int nWidth, int nHeight);
	public Bitmap getImage();
	public View getView(Context context);
	public void RegisterMenuOptions(Menu menu);
	public void RemoveMenuOptions(Menu menu);
}
