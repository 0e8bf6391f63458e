/*
 * Keeps an in-memory set of venues, as an ordered list plus a table keyed by UUID, along with a
 * list of distinct categories and a list of active category filters. Venues are parsed from XML (a
 * bundled asset, a string or a stream) into VenueVO objects. The whole state can be saved to and
 * restored from a private app file with Java serialization. saveBinary writes three count-prefixed
 * sections (venues, categories, filters) and loadBinary reads them back in that same order, so the
 * two must change together. Failures are reported to Flurry and signalled by a false return, not
 * thrown.
 */
package com.obdaren.datamanager;

import android.content.Context;
import android.content.res.AssetManager;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.AssetLoader;
import com.obdaren.vo.VenueVO;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;


public class VenueDataManager {
	public static final transient String FILENAME = "venues.dat";
	private static final String TAG = "VenueDataManager";
	/**
	 * Kept in step with _itemHash by the load methods, create, delete and the clear methods; a
	 * duplicate UUID leaves two list entries but one hash entry, the later one.
	 */
	public ArrayList<VenueVO> _items = new ArrayList<VenueVO>(); 

	public Hashtable<String,VenueVO> _itemHash = new Hashtable<String,VenueVO>();
	public ArrayList<String> _categories = new ArrayList<String>();
	private ArrayList<String> _filtered = new ArrayList<String>();
	/**
	 * Keys are added elsewhere; setFilterChanged only flips existing keys to true and never adds
	 * one, so each key's owner can see that the filters changed since it last looked.
	 */
	public Hashtable<String,Boolean> _filterChangedTable = new Hashtable<String,Boolean>();		
	
	public long _currentVenue = -1;
	private boolean _isEditing = false;
	/**
	 * Locks on _items to set the flag, but getIsEditing reads it without the lock.
	 */
	public void beginEditing(){
		synchronized(_items){
			_isEditing = true;
		}
	}
	public void endEditing(){
		synchronized(_items){
			_isEditing = false;
		}
	}
	public boolean getIsEditing(){
		return _isEditing;
	}
	
	private IVenueListChanged _listChangedListener;
	public interface IVenueListChanged{
		public void onChanged();
	};
	public void setListChangeListener(IVenueListChanged listener){
		_listChangedListener = listener;
	}
	public void notifyListChanged(){
		if (_listChangedListener != null)
			_listChangedListener.onChanged();
	}
	public void setFilter(String[] filters){
		_filtered.clear();
		for(String filter : filters){
			_filtered.add(filter);
		}		
		setFilterChanged();
	}
	public String[] getFilter(){
		 // The one-slot array fixes the result type. An empty filter list returns this same array
		 // holding a single null, one filter returns it filled, and two or more return a new
		 // array.
		 String[] filtArray = new String[1];
		 filtArray = _filtered.toArray(filtArray);
		 return filtArray;
	}
	
	public boolean containsFilter(String val){
		return _filtered.contains(val);
	}
	public boolean hasFilter(){
		return _filtered.size() > 0;	
	}
	
