/* Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * location API, handed on to Android's own LocationManager (GPS provider). Not the real
 * library. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new GpsLocationApi();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class GpsLocationApi implements FusedLocationProviderApi {

        /** The last GPS fix, or null when there is none. */
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        /** Updates run on the main looper until the client disconnects. */
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            android.location.LocationListener androidListener = listener::onLocationChanged;
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getInterval(), 0f, androidListener, Looper.getMainLooper());
            client.registerLocationListener(androidListener);
        }
    }
}
