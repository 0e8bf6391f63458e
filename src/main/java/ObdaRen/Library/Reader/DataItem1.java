/*
 * Builds a fixed section with two main images, a header and a footer, each centered horizontally.
 * It also sets black backgrounds and places a child list between the two images. DataReader uses
 * it as the first of its four constructors.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;
import ObdaRen.Library.DataItem.RefAppDataItemImage;
import ObdaRen.Library.RefAppSectionItem;

import android.content.Context;
import android.graphics.Color;

class DataItem1 implements IDataConstructor
{
	

	@Override
	public RefAppSectionItem getDataItem(Context ctx) {
		
		RefAppSectionItem item = new RefAppSectionItem(0,1,0,"Philadelphia Zoo Mobile",0,7,new int[]{2,3,4});
		IRefAppDataItemImpl dataItem = new RefAppDataItemImage(
				ctx,
				10,
				10,
				276,
				130,
				"Header", 
				"hersheyheader",
				null);
		// Alignment: 0 = none, 2 = center.
		dataItem.SetHorizontalAlignment(2);
		dataItem.SetVerticalAlignment(0);
		item.AddMainDataItems(dataItem);
		// In left, top, width, height order, the first image spans 10 to 140 vertically and this
		// one starts at 330.
		dataItem = new RefAppDataItemImage(
				ctx,
				10,
				330,
				276,
				130,
				"Footer", 
				"bannerseason",
				null);
		dataItem.SetHorizontalAlignment(2);
		dataItem.SetVerticalAlignment(0);
		item.AddMainDataItems(dataItem);
		item.setChildListHorizontalAlignment(2);
		item.SetHeaderHeight(48);
		item.SetBackColor(Color.BLACK);
		item.SetListBackColor(Color.BLACK);
		item.SetListProperties(false,Color.GRAY,0,Color.BLACK);
		item.setChildListLocation(0,153,266,144);
		return item;
	}

}
