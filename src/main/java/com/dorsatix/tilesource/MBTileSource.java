/*
 * Reads a tiles database in the MBTiles layout (a tiles table keyed by zoom, column and row, plus
 * a name/value metadata table) and exposes its metadata, geographic bounds and sample tiles as
 * bitmaps. createFromFile opens the file read-only, takes the zoom range from the tiles table and
 * passes the open database to the constructor. The constructor loads the metadata and, if no
 * usable bounds entry exists, derives bounds from the tile extent at the minimum zoom. Tile,
 * thumbnail and center lookups all query that same open database, so closeDb must come after the
 * last of them.
 */
package com.dorsatix.tilesource;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorsatix.MetadataFormatException;
import com.dorsatix.util.Bounds;

import java.io.File;

public class MBTileSource {
	private static final String TAG = MBTileSource.class.getName();
	public static final String TABLE_TILES = "tiles";
	public static final String TABLE_METADATA = "metadata";
	public static final String COL_TILES_ZOOM_LEVEL = "zoom_level";
	public static final String COL_TILES_TILE_COLUMN = "tile_column";
	public static final String COL_TILES_TILE_ROW = "tile_row";
	public static final String COL_TILES_TILE_DATA = "tile_data";
	public static final String COL_METADATA_NAME = "name";
	public static final String COL_METADATA_VALUE = "value";
	
	public static final String METADATA_NAME = "name";
	public static final String METADATA_BOUNDS = "bounds";
	public static final String METADATA_DESCRIPTION = "description";
	public static final String METADATA_TYPE = "type";
	public static final String METADATA_VERSION = "version";
	public static final String METADATA_FORMAT = "format";
	public static final String METADATA_ATTRIBUTION = "attribution";
	/**
	 * Fallback zoom range, used by createFromFile only when its zoom query returns -1.
	 */
	public static final int MIN_ZOOM = 8;
	public static final int MAX_ZOOM = 15;
	public static final int TILE_SIZE = 256;
	/**
	 * Zoom range taken from the tiles table or from the defaults; getBoundsFromTiles, getThumbnail
	 * and getCenterTileZoom all derive their zoom from it.
	 */
	private int mMinZoom;
	private int mMaxZoom;
	
	protected File mFile;
	/**
	 * Opened by createFromFile and handed over here; every query in this class runs on it, and
	 * closeDb closes it.
	 */
	protected SQLiteDatabase mDatabase;
	
	private String mName;
	private String mAttribution;
	private String mDescription;
	private String mType;
	private String mVersion;
	private String mFormat;
	/**
	 * Set from the bounds metadata row if it parses, otherwise from the tile extent in the
	 * constructor.
	 */
	private Bounds mBounds;
	
	
	/**
	 * The assignments must come before getMetadata and the bounds fallback, since both query
	 * mDatabase and getBoundsFromTiles reads mMinZoom.
	 */
	protected MBTileSource(int minZoom, int maxZoom, int tileSize, File file, SQLiteDatabase database){
		mFile = file;
		mDatabase = database;
		mMinZoom = minZoom;
		mMaxZoom = maxZoom;
		getMetadata();
		
		if(mBounds == null)
			mBounds = getBoundsFromTiles();
		
	}
	
