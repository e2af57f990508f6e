/*
 * Stand-in for the Evernote Android SDK's callback of an asynchronous request (see EvernoteSession).
 * A failure comes as an exception whose cause is the service's error (EDAMUserException,
 * EDAMNotFoundException), as the SDK reports it.
 */
package com.evernote.client.android;

public interface OnClientCallback<T> {
    void onSuccess(T data);

    void onException(Exception exception);
}
