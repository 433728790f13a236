/*
 * Serves map tiles to Google Maps from a read-only MBTiles SQLite database, opened in the
 * constructor and kept open until close. getTile converts the map row to the file row, reads the
 * matching blob, and returns NO_TILE when there is none. When mAlpha is below 255, applyAlpha
 * decodes the image, redraws it faded and re-encodes it as PNG. setAlpha only affects tiles
 * requested after the call.
 */
package com.dorsatix.tileprovider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorsatix.tilesource.MBTileSource;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Serves the tiles of an MBTiles file. Rows are stored from the bottom, as MBTileSource reads
 * them, so the map's row y is 2^zoom - 1 - y in the file. Below alpha 255 tiles are drawn again
 * at that alpha.
 */
public class MapBoxOfflineTileProvider implements TileProvider {

    private SQLiteDatabase mDatabase;
    private int mAlpha = 255;

    public MapBoxOfflineTileProvider(File file) {
        mDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Worked example: at zoom 2, map row 0 becomes file row (1 << 2) - 1 - 0 = 3.
        int row = (1 << zoom) - 1 - y;
        // Zoom, column and row are bound as query arguments. If several rows match, only the first
        // is read.
        Cursor cursor = mDatabase.rawQuery("select " + MBTileSource.COL_TILES_TILE_DATA + " from "
                + MBTileSource.TABLE_TILES + " where " + MBTileSource.COL_TILES_ZOOM_LEVEL + "=? and "
                + MBTileSource.COL_TILES_TILE_COLUMN + "=? and " + MBTileSource.COL_TILES_TILE_ROW + "=?",
                new String[] { String.valueOf(zoom), String.valueOf(x), String.valueOf(row) });
        byte[] data = null;
        if (cursor.moveToFirst()) {
            data = cursor.getBlob(0);
        }
        // The cursor is closed before any decoding, so it is not held while the image is redrawn.
        cursor.close();
        if (data == null) {
            return NO_TILE;
        }
        if (mAlpha < 255) {
            data = applyAlpha(data);
        }
        // The tile size comes from MBTileSource.TILE_SIZE, not from the stored image.
        return new Tile(MBTileSource.TILE_SIZE, MBTileSource.TILE_SIZE, data);
    }

    private byte[] applyAlpha(byte[] data) {
        Bitmap tile = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Bytes that BitmapFactory cannot decode are served unchanged, without fading.
        if (tile == null) {
            return data;
        }
        Bitmap faded = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(mAlpha);
        new Canvas(faded).drawBitmap(tile, 0, 0, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the alpha channel; for PNG the quality argument of 100 is ignored by Android.
        faded.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * No range check: any value of 255 or more skips fading altogether.
     */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public void close() {
        mDatabase.close();
    }
}
