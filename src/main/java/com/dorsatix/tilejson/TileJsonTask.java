/*
 * Downloads the document of each TILE_JSON map on a background thread, parses it into a
 * TileJsonTileInfo, and on the main thread passes the resulting info-to-layer map to the listener.
 * doInBackground visits the maps in list order; fetch reads the whole response as text and
 * buildTileInfo insists on a non-empty tiles array. Each map fails on its own: its exception is
 * logged and the loop moves on. The listener therefore always gets a map, which is empty when no
 * document could be used.
 */
package com.dorsatix.tilejson;

import android.os.AsyncTask;
import android.util.Log;

import com.dorsatix.TileJsonFormatException;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.TileJsonTileInfo;
import com.dorsatix.util.Bounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the TileJSON document of each TILE_JSON map and hands the built infos, each with its
 * layer type, to the listener. A map whose document cannot be fetched or has no tiles is skipped.
 */
public class TileJsonTask extends AsyncTask<Void, Void, Map<TileJsonTileInfo, Integer>> {

    private static final String TAG = TileJsonTask.class.getName();

    private OnTileJsonTaskFinishedListener mListener;
    private List<MapObject> mMaps;

    public interface OnTileJsonTaskFinishedListener {
        public void onTileJsonTaskFinished(Map<TileJsonTileInfo, Integer> loadedTileJsonMap);
    }

    public TileJsonTask(OnTileJsonTaskFinishedListener listener, List<MapObject> maps) {
        mListener = listener;
        mMaps = maps;
    }

    @Override
    protected Map<TileJsonTileInfo, Integer> doInBackground(Void... params) {
        // A HashMap, so the listener sees entries in no particular order, not in the order of
        // mMaps.
        Map<TileJsonTileInfo, Integer> infos = new HashMap<TileJsonTileInfo, Integer>();
        for (MapObject map : mMaps) {
            try {
                // fetch runs before buildTileInfo, and put comes last, so a map that throws at
                // either step adds no entry.
                infos.put(buildTileInfo(map, fetch(map.getPath())), map.getLayerType());
            } catch (IOException e) {
                Log.e(TAG, "TileJSON not loaded: " + map.getPath(), e);
            } catch (JSONException e) {
                Log.e(TAG, "TileJSON not readable: " + map.getPath(), e);
            } catch (TileJsonFormatException e) {
                Log.e(TAG, "TileJSON without tiles: " + map.getPath(), e);
            }
        }
        return infos;
    }

    @Override
    protected void onPostExecute(Map<TileJsonTileInfo, Integer> result) {
        // Runs on the main thread once doInBackground returns; the listener is called with the map
        // even when it is empty.
        mListener.onTileJsonTaskFinished(result);
    }

    /**
     * The path is opened directly as a URL, so it must carry a scheme that java.net.URL accepts.
     */
    private static String fetch(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies the body in chunks of up to 4096 bytes until read reports no more data.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading or decoding throws; a failure in openStream
            // happens before the try, so there is then nothing to close.
            in.close();
        }
    }

    private static TileJsonTileInfo buildTileInfo(MapObject map, String document)
            throws JSONException, TileJsonFormatException {
        JSONObject json = new JSONObject(document);
        // optJSONArray yields null when the key is absent or not an array. For example,
        // {"name":"No Tiles"} ends in TileJsonFormatException and is skipped by doInBackground.
        JSONArray tiles = json.optJSONArray("tiles");
        if (tiles == null || tiles.length() == 0) {
            throw new TileJsonFormatException("No tiles in " + map.getPath());
        }
        TileJsonTileInfo info = new TileJsonTileInfo(map.getPath());
        info.setId(map.getId());
        info.setTimestamp(map.getTimestamp());
        // Only the first template of the tiles array is kept; any further entries are ignored.
        info.setTileUrl(tiles.getString(0));
        // The null fallback leaves these text fields null when the document lacks them.
        info.setName(json.optString("name", null));
        info.setDescription(json.optString("description", null));
        info.setAttribution(json.optString("attribution", null));
        info.setFormat(json.optString("format", null));
        // Passing the current value as the default means a document without minzoom or maxzoom
        // keeps whatever the info already holds.
        info.setMinZoom(json.optInt("minzoom", info.getMinZoom()));
        info.setMaxZoom(json.optInt("maxzoom", info.getMaxZoom()));
        JSONArray bounds = json.optJSONArray("bounds");
        // Bounds are taken only from an array of exactly four numbers, passed to Bounds in array
        // order; any other length leaves the bounds unset.
        if (bounds != null && bounds.length() == 4) {
            info.setBounds(new Bounds(bounds.getDouble(0), bounds.getDouble(1),
                    bounds.getDouble(2), bounds.getDouble(3)));
        }
        return info;
    }
}
