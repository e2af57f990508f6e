/*
 * Stand-in for the OneDrive SDK's result callback (Microsoft sign-in is not rebuilt here; see
 * MSAAuthenticator).
 */
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
