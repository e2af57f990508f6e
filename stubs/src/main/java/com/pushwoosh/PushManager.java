/*
 * Stand-in for Pushwoosh's push manager. Push is a service that is not rebuilt and no registry here
 * serves it: registering only records the choice; no push ever arrives.
 */
package com.pushwoosh;

import android.content.Context;

public class PushManager {
    private static PushManager sInstance;

    private boolean mRegistered;

    private PushManager() {}

    public static synchronized PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void onStartup(Context context) {
    }

    public void registerForPushNotifications() {
        mRegistered = true;
    }

    public void unregisterForPushNotifications() {
        mRegistered = false;
    }
}
