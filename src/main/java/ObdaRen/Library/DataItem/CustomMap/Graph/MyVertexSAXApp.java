/*
 * SAX handler building Vertex objects from nested XML: a Vertex start creates the current vertex,
 * each Edge start inside it appends an edge ID, and the Vertex end stores it in the caller's list
 * and ID table. The _tmpVertex field carries the vertex between these callbacks.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MyVertexSAXApp extends DefaultHandler 
{
	private Vertex  _tmpVertex;
	private Edge  _tmpEdge;
	
	public Vector<Vertex> _vertexArray = null;
	public Hashtable<Integer, Vertex> _vertexHashOnID = null;
	
	public MyVertexSAXApp(Vector<Vertex> vertexArray, Hashtable<Integer, Vertex> vertexHashOnID) 
	{
		super();    
		_vertexArray = vertexArray;
		_vertexHashOnID = vertexHashOnID;
	}

	public void startDocument() {
		System.out.println("Start document");
	}

	public void endDocument() {
		System.out.println("End document");
	}

	public void startElement(String uri, String name,
			String qName, Attributes atts) 
	{
		if (name.equalsIgnoreCase("Vertex")) 
		{
			int nID = Integer.parseInt(atts.getValue("ID"));
			int nLayerID = Integer.parseInt(atts.getValue("LayerID"));
			int nX = Integer.parseInt(atts.getValue("x"));
			int nY = Integer.parseInt(atts.getValue("y"));
			
			_tmpVertex = new Vertex(nID, nLayerID, nX, nY);
		}
		else if (name.equalsIgnoreCase("Edge")) 
		{
			int nID = Integer.parseInt(atts.getValue("ID"));
			// Relies on an enclosing Vertex start: an Edge before any Vertex throws
			// NullPointerException, and one after a closed Vertex is added to that already-stored
			// vertex.
			_tmpVertex.Edges.add(nID);
		}
	}

	public void endElement(String uri, String name, String qName)  
	{
		if (name.equalsIgnoreCase("Vertex")) 
		{
			_vertexArray.add(_tmpVertex);
			_vertexHashOnID.put(_tmpVertex._id, _tmpVertex);
		}
	}

	public void characters(char[] ch, int start, int length)
	{

	}
}
