/*
 * Stand-in for LatLng of the Google Play services maps library, which no registry here
 * serves. Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    private final double mLatitude;
    private final double mLongitude;

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
