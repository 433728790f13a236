/*
 * Holds one stored map entry: its source kind, the path or key that locates it, a layer code and a
 * timestamp, all set through a constructor or setters without checks. TileInfo.buildFromMapObject
 * reads the source, path, id and timestamp to rebuild a displayable list item.
 */
package com.dorsatix.model;

import com.dorsatix.tiles.MapSource;

public class MapObject {

    /**
     * Values for layerType; nothing in this class checks that a stored code is one of these three.
     */
    public final static int LAYER_ALL = 2;
    public final static int LAYER_BACKGROUND = 1;
    public final static int LAYER_OVERLAY = 0;

    private long id;

    private MapSource mapSource;

    private String path;

    private int layerType;

    private long timestamp;

    public MapObject(){}

    /**
     * Leaves id at 0, so the id has to be given afterwards through setId.
     */
    public MapObject(MapSource mapSource, String path, int layerType, long timestamp){
        this.mapSource = mapSource;
        this.path = path;
        this.layerType = layerType;
        this.timestamp = timestamp;

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MapSource getMapSource() {
        return mapSource;
    }

    public void setMapSource(MapSource mapSource) {
        this.mapSource = mapSource;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLayerType() {
        return layerType;
    }

    public void setLayerType(int layerType) {
        this.layerType = layerType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
