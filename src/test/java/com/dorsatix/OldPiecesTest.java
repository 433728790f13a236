/*
 * Robolectric tests of two older UI pieces. SmallMenuFragmentOld is added into the map screen's
 * small-menu container to check its adapter row and its add-map dialog. DropboxArrayAdapter rows
 * are checked for each entry's name and size. Those entries come from files written into the
 * folder TestSupport.setUp returns, listed through the handler's API after logging in.
 */
package com.dorsatix;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.adapter.DropboxArrayAdapter;
import com.dorsatix.adapter.SmallMenuArrayAdapterOld;
import com.dorsatix.dialog.AddMapDialog;
import com.dorsatix.dropbox.DropboxHandler;
import com.dorsatix.map.ui.MainMapActivity;
import com.dropbox.client2.DropboxAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OldPiecesTest {

    private File dropbox;

    @Before
    public void setUp() throws Exception {
        dropbox = TestSupport.setUp();
    }

    /** Job 20: SmallMenuFragmentOld opens in the map with its list adapter, whose rows show the lock on the background; its add button shows AddMapDialog, cancel closes it. */
    @Test
    public void smallMenuOldAddButtonOpensDialog() {
        MainMapActivity activity = TestSupport.startMap(null).get();
        SmallMenuFragmentOld fragment = new SmallMenuFragmentOld();
        // A committed transaction runs asynchronously, so the test idles before reading the
        // fragment's view.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.map_small_menu, fragment).commit();
        TestSupport.idle();
        ListView list = fragment.getView().findViewById(R.id.side_menu_list);
        SmallMenuArrayAdapterOld adapter = (SmallMenuArrayAdapterOld) list.getAdapter();
        // The row built for the selected Google background must show its type icon.
        adapter.add(activity.getTileHolder().getSelectedBackground());
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.small_menu_list_row_type).getVisibility());
        fragment.getView().findViewById(R.id.small_menu_add_map).performClick();
        // The add button must show an AddMapDialog, so the latest dialog is checked for its type
        // and that it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddMapDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Job 20: DropboxArrayAdapter rows show each Dropbox entry's file name and size. */
    @Test
    public void dropboxAdapterRowsShowNameAndSize() throws Exception {
        Files.write(new File(dropbox, "alps.mbtiles").toPath(), new byte[2048]);
        Files.write(new File(dropbox, "rome.mbtiles").toPath(), new byte[10]);
        DropboxHandler handler = CartaBossyApp.getInstance().getDropboxHandler();
        handler.logIn();
        // Called after logIn, as on an activity resume, before the API lists files.
        handler.onActivityResume();
        // Lists the root folder, up to 10 entries, with its children included; rows follow the
        // order of this list.
        List<DropboxAPI.Entry> entries = handler.getApi().metadata("/", 10, null, true, null).contents;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropboxArrayAdapter adapter = new DropboxArrayAdapter(activity, entries);
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals("alps.mbtiles", text(row, R.id.dropbox_list_row_title));
        // 2048 bytes shows as 2.0 KB, while 10 bytes stays in bytes.
        assertEquals("2.0 KB", text(row, R.id.dropbox_list_row_subtitle));
        row = adapter.getView(1, null, new ListView(activity));
        assertEquals("rome.mbtiles", text(row, R.id.dropbox_list_row_title));
        assertEquals("10 bytes", text(row, R.id.dropbox_list_row_subtitle));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
