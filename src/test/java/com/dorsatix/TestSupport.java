package com.dorsatix;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.dorsatix.map.ui.MainMapActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: MBTiles files made at run time, a local HTTP server on 127.0.0.1, a
 * temporary Dropbox folder, and AsyncTasks run inline so a refresh ends when the looper idles.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs AsyncTasks inline and points the Dropbox stand-in at an empty temporary folder. */
    public static File setUp() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        File dropbox = java.nio.file.Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.root", dropbox.getAbsolutePath());
        return dropbox;
    }

    /** Runs everything posted to the main looper, including chained task results. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static ActivityController<MainMapActivity> startMap(Intent intent) {
        ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The message of the latest my_notification toast. */
    public static String notification() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.myNotification_message)).getText().toString();
    }

    /** A 256x256 PNG of one colour. */
    public static byte[] png(int argb) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * An MBTiles file with the given metadata (name/value pairs) and tiles given as
     * {zoom, column, row (from the bottom), argb}.
     */
    public static File mbtiles(File file, String[][] metadata, int[][] tiles) throws IOException {
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        for (String[] row : metadata) {
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", new Object[] { row[0], row[1] });
        }
        for (int[] tile : tiles) {
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", new Object[] { tile[0], tile[1], tile[2], png(tile[3]) });
        }
        db.close();
        return file;
    }

    /** Serves the given bodies by path on 127.0.0.1; other paths answer 404. */
    public static HttpServer serve(Map<String, byte[]> bodies) throws IOException {
        Map<String, byte[]> served = new ConcurrentHashMap<>(bodies);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
