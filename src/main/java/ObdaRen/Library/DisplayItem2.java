/*
 * Builds display panel 2, a single linear layout holding a header image, a list of three image
 * buttons with centred red labels that each target another panel, and a footer banner.
 * DisplayReader reaches this class through its name suffix and caches the result under the panel's
 * ID, so the two numbers must match. The button labels are resource strings read through the
 * services manager.
 */
package ObdaRen.Library;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdaren.dataitems.DataItemImage;
import com.obdaren.dataitems.DataItemLinearLayout;
import com.obdaren.dataitems.DataItemPanelList;
import com.obdaren.dataitems.DataItemRelativeLayout;
import com.obdaren.dataitems.DataItemText;
import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.dataitems.IDataItem;
import com.obdaren.knotmaps.ObdaRenApplication;

class DisplayItem2 implements IDataConstructorDisplay
{
	
	/**
	 * DisplayReader creates this class through Class.newInstance, so this no-argument constructor
	 * must stay.
	 */
	public DisplayItem2()
	{
	
	}
	
	public DisplayPanel getDataItem(Context oContext)
	{
		
		// Fetched once from the application singleton and reused for all three button labels.
		ObdaRenServicesManager _servicesManager = ObdaRenApplication.getInstance()._servicesManager;
		
		// The ID 2 is the key DisplayReader stores this panel under, while it looks up the
		// requested number, so changing it stops cache hits.
		DisplayPanel dsReturn = new DisplayPanel(oContext, 2, "Example Venue App");
		
		/* 
		 * Mock up  single grid view and no button - Header
		 */
		DataItemLinearLayout dlLinearLayout = new DataItemLinearLayout(oContext);
		
		IDataItem dHeader = new DataItemImage(oContext, "hersheyheader");
		
		dlLinearLayout.add(dHeader);
		
		DataItemPanelList dList = new DataItemPanelList(oContext);
		/* 
		 * Add 3 panels for the linear Layout
		 */
		 // Add button bar
		 DataItemRelativeLayout dlRightRelativeLayout = new DataItemRelativeLayout(oContext);
		 // Each button follows one pattern: the image is added first, then the label is laid over
		 // it, centred horizontally, with padding of 5 on every side.
		 IDataItem dImage1 = new DataItemImage(oContext, "hersheybutton");
		 dlRightRelativeLayout.add(dImage1);
		 
		 IDataItem dOverlay1txt = new DataItemText(oContext, _servicesManager._resourceManager.getString("hoursbutton"), 20f,Color.RED);
		 dOverlay1txt.setPadding(5, 5, 5, 5);
		 dlRightRelativeLayout.add(dOverlay1txt, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			     RelativeLayout.LayoutParams.WRAP_CONTENT),
			     new int[] {
			         RelativeLayout.CENTER_HORIZONTAL
			     });
		 		 
		 // The second argument is the target panel index; here 0 is hours, 3 is events and 1 is
		 // the map.
		 dList.add(dlRightRelativeLayout, 0);
		 
			/* 
			 * Add button bar
			 */
		 DataItemRelativeLayout dlEvent = new DataItemRelativeLayout(oContext);
		 IDataItem dImage2 = new DataItemImage(oContext, "hersheybutton");
		 dlEvent.add(dImage2);
		 
		 IDataItem dOverlay1txt2= new DataItemText(oContext, _servicesManager._resourceManager.getString("eventsbutton"), 20f,Color.RED);
		 dOverlay1txt2.setPadding(5, 5, 5, 5);
		 dlEvent.add(dOverlay1txt2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			     RelativeLayout.LayoutParams.WRAP_CONTENT),
			     new int[] {
			         RelativeLayout.CENTER_HORIZONTAL
			     });
		 // List order and target index differ: this second entry opens panel 3.
		 dList.add(dlEvent, 3);
		 
		 
		 
		 /* 
		  * Add 3rd panel to the list
		  */
		 DataItemRelativeLayout dMapView = new DataItemRelativeLayout(oContext);
		 IDataItem dImage3 = new DataItemImage(oContext, "hersheybutton");
		 dMapView.add(dImage3);
		 
		 IDataItem dMapViewText= new DataItemText(oContext, _servicesManager._resourceManager.getString("mapbutton"), 20f,Color.RED);
		 dMapViewText.setPadding(5, 5, 5, 5);
		 dMapView.add(dMapViewText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			     RelativeLayout.LayoutParams.WRAP_CONTENT),
			     new int[] {
			         RelativeLayout.CENTER_HORIZONTAL
			     });
		 
		 
		 // Third entry in the list, but it targets panel 1.
		 dList.add(dMapView, 1);
		 	
		 // Padding of 20 above and below the button list, none at the sides.
		 dList.setPadding(0, 20, 0, 20);
		
		 /*
		  * Add the data list to the Linear Layout to divide or space the panels
		  * 
		  */
		 dlLinearLayout.add(dList,  new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT),1);
		 
		 /*
		  *  Add my bottom Image
		  */
		 
		 IDataItem dFooter = new DataItemImage(oContext, "bannerseason");
		 
		 // The footer is added after the list, so it follows the buttons in the layout.
		 dlLinearLayout.add(dFooter);	 
		 
		 dsReturn.add(dlLinearLayout);
		 
		return dsReturn;
	
	}
}
