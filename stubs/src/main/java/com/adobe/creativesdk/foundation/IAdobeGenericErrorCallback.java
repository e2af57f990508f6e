/*
 * Stand-in for the Adobe Creative SDK's error callback (see AdobeCSDKFoundation).
 */
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericErrorCallback<E> {
    void onError(E error);
}
