package com.velvevo.calltaxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the map markers: the marker's title, and its snippet when it has one (the
 * driver's car shows "車號" and "狀態").
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final View mWindow;

    // The String is "" at its one call site (MapActivity's CallMissionHandler).
    public CustomInfoWindowAdapter(Context context, String text) {
        mWindow = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        ((TextView) mWindow.findViewById(R.id.info_title)).setText(marker.getTitle());
        TextView snippet = (TextView) mWindow.findViewById(R.id.info_snippet);
        snippet.setText(marker.getSnippet());
        snippet.setVisibility(marker.getSnippet() == null ? View.GONE : View.VISIBLE);
        return mWindow;
    }
}
