// Stand-in for Google Play services' map renderer (com.google.android.gms.maps.model): marker images.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
