/*
 * Shared keys and codes for the app's saved settings: one preferences file name, plus keys for the
 * chosen tile sources and their types, the location and compass toggles, the last camera
 * longitude, latitude and zoom, the last selected layer ids and a stored tile JSON array.
 */
package com.dorsatix.util;

public class MTConstants {

    /**
     * Integer codes that go with the overlay and background tile-type keys below.
     */
    public static final int TILE_TYPE_OVERLAY = 0;
    public static final int TILE_TYPE_BACKGROUND = 1;

    public static final String PREFS_NAME = "com.dorsatix.prefs";

    public static final String PREFS_BACKGROUND_TILE_SOURCE = "backgroundtilesource";

    public static final String PREFS_OVERLAY_TILE_SOURCE = "overlaytilesource";
    public static final String PREFS_TILE_SOURCE = "tilesource";

    public static final String PREFS_BACKGROUND_TILE_TYPE = "backgroundtiletype";
    public static final String PREFS_OVERLAY_TILE_TYPE = "overlaytiletype";

    public static final String PREFS_SHOW_LOCATION = "showLocation";

    public static final String PREFS_SHOW_COMPASS = "showCompass";

    public static final String PREFS_LONGITUDE = "longitude";
    public static final String PREFS_LATITUDE = "latitude";
    public static final String PREFS_ZOOM_LEVEL2 = "zoomLevel2";

    public static final String PREFS_LAST_OVERLAY_ID = "lastOverlayId";
    public static final String PREFS_LAST_BACKGROUND_ID = "p_lastBackgroundId";
    public static final String PREF_TILE_JSON_ARRAY = "TileJsonArray";
}
