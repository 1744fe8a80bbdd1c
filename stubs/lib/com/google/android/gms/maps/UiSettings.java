// Stand-in for Google Play services' map renderer (com.google.android.gms.maps): map UI settings.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
