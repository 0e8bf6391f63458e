/*
 * Holds a graph as vertex and edge lists with hash lookups, and runs a path search between two
 * vertex IDs. Execute resets the per-search state, resolves the source and target through
 * VertexHash, hands off to ExecuteVShortest and returns m_CurrEdgePath.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Hashtable;
import java.util.Vector;

public class Dijkstra 
{
	public int m_nTarget = 0;
	Vertex m_TargetVertext = null;

	public Vector<Vertex> Vertices;
	public Vector<Edge> Edges;
	/**
	 * Keyed by the decimal string of a vertex ID, e.g. ID 12 is stored under "12"; AddVertex does
	 * not fill it.
	 */
	public Hashtable<String, Vertex> VertexHash;
	public Hashtable<Integer, Edge> EdgeHash;
	public Vector<Vertex> m_CurrPath;
	public Vector<Edge> m_CurrEdgePath;
	public int m_nShortestlength;
	public int m_nCurrPathlength;

	public Dijkstra() 
	{
		Vertices = new Vector<Vertex>();
		Edges = new Vector<Edge>();
		VertexHash = new Hashtable<String, Vertex>();
		EdgeHash = new Hashtable<Integer, Edge>();		
		m_CurrPath = new Vector<Vertex>();
		m_CurrEdgePath = new Vector<Edge>();
		m_nShortestlength = 0;
		m_nCurrPathlength = 0;
		m_nTarget = 0; //init in execute
	}

	public void AddVertex(Vertex newVertex) {
		Vertices.add(newVertex);
	}
	
	public Edge AddEdge(int nID, String sName, int vt1, int vt2, int nDistance, int nCost) 
	{
		Edge newEdge;
		// Only the ID and the endpoint IDs reach the Edge; a repeated nID replaces the EdgeHash
		// entry while Edges keeps both.
		newEdge = new Edge(nID, vt1, vt2);
		Edges.add(newEdge);
		EdgeHash.put(nID, newEdge);
		return newEdge;
	}

	public void AddEdgeToVertex(int nVertex, int nEdge) {
		// Both lookups are by list position and throw ArrayIndexOutOfBoundsException when out of
		// range; the vertex stores the position nEdge.
		Vertex vertex = Vertices.elementAt(nVertex);
		Edge edge = Edges.elementAt(nEdge);
		vertex.Edges.add(nEdge);
	}

	public void AddEdgeToVertex(String sVertex, int nID) {
	}
	
	public Vector<Edge> Execute(int nSource, int nTarget, Bitmap edgeImage) 
	{
		// Clearing the shared fields first keeps a previous search's path out of this result.
		m_CurrPath.clear();
		m_CurrEdgePath.clear();
		m_nTarget = nTarget;
		m_TargetVertext = VertexHash.get(new Integer(m_nTarget).toString());
		m_nCurrPathlength = 0;
		m_nShortestlength = 0;
		
		Vertex currVertex = VertexHash.get(new Integer(nSource).toString());
		Vector<Vertex> currPath = new Vector<Vertex>();
		Vector<Edge> currEdgePath = new Vector<Edge>();
		ExecuteVShortest(currVertex, currPath, currEdgePath, edgeImage);
		return m_CurrEdgePath;
	}
	
	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives 5.0.
	 */
	public double PointDist(Point a, Point b) {
		return Math.sqrt( Math.pow((b.x-a.x), 2.0) + Math.pow((b.y- a.y), 2.0) );
	}

	private void ExecuteVShortest(Vertex currVertex, Vector<Vertex> currPath, Vector<Edge> currEdgePath, Bitmap edgeImage) 
	{
	}
	
	private void ExecuteV(Vertex currVertex, Vector<Vertex> currPath, Vector<Edge> currEdgePath) 
	{
	}

	private void ExecuteE(Vector<Edge> vEdges) 
	{
		for (int i=0; i < vEdges.size(); i++) {
			Edge currEdge = vEdges.elementAt(i);
		}
	}
}
