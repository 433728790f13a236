/* Stand-in for Google Play services maps (com.google.android.gms.maps.model): supplies tiles
 * for a tile overlay. Not the real library. */
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when there is no tile at the given coordinates. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
