/*
 * Graph edge record that joins two vertex IDs and can carry drawing points, with a factory that
 * builds one from a DOM element's ID, v1 and v2 attributes.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

import android.graphics.Point;

import java.io.Serializable;

import org.w3c.dom.Element;

public class Edge implements Serializable
{
	public int ID;
	public int V1;
	public int V2;

	/**
	 * Transient, so Java deserialization leaves it null.
	 */
	public transient Point[] m_Points;
	
	public Edge(int nID) {
		ID = nID;
		m_Points = null;
	}
	
	public Edge(int nID, Point[] points) { 
		ID = nID; 
		m_Points = points; 
	}
	
	public Edge(int nID, int Vertex1, int Vertex2) { 
		ID = nID; 
		V1 = Vertex1; 
		V2 = Vertex2; 
		
		m_Points = null;
	}
	
	
	public static Edge deserializeXML(org.w3c.dom.Node node) {
			
		Element itemElement = (Element)node;
		// A missing or non-numeric attribute makes parseInt throw NumberFormatException.
		int nID = Integer.parseInt(itemElement.getAttribute("ID"));
		int nV1 = Integer.parseInt(itemElement.getAttribute("v1"));
		int nV2 = Integer.parseInt(itemElement.getAttribute("v2"));
		
		Edge p = new Edge(nID, nV1, nV2);
		return p;
	}
}
