/* Stand-in for Google Play services maps (com.google.android.gms.maps.model): one map tile's
 * size and encoded image bytes. Not the real library. */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
