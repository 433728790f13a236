/*
 * Robolectric tests of the data rules behind the map lists. One test covers how DataManager
 * filters saved maps by layer and source and orders them. The other covers how a TileHolder built
 * over fresh test data picks its background and overlay from preferences and from an awaited map
 * id.
 */
package com.dorsatix;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsatix.db.DataManager;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private DataManager dm;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        dm = CartaBossyApp.getInstance().getDataManager();
    }

    /**
     * Joins the paths with single spaces, so a whole ordered list compares as one string.
     */
    private static String paths(List<MapObject> maps) {
        StringBuilder out = new StringBuilder();
        for (MapObject map : maps) {
            out.append(out.length() == 0 ? "" : " ").append(map.getPath());
        }
        return out.toString();
    }

    /**
     * Runs queued work started by the constructor, so selections are in place before the caller
     * asserts.
     */
    private static TileHolder holder() {
        TileHolder holder = new TileHolder(RuntimeEnvironment.getApplication(), null);
        TestSupport.idle();
        return holder;
    }

    /** MapDao: seeded Google rows, layer filter (0, 1, other = both), source filter (null = all), newest first. */
    @Test
    public void mapFiltersAndOrder() {
        // The four seeded Google rows live on layer 1, and layer 2 returns them as well.
        assertEquals("normal satellite hybrid terrain", paths(dm.getMaps(1, MapSource.GOOGLE)));
        assertEquals("normal satellite hybrid terrain", paths(dm.getMaps(2, null)));
        dm.saveMap(new MapObject(MapSource.MBTILES, "m", 0, 25));
        dm.saveMap(new MapObject(MapSource.URL, "u", 0, 35));
        dm.saveMap(new MapObject(MapSource.URL, "v", 1, 15));
        // Newest first: u (timestamp 35) comes before m (25).
        assertEquals("u m", paths(dm.getMaps(0, null)));
        assertEquals("m", paths(dm.getMaps(0, MapSource.MBTILES)));
        assertEquals("normal satellite hybrid v terrain", paths(dm.getMaps(1, null)));
        assertEquals("v", paths(dm.getMaps(1, MapSource.URL)));
        // Layer 2 merges both layers by timestamp, so the new rows fall between the seeded Google
        // rows.
        assertEquals("normal u satellite m hybrid v terrain", paths(dm.getMaps(2, null)));
        // -1 also means both layers; with the URL filter this gives u from layer 0 and v from
        // layer 1.
        assertEquals("u v", paths(dm.getMaps(-1, MapSource.URL)));
    }

    /** TileHolder: last overlay missing or on the background layer selects nothing; default background is Google Normal; an awaited new map is selected after the refresh. */
    @Test
    public void lastUsedAndAwaitedSelection() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.dorsatix.prefs", Context.MODE_PRIVATE);
        // Makes the second Google row the newest one; the default background below is still
        // Normal.
        dm.updateTimestamp(dm.getMaps(1, MapSource.GOOGLE).get(1).getId(), 100);
        // No map has id 999, so no overlay can be restored.
        prefs.edit().putLong("lastOverlayId", 999).commit();
        TileHolder holder = holder();
        assertNull(holder.getSelectedOverly());
        assertEquals("Normal", holder.getSelectedBackground().getTitle());
        long id = dm.saveMap(new MapObject(MapSource.URL, "http://127.0.0.1:9/{z}/{x}/{y}.png", 1, 5));
        prefs.edit().putLong("lastOverlayId", id).commit();
        holder = holder();
        // Moving the map to layer 0 and refreshing still selects nothing; only the awaited id
        // below does.
        dm.changeLayer(id, 0);
        holder.refreshOverlays();
        TestSupport.idle();
        assertNull(holder.getSelectedOverly());
        holder.setNewAwaitingOverlayId(id);
        TestSupport.idle();
        assertEquals(id, holder.getSelectedOverly().getId());
    }
}
