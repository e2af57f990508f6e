/*
 * Part of the Evernote stand-in (see EvernoteSession): runs the requests of the asynchronous
 * clients one at a time off the calling thread and answers on the main thread, as the SDK does;
 * a failure reaches the callback with the service's error as its cause.
 */
package com.evernote.client.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class AsyncClient {
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    final LocalNoteStore mStore;

    AsyncClient(LocalNoteStore store) {
        mStore = store;
    }

    <T> void execute(final Callable<T> request, final OnClientCallback<T> callback) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = request.call();
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(new Exception(e.toString(), e));
                        }
                    });
                }
            }
        });
    }
}
