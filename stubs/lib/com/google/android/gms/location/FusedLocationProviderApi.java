// Stand-in for Google Play services' fused location provider (com.google.android.gms.location).
// Fixes come from the device's own LocationManager (GPS provider), so a run sets the phone's
// location the way Robolectric sets a device's location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
