/*
 * Graph vertex with an ID, layer ID, position and a list of connected edge IDs. Java serialization
 * writes the fields, then writes the edge list by hand because that list is transient;
 * deserializeXML builds a vertex from a DOM element and its nested Edges/Edge children.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Vertex implements Serializable
{	 
	private static final long serialVersionUID = 1L;
	
	public int _id;
	public int _layerId;
	public int _x;
	public int _y;
	
	/**
	 * Holds edge IDs, not Edge objects; the five-argument constructor keeps the given vector
	 * itself.
	 */
	public transient Vector<Integer> Edges;

	public Vertex(int nID, int nLayerID, int nX, int nY) {
		_id = nID;
		_layerId = nLayerID;
		_x = nX;
		_y = nY;

		Edges = new Vector<Integer>();
	}

	public Vertex(int nID, int nLayerID, int nX, int nY, Vector<Integer> edges) {
		_id = nID;
		_layerId = nLayerID;
		_x = nX;
		_y = nY;
		
		Edges = edges;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
	    out.defaultWriteObject();

	    // Writes the count, then each ID, e.g. edges [5, 9] become 2, 5, 9; readObject must read
	    // them back in this same order.
	    out.writeInt(Edges.size());
	    for (int i=0; i < Edges.size(); i++) {
	    	out.writeInt(Edges.elementAt(i));
	    }
	}
	    
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		int nSize = in.readInt();
		Edges = new Vector<Integer>();  
		for (int i = 0; i < nSize; i++) {
			Edges.add(in.readInt());
		}	    
	}
	
	public static Vertex deserializeXML(org.w3c.dom.Node node) {
		
		Element itemElement = (Element)node;
		int nID = Integer.parseInt(itemElement.getAttribute("ID"));
		int nLayerID = Integer.parseInt(itemElement.getAttribute("LayerID"));
		int nX = Integer.parseInt(itemElement.getAttribute("x"));
		int nY = Integer.parseInt(itemElement.getAttribute("y"));
		
		// Takes the first Edges element; without one, item(0) is null and the next call throws
		// NullPointerException. getElementsByTagName searches all descendants.
		Element eEdges = (Element)itemElement.getElementsByTagName("Edges").item(0);
		NodeList nlEdges = eEdges.getElementsByTagName("Edge");
		
		Vector<Integer> newEdges = new Vector<Integer>();
		for (int i=0; i < nlEdges.getLength(); i++) {
			
			Element eEdge = (Element)nlEdges.item(i);
		
			int nId = Integer.parseInt(eEdge.getAttribute("ID"));
			newEdges.add(nId);
		}
		
		
		Vertex p = new Vertex(nID, nLayerID, nX, nY, newEdges);
		return p;
	}
	
	public Point getPoint() {
		return new Point(_x, _y);
	}
}
