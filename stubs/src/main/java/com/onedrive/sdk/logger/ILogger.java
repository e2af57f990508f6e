/*
 * Stand-in for the OneDrive SDK's logger (Microsoft sign-in is not rebuilt here).
 */
package com.onedrive.sdk.logger;

public interface ILogger {
    void logDebug(String message);
}
