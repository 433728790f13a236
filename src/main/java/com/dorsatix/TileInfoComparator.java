/*
 * Orders tile entries newest first by timestamp, and breaks ties by title in ascending string
 * order.
 */
package com.dorsatix;

import com.dorsatix.tiles.TileInfo;

import java.util.Comparator;

public class TileInfoComparator implements Comparator<TileInfo>{
        @Override
        public int compare(TileInfo arg0, TileInfo arg1) {
            if (arg0.getTimestamp() == arg1.getTimestamp()) {
                return arg0.getTitle().compareTo(arg1.getTitle());
            }
            else {
                // Example: timestamps 5 and 3 give -1, so 5 sorts first.
                return arg0.getTimestamp() < arg1.getTimestamp() ? 1 : -1;
            }
        }
    }
