/*
 * Logs a sync result string at debug level under the class tag.
 */
package kr.dravevel.evernote;

import android.util.Log;

public class EvernoteSynchResult {

    private static String TAG = "[EvernoteSynchResult] ";

    public static void send(String mResult) {
        Log.d(TAG, TAG + " " + mResult);
    }

}
