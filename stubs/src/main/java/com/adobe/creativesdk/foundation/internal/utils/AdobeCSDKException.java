/*
 * Stand-in for the Adobe Creative SDK's failure (see AdobeCSDKFoundation).
 */
package com.adobe.creativesdk.foundation.internal.utils;

public class AdobeCSDKException extends Exception {
    public AdobeCSDKException(String description) {
        super(description);
    }

    public String getDescription() {
        return getMessage();
    }
}
