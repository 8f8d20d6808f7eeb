/*
 * Stand-in for BitmapDescriptorFactory of the Google Play services maps library, which no registry here
 * serves. Written from the app's calls only.
 */
package com.google.android.gms.maps.model;

import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

public class BitmapDescriptorFactory {

    /**
     * Reads the drawable with the context kept by MapsInitializer, which must have been
     * initialised first.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(
                MapsInitializer.getContext().getResources(), resourceId));
    }

    private BitmapDescriptorFactory() {
    }
}
