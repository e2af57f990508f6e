/*
 * Stand-in for the smart pen SDK's logger (the maker's own SDK, not available here): the members
 * the app calls, logging through android.util.Log.
 */
package kr.dravevel.sdk.util;

import android.util.Log;

public final class NLog {
    private static final String TAG = "NeoNote";

    private NLog() {}

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void d(String tag, String msg) { Log.d(String.valueOf(tag), String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void i(String tag, String msg) { Log.i(String.valueOf(tag), String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void e(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }
}
