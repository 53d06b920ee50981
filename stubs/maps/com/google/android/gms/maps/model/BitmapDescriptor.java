// Stand-in for Google Play services' BitmapDescriptor: a marker's icon, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
