/*
 * Stand-in for Google Play services' availability check (Play services can't run on this host and
 * are not rebuilt): the sign-in stand-ins beside it are always there, so the check reports SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    /** ConnectionResult.SUCCESS */
    static final int SUCCESS = 0;

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode != SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
