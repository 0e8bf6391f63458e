/*
 * Holds one piece of section content by ID, height, data string and type, whose codes for text and
 * image the two static fields give.
 */
package ObdaRen.Library;

public class SectionDataItem {

	public int ID;
	public int Height;
	public String Data;
	public int Type;
	
	public static int SectionDataTypeText = 0;
	public static int SectionDataTypeImage = 1;

	public SectionDataItem (int nID, int nHeight, String sData, int nType)
	{
		this.ID = nID;
		this.Height = nHeight;
		this.Data = sData;
		this.Type = nType;
	}
}
