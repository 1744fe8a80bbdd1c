// Stand-in for Google Play services' map renderer (com.google.android.gms.maps.model): a marker on
// a GoogleMap, keeping its state in memory.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; map is the list of markers it is on. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.remove(this);
    }
}