	public Bounds getBounds(){
		return mBounds;
	}
	/**
	 * Finds the smallest and largest column and row at the minimum zoom and converts those tile
	 * edges to degrees. The maximum indices get +1 because a tile spans to its far edge: at zoom 8
	 * with columns 128..129, west is 128/256*360-180 = 0 and east is 130/256*360-180 = 2.8125.
	 */
	private Bounds getBoundsFromTiles(){
		int zoom = getMinimumZoomLevel();
		String queryString = "SELECT MIN("+COL_TILES_TILE_COLUMN+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+zoom+";";
        int minX = getInt(mDatabase, queryString);
        queryString = "SELECT MAX("+COL_TILES_TILE_COLUMN+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+zoom+";";
        int maxX = getInt(mDatabase, queryString);
        queryString = "SELECT MIN("+COL_TILES_TILE_ROW+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+zoom+";";
        int minY = getInt(mDatabase, queryString);
        queryString = "SELECT MAX("+COL_TILES_TILE_ROW+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+zoom+";";
        int maxY = getInt(mDatabase, queryString);
        
        double west = getLongitudeFromX(minX, zoom);
        double east = getLongitudeFromX(maxX + 1, zoom);
        double south = getLatitudeFromY(minY, zoom);
        double north = getLatitudeFromY(maxY + 1, zoom);
        
        Log.d(TAG,"w: "+west+", s: "+south+", e: "+east+", n: "+north);
		return new Bounds(west,south,east,north);
	}
	/**
	 * Walks every metadata row and copies the value of each recognised name into its field. Names
	 * are matched exactly, unknown names are skipped, and when a name repeats, the last row wins.
	 */
	private void getMetadata(){
		Cursor metadataCursor = mDatabase.query(TABLE_METADATA, new String[]{COL_METADATA_NAME,COL_METADATA_VALUE}, null, null, null, null, null);
		int nameIndex = metadataCursor.getColumnIndex(COL_METADATA_NAME);
		int valueIndex = metadataCursor.getColumnIndex(COL_METADATA_VALUE);
		if (metadataCursor.moveToFirst()){
			do
	        {
				if(metadataCursor.getString(nameIndex).equals(METADATA_BOUNDS)){
					try {
						mBounds = Bounds.CreateFromString(metadataCursor.getString(valueIndex));
					} catch (MetadataFormatException e) {
						// malformed bounds are ignored; they are computed from the tiles instead
					}
				} else if(metadataCursor.getString(nameIndex).equals(METADATA_NAME)){
					mName = metadataCursor.getString(valueIndex);
				} else if(metadataCursor.getString(nameIndex).equals(METADATA_DESCRIPTION)){
					mDescription = metadataCursor.getString(valueIndex);
				} else if(metadataCursor.getString(nameIndex).equals(METADATA_VERSION)){
					mVersion = metadataCursor.getString(valueIndex);
				} else if(metadataCursor.getString(nameIndex).equals(METADATA_TYPE)){
					mType = metadataCursor.getString(valueIndex);
				} else if(metadataCursor.getString(nameIndex).equals(METADATA_ATTRIBUTION)){
					mAttribution = metadataCursor.getString(valueIndex);
				} else if(metadataCursor.getString(nameIndex).equals(METADATA_FORMAT)){
					mFormat = metadataCursor.getString(valueIndex);
				}
	        } while (metadataCursor.moveToNext());
		}
		metadataCursor.close();
	}
	/**
	 * Returns null when opening or querying fails, so callers must check the result. On success
	 * the database stays open and belongs to the returned source.
	 */
	public static MBTileSource createFromFile(File file){
        MBTileSource tileSource = null;
        final String zoomLevelQString = "SELECT MIN(zoom_level) FROM tiles;";
        final String zoomLevelQStringMax = "SELECT MAX(zoom_level) FROM tiles;";
        SQLiteDatabase eventuallyTileDb = null;
        try {
        	int minimumZoomLevel;
            int maximumZoomLevel;
            Log.d(TAG, "file: "+file.getAbsolutePath());
            eventuallyTileDb = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
            
            // getInt gives -1 only when the query returns no rows; then the default of 8 is used,
            // and the maximum falls back to 15 the same way.
            int minLevel = getInt(eventuallyTileDb, zoomLevelQString);
            if(minLevel > -1){
            	minimumZoomLevel = minLevel;
            } else {
            	minimumZoomLevel = MIN_ZOOM;
            }
            Log.d("MapTiler", "min - " + minimumZoomLevel);	// z level
            int maxLevel = getInt(eventuallyTileDb, zoomLevelQStringMax);
            if(maxLevel > -1){
            	maximumZoomLevel = maxLevel;
            } else {
            	maximumZoomLevel = MAX_ZOOM;
            }

            tileSource = new MBTileSource(minimumZoomLevel,maximumZoomLevel,TILE_SIZE,file,eventuallyTileDb);
        } catch (Exception e) {
        	// an unreadable file yields no tile source, and the database opened for it is closed
        	if (eventuallyTileDb != null) {
        		eventuallyTileDb.close();
        	}
        }
        return tileSource;
    }
	/**
	 * Returns the first column of the first row, or -1 when the cursor has no rows; the cursor is
	 * closed in both cases.
	 */
	protected static int getInt(SQLiteDatabase database, final String queryString) {
		Cursor cursor = database.rawQuery(queryString, new String[0]);
		int result = -1;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	public int getMinimumZoomLevel(){
		return mMinZoom;
	}
	public int getMaximumZoomLevel(){
		return mMaxZoom;
	}
	public String getName(){
		return mName;
	}
	public String getAttribution(){
		return mAttribution;
	}
	public String getFormat(){
		return mFormat;
	}
	public String getVersion(){
		return mVersion;
	}
	public String getDescription(){
		return mDescription;
	}
	public String getType(){
		return mType;
	}
	/**
	 * Row, column and zoom are bound as arguments in the order of the placeholders. Returns null
	 * when no tile matches; decodeByteArray also returns null for data it cannot decode.
	 */
	private Bitmap getTileAsBitmap(int aRow, int aColumn, int z){
    	Log.d(TAG,"getting thumb: "+aRow+","+aColumn+", "+z);
    	Cursor cursor = mDatabase.rawQuery("select "+
				COL_TILES_TILE_DATA+" from tiles where "+COL_TILES_TILE_ROW+"=? and "+
				COL_TILES_TILE_COLUMN+"=? and "+COL_TILES_ZOOM_LEVEL+"=?",
			new String[] {
				String.valueOf(aRow),
				String.valueOf(aColumn),
				String.valueOf(z)
			});
    	Bitmap bitmap = null;
    	if (!cursor.moveToFirst()) {
            cursor.close();
            bitmap = null;
        } else {
            final int columnIndex = cursor.getColumnIndex(COL_TILES_TILE_DATA);
            final byte[] blob = cursor.getBlob(columnIndex);
            cursor.close();
            bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        }
    	return bitmap;
    }
	/**
	 * Picks a tile two zoom levels above the minimum, taking the middle row of the result by
	 * position: with 5 tiles it moves to position 2. The query has no ORDER BY, so which tile sits
	 * there depends on the order SQLite returns. Returns null when that zoom has no tiles.
	 */
	public Bitmap getThumbnail(){
		Bitmap bitmap = null;
		Cursor cursor = mDatabase.rawQuery("SELECT "+COL_TILES_TILE_ROW+", "+COL_TILES_TILE_COLUMN+" FROM "+
	            TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+" = "+(getMinimumZoomLevel()+2)+";", new String[]{});
		int containsTiles = cursor.getCount();
		int pick = containsTiles/2;
		if (containsTiles != 0) {
			cursor.moveToPosition(pick);
	        int aRow = cursor.getInt(0);
	        int aColumn = cursor.getInt(1);
	        cursor.close();
	        
	        bitmap = getTileAsBitmap(aRow, aColumn, getMinimumZoomLevel()+2);
		} else {
			cursor.close();
		}
		
        return bitmap;
	}
    /**
     * Takes the midpoint of the column and row ranges at the middle zoom with integer division:
     * columns 1200..1203 give column 1201. If no tile is stored at that exact position, the result
     * is null.
     */
    public Bitmap getCenterTile() {
        Bitmap bitmap;
        try {
        	final int tileZoom = getCenterTileZoom();
        	String queryString = "SELECT MIN("+COL_TILES_TILE_COLUMN+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+tileZoom+";";
        	int minX = getInt(mDatabase, queryString);
        	queryString = "SELECT MAX("+COL_TILES_TILE_COLUMN+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+tileZoom+";";
            int maxX = getInt(mDatabase, queryString);
            queryString = "SELECT MIN("+COL_TILES_TILE_ROW+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+tileZoom+";";
            int minY = getInt(mDatabase, queryString);
            queryString = "SELECT MAX("+COL_TILES_TILE_ROW+") FROM "+TABLE_TILES+" WHERE "+COL_TILES_ZOOM_LEVEL+"="+tileZoom+";";
            int maxY = getInt(mDatabase, queryString);
            
            int centerColumn = (minX+maxX)/2;
    		int centerRow = (minY+maxY)/2;
    		bitmap = getTileAsBitmap(centerRow,centerColumn,tileZoom);

        } catch (NullPointerException e) {
            	return null;
        }
        return bitmap;
    }
    
    
    /**
     * Middle of the zoom range, rounded down: minimum 8 and maximum 15 give 8 + (int)3.5 = 11.
     */
    private int getCenterTileZoom(){
    	return getMinimumZoomLevel()+(int)((getMaximumZoomLevel()-getMinimumZoomLevel())*0.5);
    	
    }
    /**
     * Maps x, as a fraction of the 2^zoom tiles across the world, onto -180..180 degrees, so x = 0
     * gives -180 and x = 2^zoom gives 180.
     */
    private double getLongitudeFromX(int x, int zoom){
        return (x/(Math.pow(2, zoom)))*360.0 - 180;
    }
    // rows are stored bottom-up, hence the negated latitude
    private double getLatitudeFromY(int y, int zoom){
        // n runs from pi at y = 0 down to -pi at y = 2^zoom, and atan(sinh(n)) turns it into a
        // Mercator latitude.
        double n = Math.PI - ((2 * Math.PI * y) / Math.pow(2, zoom));
        return (-180 / Math.PI * Math.atan(0.5 * (Math.exp(n) - Math.exp(-n))));
    }
    private int getXFromLongitude(double longitude, int zoom){
        return (int)(Math.floor((longitude+180.0) / 360 * (Math.pow(2, zoom)) ));
    }
    private int getYFromLatitude(double latitude, int zoom){
        return (int)(Math.floor((1 - (Math.log(Math.tan(-latitude*Math.PI/180) + 1 / Math.cos(-latitude*Math.PI/180)) / Math.PI)) / 2 * (Math.pow(2, zoom)) )); 
    }
    protected static void findCenter(SQLiteDatabase tileDB, int zoom) {
        Cursor cursor = tileDB
                .rawQuery("SELECT tile_row FROM tiles WHERE zoom_level = "
                        + zoom + ";", new String[] {});
        if (cursor.getCount() != 0) {

            
            int count = cursor.getCount();
            Log.d("CENTER", "tile_row count: " + count);
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                int row = cursor.getInt(0);
                cursor.moveToNext();
                Log.d(TAG, String.format("Found a center row %d", row));
            }

        }
        cursor.close();
        cursor =  tileDB
                .rawQuery("SELECT tile_column FROM tiles WHERE zoom_level = "
                        + zoom + ";", new String[] {});
        if (cursor.getCount() != 0) {

            
            int count = cursor.getCount();
            Log.d("CENTER", "tile_row count: " + count);
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
            int column = cursor.getInt(0);
            cursor.moveToNext();
            Log.d(TAG,String.format("Found a center column %d", column));
            }

        }
        cursor.close();
    }
	/**
	 * After this call, tile, thumbnail and center lookups on this source will fail.
	 */
	public void closeDb() {
		mDatabase.close();
	}
}
