/*
 * Robolectric tests of the Dropbox flow through DropboxHandler and the large menu. The Dropbox
 * folder returned by TestSupport.setUp is used as the Dropbox root, next to the app's local
 * storage folder. The tests cover listing, downloading with progress, uploading, removing, and
 * hiding Dropbox files that already have a local copy. Helpers build one-tile MBTiles files, save
 * them as maps, link the handler, and read or click large-menu rows by title.
 */
package com.dorsatix;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorsatix.adapter.LargeMenuArrayAdapter;
import com.dorsatix.dropbox.DropboxHandler;
import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.DropBoxTileInfo;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.MbtileInfo;
import com.dorsatix.tiles.TileInfo;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * The single tile entry given to TestSupport.mbtiles for every file these tests build.
     */
    private static final int[][] TILE = { { 1, 0, 0, 0xFF0000FF } };
    private File dropbox;
    private String local;

    @Before
    public void setUp() throws Exception {
        dropbox = TestSupport.setUp();
        local = CartaBossyApp.getInstance().getLocalStorageFolder();
    }

    private static File mbtiles(String folder, String file, String name) throws Exception {
        return TestSupport.mbtiles(new File(folder, file), new String[][] { { "name", name } }, TILE);
    }

    private static void save(File file, int layer) {
        // All maps saved here get timestamp 100.
        CartaBossyApp.getInstance().getDataManager().saveMap(new MapObject(MapSource.MBTILES, file.getAbsolutePath(), layer, 100));
    }

    private static MainMapActivity linkedMap() {
        // The session must be linked before the map starts, so that its refresh lists the Dropbox
        // files.
        CartaBossyApp.getInstance().getDropboxHandler().logIn();
        return TestSupport.startMap(null).get();
    }

    /** The large-menu row titled title (click 1 selects it, 2 presses its action button): its subtitle. */
    private static String row(MainMapActivity activity, String title, int click) {
        DragSortListView list = (DragSortListView) activity.findViewById(R.id.large_menu_overlay_list);
        LargeMenuArrayAdapter adapter = (LargeMenuArrayAdapter) list.getInputAdapter();
        int i = 0;
        // Finds the adapter position by exact title; the caller must pass a title that is in the
        // list.
        while (!adapter.get(i).getTitle().equals(title)) {
            i++;
        }
        // A fresh row view is built each call, so the subtitle always shows the current transfer
        // state.
        View row = adapter.getView(i, null, list);
        if (click == 1) {
            list.performItemClick(row, i, 0);
        } else if (click == 2) {
            row.findViewById(R.id.overlay_list_row_actions).performClick();
        }
        return ((TextView) row.findViewById(R.id.overlay_list_row_subtitle)).getText().toString();
    }

    private static List<String> titles(List<TileInfo> infos, MapSource type) {
        List<String> titles = new ArrayList<>();
        for (TileInfo info : infos) {
            if (info.getType() == type) {
                titles.add(info.getTitle());
            }
        }
        return titles;
    }

    /** Job 16: Dropbox .mbtiles listed; a click downloads it with progress; upload with progress; remove. */
    @Test
    public void dropboxMapsAreListedDownloadedUploadedAndRemoved() throws Exception {
        File shared = mbtiles(dropbox.getPath(), "a.mbtiles", "Shared");
        // A file without the .mbtiles ending is placed in Dropbox to show that only .mbtiles files
        // are listed.
        Files.write(new File(dropbox, "notes.txt").toPath(), new byte[10]);
        File mine = mbtiles(local, "b.mbtiles", "Mine");
        save(mine, 0);
        MainMapActivity activity = linkedMap();
        TileHolder holder = activity.getTileHolder();
        assertEquals(List.of("a.mbtiles"), titles(holder.getOverlayList(), MapSource.DROPBOX));
        assertEquals("Dropbox | 0.01 MB", row(activity, "a.mbtiles", 0));

        row(activity, "a.mbtiles", 1);
        assertEquals("Downloading: 0 %", row(activity, "a.mbtiles", 0));
        // Runs a single posted main-thread task, which advances the shown progress from 0 % to 40
        // %.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Downloading: 40 %", row(activity, "a.mbtiles", 0));
        TestSupport.idle();
        assertEquals(shared.length(), new File(local, "a.mbtiles").length());
        // Once downloaded, the file shows up as a local MBTILES overlay and drops out of the
        // Dropbox list.
        assertEquals(List.of("Shared", "Mine", "Sample map"), titles(holder.getOverlayList(), MapSource.MBTILES));
        assertEquals(List.of(), titles(holder.getOverlayList(), MapSource.DROPBOX));

        // Click 2 opens the row's actions dialog, whose upload and remove buttons are pressed
        // next.
        row(activity, "Mine", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.mapActions_upload).performClick();
        assertEquals("Uploading: 0 %", row(activity, "Mine", 0));
        TestSupport.idle();
        assertEquals(mine.length(), new File(dropbox, "b.mbtiles").length());
        assertEquals("File uploaded to dropbox", TestSupport.notification());

        row(activity, "Mine", 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.mapActions_removeDropbox).performClick();
        TestSupport.idle();
        // Removal deletes the Dropbox copy only; the local file b.mbtiles was the source of the
        // upload.
        assertFalse(new File(dropbox, "b.mbtiles").exists());
        assertEquals("File deleted from dropbox", TestSupport.notification());
    }

    /** Rule: transfers report rounded percents to the progress listener, then finished; after unlink, only finished. */
    @Test
    public void transfersReportRoundedPercentThenFinished() throws Exception {
        DropboxHandler handler = CartaBossyApp.getInstance().getDropboxHandler();
        handler.logIn();
        // Finishes the sign-in so that the handler's session is linked before any transfer.
        handler.onActivityResume();
        List<String> seen = new ArrayList<>();
        handler.setProgressListener(new DropboxHandler.OnDropboxProgressChangeListener() {
            public void onDropboxProgressChanged(int percentage) {
                seen.add(String.valueOf(percentage));
            }

            public void onDropboxProgressFinished() {
                seen.add("finished");
            }

            public void onDropboxProgressCanceled() {
            }
        });
        // 3 * 8192 = 24576 bytes. The expected progress is 8192/24576 = 33.3, 16384/24576 = 66.7
        // and 100, rounded to 33, 67 and 100.
        Files.write(new File(dropbox, "p.mbtiles").toPath(), new byte[3 * 8192]);
        // Fetches the file's metadata with a limit of 1 to build the info that download needs.
        handler.downloadFileFromDropbox(new DropBoxTileInfo(handler.getApi().metadata("/p.mbtiles", 1, null, false, null)));
        TestSupport.idle();
        assertEquals(List.of("33", "67", "100", "finished"), seen);
        assertEquals(3 * 8192, new File(local, "p.mbtiles").length());

        seen.clear();
        MbtileInfo up = new MbtileInfo(mbtiles(local, "u.mbtiles", "Up"));
        // Overwrites the built file with 24576 bytes so the upload reports the same three steps.
        Files.write(up.getFile().toPath(), new byte[3 * 8192]);
        handler.uploadToDropbox(up);
        TestSupport.idle();
        assertEquals(List.of("33", "67", "100", "finished"), seen);

        seen.clear();
        // After unlinking, the upload reports only finished and never writes v.mbtiles to Dropbox.
        handler.logOut();
        handler.uploadToDropbox(new MbtileInfo(mbtiles(local, "v.mbtiles", "V")));
        TestSupport.idle();
        assertEquals(List.of("finished"), seen);
        assertFalse(new File(dropbox, "v.mbtiles").exists());
    }

    /** Rule: a Dropbox file with a local copy (overlay or background) is not listed; the copy is marked. */
    @Test
    public void dropboxFileWithLocalCopyIsMarkedNotListed() throws Exception {
        save(mbtiles(local, "o.mbtiles", "Over"), 0);
        // One local copy lies on the overlay layer and one on the background layer, to cover both
        // lists.
        save(mbtiles(local, "g.mbtiles", "Ground"), 1);
        for (String name : new String[] { "o.mbtiles", "g.mbtiles", "x.mbtiles" }) {
            Files.write(new File(dropbox, name).toPath(), new byte[10]);
        }
        TileHolder holder = linkedMap().getTileHolder();
        // Only x.mbtiles has no local copy, so it is the only Dropbox entry listed.
        assertEquals(List.of("x.mbtiles"), titles(holder.getOverlayList(), MapSource.DROPBOX));
        List<TileInfo> all = new ArrayList<>(holder.getBackgroundMapList());
        all.addAll(holder.getOverlayList());
        List<String> marked = new ArrayList<>();
        for (TileInfo info : all) {
            if (info instanceof MbtileInfo && ((MbtileInfo) info).hasDropboxCopy()) {
                marked.add(info.getTitle());
            }
        }
        // Backgrounds are checked before overlays, so Ground is marked before Over.
        assertEquals(List.of("Ground", "Over"), marked);
    }
}
