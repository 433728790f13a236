/* Stand-in for Google Play services maps (com.google.android.gms.maps.model): where the camera
 * looks (target, zoom, tilt, bearing). Not the real library. */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Unset values are 0 and a null target; tilt is always 0. */
    public static final class Builder {

        private LatLng mTarget;
        private float mZoom;
        private float mBearing;

        private Builder() {
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            mBearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, 0f, mBearing);
        }
    }
}
