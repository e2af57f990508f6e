/*
 * Holds the app-wide Context and the Evernote connection settings: the consumer key pair, the
 * production service and the local evernote folder.
 */
package kr.dravevel.evernote;

import android.content.Context;
import android.util.Log;

import com.evernote.client.android.EvernoteSession;

import java.io.File;

public class EvernoteSetting {

    /**
     * EvernoteContentsCtrl reads the content resolver from this static context, so it must be set
     * before those calls run.
     */
    public static Context context;
    private static String TAG = "[EvernoteSetting]";
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    private static final String CONSUMER_KEY_MOLESKINE_NOTES = "YOUR_CONSUMER_KEY_MOLESKINE_NOTES";
    private static final String CONSUMER_SECRET_MOLESKINE_NOTES = "YOUR_CONSUMER_SECRET_MOLESKINE_NOTES";

    // 서비스가 production life server에 연결되어 있는지 test server에 연결되어 있는지 결정
    private static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

    /**
     * Returns the MOLESKINE_NOTES key rather than CONSUMER_KEY, and getConsumerSecret returns the
     * matching secret.
     */
    public static String getConsumerKey() {
        return CONSUMER_KEY_MOLESKINE_NOTES;
    }

    public static String getConsumerSecret() {
        return CONSUMER_SECRET_MOLESKINE_NOTES;
    }

    public static EvernoteSession.EvernoteService getEvernoteSession() {
        return EVERNOTE_SERVICE;
    }

    public static File getEvernoteFile(Context mContext) {
        File buf = mContext.getExternalFilesDir(null);
        buf = new File(mContext.getExternalFilesDir(null), "evernote");
        // Creates the evernote folder under the app's external files directory on first use and
        // returns it in both cases.
        if (buf.exists() == false) {
            buf.mkdirs();
            Log.d(TAG, TAG + buf + " 생성");
        }
        return buf;

    }
}
