/*
 * Names the kinds of map source an entry can come from; each TileInfo subclass reports one of
 * these.
 */
package com.dorsatix.tiles;

public enum MapSource {
    TILE_JSON, MBTILES, DROPBOX, NONE, GOOGLE, URL
}
