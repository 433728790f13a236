/*
 * Base type for map list items: subclasses supply title, subtitle, source, thumbnail and source
 * kind, while this class holds the stored id and timestamp and rebuilds the right subclass from a
 * stored MapObject.
 */
package com.dorsatix.tiles;

import android.graphics.Bitmap;

import com.dorsatix.model.MapDetail;
import com.dorsatix.model.MapObject;

import java.io.File;

public abstract class TileInfo {

    private long id, timestamp;

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public static TileInfo buildFromMapObject(MapObject map) {
        TileInfo info = null;

        // Only GOOGLE, MBTILES and URL entries are rebuilt; any other source gives null, and a
        // null source makes the switch throw NullPointerException.
        switch (map.getMapSource()) {
            case GOOGLE:
                info = new GoogleMapTileInfo(map.getPath());
                break;
            case MBTILES:
                File f = new File(map.getPath());

                // A stored file that no longer exists on disk yields null instead of an item.
                if (!f.exists()) return null;

                info = new MbtileInfo(f);
                break;
            case URL:
                info = new UrlTileInfo(map.getPath());
                break;
        }

        // Id and timestamp are copied only when an item was built.
        if (info != null) {
            info.setId(map.getId());
            info.setTimestamp(map.getTimestamp());
        }

        return info;
    }

    public abstract String getTitle();

    public abstract String getSubTitle();

    public abstract String getSource();

    public abstract Bitmap getThumbnail();

    public abstract MapSource getType();

    /**
     * Subclasses that do not override this return an empty MapDetail.
     */
    public MapDetail getMapDetail() {
        return new MapDetail();
    }
}
