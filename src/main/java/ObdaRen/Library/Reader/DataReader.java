/*
 * Serves section items built by four fixed constructors and caches them in memory. getItem(int)
 * maps a 1-based number to a constructor, stores the result under the item's ID and records its
 * index-to-ID mapping. The array and Vector overloads call it for each number to preload items.
 * The reader registers for shutdown when it is created, and shutdown empties both caches so later
 * calls rebuild items.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.RefAppSectionItem;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.ShutdownListener;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

public class DataReader implements IRefAppDataReader, ShutdownListener {
	private static final String TAG = "DataReader";
	private IDataConstructor[] _dataItems;

	int m_nCounter;
	protected Hashtable<Integer, RefAppSectionItem> m_hashSection;
	protected Hashtable<Integer, Integer> m_hashIDtoIndex;
	/**
	 * Held weakly, so the reader does not keep the Context alive; once it has been collected, the
	 * constructors receive null.
	 */
	private WeakReference<Context> m_Context;

	public DataReader(Context ctx) {
		_dataItems = new IDataConstructor[] { new DataItem1(),
				new DataItem2(), new DataItem3(), new DataItem4() };
		m_nCounter = _dataItems.length;
		m_hashSection = new Hashtable<Integer, RefAppSectionItem>();
		m_hashIDtoIndex = new Hashtable<Integer, Integer>();
		m_Context = new WeakReference<Context>(ctx);
		ObdaRenApplication.getInstance()._servicesManager._shutdownRegistry
				.registerListener(this);

	}

	@Override
	public void shutdown() {
		m_hashSection.clear();
		m_hashIDtoIndex.clear();
		
	}

	public void getItem(Vector nItems) {
		for (int i = 0; i < nItems.size(); ++i) {
			// Each element must be an Integer; any other type throws ClassCastException here,
			// outside the catch in getItem(int).
			Integer nIndex = (Integer) nItems.elementAt(i);
			this.getItem(nIndex.intValue());
		}
	}

	public void getItem(int[] nItems) {
		for (int i = 0; i < nItems.length; ++i)
			this.getItem(nItems[i]);
	}

	public RefAppSectionItem getItem(int nItem) {

		// Numbers above 4 return null at once. Numbers of 0 or below index the array out of range,
		// and the catch turns that into null too.
		if (nItem > getSize())
			return null;

		RefAppSectionItem secItem = null;
		if (m_hashSection.containsKey(new Integer(nItem)))
			secItem = m_hashSection
					.get(new Integer(nItem));
		else {
			try {

				String s = "ObdaRen.Library.Reader.DataItem"
						+ Integer.toString(nItem);
				secItem = _dataItems[nItem-1].getDataItem(m_Context.get());

				m_hashSection
						.put(new Integer(secItem.getID()), secItem);
				// Keep the hash table getting Item by index.
				m_hashIDtoIndex.put(new Integer(secItem.getIndex()),
						new Integer(secItem.getID()));
			} catch (Exception e) {
				// Failures are reported to Flurry by exception class name only, and the method
				// then returns null.
				FlurryAgent.onError(TAG, "", e.getClass().getName());
				secItem = null;
			}
		}
		
		return secItem;

	}

	public boolean IsItemLoaded(int nID) {
		return m_hashSection.containsKey(new Integer(nID));
	}

	public int getSize() {
		return m_nCounter;
	}

}
