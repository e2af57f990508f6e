/*
 * Stand-in for the Adobe Creative SDK's completion callback (see AdobeCSDKFoundation).
 */
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericCompletionCallback<T> {
    void onCompletion(T result);
}