	public void setFilterChanged(){
		for(String key : _filterChangedTable.keySet()){
			_filterChangedTable.put(key,true);
		}

	}
	public void clearFilters(){
		_filtered.clear();
		this.setFilterChanged();
	}
	public boolean loadBinary(Context ctx){
		boolean ok = false;
		ObjectInputStream inFile = null;
		try {
			
			// A missing file throws here, before anything is cleared, so the current data stays
			// and false is returned.
			inFile = new ObjectInputStream(ctx.openFileInput(FILENAME));
			
			VenueVO venue = null;
			_items.clear();
			_itemHash.clear();
			_categories.clear();
			_filtered.clear();			
			// Each section is a count followed by that many objects, matching the order saveBinary
			// writes.
			int size = inFile.readInt();
			for(int i=0;i<size;i++){
				venue  = (VenueVO)inFile.readObject();
				_items.add(venue);
				_itemHash.put(venue._UUID, venue);
			}
			size = inFile.readInt();
			for(int i=0;i<size;i++){
				String category  = (String)inFile.readObject();
				_categories.add(category);
			}
			size = inFile.readInt();
			for(int i=0;i<size;i++){
				String filter  = (String)inFile.readObject();
				_filtered.add(filter);
			}			
			
			ok = true;
			inFile.close();
			
		}catch(EOFException evf){
			//do nothing for now
		}catch(Exception e){
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally{
		
			if(inFile != null){
				try{
					inFile.close();
				}catch(IOException e){
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}			
		}
		return ok;	
	}
	public boolean saveBinary(Context ctx){
		boolean ok = false;
		ObjectOutputStream out = null;
		try {

			// MODE_PRIVATE replaces any existing file rather than appending.
			FileOutputStream fOut = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fOut);
			out.writeInt(_items.size());
			for(VenueVO item : _items){
				out.writeObject(item);
			}
			out.writeInt(_categories.size());
			for(String item : _categories){
				out.writeObject(item);
			}	
			out.writeInt(_filtered.size());
			for(String item : _filtered){
				out.writeObject(item);
			}			
			out.flush();
			out.close();			
			ok = true;
		} catch (FileNotFoundException e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}catch (IOException e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		} finally{
			if(out != null){
				try{
					out.flush();
					out.close();
				}catch(IOException e){
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
			}
		} 
		return ok;		
	}
	public void loadAssets(){
		try{	
	    	Context context = ObdaRenApplication.getInstance();			    	
	        AssetManager assetManager = context.getAssets();
	        // Reads the bundled maps.xml through the application singleton's context; the boolean
	        // result of the parse is dropped.
	        InputStream IS = assetManager.open("XML/maps.xml");
	        loadXMLStream(IS);
		}catch(Exception e){
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}		
		
	}
	
    public boolean loadXMLString(String rawXML){
    	boolean result = false;
    	InputStream xmlStream = null;
        try {        	    
	    	// Encodes with the platform default charset before the parser decodes the bytes.
	    	byte[] respBytes = rawXML.getBytes();
			xmlStream = new ByteArrayInputStream(respBytes);
            result = loadXMLStream(xmlStream);
        } catch (Exception e) {
            FlurryAgent.onError(TAG, "", e.getClass().getName());
        }
        return result;
    }	
    public boolean loadXMLStream(InputStream xmlStream){
    	// Stays true for a null stream, which leaves empty venue lists.
    	boolean result = true;   	
    	// Categories are not cleared, so they build up across loads; the contains check below
    	// keeps them distinct in first-seen order.
    	_items.clear();
    	_itemHash.clear();        
        try {
            if(xmlStream != null){
                    DocumentBuilderFactory dbf =
		            DocumentBuilderFactory.newInstance();
		            dbf.setExpandEntityReferences(false);
		            DocumentBuilder db = dbf.newDocumentBuilder();
		            Document doc =db.parse(xmlStream);
		            NodeList nl = doc.getElementsByTagName("map");
		            if (nl != null && nl.getLength() > 0) {
		                for (int i = 0 ; i < nl.getLength(); i++) {
		                    Element mapsEl = (Element)nl.item(i);
		                    VenueVO venue = new VenueVO();
		                    venue._name = AssetLoader.getNodeValue(mapsEl,"name");
		                    venue._UUID = AssetLoader.getNodeValue(mapsEl, "UUID");
		                    venue._location = AssetLoader.getNodeValue(mapsEl,"address");
		                    venue._category = AssetLoader.getNodeValue(mapsEl,"category");
		                    // A missing or non-numeric value throws, which stops the whole loop.
		                    // Venues added before it remain and the method returns false.
		                    venue._latitude = Double.parseDouble(AssetLoader.getNodeValue(mapsEl,"latitude"));
		                    venue._longitude = Double.parseDouble(AssetLoader.getNodeValue(mapsEl,"longitude"));
		                    venue._complete = Boolean.parseBoolean(AssetLoader.getNodeValue(mapsEl,"complete"));
		                    venue._note = AssetLoader.getNodeValue(mapsEl,"note");
		                    // Needs at least four digit characters, one per flag. For example
		                    // "1012" gives item 1, routing 0, GPS 1 and events 2. A shorter string
		                    // throws and ends the load as above.
		                    char[] _features = AssetLoader.getNodeValue(mapsEl,"features").toCharArray();
		                    venue._mapItemFeature = Integer.parseInt(String.valueOf(_features[0]));
		                    venue._mapRoutingFeature = Integer.parseInt(String.valueOf(_features[1]));
		                    venue._mapGPSFeature = Integer.parseInt(String.valueOf(_features[2]));
		                    venue._mapEventsFeature = Integer.parseInt(String.valueOf(_features[3]));		                    
		                    _items.add(venue);
		                    _itemHash.put(venue._UUID, venue);
		                    if(!_categories.contains(venue._category))
		                    	_categories.add(venue._category);		                    
		                }
		            }
	            }
	        } catch (Exception e) {
	            FlurryAgent.onError(TAG, "", e.getClass().getName());
	            result = false;
	        }
	        return result;    	
	
	}  	
	/**
	 * Does the same as clear: categories, filters and listeners are left untouched.
	 */
	public void close() {
		_items.clear();
		_itemHash.clear();
	}
	public void clear() {
		_items.clear();
		_itemHash.clear();
	}
	/**
	 * Returns the entry's existing _id; no id is assigned here.
	 */
	public long create(VenueVO entry) {
		_items.add(entry);
		_itemHash.put(entry._UUID,entry);

		return entry._id;
	}
	public boolean update(VenueVO entry) {
		// Replaces only the hash entry for the UUID; _items keeps whatever object it already held.
		_itemHash.put(entry._UUID,entry);
		return true;
	}
	public boolean delete(VenueVO entry) {
		_itemHash.remove(entry._UUID);
		// The list removal matches by equals, while the hash removal matches by UUID.
		_items.remove(entry);
		return true;
	}
	public void deleteAll() {
		_itemHash.clear();
		_items.clear();		
	}	
}
