/*
 * Stand-in for the OneDrive SDK's client failure (Microsoft sign-in is not rebuilt here).
 */
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
