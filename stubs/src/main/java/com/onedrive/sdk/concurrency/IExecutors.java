/*
 * Stand-in for the OneDrive SDK's executors (Microsoft sign-in is not rebuilt here): where the
 * sign-in stand-in delivers its results.
 */
package com.onedrive.sdk.concurrency;

public interface IExecutors {
    void performOnForeground(Runnable runnable);
}
