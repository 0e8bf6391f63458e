/*
 * Keeps one process-wide registry of list adapters keyed by string id. The registry is created on
 * the first call to getAdapterManager; callers register adapters with Add, look them up with get
 * and drop them with Remove.
 */
package ObdaRen.Library.DataItem;

import android.widget.BaseAdapter;

import java.util.Hashtable;

public class AdapterManager
{
	static AdapterManager manager = null;
	Hashtable<String, BaseAdapter> adapters;
	
	private AdapterManager()
	{
		adapters = new Hashtable<String,BaseAdapter>();
	}
	
	public static AdapterManager getAdapterManager()
	{
		if(manager == null)
			manager = new AdapterManager();
		
		return manager;
	}
	
	public BaseAdapter get(String id)
	{
		// Returns null for an id that was never added or has since been removed.
		return adapters.get(id);
	}
	
	public void Add(String id, BaseAdapter adapter)
	{
		if(adapters.containsKey(id))
		{
			adapters.remove(adapter);
		}
		adapters.put(id, adapter);
	}
	
	public void Remove(String id)
	{
		if(adapters.containsKey(id))
		{
			adapters.remove(id);
		}
	}
}
