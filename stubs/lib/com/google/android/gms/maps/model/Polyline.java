// Stand-in for Google Play services' map renderer (com.google.android.gms.maps.model): a line on a
// GoogleMap, keeping its points in memory.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setWidth(float width) {
    }
}
