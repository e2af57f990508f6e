/*
 * Stand-in for the Adobe Creative SDK's internal utilities (see AdobeCSDKFoundation): the
 * application context given at start-up.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import android.content.Context;

public final class Util {
    private static Context sContext;

    private Util() {}

    public static synchronized void setContext(Context context) {
        sContext = context;
    }

    public static synchronized Context getContext() {
        return sContext;
    }
}
