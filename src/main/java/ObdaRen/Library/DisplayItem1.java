/*
 * Builds display panel 1, titled "Example Venue App", which holds one custom map item;
 * DisplayReader creates this class by name and caches the panel under its ID.
 */
package ObdaRen.Library;

import android.content.Context;

import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.dataitems.DisplayPanel;

class DisplayItem1  implements IDataConstructorDisplay
{
	
	public DisplayItem1()
	{
	
	}
	
	public DisplayPanel getDataItem(Context oContext)
	{
		DisplayPanel dsReturn = new DisplayPanel(oContext, 1, "Example Venue App");
		
		DataItemCustomMap dMap = new DataItemCustomMap(oContext, true);
		
		dsReturn.add(dMap);
			
		return dsReturn;
	
	}


}
