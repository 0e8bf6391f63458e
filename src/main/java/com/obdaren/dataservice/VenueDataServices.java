/*
 * Stores venues in the single "venue" table through the database helper held by the application.
 * open() must be called first to obtain the writable database the other methods use. create,
 * update, delete and deleteAll each run in their own transaction under actionLock, report any
 * exception to Flurry and answer -1 or false instead of throwing. startTransaction,
 * commitTransaction and rollBackTransaction let a caller wrap several of those writes in one outer
 * transaction, and the fetch methods return cursors the caller must close.
 */
package com.obdaren.dataservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.VenueVO;

import java.util.concurrent.locks.ReentrantLock;

public class VenueDataServices 
{

    public static final String        VENUE_ID       = "_id";
    public static final String        VENUE_VENUE_ID       = "_venueID";
    public static final String        VENUE_UUID      = "_uuid";
    public static final String        VENUE_NAME    = "_name";
    public static final String        VENUE_NOTE    = "_note";
    public static final String        VENUE_LOCATION    = "_location";
    public static final String        VENUE_LATITUDE    = "_latitude";
    public static final String        VENUE_LONGITUDE    = "_longitude";
    public static final String        VENUE_COMPLETE    = "_complete";
    public static final String        VENUE_FEATURE_MAPITEMS    = "_mapItemFeature";
    public static final String        VENUE_FEATURE_ROUTING    = "_mapRoutingFeature";
    public static final String        VENUE_FEATURE_GPS    = "_mapGPSFeature";
    public static final String        VENUE_FEATURE_EVENTS    = "_mapEventsFeature";
    
	private static final String ZERO_S = "0";
    private static final String 	TAG = "VenueDataServices";
    /**
     * Serialises the four write methods of this instance only; the fetch methods and the three
     * transaction methods do not take it.
     */
    private final ReentrantLock actionLock = new ReentrantLock();
    
    private SQLiteDatabase            _db;
    private DatabaseHelper            _dbHelper;
    private final ObdaRenApplication _application;
    
    /**
     * Projection used by every query here; unlike loadContentValues it includes _id and
     * VENUE_VENUE_ID.
     */
    public static final String[] ACTION_FIELDS = new String[] { 
    											VENUE_ID, 
    											VENUE_VENUE_ID,
    											VENUE_UUID,
    											VENUE_NAME,
    											VENUE_LOCATION, 
    											VENUE_LATITUDE,
    											VENUE_LONGITUDE,
    											VENUE_COMPLETE,
    											VENUE_NOTE,
    											VENUE_FEATURE_MAPITEMS,
    											VENUE_FEATURE_ROUTING,
    											VENUE_FEATURE_GPS,
    											VENUE_FEATURE_EVENTS};
    
	public static final String  DATABASE_TABLE = "venue";
    

    /**
     * Constructor - obtains the application instance that holds the
     * database helper.
     */
    public VenueDataServices()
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
    public VenueDataServices open() throws SQLException
    {
        this._dbHelper = this._application._servicesManager._databaseHelper;
        try 
        {
        	 // On failure _db keeps its previous value, null on the first call; the error is only
        	 // reported and this is still returned.
        	 this._db = _dbHelper.getWritableDatabase();
        } 
        catch (Exception e)
        {
    		FlurryAgent.onError(TAG, "", e.getClass().getName());
        }
        return this;
    }

