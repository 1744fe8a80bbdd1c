// Stand-in for Google Play services' map renderer (com.google.android.gms.maps): map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
