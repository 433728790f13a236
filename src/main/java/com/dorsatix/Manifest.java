/*
 * Holds one custom permission name as a string constant.
 */
package com.dorsatix;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.klokantech.android.maptiler.permission.MAPS_RECEIVE";
    }
}
