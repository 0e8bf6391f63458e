/*
 * Keeps one process-wide table of listeners keyed by list name. notify hands a list selection to
 * the listener registered under that name and returns its answer. It returns false when no
 * listener has that name. Adding under an existing name replaces the old listener.
 */
package ObdaRen.Library;

import android.os.Bundle;
import android.widget.ListView;

import java.util.Hashtable;

public class ListActivityFromManagerManager {
	Hashtable<String, ListActivityFromManagerListener> listeners = new Hashtable<String, ListActivityFromManagerListener>();
	private static ListActivityFromManagerManager manager;
	
	/**
	 * Creates the shared instance on first use. Every later call returns that same object.
	 */
	public static ListActivityFromManagerManager getManager(){
		if(manager == null)
			manager = new ListActivityFromManagerManager();
		return(manager);
	}
	
	public void add(String name, ListActivityFromManagerListener listener)
	{
		if(listeners.containsKey(name))
		{
			listeners.remove(name);
		}
		listeners.put(name, listener);
	}
	
	public void remove(String name)
	{
		listeners.remove(name);
	}
	
	public boolean notify(ListView l, String sNameOfList, int position, Bundle data)
	{
		if(listeners.containsKey(sNameOfList))
			return(listeners.get(sNameOfList).onItemSelected(l, sNameOfList, position, data));
		return(false);
	}
	
	public interface ListActivityFromManagerListener {
		public abstract boolean onItemSelected (ListView l, String sNameOfList, int position, Bundle data);
	}
	
}
