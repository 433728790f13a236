/* Stand-in for Google Play services maps (com.google.android.gms.maps.model): options for a new
 * tile overlay (only its provider). Not the real library. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider mTileProvider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        mTileProvider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
