package com.obdaren.dataservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.MapItemVO;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Data access for the mapitem table and its mapitempoint child rows. Every write runs under
 * mapitemLock inside one SQLite transaction, so a mapitem and its points are stored or removed
 * together.
 */
public class MapItemDataService 
{

    public static final String        MAPITEM_DBID       = "_dbid";
    public static final String        MAPITEM_ITEMID      = "_mapid";
    public static final String        MAPITEM_NAME      = "_name";
    public static final String        MAPITEM_UUID      = "_uuid";
    public static final String        MAPITEM_LOCATION      = "_location";
    public static final String        MAPITEM_VERSION = "_version";
    public static final String        MAPITEM_VERTEXID = "_vertexid";
    /**
     * The column name is spelled "_layeyerId". It must match the table as created, so fixing the
     * spelling here alone would break every query that uses it.
     */
    public static final String        MAPITEM_LAYERID = "_layeyerId";
    public static final String        MAPITEM_MIN_X = "_minx";
    public static final String        MAPITEM_MIN_Y = "_miny";
    public static final String        MAPITEM_MAX_X = "_maxx";
    public static final String        MAPITEM_MAX_Y = "_maxy";
    
    /**
     * Points share "_dbid" and "_mapid" with the mapitem table. Points are joined to their mapitem
     * by _mapid, not by the mapitem row id.
     */
    public static final String        MAPITEM_POINT_DBID       = "_dbid";
    public static final String        MAPITEM_POINT_ITEMID       = "_mapid";
    public static final String        MAPITEM_POINT_X      = "_x";
    public static final String        MAPITEM_POINT_Y      = "_y";

	
    private static final String 	TAG = "MapItemDataService";
    private final ReentrantLock mapitemLock = new ReentrantLock();
    
    private SQLiteDatabase            _db;
    private DatabaseHelper            _dbHelper;
    private final ObdaRenApplication _application;
    
    private static final String[] MAPITEM_FIELDS = new String[] { 
    											MAPITEM_DBID,
    											MAPITEM_ITEMID, 
    											MAPITEM_NAME, 
    											MAPITEM_UUID,
    											MAPITEM_LOCATION,
    											MAPITEM_VERSION,
    											MAPITEM_VERTEXID,
    											MAPITEM_LAYERID,
    											MAPITEM_MIN_X,
    											MAPITEM_MIN_Y,
    											MAPITEM_MAX_X,
    											MAPITEM_MAX_Y };

    private static final String[] MAPITEM_POINT_FIELDS = new String[] { 
		MAPITEM_POINT_DBID,
		MAPITEM_POINT_ITEMID, 
		MAPITEM_POINT_X, 
		MAPITEM_POINT_Y  };

	public static final String  DATABASE_TABLE_MAPITEM = "mapitem";
	public static final String  DATABASE_TABLE_MAPITEM_POINTS = "mapitempoint";
    

    /**
     * Constructor - obtains the application instance that holds the
     * database helper.
     */
    public MapItemDataService()
    {
        this._application = ObdaRenApplication.getInstance();

    }

    /**
     * Open the database through the application's database helper. Failures
     * are reported to Flurry and rethrown as a SQLException.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     */
    public MapItemDataService open() throws SQLException
    {
        // This must run before any other method, because every query dereferences _db and close()
        // dereferences _dbHelper.
        this._dbHelper = this._application._servicesManager._databaseHelper;
        try 
        {
        	 // If this throws, the error is reported and rethrown as a SQLException, so the
        	 // caller does not go on with a null _db.
        	 this._db = _dbHelper.getWritableDatabase();
        } 
        catch (Exception e)
        {
    		FlurryAgent.onError(TAG, "", e.getClass().getName());
    		throw (SQLException) new SQLException(e.getMessage()).initCause(e);
        }
        return this;
    }
    
    /**
     * Create a new mapitem, together with its points, using the mapitem
     * provided. If the mapitem is successfully created return the new rowId
     * for it, otherwise return a -1 to indicate failure.
     * 
     * @param info
     *            the mapitem to store
     * @return a long corresponding to the mapitem, or -1 if failed
     */
    public long createMapItem(MapItemVO info)
    {
        ContentValues args = new ContentValues();
        args.put(MAPITEM_ITEMID, info._mapid); 
        args.put(MAPITEM_NAME, info._name);
        args.put(MAPITEM_UUID, info._uuid);
        args.put(MAPITEM_LOCATION, info._location);
        args.put(MAPITEM_VERSION, info._version);
        args.put(MAPITEM_VERTEXID, info._vertextId);
        args.put(MAPITEM_LAYERID, info._layeyerId);
        args.put(MAPITEM_MIN_X, info._minX);
        args.put(MAPITEM_MIN_Y, info._minY);
        args.put(MAPITEM_MAX_X, info._maxX);
        args.put(MAPITEM_MAX_Y, info._maxY);
        
        // The lock only serialises writers that go through this instance. Reads take no lock.
        mapitemLock.lock();
        try 
        {
	        this._db.beginTransaction();
	        try 
	        {
		        // insert returns -1 on a constraint failure without throwing. In that case the
		        // points below are still written against info._mapid.
		        info._dbid = this._db.insert(DATABASE_TABLE_MAPITEM, null, args);
		        if (info._points != null && info._points.size() > 0)
		        {
		        	for (Point p :info._points)
		        	{
		        		ContentValues values = new ContentValues();
		        		// Points are keyed by the caller's _mapid, not by the new row id. Two
		        		// mapitems with the same _mapid therefore share and overwrite one set of
		        		// points.
		        		values.put(MAPITEM_POINT_ITEMID, info._mapid);
		        		values.put(MAPITEM_POINT_X, p.x);
		        		values.put(MAPITEM_POINT_Y, p.y);
		        		this._db.insert(DATABASE_TABLE_MAPITEM_POINTS, null, values);
		        	}
		        }
		        this._db.setTransactionSuccessful();
	        } catch (Exception e)
        {
    		// On any exception the transaction ends without being marked successful, so the
    		// mapitem and all its points roll back together. _dbid may still hold the value set
    		// before the failure, so the return value is not a reliable failure flag in that case.
    		FlurryAgent.onError(TAG, "", e.getClass().getName());
        } finally 
	        {
	            this._db.endTransaction();
	        } 
        } finally
        {
            mapitemLock.unlock();
        }       	
        return info._dbid;
    }

