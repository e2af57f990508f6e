/*
 * Stand-in for the Evernote Android SDK's session. No registry here serves that SDK, and
 * Evernote's sign-in and note store run on Evernote's hosts. Sign-in is not rebuilt: authenticate
 * signs in at once and answers the activity with RESULT_OK, as the sign-in screen would; the state
 * outlives the process in the app's preferences, as the SDK keeps its session. The note store is a
 * small working replacement, LocalNoteStore, kept in the folder evernote-store under the app's
 * files directory; the data types are the served evernote-api ones.
 */
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;

public class EvernoteSession {
    public enum EvernoteService {
        PRODUCTION
    }

    private static final String PREFS = "evernote_session";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final int REQUEST_CODE_SIGN_IN = 14389;

    private static EvernoteSession sInstance;

    private final Context mContext;
    private final ClientFactory mClientFactory;

    private EvernoteSession(Context context) {
        mContext = context;
        mClientFactory = new ClientFactory(this, new LocalNoteStore(new File(context.getFilesDir(), LocalNoteStore.DIR)));
    }

    public static synchronized EvernoteSession getInstance(Context context, String consumerKey, String consumerSecret,
            EvernoteService service) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            // one session per application
            sInstance = new EvernoteSession(app);
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return prefs().getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * Signs in at once, then answers the activity at the request code the app waits for;
     * supportAppLinkedNotebooks changes nothing for a local store.
     */
    public void authenticate(final Activity activity, boolean supportAppLinkedNotebooks) {
        prefs().edit().putBoolean(KEY_LOGGED_IN, true).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, REQUEST_CODE_SIGN_IN, Activity.RESULT_OK, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void logOut(Context context) throws InvalidAuthenticationException {
        if (!isLoggedIn()) {
            throw new InvalidAuthenticationException("Must not call when already logged out");
        }
        prefs().edit().putBoolean(KEY_LOGGED_IN, false).apply();
    }

    public ClientFactory getClientFactory() {
        return mClientFactory;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
