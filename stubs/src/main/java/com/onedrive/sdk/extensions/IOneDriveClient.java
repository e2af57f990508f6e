/*
 * Stand-in for the OneDrive SDK's client type (Microsoft sign-in is not rebuilt here; see
 * MSAAuthenticator): the app uses a client only for its authenticator.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {
    IAuthenticator getAuthenticator();
}
