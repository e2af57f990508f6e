/*
 * Stand-in for the Evernote Android SDK's client factory (see EvernoteSession): clients of the
 * local note store, for a signed-in session only.
 */
package com.evernote.client.android;

import com.evernote.thrift.transport.TTransportException;

public class ClientFactory {
    private final EvernoteSession mSession;
    private final LocalNoteStore mStore;

    ClientFactory(EvernoteSession session, LocalNoteStore store) {
        mSession = session;
        mStore = store;
    }

    public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException {
        checkLoggedIn();
        return new AsyncNoteStoreClient(mStore);
    }

    public AsyncUserStoreClient createUserStoreClient() throws IllegalStateException, TTransportException {
        checkLoggedIn();
        return new AsyncUserStoreClient(mStore);
    }

    private void checkLoggedIn() {
        if (!mSession.isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }
    }
}
