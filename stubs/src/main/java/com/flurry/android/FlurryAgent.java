/*
 * Stand-in for Flurry analytics. The served versions (12.x) no longer have init, setLogEnabled and
 * setLogEvents, which the app calls; an analytics service is not rebuilt. This sends nothing: with
 * logging and event logging both on, events only go to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static volatile boolean sLogEnabled;
    private static volatile boolean sLogEvents;

    private FlurryAgent() {}

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        sLogEvents = enabled;
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEnabled && sLogEvents) {
            Log.d(TAG, eventId + (parameters == null ? "" : " " + parameters));
        }
    }
}
