/*
 * Stand-in for Google Play services' auth exception (Google sign-in is not rebuilt here; see
 * GoogleAuthUtil): the base of the sign-in failures that the callers catch.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
