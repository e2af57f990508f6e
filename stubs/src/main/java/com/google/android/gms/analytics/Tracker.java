/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): the app keeps trackers in fields
 * and calls no member of them; it sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {}
}
