/*
 * Fetches sections by number, one at a time or in batches for preloading, and offers an ID-based
 * loaded check and a section count.
 */
package ObdaRen.Library.Reader;

import ObdaRen.Library.RefAppSectionItem;

import java.util.Vector;

public interface IRefAppDataReader {
	public void getItem(Vector nItems);

	public void getItem(int[] nItems);

	public RefAppSectionItem getItem(int nItem);

	public boolean IsItemLoaded(int nID);

	public int getSize();

}
