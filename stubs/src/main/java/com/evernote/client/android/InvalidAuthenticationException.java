/*
 * Stand-in for the Evernote Android SDK's "not signed in" failure (see EvernoteSession).
 */
package com.evernote.client.android;

public class InvalidAuthenticationException extends Exception {
    public InvalidAuthenticationException(String message) {
        super(message);
    }
}
