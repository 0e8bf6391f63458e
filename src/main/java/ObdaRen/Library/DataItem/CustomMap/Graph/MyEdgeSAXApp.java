/*
 * SAX handler that turns each Edge element into an Edge and adds it to both the list and the ID
 * table passed to the constructor, so results land in the caller's collections as parsing runs.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MyEdgeSAXApp extends DefaultHandler 
{
	private Edge  _tmpEdge;
	
	public Vector<Edge> _edgeArray = null;
	public Hashtable<Integer, Edge> _edgeHashOnID = null;
	
	public MyEdgeSAXApp(Vector<Edge> edgeArray, Hashtable<Integer, Edge> edgeHashOnID) 
	{
		super();    
		_edgeArray = edgeArray;
		_edgeHashOnID = edgeHashOnID;
	}

	public void startDocument() {
		System.out.println("Start document");
	}

	public void endDocument() {
		System.out.println("End document");
	}

	public void startElement(String uri, String name,
			String qName, Attributes atts) {
		// Matches the local name case-insensitively and ignores other elements; a missing
		// attribute gives parseInt null, which throws NumberFormatException.
		if (name.equalsIgnoreCase("Edge")) 
		{
			int nID = Integer.parseInt(atts.getValue("ID"));
			int nV1 = Integer.parseInt(atts.getValue("v1"));
			int nV2 = Integer.parseInt(atts.getValue("v2"));
			
			_tmpEdge = new Edge(nID, nV1, nV2);
			_edgeArray.add(_tmpEdge);
			// A repeated ID keeps both edges in the list but only the later one in the table.
			_edgeHashOnID.put(_tmpEdge.ID, _tmpEdge);
		}
	}

	public void endElement(String uri, String name, String qName)  
	{
	}

	public void characters(char[] ch, int start, int length)
	{

	}
}
