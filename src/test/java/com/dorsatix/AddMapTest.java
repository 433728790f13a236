/*
 * Robolectric tests of adding a map from a URL. Before each test, TestSupport is reset and a local
 * HTTP server is started that serves one TileJSON with tiles and one without. The tests open
 * MainMapActivity with a new-map URL extra, pick a layer in the dialog, then check what
 * DataManager saved and what the TileHolder lists and selects. The server is stopped after each
 * test.
 */
package com.dorsatix;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.ui.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMapTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // /good.json carries one tile template and the name "Served Map". /empty.json has no tiles
        // key, so buildTileInfo rejects it. No other path is registered.
        server = TestSupport.serve(Map.of(
                "/good.json", TestSupport.utf8("{\"name\":\"Served Map\",\"tiles\":[\"http://127.0.0.1/t/{z}/{x}/{y}.png\"]}"),
                "/empty.json", TestSupport.utf8("{\"name\":\"No Tiles\"}")));
        base = TestSupport.baseUrl(server);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private static MainMapActivity mapWith(String url) {
        // The URL reaches the activity only through EXTRA_NEW_MAP_URL; the URL check runs on
        // start.
        return TestSupport.startMap(new Intent().putExtra(MainMapActivity.EXTRA_NEW_MAP_URL, url)).get();
    }

    private static void choose(int button) {
        // Clicks the given button of the most recent dialog, then lets queued work run so that
        // saves and refreshes are done before the asserts.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestSupport.idle();
    }

    /** Job 10: add-map button, web page link, Overlay → saved as TILE_JSON, listed and selected. */
    @Test
    public void addedTileJsonOverlayIsSavedListedAndSelected() {
        MainMapActivity start = TestSupport.startMap(null).get();
        start.findViewById(R.id.small_menu_addMap).performClick();
        Intent web = shadowOf(start).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Screen extra 1 is what the add-map button sends; 0 is the default when the extra is
        // missing.
        assertEquals(1, web.getIntExtra("extra_screen", 0));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = page.findViewById(R.id.welcome_webView);
        assertEquals(page.getString(R.string.url_addMap), shadowOf(view).getLastLoadedUrl());
        // Simulates tapping a link in the page; the page then starts the intent captured below.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/good.json");
        Intent back = shadowOf(page).getNextStartedActivity();

        // The returned intent starts a new map activity, which shows the layer dialog for the URL.
        MainMapActivity activity = TestSupport.startMap(back).get();
        choose(R.id.layerType_overlay);
        // Layer 0 is where an overlay is saved; the new map is the first TILE_JSON entry on it.
        List<MapObject> saved = CartaBossyApp.getInstance().getDataManager().getMaps(0, MapSource.TILE_JSON);
        assertEquals(base + "/good.json", saved.get(0).getPath());
        assertTrue(activity.getTileHolder().getOverlayList().contains(activity.getTileHolder().getSelectedOverly()));
        assertEquals("Served Map", ((TextView) activity.findViewById(R.id.map_title)).getText().toString());
    }

    /** Job 10: Background on a {z}/{x}/{y} URL saves it as URL on layer 1 and selects it. */
    @Test
    public void backgroundTemplateUrlIsSavedOnLayerOne() {
        String url = base + "/osm/{z}/{x}/{y}.png";
        MainMapActivity activity = mapWith(url);
        choose(R.id.layerType_background);
        List<MapObject> saved = CartaBossyApp.getInstance().getDataManager().getMaps(1, MapSource.URL);
        assertEquals(url, saved.get(0).getPath());
        assertEquals(url, activity.getTileHolder().getSelectedBackground().getSource());
    }

    /** Rule: new_map_url needs an http prefix and a json end or {z}/{x}/{y}; Cancel saves nothing. */
    @Test
    public void onlyHttpJsonOrTemplateUrlsAreAccepted() {
        // One URL fails the http prefix and one ends in neither json nor a tile template; each
        // must cause exactly one toast.
        for (String refused : new String[] { "ftp://127.0.0.1/maps/a.json", base + "/page.html" }) {
            int toasts = ShadowToast.shownToastCount();
            mapWith(refused);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Invalid Format", ShadowToast.getTextOfLatestToast());
        }
        // A refused URL never opens the layer dialog.
        assertNull(ShadowDialog.getLatestDialog());
        int toasts = ShadowToast.shownToastCount();
        // https passes the prefix check and .json the ending check, so the dialog appears.
        mapWith("https://127.0.0.1/maps/a.json");
        choose(R.id.layerType_cancel);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Four is the number of seeded Google rows across both layers, so Cancel added nothing.
        assertEquals(4, CartaBossyApp.getInstance().getDataManager().getMaps(2, null).size());
    }

    /** Rule: TileJsonTask skips a missing (404) document and one without "tiles"; the refresh still ends. */
    @Test
    public void unreadableTileJsonsAreSkipped() {
        // All three are saved on layer 0 with timestamp 5; only good.json yields an overlay.
        for (String path : new String[] { "/good.json", "/missing.json", "/empty.json" }) {
            CartaBossyApp.getInstance().getDataManager().saveMap(new MapObject(MapSource.TILE_JSON, base + path, 0, 5));
        }
        MainMapActivity activity = TestSupport.startMap(null).get();
        View refresh = activity.findViewById(R.id.small_menu_refresh);
        refresh.performClick();
        // The spinning animation is set while the refresh runs and cleared at its end, which must
        // happen even though two documents fail.
        assertNotNull(refresh.getAnimation());
        TestSupport.idle();
        assertNull(refresh.getAnimation());
        List<TileInfo> overlays = activity.getTileHolder().getOverlayList();
        // One other overlay plus the served map; the served map is the second entry.
        assertEquals(2, overlays.size());
        assertEquals("Served Map", overlays.get(1).getTitle());
    }
}
