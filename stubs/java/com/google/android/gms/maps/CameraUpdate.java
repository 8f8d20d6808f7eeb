/*
 * Stand-in for CameraUpdate of the Google Play services maps library, which no registry here
 * serves. Written from the app's calls only.
 * It holds a camera target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
