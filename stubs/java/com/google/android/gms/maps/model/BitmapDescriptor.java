/*
 * Stand-in for BitmapDescriptor of the Google Play services maps library, which no registry here
 * serves. Written from the app's calls only.
 * It holds the marker image as a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
