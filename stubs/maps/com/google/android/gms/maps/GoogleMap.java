// Stand-in for Google Play services' map, which can't run here: it keeps what is drawn on it and
// logs each marker and line under the tag "GoogleMap". Only the members that the app calls.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final String TAG = "GoogleMap";
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        Log.i(TAG, "clear");
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        Log.i(TAG, "marker " + options.getTitle() + " " + options.getPosition());
        return new Marker();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        StringBuilder points = new StringBuilder("polyline");
        for (LatLng point : options.getPoints()) {
            points.append(' ').append(point);
        }
        Log.i(TAG, points.toString());
    }
}
