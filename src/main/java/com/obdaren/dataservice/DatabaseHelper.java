/*
 * Defines the SQLite schema for the app and lets SQLiteOpenHelper create it on first open and
 * rebuild it when DATABASE_VERSION changes. The data service classes all take their database from
 * the helper held by the services manager. Their column constants must match the names written in
 * DATABASE_CREATE.
 */
package com.obdaren.dataservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdaren.knotmaps.ObdaRenApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper", DATABASE_NAME = "obdaren";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an existing database file
	 * is opened.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * onCreate runs these nine statements in order. Each table has an autoincrement key. Link
	 * tables such as subcats, categorymapitems and event_dates point to their parent through a
	 * plain integer column and declare no foreign key.
	 */
	private static final String[] DATABASE_CREATE = {
			"create table marker (_id integer primary key autoincrement, _uuid text not null,"
					+ "_mapUUID text not null,_layerId int not null,_name text not null,_note text,_url text,_locX integer not null,"
					+ "_locY integer not null,_startTime text,_endTime text,_shared integer not null, _markerimage text not null,"
					+ "_calloutimage text not null,_personimage text not null,_sourceFriend text,_myLocation integer not null);",
			"create table event(_id integer primary key autoincrement, _eventid integer not null, _map_info_id integer not null, _name text not null, _keywords text not null );",
			"create table event_dates(_id integer primary key autoincrement, _eventid integer not null, _start_time text not null, _end_time text );",
			"create table friend(_id integer primary key autoincrement, _phoneNumber text," + "_emailAddress text,"
					+ "_nickName text," + "_firstName text," + "_lastName text," + "_userid text not null,"
					+ "_lat integer," + "_lon integer," + "_level integer," + "_enabled integer not null,"
					+ " _selected integer not null);",
			"create table category(_dbid integer primary key autoincrement, _id integer not null, _name text not null);",
			"create table subcats(_dbid integer primary key autoincrement, _catid integer not null, _id integer not null);",
			"create table categorymapitems(_dbid integer primary key autoincrement, _catid integer not null, _id integer not null);",
			"create table mapitem(_dbid integer primary key autoincrement, _mapid integer not null, _name text not null, "
					+ "_uuid text not null, _location text, _version text not null, _vertexid integer not null, _minx integer not null, _miny integer not null, "
					+ "_maxx integer not null, _maxy integer not null);",
			"create table mapitempoint(_dbid integer primary key autoincrement, _mapid integer not null, _x integer not null, _y integer not null);", };

	public DatabaseHelper(final Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Runs only when the database file has no schema yet; an existing file goes through
		// onUpgrade instead.
		for (final String stmt : DATABASE_CREATE)
			db.execSQL(stmt);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Drops every table whatever oldVersion and newVersion are, so an upgrade discards all
		// stored rows instead of migrating them. IF EXISTS keeps a drop from failing when the
		// table is absent.
		db.execSQL("DROP TABLE IF EXISTS marker");
		db.execSQL("DROP TABLE IF EXISTS event");
		db.execSQL("DROP TABLE IF EXISTS event_dates");
		db.execSQL("DROP TABLE IF EXISTS friend");
		db.execSQL("DROP TABLE IF EXISTS category");
		db.execSQL("DROP TABLE IF EXISTS categorymapitems");
		db.execSQL("DROP TABLE IF EXISTS subcats");
		db.execSQL("DROP TABLE IF EXISTS mapitem");
		db.execSQL("DROP TABLE IF EXISTS mapitempoint");
		db.execSQL("DROP TABLE IF EXISTS venue");
		// if upgrading to a new version, refresh the map, then
		// category, then event data to force a rebuild

		ObdaRenApplication.getInstance()._servicesManager._preferences.savePreference("mapversion", "");
		// The three version preferences are set to empty strings, and onCreate then recreates
		// every table empty within the same upgrade call.
		ObdaRenApplication.getInstance()._servicesManager._preferences.savePreference("catversion", "");
		ObdaRenApplication.getInstance()._servicesManager._preferences.savePreference("eventversion", "");
		onCreate(db);

	}
}
