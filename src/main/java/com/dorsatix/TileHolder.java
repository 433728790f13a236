/*
 * Keeps the overlay and background lists of map entries, rebuilds them from stored map records,
 * assets, TileJSON sources and Dropbox, and tracks the selected entry of each. A refresh refills
 * the lists synchronously, then starts a TileJSON task. That task's finish callback adds its
 * results and requests a Dropbox listing. The listing callback adds Dropbox entries and only then
 * reports onRefreshEnd. While the lists are rebuilt, an awaited id (the last-used map from
 * preferences, or one set by setNewAwaiting…) is compared with each added entry and becomes the
 * selection once found.
 */
package com.dorsatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorsatix.dropbox.DropboxHandler;
import com.dorsatix.dropbox.DropboxListener;
import com.dorsatix.model.MapObject;
import com.dorsatix.tilejson.TileJsonTask;
import com.dorsatix.tiles.DropBoxTileInfo;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.MbtileInfo;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.tiles.TileJsonTileInfo;
import com.dorsatix.util.MTConstants;
import com.dorsatix.util.Notifier;
import com.dropbox.client2.DropboxAPI;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TileHolder implements DropboxListener, TileJsonTask.OnTileJsonTaskFinishedListener {
    private static final String TAG = TileHolder.class.getName();
    private List<TileInfo> mOverlayList;
    private List<TileInfo> mBackgroundMapList;
    private Context mContext;
    private OnOverlayListChangedListener mOnOverlayListChangedListener;
    private Notifier mNotifier;
    private TileInfo mSelectedOverlay;
    private TileInfo mSelectedBackground;
    /**
     * True while the awaited overlay id has not yet turned up in a rebuilt list;
     * notifyAwaitingOverlayFound clears it.
     */
    private boolean mWaitingForOverlay;
    private long mAwaitingOveralyId;
    private long mAwaitingBackgroundId;
    /**
     * Stays true after the awaited overlay is found, until the UI calls awaitingOverlaySelected to
     * confirm it applied the selection; read through shouldUseAwaitingOverlay.
     */
    private boolean mSelectLastUsedOverlay;
    private boolean mSelectLastUsedBackground;
    /**
     * Flag of the refresh in progress, handed to onRefreshEnd; true only for refreshes started by
     * setNewAwaitingOverlayId or setNewAwaitingBackgroundId.
     */
    private boolean mNewMap;
    private boolean mWaitingForBackground;
    private TileJsonTask mTileJsonTask;

    public TileHolder(Context context,
            OnOverlayListChangedListener onOverlayListChangedListener) {
        this.mContext = context;
        this.mOnOverlayListChangedListener = onOverlayListChangedListener;

        // The last-used ids are read before the first refresh below, so that refresh can select
        // them; the lists must exist before the Dropbox callback and the refresh fill them.
        findLastUsedOverlay();
        findLastUsedBackground();

        this.mOverlayList = new ArrayList<TileInfo>();
        this.mBackgroundMapList = new ArrayList<TileInfo>();

        // Registers on the app-wide Dropbox handler, so listing, download, upload and delete
        // results come back to this holder.
        getDropboxHandler().setCallback(this);

        refreshOverlays();
    }

    public DropboxHandler getDropboxHandler() {
        return CartaBossyApp.getInstance().getDropboxHandler();
    }

    public void setOnOverlayListChangedListener(OnOverlayListChangedListener listener) {
        this.mOnOverlayListChangedListener = listener;
    }

    public void setNotifier(Notifier notifier) {
        mNotifier = notifier;
    }

    private void showNotification(String message) {
        if (mNotifier != null) {
            mNotifier.showNotification(message);
        }
    }

    /**
     * Arms the overlay wait only if the stored id names an existing overlay-layer record;
     * otherwise both flags are cleared and refreshes select nothing.
     */
    private void findLastUsedOverlay() {
        SharedPreferences prefs = mContext.getSharedPreferences(
                MTConstants.PREFS_NAME, Context.MODE_PRIVATE);
        long id = prefs.getLong(MTConstants.PREFS_LAST_OVERLAY_ID, -1);
        MapObject mapObject = CartaBossyApp.getInstance().getDataManager().getMap(id);
        if (mapObject == null || mapObject.getLayerType() != MapObject.LAYER_OVERLAY) {
            mWaitingForOverlay = false;
            mSelectLastUsedOverlay = false;
            return;
        }
        mWaitingForOverlay = true;
        mSelectLastUsedOverlay = true;
        mAwaitingOveralyId = id;
    }

    /**
     * Unlike the overlay case, the default id -101 arms the wait whatever the record lookup
     * returns, so a first start still selects the default map; any other id must name a stored
     * background-layer record.
     */
    private void findLastUsedBackground() {
        SharedPreferences prefs = mContext.getSharedPreferences(
                MTConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // -101 stands for the default Google background map
        long id = prefs.getLong(MTConstants.PREFS_LAST_BACKGROUND_ID, -101L);

        MapObject mapObject = CartaBossyApp.getInstance().getDataManager().getMap(id);
        if (id != -101L
                && (mapObject == null || mapObject.getLayerType() != MapObject.LAYER_BACKGROUND)) {
            mWaitingForBackground = false;
            mSelectLastUsedBackground = false;
            return;
        }

        mWaitingForBackground = true;
        mSelectLastUsedBackground = true;
        mAwaitingBackgroundId = id;
    }

    /**
     * Arms the wait and rebuilds with newMap true, so the entry is selected as soon as the rebuild
     * adds it and onRefreshEnd reports a new map.
     */
    public void setNewAwaitingOverlayId(long selectedOverlayId) {
        this.mWaitingForOverlay = true;
        this.mSelectLastUsedOverlay = true;
        this.mAwaitingOveralyId = selectedOverlayId;

        refreshOverlays(true);
    }

    public void setNewAwaitingBackgroundId(long selectedBackgroundId) {
        this.mWaitingForBackground = true;
        this.mSelectLastUsedBackground = true;
        this.mAwaitingBackgroundId = selectedBackgroundId;

        refreshOverlays(true);
    }

    public void awaitingOverlaySelected() {
        mSelectLastUsedOverlay = false;
    }

    public boolean shouldUseAwaitingOverlay() {
        return mSelectLastUsedOverlay;
    }

    public void awaitingBackgroundSelected() {
        mSelectLastUsedBackground = false;
    }

    public boolean shouldUseAwaitingBackground() {
        return mSelectLastUsedBackground;
    }

    public void clearOverlays() {
        this.mOverlayList.clear();
    }

    public List<TileInfo> getOverlayList() {
        return this.mOverlayList;
    }

    public List<TileInfo> getBackgroundMapList() {
        return this.mBackgroundMapList;
    }

    /**
     * Puts the selected entry at newTimeStamp and raises by one every other overlay whose
     * timestamp is at or above it, saving each change through the data manager. Example:
     * timestamps 5, 4, 3 with the last moved to 5 give 6, 4, 5, so it is second in newest-first
     * order. The list itself is not re-sorted here.
     */
    public void reorderOverlays(TileInfo selected, long newTimeStamp) {
        for (TileInfo info : mOverlayList) {
            if (info == selected) {
                continue;
            }
            if (info.getTimestamp() >= newTimeStamp) {
                info.setTimestamp(info.getTimestamp() + 1);
                CartaBossyApp.getInstance().getDataManager().updateTimestamp(info.getId(), info.getTimestamp());
            }
        }
        selected.setTimestamp(newTimeStamp);
        CartaBossyApp.getInstance().getDataManager().updateTimestamp(selected.getId(), newTimeStamp);

        if (mOnOverlayListChangedListener != null) {
            mOnOverlayListChangedListener.notifyDataChangedFromLargeMenu();
        }
    }

    /**
     * Same shifting as reorderOverlays, applied to the background list.
     */
    public void reorderBackgrounds(TileInfo selected, long newTimeStamp) {
        for (TileInfo info : mBackgroundMapList) {
            if (info == selected) {
                continue;
            }
            if (info.getTimestamp() >= newTimeStamp) {
                info.setTimestamp(info.getTimestamp() + 1);
                CartaBossyApp.getInstance().getDataManager().updateTimestamp(info.getId(), info.getTimestamp());
            }
        }
        selected.setTimestamp(newTimeStamp);
        CartaBossyApp.getInstance().getDataManager().updateTimestamp(selected.getId(), newTimeStamp);

        if (mOnOverlayListChangedListener != null) {
            mOnOverlayListChangedListener.notifyDataChangedFromLargeMenu();
        }
    }

    /**
     * Does nothing unless the entry is currently an overlay. It stores the new layer and a
     * current-time timestamp and moves the entry between the lists. If the entry was the selected
     * overlay, the listener hears that before the list-change callback.
     */
    public void moveToBackgroundMaps(TileInfo info) {
        if (mOverlayList.contains(info)) {
            CartaBossyApp.getInstance().getDataManager().changeLayer(info.getId(), MapObject.LAYER_BACKGROUND);

            info.setTimestamp(System.currentTimeMillis());
            CartaBossyApp.getInstance().getDataManager().updateTimestamp(info.getId(), info.getTimestamp());

            mOverlayList.remove(info);
            mBackgroundMapList.add(info);

            if (isOverlaySelected() &&  getSelectedOverly().getId() == info.getId()) {
                mOnOverlayListChangedListener.onOverlayUnselected();
                
            }
            if (mOnOverlayListChangedListener != null) {
                mOnOverlayListChangedListener.onOverlayListChanged();
            }
        }
    }

    /**
     * Mirror of moveToBackgroundMaps for a background entry, reporting a lost background selection
     * instead.
     */
    public void moveToOverlays(TileInfo info) {
        if (mBackgroundMapList.contains(info)) {
            CartaBossyApp.getInstance().getDataManager().changeLayer(info.getId(), MapObject.LAYER_OVERLAY);

            info.setTimestamp(System.currentTimeMillis());
            CartaBossyApp.getInstance().getDataManager().updateTimestamp(info.getId(), info.getTimestamp());

            mBackgroundMapList.remove(info);
            mOverlayList.add(info);
            
            if (isBackgroundSelected() &&  getSelectedBackground().getId() == info.getId()) {
                mOnOverlayListChangedListener.onBackgroundUnselected();
            }
            
            if (mOnOverlayListChangedListener != null) {
                mOnOverlayListChangedListener.onOverlayListChanged();
            }
        }
    }

    /**
     * Deletes the backing file of an MBTiles entry, then its stored record. The overlay check runs
     * first, so at most one unselect callback fires. The closing refresh rebuilds both lists from
     * the remaining records.
     */
    public void removeLocalTileInfo(TileInfo tileInfo) {
        if (tileInfo.getType() == MapSource.MBTILES) {
            removeMbTileInfo(tileInfo);
        }
        CartaBossyApp.getInstance().getDataManager().deleteMap(tileInfo.getId());
        showNotification("Local file removed.");

        if (isOverlaySelected() && getSelectedOverly().getId() == tileInfo.getId()) {
            mOnOverlayListChangedListener.onOverlayUnselected();
        }
        else if (isBackgroundSelected() && getSelectedBackground().getId() == tileInfo.getId()) {
            mOnOverlayListChangedListener.onBackgroundUnselected();                     
        }

        refreshOverlays();
    }

    private void removeMbTileInfo(TileInfo tileInfo) {
        MbtileInfo mbtiles = (MbtileInfo) tileInfo;
        mbtiles.getFile().delete();
    }

    /**
     * Builds entries for stored MBTiles records of the given layer and skips records for which
     * buildFromMapObject returns null. Only overlay entries are compared with the awaited id.
     * refreshOverlays passes the overlay layer; background records come from addBackgroundMaps.
     */
    private void addAllMBTileFiles(int layer) {
        List<MapObject> maps = CartaBossyApp.getInstance().getDataManager().getMaps(
                layer, MapSource.MBTILES);
        for (MapObject map : maps) {
            TileInfo info = TileInfo.buildFromMapObject(map);
            if (info != null) {
                if (map.getLayerType() == MapObject.LAYER_OVERLAY) {
                    mOverlayList.add(info);
                    if (mWaitingForOverlay && mAwaitingOveralyId == info.getId()) {
                        notifyAwaitingOverlayFound(info);
                    }
                } else if (map.getLayerType() == MapObject.LAYER_BACKGROUND) {
                    mBackgroundMapList.add(info);
                }
            }
        }
    }

    /**
     * Adds one overlay per file in the assets folder "map", each copied to the cache first. If
     * listing the folder fails, none are added; if copying one file fails, only that file is
     * skipped, because addMBTileFile catches it.
     */
    private void addAllMBTileFiles() {
        AssetManager assetMgr = mContext.getAssets();
        try {
            String[] filelist = assetMgr.list("map");
            if (filelist != null) {
                for (int i = 0; i < filelist.length; i++) {
                    String filename = filelist[i];
                    addMBTileFile(filename);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addMBTileFile(String fileName) {
        try {
            File file = getRobotCacheFile(mContext, fileName);
            MbtileInfo fileInfo = new MbtileInfo(file);
            mOverlayList.add(fileInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a file from the "map" assets folder into the cache directory so
     * it can be accessed through a File object.
     * 
     * @param context
     * @param filename
     * @return file in cache directory
     * @throws IOException
     */
    public static File getRobotCacheFile(Context context, String filename)
            throws IOException {
        // Each call rewrites the cache copy from the asset, overwriting any file of the same name.
        File cacheFile = new File(context.getCacheDir(), filename);

        try {
            InputStream inputStream = context.getAssets().open("map/" + filename);
            try {
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new IOException("Could not open file", e);
        }
        return cacheFile;
    }

    /**
     * Only overlay-layer URL records are read here; URL records on the background layer arrive
     * through addBackgroundMaps.
     */
    private void addAllUrlMaps() {
        List<MapObject> maps = CartaBossyApp.getInstance().getDataManager().getMaps(
                MapObject.LAYER_OVERLAY, MapSource.URL);
        for (MapObject map : maps) {
            TileInfo info = TileInfo.buildFromMapObject(map);
            if (info != null) {
                mOverlayList.add(info);
                if (mWaitingForOverlay && mAwaitingOveralyId == info.getId()) {
                    notifyAwaitingOverlayFound(info);
                }
            }
        }
    }
    
    /**
     * Runs asynchronously; the results come back in onTileJsonTaskFinished. A task of an earlier
     * refresh that has not delivered yet is cancelled, so its maps are not listed twice.
     */
    private void loadAllTileJsons() {
        List<MapObject> jsons = CartaBossyApp.getInstance().getDataManager().getMaps(
                MapObject.LAYER_ALL, MapSource.TILE_JSON);
        if (mTileJsonTask != null) {
            mTileJsonTask.cancel(false);
        }
        mTileJsonTask = new TileJsonTask(this, jsons);
        mTileJsonTask.execute();
    }

    /**
     * If the overlay list already holds any Dropbox entry, nothing is changed, so a second listing
     * within one refresh adds no duplicates. A local MBTiles entry in either list whose source
     * equals a listed file name is marked as having a Dropbox copy, and that file is not added
     * separately. Every other listed file becomes a Dropbox overlay entry.
     */
    public void addAllDropboxFiles(List<DropboxAPI.Entry> files) {
        for (TileInfo tileInfo : mOverlayList) {
            if (tileInfo.getType() == MapSource.DROPBOX) {
                return;
            }
        }
        for (DropboxAPI.Entry file : files) {
            boolean addEntry = true;
            for (TileInfo tileInfo : mOverlayList) {
                if (tileInfo.getType() == MapSource.MBTILES
                        && tileInfo.getSource().equals(file.fileName())) {
                    addEntry = false;
                    ((MbtileInfo) tileInfo).setDropboxCopy(true);
                    break;
                }
            }
            for (TileInfo tileInfo : mBackgroundMapList) {
                if (tileInfo.getType() == MapSource.MBTILES
                        && tileInfo.getSource().equals(file.fileName())) {
                    addEntry = false;
                    ((MbtileInfo) tileInfo).setDropboxCopy(true);
                    break;
                }
            }
            if (!addEntry) {
                continue;
            }
            DropBoxTileInfo fileInfo = new DropBoxTileInfo(file);
            mOverlayList.add(fileInfo);
        }

    }

    /**
     * Unlike the overlay list, which refreshOverlays clears, this list is cleared here and rebuilt
     * from the background-layer records, with null passed as the source.
     */
    private void addBackgroundMaps() {
        mBackgroundMapList.clear();
        List<MapObject> maps = CartaBossyApp.getInstance().getDataManager().getMaps(
                MapObject.LAYER_BACKGROUND, null);
        for (MapObject map : maps) {
            TileInfo info = TileInfo.buildFromMapObject(map);
            if (info != null) {
                mBackgroundMapList.add(info);
                // -101 is the id awaited for the default Google background map
                if (mWaitingForBackground && mAwaitingBackgroundId == -101L
                        && info.getType() == MapSource.GOOGLE) {
                    // While the default is awaited, only a Google entry of the normal map type
                    // matches it. The continue keeps every Google entry out of the plain id
                    // comparison below.
                    if (info.getSource().equals(String.valueOf(GoogleMap.MAP_TYPE_NORMAL))) {
                        notifyAwaitingBackgroundFound(info);
                    }
                    continue;
                }
                if (mWaitingForBackground && info.getId() == mAwaitingBackgroundId) {
                    notifyAwaitingBackgroundFound(info);
                }
            }
        }
    }

    public void refreshOverlays() {
        refreshOverlays(false);
    }

    /**
     * The overlay list is cleared before the three overlay sources append to it. The background
     * rebuild follows, and the first list-change notice goes out before the asynchronous TileJSON
     * and Dropbox steps add more entries.
     */
    private void refreshOverlays(boolean newMap) {
        this.mNewMap = newMap;
        onRefreshStart();
        clearOverlays();
        addAllMBTileFiles(MapObject.LAYER_OVERLAY);
        addAllMBTileFiles();
        addAllUrlMaps();
        addBackgroundMaps();
        onOverlaysChanged();

        //Calls dropbox get files.
        loadAllTileJsons();
    }

    @Override
    public void OnDrobBoxFilesListed(List<DropboxAPI.Entry> files) {
        if (files != null) {
            this.addAllDropboxFiles(files);
        }

        this.onOverlaysChanged();
        this.onRefreshEnd();
    }

    public void downloadFileFromDropbox(TileInfo info) {
        getDropboxHandler().downloadFileFromDropbox(info);
    }

    public void removeFromDropbox(TileInfo info) {
        // Dropbox entries are deleted directly. MBTiles entries are deleted only when
        // addAllDropboxFiles marked a matching Dropbox copy, and other types are ignored.
        if (info.getType() == MapSource.DROPBOX) {
            getDropboxHandler().deleteFromDropbox(info);
        }
        else if (info.getType() == MapSource.MBTILES) {
            if (((MbtileInfo) info).hasDropboxCopy())
            getDropboxHandler().deleteFromDropbox(info);
        }
    }

    public void uploadToDropbox(TileInfo info) {
        // Only MBTiles entries are uploaded; other types are ignored.
        if (info.getType() == MapSource.MBTILES) {
            getDropboxHandler().uploadToDropbox((MbtileInfo) info);
        }
    }

    @Override
    public void OnDropBoxDownloaded(TileInfo tileInfo, File file) {
        Log.d(TAG, "OnDropBoxDownloaded");

        MapObject map = new MapObject(MapSource.MBTILES, file.getAbsolutePath(), MapObject.LAYER_OVERLAY, System.currentTimeMillis());
        CartaBossyApp.getInstance().getDataManager().saveMap(map);
        this.showNotification("File downloaded from dropbox");
        this.refreshOverlays();
    }

    public void onOverlaysChanged() {
        if (this.mOnOverlayListChangedListener != null) {
            this.mOnOverlayListChangedListener.onOverlayListChanged();
        }
    }

    public void onRefreshStart() {
        if (this.mOnOverlayListChangedListener != null) {
            this.mOnOverlayListChangedListener.onRefreshStart();
        }
    }

    public void onRefreshEnd() {
        if (this.mOnOverlayListChangedListener != null) {
            this.mOnOverlayListChangedListener.onRefreshEnd(this.mNewMap);
        }
    }

    /**
     * Implemented by the UI: onRefreshStart and onRefreshEnd bracket each refresh chain, and the
     * unselect callbacks report that the selected entry was moved or removed.
     */
    public interface OnOverlayListChangedListener {
        public void onOverlayListChanged();

        public void onRefreshStart();

        public void onRefreshEnd(boolean newMap);

        public void onOverlayUnselected();

        public void onBackgroundUnselected();

        public void notifyDataChangedFromLargeMenu();
    }

    public void setSelectedOverlay(TileInfo info) {
        this.mSelectedOverlay = info;
    }

    public void setSelectedBackground(TileInfo info) {
        this.mSelectedBackground = info;
    }

    public boolean isBackgroundSelected() {
        return mSelectedBackground != null;
    }

    public boolean isOverlaySelected() {
        return mSelectedOverlay != null;
    }

    /**
     * Compares by id, not identity, so an entry rebuilt by a refresh still matches a selection
     * made from an earlier list.
     */
    public boolean isBackground(TileInfo info) {
        return mSelectedBackground != null && mSelectedBackground.getId() == info.getId();
    }

    public TileInfo getSelectedOverly() {
        return this.mSelectedOverlay;
    }

    public TileInfo getSelectedBackground() {
        return this.mSelectedBackground;
    }

    @Override
    public void OnDrobBoxUploaded(DropboxAPI.Entry filePath) {
        this.showNotification("File uploaded to dropbox");
        this.refreshOverlays();

    }

    @Override
    public void OnDrobBoxDeleted() {
        this.showNotification("File deleted from dropbox");
        this.refreshOverlays();
    }

    /**
     * Clears the wait so later refreshes do not select again; mSelectLastUsedOverlay stays set for
     * the UI to read.
     */
    private void notifyAwaitingOverlayFound(TileInfo info) {
        mAwaitingOveralyId = -1;
        mWaitingForOverlay = false;
        setSelectedOverlay(info);
    }

    private void notifyAwaitingBackgroundFound(TileInfo info) {
        mAwaitingBackgroundId = -1;
        mWaitingForBackground = false;
        setSelectedBackground(info);
    }

    @Override
    public void onTileJsonTaskFinished(Map<TileJsonTileInfo, Integer> loadedTileJsonMap) {
        Set<TileJsonTileInfo> infos = loadedTileJsonMap.keySet();
        for (TileInfo info : infos) {
            
            if (loadedTileJsonMap.get(info).intValue() == MapObject.LAYER_OVERLAY) {
                mOverlayList.add(info);
                if (mWaitingForOverlay && mAwaitingOveralyId == info.getId()) {
                    notifyAwaitingOverlayFound(info);
                }
            }
            else {
                mBackgroundMapList.add(info);
                if (mWaitingForBackground && mAwaitingBackgroundId == info.getId()) {
                    notifyAwaitingBackgroundFound(info);
                }

            }
        }
        
        getDropboxHandler().getDropboxFiles();
    }
}
