/* Stand-in for Google Play services common (com.google.android.gms.common.api): a client that
 * connects at once, with no Play services behind it. Location updates requested through it go to
 * Android's LocationManager and are removed on disconnect. Not the real library. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<LocationListener> mLocationListeners = new ArrayList<>();
    private boolean mConnected;

    private GoogleApiClient(Context context,
            List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Connects at once and calls onConnected(null) on each callbacks object. */
    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        for (ConnectionCallbacks callbacks : mCallbacks) {
            callbacks.onConnected(null);
        }
    }

    /** Removes the location updates requested through this client. */
    public void disconnect() {
        if (!mConnected) {
            return;
        }
        if (!mLocationListeners.isEmpty()) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (LocationListener listener : mLocationListeners) {
                lm.removeUpdates(listener);
            }
            mLocationListeners.clear();
        }
        mConnected = false;
    }

    /**
     * Stand-in only, for LocationServices: remembers an Android listener registered with the
     * LocationManager so that disconnect() can remove it.
     */
    public void registerLocationListener(LocationListener listener) {
        mLocationListeners.add(listener);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks =
                new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        /** Every API is served by the stand-in, so there is nothing to record. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, new ArrayList<>(mCallbacks));
        }
    }
}
