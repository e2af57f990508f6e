/*
 * Holds the app-wide OneDrive client and wraps Microsoft account sign-in, account checks and
 * sign-out. Each operation that needs one builds an MSAAuthenticator supplying CLIENT_ID and
 * SCOPES. login hands that authenticator to OneDriveClient.Builder, which reports the built client
 * or the error through the caller's callback; LoginSilentCallback, for one, stores the client back
 * with setOneDriveClient. Once a client is stored, login and logout use that client's
 * authenticator instead of building a new one.
 */
package kr.dravevel.moleskinenote.one;

import android.app.Activity;

import com.microsoft.aad.adal.AuthenticationContext;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;

import java.util.concurrent.atomic.AtomicReference;

import kr.dravevel.sdk.util.NLog;

public class OneDriveAuthCtrl {
    public static String CLIENT_ID = "YOUR_CLIENT_ID";
    public static String REDIRECT_URI = "http://app.example";
    public static String[] SCOPES = {"wl.signin", "wl.offline_access", "Office.OneNote_Create", "office.onenote_update", "wl.calendars_update"};
    /**
     * Created lazily by the first getInstance call; every later caller gets this same instance.
     */
    private static OneDriveAuthCtrl mOneDriveAuthCtrl = null;
    private IOneDriveClient mOneDriveClient = null;
    /**
     * Mirrors mOneDriveClient; setOneDriveClient writes both together.
     */
    private final AtomicReference<IOneDriveClient> mClient = new AtomicReference<IOneDriveClient>();
    AuthenticationContext mAuthContext;

    public static final String AUTHORITY_URL = "https://login.microsoftonline.com/common";

    public static OneDriveAuthCtrl getInstance() {
        if (mOneDriveAuthCtrl == null) {
            mOneDriveAuthCtrl = new OneDriveAuthCtrl();
        }
        return mOneDriveAuthCtrl;
    }

    public void setOneDriveClient(IOneDriveClient oneDriveClient) {

        this.mOneDriveClient = oneDriveClient;
        mClient.set(oneDriveClient);
    }

    // Returns true if an existing client was reused, false if an interactive login was started.
    public boolean login(final Activity ctx, final ICallback<IOneDriveClient> callback) {
        // With a stored client, only a silent login on its authenticator is run, and the callback
        // passed in is never called on this path.
        if (mOneDriveClient != null) {
            mOneDriveClient.getAuthenticator().loginSilent();
            return true;
        }

        // Anonymous subclass that fixes the client id and scopes used for the Microsoft account
        // sign-in.
        MSAAuthenticator msaAuthenticator = new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return CLIENT_ID;
            }

            @Override
            public String[] getScopes() {
                return SCOPES;
            }
        };

        IClientConfig config = DefaultClientConfig.createWithAuthenticator(msaAuthenticator);

        // Never changed below, so an interactive login always returns false.
        boolean bRet = false;
        try {
            // The built client or the error arrives through the callback; exceptions thrown while
            // starting are caught, logged and passed to the callback's failure here.
            new OneDriveClient.Builder()
                    .fromConfig(config)
                    .loginAndBuildClient(ctx, callback);
        } catch (Exception error) {
            error.printStackTrace();
            callback.failure(new ClientException("Unable to start login", error));
        }
        return bRet;
    }



    /**
     * Builds a separate authenticator from its own config, initialises it with the activity and
     * logs whether its account info is expired; no field of this object is read or changed.
     */
    public void refresh(Activity ctx) {
        MSAAuthenticator msaAuthenticator = new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return CLIENT_ID;
            }

            @Override
            public String[] getScopes() {
                return SCOPES;
            }
        };
        IClientConfig config = DefaultClientConfig.createWithAuthenticator(msaAuthenticator);
        msaAuthenticator.init(config.getExecutors(), config.getHttpProvider(), ctx, config.getLogger());
        NLog.d("refresh =" + msaAuthenticator.getAccountInfo().isExpired());

    }

    public void logout(Activity ctx, ICallback<Void> callback) {
        // Signs out through the stored client's authenticator, but the client stays referenced in
        // mOneDriveClient and mClient, so a later login still takes the silent path.
        if (mOneDriveClient != null) {
            mOneDriveClient.getAuthenticator().logout(callback);
        }
        else {
            MSAAuthenticator msaAuthenticator = new MSAAuthenticator() {
                @Override
                public String getClientId() {
                    return CLIENT_ID;
                }

                @Override
                public String[] getScopes() {
                    return SCOPES;
                }
            };
            IClientConfig config = DefaultClientConfig.createWithAuthenticator(msaAuthenticator);
            // Without a stored client, a fresh authenticator is initialised with the activity
            // before logout is asked of it.
            msaAuthenticator.init(config.getExecutors(), config.getHttpProvider(), ctx, config.getLogger());
            msaAuthenticator.logout(callback);
        }
    }

}
