/*
 * Accepts files whose name ends in ".mbtiles" in any letter case, for use with File.listFiles.
 */
package com.dorsatix.util;

import java.io.File;
import java.io.FileFilter;

public class MbtilesFileFilter implements FileFilter {

    private static final String MBTILES_FILE_EXTENSION = ".mbtiles";

    @Override
    public boolean accept(File pathname) {
        return pathname.getName().toLowerCase().endsWith(MBTILES_FILE_EXTENSION);
    }
}