    /**
     * Create a new venue using the venue provided. If the venue is
     * successfully created return the new rowId for it, otherwise return
     * a -1 to indicate failure.
     * 
     * @return a long corresponding to the venue, or -1 if failed
     */
    public long create(VenueVO venue)
    {
        ContentValues values = loadContentValues(venue);
       
        actionLock.lock();
        try 
        {
	        this._db.beginTransaction();
	        try 
	        {
		        // insert yields -1 on a failed write; if it throws instead, venue._id keeps its
		        // earlier value.
		        venue._id = this._db.insert(DATABASE_TABLE, null, values);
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
            actionLock.unlock();
        }       	
        return venue._id;
    }

    
    /**
     * Must be followed by one commitTransaction or rollBackTransaction on the same thread; create,
     * update, delete and deleteAll called in between begin and end nested transactions inside this
     * one.
     */
    public void startTransaction()
    {
    	 this._db.beginTransaction();
    }
    
    public void commitTransaction()
    {
    	 // Marking the outer transaction successful before ending it is what commits the changes
    	 // made since startTransaction.
    	 this._db.setTransactionSuccessful();
         this._db.endTransaction();
    }
    
    public void rollBackTransaction()
    {
         // Ending without setTransactionSuccessful rolls back every change made since
         // startTransaction.
         this._db.endTransaction();
    }

    public boolean delete(long venueId)
    {
       boolean bRC = false;
       actionLock.lock();
       try 
       {
       	this._db.beginTransaction();
	       try 
	       {
		       // Matches on the row id _id, as update and fetchVenue do.
		       int delList =  this._db.delete(DATABASE_TABLE, VENUE_ID + "=" + venueId, null) ;
		       this._db.setTransactionSuccessful();
		       bRC = delList > 0;
	       } catch (Exception e)
	       {
	    		FlurryAgent.onError(TAG, "", e.getClass().getName());
	       } finally 
	       {
	            this._db.endTransaction();
	       }       
       } finally
       {
           actionLock.unlock();
       }
       
       return bRC;
    }

    public boolean deleteAll()
    {
       boolean bRC = false;
       actionLock.lock();
       try 
       {
       	this._db.beginTransaction();
	       try 
	       {
		       // A null where clause deletes every row; true when at least one row was removed.
		       int delList =  this._db.delete(DATABASE_TABLE, null, null) ;
		       this._db.setTransactionSuccessful();
		       bRC = delList > 0;
	       } catch (Exception e)
	       {
	    		FlurryAgent.onError(TAG, "", e.getClass().getName());
	       } finally 
	       {
	            this._db.endTransaction();
	       }       
       } finally
       {
           actionLock.unlock();
       }
       
       return bRC;
    }
    
   public boolean update(VenueVO venue)
    {
       boolean bRC = false;
       ContentValues args = loadContentValues(venue);
       actionLock.lock();
       try 
       {
       	this._db.beginTransaction();
	       try 
	       {
	    	   // Rewrites every column loadContentValues fills, for the row whose _id equals
	    	   // venue._id; false when no row matched or the update threw.
	    	   boolean updated = this._db.update(DATABASE_TABLE, args, 
	               VENUE_ID + "=" + venue._id, null) > 0;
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
           actionLock.unlock();
       }
       
       return bRC;
     }
 
   public Cursor fetchAll()
   {
     // Non-distinct query with no filter or ordering, so rows come back in whatever order SQLite
     // returns them.
     Cursor c = this._db.query(DATABASE_TABLE, ACTION_FIELDS, null, null, null, null,
                                                   null);
     return c;
   }
   
   public Cursor fetchVenue(long venueId) throws SQLException
   {
       // The cursor is moved to its first row; when no venue has that id, moveToFirst returns
       // false and the cursor is empty.
       Cursor c = this._db.query(true, DATABASE_TABLE, ACTION_FIELDS, VENUE_ID + "=" + venueId, null, null, null,
                                               null, null);
       if (c != null)
       {
           c.moveToFirst();
       }

      return c;
   }
  
   public Cursor fetchActionsWithWord(String word)
   {
       // Prefix search on the name across all venues, with no UUID filter; "%" is appended, so
       // "Hall" matches "Hallway". Unlike fetchVenue, the cursor is not moved to its first row.
       Cursor mCursor1 = this._db.query(true, DATABASE_TABLE, ACTION_FIELDS, 
       								VENUE_NAME + " LIKE ?",
               new String[] { word + "%" }, null, null, 
               null, null);
      
      return mCursor1;
   }
   
   public void close()
   {
   	this._dbHelper.close();
   }

   /**
    * Neither _id nor VENUE_VENUE_ID is put here, so create does not set the VENUE_VENUE_ID column
    * and update never changes it.
    */
   private ContentValues loadContentValues(VenueVO venue)
   {
       ContentValues args = new ContentValues();
       
       args.put(VENUE_UUID, venue._UUID);
       args.put(VENUE_NAME, venue._name);
       args.put(VENUE_LOCATION, venue._location);
       args.put(VENUE_LATITUDE, venue._latitude);
       args.put(VENUE_LONGITUDE, venue._longitude);
       args.put(VENUE_COMPLETE, venue._complete);
       args.put(VENUE_NOTE, venue._note);
       args.put(VENUE_FEATURE_MAPITEMS, venue._mapItemFeature);
       args.put(VENUE_FEATURE_ROUTING, venue._mapRoutingFeature);
       args.put(VENUE_FEATURE_GPS, venue._mapGPSFeature);
       args.put(VENUE_FEATURE_EVENTS, venue._mapEventsFeature);
       
       return args;
         

}

    
}
