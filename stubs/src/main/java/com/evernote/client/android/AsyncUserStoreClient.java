/*
 * Stand-in for the Evernote Android SDK's asynchronous user-store client (see EvernoteSession).
 */
package com.evernote.client.android;

import com.evernote.edam.type.User;

import java.util.concurrent.Callable;

public class AsyncUserStoreClient extends AsyncClient {
    AsyncUserStoreClient(LocalNoteStore store) {
        super(store);
    }

    public void getUser(OnClientCallback<User> callback) {
        execute(new Callable<User>() {
            @Override
            public User call() throws Exception {
                return mStore.getUser();
            }
        }, callback);
    }
}
