/*
 * Stand-in for the Evernote Android SDK's asynchronous note-store client (see EvernoteSession):
 * the requests the app makes, on the local note store.
 */
package com.evernote.client.android;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;

import java.util.concurrent.Callable;

public class AsyncNoteStoreClient extends AsyncClient {
    AsyncNoteStoreClient(LocalNoteStore store) {
        super(store);
    }

    public void createNotebook(final Notebook notebook, OnClientCallback<Notebook> callback) {
        execute(new Callable<Notebook>() {
            @Override
            public Notebook call() throws Exception {
                return mStore.createNotebook(notebook);
            }
        }, callback);
    }

    public void getNotebook(final String guid, OnClientCallback<Notebook> callback) {
        execute(new Callable<Notebook>() {
            @Override
            public Notebook call() throws Exception {
                return mStore.getNotebook(guid);
            }
        }, callback);
    }

    public void updateNotebook(final Notebook notebook, OnClientCallback<Integer> callback) {
        execute(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mStore.updateNotebook(notebook);
            }
        }, callback);
    }

    public void createNote(final Note note, OnClientCallback<Note> callback) {
        execute(new Callable<Note>() {
            @Override
            public Note call() throws Exception {
                return mStore.createNote(note);
            }
        }, callback);
    }

    /**
     * withResourcesRecognition and withResourcesAlternateData are ignored in this stub, unlike the
     * SDK, which forwards them to the service.
     */
    public void getNote(final String guid, final boolean withContent, final boolean withResourcesData,
            boolean withResourcesRecognition, boolean withResourcesAlternateData, OnClientCallback<Note> callback) {
        execute(new Callable<Note>() {
            @Override
            public Note call() throws Exception {
                return mStore.getNote(guid, withContent, withResourcesData);
            }
        }, callback);
    }

    public void updateNote(final Note note, OnClientCallback<Note> callback) {
        execute(new Callable<Note>() {
            @Override
            public Note call() throws Exception {
                return mStore.updateNote(note);
            }
        }, callback);
    }

    public void deleteNote(final String guid, OnClientCallback<Integer> callback) {
        execute(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mStore.deleteNote(guid);
            }
        }, callback);
    }

    /**
     * Only withData reaches the store; the other three flags are ignored, unlike the SDK, which
     * sends all four to the service.
     */
    public void getResource(final String guid, final boolean withData, boolean withRecognition,
            boolean withAttributes, boolean withAlternateData, OnClientCallback<Resource> callback) {
        execute(new Callable<Resource>() {
            @Override
            public Resource call() throws Exception {
                return mStore.getResource(guid, withData);
            }
        }, callback);
    }
}
