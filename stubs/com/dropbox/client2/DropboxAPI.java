/*
 * Stand-in for the Dropbox SDK v1 (not the real library): the account is a folder on this
 * machine, named by the system property "dropbox.root" (default: "dropbox" in java.io.tmpdir).
 * Paths such as "/" and "/name.mbtiles" are relative to that folder. Calls from a session that
 * is not linked are refused.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Runs the SDK's file calls against a local folder. Each public call first checks that the session
 * is linked, then maps the slash path through normalize and resolve to a file under root(). root()
 * creates that folder on demand. Transfers go through copy in 8 KB chunks with progress reports,
 * and entryFor builds the returned entries.
 */
public class DropboxAPI<SESS_T extends Session> {

    private static final int CHUNK = 8 * 1024;

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (!file.exists()) {
            throw new DropboxException("Nothing at " + path);
        }
        Entry entry = entryFor(file, normalize(path));
        if (entry.isDir && list) {
            entry.contents = new ArrayList<>();
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    // Here hash and rev are ignored, and a folder listing with more than fileLimit
                    // children is cut short at fileLimit entries. The real service instead answers
                    // an unchanged hash with a not-modified error, and refuses a listing that
                    // exceeds fileLimit.
                    if (entry.contents.size() >= fileLimit) {
                        break;
                    }
                    entry.contents.add(entryFor(child, childPath(entry.path, child.getName())));
                }
            }
        }
        return entry;
    }

    /**
     * Here rev is ignored, so the current contents are always sent. The returned info is empty,
     * whereas the real SDK fills it with the file's metadata.
     */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os,
            ProgressListener listener) throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (!file.isFile()) {
            throw new DropboxException("No file at " + path);
        }
        long total = file.length();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, os, total, listener);
            os.flush();
        } catch (IOException e) {
            throw new DropboxException("Could not read " + path, e);
        }
        return new DropboxFileInfo();
    }

    public Entry putFile(String path, InputStream is, long length, String parentRev,
            ProgressListener listener) throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (file.isDirectory()) {
            throw new DropboxException("A folder is at " + path);
        }
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DropboxException("Could not create the folder for " + path);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            copy(is, out, length, listener);
        } catch (IOException e) {
            file.delete();
            throw new DropboxException("Could not write " + path, e);
        }
        return entryFor(file, normalize(path));
    }

    public void delete(String path) throws DropboxException {
        checkLinked();
        File file = resolve(path);
        if (!file.exists()) {
            throw new DropboxException("Nothing at " + path);
        }
        if (!deleteTree(file)) {
            throw new DropboxException("Could not delete " + path);
        }
    }

    /** The server refuses every call from a session that is not linked. */
    private void checkLinked() throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxException("The session is not linked");
        }
    }

    /** Copies up to limit bytes in chunks, reporting progress after each chunk. */
    private static void copy(InputStream in, OutputStream out, long limit,
            ProgressListener listener) throws IOException {
        byte[] buffer = new byte[CHUNK];
        long done = 0;
        while (done < limit) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, limit - done));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onProgress(done, limit);
            }
        }
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    private static File root() throws DropboxException {
        String dir = System.getProperty("dropbox.root");
        File root = dir != null ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox");
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new DropboxException("Could not create the account folder " + root);
        }
        return root;
    }

    /** The file for a Dropbox path, inside the account folder. */
    private static File resolve(String path) throws DropboxException {
        return new File(root(), normalize(path).substring(1));
    }

    /** "/" for the root, otherwise "/a/b" with no trailing slash. */
    private static String normalize(String path) {
        String p = path == null ? "" : path.replace('\\', '/');
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.startsWith("/") ? p : "/" + p;
    }

    private static String childPath(String parent, String name) {
        return parent.equals("/") ? "/" + name : parent + "/" + name;
    }

    private static Entry entryFor(File file, String path) {
        Entry entry = new Entry();
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.size = readableSize(entry.bytes);
        entry.path = path;
        return entry;
    }

    private static String readableSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** A file or folder in the account. */
    public static class Entry {
        public long bytes;
        public String size;
        public boolean isDir;
        public List<Entry> contents;
        public String path;

        /** The last segment of the path; "" for the root. */
        public String fileName() {
            if (path == null) {
                return null;
            }
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** What getFile returns; the app reads nothing from it. */
    public static class DropboxFileInfo {
    }
}
