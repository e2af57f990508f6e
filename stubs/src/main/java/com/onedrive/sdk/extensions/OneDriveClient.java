/*
 * Stand-in for the OneDrive SDK's client and its builder (Microsoft sign-in is not rebuilt here;
 * see MSAAuthenticator): building signs in at once and hands the client to the callback on the
 * main thread.
 */
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

public class OneDriveClient implements IOneDriveClient {
    private final IAuthenticator mAuthenticator;

    private OneDriveClient(IAuthenticator authenticator) {
        mAuthenticator = authenticator;
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    public static class Builder {
        private IClientConfig mConfig;

        public Builder fromConfig(IClientConfig config) {
            mConfig = config;
            return this;
        }

        public void loginAndBuildClient(final Activity activity, final ICallback<IOneDriveClient> callback) {
            final IClientConfig config = mConfig;
            if (config == null) {
                throw new IllegalStateException("fromConfig must be called");
            }
            final IAuthenticator authenticator = config.getAuthenticator();
            // Sign-in runs on the main thread through the foreground executor, unlike the SDK,
            // which signs in on a background executor and only delivers the result on the
            // foreground.
            config.getExecutors().performOnForeground(new Runnable() {
                @Override
                public void run() {
                    try {
                        authenticator.init(config.getExecutors(), config.getHttpProvider(), activity, config.getLogger());
                        if (authenticator.loginSilent() == null) {
                            authenticator.login(null);
                        }
                    } catch (RuntimeException e) {
                        callback.failure(new ClientException("Unable to sign in", e));
                        return;
                    }
                    callback.success(new OneDriveClient(authenticator));
                }
            });
        }
    }
}
