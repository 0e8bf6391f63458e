/*
 * Persists map markers in the single "marker" table and turns its rows back into MarkerVO objects.
 * Call open() first: it takes the application's shared database helper and the writable database
 * that every other method uses. Each write builds its column values with loadContentValues, then
 * runs in its own transaction while holding markerLock, reports any exception to Flurry and
 * returns -1 or false instead of throwing. Reads do not take the lock and return cursors the
 * caller must close, except fetchMarkerWithUUID, which reads one row through
 * extractObjectFromCursor and closes its cursor itself.
 */
package com.obdaren.dataservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.MarkerVO;

import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

public class MarkerDataService 
{

    public static final String        MARKER_ID       = "_id";
    public static final String        MARKER_UUID      = "_uuid";
    public static final String        MARKER_MAP_UUID      = "_mapUUID";
    public static final String        MARKER_LAYER_ID      = "_layerId";
    public static final String        MARKER_NAME      = "_name";
    public static final String        MARKER_NOTE      = "_note";
    public static final String        MARKER_URL      = "_url";
    
    public static final String        MARKER_X      = "_locX";
    public static final String        MARKER_Y      = "_locY";
    public static final String        MARKER_START_TIME      = "_startTime";
    public static final String        MARKER_END_TIME = "_endTime";
    public static final String        MARKER_IS_SHARED = "_shared";
    public static final String        MARKER_SOURCE_FRIEND = "_sourceFriend";
    public static final String        MARKER_MY_LOCATION = "_myLocation";
    
    public static final String        MARKER_MARKER_IMAGE = "_markerimage";
    public static final String        MARKER_CALLOUT_IMAGE = "_calloutimage";
    public static final String        MARKER_PERSON_IMAGE = "_personimage";
    
	/**
	 * Written to the start and end time columns when the marker has no Calendar; extractDateTime
	 * turns it back into null because only values above zero become a Calendar.
	 */
	private static final String ZERO_S = "0";
    private static final String 	TAG = "MarkerDataService";
    /**
     * Serialises createMarker, deleteMarker and updateMarker on this instance only, so two
     * MarkerDataService objects do not exclude each other; the fetch methods never take it.
     */
    private final ReentrantLock markerLock = new ReentrantLock();
    
    private SQLiteDatabase            _db;
    private DatabaseHelper            _dbHelper;
    private final ObdaRenApplication _application;
    
    /**
     * Projection for every marker query here; extractObjectFromCursor looks columns up by name, so
     * the order does not matter, but each column it reads must be listed.
     */
    private static final String[] MARKER_FIELDS = new String[] { 
    											MARKER_ID, 
    											MARKER_UUID,
    											MARKER_MAP_UUID,
    											MARKER_LAYER_ID,
    											MARKER_NAME,
    											MARKER_NOTE,
    											MARKER_URL,
    											MARKER_X,
    											MARKER_Y,
    											MARKER_START_TIME,
    											MARKER_END_TIME,
    											MARKER_IS_SHARED,
    											MARKER_MARKER_IMAGE,
    											MARKER_CALLOUT_IMAGE,
    											MARKER_PERSON_IMAGE,
    											MARKER_SOURCE_FRIEND,
    											MARKER_MY_LOCATION};
    
	public static final String  DATABASE_TABLE_MARKER = "marker";
    

    /**
     * Constructor - obtains the application instance that holds the
     * database helper.
     */
    public MarkerDataService()
    {
        this._application = ObdaRenApplication.getInstance();

    }

    /**
     * Open the database through the application's database helper. Failures
     * are reported to Flurry and not rethrown.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     */
    public MarkerDataService open() throws SQLException
    {
        this._dbHelper = this._application._servicesManager._databaseHelper;
        try 
        {
        	 // On failure _db keeps its previous value, null on the first call, and the error is
        	 // only reported, so the caller gets this back either way.
        	 this._db = _dbHelper.getWritableDatabase();
        } 
        catch (Exception e)
        {
    		FlurryAgent.onError(TAG, "", e.getClass().getName());
        }
        return this;
    }

    /**
     * Create a new marker using the marker provided. If the marker is
     * successfully created return the new rowId for it, otherwise return
     * a -1 to indicate failure.
     * 
     * @param marker
     *            the marker to store
     * @return a long corresponding to the marker, or -1 if failed
     */
    public long createMarker(MarkerVO marker)
    {
        ContentValues values = loadContentValues(marker);
       
        markerLock.lock();
        try 
        {
	        this._db.beginTransaction();
	        try 
	        {
		        // insert returns -1 on a failed write; if it throws instead, marker._id keeps
		        // whatever value it had before this call.
		        marker._id = this._db.insert(DATABASE_TABLE_MARKER, null, values);
		        this._db.setTransactionSuccessful();
	        } catch (Exception e)
        {
    		FlurryAgent.onError(TAG, "", e.getClass().getName());
        } finally 
	        {
	            this._db.endTransaction();
	        } 
        } finally
        {
            markerLock.unlock();
        }       	
        return marker._id;
    }

