/*
 * Base activity that signs in to Google Drive when it is created and offers helper methods that
 * start Drive background tasks. onCreate builds an OAuth2 credential and Drive client, then checks
 * Google Play services. It then either opens the account picker or fetches a token on a worker
 * thread, where the app's folder in the Drive root is also found or created. onActivityResult
 * picks up that chain after each picker, dialog or auth screen returns, and initView lets
 * subclasses build their UI once the chain ends. The Drive client and folder id are shared state
 * that the request methods hand to task objects, and a broadcast closes the activity when Drive
 * use is switched off in preferences.
 */
package kr.dravevel.moleskinenote.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.util.Utils;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.drive.AsyncBackupDrive;
import kr.dravevel.moleskinenote.drive.AsyncDownloadDrive;
import kr.dravevel.moleskinenote.drive.AsyncDriveListener;
import kr.dravevel.moleskinenote.drive.DriveUploadCtrl;
import kr.dravevel.moleskinenote.drive.AsyncImageDownloadDrive;
import kr.dravevel.moleskinenote.drive.AsyncListDrive;
import kr.dravevel.moleskinenote.drive.AsyncRenameDrive;
import kr.dravevel.moleskinenote.drive.AsyncResultObject;
import kr.dravevel.moleskinenote.drive.AsyncTrashDrive;
import kr.dravevel.moleskinenote.drive.AsyncUploadDrive;
import kr.dravevel.moleskinenote.drive.DriveNoteBookFileInfo;
import kr.dravevel.moleskinenote.drive.LocalNoteBookFileInfo;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

public class GoogleDriveBaseActivity extends FragmentActivity {

	/**
	 * Default transport and JSON factory, used only to build the Drive client in requestDriveAuth.
	 */
	protected final HttpTransport httpTransport = Utils.getDefaultTransport();
	protected final JsonFactory jsonFactory = Utils.getDefaultJsonFactory();

	/**
	 * Created in requestDriveAuth with the account name saved in preferences, and updated when the
	 * account picker returns.
	 */
	private GoogleAccountCredential credential;

	/**
	 * Built once in onCreate and set to null in onDestroy, so a request method called after
	 * destruction hands null to its task.
	 */
	private Drive service;

	/**
	 * These three codes tell onActivityResult which startActivityForResult call is returning: the
	 * account picker, the Play services error dialog, or the recoverable auth screen.
	 */
	private static final int REQUEST_CODE_RESOLUTION = 11;
	private static final int REQUEST_CODE_ERROR = 12;
	private static final int REQUEST_CODE_AUTH_EXCEPTION = 13;

	/**
	 * Drive id of the app's folder. checkRootFolder writes it on the worker thread, and it stays
	 * null until the folder is found or created. The list and upload requests pass it to their
	 * tasks.
	 */
	private String mRootId;

	public Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Auth starts at creation, so a subclass's initView is not called until the token and
		// folder checks have run.
		requestDriveAuth();

		IntentFilter intent = new IntentFilter();
		intent.addAction("kr.dravevel.moleskinenote.broadcast.action.google_drive_use");
		// This registration is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mAccountBroadcastReceiver, intent);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session covers the visible span between onStart and onStop.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mAccountBroadcastReceiver);

