/*
 * Stand-in for the Adobe Creative SDK's start-up (Adobe's SDK is not served by any registry here
 * and its sign-in and storage run on Adobe's hosts). Keeps the application context, which the
 * sign-in and asset stand-ins beside it use.
 */
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.internal.utils.Util;

public final class AdobeCSDKFoundation {
    private AdobeCSDKFoundation() {}

    public static void initializeCSDKFoundation(Context context) {
        Util.setContext(context.getApplicationContext());
    }
}
