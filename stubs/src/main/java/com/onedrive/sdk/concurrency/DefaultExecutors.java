/*
 * Stand-in for the OneDrive SDK's default executors (Microsoft sign-in is not rebuilt here):
 * results go to the main thread, as the SDK delivers them.
 */
package com.onedrive.sdk.concurrency;

import android.os.Handler;
import android.os.Looper;

public class DefaultExecutors implements IExecutors {
    private final Handler mForeground = new Handler(Looper.getMainLooper());

    @Override
    public void performOnForeground(Runnable runnable) {
        mForeground.post(runnable);
    }
}
