/* Stand-in for Google Play services maps (com.google.android.gms.maps): there is nothing to
 * initialise here, so it always reports success. Not the real library. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0 (success). */
    public static int initialize(Context context) {
        return 0;
    }
}
