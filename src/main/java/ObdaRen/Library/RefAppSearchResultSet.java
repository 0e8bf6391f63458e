/*
 * Collects search hits as SearchResult records in one vector and filters them by parent ID.
 */
package ObdaRen.Library;

import java.util.Vector;

public class RefAppSearchResultSet 
{
	
	Vector m_vResults = null;
	
	public RefAppSearchResultSet()
	{
		m_vResults =  new Vector<SearchResult>();
	}
	
	public void Add (int nID, int nParent, String sPath, String sName)
	{
		m_vResults.addElement(new SearchResult(nID, nParent, sPath, sName));
	}
	
	public int size()
	{
		return m_vResults.size();
	}
	/**
	 * Hands out the live vector, so anything added through it is seen by later calls.
	 */
	public Vector getResults()
	{
		return m_vResults;
	}
	/**
	 * Returns a copy of the results whose parent is nParent.
	 */
	public Vector getResultsByParent (int nParent)
	{
		Vector vResults = new Vector();
				
		for (int i=0; i<m_vResults.size();i++)
		{
			// The cast assumes every element is a SearchResult, which holds while elements come
			// only through Add.
			if (((SearchResult)m_vResults.elementAt(i)).Parent == nParent)
				vResults.addElement(m_vResults.elementAt(i));
		}
		
		return vResults;
	}
}
