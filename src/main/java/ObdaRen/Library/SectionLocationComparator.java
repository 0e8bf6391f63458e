/*
 * Compares data items by the difference of their m_nY values; in a RefAppVectorInsertSort this
 * puts larger y values first.
 */
package ObdaRen.Library;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;

class SectionLocationComparator implements RefAppComparator
{
	public int compare(Object o1, Object o2)
	{
		IRefAppDataItemImpl left = (IRefAppDataItemImpl)o1;
		IRefAppDataItemImpl right = (IRefAppDataItemImpl)o2;

		return (left.m_nY - right.m_nY);
	}
}
