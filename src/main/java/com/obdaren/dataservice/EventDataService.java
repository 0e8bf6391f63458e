/*
 * Persists events and their date ranges in two SQLite tables. Each event row carries an external
 * _eventid, and its date ranges live in event_dates rows keyed by that same _eventid. open() must
 * be called first to take the writable database from the shared helper. Create, update and delete
 * take actionLock and wrap their statements in a transaction; create and update let exceptions
 * reach the caller, while the deletes report them and return false. startTransaction,
 * commitTransaction and rollBackTransaction let a caller group several of these calls into one
 * outer transaction.
 */
package com.obdaren.dataservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.EventVO;

import java.util.concurrent.locks.ReentrantLock;

public class EventDataService {

    public static final String EVENT_ID = "_id";

    public static final String EVENT_EVENT_ID = "_eventid";

    public static final String EVENT_MAP_INFO_ID = "_map_info_id";

    public static final String EVENT_NAME = "_name";

    public static final String EVENT_KEYWORDS = "_keywords";

    /**
     * Projection for the event table; in returned cursors column 0 is the row _id, 1 is _eventid
     * and 3 is _name.
     */
    public static final String[] ACTION_FIELDS = new String[] {
        EVENT_ID, EVENT_EVENT_ID, EVENT_MAP_INFO_ID, EVENT_NAME, EVENT_KEYWORDS
    };

    public static final String EVENT_DATE_ID = "_id";

    public static final String EVENT_DATE_EVENT_ID = "_eventid";

    public static final String EVENT_DATE_START = "_start_time";

    public static final String EVENT_DATE_END = "_end_time";

    public static final String[] ACTION_DATE_FIELDS = new String[] {
            EVENT_DATE_ID, EVENT_DATE_EVENT_ID, EVENT_DATE_START, EVENT_DATE_END
    };

    public static final String DATABASE_TABLE = "event";

    public static final String DATABASE_TABLE_DATES = "event_dates";

    private static final String TAG = "EventDataService";

    /**
     * Written in place of a missing start or end time.
     */
    private static final String ZERO_S = "0";

    private final ObdaRenApplication _application;

    private final ReentrantLock actionLock = new ReentrantLock();

    private SQLiteDatabase _db;

    private DatabaseHelper _dbHelper;

    public EventDataService()
    {
        _application = ObdaRenApplication.getInstance();
    }

    /**
     * On failure only the exception class name is reported, and _db keeps whatever it already
     * held.
     */
    public EventDataService open() throws SQLException {
        _dbHelper = _application._servicesManager._databaseHelper;
        try {
            _db = _dbHelper.getWritableDatabase();
        } catch (final Exception ex) {
            FlurryAgent.onError(TAG, "", ex.getClass().getName());
        }
        return this;
    }

    // Use these methods if you want to wrap multiple methods in a
    // transaction
    public void startTransaction() {
        // Does not take actionLock. Methods such as createAction begin their own transaction
        // nested inside this one, and on Android an inner transaction that ends unmarked makes the
        // whole outer transaction roll back.
        _db.beginTransaction();
    }

