/*
 * Holds a floor-plan graph as vertices and edges, fills it from XML or from Java-serialized binary
 * files, writes it back out, and finds routes with an A* search. Vertices and edges each live in a
 * Vector for ordered access and an id-keyed Hashtable for lookup, and every loader and add method
 * fills both together. loadGraph reads the cached binary graph and falls back to the XML assets,
 * which are then written back as the cache. executeAStar shares the _open and _closed lists and
 * uses heuristicEstimate both for edge costs and for the remaining distance to the target. Most
 * failures are reported through FlurryAgent by exception class name rather than thrown.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.MapFilePaths;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Graph 
{
	/* This class represents a graph, with weighted edges and vertices.
	 * The nodes of course represent places on the floor plan (x,y coords) and edge weights are calculated
	 * as the distance between edge endpoints. 
	 * Edges are treated as bi-directional.
	 */
	
	private static final String TAG = "Graph";
	/**
	 * The XML names are opened from the app assets under "XML/"; the binary names are joined to a
	 * per-map directory for a UUID through MapFilePaths.
	 */
	public static final String VertecesFilename = "vertices.xml";
	public static final String BinaryVertecesFilename = "vertices.dat";
	public static final String EdgesFileame = "edges.xml";
	public static final String BinaryEdgesFileame = "edges.dat";
	
	// Resolves every external entity to empty content so parsed XML cannot pull in outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
	{
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * Supplies the Context used by the UUID-based save and load methods.
	 */
	private final ObdaRenServicesManager _services;
	/**
	 * Holds the same vertices as _vertexHashOnID; a duplicate id stays twice here but only the
	 * last one is kept in the hashtable.
	 */
	public Vector<Vertex> _vertexArray;				// the collection of vertices
	
	public Hashtable<Integer,Vertex> _vertexHashOnID;		// Provided for quick look-up using the vertex's key
	/**
	 * executeAStar reads this Vector by position, using the values in each vertex's Edges list as
	 * indices.
	 */
	Vector<Edge> _edgeArray;						// The collection of edges
	Hashtable<Integer,Edge> _edgeHashOnID;				// Provided for quick look-up using the edge's key
	Vector<Node> _open;								// Nodes currently being evaluated
	/**
	 * Expanded nodes; both lists are cleared at the start of each executeAStar, so one Graph
	 * cannot run two searches at the same time.
	 */
	Vector<Node> _closed;
	ArrayList<Edge> _newEdgeList;

	
	public Graph()
	{
		_services = ObdaRenApplication.getInstance()._servicesManager;
		_vertexArray = new Vector<Vertex>();
		_vertexHashOnID = new Hashtable<Integer,Vertex>();
		_edgeArray = new Vector<Edge>();
		_edgeHashOnID = new Hashtable<Integer,Edge>();
		_open = new Vector<Node>();
		_closed = new Vector<Node>();
		_newEdgeList = new ArrayList<Edge>();
	}
	
	public void clear()
	{
		_vertexArray.clear();
		_vertexHashOnID.clear();
		_edgeArray.clear();
		_edgeHashOnID.clear();
		_open.clear();
		_closed.clear();
	}
	
	
	/**
	 * Writes each vertex and then each edge as a separate object into graphdata.dat inside the
	 * private app directory named by sUUID; exceptions are reported, not thrown, and the stream is
	 * flushed and closed in finally.
	 */
	public boolean serializeGraph(String sUUID) 
	{
		ObjectOutputStream oos = null;
		boolean bSucceeded = false;
		try {
			File dir = _services._context.get().getDir(sUUID, Context.MODE_PRIVATE);
	    	String filename = dir.getAbsolutePath() + "/graphdata.dat";
			FileOutputStream fOut = new FileOutputStream(filename);
			oos = new ObjectOutputStream(fOut);
		
			Vertex v;
			Edge e;
			for(int i=0; i<_vertexArray.size(); i++)
			{
				v = _vertexArray.elementAt(i);
				oos.writeObject(v);
			}
			bSucceeded = true;
			
			for(int i=0; i<_edgeArray.size(); i++)
			{
				e = _edgeArray.elementAt(i);
				oos.writeObject(e);
			}
			
		} 
		catch (FileNotFoundException e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch (IOException e){
		
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch(Exception e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally {
			if(oos!=null)
			{
				try 
				{
					oos.flush();
					oos.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
		
		return(bSucceeded);
	}
	
	/**
	 * Writes to graphdata.dat in the app's files directory, the same file loadGraphBinary(Context)
	 * reads, so the next non-refresh loadGraph can use it; callers get no result to tell whether
	 * it failed.
	 */
	public void serializeGraph(Context ctx)
	{
		ObjectOutputStream oos = null;
		try {
			FileOutputStream fOut = ctx.openFileOutput("graphdata.dat", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fOut);
		
			Vertex v;
			Edge e;
			for(int i=0; i<_vertexArray.size(); i++)
			{
				v = _vertexArray.elementAt(i);
				oos.writeObject(v);
			}
			
			for(int i=0; i<_edgeArray.size(); i++)
			{
				e = _edgeArray.elementAt(i);
				oos.writeObject(e);
			}
			
		} 
		catch (FileNotFoundException e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch (IOException e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch(Exception e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally {
			if(oos!=null)
			{
				try 
				{
					oos.flush();
					oos.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
	}
	
	/**
	 * Opens sUri with URL.openStream, and the handler adds parsed vertices straight into this
	 * graph's collections, which are not cleared first; any exception is swallowed without a
	 * report, leaving whatever was added before it.
	 */
	public void loadVerticesSax(String sUri)
	{
		try 
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handlers match on local names, which the parser reports only when namespace aware.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
			// Create a new ContentHandler and apply it to the XML-Reader
			MyVertexSAXApp handler = new MyVertexSAXApp(_vertexArray, _vertexHashOnID);
			xr.setContentHandler(handler);
			
			// Create the proper input source based on the url string passed in
			URL uri = new URL(sUri);
            InputStream input = uri.openStream();
            InputSource source = new InputSource(input);
            xr.parse(source);
            input.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Parses from the caller's stream; the collections are not cleared, and failures are swallowed
	 * silently.
	 */
	public void loadVerticesSax(InputStream input)
	{
		try 
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
			// Create a new ContentHandler and apply it to the XML-Reader
			MyVertexSAXApp handler = new MyVertexSAXApp(_vertexArray, _vertexHashOnID);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(input));
		}
		catch(Exception e)
		{
			
		}		
	}
	
	/**
	 * Edge counterpart of loadVerticesSax(String), filling _edgeArray and _edgeHashOnID through
	 * the handler.
	 */
	public void loadEdgesSax(String sUri)
	{
		try 
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
			// Create a new ContentHandler and apply it to the XML-Reader
			MyEdgeSAXApp handler = new MyEdgeSAXApp(_edgeArray, _edgeHashOnID);
			xr.setContentHandler(handler);
			
			// Create the proper input source based on the url string passed in
			URL uri = new URL(sUri);
            InputStream input = uri.openStream();
            InputSource source = new InputSource(input);
            xr.parse(source);
            input.close();
		}
		catch(Exception e)
		{
			
		}		
	}
	
	public void loadEdgesSax(InputStream input)
	{
		try 
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			
			// Create a new ContentHandler and apply it to the XML-Reader
			MyEdgeSAXApp handler = new MyEdgeSAXApp(_edgeArray, _edgeHashOnID);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(input));
		}
		catch(Exception e)
		{
			
		}		
	}
	
	/**
	 * Replaces the current vertices; nothing is caught here, so an exception from
	 * Vertex.deserializeXML reaches the caller after the collections have already been cleared.
	 */
	public void loadVertices(org.w3c.dom.Document document)
	{
		_vertexArray.clear();
		_vertexHashOnID.clear();
		
		NodeList verticies = document.getElementsByTagName("Vertex");
		for (int i = 0; i < verticies.getLength(); i++) 
		{
			org.w3c.dom.Node node = verticies.item(i);
			Vertex v = Vertex.deserializeXML(node);
			_vertexArray.add(v);
			_vertexHashOnID.put(v._id, v);
		}
	}
	
	/**
	 * The collections are cleared even when input is null, so a null stream leaves the graph with
	 * no vertices and reports nothing.
	 */
	public void loadVertices(InputStream input)
	{
		_vertexArray.clear();
		_vertexHashOnID.clear();
		
		try
		{
			if( input!=null )
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				Document document = builder.parse(input);			
				NodeList verticies = document.getElementsByTagName("Vertex");
				for (int i = 0; i < verticies.getLength(); i++) 
				{
					org.w3c.dom.Node node = verticies.item(i);
					Vertex v = Vertex.deserializeXML(node);
					_vertexArray.add(v);
					_vertexHashOnID.put(v._id, v);
				}					
			}
		}
		catch(Exception e)
		{
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}
	
	/**
	 * Clearing happens inside loadVertices(InputStream), so if the asset cannot be opened the old
	 * vertices are kept and only the error is reported.
	 */
	public void loadVertices(Context ctx)
	{
		try
		{
			InputStream input = ctx.getAssets().open("XML/" + Graph.VertecesFilename);
			loadVertices(input);
		}
		catch(Exception e)
		{
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}
	
	/**
	 * Replaces the current edges, keyed on Edge.ID; exceptions from Edge.deserializeXML propagate
	 * to the caller.
	 */
	public void loadEdges(org.w3c.dom.Document document)
	{
		_edgeArray.clear();
		_edgeHashOnID.clear();
		
		NodeList edges = document.getElementsByTagName("Edge");
		for (int i = 0; i < edges.getLength(); i++) 
		{
			org.w3c.dom.Node node = edges.item(i);
			Edge e = Edge.deserializeXML(node);
			_edgeArray.add(e);
			_edgeHashOnID.put(e.ID, e);
		}
	}
	
	public void loadEdges(InputStream input)
	{
		_edgeArray.clear();
		_edgeHashOnID.clear();
		
		try
		{
			if( input!=null )
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				Document document = builder.parse(input);			
				NodeList edges = document.getElementsByTagName("Edge");
				for (int i = 0; i < edges.getLength(); i++) 
				{
					org.w3c.dom.Node node = edges.item(i);
					Edge e = Edge.deserializeXML(node);
					_edgeArray.add(e);
					_edgeHashOnID.put(e.ID, e);
				}					
			}
		}
		catch(Exception e)
		{
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}		
	}

	/**
	 * Closing the ObjectOutputStream also closes fOut, so the caller must not write to it
	 * afterwards.
	 */
	public void serializeEdges(FileOutputStream fOut)
	{
		ObjectOutputStream oos = null;
		try {
			
			oos = new ObjectOutputStream(fOut);
		
			Edge e;
			for(int i=0; i<_edgeArray.size(); i++)
			{
				e = _edgeArray.elementAt(i);
				oos.writeObject(e);
			}
			
		} 
		catch (FileNotFoundException e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch (IOException e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch(Exception e){
			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally 
		{
			if(oos!=null)
			{
				try 
				{
					oos.flush();
					oos.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}		
	}
	
	/**
	 * Returns true as soon as the file is opened and the stream header is written, before any edge
	 * is written.
	 */
	public boolean serializeEdges(String sUUID)
	{
		ObjectOutputStream oos = null;
		boolean bSucceeded = false;
		try {
			String filename = MapFilePaths.getMapDirectoryFile(_services._context.get(), sUUID, BinaryEdgesFileame);
			FileOutputStream fOut = new FileOutputStream(filename);
			oos = new ObjectOutputStream(fOut);
			bSucceeded = true;			
			Edge e;
			for(int i=0; i<_edgeArray.size(); i++)
			{
				e = _edgeArray.elementAt(i);
				oos.writeObject(e);
			}
			oos.flush();
			oos.close();		
		} 
		catch (FileNotFoundException e){			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch (IOException e){		
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch(Exception e){		
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally {
			if(oos!=null)
			{
				try 
				{
					oos.flush();
					oos.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
		
		return(bSucceeded);
	}
	
	/**
	 * Appends to the current edges without clearing them; ObjectInputStream signals the end of the
	 * objects with EOFException, so only that outcome returns true, while any other error returns
	 * false and keeps the edges read so far.
	 */
	public boolean loadEdgesBinary(String sUUID)
	{
		ObjectInputStream ois = null;
		boolean readEOF = false;
		try {	        
	        String filename = MapFilePaths.getMapDirectoryFile(_services._context.get(), sUUID, BinaryEdgesFileame);
	        FileInputStream inFile = new FileInputStream(filename);
	        ois = new ObjectInputStream(inFile);
	        
	        while(true)
	        {
	        	Object obj = ois.readObject();
	        	if( obj==null )
	        	{
	        		ois.close();
	        		break;
	        	}
	        	
				Edge e = (Edge) obj;
				_edgeArray.add(e);
				_edgeHashOnID.put(e.ID, e);      	
	        }
	        
	    } catch (EOFException e) {
	        readEOF = true;
	        
	    } 
	    catch (Exception e) {
	    	FlurryAgent.onError(TAG, "", e.getClass().getName());
	    }
		finally 
		{
			if(ois!=null)
			{
				try 
				{
					ois.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
		
		return(readEOF);
	}
	
	/**
	 * Vertex counterpart of serializeEdges(String), writing to vertices.dat in the map directory;
	 * the result turns true once the stream is open.
	 */
	public boolean serializeVertices(String sUUID)
	{
		ObjectOutputStream oos = null;
		boolean bSucceeded = false;
		try {
			String filename = MapFilePaths.getMapDirectoryFile(_services._context.get(), sUUID, BinaryVertecesFilename);
			FileOutputStream fOut = new FileOutputStream(filename);
			oos = new ObjectOutputStream(fOut);
			bSucceeded = true;			
			Vertex v;
			for(int i=0; i<_vertexArray.size(); i++)
			{
				v = _vertexArray.elementAt(i);
				oos.writeObject(v);
			}
			oos.flush();
			oos.close();		
		} 
		catch (FileNotFoundException e){			
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch (IOException e){		
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		catch(Exception e){		
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally {
			if(oos!=null)
			{
				try 
				{
					oos.flush();
					oos.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
		
		return(bSucceeded);
	}
	
	/**
	 * Appends vertices until EOFException, which is the only outcome that returns true.
	 */
	public boolean loadVerticesBinary(String sUUID)
	{
		ObjectInputStream ois = null;
		boolean readEOF = false;
		try {	        
	        String filename = MapFilePaths.getMapDirectoryFile(_services._context.get(), sUUID, BinaryVertecesFilename);
	        FileInputStream inFile = new FileInputStream(filename);
	        ois = new ObjectInputStream(inFile);
	        
	        while(true)
	        {
	        	Object obj = ois.readObject();
	        	if( obj==null )
	        	{
	        		ois.close();
	        		break;
	        	}
	        	
				Vertex v = (Vertex) obj;
				_vertexArray.add(v);
				_vertexHashOnID.put(v._id, v);    	
	        }
	        
	    } catch (EOFException e) {
	        readEOF = true;
	        
	    } 
	    catch (Exception e) {
	    	FlurryAgent.onError(TAG, "", e.getClass().getName());
	    }
		finally 
		{
			if(ois!=null)
			{
				try 
				{
					ois.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
		
		return(readEOF);
	}
	
	public void loadEdges(Context ctx)
	{
		try
		{
			InputStream input = ctx.getAssets().open("XML/" + Graph.EdgesFileame);
			loadEdges(input);
		}
		catch(Exception e)
		{
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}
	
	/**
	 * With bRefresh false and a binary read that ends at EOF, the XML is never parsed; with
	 * bRefresh true the binary file is not read at all. A failed binary read may leave a partial
	 * graph, which the XML loaders clear before refilling.
	 */
	public void loadGraph(Context ctx, boolean bRefresh)
	{
		if( bRefresh || !loadGraphBinary(ctx) )
		{
			loadGraphXML(ctx);
		}		
	}

	/**
	 * Dispatches each object by type, so vertices and edges may come in any order and objects of
	 * other types are skipped; any exception, including the normal EOF, ends reading silently, and
	 * the stream is left open for the caller.
	 */
	public void loadGraphBinary(ObjectInputStream ois)
	{
		try 
		{        
	        while(true)
	        {
	        	Object obj = ois.readObject();
	        	if( obj==null )
	        	{
	        		break;
	        	}
	        	
				if( obj instanceof Vertex )
				{
					Vertex v = (Vertex) obj;
					_vertexArray.add(v);
					_vertexHashOnID.put(v._id, v);
				}
				else if( obj instanceof Edge )
				{
					Edge e = (Edge) obj;
					_edgeArray.add(e);
					_edgeHashOnID.put(e.ID, e);					
				}  	
	        }
	        
	    }  
	    catch (Exception e) {
	    	
	    }
	}
	
	/**
	 * A missing graphdata.dat raises FileNotFoundException, so this returns false and loadGraph
	 * falls back to XML.
	 */
	public boolean loadGraphBinary(Context ctx)
	{
		ObjectInputStream ois = null;
		boolean readEOF = false;
		try {	        
	        FileInputStream inFile = ctx.openFileInput("graphdata.dat");
	        ois = new ObjectInputStream(inFile);
	        
	        while(true)
	        {
	        	Object obj = ois.readObject();
	        	if( obj==null )
	        	{
	        		break;
	        	}
	        	
				if( obj instanceof Vertex )
				{
					Vertex v = (Vertex) obj;
					_vertexArray.add(v);
					_vertexHashOnID.put(v._id, v);
				}
				else if( obj instanceof Edge )
				{
					Edge e = (Edge) obj;
					_edgeArray.add(e);
					_edgeHashOnID.put(e.ID, e);					
				}  	
	        }
	        
	    } catch (EOFException e) {
	        readEOF = true;
	        
	    } 
	    catch (Exception e) {
	    	FlurryAgent.onError(TAG, "", e.getClass().getName());
	    }
		finally 
		{
			if(ois!=null)
			{
				try 
				{
					ois.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}
		
		return(readEOF);
	}
	
	/**
	 * Vertices are loaded before edges, and the result is then cached in graphdata.dat for later
	 * binary loads.
	 */
	public void loadGraphXML(Context ctx)
	{
		loadVertices(ctx);
		loadEdges(ctx);
		serializeGraph(ctx);		
	}		
					
	/**
	 * Adds to both collections; a vertex with an id already present replaces the hashtable entry
	 * while the Vector keeps both.
	 */
	public void addVertex( String sName, int nID, int nLayerID, int x, int y )
	{
		Vertex v = new Vertex(nID, nLayerID, x, y);
		_vertexArray.add(v);
		_vertexHashOnID.put(v._id, v);	
	}
	
	public void addEdge( int nV1, int nV2, int nID )
	{
		Edge e = new Edge(nID, nV1, nV2);
		_edgeArray.add(e);
		_edgeHashOnID.put(nID, e);
	}
	
	/**
	 * nVertex must be a loaded vertex id or v is null and the call throws; the stored nEdge is
	 * later used by executeAStar as a position in _edgeArray.
	 */
	public void addEdgeToVertex( int nVertex, int nEdge )
	{
		Vertex v = _vertexHashOnID.get(nVertex);
		Edge e = _edgeHashOnID.get(nEdge);
		v.Edges.add(nEdge);	
	}			

	/**
	 * Scans every vertex on layer nLayer; the strict comparison keeps the first of equal
	 * distances, so from (0,0) vertices at (3,4) and (5,0) both score 5 and the earlier one in the
	 * Vector wins. Returns -1 if no vertex is on the layer.
	 */
	public int closestVertexTo( int x, int y, int nLayer )
	{		
		int closest = 9999999;
		int closestID =-1;
		Log.d(TAG," How many vertexes? "  + _vertexArray.size() );
		for( int i=0; i<_vertexArray.size(); i++ )
		{
			Vertex v = _vertexArray.elementAt(i);
			
			if( v._layerId == nLayer )
			{
				int c = heuristicEstimate( x-v._x, y-v._y );
				if( c < closest ) 
				{
					closest = c;
					
					closestID = v._id;
				}				
			}
		}
		return closestID;
	}
	
	
	/**
	 * The entries of array are positions in _vertexArray, not ids, yet the result is a vertex id,
	 * or -1 when none of the listed vertices is on nLayer.
	 */
	public int closestVertexTo( int x, int y, int nLayer, Vector<Integer> array )
	{		
		int closest = 9999999;
		int closestID =-1;
		Log.d(TAG," ---- get closest vertex to ( " + x + ", " + y + " ), layer id: " + nLayer );
		for( int i=0; i<array.size(); i++ )
		{
			
			Vertex v = _vertexArray.elementAt(array.elementAt(i));		
			if( v._layerId == nLayer )
			{
				int c = heuristicEstimate( x-v._x, y-v._y );
				Log.d(TAG," - c, closest: " + c + ", " + closest );
				if( c < closest ) 
				{
					closest = c;
					closestID = v._id;
					Log.d(TAG," *** Set closest vid to: " + closestID + ", closest: " + closest );
				}				
			}
		}
		return closestID;
	}
	
	public int heuristicEstimate( int dx, int dy )
	{
		// Integer approximation of the distance sqrt(dx*dx + dy*dy),
		// scaled by 1024 and rounded.
		int d1 = dx<0 ? -dx : dx;
		int d2 = dy<0 ? -dy : dy;
		int min;
		int max;
		if( d1<d2 )
		{
			min = d1;
			max = d2;
		}
		else
		{
			min = d2;
			max = d1;
		}
		// For dx=3, dy=4: min=3, max=4, approx=4*1007+3*441=5351; since 4 < 48 it drops by 16 to
		// 5335, and (5335+512)>>10 = 5. For dx=10, dy=0 the correction is skipped and
		// (10070+512)>>10 = 10.
		int approx = max*1007 + min*441;
		if( max < ( min<<4 ) )
		{
			approx -= max*4;
		}
		// if rounding isn't needed, then the +512 is not needed.
		return ( approx + 512 ) >> 10;
	}
	

	/**
	 * Nodes match when they join the same two vertices in either direction, so a node that reaches
	 * w from v counts as the same as one that reaches v from w; returns the first matching index
	 * or -1.
	 */
	public int existingIn( Vector<Node> array, Node thisNode )
	{
		for( int i=0; i<array.size(); i++ )
		{		
			Node node = array.get(i);		
			if( ( node.from==thisNode.from && node.to==thisNode.to ) ||	( node.from==thisNode.to && node.to==thisNode.from ) )
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns null when either id is not in the graph, otherwise the result of executeAStar.
	 */
	public Node execute( int sourceID, int targetID )
	{
		Vertex source = _vertexHashOnID.get(sourceID);
		Vertex target = _vertexHashOnID.get(targetID);
		if( source==null || target==null )
		{
			return null;
		}
		return executeAStar( source, target );
	}
	
	/**
	 * Repeatedly takes the open node with the lowest f, stops when its vertex is the target,
	 * otherwise moves it to _closed and builds a node for each incident edge. The returned node's
	 * last chain leads back to the start node, which is built from source to source with cost 0.
	 */
	public Node executeAStar( Vertex source, Vertex target )
	{
		_open.clear();
		_closed.clear();
		// The open list is kept sorted by f; the start node is the first open.
		Vertex v;
		Vertex w;
		Edge e;
		Node u;
		Node next;
		int ngcost;
		int index;
		int h = heuristicEstimate( (source._x-target._x),(source._y-target._y) );
		u = new Node( source, source, 0, h );
		_open.add(u);
		while( _open.size()>0 )
		{
			// The target is tested when a node is taken from the list, not when it is generated,
			// so a cheaper route found later can still replace an earlier one.
			u = _open.firstElement();
			v = u.to;
			if( v==target )
			{
				return u;
			}
			_open.remove(0);
			_closed.add(u);
			for(int i = 0; i<v.Edges.size(); i++)
			{	
				// The values in v.Edges are used as positions in _edgeArray, so they must match
				// the order in which edges were loaded.
				e = _edgeArray.elementAt(v.Edges.get(i));
				// Getting the other vertex
				if( v._id==e.V1 )
				{
					w = _vertexHashOnID.get(e.V2);
				}
				else
				{
					w = _vertexHashOnID.get(e.V1);
				}
				
				// The step cost is measured from v to w.
				ngcost = heuristicEstimate( (v._x-w._x),(v._y-w._y) );
				h = heuristicEstimate( (w._x-target._x),(w._y-target._y) );
				// if neighbor is in open or closed with a cost not lower than the new one, drop it there
				
				next = new Node( v, w, u.d + ngcost, h ); 
				// The new node carries the accumulated cost u.d plus the step cost and links back
				// to u, which is how the finished route is read back.
				next.last = u;
				// If a matching node is already open with an f not lower than the new one, it is
				// removed and the new node is inserted; if its f is lower, index stays set and the
				// new node is dropped.
				index = existingIn( _open, next ); 
				if( index!=-1 )
				{
					Node t = _open.get(index);
					if( t.f >= next.f )
					{
						_open.remove(index);
						index = -1;
					}
				}
				else
				{
					// A matching closed node with an f not lower than the new one is removed,
					// which lets the pair be expanded again along the cheaper route.
					index = existingIn( _closed, next );
					if( index!=-1 )
					{
						Node t = _closed.get(index);
						if( t.f >= next.f )
						{
							_closed.remove(index);
							index = -1;
						}
					}
				}
				
				// The node goes after every open node whose f is equal or lower, so open f values
				// [5,8,8,12] and a new f of 8 give place 3, and ties are expanded in arrival
				// order.
				if( index==-1 )
				{
					int place = 0;
					// Inserting based on priority
					for(int it=0; it<_open.size(); it++)
					{
						Node insert = _open.get(it);
						if( next.f < insert.f )
						{
							break;
						}
						place++;
					}
					_open.insertElementAt(next,place);
				}			
			}
		}
		// The open list ran out without reaching the target, so no route exists.
		return null;
	}

}
