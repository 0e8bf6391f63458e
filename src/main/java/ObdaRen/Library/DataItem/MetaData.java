/*
 * A plain name and value pair of strings, both public and mutable.
 */
package ObdaRen.Library.DataItem;

public class MetaData 
{
	public String Name;
	public String Value;
	
	public MetaData(String sName, String sValue)
	{
		Name = sName;
		Value = sValue;
	}
}
