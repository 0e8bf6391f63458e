/*
 * Builds search suggestions by matching the last URI path segment against four sources. Map items
 * and actions are held in memory and matched by case-insensitive substring. Markers and friends
 * come from database cursors returned by the service managers. Each match becomes one row holding
 * an id, display text, a drawable icon URI and intent data prefixed with its source kind. The
 * result is null when the path carries no search text or nothing matches.
 */
package com.obdaren.providers;

import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.EventVO;

/**
 * Only query returns data; insert, update and delete change nothing and return zero or null.
 */
public class ObdaRenSearchProvider extends ContentProvider {
	private static final String TAG = "ObdaRenSearchProvider";
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    // Implements ContentProvider.delete()
		return 0;
	}
	
	@Override
	public String getType(Uri uri) {
	    return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
	   // Implements ContentProvider.insert()
		return null;
	}
	
	public boolean onCreate() {
		return false;
	}
	
	/**
	 * Column names and the content URI for clients; query builds its own suggestion columns
	 * instead.
	 */
	public static final class Constants implements BaseColumns {
	    
	    // Columns to return
	    public static final String TITLE = "title";
	    public static final String VALUE = "value";
	    
	    public static final Uri CONTENT_URI =
	    Uri.parse("content://com.obdaren.providers.ObdaRenSearchProvider/search");
			
	    // The default sort order
	    public static final String DEFAULT_SORT_ORDER = TITLE;

	}
	
	
	/**
	 * Equals the path SearchManager uses for suggestion queries; a URI ending here carries no
	 * typed text, so query returns null.
	 */
	private static final String SEARCH_QUERY = "search_suggest_query";
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor rtnCursor = null;
		
		// For example, ".../search_suggest_query/bob" gives "bob", which every source below is
		// matched against.
		String word = uri.getLastPathSegment();
		
		if(!word.equals(SEARCH_QUERY)){
			// Every addRow array must keep this order: id, display text, icon URI, intent data.
			MatrixCursor matrixCursor = new MatrixCursor(new String[] {
					BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_ICON_1 , 
					SearchManager.SUGGEST_COLUMN_INTENT_DATA
			});
			
			String uriBlue;
			String uriYellow;
			String uriPeopleBlue;
			String uriMoreArrow;
			
			// Reads the managers from the application singleton, so it must be set up before any
			// query arrives.
			ObdaRenServicesManager _services =  ObdaRenApplication.getInstance()._servicesManager;
			
			// Each icon URI joins the package name and the numeric drawable id looked up by name,
			// which is how the search UI loads app resources.
			uriBlue = Uri.parse("android.resource://"+getContext().getPackageName()+"/"+_services._resourceManager.getDrawableID("blue")).toString();
			uriYellow = Uri.parse("android.resource://"+getContext().getPackageName()+"/"+_services._resourceManager.getDrawableID("yellow")).toString();
			uriPeopleBlue = Uri.parse("android.resource://"+getContext().getPackageName()+"/"+_services._resourceManager.getDrawableID("peopleblue")).toString();
			uriMoreArrow =  Uri.parse("android.resource://"+getContext().getPackageName()+"/"+_services._resourceManager.getDrawableID("morearrow")).toString();
			
			//Map items search
			for(MapItem mapItem: _services._mapItemDataManager._items){
				// Case-insensitive substring match; "KNOT" matches "Obdaren".
				if(mapItem._vo._name.toLowerCase().contains(word.toLowerCase())){
					// The "mapitem-" prefix on the intent data tells the receiver which source a
					// row came from, since ids from different sources can be equal.
					matrixCursor.addRow(new String[] {String.valueOf(mapItem._vo._mapid), String.valueOf(mapItem._vo._name), uriYellow, "mapitem-"+ String.valueOf(mapItem._vo._mapid) });
				}
			}
			
			//Marker Search
			Cursor markerFilterCursor = null;
			
			// Marker matching is left to the database service, filtered by the word and the
			// current UUID.
			markerFilterCursor = _services._markerDataManager._service.fetchMarkerWithWord(word, _services.getCurrentUUID());
			if( markerFilterCursor!=null){
				// The finally block closes the cursor even if reading a row throws.
				try{
				if (markerFilterCursor.moveToFirst()) {
					do {
						matrixCursor.addRow(new String[] {markerFilterCursor.getString(markerFilterCursor.getColumnIndex("_id")), markerFilterCursor.getString(markerFilterCursor.getColumnIndex("_name")), uriBlue, "marker-"+ markerFilterCursor.getString(markerFilterCursor.getColumnIndex("_id")) });
					} while (markerFilterCursor.moveToNext());
				}
				} finally {
				    markerFilterCursor.close();
				}
			}
			
			//Action search
			
			for(EventVO event: _services._actionDataManager._actions.values()){
				// Actions use the same case-insensitive substring test, keyed by event id and
				// shown with the more-arrow icon.
				if(event._name.toLowerCase().contains(word.toLowerCase())){
					matrixCursor.addRow(new String[] {String.valueOf(event._eventId), event._name, uriMoreArrow, "action-"+String.valueOf(event._eventId) });
				}
			}
			
			//Find friend
			
			Cursor friendFilterCursor = null;
			
			// The friends service does the matching; each row shows the nickname with the people
			// icon.
			friendFilterCursor = _services._friendDataManager._service.fetchFriendsWithWord(word);
			if( friendFilterCursor!=null){
				try{
				if (friendFilterCursor.moveToFirst()) {
					do {
						matrixCursor.addRow(new String[] {friendFilterCursor.getString(friendFilterCursor.getColumnIndex("_id")), friendFilterCursor.getString(friendFilterCursor.getColumnIndex("_nickName")), uriPeopleBlue, "friend-"+ friendFilterCursor.getString(friendFilterCursor.getColumnIndex("_id")) });
					} while (friendFilterCursor.moveToNext());
				}
				} finally {
					friendFilterCursor.close();
				}
			}
			// When nothing matched, callers get null rather than an empty cursor.
			if(matrixCursor.getCount()>0)rtnCursor = matrixCursor;
			
			
		}
		
		return rtnCursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
	        String[] selectionArgs) {
		// Implements ContentProvider.update()
		return 0;
	}

}
