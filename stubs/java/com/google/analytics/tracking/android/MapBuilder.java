/*
 * Stand-in for MapBuilder of the Google Analytics v3 library for Android, which no registry here
 * serves. Written from the app's calls only.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mParams = new HashMap<>();

    /**
     * A builder for a screen view hit.
     */
    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.mParams.put("&t", "appview");
        return builder;
    }

    private MapBuilder() {
    }

    public Map<String, String> build() {
        return new HashMap<>(mParams);
    }
}
