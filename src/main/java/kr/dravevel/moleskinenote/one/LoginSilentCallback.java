/*
 * Receives the outcome of a OneDrive client build for an AbsOneNoteAsync task and then wakes the
 * thread waiting on the shared SimpleWaiter. On success it stores the client in OneDriveAuthCtrl,
 * saves its access token to preferences and sets the task's backgroundLoginSuccess flag. On
 * failure it only logs before signalling, so the flag keeps its earlier value.
 */
package kr.dravevel.moleskinenote.one;

import com.adobe.creativesdk.foundation.internal.utils.Util;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.SimpleWaiter;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

class LoginSilentCallback implements ICallback<IOneDriveClient> {
    final SimpleWaiter loginSilentWaiter;
    final AbsOneNoteAsync outer;

    LoginSilentCallback(AbsOneNoteAsync absOneNoteAsync, SimpleWaiter simpleWaiter) {
        this.outer = absOneNoteAsync;
        this.loginSilentWaiter = simpleWaiter;
    }

    public void success(final IOneDriveClient result) {
        NLog.d("loginAndBuildClient success");

        OneDriveAuthCtrl.getInstance().setOneDriveClient(result);
        PrefHelper.getInstance(Util.getContext()).setMSAccessToken(result.getAuthenticator().getAccountInfo().getAccessToken());

        // The flag is set before signal(), so the woken thread already sees true when it checks
        // the result.
        outer.backgroundLoginSuccess = true;
        loginSilentWaiter.signal();
    }

    public void failure(final ClientException error) {
        NLog.d("loginAndBuildClient failure ");
        error.printStackTrace();
        loginSilentWaiter.signal();
    }
}
