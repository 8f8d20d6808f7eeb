/*
 * Stand-in for EasyTracker of the Google Analytics v3 library for Android, which no registry here
 * serves. Written from the app's calls only: it sends nothing and keeps the hits it is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance = null;
    private final Map<String, String> mFields = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    public static EasyTracker getInstance(Context context) {
        // The context is ignored here; the library's EasyTracker reads its settings through it.
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    private EasyTracker() {
    }

    /**
     * The field goes into every hit sent after this.
     */
    public void set(String key, String value) {
        mFields.put(key, value);
    }

    /**
     * Keeps the hit with the fields set so far; its own parameters win over them.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mFields);
        hit.putAll(params);
        mHits.add(hit);
    }
}
