/*
 * Holds one search hit: the item's ID, its parent ID, a path string and a name.
 */
package ObdaRen.Library;

public class SearchResult {

	public int ID;
	public int Parent;
	public String Path;
	public String Name;
	
	public SearchResult (int nID, int nParent, String sPath, String sName)
	{
		this.ID = nID;
		this.Parent = nParent;
		this.Path = sPath;
		this.Name = sName;
	}
}