		if (service != null) {
			service = null;
		}

	}

	/**
	 * Each result either moves the auth chain to its next step or finishes the activity when the
	 * user backs out.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.d("onActivityResult requestCode=" + requestCode + "resultCode="
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_RESOLUTION) {
			if (resultCode == Activity.RESULT_OK) {
				// The chosen account is stored in the credential and in preferences, so the next
				// onCreate finds a name and skips the picker.
				String accountName = data.getExtras().getString(
						AccountManager.KEY_ACCOUNT_NAME);
				credential.setSelectedAccountName(accountName);
				PrefHelper.getInstance(this).setDriveAccountName(accountName);

				getAndUseAuthTokenInAsyncTask();
			} else {
				finish();
			}
		} else if (requestCode == REQUEST_CODE_ERROR) {
			// Cancelling the Play services dialog closes the activity. OK retries from the account
			// check.
			if (resultCode == Activity.RESULT_CANCELED) {

				finish();

			} else if (resultCode == Activity.RESULT_OK) {
				haveGooglePlayServices();
			}
		} else if (requestCode == REQUEST_CODE_AUTH_EXCEPTION) {
			// After the recoverable auth screen succeeds, haveGooglePlayServices runs again. Since
			// an account is already set, it goes straight to a new token fetch.
			if (resultCode == Activity.RESULT_OK) {
				haveGooglePlayServices();
			} else {
				finish();
			}

		}
	}

	/**
	 * Hook for subclasses, empty here. onPostExecute calls it on the UI thread after every auth
	 * attempt, whether or not it succeeded.
	 */
	public void initView(){};

	private void requestDriveAuth() {

		// Requests the full Drive scope. The saved account name may be null on first run, which
		// later sends the user to the picker.
		credential = GoogleAccountCredential.usingOAuth2(this,
				Collections.singleton(DriveScopes.DRIVE));
		credential.setSelectedAccountName(PrefHelper.getInstance(this)
				.getDriveAccountName());

		// The root URL comes from DriveUploadCtrl, and the application name comes from the
		// app_name string resource.
		service = new Drive.Builder(httpTransport, jsonFactory, credential).setRootUrl(DriveUploadCtrl.getRootUrl())
				.setApplicationName(getResources().getString(R.string.app_name))
				.build();

		// If the check shows a dialog, the chain resumes in onActivityResult with
		// REQUEST_CODE_ERROR instead of continuing here.
		if (checkGooglePlayServicesAvailable()) {
			haveGooglePlayServices();
		}

		NLog.d("requestDriveAuth connect");

	}

	/**
	 * Returns false only for errors the user can resolve, after showing the dialog for them.
	 * Success and non-resolvable codes both return true.
	 */
	private boolean checkGooglePlayServicesAvailable() {
		final int connectionStatusCode = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(this);
		if (GoogleApiAvailability.getInstance().isUserResolvableError(
				connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		}
		return true;
	}

	private void showGooglePlayServicesAvailabilityErrorDialog(
			final int connectionStatusCode) {
		// Posted to the UI thread because getAndUseAuthTokenBlocking also calls this method from
		// the worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = GoogleApiAvailability.getInstance()
						.getErrorDialog(GoogleDriveBaseActivity.this,
								connectionStatusCode, REQUEST_CODE_ERROR);
				dialog.show();
			}
		});
	}

	private void haveGooglePlayServices() {

		// With no account chosen, the picker opens. Otherwise the token is fetched directly.
		if (credential.getSelectedAccountName() == null) {
			chooseAccount();
		} else {
			getAndUseAuthTokenInAsyncTask();
		}
	}

	private void chooseAccount() {
		startActivityForResult(credential.newChooseAccountIntent(),
				REQUEST_CODE_RESOLUTION);
	}

	private void getAndUseAuthTokenInAsyncTask() {

		// doInBackground makes the blocking token and folder calls. onPostExecute reports the
		// result on the UI thread.
		AsyncTask<Void, Void, AsyncResultObject> task = new AsyncTask<Void, Void, AsyncResultObject>() {

			@Override
			protected AsyncResultObject doInBackground(Void... params) {
				// The folder lookup runs even when no token was obtained. On any IOException it
				// records the error and mRootId keeps its previous value, which is null on the first
				// run.
				AsyncResultObject ret = getAndUseAuthTokenBlocking();

				checkRootFolder();

				// A folder error is shown only when the token succeeded but no folder id was
				// found. For example, if the token is obtained and the listing throws an
				// IOException, mRootId stays null and mRootError becomes the alert text. A failed
				// token keeps its own error.
				if (ret.success && mRootId == null) {
					ret.error = mRootError;
				}

				return ret;
			}

			@Override
			protected void onPostExecute(AsyncResultObject result) {
				super.onPostExecute(result);

				AsyncResultObject res = result;

				if (res.success) {

				}

				// initView runs before any alert, on every outcome.
				initView();

				if (res.error != null) {
					CommonUtils.showAlert(GoogleDriveBaseActivity.this,
							res.error);
				}
			}
		};

		// From Honeycomb on, the thread-pool executor runs this task alongside other Drive tasks
		// instead of queueing it on the serial default.
		Void[] initParams = { null };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, initParams);
		} else {
			task.execute(initParams);
		}
	}

	/**
	 * One request object serves every page. Each pass sets the next page token on it.
	 */
	private Drive.Files.List mRequest;

	/**
	 * Text of the last IOException from checkRootFolder, read by doInBackground when the token
	 * succeeded but no folder id was found.
	 */
	private String mRootError;

	// Looks up the app's folder in the Drive root and creates it when missing.
	private void checkRootFolder() {

		List<File> result = new ArrayList<File>();

		try {
			mRequest = service.files().list();

			StringBuilder mQueryBuilder = new StringBuilder();
			// The finished query is 'root' in parents and trashed=false and
			// (mimeType='application/vnd.google-apps.folder'), which matches non-trashed folders
			// directly under the root.
			mQueryBuilder.append("'").append("root").append("' in parents");
			mQueryBuilder.append(" and ").append("trashed=").append(false);
			mQueryBuilder.append(" and ").append("(");
			mQueryBuilder.append("mimeType=").append("'")
					.append("application/vnd.google-apps.folder").append("'");
			mQueryBuilder.append(")");

			mRequest.setQ(mQueryBuilder.toString());

			// Pages are collected until a response has no next-page token. For example, page one
			// returns token T, which is set on the request; page two returns null, and the loop
			// breaks with both pages in result.
			do {
				FileList files = null;

				files = mRequest.execute();

				result.addAll(files.getItems());
				String nextToken = files.getNextPageToken();
				mRequest.setPageToken(nextToken);
				if (nextToken == null) {
					break;
				}
			} while (true);

			boolean findRoot = false;

			// The first folder whose title matches exactly wins, and any later duplicates are
			// ignored.
			for (File file : result) {
				if (file.getTitle().equals("MoleskineNotes(DO NOT MODIFY)")) {
					mRootId = file.getId();
					findRoot = true;
					break;
				}
			}

			// When no folder matched, one with that title is created, and its id becomes mRootId.
			if (!findRoot) {
				File body = new File();
				body.setTitle("MoleskineNotes(DO NOT MODIFY)");
				body.setMimeType("application/vnd.google-apps.folder");

				File file = service.files().insert(body).execute();
				// If the insert returns null, mRootId keeps its previous value.
				if (file != null) {
					mRootId = file.getId();
				}
			}

		} catch (IOException e) {
			// An IOException from either the listing or the insert stops the lookup, and its text
			// is kept for the alert.
			mRootError = e.toString();
		}

	}

	/**
	 * Runs on the worker thread. The token is fetched only to confirm access, and its value is
	 * discarded. success is true only if getToken returned. The Play services and recoverable-auth
	 * cases hand off to a dialog or screen and leave success false and error null, so
	 * onPostExecute shows no alert for them.
	 */
	private AsyncResultObject getAndUseAuthTokenBlocking() {

		AsyncResultObject ret = new AsyncResultObject();

		try {
			// Catch order matters. GooglePlayServicesAvailabilityException extends
			// UserRecoverableAuthException, which extends GoogleAuthException, so the narrower
			// handlers must come first.
			GoogleAuthUtil.getToken(this, credential.getSelectedAccount(), "oauth2: " + DriveScopes.DRIVE);
			ret.success = true;
		} catch (GooglePlayServicesAvailabilityException playEx) {
			showGooglePlayServicesAvailabilityErrorDialog(playEx
					.getConnectionStatusCode());
		} catch (UserRecoverableAuthException userAuthEx) {
			startActivityForResult(userAuthEx.getIntent(),
					REQUEST_CODE_AUTH_EXCEPTION);
		} catch (IOException transientEx) {
			ret.error = transientEx.getMessage();
		} catch (GoogleAuthException authEx) {
			ret.error = authEx.getMessage();
		}

		return ret;
	}

	public void requestDriveList(int requestNum, AsyncDriveListener event,
			Bundle para) {
		// Uses the current mRootId. If this is called before the auth task finishes, that id may
		// still be null.
		AsyncListDrive task = new AsyncListDrive(requestNum, event, service,
				mRootId, para);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	public void requestDriveImage(int requestNum, AsyncDriveListener event,
			Bundle para, ArrayList<String> imageDriveIdArray) {

		AsyncImageDownloadDrive task = new AsyncImageDownloadDrive(requestNum,
				event, service, imageDriveIdArray, para, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	public AsyncBackupDrive requestBackup(int requestNum,
			AsyncDriveListener event,
			ArrayList<LocalNoteBookFileInfo> localAllNoteBookFileInfoArray,
			Bundle para) {

		// This task gets the activity itself instead of the Drive client and folder id.
		AsyncBackupDrive task = new AsyncBackupDrive(requestNum, this,
				localAllNoteBookFileInfoArray, event, para);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

		return task;

	}

	public AsyncUploadDrive upLoadNoteBook(int requestNum, AsyncDriveListener event,
			ArrayList<LocalNoteBookFileInfo> infoArray, Bundle para) {
		// The caller's list is copied into a queue and passed as the task's execute parameter, not
		// through the constructor.
		ConcurrentLinkedQueue<LocalNoteBookFileInfo> noteInfo = new ConcurrentLinkedQueue<LocalNoteBookFileInfo>();

		for (LocalNoteBookFileInfo file : infoArray) {
			noteInfo.add(file);
		}

		// Passes null where updateNoteBook passes the caller's noteId. Otherwise the two methods
		// are the same.
		AsyncUploadDrive task = new AsyncUploadDrive(requestNum, event,
				service, mRootId, null, para);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noteInfo);
		} else {
			task.execute(noteInfo);
		}

		return task;
	}

	public AsyncUploadDrive updateNoteBook(int requestNum, AsyncDriveListener event,
			ArrayList<LocalNoteBookFileInfo> infoArray, String noteId,
			Bundle para) {
		ConcurrentLinkedQueue<LocalNoteBookFileInfo> noteInfo = new ConcurrentLinkedQueue<LocalNoteBookFileInfo>();

		for (LocalNoteBookFileInfo file : infoArray) {
			noteInfo.add(file);
		}

		AsyncUploadDrive task = new AsyncUploadDrive(requestNum, event,
				service, mRootId, noteId, para);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noteInfo);
		} else {
			task.execute(noteInfo);
		}

		return task;
	}

	public AsyncDownloadDrive requestDownload(int requestNum,
			AsyncDriveListener event,
			ArrayList<DriveNoteBookFileInfo> infoArray, Long updateTime,
			Bundle para, boolean migration) {

		// Returned so the caller can keep hold of the running task.
		AsyncDownloadDrive task = new AsyncDownloadDrive(requestNum, event,
				service, infoArray, updateTime, this, para, migration);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

		return task;
	}

	public void requestTrash(int requestNum, AsyncDriveListener event,
			ArrayList<String> infoArray, Bundle para) {

		AsyncTrashDrive task = new AsyncTrashDrive(requestNum, event, service,
				infoArray, para);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	public void requestRename(int requestNum, AsyncDriveListener event,
			DriveNoteBookFileInfo infoArray, String name, Bundle para) {

		AsyncRenameDrive task = new AsyncRenameDrive(requestNum, event,
				service, infoArray, name, para);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	private BroadcastReceiver mAccountBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Finishes the activity when the broadcast arrives and preferences show Drive use is
			// off.
			if (!PrefHelper.getInstance(context)
					.getGoogleDriveIsUse()) {
				finish();
			}
		}
	};

	/**
	 * Returns false, after showing the Wi-Fi alert, only when the Wi-Fi-only preference is on and
	 * the current network is not Wi-Fi. Otherwise it returns true.
	 */
	public boolean checkWifi() {
		boolean ret = true;

		if (PrefHelper.getInstance(this).getGoogleDriveWifiOnly()) {

			String network = CommonUtils.checkNetworkStatus(this);

			if (!network
					.equals(CommonUtils.NETWORK_STATE_WIFI)) {
				ret = false;
				CommonUtils.showAlert(this, R.string.gd_alert_wifi);
			}
		}

		return ret;

	}

}
