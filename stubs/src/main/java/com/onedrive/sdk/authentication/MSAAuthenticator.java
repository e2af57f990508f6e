/*
 * Stand-in for the OneDrive SDK's Microsoft-account authenticator. Microsoft sign-in is a service
 * that is not rebuilt here (no registry serves the SDK, and its sign-in runs on Microsoft's hosts):
 * this one signs in at once. The account is kept for the process, shared by every authenticator
 * as the SDK's stored account is, with a fresh access token at each interactive login; logout
 * forgets it.
 */
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

import java.util.UUID;

public abstract class MSAAuthenticator implements IAuthenticator {
    private static IAccountInfo sAccount;

    private IExecutors mExecutors;
    private ILogger mLogger;
    private boolean mInitialized;

    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public synchronized void init(IExecutors executors, IHttpProvider httpProvider, Activity activity, ILogger logger) {
        mExecutors = executors;
        mLogger = logger;
        mInitialized = true;
    }

    @Override
    public IAccountInfo login(String emailAddressHint) {
        checkInitialized();
        final String token = UUID.randomUUID().toString();
        IAccountInfo account = new IAccountInfo() {
            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public boolean isExpired() {
                return false;
            }
        };
        synchronized (MSAAuthenticator.class) {
            sAccount = account;
        }
        mLogger.logDebug("Signed in client " + getClientId());
        return account;
    }

    @Override
    public IAccountInfo loginSilent() {
        checkInitialized();
        return getAccountInfo();
    }

    @Override
    public void logout(final ICallback<Void> callback) {
        checkInitialized();
        synchronized (MSAAuthenticator.class) {
            sAccount = null;
        }
        mExecutors.performOnForeground(new Runnable() {
            @Override
            public void run() {
                callback.success(null);
            }
        });
    }

    @Override
    public IAccountInfo getAccountInfo() {
        synchronized (MSAAuthenticator.class) {
            return sAccount;
        }
    }

    private synchronized void checkInitialized() {
        if (!mInitialized) {
            throw new IllegalStateException("init must be called");
        }
    }
}
