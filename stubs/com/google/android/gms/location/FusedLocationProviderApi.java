/* Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * location API. Not the real library. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener);
}
