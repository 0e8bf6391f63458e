/*
 * Builds the fixed "Events" section. A 266 by 48 button image fills the 48-pixel header, and a
 * bold dark gray "Events" label sits over it, centered both ways. DataReader uses it as the second
 * of its four constructors, and DataItem3 and DataItem4 repeat the pattern with other titles.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.DataItem.RefAppDataItemImage;
import ObdaRen.Library.DataItem.RefAppDataItemText;
import ObdaRen.Library.RefAppSectionItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

class DataItem2 implements IDataConstructor{

	@Override
	public RefAppSectionItem getDataItem(Context ctx) {
		
		RefAppSectionItem item = new RefAppSectionItem(1,2,1,"Events",1,2,new int[]{});
		IRefAppDataItemImpl dataItem = new RefAppDataItemImage(ctx,0, 0, 266, 48, "MainButton", "hersheybutton",null);
		// Alignment: 0 = none, 2 = center.
		dataItem.SetHorizontalAlignment(0);
		dataItem.SetVerticalAlignment(0);
		item.AddHeaderItems(dataItem);
		// The label starts at top 15 and is 30 pixels tall, so it ends at 45 and stays inside the
		// 48-pixel header set below.
		dataItem = new RefAppDataItemText(ctx, // Context
				10, // Left
				15, // Top
				150, // Width
				30,
				"Events", // Text to display
				"Arial", // Font Name
				24, // Font Size
				Typeface.BOLD, // Typeface
				Color.DKGRAY, // Text color
				null);
		
		dataItem.SetHorizontalAlignment(2);
		dataItem.SetVerticalAlignment(2);
		item.AddHeaderItems(dataItem);
		item.setChildListHorizontalAlignment(0);
		item.SetHeaderHeight(48);
		item.SetBackColor(Color.BLACK);
		item.SetListBackColor(Color.BLACK);
		item.SetListProperties(false,Color.GRAY,0,Color.BLUE);
		item.setChildListLocation(0,0,0,0);
		return item;
	}

}
