/*
 * Stand-in for the Adobe Creative SDK's sign-in manager. Adobe sign-in is a service that is not
 * rebuilt here: login signs in at once. The signed-in state outlives the process in the app's
 * preferences, as the SDK keeps its session; logout clears it.
 */
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.creativesdk.foundation.internal.utils.Util;

public class AdobeUXAuthManager {
    private static final String PREFS = "adobe_csdk_auth";
    private static final String KEY_AUTHENTICATED = "authenticated";

    private static AdobeUXAuthManager sShared;

    private AdobeUXAuthManager() {}

    public static synchronized AdobeUXAuthManager getSharedAuthManager() {
        if (sShared == null) {
            sShared = new AdobeUXAuthManager();
        }
        return sShared;
    }

    public synchronized boolean isAuthenticated() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_AUTHENTICATED, false);
    }

    public void login(Activity activity) {
        setAuthenticated(true);
    }

    public void logout() {
        setAuthenticated(false);
    }

    private synchronized void setAuthenticated(boolean authenticated) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_AUTHENTICATED, authenticated).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = Util.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
