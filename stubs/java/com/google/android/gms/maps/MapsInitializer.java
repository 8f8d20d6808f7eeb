/*
 * Stand-in for MapsInitializer of the Google Play services maps library, which no registry here
 * serves. Written from the app's calls only.
 * It keeps the application context, which BitmapDescriptorFactory reads resources with.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The context given to initialize, or null before it is called.
     */
    public static Context getContext() {
        return sContext;
    }

    private MapsInitializer() {
    }
}
