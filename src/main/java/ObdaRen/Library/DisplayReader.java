package ObdaRen.Library;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.obdaren.dataitems.DisplayPanel;
import com.obdaren.dataitems.IDataReader;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

//
// Just run to global proxy for the data for now, we could batch calls to web services
// and load smaller datasets, or recycle data
//

public class DisplayReader implements IDataReader, ShutdownListener
{
	/**
	 * Also used as the error tag reported to Flurry.
	 */
	private static final String TAG = "DataReader";  //$NON-NLS-1$

	/**
	 * Held weakly so the reader does not keep an Activity alive.
	 */
	private WeakReference<Context> m_Context;

    protected Hashtable<Integer, DisplayPanel> m_hashSection;

    /**
     * The highest panel number that can be loaded; panels DisplayItem1 and DisplayItem2 exist.
     */
    int m_nCounter = 2;

	public DisplayReader(Context oContext)
	{
		m_hashSection = new Hashtable<Integer, DisplayPanel>();
		m_Context = new WeakReference<Context>(oContext);
		
                // register with shutdwon manager
        ObdaRenServicesManager _servicesManager = ObdaRenApplication.getInstance()._servicesManager;
		// Registering lets the shutdown step clear the cache.
		_servicesManager._shutdownRegistry.registerListener(this);

	}

    @Override
    public void shutdown() {
        m_hashSection.clear();
    }

    /**
	 * Load a list of the items
	 * @param nItems
	 */
	public void getItem(Vector nItems, Context oContext)
	{
		// Every element must be an Integer, otherwise the cast throws.
		for (int x=0; x < nItems.size(); x++)
		{
			Integer nIndex = (Integer) nItems.elementAt(x);
			getItem( nIndex.intValue(), oContext);
		}
	}
	
	public void getItem(int[] nItems, Context oContext)
	{
		for (int x= 0; x < nItems.length; x++)
		{
			getItem( nItems[x], oContext);
		}
	}
	
	//
	// We could cache this, but really it's just one call and not bad
	//
	//
	public DisplayPanel getItem(int nItem, Context oContext)
	{
		
		DisplayPanel secItem = null;
		
		// Numbers up to getSize() are let through, including zero and negatives; those have no
		// class, fail the lookup and return null.
		if(nItem <= getSize()) {
		    if (m_hashSection.containsKey(new Integer(nItem)))
		        secItem = m_hashSection.get(new Integer(nItem));
		    else{
		        try{
		           Class<?> dType;

		           // For example, with nItem 2 the class looked up is
		           // "ObdaRen.Library.DisplayItem2".
		           String sName = "ObdaRen.Library.DisplayItem" + Integer.toString(nItem);
		           dType = Class.forName(sName);
		           Object iObject = dType.newInstance();
		           IDataConstructorDisplay id = (IDataConstructorDisplay) iObject;
		            
		           // Cached under the panel's own ID, so a later lookup hits only when that ID
		           // equals nItem.
		           secItem =id.getDataItem(oContext);
		           // Save off in case we need it again
		           m_hashSection.put(new Integer(secItem.getID()), secItem);
		        }
		        catch (Exception e)
		        {
			        // Any failure to load or build a panel is reported and null is returned;
			        // nothing is cached.
			        FlurryAgent.onError(TAG, "", e.getClass().getName());
			        secItem = null;
		        }


		    }
		}
		return secItem;
	}
	
	public boolean IsItemLoaded(int nID) {
		// Autoboxes the int to match the Integer keys.
		return m_hashSection.containsKey(nID);
		    
	}
	
	public int getSize()
	{
		return m_nCounter;
	}


}
