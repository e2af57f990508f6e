/*
 * Stand-in for the OneDrive SDK's authenticator type (Microsoft sign-in is not rebuilt here; see
 * MSAAuthenticator).
 */
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

public interface IAuthenticator {
    void init(IExecutors executors, IHttpProvider httpProvider, Activity activity, ILogger logger);

    IAccountInfo login(String emailAddressHint);

    IAccountInfo loginSilent();

    void logout(ICallback<Void> callback);

    IAccountInfo getAccountInfo();
}