    /**
     * Delete the mapitem and its points with the given map id
     * 
     * @param infoId
     *            map id of the mapitem to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteMapItem(int infoId)
    {
       boolean bRC = false;
       mapitemLock.lock();
       try 
       {
       	this._db.beginTransaction();
	       try 
	       {
	    	   // infoId is a map id matched against _mapid, not a row id. Every mapitem with that
	    	   // map id is deleted, together with their points.
	    	   int delItems =  this._db.delete(DATABASE_TABLE_MAPITEM, MAPITEM_ITEMID + "=" + infoId, null) ;
	    	   this._db.delete(DATABASE_TABLE_MAPITEM_POINTS, MAPITEM_ITEMID + "=" + infoId, null) ;
		       this._db.setTransactionSuccessful();
		       // Success is judged only by the mapitem count. Orphan points deleted on their own
		       // still return false.
		       bRC = delItems > 0;
	       } catch (Exception e)
	       {
	    		FlurryAgent.onError(TAG, "", e.getClass().getName());
	       } finally 
	       {
	            this._db.endTransaction();
	       }       
       } finally
       {
           mapitemLock.unlock();
       }
       
       return bRC;
    }

    /**
     * Delete all mapitems and their points
     * 
     * @return true if any mapitem was deleted, false otherwise
     */
    public boolean deleteAllMapItems()
    {
       boolean bRC = false;
       mapitemLock.lock();
       try 
       {
       	this._db.beginTransaction();
	       try 
	       {
		       int delItems =  this._db.delete(DATABASE_TABLE_MAPITEM, null, null) ;
		       this._db.delete(DATABASE_TABLE_MAPITEM_POINTS, null, null) ;
		       this._db.setTransactionSuccessful();
		       bRC = delItems > 0;
	       } catch (Exception e)
	       {
	    		FlurryAgent.onError(TAG, "", e.getClass().getName());
	       } finally 
	       {
	            this._db.endTransaction();
	       }       
       } finally
       {
           mapitemLock.unlock();
       }
       
       return bRC;
    }
    
    /**
     * Return a Cursor over the list of all mapitems of the given map
     * 
     * @return Cursor over all mapitems of the map
     */
    public Cursor fetchAllMapItemsForMap(String sUUID)
    {
    	
        // The query is distinct and unsorted, and the cursor is returned unpositioned. The caller
        // must call moveToFirst() and must close the cursor.
        Cursor cRC = this._db.query(true, DATABASE_TABLE_MAPITEM, MAPITEM_FIELDS, 
                MAPITEM_UUID + "=?", new String[] { String.valueOf(sUUID) }, null, null, 
                null, null);

       return cRC;
    }

    /**
     * Return a Cursor positioned at the mapitem that matches the given rowId
     * 
     * @param itemDbId
     *            id of mapitem to retrieve
     * @return Cursor positioned to matching mapitem, if found
     */
    public Cursor fetchMapItem(long itemDbId) throws SQLException
    {
       
        Cursor mCursor = this._db.query(true, DATABASE_TABLE_MAPITEM, MAPITEM_FIELDS, 
        										MAPITEM_DBID + "=" + itemDbId,
                                                null, null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Return a Cursor over the mapitems of the given map whose name starts
     * with the word provided.
     * 
     * @return Cursor over the matching mapitems
     */
    public Cursor fetchMapItemsWithWord(String word, String sUUID) throws SQLException
    {
    	
        Cursor mCursor = this._db.query(true, DATABASE_TABLE_MAPITEM, MAPITEM_FIELDS, 
        								MAPITEM_UUID + "=?"
        								+ " AND "
        								+ MAPITEM_NAME + " LIKE ?",
                new String[] { String.valueOf(sUUID), word + "%" }, null, null, 
                null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }

       return mCursor;
    }
    
    /**
     * Returns the points whose _mapid equals mapId, already moved to the first row. An empty
     * result leaves the cursor with no current row.
     */
    public Cursor fetchPointsForMapItem(int mapId) 
    {
        Cursor cRC = this._db.query(true, DATABASE_TABLE_MAPITEM_POINTS, MAPITEM_POINT_FIELDS, 
                MAPITEM_POINT_ITEMID + "=" + mapId, null, null, null, 
                null, null);
        if (cRC != null) 
        {
            cRC.moveToFirst();
        }

       return cRC;
    }

    public void close()
    {
    	// This closes the shared helper owned by the application, which also closes the database
    	// for the other data services using it.
    	this._dbHelper.close();
    }
    


    
}
