// Stand-in for Google Play services' MarkerOptions: a marker's title and position.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private String title;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * The icon argument is ignored in this stub, unlike Google Play services, which keeps it for
     * the marker.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
