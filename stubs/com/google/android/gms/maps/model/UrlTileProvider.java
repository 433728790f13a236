/* Stand-in for Google Play services maps (com.google.android.gms.maps.model): a TileProvider
 * that fetches each tile's bytes from a URL. Not the real library. */
package com.google.android.gms.maps.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    private final int mWidth;
    private final int mHeight;

    public UrlTileProvider(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** The tile's URL, or null when there is no tile there. */
    public abstract URL getTileUrl(int x, int y, int zoom);

    /** Reads the whole of the tile's URL; NO_TILE when there is no URL or reading fails. */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try (InputStream in = url.openStream()) {
            return new Tile(mWidth, mHeight, in.readAllBytes());
        } catch (IOException e) {
            return NO_TILE;
        }
    }
}
