/*
 * Requests an OAuth token for the account with the full Drive scope and then invalidates it.
 * Because the token is invalidated, the next token request fetches a new one instead of reusing
 * the cached one. The token work runs in doInBackground, and onPostExecute reports the outcome on
 * the UI thread.
 */
package kr.dravevel.moleskinenote.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import kr.dravevel.sdk.util.NLog;

public class AsyncScopeChangeDrive extends AsyncTask<Void, Integer, Void>
{
	AsyncDriveListener mListener = null;
	GoogleApiClient mGClient = null;
	Bundle para;
	String accountName;
	Context context;

	boolean bError = false;

	/**
	 * No listener type or Bundle is taken here, so both callbacks report type 0 and a null Bundle.
	 */
	public AsyncScopeChangeDrive(AsyncDriveListener listener, String accountName, Context context) {
		mListener = listener;
		this.para = para;
		this.accountName = accountName;
		this.context = context;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Scope변경을 위해 기존 토큰을 무효화한다
		List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/drive");

		final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
		
		// Builds the scope in the oauth2:server:client_id:...:api_scope:... form that
		// GoogleAuthUtil accepts, with the scopes joined by spaces. A single scope is inserted as
		// is.
		String scopes = String.format("oauth2:server:client_id:%s:api_scope:%s", WEB_CLIENT_ID, TextUtils.join(" ", SCOPES));

		// Failures are logged and flagged in bError, so token stays null and nothing is invalidated.
		String token = null;
		try {
			token = GoogleAuthUtil.getToken(context, accountName, scopes);
		} catch (IOException e) {
			e.printStackTrace();
			bError = true;
		} catch (GoogleAuthException e) {
			e.printStackTrace();
			bError = true;
		}

		if (token != null) {
			NLog.d("GoogleDriveMainActivity ConnectionCallbacks token received");
			// invalidateToken drops the token from the local cache, so a later getToken cannot
			// return this one again.
			GoogleAuthUtil.invalidateToken(context, token);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void nVoid) {
		super.onPostExecute(nVoid);
		// onComplete fires with zero and null arguments; a failed token request is reported
		// through onError instead.
		if (bError == false) {
			mListener.onComplete(0, null, 0, null);
		} else {
			mListener.onError(0, null, -1, null);
		}
	}

}
