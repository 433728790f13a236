/*
 * Hosts a Google map whose view is wrapped in a LinearLayout and stacks up to two tile layers on
 * it: a background, which is either a Google map type or a tile source, and an overlay.
 * onTileSourceSelected records the chosen source per layer, clears the map when a tile layer
 * changes, and re-adds layers through showMap, which picks an MBTiles, TileJSON or URL renderer by
 * type. The camera position is saved to shared preferences in onPause and restored in onResume.
 * MBTiles providers are closed when the map is cleared or the fragment is destroyed.
 */
package com.dorsatix.map.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorsatix.model.MapObject;
import com.dorsatix.tileprovider.MapBoxOfflineTileProvider;
import com.dorsatix.tileprovider.TileJsonProvider;
import com.dorsatix.tiles.GoogleMapTileInfo;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.MbtileInfo;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.tiles.TileJsonTileInfo;
import com.dorsatix.tiles.UrlTileInfo;
import com.dorsatix.util.MTConstants;
import com.dorsatix.util.SherlockMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainMapFragment extends SherlockMapFragment
{

    private static final String LOG_TAG = MainMapFragment.class.getSimpleName();
    private LinearLayout ll;
    private View v;
    /**
     * Selected overlay source, kept so it can be re-added after the map is cleared for a
     * background change.
     */
    private TileInfo mOverlay;
    /**
     * Selected background source, a Google map type or a tile source; null when none is chosen.
     */
    private TileInfo mBackgroundOverlay;
    /**
     * Handle of the MBTiles overlay layer, used only to flush its tile cache when the alpha
     * changes.
     */
    private TileOverlay mMbTilesOveraly;
    private MapBoxOfflineTileProvider mProvider;
    private MapBoxOfflineTileProvider mProviderBg;
    /**
     * Last overlay alpha, 255 by default; applied to each new overlay provider so the setting
     * survives a layer switch.
     */
    private int mAlpha = 255;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The maps library must be initialized before camera updates from CameraUpdateFactory can
        // be built.
        int resultCode = MapsInitializer.initialize(getActivity());
        Log.d(LOG_TAG, "MapsInitializer - result: " + resultCode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        LinearLayout.LayoutParams vp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

        vp.setMargins(0, 0, 0, 0);
        ll = new LinearLayout(inflater.getContext());
        v = super.onCreateView(inflater, container, savedInstanceState);
        ll.addView(v, vp);
        // Walks the map view's hierarchy and clears the background of each SurfaceView found.
        setMapTransparent((ViewGroup) v);

        initMap();

        return ll;
    }

    public void setCamera(double latitude, double longitude, boolean animeted)
    {

        // Keeps the current zoom and changes only the target.
        float zoom = getMap().getCameraPosition().zoom;

        setCamera(latitude, longitude, zoom, animeted);
    }

    public void setCamera(double latitude, double longitude, float zoom, boolean animeted)
    {
        LatLng latlng = new LatLng(latitude, longitude);
        if (animeted)
        {
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
        }
        else
        {

            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
        }
    }

    public void moveCameraWithBearing(double latitude, double longitude, float bearing)
    {
        LatLng latlng = new LatLng(latitude, longitude);
        // Only target, bearing and zoom are set, so tilt falls back to the builder's default.
        CameraPosition pos = CameraPosition.builder().target(latlng).bearing(bearing)
                .zoom(getMap().getCameraPosition().zoom).build();
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    private void setMapTransparent(ViewGroup group)
    {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup)
            {
                // Recurses because a SurfaceView may sit several groups deep.
                setMapTransparent((ViewGroup) child);
            }
            else if (child instanceof SurfaceView)
            {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private void initMap()
    {
        if (getMap() != null)
        {
            UiSettings settings = getMap().getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setCompassEnabled(true);
            settings.setRotateGesturesEnabled(true);
            settings.setMyLocationButtonEnabled(false);
            getMap().setMyLocationEnabled(true);
            // No Google base tiles are drawn until a Google background is selected through
            // onTileSourceSelected.
            getMap().setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }

    public void setMapPadding(int left, int top, int right, int bottom)
    {
        if (getMap() != null)
        {
            getMap().setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = this.getActivity().getSharedPreferences(
                MTConstants.PREFS_NAME, Context.MODE_PRIVATE);

        // Defaults apply when nothing is saved yet: zoom 2 centered on latitude 47, longitude 0.
        // Coordinates are stored as floats, so some precision is lost on the way back.
        float zoom = prefs.getFloat(MTConstants.PREFS_ZOOM_LEVEL2, 2f);
        double latitude = prefs.getFloat(MTConstants.PREFS_LATITUDE, 47f);
        double longitude = prefs.getFloat(MTConstants.PREFS_LONGITUDE, 0);
        setCamera(latitude, longitude, zoom, false);
    }

    @Override
    public void onPause()
    {

        SharedPreferences prefs = this.getActivity().getSharedPreferences(
                MTConstants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        double[] latLon = getLatLonCenter();

        float zoom = getZoomLevel();

        edit.putFloat(MTConstants.PREFS_LATITUDE, (float) latLon[0]);
        edit.putFloat(MTConstants.PREFS_LONGITUDE, (float) latLon[1]);
        edit.putFloat(MTConstants.PREFS_ZOOM_LEVEL2, zoom);
        // commit writes synchronously, so the position is stored before the fragment pauses.
        edit.commit();

        super.onPause();
    }

    public void setAlpha(final int alpha) {
        // Without an MBTiles overlay provider the call does nothing and the alpha is not
        // remembered.
        if (mProvider != null) {
            mProvider.setAlpha(alpha);
            mAlpha = alpha;
            if (mMbTilesOveraly != null) {
                // Clearing the cache makes the map request tiles again, so tiles already drawn
                // pick up the new alpha.
                mMbTilesOveraly.clearTileCache();
            }
        }
    }

    public float getZoomLevel()
    {
        return getMap().getCameraPosition().zoom;
    }

    public void onTileSourceSelected(TileInfo info, int layer, boolean moveMap)
    {
        if (getMap() != null)
        {
            boolean refreshOverlay = false;

            // Example: switching the background from a Google map type to an MBTiles file clears
            // the map, removing the overlay too, sets map type NONE, stores and re-adds the new
            // background, then re-adds the overlay without moving the camera. Switching between
            // two Google map types clears nothing and only changes the map type.
            if(layer == MapObject.LAYER_BACKGROUND) {
                // Only a tile background needs the map cleared when it is removed.
                if (info == null  && mBackgroundOverlay!=null && mBackgroundOverlay.getType() != MapSource.GOOGLE)
                {
                    // Background tile layer removed: clear all layers
                    clearAll();
                    refreshOverlay = true;
                }
                else if (info != null) {
                    if ((mBackgroundOverlay != null && mBackgroundOverlay.getType() != MapSource.GOOGLE) || info.getType() != MapSource.GOOGLE) {
                        // A tile layer was or will be used as background: clear all layers
                        clearAll();
                        refreshOverlay = true;
                    }

                    if (info.getType() == MapSource.GOOGLE) {
                        setBackgroundMap(info);
                    }else{
                        getMap().setMapType(GoogleMap.MAP_TYPE_NONE);
                    }
                }
                mBackgroundOverlay = info;

            }
            else {
                // Any overlay change, including removal with a null info, clears both layers; the
                // background is re-added below.
                clearAll();
                refreshOverlay = true;
                mOverlay = info;
            }

            // A Google background passes through showMap with no effect, since its map type is
            // already set.
            if(mBackgroundOverlay!=null) {
                showMap(mBackgroundOverlay,MapObject.LAYER_BACKGROUND,false);
            }

            if(mOverlay!=null && refreshOverlay) {
                // The camera moves only when the overlay itself was chosen, never when it is just
                // re-added after a background change.
                boolean centerMap = moveMap && layer == MapObject.LAYER_OVERLAY;
                showMap(mOverlay,MapObject.LAYER_OVERLAY,centerMap);
            }
        }

    }

    private void showMap(TileInfo tileInfo, int layer, boolean centerMap) {
        // The type decides the cast, so a TileInfo whose type does not match its class throws
        // ClassCastException.
        if (tileInfo.getType() == MapSource.MBTILES)
        {
            showMBTileOverlay((MbtileInfo) tileInfo, centerMap, layer);

        }
        else if (tileInfo.getType() == MapSource.TILE_JSON)
        {
            showTileJsonOverlay((TileJsonTileInfo) tileInfo, centerMap);
        }
        else if (tileInfo.getType() == MapSource.URL)
        {
            showUrlOverlay((UrlTileInfo) tileInfo);
        }
    }

    private double[] getLatLonCenter()
    {
        double[] latlon = new double[2];
        LatLng center = getMap().getCameraPosition().target;
        latlon[0] = roundCoor(center.latitude);
        latlon[1] = roundCoor(center.longitude);

        return latlon;
    }

    private double roundCoor(double initialValue)
    {
        double round = 1000000;
        // Truncates toward zero at six decimals: 47.1234567 becomes 47123456.7, cast to 47123456,
        // then 47.123456. Values up to 180 times 1,000,000 fit in an int.
        return (int) (initialValue * round) / round;
    }

    private void showUrlOverlay(TileInfo info)
    {
        TileOverlayOptions opts = new TileOverlayOptions();
        // The source string is passed as the tile URL to the same provider class used for
        // TileJSON; no handle is kept, so only clearAll removes this layer.
        TileJsonProvider provider = new TileJsonProvider(info.getSource());
        opts.tileProvider(provider);
        getMap().addTileOverlay(opts);
    }

    private void showTileJsonOverlay(TileJsonTileInfo tileJsonTileInfo, boolean move)
    {
        TileOverlayOptions opts = new TileOverlayOptions();
        TileProvider provider = new TileJsonProvider(tileJsonTileInfo.getmTileUrl());
        opts.tileProvider(provider);
        getMap().addTileOverlay(opts);
        if (move && tileJsonTileInfo.getBounds() != null)
        {
            // Centers on the bounds one zoom level above the source's minimum.
            setCamera(tileJsonTileInfo.getBounds().getCenterLatitude(),
                    tileJsonTileInfo.getBounds().getCenterLongitude(), tileJsonTileInfo.getMinZoom() + 1, true);
        }
    }

    private void showMBTileOverlay(MbtileInfo info, boolean adjustCamera, int layer)
    {
        File file = info.getFile();
        TileOverlayOptions opts = new TileOverlayOptions();
        if(layer == MapObject.LAYER_OVERLAY) {
            // On the onTileSourceSelected path, clearAll has already closed the previous provider
            // before this replacement.
            mProvider = new MapBoxOfflineTileProvider(file);

            mProvider.setAlpha(mAlpha);
            opts.tileProvider(mProvider);
            mMbTilesOveraly =  getMap().addTileOverlay(opts);
        } else {
            // Background tiles get no alpha and no layer handle; only clearing the map removes
            // them.
            mProviderBg = new MapBoxOfflineTileProvider(file);
            opts.tileProvider(mProviderBg);
            getMap().addTileOverlay(opts);
        }
        if (info.getBounds() != null && adjustCamera)
            setCamera(info.getBounds().getCenterLatitude(), info.getBounds().getCenterLongitude(), info.getMinZoom() + 1, true);
    }

    /**
     * Copies the asset map/<pathName> into the app cache directory, overwriting any existing copy,
     * and returns that file; any I/O failure is rethrown with the original as its cause.
     */
    public static File getRobotCacheFile(Context context, String pathName) throws IOException
    {
        File cacheFile = new File(context.getCacheDir(), pathName);
        try
        {
            InputStream inputStream = context.getAssets().open("map/" + pathName);
            try
            {
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                try
                {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; with a non-empty
                    // buffer it never returns 0.
                    while ((len = inputStream.read(buf)) > 0)
                    {
                        outputStream.write(buf, 0, len);
                    }
                } finally
                {
                    // The nested finally blocks close each stream even when copying fails part
                    // way.
                    outputStream.close();
                }
            } finally
            {
                inputStream.close();
            }
        } catch (IOException e)
        {
            throw new IOException("Could not open file", e);
        }
        return cacheFile;
    }

    private boolean clearAll()
    {
        GoogleMap map = getMap();
        if (map == null)
        {
            // Without a map nothing is cleared and the providers stay open.
            return false;
        }
        // Removes every tile overlay, background and overlay alike, so callers must re-add
        // whatever should remain.
        map.clear();
        mMbTilesOveraly = null;
        closeProvider(mProvider);
        closeProvider(mProviderBg);
        return true;
    }

    private void closeProvider(MapBoxOfflineTileProvider provider) {
        if(provider!=null){
            provider.close();
        }
    }

    private void setBackgroundMap(TileInfo info)
    {
        // Valid only for GOOGLE-type sources, whose info is a GoogleMapTileInfo carrying a
        // GoogleMap map type constant.
        int mapType = ((GoogleMapTileInfo) info).getMapType();
        getMap().setMapType(mapType);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

    }
    @Override
    public void onDestroy()
    {
        // Closes both MBTiles providers when the fragment goes away, as clearAll does on a layer
        // change.
        closeProvider(mProvider);
        closeProvider(mProviderBg);
        super.onDestroy();
    }

}
