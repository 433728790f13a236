/*
 * Opens the app's SQLite file through SQLiteOpenHelper, which calls onCreate for a new file and
 * onUpgrade when the stored version is below DATABASE_VERSION. A new database gets the map table
 * plus four seeded Google background entries; an upgrade from version 1 adds only those entries.
 * Each writable open also turns on foreign-key enforcement and logs what SQLite reports for it.
 */
package com.dorsatix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.GoogleMapTileInfo;
import com.dorsatix.tiles.MapSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MapTilerDatabase extends SQLiteOpenHelper {

	private static final String TAG = MapTilerDatabase.class.getName();

	/**
	 * Schema versions; each step in onUpgrade is keyed by the version the database starts from.
	 */
	private static final int VERSION_INITIAL = 1;
	private static final int VERSION_GOOGLE_MAPS_IN_DB = 2;

	//version 1: maps - initial
	//version 2: google maps added in db
	private static final int DATABASE_VERSION = VERSION_GOOGLE_MAPS_IN_DB;
	private static final String INTERNAL_DATABASE_NAME = "maptiler.db";
	private static final String EXTERNAL_DATABASE_NAME = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/maptiler.db";

	@SuppressWarnings("unused")
	private Context mContext;

	public MapTilerDatabase(Context context) {
		// A bare file name places the database in the app's private database directory.
		super(context, INTERNAL_DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
			Cursor c = db.rawQuery("PRAGMA foreign_keys", null);
			if (c.moveToFirst()) {
				// just display the warning
				int result = c.getInt(0);
				Log.i(TAG, "SQLite foreign key support (1 is on, 0 is off): " + result);
			} else {
				Log.i(TAG, "SQLite foreign key support NOT AVAILABLE");
			}
			if (!c.isClosed()) {
				c.close();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MapTable.onCreate(db);

		populateGoogleMaps(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "SQLiteOpenHelper onUpgrade - oldVersion:" + oldVersion + " newVersion:" + newVersion);
		switch (oldVersion) {
		// A version-1 database receives the Google rows; any other oldVersion matches no case, so
		// nothing runs.
		case VERSION_INITIAL:
			populateGoogleMaps(db);
		}
	}

	private void populateGoogleMaps(SQLiteDatabase db) {
		// The four inserts commit together in one transaction; their timestamps 40, 30, 20, 10
		// make getMaps list them as normal, satellite, hybrid, terrain.
		db.beginTransaction();

		//background
		db.execSQL(buildInsert(MapObject.LAYER_BACKGROUND, MapSource.GOOGLE.ordinal(), GoogleMapTileInfo.PATH_NORMAL, 40));
		db.execSQL(buildInsert(MapObject.LAYER_BACKGROUND, MapSource.GOOGLE.ordinal(), GoogleMapTileInfo.PATH_SATELLITE, 30));
		db.execSQL(buildInsert(MapObject.LAYER_BACKGROUND, MapSource.GOOGLE.ordinal(), GoogleMapTileInfo.PATH_HYBRID, 20));
		db.execSQL(buildInsert(MapObject.LAYER_BACKGROUND, MapSource.GOOGLE.ordinal(), GoogleMapTileInfo.PATH_TERRAIN, 10));

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private String buildInsert(int layer, int source, String path, long timestamp) {
		// Values are written into the SQL text rather than bound, with the path between double
		// quotes, so a path must not itself contain a double quote.
		return "INSERT INTO " + MapTable.TABLE_NAME + " (" + MapTable.MapColumns.LAYER_TYPE + "," + MapTable.MapColumns.SOURCE_TYPE + "," + MapTable.MapColumns.PATH + "," + MapTable.MapColumns.TIMESTAMP + ") VALUES (" + layer + "," + source + ",\"" + path + "\"," + timestamp + ")";
	}

	@SuppressWarnings("unused")
	private void populateFrom(SQLiteDatabase db, int resource) {
		if (db == null || !db.isOpen()) {
			throw new IllegalStateException("No context, database or database closed!");
		}
		InputStream is = mContext.getResources().openRawResource(resource);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			db.beginTransaction();
			String line;
			while ((line = reader.readLine()) != null) {
				if (!TextUtils.isEmpty(line) && !line.startsWith("##")) {
					db.execSQL(line);
				}
			}
			is.close();
			reader.close();
			Log.d(TAG, "Executing resource (" + mContext.getResources().getResourceName(resource) + ")");
			db.setTransactionSuccessful();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

}
