/* Stand-in for Google Play services maps (com.google.android.gms.maps.model): a tile layer on a
 * GoogleMap, holding its provider. Not the real library. */
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider mTileProvider;

    public TileOverlay(TileProvider provider) {
        mTileProvider = provider;
    }

    /** The stand-in keeps no tile cache, so there is nothing to clear. */
    public void clearTileCache() {
    }

    /** Test-readable: the provider this overlay draws from. Not in the real API. */
    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
