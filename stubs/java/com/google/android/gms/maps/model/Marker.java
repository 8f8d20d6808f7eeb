/*
 * Stand-in for Marker of the Google Play services maps library, which no registry here
 * serves. Written from the app's calls only.
 * It holds the options it was added with; markers compare by identity.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }
}
