/*
 * Binds a list view to a new section list adapter and forwards the view's selection changes to
 * that adapter.
 */
package ObdaRen.Library;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class RefAppListViewCreator 
{
	public static View createList(Activity activity, ListView listview, IRefAppControl control, int nWidth, int nID) 
	{
		//make sure the list is bound to it's model
		bindListViewToAdapter(activity, listview, control, nWidth, nID);
		
		// Returns the same list view it was given, now wired to the adapter.
		return listview;
	}

	public static RefAppSectionListAdapter bindListViewToAdapter (Activity ctx, ListView listview, IRefAppControl control, int nWidth, int nID)
	{
		final RefAppSectionListAdapter listModelView = new RefAppSectionListAdapter (ctx, listview, control, nWidth, nID);
		
		// Selection is passed on as the row position, with -1 when nothing is selected.
		listview.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener()
			{
			      @Override
			      public void onItemSelected(AdapterView parentView, View childView, int position, long id) 
			      {
			    	  listModelView.setSelected(position); 
			      }
			
			      @Override
			      public void onNothingSelected(AdapterView parentView) 
			      {
			    	  listModelView.setSelected(-1); 
			      }
			});
		// The adapter is returned so callers can keep it; createList drops it.
		return listModelView;
	}
	
}
