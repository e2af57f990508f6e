/*
 * Stand-in for the Adobe Creative SDK's client credentials, which the application supplies (see
 * AdobeUXAuthManager).
 */
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {
    String getClientID();

    String getClientSecret();
}
