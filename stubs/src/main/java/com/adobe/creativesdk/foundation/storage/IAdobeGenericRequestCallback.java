/*
 * Stand-in for the Adobe Creative SDK's request callback (see AdobeCSDKFoundation): completion,
 * error, cancellation and progress of one request.
 */
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;

public interface IAdobeGenericRequestCallback<T, E> extends IAdobeGenericCompletionCallback<T>, IAdobeGenericErrorCallback<E> {
    void onCancellation();

    void onProgress(double progress);
}
