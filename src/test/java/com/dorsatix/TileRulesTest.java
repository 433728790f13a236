/*
 * Robolectric tests of the tile-source rules. They cover how map entries become TileInfo objects
 * with titles, subtitles and sort order, and how MBTiles files are read for metadata, bounds and
 * zoom range. They also check how the TileJSON and offline providers map tile coordinates, and how
 * the details fragment fills empty values. MBTiles fixtures are built per test in a JUnit
 * temporary folder through the local mbtiles helper, which forwards rows of {zoom, column, row,
 * argb} to TestSupport.
 */
package com.dorsatix;

import android.view.View;
import android.widget.TextView;

import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.model.MapDetail;
import com.dorsatix.model.MapObject;
import com.dorsatix.tileprovider.MapBoxOfflineTileProvider;
import com.dorsatix.tileprovider.TileJsonProvider;
import com.dorsatix.tiles.DropBoxTileInfo;
import com.dorsatix.tiles.GoogleMapTileInfo;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.MbtileInfo;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.tiles.TileJsonTileInfo;
import com.dorsatix.tiles.UrlTileInfo;
import com.dorsatix.tilesource.MBTileSource;
import com.dorsatix.util.Bounds;
import com.dropbox.client2.DropboxAPI;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TileRulesTest {

    /**
     * Opaque colours in ARGB order; tiles of different colours let a test tell which stored row a
     * provider returned.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call writes under the rule's per-test folder, so files never carry over between tests;
     * reusing a name within one test replaces the file, since the helper deletes it first.
     */
    private File mbtiles(String name, String[][] meta, int[]... tiles) throws Exception {
        return TestSupport.mbtiles(new File(tmp.getRoot(), name), meta, tiles);
    }

    /** TileInfo.buildFromMapObject: GOOGLE and URL with id and timestamp copied; a missing MBTiles file and TILE_JSON give null. */
    @Test
    public void buildsInfoBySource() {
        // The last constructor argument is the value read back as the timestamp, and the id comes
        // from setId.
        MapObject google = new MapObject(MapSource.GOOGLE, GoogleMapTileInfo.PATH_TERRAIN, 1, 42);
        google.setId(7);
        TileInfo info = TileInfo.buildFromMapObject(google);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, ((GoogleMapTileInfo) info).getMapType());
        assertEquals(7, info.getId());
        assertEquals(42, info.getTimestamp());
        MapObject url = new MapObject(MapSource.URL, "http://h/osm/{z}/{x}/{y}.png", 0, 9);
        url.setId(3);
        info = TileInfo.buildFromMapObject(url);
        assertEquals("osm", info.getTitle());
        assertEquals(3, info.getId());
        assertEquals(9, info.getTimestamp());
        // The MBTiles path names a file that is never created in the temporary folder, so no info
        // is built.
        assertNull(TileInfo.buildFromMapObject(new MapObject(MapSource.MBTILES, tmp.getRoot() + "/none.mbtiles", 0, 1)));
        assertNull(TileInfo.buildFromMapObject(new MapObject(MapSource.TILE_JSON, "http://h/a.json", 0, 1)));
    }

    /** Titles and details of URL, unnamed MBTiles, TileJSON and Dropbox entries. */
    @Test
    public void titlesAndDetails() throws Exception {
        // The format comes from the extension after {y}; the expected titles are the path segment
        // just before {z}, and a URL without placeholders gets Unknown.
        assertEquals("png", new UrlTileInfo("http://h/a/osm/{z}/{x}/{y}.png").getMapDetail().getFormat());
        assertEquals("tiles", new UrlTileInfo("tiles/{z}/{x}/{y}").getTitle());
        assertEquals("Unknown", new UrlTileInfo("http://h/tile.png").getTitle());

        File file = mbtiles("city.v2.mbtiles", new String[0][], new int[] {0, 0, 0, RED});
        MbtileInfo mbtile = new MbtileInfo(file);
        // Only the final .mbtiles suffix is removed, so the inner dot stays in the title.
        assertEquals("city.v2", mbtile.getTitle());
        // The file grows after the info was built, yet the subtitle shows the new size, so the
        // size is read when the subtitle is asked for; 1,572,864 bytes is 1.5 times 1,048,576.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(1_572_864);
        }
        assertEquals("Local | 1.5 MB", mbtile.getSubTitle());

        TileJsonTileInfo json = new TileJsonTileInfo("http://h/a/streets.json");
        assertEquals("streets.json", json.getTitle());
        // A set name takes the place of the title taken from the last URL segment.
        json.setName("Streets");
        assertEquals("Streets", json.getTitle());

        DropboxAPI.Entry entry = new DropboxAPI.Entry();
        entry.path = "/drop.mbtiles";
        entry.bytes = 1_044_000;
        DropBoxTileInfo dropbox = new DropBoxTileInfo(entry);
        assertEquals("drop.mbtiles", dropbox.getTitle());
        // 1,044,000 bytes is about 0.9956 in units of 1,048,576, and the expected text is 0.99,
        // not 1.00.
        assertEquals("Dropbox | 0.99 MB", dropbox.getSubTitle());
    }

    /** TileInfoComparator: newest first, equal timestamps by title. */
    @Test
    public void sortsNewestFirstThenByTitle() {
        List<TileInfo> infos = new ArrayList<>();
        for (String name : new String[] {"b5", "old1", "a5", "new9"}) {
            TileInfo info = new UrlTileInfo("http://h/" + name + "/{z}/{x}/{y}");
            // The last digit of each name becomes its timestamp: b5 gives 5, old1 gives 1, a5
            // gives 5, new9 gives 9.
            info.setTimestamp(name.charAt(name.length() - 1) - '0');
            infos.add(info);
        }
        infos.sort(new TileInfoComparator());
        List<String> titles = new ArrayList<>();
        infos.forEach(info -> titles.add(info.getTitle()));
        // new9 has the highest timestamp; a5 and b5 tie at 5 and fall back to title order; old1
        // comes last.
        assertEquals(List.of("new9", "a5", "b5", "old1"), titles);
    }

    /** MBTileSource: metadata, bounds from metadata, else from the tiles at the minimum zoom; zoom range from the tiles. */
    @Test
    public void readsMbtileSource() throws Exception {
        int[][] tiles = {{2, 1, 1, RED}, {2, 2, 2, RED}, {4, 0, 0, RED}};
        MBTileSource source = MBTileSource.createFromFile(mbtiles("m.mbtiles", new String[][] {{"name", "N"},
                {"description", "D"}, {"attribution", "A"}, {"format", "jpg"}, {"version", "2"}, {"type", "overlay"},
                {"bounds", "1,2,3,4"}}, tiles));
        // Each metadata value is read back unchanged under its own name.
        assertEquals("N D A jpg 2 overlay", String.join(" ", source.getName(), source.getDescription(),
                source.getAttribution(), source.getFormat(), source.getVersion(), source.getType()));
        // The bounds value is read as west, south, east, north: 1,2,3,4 gives west 1, south 2,
        // east 3, north 4.
        assertEquals("north: 4.0\nsouth: 2.0\nwest: 1.0\neast: 3.0", source.getBounds().getBoundingBoxString());
        // The zoom range comes from the tiles table, which holds zoom levels 2 and 4.
        assertEquals(2, source.getMinimumZoomLevel());
        assertEquals(4, source.getMaximumZoomLevel());
        source.closeDb();
        // Two cases fall back to the tiles: no bounds entry at all, and a bounds entry that does
        // not parse.
        for (String[][] meta : new String[][][] {{}, {{"bounds", "1,2,x,4"}}}) {
            source = MBTileSource.createFromFile(mbtiles("b.mbtiles", meta, tiles));
            Bounds bounds = source.getBounds();
            // Only the zoom-2 tiles count: columns 1 and 2 of 4 span longitude -90 to 90, and rows
            // 1 and 2 counted from the bottom span the Web Mercator latitudes -66.5133 to 66.5133;
            // the zoom-4 tile is ignored.
            assertEquals(-90, bounds.getmWest(), 1e-9);
            assertEquals(90, bounds.getmEast(), 1e-9);
            assertEquals(-66.5133, bounds.getmSouth(), 1e-4);
            assertEquals(66.5133, bounds.getmNorth(), 1e-4);
            source.closeDb();
        }
    }

    /** Bounds.CreateFromString: a wrong count or a non-number is a MetadataFormatException. */
    @Test
    public void rejectsMalformedBounds() {
        assertThrows(MetadataFormatException.class, () -> Bounds.CreateFromString("1,2,3"));
        assertThrows(MetadataFormatException.class, () -> Bounds.CreateFromString("1,2,x,4"));
    }

    /** TileJsonProvider: placeholders replaced; no template gives no URL. */
    @Test
    public void buildsTileJsonUrls() {
        // getTileUrl takes x, y, zoom, so (3, 5, 4) fills {z} with 4, {x} with 3 and {y} with 5.
        assertEquals("http://h/4/3/5.png", new TileJsonProvider("http://h/{z}/{x}/{y}.png").getTileUrl(3, 5, 4).toString());
        assertNull(new TileJsonProvider(null).getTileUrl(3, 5, 4));
    }

    /** MapBoxOfflineTileProvider: map row y is the file's row 2^z-1-y; NO_TILE where the file has none. */
    @Test
    public void offlineProviderFlipsRows() throws Exception {
        MapBoxOfflineTileProvider provider = new MapBoxOfflineTileProvider(
                mbtiles("r.mbtiles", new String[0][], new int[] {2, 1, 0, RED}, new int[] {2, 1, 1, BLUE}));
        // At zoom 2 there are 4 rows: map y 3 is file row 0 (red), y 2 is file row 1 (blue), and y
        // 0 is file row 3, which the file lacks.
        assertArrayEquals(TestSupport.png(RED), provider.getTile(1, 3, 2).data);
        assertArrayEquals(TestSupport.png(BLUE), provider.getTile(1, 2, 2).data);
        assertSame(TileProvider.NO_TILE, provider.getTile(1, 0, 2));
        provider.close();
    }

    /** MapDetailsFragment: "-" for missing texts, no thumbnail, empty technical values for zoom -1. */
    @Test
    public void detailsFallbacks() throws Exception {
        // Prepared before the activity starts, so its startup tasks run inline and see an empty
        // Dropbox folder.
        TestSupport.setUp();
        MainMapActivity activity = TestSupport.startMap(null).get();
        ((MapDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_mapDetailsContainer))
                .setMapDetail(new MapDetail());
        for (int id : new int[] {R.id.mapDetails_name, R.id.mapDetails_description, R.id.mapDetails_attribution,
                R.id.mapDetails_boundingBox}) {
            assertEquals("-", ((TextView) activity.findViewById(id)).getText().toString());
        }
        // The labels stay; only the values after each colon are empty.
        assertEquals("Format: \nMin Zoom: \nMax Zoom: \nSize: ",
                ((TextView) activity.findViewById(R.id.mapDetails_technical)).getText().toString());
        // With no thumbnail the image view is GONE, not merely left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.mapDetails_thumb).getVisibility());
    }
}
