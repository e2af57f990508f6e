/*
 * Stand-in for Google Play services' GoogleAuthUtil. Google sign-in is a service that is not
 * rebuilt here (Play services can't run on this host): this one signs in at once. Any account
 * named gets an access token for the scope it asks, kept until it is invalidated; a request with
 * no account fails as the real one does. Also called by google-api-client-android's
 * GoogleAccountCredential (getToken by name, invalidateToken).
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    /** Tokens handed out, by account name and scope. */
    private static final Map<String, String> sTokens = new HashMap<String, String>();

    private GoogleAuthUtil() {}

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, account == null ? null : account.name, scope);
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || scope.isEmpty()) {
            throw new GoogleAuthException("Invalid scope");
        }
        String key = accountName + '\n' + scope;
        String token = sTokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sTokens.put(key, token);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        sTokens.values().remove(token);
    }
}
