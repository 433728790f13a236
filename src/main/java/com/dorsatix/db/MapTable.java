/*
 * Holds the map table's name and column names and the DDL that creates it;
 * MapTilerDatabase.onCreate calls onCreate here when a new database file is made.
 */
package com.dorsatix.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Maps database table
 */
public class MapTable {

	// table name
	public static final String TABLE_NAME = "map";
	
	public static void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// _ID comes from BaseColumns; as INTEGER PRIMARY KEY it is the rowid, so SQLite assigns it
		// when an insert leaves it out, as MapDao.save and the seeded inserts both do.
		builder.append(MapColumns._ID + " INTEGER PRIMARY KEY, ");
		builder.append(MapColumns.PATH + " TEXT NOT NULL, ");
		builder.append(MapColumns.SOURCE_TYPE + " INTEGER, ");
		builder.append(MapColumns.LAYER_TYPE + " INTEGER, ");
		builder.append(MapColumns.TIMESTAMP + " INTEGER);");
		db.execSQL(builder.toString());
	}
	
	// table columns
	public static class MapColumns implements BaseColumns {
		public static final String PATH = "path";
		public static final String SOURCE_TYPE = "source_type";
		public static final String LAYER_TYPE = "layer_type";
		public static final String TIMESTAMP = "timestamp";
	}
	
}
