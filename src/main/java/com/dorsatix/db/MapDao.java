/*
 * Reads and writes rows of the map table on a single SQLiteDatabase handle supplied by the caller.
 * Inserts reuse one statement compiled in the constructor, updates and deletes go through
 * ContentValues with the id bound as an argument, and both reads turn rows into MapObject through
 * buildEntityFromCursor, which expects the five columns in the fixed order id, path, source,
 * layer, timestamp. The map source is stored as its enum ordinal and read back by indexing
 * MapSource.values(), so reordering that enum changes the meaning of stored rows.
 */
package com.dorsatix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorsatix.db.MapTable.MapColumns;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;

import java.util.ArrayList;
import java.util.List;

public class MapDao {
	
	private static final String INSERT = "insert into " + MapTable.TABLE_NAME + "(" + MapColumns.PATH
			+ ", " + MapColumns.SOURCE_TYPE + "," + MapColumns.LAYER_TYPE + "," + MapColumns.TIMESTAMP
			+ ") values (?,?,?,?)";

	private SQLiteDatabase db;
	private SQLiteStatement insertStatement;
	
	public MapDao(SQLiteDatabase db) {
		this.db = db;
		this.insertStatement = this.db.compileStatement(INSERT);
	}
	
	public long save(MapObject entity) {
		// The statement is shared across calls, so values bound by the previous save are cleared
		// first.
		insertStatement.clearBindings();
		insertStatement.bindString(1, entity.getPath());
		insertStatement.bindLong(2, entity.getMapSource().ordinal());
		insertStatement.bindLong(3, entity.getLayerType());
		insertStatement.bindLong(4, entity.getTimestamp());
		// Returns the new row id, which SQLite assigns because _ID is omitted from the insert;
		// Android reports -1 when the insert fails.
		return insertStatement.executeInsert();
	}
	
	public void update(MapObject entity) {
		ContentValues values = new ContentValues();
		values.put(MapColumns.PATH, entity.getPath());
		values.put(MapColumns.SOURCE_TYPE, entity.getMapSource().ordinal());
		values.put(MapColumns.LAYER_TYPE, entity.getLayerType());
		values.put(MapColumns.TIMESTAMP, entity.getTimestamp());
		// Overwrites all four data columns of the row whose id matches; an unknown id changes zero
		// rows and raises nothing.
		db.update(MapTable.TABLE_NAME, values, MapColumns._ID + " = ?", new String[] { String.valueOf(entity.getId()) });
	}
	
	public void delete(long id) {
		db.delete(MapTable.TABLE_NAME, MapColumns._ID + " = ?", new String[] { String.valueOf(id) });
	}
	
	public List<MapObject> getMaps(int layerType, MapSource mapSource) {
		List<MapObject> maps = new ArrayList<MapObject>();
		
		String sql = "select " + MapColumns._ID + ", " + MapColumns.PATH + ", " + MapColumns.SOURCE_TYPE + ", " + MapColumns.LAYER_TYPE + ", " + MapColumns.TIMESTAMP + " from " + MapTable.TABLE_NAME;
		// 1 - background, 0 - overlay
		if (layerType == MapObject.LAYER_BACKGROUND || layerType == MapObject.LAYER_OVERLAY) {
			// Only the two known layer values filter by layer; any other layerType returns both
			// layers. Example: layerType LAYER_BACKGROUND with MapSource.GOOGLE gives "where
			// layer_type = <background> and source_type = <GOOGLE ordinal>".
			sql += " where " + MapColumns.LAYER_TYPE + " = " + layerType;
			if (mapSource != null) {
				sql += " and " + MapColumns.SOURCE_TYPE + " = " + mapSource.ordinal();
			}
		} else {
			if (mapSource != null) {
				// With an unknown layerType and a null mapSource no where clause is added, so
				// every row is returned.
				sql += " where " + MapColumns.SOURCE_TYPE + " = " + mapSource.ordinal();
			}
		}
		// Newest first; the seeded Google rows rely on this order through their timestamps.
		sql += " ORDER BY " + MapColumns.TIMESTAMP + " DESC";
		
		Cursor c = db.rawQuery(sql, null);
		// An empty result leaves the list empty rather than null.
		if (c.moveToFirst()) {
			do {
				MapObject map = buildEntityFromCursor(c);
				maps.add(map);
			} while (c.moveToNext());
		}
		if (!c.isClosed()) {
			c.close();
		}
		
		return maps;
	}
	
	public void updateTimestamp(long id, long timestamp) {
		ContentValues values = new ContentValues();
		values.put(MapColumns.TIMESTAMP, timestamp);
		db.update(MapTable.TABLE_NAME, values, MapColumns._ID + " = ?", new String[] { String.valueOf(id) });

	}
	
	public void changeLayer(long id, int layerType) {
		ContentValues values = new ContentValues();
		values.put(MapColumns.LAYER_TYPE, layerType);
		db.update(MapTable.TABLE_NAME, values, MapColumns._ID + " = ?", new String[] { String.valueOf(id) });
	}
	
	public MapObject getMap(long id) {
		MapObject map = null;
		String sql = "select " + MapColumns._ID + ", " + MapColumns.PATH + ", " + MapColumns.SOURCE_TYPE + ", " + MapColumns.LAYER_TYPE + ", " + MapColumns.TIMESTAMP + " from " + MapTable.TABLE_NAME + " where " + MapColumns._ID + " = " + id;
		Cursor c = db.rawQuery(sql, null);
		// No matching row leaves map null, so callers must handle a null result.
		if (c.moveToFirst()) {
			map = buildEntityFromCursor(c);
		}
		if (!c.isClosed()) {
			c.close();
		}
		return map;
	}
	
	private MapObject buildEntityFromCursor(Cursor c) {
		MapObject map = null;
		
		if (c != null) {
			map = new MapObject();
			map.setId(c.getLong(0));
			map.setPath(c.getString(1));
			// A stored ordinal outside the current MapSource range throws
			// ArrayIndexOutOfBoundsException.
			map.setMapSource(MapSource.values()[c.getInt(2)]);
			map.setLayerType(c.getInt(3));
			map.setTimestamp(c.getLong(4));
		}
		
		return map;
	}
	
}
