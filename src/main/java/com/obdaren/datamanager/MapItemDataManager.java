/*
 * Holds the map items (polygons) of one map in three parallel collections, a list plus lookups by
 * ID and by name, and fills them from XML or from a binary file of serialized MapItem objects that
 * serializeItems writes. There are three loaders: DOM through loadItemsXML and
 * initialLoad(Document), SAX through initialLoad(InputStream), and loadItemsBinary. Each clears
 * the three collections before adding. The class also tracks the current venue, the selected layer
 * data, the selection and route-point vectors and a route graph. close and fullClear drop the
 * venue and recycle the selected layer's bitmap, and only close also empties the item, level and
 * graph collections.
 */
package com.obdaren.datamanager;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.Graph.Graph;
import ObdaRen.Library.DataItem.CustomMap.LevelPoint;
import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;
import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.utility.MapItemSaxHandler;
import com.obdaren.vo.MapItemVO;
import com.obdaren.vo.VenueVO;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MapItemDataManager 
{
	/**
	 * Used as the error tag for every FlurryAgent report in this class.
	 */
	private static final String TAG = "MapItemDataManager";
	
	public static final String MapItemsFilename = "items.xml";
	/**
	 * Resolved inside each map's own directory by MapFilePaths, both when reading in
	 * loadItemsBinary and when writing in serializeItems.
	 */
	public static final String BinaryMapItemsFilename = "mapitems.dat";

	private final ObdaRenServicesManager _services;

	/**
	 * The list and both hashes are always filled together. With a duplicate ID or name, the list
	 * keeps both items while the hash keeps only the later one.
	 */
	public ArrayList<MapItem>	 	_items;
	public Hashtable<Integer, MapItem>	 	_itemHash;
	public Hashtable<String, MapItem>	 	_itemStringHash;
	
	public Hashtable<String, LevelItem>  _levelItems;
	public Hashtable<Integer, LevelItem>  _levelItemsById;

	// The UUID of the currently loaded map
	private String _UUID;

	public Vector<MapItem>	 	_selectedItems;
	public Vector<LevelPoint>	 _currentPoints ;
	public MarkerView	 _routeEndPointItem;
	
	private LevelItem	 _selectedLayer;
	
	private VenueVO _currentVenue;

	private CustomMapLayerData _currentLayerData;
	
	public Graph		 	_graphStorage;

	/**
	 * equals and hashCode use only ID and name, so two LevelItems with equal ID and name match
	 * whatever their corners, sizes or bitmap.
	 */
	public static class LevelItem 
	{
		public double upperRight;
		public double upperLeftLatitude;
		public double upperLetfLongitude;
		public double _urLat;
		public double _urLon;
		public double _ulLat;
		public double _ulLon;
		public double latitude;
		public double _llLat;
		public double _llLon;
		public double lowerLeft;
		public double longitude;
		public double _lrLat;
		public double _lrLon;


		public transient Bitmap _bmImage;
		public int width;
		public int height;
		public int twidth;
		public int theight;
		public double rotation;
		public int ID;
		public String name;
		public String filename;

		public LevelItem(int layerID, String layername, String filename, int nwidth, int nheight, double nrotation) 
		{
			super();

			ID = layerID;
			name = layername;
			this.filename = filename;
			width = nwidth;
			height = nheight;
			rotation = nrotation;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Example: ID 5 and a null name give 31 * (31 * 1 + 5) + 0 = 1116.
			result = prime * result + ID;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LevelItem other = (LevelItem) obj;
			if (ID != other.ID)
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}
		
		
	}

	public MapItemDataManager()
	{
		// Reads the services manager from the application singleton, so the application instance
		// must exist before this constructor runs.
		_services = ObdaRenApplication.getInstance()._servicesManager;
		_items= new ArrayList<MapItem>();
		_itemHash= new Hashtable<Integer, MapItem>();
		_itemStringHash= new Hashtable<String, MapItem>();

		_levelItems= new Hashtable<String, LevelItem>();
		_levelItemsById= new Hashtable<Integer, LevelItem>();
	
		_UUID = "";
		_selectedItems = new Vector<MapItem>();
		_currentPoints = new Vector<LevelPoint>();
		_selectedLayer = null;
		_currentVenue = null;
		_currentLayerData = null;
		_graphStorage   = new Graph();

	}

	/**
	* loadItemsXML - Loads all the items (polygons) onto a map
	**/
	public void loadItemsXML(InputStream inputStream, String sUUID)
	{
		// A null stream does nothing and leaves the previously loaded items in place.
		if (inputStream != null)
		{
			try 
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// If parsing fails, initialLoad never runs and the old items stay loaded. If it
				// fails inside initialLoad, the collections keep only the items added before the
				// failure.
				Document document = builder.parse(inputStream);

				initialLoad(document, sUUID);

			} 
			catch (Exception e) 
			{
				// Only the exception class name is reported, and the error is not passed on to the
				// caller.
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			}
		}
	}

	
	public void initialLoad(InputStream inputStream, String sUUID)
	{
		// The collections are cleared before parsing, so a parse failure leaves only what the
		// handler had added by then.
		_items.clear();
		_itemHash.clear();
		_itemStringHash.clear();

		// get a SAXParser from the SAXPArserFactory
	    SAXParserFactory spf;
	    try 
	    {
			spf = SAXParserFactory.newInstance();
			// The handlers match on local names, which the parser reports only when namespace aware.
			spf.setNamespaceAware(true);
		    SAXParser sp = spf.newSAXParser();
	
		    // get the XMLReader of the SAXParser we created
		    XMLReader xr = sp.getXMLReader();
		    // create a new ContentHandler and apply it to the XML-Reader
		    MapItemSaxHandler handler = new MapItemSaxHandler(_items, _itemHash, _itemStringHash, sUUID);
		    xr.setContentHandler(handler);
	
		    // parse the xml-data from the stream
		    xr.parse(new InputSource(inputStream));
	    } 
	    catch (Exception e1) 
	    {
			FlurryAgent.onError(TAG, "", e1.getClass().getName());
			return;
		}  

		// Only reached after a complete parse, because any exception returns early.
		ObdaRenApplication.getInstance()._servicesManager._preferences.savePreference("mapversion", 1);
	}

	public void initialLoad(Document document, String sUUID)
	{
		_items.clear();
		_itemHash.clear();
		_itemStringHash.clear();


		// getElementsByTagName searches every descendant, so "item" elements at any depth are
		// loaded, in document order.
		NodeList mapitems = document.getElementsByTagName("item");

		for (int i = 0; i < mapitems.getLength(); i++) 
		{
			Node maxItem = mapitems.item(i);

			MapItemVO item = new MapItemVO();
			// Defaults for fields the XML does not carry: an empty location, version "1" and the
			// caller's map UUID.
			item._location = "";
			item._version = "1";
			item._uuid = sUUID;
			MapItemDataManager.setMapItemAttributes(maxItem, item);
			MapItem mapitem = new MapItem();
			mapitem._vo = item;
			_items.add(mapitem);
			_itemHash.put(mapitem.getID(), mapitem);
			_itemStringHash.put(mapitem.getName(), mapitem);
			
		}


		ObdaRenApplication.getInstance()._servicesManager._preferences.savePreference("mapversion", 1);
	}

	/**
	 * Every lookup assumes its element and text child exist, so a missing one throws
	 * NullPointerException and a non-integer ID, level, vertex or box value throws
	 * NumberFormatException. Neither is caught here.
	 */
	public static void setMapItemAttributes(Node mapNode, MapItemVO item)
	{
		String sName;
		String sId;
		String sLevel;
		String sVertex;
		String sMaxX;
		String sMaxY;
		String sMinX;
		String sMinY;
		
		int nMaxX;
		int nMaxY;
		int nMinX;
		int nMinY;
		
		int mapID;
		int vertexID;
		int layerID;
		
		Vector<Point> vPoints = new Vector<Point>();

		Element mapItemElement = (Element) mapNode;

		NodeList idElement = mapItemElement.getElementsByTagName("ID");
		sId = idElement.item(0).getFirstChild().getNodeValue();

		NodeList nameElement = mapItemElement.getElementsByTagName("name");
		sName = nameElement.item(0).getFirstChild().getNodeValue();

		NodeList levelElement = mapItemElement.getElementsByTagName("level");
		sLevel = levelElement.item(0).getFirstChild().getNodeValue();

		NodeList vertexElement = mapItemElement.getElementsByTagName("vertex");
		sVertex = vertexElement.item(0).getFirstChild().getNodeValue();

		mapID = Integer.parseInt(sId);
		// The level is the item's layer and the vertex is its routing vertex, as in
		// MapItemSaxHandler.
		vertexID = Integer.parseInt(sVertex);
		layerID = Integer.parseInt(sLevel);

		NodeList ptsList = mapItemElement.getElementsByTagName("pt");
		for (int j = 0; j < ptsList.getLength(); j++) 
		{
			Element pts = (Element) ptsList.item(j);
			// Point coordinates are parsed as doubles and then truncated toward zero, so "12.7"
			// becomes 12 and "-3.9" becomes -3.
			String sX = pts.getElementsByTagName("x").item(0).getFirstChild().getNodeValue();
			String sY = pts.getElementsByTagName("y").item(0).getFirstChild().getNodeValue();
			Double dblX = new Double(sX);
			Double dblY = new Double(sY);
			int intX = dblX.intValue();
			int intY = dblY.intValue();
			vPoints.add(new Point(intX, intY));
		}
		// Only the first Box is read. Unlike the point values, its min and max must be whole
		// numbers, so "12.5" throws.
		Element boxElem = (Element)mapItemElement.getElementsByTagName("Box").item(0);
		Element minElem = (Element)boxElem.getElementsByTagName("min").item(0);
		Element maxElem = (Element)boxElem.getElementsByTagName("max").item(0);
		sMinX = minElem.getElementsByTagName("x").item(0).getFirstChild().getNodeValue();
		sMinY = minElem.getElementsByTagName("y").item(0).getFirstChild().getNodeValue();
		nMinX = Integer.parseInt(sMinX);
		nMinY = Integer.parseInt(sMinY);

		sMaxX = maxElem.getElementsByTagName("x").item(0).getFirstChild().getNodeValue();
		sMaxY = maxElem.getElementsByTagName("y").item(0).getFirstChild().getNodeValue();
		nMaxX = Integer.parseInt(sMaxX);
		nMaxY = Integer.parseInt(sMaxY);
		
		item._mapid = mapID;
		item._vertextId = vertexID;
		item._layeyerId = layerID;

		item._name = sName;
		item._minX = nMinX;
		item._minY = nMinY;
		item._maxX = nMaxX;
		item._maxY = nMaxY;
		// _max and _min repeat the four box values as Points, so both forms stay consistent.
		item._max = new Point(item._maxX, item._maxY);
		item._min = new Point(item._minX, item._minY);

		item._points = vPoints; 
	}

	

	/**
	 * Unlike fullClear, this also empties the items, level items and graph. It keeps _UUID and the
	 * selected layer data.
	 */
	public void close()
	{
		_items.clear();
		_itemHash.clear();
		_itemStringHash.clear();
		_levelItems.clear();
		_levelItemsById.clear();
		_graphStorage.clear();
		_selectedItems.clear();
		_currentPoints.clear();
		_routeEndPointItem=null;

		if (_selectedLayer != null)
		{
			if (_selectedLayer._bmImage != null)
			{
				// recycle frees the bitmap's pixels, so it must not be drawn afterwards. That is
				// why the reference is nulled right away.
				_selectedLayer._bmImage.recycle();
				_selectedLayer._bmImage = null;
				_selectedLayer = null;
			}
		}
		_currentVenue = null;
	}

	public void partialClear()
	{
	}

	/**
	* loadItemsBinary - Loads all the items (polygons) from the binary items file
	**/
	public boolean loadItemsBinary(String sUUID)
	{
		// Returns true only when the stream ends in a null entry. Reaching end of file first
		// returns false, but the items already read stay loaded.
		boolean bReturn = false;

		_items.clear();
		_itemHash.clear();
		_itemStringHash.clear();

		ObjectInputStream inFile = null;

		try 
		{
			// open the saved items file
			String filename = MapFilePaths.getMapDirectoryFile(_services._context.get(), sUUID, MapItemDataManager.BinaryMapItemsFilename);
			FileInputStream fIn = new FileInputStream(filename);
			inFile = new ObjectInputStream(fIn);

			// read in the items until a null entry
			while (true)
			{
				// Each entry must deserialize to a MapItem. Any other class makes the cast throw,
				// which is reported and returns false.
				MapItem item = (MapItem) inFile.readObject();
				if (item == null)
				{
					break;
				}
				_items.add(item);
				_itemHash.put(item.getID(), item);
				_itemStringHash.put(item.getName(), item);
			}
			bReturn = true;
		} 
		catch (EOFException e)
		{
			// end of file reached without a null entry; not reported
		}
		catch (Exception e) 
		{
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally
		{
			if (inFile != null)
			{
				try 
				{
					inFile.close();
				} 
				catch (IOException e) 
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		}

		return bReturn;
	}
	
	/**
	 * Writes each item in list order as its own object. Errors are printed rather than reported,
	 * and an existing file is overwritten.
	 */
	public void serializeItems(Context ctx, String sUUID)
	{
		ObjectOutputStream os = null;


		try
		{
			String filename = MapFilePaths.getMapDirectoryFile(ctx, sUUID, MapItemDataManager.BinaryMapItemsFilename);

			FileOutputStream fOut = new FileOutputStream(filename);
			os = new ObjectOutputStream(fOut);  

			for (int i=0;i < _items.size();i++)
			{
				MapItem tmpMap = _items.get(i);
				os.writeObject(tmpMap);
			}
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		} 
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
		catch (Exception e3)
		{
			e3.printStackTrace();
		}
		finally
		{
			if (os != null)
			{
				try {
					// Flushing before close makes sure buffered object data reaches the file even
					// when the loop stopped early.
					os.flush();
					os.close();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}  
			}
		}
	}

	public void reset(String sUUID)
	{
		// Must come before the assignment, because fullClear empties _UUID.
		fullClear();

		this._UUID = sUUID;
	}

	public String getCurrentUUID() 
	{
		return this._currentVenue!= null ? this._currentVenue._UUID : "";
	}

	public VenueVO getCurrentVenue() 
	{
		return this._currentVenue;
	}
	
	public void setCurrentVenue(VenueVO venue) 
	{
		_currentVenue = venue;
	}

	public String getCurrentName() 
	{
		return this._currentVenue != null ? this._currentVenue._name : "";
	}
	
	public String getCurrentCategory() 
	{
		return this._currentVenue != null ? this._currentVenue._category : "";
	}
	
	public boolean isCurrentCategory(String sCategory) 
	{
		// False when no venue is set. A null category on either side makes compareTo throw.
		return this._currentVenue != null ? this._currentVenue._category.compareTo(sCategory) == 0: false;
	}
	
	public void setSelectedLayerData(CustomMapLayerData layerdata) 
	{
		this._currentLayerData = layerdata;
	}

	public CustomMapLayerData getSelectedLayerData() 
	{
		return this._currentLayerData;
	}

	public void clearSelectedLayerData() 
	{
		// The layer's cleanup runs and its touch listener is detached before the reference is
		// dropped. With no layer set, this does nothing.
		if (this._currentLayerData != null)
		{
			this._currentLayerData.cleanup();
			this._currentLayerData.setOnTouchListener(null);
			this._currentLayerData = null;
		}
	}

	public String getSelectedLayerName() 
	{
		return this._currentLayerData!= null ? this._currentLayerData.getName() : "";
	}

	public int getSelectedLayerID() 
	{
		// Returns -1 when no layer data is selected.
		return this._currentLayerData!= null ? this._currentLayerData.getLayerID() : -1;
	}

	/**
	 * Resets only the selection state, venue and _UUID. The item collections, level items and
	 * graph stay loaded.
	 */
	public void fullClear()
	{
		_UUID = "";
		_selectedItems.clear();
		_currentPoints.clear();
		_routeEndPointItem = null;
		if (_selectedLayer != null)
		{
			if (_selectedLayer._bmImage != null)
			{
				_selectedLayer._bmImage.recycle();
				_selectedLayer._bmImage = null;
				_selectedLayer = null;
			}
		}
		_currentVenue = null;
	}

}