  public boolean deleteMarker(long markerId)
    {
       boolean bRC = false;
       markerLock.lock();
       try 
       {
       	this._db.beginTransaction();
	       try 
	       {
		       // The id is concatenated into the where clause; true means at least one row with
		       // that _id was removed.
		       int delMarkers =  this._db.delete(DATABASE_TABLE_MARKER, MARKER_ID + "=" + markerId, null) ;
		       this._db.setTransactionSuccessful();
		       bRC = delMarkers > 0;
	       } catch (Exception e)
	       {
	    		FlurryAgent.onError(TAG, "", e.getClass().getName());
	       } finally 
	       {
	            this._db.endTransaction();
	       }       
       } finally
       {
           markerLock.unlock();
       }
       
       return bRC;
    }

  public boolean updateMarker(MarkerVO marker)
  {
     boolean bRC = false;
     ContentValues args = loadContentValues(marker);
     markerLock.lock();
     try 
     {
     	this._db.beginTransaction();
	       try 
	       {
	    	   // Overwrites every column that loadContentValues fills, for the row whose _id
	    	   // equals marker._id; _id itself is never in the values, so it does not change.
	    	   // False when no row has that id or the update threw.
	    	   boolean updated = this._db.update(DATABASE_TABLE_MARKER, args, 
		               MARKER_ID + "=" + marker._id, null) > 0;
		       this._db.setTransactionSuccessful();
		       bRC = updated;
		    } catch (Exception e)
		    {
	    		FlurryAgent.onError(TAG, "", e.getClass().getName());
		    } finally 
		    {
	            this._db.endTransaction();
	            
	       }       
     } finally
     {
         markerLock.unlock();
     }
     
     return bRC;
   }
  
  /**
   * Extracts a single object from the current row of a cursor.
   * 
   * @param c
   *            the cursor object to extract data from
   * @return a single object represented by the data from the cursor
   */
 public MarkerVO extractObjectFromCursor(Cursor c)
  {
	 // The cursor must already be on a row and contain every column read below; a column absent
	 // from the projection gives index -1 and the getter fails.
	 MarkerVO vo = new MarkerVO();

	  vo._id = c.getLong(c.getColumnIndex(MARKER_ID));
	  vo._uuid = c.getString(c.getColumnIndex(MARKER_UUID));
	  vo._mapUUID = c.getString(c.getColumnIndex(MARKER_MAP_UUID));
	  vo._layerId = c.getInt(c.getColumnIndex(MARKER_LAYER_ID));
	  vo._name = c.getString(c.getColumnIndex(MARKER_NAME));
	  vo._note = c.getString(c.getColumnIndex(MARKER_NOTE));
	  vo._url = c.getString(c.getColumnIndex(MARKER_URL));
	  vo._x = c.getInt(c.getColumnIndex(MARKER_X));
	  vo._y = c.getInt(c.getColumnIndex(MARKER_Y));
	  
	  vo._markerImage = c.getString(c.getColumnIndex(MARKER_MARKER_IMAGE));
	  vo._calloutImage = c.getString(c.getColumnIndex(MARKER_CALLOUT_IMAGE));
	  vo._personImage = c.getString(c.getColumnIndex(MARKER_PERSON_IMAGE));
	  
	  // Flags are stored as 1 or 0 by loadContentValues; any value other than 1 reads as false.
	  vo._isShared = (c.getInt(c.getColumnIndex(MARKER_IS_SHARED)) == 1);

	  // Times come back as null when the stored text is "0", a negative number, null or not a
	  // number.
	  vo._startTime =  extractDateTime(c, MARKER_START_TIME, vo._id) ;

	  vo._endTime =  extractDateTime(c, MARKER_END_TIME, vo._id) ;
	  
	  vo._sourceFriend = c.getString(c.getColumnIndex(MARKER_SOURCE_FRIEND));
	  
	  vo._myLocation = c.getInt(c.getColumnIndex(MARKER_MY_LOCATION)) == 1;
	 
	  return vo;
 }

  /**
   * Fetch the marker with the given UUID
   * 
   * @param sUUID
   *            UUID of the marker to retrieve
   * @return the marker, or null if not found or the query failed
   */
  public MarkerVO fetchMarkerWithUUID(String sUUID)
  {
     MarkerVO vo = null;
     
     try
     {
	     // Any exception, including a null _db, is swallowed here and gives null. The cursor is
	     // closed once read.
	     Cursor c =  this._db.query(true, DATABASE_TABLE_MARKER, MARKER_FIELDS, 
	      											MARKER_UUID + "=?", new String[] { String.valueOf(sUUID) }, null, 
	                                                null, null, null);
	     
	     try
	     {
	     // Only the first matching row is used when several markers share the UUID.
	     if (c.moveToFirst() == true)
	     {
	    	 vo = extractObjectFromCursor(c);
	     }
	     }
	     finally
	     {
	    	 c.close();
	     }
      }
      catch (Exception e)
      {
    	  
      }
      
     return vo;
  }

