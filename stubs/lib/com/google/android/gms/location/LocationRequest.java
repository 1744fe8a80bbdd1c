// Stand-in for Google Play services' fused location request (com.google.android.gms.location).
package com.google.android.gms.location;

public final class LocationRequest {
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
