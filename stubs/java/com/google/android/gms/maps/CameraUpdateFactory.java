/*
 * Stand-in for CameraUpdateFactory of the Google Play services maps library, which no registry here
 * serves. Written from the app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    private CameraUpdateFactory() {
    }
}
