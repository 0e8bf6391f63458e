/*
 * Gives reader subclasses an ID-keyed section cache, an index-to-ID table, the count that getSize
 * returns, and one static property table shared by all readers.
 */
package ObdaRen.Library.Reader;

import java.util.Hashtable;

abstract class IRefAppDataReaderImpl implements IRefAppDataReader {
	// Persistent Class Property.
	private static Hashtable m_hashProperties = null;
	protected int m_nCounter = 0;
	// Save Loaded Hashmap List or Id to Children List.
	protected Hashtable m_hashSection = new Hashtable();
	protected Hashtable m_hashIDtoIndex = new Hashtable();

	public IRefAppDataReaderImpl() {

	}

	public boolean IsItemLoaded(int nID) {
		return m_hashSection.containsKey(new Integer(nID));
	}

	public int getSize() {
		return m_nCounter;
	}

	/**
	 * Created on the first call; every later call returns that same table.
	 */
	public static Hashtable getRootProperties() {
		if (m_hashProperties == null) {
			m_hashProperties = new Hashtable();
		}
		return m_hashProperties;
	}
}
