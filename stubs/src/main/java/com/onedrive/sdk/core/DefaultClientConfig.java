/*
 * Stand-in for the OneDrive SDK's default client configuration (Microsoft sign-in is not rebuilt
 * here; see MSAAuthenticator): the given authenticator with main-thread delivery and logcat.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.DefaultExecutors;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.DefaultLogger;
import com.onedrive.sdk.logger.ILogger;

public class DefaultClientConfig implements IClientConfig {
    private final IAuthenticator mAuthenticator;
    private final IExecutors mExecutors = new DefaultExecutors();
    private final ILogger mLogger = new DefaultLogger();
    /**
     * An empty HTTP provider that sends nothing, unlike the SDK's default provider, which carries
     * out the client's HTTP requests.
     */
    private final IHttpProvider mHttpProvider = new IHttpProvider() {};

    private DefaultClientConfig(IAuthenticator authenticator) {
        mAuthenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(IAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    @Override
    public IExecutors getExecutors() {
        return mExecutors;
    }

    @Override
    public IHttpProvider getHttpProvider() {
        return mHttpProvider;
    }

    @Override
    public ILogger getLogger() {
        return mLogger;
    }
}
