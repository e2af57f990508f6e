/*
 * Stand-in for Google Analytics (play-services-analytics: its classes are in
 * play-services-analytics-impl, which no registry here serves). An analytics service is not
 * rebuilt: this only hands out trackers, which send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** configResId: the tracker's XML configuration, which a tracker that sends nothing doesn't read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