  /**
   * Return a Cursor positioned at the marker that matches the given rowId
   * 
   * @param markerId
   *            id of marker to retrieve
   * @return Cursor positioned to matching marker, if found
   */
  public Cursor fetchMarker(long markerId) throws SQLException
  {
     
      Cursor mCursor = this._db.query(true, DATABASE_TABLE_MARKER, MARKER_FIELDS, 
      										MARKER_ID + "=" + markerId,
                                              null, null, null, null, null);
      if (mCursor != null) 
      {
          mCursor.moveToFirst();
      }
      return mCursor;
  }

 public Cursor fetchAllMarkersForMap(String sUUID)
  {
  	
     // Besides markers whose map UUID matches, this also returns every row named exactly 'My
     // Location', whatever its map. A null sUUID becomes the text "null" through String.valueOf,
     // and that text is what the map UUID is compared with.
     Cursor cRC = this._db.query(true, DATABASE_TABLE_MARKER, MARKER_FIELDS, 
              MARKER_MAP_UUID + "=? OR " + MARKER_NAME + "='My Location'", new String[] { String.valueOf(sUUID) }, null, null, 
              null, null);

     return cRC;
  }

  /**
   * Return a Cursor over the markers of the given map whose name or note
   * starts with the word provided.
   * 
   * @return Cursor over the matching markers
   */
  public Cursor fetchMarkerWithWord(String word, String sUUID) throws SQLException
  {
  	
      // Two prefix searches limited to the map, one on the name and one on the note; "%" is
      // appended, so "caf" matches "Cafe" and "cafeteria", since SQLite LIKE ignores ASCII case.
      Cursor mCursor1 = this._db.query(true, DATABASE_TABLE_MARKER, MARKER_FIELDS, 
      								MARKER_MAP_UUID + "=?"
      								+ " AND "
      								+ MARKER_NAME + " LIKE ?",
              new String[] { String.valueOf(sUUID), word + "%" }, null, null, 
              null, null);
      
      Cursor mCursor2 = this._db.query(true, DATABASE_TABLE_MARKER, MARKER_FIELDS, 
				MARKER_MAP_UUID + "=?"
				+ " AND "
				+ MARKER_NOTE + " LIKE ?",
        new String[] { String.valueOf(sUUID), word + "%" }, null, null, 
        null, null);
      
      // The merged cursor lists name matches first, then note matches; DISTINCT applies within
      // each query only, so a marker whose name and note both start with the word appears twice.
      MergeCursor merge = new MergeCursor(new Cursor[] {mCursor1, mCursor2} );

     return merge;
  }
  
  
  public void close()
  {
  	// Closes the helper obtained from the application, the same object the other data services
  	// take in their open().
  	this._dbHelper.close();
  }
  
  private ContentValues loadContentValues(MarkerVO marker)
  {
      ContentValues values = new ContentValues();
      
      values.put(MARKER_UUID, marker._uuid);
      values.put(MARKER_MAP_UUID, marker._mapUUID);
      values.put(MARKER_LAYER_ID, marker._layerId);
      values.put(MARKER_NAME, marker._name);
      values.put(MARKER_NOTE, marker._note);
      values.put(MARKER_URL, marker._url);
      values.put(MARKER_X, marker._x);
      values.put(MARKER_Y, marker._y);
      // Times are written as the decimal string of epoch milliseconds, so 1500 ms becomes "1500";
      // a null Calendar becomes ZERO_S.
      values.put(MARKER_START_TIME, marker._startTime != null ? new Long(marker._startTime.getTimeInMillis()).toString() : ZERO_S);
      values.put(MARKER_END_TIME, marker._endTime != null ? new Long(marker._endTime.getTimeInMillis()).toString() : ZERO_S) ;
      // Booleans are stored as the integers 1 and 0, matching the == 1 test in
      // extractObjectFromCursor.
      values.put(MARKER_IS_SHARED, marker._isShared ? 1  : 0);
      
      values.put(MARKER_MARKER_IMAGE, marker._markerImage);
      values.put(MARKER_CALLOUT_IMAGE, marker._calloutImage);
      values.put(MARKER_PERSON_IMAGE, marker._personImage);

      values.put(MARKER_SOURCE_FRIEND, marker._sourceFriend);
      values.put(MARKER_MY_LOCATION, marker._myLocation ? 1 : 0);
      
      return values;
		
	}

	/**
	 * Reads a millisecond count stored as text in column col and turns it into a Calendar. A
	 * positive value such as "1500" gives a Calendar 1500 ms after the epoch; "0" or a negative
	 * value gives null; null or non-numeric text makes Long.parseLong throw NumberFormatException,
	 * which is reported to Flurry and also gives null.
	 */
	public Calendar extractDateTime(Cursor c, String col, long id)
	{
		Calendar cal = null;
		String stime = c.getString(c.getColumnIndex(col));
		try
		{
			Long ltime = Long.parseLong(stime);
			if (ltime > 0)
			{
				cal = Calendar.getInstance();
				cal.setTimeInMillis(ltime);
			}
		}
		catch (NumberFormatException nfe)
		{
	   		FlurryAgent.onError(TAG, "", nfe.getClass().getName());
		}
		
		return cal;
	}

    
}
