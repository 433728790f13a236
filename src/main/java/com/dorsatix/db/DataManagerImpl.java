/*
 * Implements the map store on one SQLite database opened in the constructor through
 * MapTilerDatabase; each public operation is passed straight to a MapDao built on that same
 * connection. The database handle and the DAO are created together in openDb, so a reopen replaces
 * both and the DAO is never left on an old handle.
 */
package com.dorsatix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;

import java.util.List;

public class DataManagerImpl implements DataManager {

	@SuppressWarnings("unused")
	private static final String TAG = DataManagerImpl.class.getName();
	
	private SQLiteDatabase db;
	private Context context;
	private MapDao mMapDao;
	private MapTilerDatabase mMapTilerDatabase;
	
	public DataManagerImpl(Context context) {
		this.context = context;
		this.mMapTilerDatabase = new MapTilerDatabase(this.context);
		// getWritableDatabase creates or upgrades the schema on first use, running
		// MapTilerDatabase.onCreate or onUpgrade before any query here.
		openDb();
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}
	
	private void openDb() {
		db = mMapTilerDatabase.getWritableDatabase();
		// MapDao compiles its insert statement against this handle, so it must be rebuilt whenever
		// db is replaced.
		mMapDao = new MapDao(db);
	}
	
	@SuppressWarnings("unused")
	private void closeDb() {
		if (db.isOpen()) {
			db.close();
		}
	}
	
	@SuppressWarnings("unused")
	private void resetDb() {
		closeDb();
		// resetDb waits 500 ms between closing and reopening; openDb then replaces both db and
		// mMapDao.
		SystemClock.sleep(500);
		openDb();
	}
	
	@Override
	public List<MapObject> getMaps(int layerType, MapSource mapSource) {
		return mMapDao.getMaps(layerType, mapSource);
	}

	@Override
	public long saveMap(MapObject map) {
		return mMapDao.save(map);
	}

	@Override
	public void updateMap(MapObject map) {
		mMapDao.update(map);		
	}

	@Override
	public void deleteMap(long id) {
		mMapDao.delete(id);
	}
	
	@Override
	public MapObject getMap(long id) {
		return mMapDao.getMap(id);
	}

	@Override
	public void updateTimestamp(long id, long timestamp) {
		mMapDao.updateTimestamp(id, timestamp);
	}

	@Override
	public void changeLayer(long id, int layerType) {
		mMapDao.changeLayer(id, layerType);
	}
}
