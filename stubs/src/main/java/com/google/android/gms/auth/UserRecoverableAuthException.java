/*
 * Stand-in for Google Play services' "user must act" sign-in failure (Google sign-in is not
 * rebuilt here; see GoogleAuthUtil): carries the intent that lets the user act.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
