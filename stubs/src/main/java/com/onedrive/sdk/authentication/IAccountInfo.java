/*
 * Stand-in for the OneDrive SDK's signed-in account (Microsoft sign-in is not rebuilt here; see
 * MSAAuthenticator).
 */
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
    String getAccessToken();

    boolean isExpired();
}
