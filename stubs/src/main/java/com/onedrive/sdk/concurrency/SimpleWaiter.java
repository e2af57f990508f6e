/*
 * Stand-in for the OneDrive SDK's one-shot waiter (Microsoft sign-in is not rebuilt here): a
 * thread waits until another signals; a signal given before the wait is kept.
 */
package com.onedrive.sdk.concurrency;

public class SimpleWaiter {
    private boolean mSignalled;

    public synchronized void waitForSignal() {
        while (!mSignalled) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void signal() {
        mSignalled = true;
        notifyAll();
    }
}
