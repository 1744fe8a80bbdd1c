// Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the API
// key for GoogleApiClient and FusedLocationApi, which reads the device's LocationManager (GPS
// provider) on the calling thread's looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.PlayServicesClient;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = PlayServicesClient.api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener l = registered.get(listener);
            if (l == null) {
                l = listener::onLocationChanged;
                registered.put(listener, l);
            }
            // Where the calling thread has no looper, this stub falls back to the main looper;
            // Play services throws IllegalStateException in that case.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, l, looper);
            // Like the fused provider, a known position is handed over without waiting for a new fix.
            final Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                new Handler(looper).post(() -> {
                    if (registered.containsKey(listener)) {
                        listener.onLocationChanged(last);
                    }
                });
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener l = registered.remove(listener);
            if (l != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(l);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };
}
