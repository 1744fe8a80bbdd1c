/*
 * Wraps a location-services GoogleApiClient and requests fused location updates for one stored
 * listener. connect() must be called before updates can flow: startUpdateLocation keeps the
 * listener and either requests at once or leaves that to onConnected, while disConnect removes the
 * updates before disconnecting.
 */
package com.velvevo.calltaxi;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Fused location through a GoogleApiClient. A listener started before the client is connected is
 * kept and its updates are requested from onConnected.
 */
public class GmsLocationUtil implements GoogleApiClient.ConnectionCallbacks {

    public GoogleApiClient mGoogleApiClient;
    private LocationListener mListener;

    public GmsLocationUtil(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    public void disConnect() {
        if (mListener != null) {
            stopUpdateLocation(mListener);
        }
        // Updates are removed first because removal is only attempted while the client is still
        // connected.
        mGoogleApiClient.disconnect();
    }

    public void startUpdateLocation(LocationListener listener) {
        mListener = listener;
        if (mGoogleApiClient.isConnected()) {
            requestUpdates();
        }
    }

    public void stopUpdateLocation(LocationListener listener) {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, listener);
        }
        // Cleared even when the client is not connected, so a later onConnected requests nothing.
        mListener = null;
    }

    private void requestUpdates() {
        // The interval is in milliseconds, so 5000 asks for a fix about every five seconds.
        LocationRequest request = LocationRequest.create().setInterval(5000);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, mListener);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mListener != null) {
            requestUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
