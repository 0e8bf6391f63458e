/*
 * Holds the category map keyed by ID and the set of root category IDs. They are filled either from
 * XML defaults through AssetLoader or from a serialized file kept per map. saveCategories and
 * loadCategories use the same layout: an int count, that many CategoryVO objects, then an int
 * count and that many root IDs. Every load clears both collections first.
 */
package com.obdaren.datamanager;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.obdaren.utility.AssetLoader;
import com.obdaren.utility.MapFilePaths;
import com.obdaren.vo.CategoryVO;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class CategoryDataManager
{
	private static final String TAG = "CategoryDataManager";
	
	public static final transient String FILENAME = "categories.dat"; 
	public static final String CategoryFilemane = "categories-en.xml";

	/**
	 * Sorted by category ID, so a save writes the categories in ascending ID order.
	 */
	public TreeMap<Integer, CategoryVO> _categories = new TreeMap<Integer, CategoryVO>();
	public HashSet<Integer> _rootCategories = new HashSet<Integer>();
	
	/*
	 * Load Categories
	 */
	public boolean loadCategories(Context context, String uuid)
	{
		// Clearing before the file is opened means a missing or unreadable file leaves both
		// collections empty.
		_categories.clear(); 
		_rootCategories.clear();

		boolean bSuccess = false;
		
		ObjectInputStream oInput = null;
		
        try
        {
	        String fileName = MapFilePaths.getMapDirectoryFile(context, uuid, FILENAME);	         
	        FileInputStream fInput = new FileInputStream(fileName);
	        oInput = new ObjectInputStream(fInput);
	        
	        _categories.clear(); 
	        _rootCategories.clear();

	        // For example, a file with 3 categories and 1 root is read as 3, three objects, 1,
	        // then one int.
	        int count = oInput.readInt();
	        for(int i = 0; i < count; i++)
	        {
	        	// Each category is keyed by its own _id; when an ID repeats, the last object read
	        	// is kept.
	        	CategoryVO vo = (CategoryVO)oInput.readObject();
	        	_categories.put(vo._id, vo);	        	
	        }

	        count = oInput.readInt();
	        for(int i = 0; i < count; i++)
	        {
	        	Integer id = oInput.readInt();
	        	_rootCategories.add(id);
	        }

	        // bSuccess turns true only after every read completes. An EOFException from a short
	        // file is caught without a report, and other errors are reported by class name. Either
	        // way the method returns false and keeps whatever was read before the failure.
	        bSuccess = true;

            // Setting the stream to null after close keeps the finally block from closing it a
            // second time.
            oInput.close();
            oInput = null;         
        } 
        catch (EOFException e)
        {        	
        }
		catch (Exception e)
		{
			FlurryAgent.onError(TAG, "", e.getClass().getName());			
		}
		finally
		{
			if(oInput != null)
			{
				try
				{
					oInput.close();
				}
				catch(IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}				
			}
		}
		
		return bSuccess;
	}
	
	/*
	 * Save Categories
	 */
	public boolean saveCategories(Context context, String uuid)
	{
		boolean bSuccess = false;
		
		ObjectOutputStream output = null;
		
        try 
        {
	        String fileName = MapFilePaths.getMapDirectoryFile(context, uuid, FILENAME);	         
	        FileOutputStream fOut = new FileOutputStream(fileName);
	        output = new ObjectOutputStream(fOut);
	        
	        Collection<CategoryVO> collection = _categories.values();
	        output.writeInt(collection.size()); 
	        for (CategoryVO vo : collection)
	        {
				output.writeObject(vo);
	        }
	        
	        // HashSet order is unspecified, which does not matter because load puts the roots back
	        // into a set.
	        output.writeInt(_rootCategories.size()); 
	        for (Integer root : _rootCategories)
	        {
	        	output.writeInt(root);
	        }
	      
	        output.flush();
	        output.close();
	        output = null;	        

	        bSuccess = true;         
        }
        catch (FileNotFoundException e)
        {
        	FlurryAgent.onError(TAG, "", e.getClass().getName());
        }
        catch (IOException e)
        {
        	FlurryAgent.onError(TAG, "", e.getClass().getName());
        }
        catch (Exception e)
        {
        	FlurryAgent.onError(TAG, "", e.getClass().getName());
        }
        finally
        {
        	// Non-null here only when an error came after the stream was opened; one more flush
        	// and close are tried.
        	if(output != null)
        	{
	        	try
				{
					output.flush();
		        	output.close();
				}
				catch (IOException e)
				{
					FlurryAgent.onError(TAG, "", e.getClass().getName());
				}
        	}        	
        }
		
		return bSuccess;
	}
	
	/*
	 * Load Initial Defaults from Assets
	 */
	public void initialLoad(InputStream input)
	{        
        // Unlike loadCategories, this reads from a stream or a parsed DOM that the caller
        // supplies.
        _categories.clear();
        _rootCategories.clear();

        AssetLoader.loadNewCategories(input, _categories, _rootCategories);       
	}
		
	public void initialLoad(Document doc)
	{        
        _categories.clear();
        _rootCategories.clear();

        AssetLoader.loadNewCategories(doc, _categories, _rootCategories);       
	}
	
	/**
	 * Empties both collections; the object can be loaded again afterwards.
	 */
	public void close()
	{
		_categories.clear();
		_rootCategories.clear();
	}
}
