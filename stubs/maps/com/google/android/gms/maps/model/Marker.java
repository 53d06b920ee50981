// Stand-in for Google Play services' Marker: the stand-in map has no info windows to show.
package com.google.android.gms.maps.model;

public class Marker {
    public void showInfoWindow() {
    }
}
