/*
 * Stand-in for the OneDrive SDK's default logger (Microsoft sign-in is not rebuilt here): logs
 * through android.util.Log.
 */
package com.onedrive.sdk.logger;

import android.util.Log;

public class DefaultLogger implements ILogger {
    @Override
    public void logDebug(String message) {
        Log.d("OneDriveSDK", message);
    }
}
