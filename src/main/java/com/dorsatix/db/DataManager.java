/*
 * Declares the storage operations for saved map records, keyed by a long id, with lookups filtered
 * by layer type and map source and partial updates of a record's timestamp or layer.
 */
package com.dorsatix.db;

import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;

import java.util.List;

public interface DataManager {

	public List<MapObject> getMaps(int layerType, MapSource mapSource);
	
	public long saveMap(MapObject map);

	public void updateMap(MapObject map);

	public void deleteMap(long mapId);

	public MapObject getMap(long mapId);

	public void updateTimestamp(long id, long timestamp);

	public void changeLayer(long id, int layerType);
	
}
