/*
 * Declares camera control, center and zoom reads, alpha changes and per-layer tile source
 * selection for a map.
 */
package com.dorsatix;

import com.dorsatix.tiles.TileInfo;

public interface MapFragmentController {

    public void setCamera(double lat, double lon, int zoomLevel);

    public double[] getLatLonCenter();

    public int getZoomLevel();

    public void onAlphaChanged(int alpha);

    public void onTileSourceSelected(TileInfo tileInfo, int layerType);
}
