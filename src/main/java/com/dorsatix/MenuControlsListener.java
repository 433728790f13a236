/*
 * Overlay and background selection callbacks, each with and without a refresh flag, plus access to
 * the tile holder that supplies the map lists.
 */
package com.dorsatix;

import com.dorsatix.tiles.TileInfo;

/**
 * Implement in Activity that host {@link LargeMenuFragment}
 *
 */
public interface MenuControlsListener {

    public void onOverlaySelected(TileInfo tileInfo, boolean refreshAdapter);

    public void onBackgroundSelected(TileInfo tileInfo, boolean refreshAdapter);

    public void onOverlaySelected(TileInfo tileInfo);

    public void onBackgroundSelected(TileInfo tileInfo);

    public TileHolder getTileHolder();
}
