/*
 * Robolectric tests of the map actions dialog. One test opens it from the small menu's long
 * clicks, from the map menu and from a large-menu row button, and checks that move, details,
 * download and local removal change the stored map, the files and the notifications. The other
 * builds the dialog for each kind of TileInfo and layer and records the visible buttons as a
 * string of letters.
 */
package com.dorsatix;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.adapter.LargeMenuArrayAdapter;
import com.dorsatix.dialog.MapActionsDialog;
import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.DropBoxTileInfo;
import com.dorsatix.tiles.GoogleMapTileInfo;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.MbtileInfo;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.tiles.TileJsonTileInfo;
import com.dorsatix.tiles.UrlTileInfo;
import com.dorsatix.db.DataManager;
import com.dropbox.client2.DropboxAPI;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapActionsTest {

    /**
     * MBTiles metadata that gives the map the name Mine.
     */
    private static final String[][] MINE = { { "name", "Mine" } };
    /**
     * A single tile row; its first value is the zoom level.
     */
    private static final int[][] TILE = { { 1, 0, 0, 0xFF00FF00 } };

    private static void act(int button) {
        // Clicks a button on the most recent dialog and idles so the action's work has finished.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestSupport.idle();
    }

    private static void rowButton(MainMapActivity activity, String title) {
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.large_menu_overlay_list);
        LargeMenuArrayAdapter adapter = (LargeMenuArrayAdapter) list.getInputAdapter();
        // The loop has no end condition, so the title must be present in the list.
        for (int i = 0; ; i++) {
            if (adapter.get(i).getTitle().equals(title)) {
                // Builds the row view and clicks its actions button, which opens the dialog for
                // that map.
                adapter.getView(i, null, list).findViewById(R.id.overlay_list_row_actions).performClick();
                return;
            }
        }
    }

    /** Job 11: the dialog from each place (Mine is first in each list); move, details, download, remove locally. */
    @Test
    public void actionsDialogActsOnTheMap() throws Exception {
        File dropbox = TestSupport.setUp();
        TestSupport.mbtiles(new File(dropbox, "d.mbtiles"), new String[][] { { "name", "Shared" } }, TILE);
        String local = CartaBossyApp.getInstance().getLocalStorageFolder();
        // Mine lives in the app's local storage folder, which is also where a download lands.
        File mine = TestSupport.mbtiles(new File(local, "m.mbtiles"), MINE, TILE);
        DataManager data = CartaBossyApp.getInstance().getDataManager();
        // Saved as an overlay, layer 0, with timestamp 100.
        long id = data.saveMap(new MapObject(MapSource.MBTILES, mine.getAbsolutePath(), 0, 100));
        CartaBossyApp.getInstance().getDropboxHandler().logIn();
        MainMapActivity activity = TestSupport.startMap(null).get();

        ListView overlays = (ListView) activity.findViewById(R.id.small_menu_overlay_list);
        // A long click on overlay row 0 (Mine) opens the actions dialog, and moving it to the
        // background sets layer type 1.
        overlays.getOnItemLongClickListener().onItemLongClick(overlays, null, 0, 0);
        act(R.id.mapActions_moveToBackground);
        assertEquals(1, data.getMap(id).getLayerType());
        ListView backgrounds = (ListView) activity.findViewById(R.id.small_menu_backgroundMap_list);
        // Mine is now background row 0, and moving it back restores layer type 0.
        backgrounds.getOnItemLongClickListener().onItemLongClick(backgrounds, null, 0, 0);
        act(R.id.mapActions_moveToOverlay);
        assertEquals(0, data.getMap(id).getLayerType());

        // Selecting Mine lets the map menu's actions button act on the selected map.
        overlays.performItemClick(null, 0, 0);
        activity.findViewById(R.id.map_menu_mapActions).performClick();
        act(R.id.mapActions_mapDetails);
        assertTrue(activity.findViewById(R.id.mapDetails_name).isShown());
        assertEquals("Mine", ((TextView) activity.findViewById(R.id.mapDetails_name)).getText().toString());

        // Dropbox rows are titled by file name, so the row is d.mbtiles, not its metadata name
        // Shared.
        rowButton(activity, "d.mbtiles");
        act(R.id.mapActions_download);
        assertTrue(new File(local, "d.mbtiles").isFile());
        assertEquals("File downloaded from dropbox", TestSupport.notification());

        rowButton(activity, "Mine");
        // Removing locally deletes both the file and its stored row.
        act(R.id.mapActions_removeLocal);
        assertFalse(mine.exists());
        assertNull(data.getMap(id));
        assertEquals("Local file removed.", TestSupport.notification());
    }

    /** Rule: the visible buttons per map type and, for the move buttons, per layer. */
    @Test
    public void buttonsFollowTypeAndLayer() throws Exception {
        TestSupport.setUp();
        Activity activity = Robolectric.setupActivity(Activity.class);
        DropboxAPI.Entry entry = new DropboxAPI.Entry();
        entry.path = "/x.mbtiles";
        MbtileInfo local = new MbtileInfo(TestSupport.mbtiles(new File(activity.getCacheDir(), "l.mbtiles"), MINE, TILE));
        // Letters follow the ids array: D details, U upload, W download, R remove from Dropbox, L
        // remove locally, B move to background, O move to overlay, C cancel; a Dropbox-only file
        // shows details, download, remove from Dropbox and cancel.
        assertEquals("DWRC", visible(activity, new DropBoxTileInfo(entry), 0));
        assertEquals("DC", visible(activity, new GoogleMapTileInfo("normal"), 1));
        assertEquals("DULBC", visible(activity, local, 0));
        // Once marked as having a Dropbox copy, the local file loses upload and gains remove from
        // Dropbox, and on layer 1 it offers move to overlay.
        local.setDropboxCopy(true);
        assertEquals("DRLOC", visible(activity, local, 1));
        // TileJSON and URL maps show no details button, and their move button depends on the
        // layer.
        assertEquals("LBC", visible(activity, new TileJsonTileInfo("http://h/a.json"), 0));
        assertEquals("LOC", visible(activity, new UrlTileInfo("http://h/{z}/{x}/{y}.png"), 1));
    }

    private static String visible(Activity activity, TileInfo info, int layer) {
        MapActionsDialog dialog = new MapActionsDialog(activity, info, null, layer);
        int[] ids = { R.id.mapActions_mapDetails, R.id.mapActions_upload, R.id.mapActions_download,
                R.id.mapActions_removeDropbox, R.id.mapActions_removeLocal, R.id.mapActions_moveToBackground,
                R.id.mapActions_moveToOverlay, R.id.mapActions_cancel };
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Only VISIBLE counts; INVISIBLE and GONE both leave the letter out.
            if (dialog.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.append("DUWRLBOC".charAt(i));
            }
        }
        return shown.toString();
    }
}
