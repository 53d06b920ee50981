/*
 * Both lookups ignore their arguments, maxResults included, and return the direcciones list
 * itself. reiniciar replaces that list with an empty one before each test.
 */
package com.branenia.taxi_master;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The host's geocoder for the tests: every Geocoder answers with the same addresses. */
@Implements(Geocoder.class)
public class ShadowGeocoderPrueba {
    /**
     * An empty list makes MainActivity's destination lookup show its not-found alert.
     */
    static List<Address> direcciones = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return direcciones;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return direcciones;
    }
}
