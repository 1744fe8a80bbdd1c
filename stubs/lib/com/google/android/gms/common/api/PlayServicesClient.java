// Stand-in for the Google Play services connection behind a GoogleApiClient API (the real APIs
// bind to the Play services app, which this host lacks): a client that connects at once. The
// location and wallet stand-ins build their Api from it; GoogleApiClient itself is the real one.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class PlayServicesClient implements Api.Client {
    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    PlayServicesClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        handler = new Handler(looper);
        connectionCallbacks = callbacks;
    }

    public static <O extends Api.ApiOptions> Api<O> api(String name) {
        return new Api<O>(name, new Api.AbstractClientBuilder<PlayServicesClient, O>() {
            @Override
            public PlayServicesClient buildClient(Context context, Looper looper, ClientSettings settings, O options,
                    GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                return new PlayServicesClient(looper, callbacks);
            }
        }, new Api.ClientKey<PlayServicesClient>());
    }

    @Override public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        // Binding and connection are reported on the client's own looper, as a bound service would be.
        handler.post(() -> {
            connected = true;
            callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            connectionCallbacks.onConnected(null);
        });
    }
    @Override public void disconnect() { connected = false; }
    @Override public boolean isConnected() { return connected; }
    @Override public boolean isConnecting() { return false; }
    @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
    @Override public boolean requiresSignIn() { return false; }
    @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
    @Override public boolean requiresAccount() { return false; }
    @Override public boolean requiresGooglePlayServices() { return false; }
    @Override public boolean providesSignIn() { return false; }
    @Override public Intent getSignInIntent() { return null; }
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    @Override public IBinder getServiceBrokerBinder() { return null; }
    @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
    @Override public int getMinApkVersion() { return 0; }
    @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
}
