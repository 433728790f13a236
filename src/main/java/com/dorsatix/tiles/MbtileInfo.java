/*
 * Describes a local MBTiles file as a map list item. The constructor opens the file through
 * MBTileSource, copies the center tile and the metadata into fields and closes the database, so
 * later calls read only these cached fields and the file's current length. If the file cannot be
 * opened, the fields keep their defaults and the title falls back to the file name. A Dropbox-copy
 * flag can be set afterwards by the caller.
 */
package com.dorsatix.tiles;

import android.graphics.Bitmap;

import com.dorsatix.model.MapDetail;
import com.dorsatix.tilesource.MBTileSource;
import com.dorsatix.util.Bounds;

import java.io.File;

public class MbtileInfo extends TileInfo {

    private static final String TAG = MbtileInfo.class.getName();

    private File mFile;
    private boolean mDropboxCopy;

    private Bounds mBounds;
    /**
     * Metadata copied from the MBTiles source; these stay null or 0 when the file could not be
     * read.
     */
    private String mDescription, mName, mType, mVersion, mAttribution, mFormat;
    private int mMinZoom, mMaxZoom;

    private Bitmap mThumbnail;

    public MbtileInfo(File file) {
        mFile = file;

        // Get thumbnail and metadata
        MBTileSource source = MBTileSource.createFromFile(file);
        // An unreadable file keeps no metadata, so it is listed under its file name.
        if (source == null) {
            return;
        }
        mThumbnail = source.getCenterTile();

        mName = source.getName();
        mDescription = source.getDescription();
        mType = source.getType();
        mVersion = source.getVersion();
        mAttribution = source.getAttribution();
        mBounds = source.getBounds();
        mFormat = source.getFormat();
        mMinZoom = source.getMinimumZoomLevel();
        mMaxZoom = source.getMaximumZoomLevel();

        // The database is closed as soon as the metadata is copied, so nothing stays open for the
        // object's lifetime; the early return above has no source to close.
        source.closeDb();
        mDropboxCopy = false;
    }

    @Override
    public MapDetail getMapDetail() {
        MapDetail mapDetail = new MapDetail();
        mapDetail.setThumbnail(mThumbnail);
        mapDetail.setAttribution(mAttribution);
        mapDetail.setName(mName);
        mapDetail.setDescription(mDescription);
        mapDetail.setBounds(mBounds);
        mapDetail.setFormat(mFormat);
        mapDetail.setMaxZoom(mMaxZoom);
        mapDetail.setMinZoom(mMinZoom);
        // The size is recomputed from the file on each call, so it reflects the file as it is at
        // that moment.
        mapDetail.setSize(getFileSizeInMB() + " MB");

        return mapDetail;
    }

    private double getFileSizeInMB() {
        // Two-decimal truncation: a 10,485,760-byte file gives 1048576000 / 1048576 = 1000, shown
        // as 10.0 MB.
        int mb = (int) ((mFile.length() * 100L) / (1024L * 1024L));
        return (mb / 100d);
    }

    @Override
    public String getTitle() {
        String title = "";

        // A non-empty metadata name wins; otherwise the file name is used without its last
        // extension, e.g. "alps.v2.mbtiles" becomes "alps.v2".
        if (mName != null && !mName.equals("")) {
            title = mName;
        } else {
            title = mFile.getName();
            if (title.contains(".")) {
                title = title.substring(0, title.lastIndexOf("."));
            }
        }

        return title;
    }

    @Override
    public String getSubTitle() {
        return (hasDropboxCopy() ? "Local" : "Local") + " | " + getFileSizeInMB() + " MB";
    }

    @Override
    public String getSource() {
        return mFile.getName();
    }

    @Override
    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    @Override
    public MapSource getType() {
        return MapSource.MBTILES;
    }

    public File getFile() {
        return mFile;
    }

    public boolean hasDropboxCopy() {
        return mDropboxCopy;
    }

    public void setDropboxCopy(boolean copy) {
        mDropboxCopy = copy;
    }

    public Bounds getBounds() {
        return mBounds;
    }

    public String getAttribution() {
        return mAttribution;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public String getBitmapType() {
        return mType;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getMinZoom() {
        return mMinZoom;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

}
