/*
 * Stores categories in SQLite: each category row holds an id and a name, and the category's
 * subcategory ids and map item ids go into two side tables keyed by the category's own _id. open()
 * must run first, because it takes the database from the helper held by the application's services
 * manager and every other method uses that handle. Writes take categoryLock and run inside one
 * transaction, so a category and its link rows are committed or discarded together. The fetch
 * methods read without the lock and return cursors to the caller.
 */
package com.obdaren.dataservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.CategoryVO;

import java.util.concurrent.locks.ReentrantLock;

public class CategoryDataService {

	private static final String TAG = "CategoryDataService";
	public static final String DATABASE_TABLE_CATEGORY = "category", DATABASE_TABLE_CATEGORY_SUBCATS = "subcats",
			DATABASE_TABLE_CATEGORY_MAPITEMS = "categorymapitems";
	public static final String CATEGORY_DBID = "_dbid", CATEGORY_ID = "_id", CATEGORY_NAME = "_name",
			CATEGORY_SUBCAT_DBID = "_dbid", CATEGORY_SUBCAT_ID = "_id", CATEGORY_SUBCAT_CATID = "_catid",
			CATEGORY_MAPITEM_DBID = "_dbid", CATEGORY_MAPITEM_ID = "_id", CATEGORY_MAPITEM_CATID = "_catid";
	/**
	 * Projections fix the column order. In a cursor from fetchCategory, index 0 is _dbid, 1 is _id
	 * and 2 is _name; subcat and map item cursors put _catid before _id.
	 */
	private static final String[] CATEGORY_FIELDS = { CATEGORY_DBID, CATEGORY_ID, CATEGORY_NAME },
			SUBCATEGORY_FIELDS = { CATEGORY_SUBCAT_DBID, CATEGORY_SUBCAT_CATID, CATEGORY_SUBCAT_ID },
			MAPITEM_FIELDS = { CATEGORY_MAPITEM_DBID, CATEGORY_MAPITEM_CATID, CATEGORY_MAPITEM_ID };

	private final ObdaRenApplication _application;
	/**
	 * Serializes only the writes made through this instance; reads and other services do not take
	 * it.
	 */
	private final ReentrantLock categoryLock = new ReentrantLock();
	private SQLiteDatabase _db;
	private DatabaseHelper _dbHelper;

	public CategoryDataService() {
		_application = ObdaRenApplication.getInstance();
	}

	/**
	 * If getWritableDatabase throws, only the exception class name is reported and _db keeps the
	 * value it already held.
	 */
	public CategoryDataService open() throws SQLException {
		_dbHelper = _application._servicesManager._databaseHelper;
		try {
			_db = _dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			FlurryAgent.onError(TAG, "", ex.getClass().getName());
		}
		return this;
	}

	/**
	 * Inserts the category row, then one row per subcategory id and one per map item id, each
	 * carrying cat._id as _catid; a category with _id 7 and subcats [3, 4] adds subcats rows (7,3)
	 * and (7,4). The generated row id is stored in cat._dbid and returned, and insert yields -1
	 * when a row cannot be added. If anything throws, the transaction ends unmarked, so all rows
	 * roll back, and whatever cat._dbid holds at that point is returned.
	 */
	public long createCategory(final CategoryVO cat) {
		final ContentValues initialValues = new ContentValues();
		initialValues.put(CATEGORY_ID, cat._id);
		initialValues.put(CATEGORY_NAME, cat._name);
		categoryLock.lock();
		try {
			_db.beginTransaction(); // start a transaction
			try {
				cat._dbid = _db.insert(DATABASE_TABLE_CATEGORY, null, initialValues);
				// save off all the subcat ids
				if (cat._subCats != null) {
					for (final Integer subcatid : cat._subCats) {
						final ContentValues subCatInit = new ContentValues();
						subCatInit.put(CATEGORY_SUBCAT_CATID, cat._id);
						subCatInit.put(CATEGORY_SUBCAT_ID, subcatid);
						_db.insert(DATABASE_TABLE_CATEGORY_SUBCATS, null, subCatInit);
					}
				}
				// save off all the map ids
				if (cat._mapItems != null) {
					for (final Integer mapid : cat._mapItems) {
						final ContentValues mapInit = new ContentValues();
						mapInit.put(CATEGORY_MAPITEM_CATID, cat._id);
						mapInit.put(CATEGORY_MAPITEM_ID, mapid);
						_db.insert(DATABASE_TABLE_CATEGORY_MAPITEMS, null, mapInit);
					}
				}
				_db.setTransactionSuccessful(); // setTransactionSuccessful() is called just before the transaction
												// wraps up
			} catch (Exception ex) {
				FlurryAgent.onError(TAG, "", ex.getClass().getName());
			} finally {
				_db.endTransaction(); // all statements are processed
			}
		} finally {
			categoryLock.unlock();
		}
		return cat._dbid;
	}

