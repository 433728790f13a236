/* Stand-in for Google Play services maps (com.google.android.gms.maps): the map's UI switches,
 * accepted and changing nothing, as nothing is drawn. Not the real library. */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
