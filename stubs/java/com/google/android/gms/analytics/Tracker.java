/*
 * Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics): it keeps the hits it is sent
 * in memory instead of uploading them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final String trackingId;

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }

    /**
     * Returns the live synchronized list, so iterate it only while holding its lock.
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