    /**
     * Ends the transaction begun by startTransaction; each startTransaction needs exactly one
     * commit or rollback.
     */
    public void commitTransaction() {
        // we commit the transaction
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    public void rollBackTransaction() {
        // we rollback changes because of an error and end the transaction
        _db.endTransaction();
    }

    /**
     * Inserts the event row and stores its generated id in action._id, then adds one event_dates
     * row per range, each tagged with action._eventId; an event with _eventId 42 and two ranges
     * adds two rows whose _eventid is 42. _dates must be non-null. Any exception ends the
     * transaction unmarked, which rolls everything back; the lock is released in finally and the
     * exception reaches the caller.
     */
    public long createAction(final EventVO action) {
        final ContentValues initialValues = loadContentValues(action);
        actionLock.lock();
        _db.beginTransaction(); // start a transaction
        try {
            action._id = _db.insert(DATABASE_TABLE, null, initialValues);
            if (action._dates.size() > 0) {
                for (final EventVO.ActionDateRange adr : action._dates) {
                    final ContentValues dateValues = loadDateContentValues(action._eventId, adr);
                    _db.insert(DATABASE_TABLE_DATES, null, dateValues);
                }
            }
            _db.setTransactionSuccessful(); // setTransactionSuccessful() is
                                            // called just before the
                                            // transaction
            // wraps up
        } finally {
            _db.endTransaction(); // all statements are processed
            actionLock.unlock();
        }
        return action._id;
    }

    /**
     * Takes the external _eventid, not the row _id, and uses it to remove the event's date rows as
     * well. Returns true only if an event row was deleted.
     */
    public boolean deleteAction(final long eventId) {
        actionLock.lock();
        try {
            _db.beginTransaction();
            try {
                final int delList = _db.delete(DATABASE_TABLE, EVENT_EVENT_ID + "=" + eventId, null);
                _db.delete(DATABASE_TABLE_DATES, EVENT_DATE_EVENT_ID + "=" + eventId, null);
                _db.setTransactionSuccessful();
                return delList > 0;
            } catch (final Exception ex) {
                FlurryAgent.onError(TAG, "", ex.getClass().getName());
            } finally {
                _db.endTransaction();
            }
        } finally {
            actionLock.unlock();
        }
        return false;
    }

    /**
     * Clears both event tables together and returns true only when the event table had rows.
     */
    public boolean deleteAllActions() {
        actionLock.lock();
        try {
            _db.beginTransaction();
            try {
                final int delList = _db.delete(DATABASE_TABLE, null, null);
                _db.delete(DATABASE_TABLE_DATES, null, null);
                _db.setTransactionSuccessful();
                return delList > 0;
            } catch (final Exception ex) {
                FlurryAgent.onError(TAG, "", ex.getClass().getName());
            } finally {
                _db.endTransaction();
            }
        } finally {
            actionLock.unlock();
        }
        return false;
    }

    /**
     * Rewrites the event row selected by its row _id, then replaces its dates by deleting every
     * event_dates row for action._eventId and inserting the current ranges. The dates are replaced
     * even when no event row matched, and the returned flag reflects only the event row update.
     * Exceptions roll back the transaction and reach the caller.
     */
    public boolean updateAction(final EventVO action) {
        final ContentValues args = loadContentValues(action);
        actionLock.lock();
        _db.beginTransaction();
        try {
            final boolean updated = _db.update(DATABASE_TABLE, args, EVENT_ID + "=" + action._id, null) > 0;
            // delete the old action dates, save the new ones
            _db.delete(DATABASE_TABLE_DATES, EVENT_DATE_EVENT_ID + "=" + action._eventId, null);
            if (action._dates.size() > 0) {
                for (final EventVO.ActionDateRange adr : action._dates) {
                    final ContentValues dateValues = loadDateContentValues(action._eventId, adr);
                    _db.insert(DATABASE_TABLE_DATES, null, dateValues);
                }
            }
            _db.setTransactionSuccessful();
            return updated;
        } finally {
            _db.endTransaction(); // all statements are processed
            actionLock.unlock();
        }
    }

    public Cursor fetchAllActions() {
        return _db.query(DATABASE_TABLE, ACTION_FIELDS, null, null, null, null, null);
    }

    /**
     * Keyed by the external _eventid, so callers pass action._eventId here and not action._id.
     */
    public Cursor fetchDatesForAction(final long eventId) {
        final Cursor mCursor =
            _db.query(true, DATABASE_TABLE_DATES, ACTION_DATE_FIELDS, EVENT_DATE_EVENT_ID + "=" + eventId, null, null,
                    null, null, null); // get
                                       // the
                                       // dates
                                       // for
                                       // list
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // get the event with the specified id
    public Cursor fetchAction(final long actionId) throws SQLException {
        // Selects by the row _id that createAction stores on the object.
        final Cursor mCursor =
            _db.query(true, DATABASE_TABLE, ACTION_FIELDS, EVENT_ID + "=" + actionId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Prefix match on either the name or the whole keywords text: with keywords "music, outdoor"
     * the word "out" does not match, because the text must begin with it. Unlike the other
     * lookups, this cursor is not moved to its first row.
     */
    public Cursor fetchActionsWithWord(final String word) {
        final Cursor mCursor =
            _db.query(true, DATABASE_TABLE, ACTION_FIELDS, EVENT_NAME + " LIKE ? OR " + EVENT_KEYWORDS
                    + " LIKE ?", new String[] { word + "%", word + "%" }, null, null, null, null);
        return mCursor;
    }

    /**
     * Closes the shared helper, and with it the database the other services took from that helper.
     */
    public void close() {
        _dbHelper.close();
    }

    /**
     * Fills the event columns except _id, which SQLite assigns on insert and which updateAction
     * uses only in its where clause.
     */
    private ContentValues loadContentValues(final EventVO action) {
        final ContentValues args = new ContentValues();
        args.put(EVENT_EVENT_ID, action._eventId);
        args.put(EVENT_MAP_INFO_ID, action._map_info_id);
        args.put(EVENT_NAME, action._name);
        args.put(EVENT_KEYWORDS, action._keywords);
        return args;
    }

    /**
     * Times are saved as text of epoch milliseconds: a Calendar whose getTimeInMillis is 1500 is
     * stored as "1500". A null start or end time is stored as "0".
     */
    private ContentValues loadDateContentValues(final int eventid, final EventVO.ActionDateRange adr) {
        final ContentValues args = new ContentValues();
        args.put(EVENT_DATE_EVENT_ID, eventid);
        args.put(EVENT_DATE_START, adr._startTime != null ? new Long(adr._startTime.getTimeInMillis()).toString()
                : ZERO_S);
        args.put(EVENT_DATE_END, adr._endTime != null ? new Long(adr._endTime.getTimeInMillis()).toString() : ZERO_S);
        return args;
    }
}
