// Stand-in for Google Play services' map renderer (com.google.android.gms.maps.model): a marker
// image; it only remembers the drawable it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
