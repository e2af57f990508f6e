/*
 * Holds one shared Evernote session for the app and wraps login, logout, account checks and
 * username lookup around it. The session lives in a static field and is created on first use by
 * getEvernoteSession, Login or CheckAccount from EvernoteSetting's context, consumer key, secret
 * and session setting. EvernoteSetting.context must therefore be set before any call. Logout and
 * getUserName never create the session and do nothing more than clear or skip when it is missing.
 * The username is cached through PrefHelper. Logout also empties the sync controller's pending
 * contents and broadcasts a count of zero.
 */
package kr.dravevel.evernote;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.InvalidAuthenticationException;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;

import kr.dravevel.moleskinenote.util.PrefHelper;

public class EvernoteAccountCtrl {

    private static String TAG = "[EvernoteAccountCtrl]";

    /**
     * Stays null until getEvernoteSession, Login or CheckAccount creates it. Later calls reuse the
     * same object.
     */
    public static EvernoteSession mEvernoteSession = null;
    private static EvernoteAccountCtrl mEvernoteAccountCtrl = null;

    /**
     * Lazy singleton; synchronized so simultaneous first calls build only one instance.
     */
    public static synchronized EvernoteAccountCtrl getInstance() {
        if (mEvernoteAccountCtrl == null) {
            mEvernoteAccountCtrl = new EvernoteAccountCtrl();
        }
        return mEvernoteAccountCtrl;
    }

    public synchronized EvernoteSession getEvernoteSession() {
        if (mEvernoteSession == null) {
            mEvernoteSession = EvernoteSession.getInstance(EvernoteSetting.context, EvernoteSetting.getConsumerKey(),
                    EvernoteSetting.getConsumerSecret(), EvernoteSetting.getEvernoteSession());
            Log.d(TAG, TAG + "getEvernoteSession EvernoteSession New" + mEvernoteSession.toString());
        }
        return mEvernoteSession;
    }

    public void Login(Activity activity) {
        Login(activity, true);
    }

    /**
     * isOnlyLogin is handed straight to authenticate, and the one-argument overload passes true.
     * If the session is already logged in, nothing is requested and only a log line is written.
     */
    public void Login(Activity activity, boolean isOnlyLogin) {
        if (mEvernoteSession == null) {
            mEvernoteSession = EvernoteSession.getInstance(EvernoteSetting.context, EvernoteSetting.getConsumerKey(),
                                EvernoteSetting.getConsumerSecret(), EvernoteSetting.getEvernoteSession());
                        Log.d(TAG, TAG + "Login EvernoteSession New" + mEvernoteSession.toString());
                    }

                    if (mEvernoteSession.isLoggedIn()) {
                        Log.d(TAG, TAG + "LogIn state");
                    } else {
                        Log.d(TAG, TAG + "Request LogIn");
                        mEvernoteSession.authenticate(activity, isOnlyLogin);
                    }
    }

    public void Logout()
    {
        // The stored username is cleared first, even when there is no session or it is not logged
        // in.
        PrefHelper.getInstance(EvernoteSetting.context).setEvernoteUserName("");


        if (mEvernoteSession != null && mEvernoteSession.isLoggedIn()) {
            try {
                mEvernoteSession.logOut(EvernoteSetting.context);
            } catch (InvalidAuthenticationException e) {
                Log.e(TAG,  TAG + "Tried to call logout with not logged in" + e);
            }


            // The returned instance is not used; updatingContents is a static collection, emptied
            // so no pending sync items survive the logout.
            EvernoteSynchronizationCtrl.getInstance();
            EvernoteSynchronizationCtrl.updatingContents.clear();
            // Sends zero as the sync count so receivers of the sync broadcast show nothing
            // pending.
            BroadCastEvernoteSync(0);


        }
    }

    /**
     * Receivers listen for this action string and read the count from the int extra
     * "EvernoteSync".
     */
    private void BroadCastEvernoteSync(int nCount){
        Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.evernote_sync");
        intent.putExtra("EvernoteSync", nCount);
        EvernoteSetting.context.sendBroadcast(intent);
    }

    /**
     * Returns nothing; the name arrives later in the callback and is written to PrefHelper.
     */
    public void getUserName()
    {
        if (mEvernoteSession != null && mEvernoteSession.isLoggedIn()) {
            Log.d(TAG, TAG + "LogIn state");

            // A cached name means no network request. Because Logout empties it, the first call
            // after the next login fetches it again.
            if(PrefHelper.getInstance(EvernoteSetting.context).getEvernoteUserName().isEmpty() == true) {
                try {
                    mEvernoteSession.getClientFactory().createUserStoreClient().getUser(new
                            OnClientCallback<User>() {
                                @Override
                                public void onSuccess(User data) {
                                    Log.d(TAG, TAG + " getUsername : " + data.getUsername());
                                    PrefHelper.getInstance(EvernoteSetting.context).setEvernoteUserName(data.getUsername());
                                }

                                // Errors from the request are ignored, leaving the stored name
                                // empty, so the next call asks again.
                                @Override
                                public void onException(Exception exception) {
                                }
                            });
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (TTransportException e) {
                    e.printStackTrace();
                } catch (TException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Creates the session if needed and reports whether it is logged in, without starting
     * authentication.
     */
    public boolean CheckAccount() {
        if (mEvernoteSession == null) {
            mEvernoteSession = EvernoteSession.getInstance(EvernoteSetting.context, EvernoteSetting.getConsumerKey(),
                    EvernoteSetting.getConsumerSecret(), EvernoteSetting.getEvernoteSession());
            Log.d(TAG, TAG + "CheckAccount EvernoteSession New" + mEvernoteSession.toString());
        }
        return mEvernoteSession.isLoggedIn();
    }


}
