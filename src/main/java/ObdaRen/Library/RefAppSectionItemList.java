/*
 * Plain ListView subclass that adds nothing beyond the context constructor.
 */
package ObdaRen.Library;

import android.content.Context;
import android.widget.ListView;

public class RefAppSectionItemList extends ListView 
{
	public RefAppSectionItemList(Context context) 
	{
		super(context);
	}
}
