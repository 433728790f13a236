/*
 * Robolectric tests of how overlays and backgrounds reach the Google map: MBTiles files written
 * through TestSupport, TileJSON and URL maps served by a local HTTP server, Google backgrounds as
 * map types, the opacity bar fading tiles, the map details panel, and the thumbnails in the large
 * menu. Maps are saved through the DataManager before the activity starts. Helpers then find rows
 * by title in either menu list, select them, and check the title, the stored last overlay id, the
 * tile overlays on the map and the camera.
 */
package com.dorsatix;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.map.ui.MainMapFragment;
import com.dorsatix.model.MapObject;
import com.dorsatix.tileprovider.MapBoxOfflineTileProvider;
import com.dorsatix.tileprovider.TileJsonProvider;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.view.OpacitySeekBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.mobeta.android.dslv.DragSortListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Opaque ARGB colours used to tell tiles apart.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    /**
     * Set by each test after its maps are saved, so the menus list them at start.
     */
    private MainMapActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private long save(MapSource source, String path, int layer, long time) {
        return CartaBossyApp.getInstance().getDataManager().saveMap(new MapObject(source, path, layer, time));
    }

    private long mbtiles(String name, int layer, String[][] meta, int[]... tiles) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mbtiles");
        // Every MBTiles map saved here has timestamp 5; the first value of each tile row is its
        // zoom level.
        return save(MapSource.MBTILES, TestSupport.mbtiles(file, meta, tiles).getPath(), layer, 5);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GoogleMap map() {
        return ((MainMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
    }

    private static Adapter adapter(ListView list) {
        // DragSortListView wraps the adapter it is given, so the large list's rows are read from
        // getInputAdapter.
        return list instanceof DragSortListView ? ((DragSortListView) list).getInputAdapter() : list.getAdapter();
    }

    private static TileInfo at(ListView list, int i) {
        // get(int) is called by reflection because the two lists use different adapter classes
        // that both provide it.
        return ReflectionHelpers.callInstanceMethod(adapter(list), "get", ReflectionHelpers.ClassParameter.from(int.class, i));
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < adapter(list).getCount(); i++) {
            if (at(list, i).getTitle().equals(title)) {
                return i;
            }
        }
        // Fails the test with the missing title instead of returning an index.
        throw new AssertionError("no row " + title);
    }

    private void select(int listId, String title) {
        ListView list = (ListView) view(listId);
        // Clicks by position only; the view argument is null.
        list.performItemClick(null, row(list, title), 0);
        TestSupport.idle();
    }

    private TileProvider shown(String title, long id, int opacityButton) {
        assertEquals(title, text(R.id.map_title));
        // After a selection, preferences must hold the overlay's id under lastOverlayId.
        assertEquals(id, activity.getSharedPreferences("com.dorsatix.prefs", 0).getLong("lastOverlayId", -1));
        assertEquals(opacityButton, view(R.id.map_opacityCollapse_button).getVisibility());
        List<TileOverlay> overlays = map().getTileOverlays();
        // Exactly one tile overlay must be on the map, and its provider is returned for type and
        // tile checks.
        assertEquals(1, overlays.size());
        return overlays.get(0).getTileProvider();
    }

    private void camera(double lat, double lon, float zoom) {
        CameraPosition camera = map().getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-9);
        assertEquals(lon, camera.target.longitude, 1e-9);
        assertEquals(zoom, camera.zoom, 0);
    }

    /** Job 5: MBTiles (small menu), TileJSON and URL (large menu) go on the map through their providers. */
    @Test
    public void selectsOverlays() throws Exception {
        // Bounds 10,20,30,40 are west, south, east, north, so their centre is latitude 30,
        // longitude 20.
        long mbId = mbtiles("mb", 0, new String[][] {{"name", "Mb map"}, {"bounds", "10,20,30,40"}}, new int[] {0, 0, 0, RED});
        byte[] tile = TestSupport.png(BLUE);
        // A local HTTP server serves the same blue PNG at two tile paths.
        HttpServer server = TestSupport.serve(Map.of("/t/3/1/2.png", tile, "/u/4/5/6.png", tile));
        try {
            String base = TestSupport.baseUrl(server);
            byte[] json = TestSupport.utf8("{\"name\":\"Json map\",\"tiles\":[\"" + base
                    + "/t/{z}/{x}/{y}.png\"],\"bounds\":[0,0,10,20],\"minzoom\":3}");
            // The TileJSON document points its tile template at this server and gives bounds
            // 0,0,10,20 and minzoom 3.
            server.createContext("/map.json", exchange -> {
                exchange.sendResponseHeaders(200, json.length);
                exchange.getResponseBody().write(json);
                exchange.close();
            });
            long jsonId = save(MapSource.TILE_JSON, base + "/map.json", 0, 6);
            // A URL map's title is the path segment before the template, here u.
            long urlId = save(MapSource.URL, base + "/u/{z}/{x}/{y}.png", 0, 7);
            activity = TestSupport.startMap(null).get();

            select(R.id.small_menu_overlay_list, "Mb map");
            TileProvider provider = shown("Mb map", mbId, View.VISIBLE);
            assertTrue(provider instanceof MapBoxOfflineTileProvider);
            // The MBTiles provider returns the stored PNG for tile 0/0/0.
            assertArrayEquals(TestSupport.png(RED), provider.getTile(0, 0, 0).data);
            // The camera moves to the bounds centre (30, 20) at zoom 1.
            camera(30, 20, 1);

            // On a phone the drawer click moves from the small menu to the large one.
            view(R.id.map_menuDrawer).performClick();
            TestSupport.idle();
            select(R.id.large_menu_overlay_list, "Json map");
            // MBTiles overlays show the opacity button, and the web overlays here leave it
            // INVISIBLE.
            provider = shown("Json map", jsonId, View.INVISIBLE);
            assertTrue(provider instanceof TileJsonProvider);
            // getTile takes x, y and zoom, so (1, 2, 3) fetches /t/3/1/2.png through the template.
            assertArrayEquals(tile, provider.getTile(1, 2, 3).data);
            // Bounds [0,0,10,20] centre at latitude 10, longitude 5; the camera zoom is 4.
            camera(10, 5, 4);

            select(R.id.large_menu_overlay_list, "u");
            provider = shown("u", urlId, View.INVISIBLE);
            // URL maps are served through the same TileJsonProvider class.
            assertTrue(provider instanceof TileJsonProvider);
            // Here (5, 6, 4) fetches /u/4/5/6.png.
            assertArrayEquals(tile, provider.getTile(5, 6, 4).data);
        } finally {
            server.stop(0);
        }
    }

    /** Job 6: a Google background sets the map type and can be unselected; an MBTiles background goes under the overlay. */
    @Test
    public void selectsBackgrounds() throws Exception {
        mbtiles("over", 0, new String[][] {{"name", "Over"}}, new int[] {0, 0, 0, BLUE});
        // Layer 1 puts Under in the background list.
        mbtiles("under", 1, new String[][] {{"name", "Under"}}, new int[] {0, 0, 0, RED});
        activity = TestSupport.startMap(null).get();
        select(R.id.small_menu_overlay_list, "Over");
        select(R.id.small_menu_backgroundMap_list, "Satellite");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        assertEquals(1, map().getTileOverlays().size());
        // Unselecting clears the background but keeps the overlay on the map.
        activity.onBackgroundUnselected();
        assertNull(activity.getTileHolder().getSelectedBackground());
        assertEquals(1, map().getTileOverlays().size());

        select(R.id.small_menu_backgroundMap_list, "Under");
        // An MBTiles background leaves the Google base layer off, as MAP_TYPE_NONE.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map().getMapType());
        List<TileOverlay> overlays = map().getTileOverlays();
        assertEquals(2, overlays.size());
        // Index 0 is the red background tile and index 1 the blue overlay tile, so the background
        // is added beneath.
        assertArrayEquals(TestSupport.png(RED), overlays.get(0).getTileProvider().getTile(0, 0, 0).data);
        assertArrayEquals(TestSupport.png(BLUE), overlays.get(1).getTileProvider().getTile(0, 0, 0).data);
    }

    private static int alpha(TileProvider provider) {
        byte[] data = provider.getTile(0, 0, 0).data;
        // Alpha of pixel (9, 9) in the decoded tile 0/0/0.
        return Color.alpha(BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(9, 9));
    }

    private static void touch(OpacitySeekBar bar, int action, float x) {
        // y = 25 is the vertical middle of the 50 px bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 25, 0));
    }

    /** Job 7: the collapse button shows/hides the bar; a drag on it fades the MBTiles overlay's tiles. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opacityDragFadesOverlay() throws Exception {
        // Native graphics gives real pixel data, so tile alpha can be read after decoding.
        mbtiles("mb", 0, new String[][] {{"name", "Mb"}}, new int[] {0, 0, 0, RED});
        activity = TestSupport.startMap(null).get();
        select(R.id.small_menu_overlay_list, "Mb");
        View button = view(R.id.map_opacityCollapse_button);
        OpacitySeekBar bar = (OpacitySeekBar) view(R.id.map_opacitySeekbar);
        button.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The icon collapses the bar to GONE, and the button opens it again.
        view(R.id.map_opacityCollapse_icon).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        button.performClick();
        TileProvider provider = map().getTileOverlays().get(0).getTileProvider();
        // Before any drag the tile is fully opaque.
        assertEquals(255, alpha(provider));

        // Measured and laid out at 280 by 50 px so the touch x values map onto the track.
        bar.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 280, 50);
        touch(bar, MotionEvent.ACTION_DOWN, 267);
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        // Release at x 140, the middle of the 280 px width, gives about half of 255, hence 128
        // within 1.
        touch(bar, MotionEvent.ACTION_UP, 140);
        assertEquals(128, alpha(provider), 1);
    }

    private void details(String name, String description, String attribution, String bounds, String technical) {
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.map_mapDetailsContainer).isHidden());
        assertEquals(name, text(R.id.mapDetails_name));
        assertEquals(description, text(R.id.mapDetails_description));
        assertEquals(attribution, text(R.id.mapDetails_attribution));
        assertEquals(bounds, text(R.id.mapDetails_boundingBox));
        // The technical text may go on after the checked prefix; the full text serves as the
        // failure message.
        assertTrue(text(R.id.mapDetails_technical), text(R.id.mapDetails_technical).startsWith(technical));
    }

    /** Job 9: details through the info button, and through the Map details action ("-" where missing). */
    @Test
    public void showsMapDetails() throws Exception {
        // Tiles at zoom 1 and 2 give Min Zoom 1 and Max Zoom 2, and bounds 1,2,3,4 show as west 1,
        // south 2, east 3, north 4.
        mbtiles("full", 0, new String[][] {{"name", "Full"}, {"description", "About"}, {"attribution", "Me"},
                {"bounds", "1,2,3,4"}, {"format", "png"}}, new int[] {1, 0, 0, RED}, new int[] {2, 0, 0, RED});
        mbtiles("bare", 0, new String[0][], new int[] {0, 0, 0, RED});
        activity = TestSupport.startMap(null).get();
        select(R.id.small_menu_overlay_list, "Full");
        view(R.id.map_menuInfo).performClick();
        TestSupport.idle();
        details("Full", "About", "Me", "north: 4.0\nsouth: 2.0\nwest: 1.0\neast: 3.0",
                "Format: png\nMin Zoom: 1\nMax Zoom: 2\nSize: 0.0");
        // A second info click hides the details again.
        view(R.id.map_menuInfo).performClick();
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map_mapDetailsContainer).isHidden());

        select(R.id.small_menu_overlay_list, "bare");
        view(R.id.map_menu_mapActions).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mapActions_mapDetails).performClick();
        TestSupport.idle();
        // With no metadata, the text fields show -, format and size are empty, zoom limits are 0,
        // and bounds fall back to the Web Mercator limits, ±85.0511287798066 latitude and ±180
        // longitude.
        details("-", "-", "-", "north: 85.0511287798066\nsouth: -85.0511287798066\nwest: -180.0\neast: 180.0", "Format: \nMin Zoom: 0\nMax Zoom: 0\nSize: ");
        // Choosing an action closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Job 17: a saved MBTiles map and the bundled sample are listed with titles and centre-tile thumbnails; an unreadable file by its name. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsLocalMbtiles() throws Exception {
        // Five tiles over zooms 1 to 3, of which only the zoom-2 tile at (1, 1) is blue.
        mbtiles("local", 0, new String[][] {{"name", "Local map"}}, new int[] {1, 0, 0, RED},
                new int[] {2, 0, 0, RED}, new int[] {2, 1, 1, BLUE}, new int[] {2, 2, 2, RED}, new int[] {3, 0, 0, RED});
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.mbtiles");
        // An empty SQLite database is an MBTiles file without tables; it is listed by its file
        // name, with no thumbnail.
        SQLiteDatabase.openOrCreateDatabase(broken, null).close();
        save(MapSource.MBTILES, broken.getPath(), 0, 5);
        activity = TestSupport.startMap(null).get();
        DragSortListView list = (DragSortListView) view(R.id.large_menu_overlay_list);
        assertNull(at(list, row(list, "broken")).getThumbnail());
        for (String title : new String[] {"Local map", "Sample map"}) {
            int p = row(list, title);
            View row = adapter(list).getView(p, null, list);
            // Local maps show a subtitle that starts with Local | .
            assertTrue(((TextView) row.findViewById(R.id.overlay_list_row_subtitle)).getText().toString().startsWith("Local | "));
            Bitmap thumb = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.overlay_list_row_thumb)).getDrawable()).getBitmap();
            assertNotNull(at(list, p).getThumbnail());
            // The row's image view holds the same bitmap object the TileInfo stores.
            assertSame(at(list, p).getThumbnail(), thumb);
        }
        // A blue pixel at (9, 9) shows that the thumbnail came from the zoom-2 tile (1, 1).
        assertEquals(BLUE, at(list, row(list, "Local map")).getThumbnail().getPixel(9, 9));
    }
}
