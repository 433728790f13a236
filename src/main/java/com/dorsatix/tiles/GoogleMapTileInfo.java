/*
 * Describes one Google map type as a list item. The constructor turns a stored path string into a
 * GoogleMap type constant once, and every other method derives its title, detail, thumbnail
 * resource or source string from that single int. getMapType hands the constant to code that
 * applies it to a map.
 */
package com.dorsatix.tiles;

import android.graphics.Bitmap;

import com.dorsatix.R;
import com.dorsatix.model.MapDetail;
import com.google.android.gms.maps.GoogleMap;

public class GoogleMapTileInfo extends TileInfo {

    /**
     * Path strings the constructor recognises, each mapped to one GoogleMap type.
     */
    public static final String PATH_NORMAL = "normal";
    public static final String PATH_SATELLITE = "satellite";
    public static final String PATH_TERRAIN = "terrain";
    public static final String PATH_HYBRID = "hybrid";

    private int mType;

    /**
     * Any other path, including null, falls back to the normal type, because equals is called on
     * the constant rather than on the argument.
     */
    public GoogleMapTileInfo(String path) {
        int type = GoogleMap.MAP_TYPE_NORMAL;

        if (PATH_NORMAL.equals(path)) {
            type = GoogleMap.MAP_TYPE_NORMAL;
        } else if (PATH_HYBRID.equals(path)) {
            type = GoogleMap.MAP_TYPE_HYBRID;
        } else if (PATH_SATELLITE.equals(path)) {
            type = GoogleMap.MAP_TYPE_SATELLITE;
        } else if (PATH_TERRAIN.equals(path)) {
            type = GoogleMap.MAP_TYPE_TERRAIN;
        }

        mType = type;
    }

    @Override
    public String getTitle() {
        String title = "";

        // The constructor only ever picks normal, hybrid, satellite or terrain, so those are the
        // titles that appear for items built from a path.
        switch (mType) {
            case GoogleMap.MAP_TYPE_HYBRID:
                title = "Hybrid";
                break;
            case GoogleMap.MAP_TYPE_NONE:
                title = "NONE";
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
                title = "Normal";
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                title = "Satellite";
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                title = "Terrain";
                break;
        }

        return title;

    }

    @Override
    public MapDetail getMapDetail() {
        MapDetail mapDetail = new MapDetail();
        mapDetail.setAttribution("Google");
        mapDetail.setName(getTitle());
        mapDetail.setDescription("Google Map\nType: " + getTitle());
        // Terrain is capped at zoom 15 and the other types at 21; every type starts at zoom 2.
        mapDetail.setMaxZoom(mType == GoogleMap.MAP_TYPE_TERRAIN ? 15 : 21);
        mapDetail.setMinZoom(2);

        return mapDetail;
    }

    @Override
    public String getSubTitle() {
        return "Online";
    }

    @Override
    public String getSource() {
        // The source is the numeric type constant as text, not the path string the constructor
        // received.
        return String.valueOf(mType);
    }

    public int getThumbnailResource() {
        // -1 is returned only for a type not covered by the cases below.
        int resid = -1;

        switch (mType) {
            case GoogleMap.MAP_TYPE_HYBRID:
                resid = R.drawable.thumb_hybrid;
                break;
            case GoogleMap.MAP_TYPE_NONE:
                resid = R.drawable.ic_menu_offline;
                break;
            case GoogleMap.MAP_TYPE_NORMAL:
                resid = R.drawable.thumb_normal;
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                resid = R.drawable.thumb_satellite;
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                resid = R.drawable.thumb_terrain;
                break;
        }

        return resid;
    }

    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    @Override
    public MapSource getType() {
        return MapSource.GOOGLE;
    }

    public int getMapType() {
        return mType;
    }
}
