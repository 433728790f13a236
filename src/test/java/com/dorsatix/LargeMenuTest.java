/*
 * Robolectric tests of the large menu's overlay list: drag-and-drop reordering stored as map
 * timestamps, the divider drags that resize the lists in both menus, and the settings dialog that
 * links and unlinks Dropbox. Each test starts from TestSupport.setUp, which returns the folder
 * whose files are listed as Dropbox maps, and three saved URL overlays. Drops are fired by calling
 * the list's drop listener directly. Each effect is checked through a title string built from the
 * adapter and through timestamps read back from the DataManager.
 */
package com.dorsatix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorsatix.adapter.LargeMenuArrayAdapter;
import com.dorsatix.db.DataManager;
import com.dorsatix.dropbox.DropboxHandler;
import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LargeMenuTest {

    /**
     * Folder whose files appear as Dropbox rows once the Dropbox handler is logged in.
     */
    private File dropbox;
    private DataManager data;
    /**
     * Row ids of the overlays a, b and c, in that order, so assertStamps can check each one.
     */
    private final long[] ids = new long[3];

    @Before
    public void setUp() throws Exception {
        dropbox = TestSupport.setUp();
        data = CartaBossyApp.getInstance().getDataManager();
        for (int i = 0; i < 3; i++) {
            // Each is saved on layer 0 with timestamp 100, 200 or 300; the list shows the newest
            // first, so titles start c,b,a.
            ids[i] = data.saveMap(new MapObject(MapSource.URL, "http://127.0.0.1/" + "abc".charAt(i) + "/{z}/{x}/{y}.png", 0, 100 * (i + 1)));
        }
    }

    private static DragSortListView list(MainMapActivity activity) {
        return (DragSortListView) activity.findViewById(R.id.large_menu_overlay_list);
    }

    private static String titles(MainMapActivity activity) {
        // getInputAdapter gives the adapter set on the list, whose get(i) returns the map shown in
        // row i.
        LargeMenuArrayAdapter adapter = (LargeMenuArrayAdapter) list(activity).getInputAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(adapter.get(i).getTitle()).append(',');
        }
        // Every title is followed by a comma, so an empty list gives an empty string.
        return titles.toString();
    }

    private static DragSortListView.DropListener drop(MainMapActivity activity) {
        // Reads the list's private drop listener so a test can call drop(from, to) with row
        // positions instead of simulating a drag.
        return ReflectionHelpers.getField(list(activity), "mDropListener");
    }

    private void assertStamps(long a, long b, long c) {
        assertEquals(a, data.getMap(ids[0]).getTimestamp());
        assertEquals(b, data.getMap(ids[1]).getTimestamp());
        assertEquals(c, data.getMap(ids[2]).getTimestamp());
    }

    /** Job 12: a drop saves new timestamps and the order stays after a refresh. */
    @Test
    public void reorderIsSavedAndKept() {
        MainMapActivity activity = TestSupport.startMap(null).get();
        assertEquals("c,b,a,Sample map,", titles(activity));
        // Moves c from row 0 onto a's row 2: c takes a's stamp 100, while a and b each gain one,
        // giving 101 and 201.
        drop(activity).drop(0, 2);
        assertStamps(101, 201, 100);
        activity.findViewById(R.id.large_menu_refresh).performClick();
        // The refresh reloads rows from the stored maps, and sorting the stamps 201, 101, 100
        // yields b, a, c.
        TestSupport.idle();
        assertEquals("b,a,c,Sample map,", titles(activity));
    }

    /** Rule: Dropbox rows are not dragged and a local overlay stops before them; others at or above shift by one. */
    @Test
    public void dropsStopBeforeDropboxRows() throws Exception {
        Files.write(new File(dropbox, "d1.mbtiles").toPath(), new byte[10]);
        Files.write(new File(dropbox, "d2.mbtiles").toPath(), new byte[10]);
        CartaBossyApp.getInstance().getDropboxHandler().logIn();
        MainMapActivity activity = TestSupport.startMap(null).get();
        assertEquals("c,b,a,Sample map,d1.mbtiles,d2.mbtiles,", titles(activity));
        // Row 4 is the Dropbox file d1, which cannot be dragged, so titles and stamps stay as they
        // were.
        drop(activity).drop(4, 0);
        assertEquals("c,b,a,Sample map,d1.mbtiles,d2.mbtiles,", titles(activity));
        assertStamps(100, 200, 300);
        // Moves a from row 2 onto b's row: a gets 201, one above b's 200, and c, above both, goes
        // from 300 to 301.
        drop(activity).drop(2, 1);
        assertStamps(201, 200, 301);
        // Dropping b on the Dropbox row d2 stops it after Sample map, the last local row; b's
        // stamp becomes 0 while a and c each rise by one.
        drop(activity).drop(2, 5);
        assertEquals("c,a,Sample map,b,d1.mbtiles,d2.mbtiles,", titles(activity));
        assertStamps(202, 0, 302);
        // b already sits directly before the Dropbox rows, so this drop changes nothing.
        drop(activity).drop(3, 5);
        assertEquals("c,a,Sample map,b,d1.mbtiles,d2.mbtiles,", titles(activity));
        assertStamps(202, 0, 302);
    }

    /** Job 13: dragging either divider moves weight to the overlay list, down to the divider's share at least. */
    @Test
    public void dividersResizeTheLists() {
        MainMapActivity activity = TestSupport.startMap(null).get();
        resize(activity, R.id.small_menu_center, R.id.small_menu_listDivider, R.id.small_menu_overlay_list);
        resize(activity, R.id.large_menu_center, R.id.large_menu_listDivider, R.id.large_menu_overlay_list);
    }

    private static void resize(MainMapActivity activity, int center, int divider, int overlays) {
        // A 1000 px tall column and a 20 px handle fix the ratios below: the 0.02 floor is the
        // handle's 20 px over 1000.
        activity.findViewById(center).layout(0, 0, 100, 1000);
        View handle = activity.findViewById(divider);
        handle.layout(0, 0, 100, 20);
        View list = activity.findViewById(overlays);
        touch(handle, MotionEvent.ACTION_DOWN, 500);
        touch(handle, MotionEvent.ACTION_MOVE, 400);
        // After a 100 px upward drag, a tenth of the column height, the overlay list's weight is
        // 0.6.
        assertEquals(0.6f, ((LinearLayout.LayoutParams) list.getLayoutParams()).weight, 1e-4f);
        // Dragging far below the column clamps the weight at the 0.02 floor.
        touch(handle, MotionEvent.ACTION_MOVE, 1400);
        assertEquals(0.02f, ((LinearLayout.LayoutParams) list.getLayoutParams()).weight, 1e-4f);
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        // True means the handle consumed the event.
        assertTrue(view.dispatchTouchEvent(event));
        event.recycle();
    }

    /** Job 15: the settings dialog links Dropbox, then unlinks it and the lists refresh. */
    @Test
    public void settingsLinkAndUnlinkDropbox() throws Exception {
        Files.write(new File(dropbox, "d.mbtiles").toPath(), new byte[10]);
        MainMapActivity activity = TestSupport.startMap(null).get();
        DropboxHandler handler = CartaBossyApp.getInstance().getDropboxHandler();
        Button link = settingsButton(activity);
        assertEquals("Link Droppbox account", link.getText().toString());
        link.performClick();
        assertTrue(handler.isLoggedIn());
        // The refresh click reloads the lists so the Dropbox file d.mbtiles appears among the
        // rows.
        activity.findViewById(R.id.large_menu_refresh).performClick();
        TestSupport.idle();
        assertTrue(titles(activity).contains("d.mbtiles"));
        Button unlink = settingsButton(activity);
        assertEquals("Unlink Droppbox account", unlink.getText().toString());
        unlink.performClick();
        // Unlinking refreshes the lists itself: after idling, with no refresh click, the Dropbox
        // row is gone.
        TestSupport.idle();
        assertFalse(handler.isLoggedIn());
        assertFalse(titles(activity).contains("d.mbtiles"));
    }

    private static Button settingsButton(MainMapActivity activity) {
        // Opens a new settings dialog on every call, so the button label reflects the current link
        // state.
        activity.findViewById(R.id.large_menu_settings).performClick();
        return (Button) ShadowDialog.getLatestDialog().findViewById(R.id.settings_dropbox);
    }
}