	/**
	 * Matches on the category's _id, not _dbid, and removes its link rows in the same transaction.
	 * The return inside try still passes through endTransaction, which commits because the
	 * transaction was marked successful. Returns true only when a category row went; it returns
	 * false when none matched or when an exception was thrown.
	 */
	public boolean deleteCategory(final int catId) {
		categoryLock.lock();
		try {
			_db.beginTransaction();
			try {
				final int delCats = _db.delete(DATABASE_TABLE_CATEGORY, CATEGORY_ID + "=" + catId, null);
				_db.delete(DATABASE_TABLE_CATEGORY_SUBCATS, CATEGORY_SUBCAT_CATID + "=" + catId, null);
				_db.delete(DATABASE_TABLE_CATEGORY_MAPITEMS, CATEGORY_MAPITEM_CATID + "=" + catId, null);
				_db.setTransactionSuccessful();
				return delCats > 0;
			} catch (Exception ex) {
				FlurryAgent.onError(TAG, "", ex.getClass().getName());
			} finally {
				_db.endTransaction();
			}
		} finally {
			categoryLock.unlock();
		}
		return false;
	}

	/**
	 * Empties all three category tables in one transaction and returns true only if the category
	 * table had rows.
	 */
	public boolean deleteAllCategories() {
		categoryLock.lock();
		try {
			_db.beginTransaction();
			try {
				final int delCats = _db.delete(DATABASE_TABLE_CATEGORY, null, null);
				_db.delete(DATABASE_TABLE_CATEGORY_SUBCATS, null, null);
				_db.delete(DATABASE_TABLE_CATEGORY_MAPITEMS, null, null);
				_db.setTransactionSuccessful();
				return delCats > 0;
			} catch (Exception ex) {
				FlurryAgent.onError(TAG, "", ex.getClass().getName());
			} finally {
				_db.endTransaction();
			}
		} finally {
			categoryLock.unlock();
		}
		return false;
	}

	/**
	 * The cursor is returned unpositioned; the caller has to move it before reading.
	 */
	public Cursor fetchAllCategories() {
		return _db.query(DATABASE_TABLE_CATEGORY, CATEGORY_FIELDS, null, null, null, null, null);
	}

	/**
	 * Looks up by the generated _dbid, which is the value createCategory returns. An empty result
	 * is still returned, so callers check getCount.
	 */
	public Cursor fetchCategory(final long catDbId) throws SQLException {
		final Cursor mCursor = _db.query(true, DATABASE_TABLE_CATEGORY, CATEGORY_FIELDS, CATEGORY_DBID + "=" + catDbId,
				null, null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * The word is bound as a parameter with a trailing wildcard, so "Kn" becomes "Kn%". SQLite
	 * LIKE ignores ASCII case, and any % or _ inside word still acts as a wildcard.
	 */
	public Cursor fetchCategoriesWithWord(final String word) throws SQLException {
		final Cursor mCursor = _db.query(true, DATABASE_TABLE_CATEGORY, CATEGORY_FIELDS, CATEGORY_NAME + " LIKE ?",
				new String[] { word + "%" }, null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Subcategory and map item lookups take the category's _id, which matches the _catid that
	 * createCategory writes.
	 */
	public Cursor fetchCategorySubCats(final int catId) throws SQLException {
		final Cursor mCursor = _db.query(true, DATABASE_TABLE_CATEGORY_SUBCATS, SUBCATEGORY_FIELDS,
				CATEGORY_SUBCAT_CATID + "=" + catId, null, null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}

	public Cursor fetchCategoryMapItems(final int catId) throws SQLException {
		final Cursor mCursor = _db.query(true, DATABASE_TABLE_CATEGORY_MAPITEMS, MAPITEM_FIELDS, CATEGORY_MAPITEM_CATID
				+ "=" + catId, null, null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Closes the helper shared through the services manager, which also closes the database the
	 * other data services took from it.
	 */
	public void close() {
		_dbHelper.close();
	}
}
