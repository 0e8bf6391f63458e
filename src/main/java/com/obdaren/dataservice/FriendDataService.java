/*
 * Stores contacts' identity, position and flag fields in the friend table. open() must run first
 * to take the writable database from the shared helper. loadContentValues turns a FriendVO into
 * column values for both insert and update. Each write holds friendLock inside a transaction, and
 * on an exception it reports it and returns a failure value instead of throwing. Reads are
 * unlocked and return cursors selected by row id or by nickname prefix.
 */
package com.obdaren.dataservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendVO;

import java.util.concurrent.locks.ReentrantLock;

public class FriendDataService {
    public static final String FRIEND_ID = "_id";

    public static final String FRIEND_PHONE = "_phoneNumber";

    public static final String FRIEND_EMAIL = "_emailAddress";

    public static final String FRIEND_NICKNAME = "_nickName";

    public static final String FRIEND_FIRSTNAME = "_firstName";

    public static final String FRIEND_LASTNAME = "_lastName";

    public static final String FRIEND_USERID = "_userid";

    public static final String FRIEND_LAT = "_lat";

    public static final String FRIEND_LON = "_lon";

    public static final String FRIEND_LEVEL = "_level";

    public static final String FRIEND_ENABLED = "_enabled";

    public static final String FRIEND_SELECTED = "_selected";

    public static final String DATABASE_TABLE_FRIEND = "friend";

    private static final String TAG = "FriendDataService";
    /**
     * Fixes the column order of every cursor here: _id first, then the columns in the order
     * loadContentValues writes them, ending with _enabled and _selected.
     */
    private static final String[] FRIEND_FIELDS =
            new String[] {
                FRIEND_ID, FRIEND_PHONE, FRIEND_EMAIL, FRIEND_NICKNAME, FRIEND_FIRSTNAME, FRIEND_LASTNAME,
                FRIEND_USERID, FRIEND_LAT, FRIEND_LON, FRIEND_LEVEL, FRIEND_ENABLED, FRIEND_SELECTED
            };
    /**
     * Serializes only the writes made through this instance; reads do not take it.
     */
    private final ReentrantLock friendLock = new ReentrantLock();
    private final ObdaRenApplication _application;
    private SQLiteDatabase _db;
    private DatabaseHelper _dbHelper;

    public FriendDataService() {
        _application = ObdaRenApplication.getInstance();
    }

    /**
     * On failure only the exception class name is reported, and _db keeps whatever it already
     * held.
     */
    public FriendDataService open() throws SQLException {
        _dbHelper = _application._servicesManager._databaseHelper;
        try {
            _db = _dbHelper.getWritableDatabase();
        } catch (final Exception ex) {
            FlurryAgent.onError(TAG, "", ex.getClass().getName());
        }
        return this;
    }

    /**
     * Insert stores the new row id in friend._id and returns it, or -1 when SQLite cannot add the
     * row. If an exception is thrown instead, the row is rolled back and friend._id keeps its
     * previous value.
     */
    public long createFriend(final FriendVO friend) {
        friend._enabled = true; // always true on creation
        final ContentValues initialValues = loadContentValues(friend);
        friendLock.lock();
        try {
            _db.beginTransaction(); // start a transaction
            try {
                friend._id = _db.insert(DATABASE_TABLE_FRIEND, null, initialValues);
                _db.setTransactionSuccessful(); // setTransactionSuccessful() is
                                                // called just before the
                                                // transaction wraps up
            } catch (final Exception ex) {
                FlurryAgent.onError(TAG, "", ex.getClass().getName());
            } finally {
                _db.endTransaction(); // all statements are processed
            }
        } finally {
            friendLock.unlock();
        }
        return friend._id;
    }

    /**
     * Deletes by row _id and returns true only when a row matched; it returns false on no match or
     * on an exception.
     */
    public boolean deleteFriend(final long friendId) {
        friendLock.lock();
        try {
            _db.beginTransaction();
            try {
                final int delFriends = _db.delete(DATABASE_TABLE_FRIEND, FRIEND_ID + "=" + friendId, null);
                _db.setTransactionSuccessful();
                return delFriends > 0;
            } catch (final Exception ex) {
                FlurryAgent.onError(TAG, "", ex.getClass().getName());
            } finally {
                _db.endTransaction();
            }
        } finally {
            friendLock.unlock();
        }
        return false;
    }

    /**
     * Overwrites every column except _id for the row friend._id, including _enabled taken from the
     * object, so a friend can be disabled here even though createFriend always enables one.
     * Returns true only if a row matched, and false on an exception.
     */
    public boolean updateFriend(final FriendVO friend) {
        final ContentValues args = loadContentValues(friend);
        friendLock.lock();
        try {
            _db.beginTransaction();
            try {
                boolean updated = _db.update(DATABASE_TABLE_FRIEND, args, FRIEND_ID + "=" + friend._id, null) > 0;
                _db.setTransactionSuccessful();
                return updated;
            } catch (final Exception ex) {
                FlurryAgent.onError(TAG, "", ex.getClass().getName());
            } finally {
                _db.endTransaction(); // all statements are processed
            }
        } finally {
            friendLock.unlock();
        }
        return false;
    }

    public Cursor fetchAllFriends() {
        return _db.query(DATABASE_TABLE_FRIEND, FRIEND_FIELDS, null, null, null, null, null);
    }

    /**
     * Positioned on the matching row when there is one; an empty cursor is still returned when
     * none exists.
     */
    public Cursor fetchFriend(final long friendId) throws SQLException {
        final Cursor mCursor =
            _db.query(true, DATABASE_TABLE_FRIEND, FRIEND_FIELDS, FRIEND_ID + "=" + friendId, null, null, null, null,
                    null);
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Searches only the nickname, as a prefix: "Jo" is bound as "Jo%". Phone, email, first and
     * last names are not searched.
     */
    public Cursor fetchFriendsWithWord(final String word) throws SQLException {
        final Cursor mCursor =
            _db.query(true, DATABASE_TABLE_FRIEND, FRIEND_FIELDS, FRIEND_NICKNAME + " LIKE ?",
                    new String[] { word + "%" }, null, null, null, null);
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Closes the helper shared through the services manager, which also closes the database the
     * other services took from it.
     */
    public void close() {
        _dbHelper.close();
    }

    /**
     * Booleans are written as 1 or 0 into the integer columns; every other field goes in as the
     * object holds it.
     */
    private ContentValues loadContentValues(final FriendVO friend) {
        final ContentValues args = new ContentValues();
        args.put(FRIEND_PHONE, friend._phoneNumber);
        args.put(FRIEND_EMAIL, friend._emailAddress);
        args.put(FRIEND_NICKNAME, friend._nickName);
        args.put(FRIEND_FIRSTNAME, friend._firstName);
        args.put(FRIEND_LASTNAME, friend._lastName);
        args.put(FRIEND_USERID, friend._userid);
        args.put(FRIEND_LAT, friend._lat);
        args.put(FRIEND_LON, friend._lon);
        args.put(FRIEND_LEVEL, friend._level);
        args.put(FRIEND_ENABLED, (friend._enabled ? 1 : 0));
        args.put(FRIEND_SELECTED, (friend._selected ? 1 : 0));
        return args;
    }
}
