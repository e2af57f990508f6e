/*
 * Uploads note pages to Google Drive as PDF files. It can send one page on request, or every page
 * the note database lists for autosave. A shared instance holds the Drive credential, the service
 * and the id of a root folder. When the credential or service is missing, an auth AsyncTask
 * fetches an OAuth token and finds or creates that folder. It then calls back into this class,
 * which repeats the original request. UploadDriveTask renders each queued page to a PDF in the
 * cache directory and inserts or updates it on Drive. In sync mode it also broadcasts progress and
 * clears the stored task through onSyncComplete.
 */
package kr.dravevel.moleskinenote.drive;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.util.Utils;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.ctrl.ShareAsyncTaskFactory;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

public class DriveUploadCtrl implements UploadDriveAuthListener, DriveUploadSyncListener {
	private GoogleAccountCredential credential = null;
	private Drive service = null;
	protected final HttpTransport httpTransport = Utils.getDefaultTransport();
	protected final JsonFactory jsonFactory = Utils.getDefaultJsonFactory();
	private Context context = null;
	private static DriveUploadCtrl mDriveUploadCtrl = null;
	private String rootFolderName = "";
	
	/**
	 * Drive id of the root folder, set by checkRootFolder and null until then; only sync uploads
	 * pass it on as the parent.
	 */
	private String mRootId;
	private Drive.Files.List mRequest;
	public DriveUploadCtrl(Context context) {
		this.context = context;
		this.rootFolderName = "MoleskineNotesPDF";
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore their
	 * argument, so it keeps the first Context passed.
	 */
	public static DriveUploadCtrl getInstance(Context context) {
		if (mDriveUploadCtrl==null){
			mDriveUploadCtrl = new DriveUploadCtrl(context);
		}
		return mDriveUploadCtrl;
	}

	/**
	 * The Drive service's root URL. The system property moleskinenote.drive.url names another one
	 * (a local server in runs and tests).
	 */
	public static String getRootUrl() {
		return System.getProperty("moleskinenote.drive.url", Drive.DEFAULT_ROOT_URL);
	}

	/**
	 * 0. check google drive user for google access 1. check google drive root directory
	 */
	private void requestDriveAuth() {
		requestDriveAuth(-1, -1);
	}

	private void requestDriveAuth(int noteId, int pageNumber) {
		NLog.d("DriveUploadCtrl requestDriveAuth noteId="+noteId+",pageNumber="+pageNumber);

		// A new credential and service are built on each call from the account name saved in
		// preferences right now; they stay assigned even if the token request below fails.
		credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive"));
		credential.setSelectedAccountName(PrefHelper.getInstance(context).getDriveAccountName());
		service = new Drive.Builder(httpTransport, jsonFactory, credential).setRootUrl(getRootUrl()).setApplicationName(context.getResources().getString(R.string.app_name)).build();

		// With no selected account or a failing Play services check, the request ends here with
		// only a log line, and the pending upload or sync does not run.
		if (credential.getSelectedAccount() != null && checkGooglePlayServicesAvailable()) {
			getAndUseAuthTokenInAsyncTask(noteId,pageNumber);
		}else {
			NLog.d("requestDriveAuth fail");
		}
	}

	private boolean checkGooglePlayServicesAvailable() {
		// check Google Play services
		int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		// Gives false only for statuses the user could resolve; success and statuses that cannot
		// be resolved both give true.
		boolean isAvailable = !GoogleApiAvailability.getInstance().isUserResolvableError(connectionStatusCode);
		return isAvailable;
	}

	private void getAndUseAuthTokenInAsyncTask(int noteId, int pageNumber) {
		AsyncTask<Void, Integer, Boolean> task = new AuthTokenAsyncTask(DriveUploadCtrl.this,noteId,pageNumber);
		// From Honeycomb on, execute() runs tasks one after another, so the thread pool is asked
		// for explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			task.execute();
		}
	}

	private void checkRootFolder() {
		NLog.d("DriveUploadCtrl AuthTokenAsyncTask checkRootFolder");

		List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();

		try {
			mRequest = service.files().list();

			StringBuilder q = new StringBuilder();
			// Builds the query 'root' in parents and trashed=false and
			// (mimeType='application/vnd.google-apps.folder'), matching untrashed folders directly
			// under the Drive root.
			q.append("'").append("root").append("'").append(" in parents");
			q.append(" and ").append("trashed=").append(false);
			q.append(" and ").append("(");
			q.append("mimeType").append("=").append("'").append("application/vnd.google-apps.folder").append("'");
			q.append(")");

			mRequest.setQ(q.toString());
			// Fetches one result page after another, feeding each nextPageToken back into the same
			// request until Drive returns none, so result holds every matching folder.
			do {
				FileList files = mRequest.execute();
				result.addAll(files.getItems());

				String nextPageToken = files.getNextPageToken();
				mRequest.setPageToken(nextPageToken);
				if (nextPageToken == null) {
					break;
				}
			} while (true);

			boolean findRoot = false;
			// The first folder whose title equals the root name exactly wins; any later folder
			// with the same title is ignored.
			for (com.google.api.services.drive.model.File f : result) {
				if (f.getTitle().equals(rootFolderName)) {
					 mRootId = f.getId();
					findRoot = true;
					break;
				}
			}
			NLog.d("DriveUploadCtrl AuthTokenAsyncTask checkRootFolder findRoot="+findRoot);

			// With no match, a folder of that name is created and its id kept; if an IOException
			// occurs, mRootId keeps whatever value it had before, possibly null.
			if (findRoot == false) {
				com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
				body.setTitle(rootFolderName);
				body.setMimeType("application/vnd.google-apps.folder");

				com.google.api.services.drive.model.File file = service.files().insert(body).execute();
				if (file != null) {
					 mRootId = file.getId();
				}
			}
		}catch(IOException e){

		}
	}

	/**
	 * Succeeds only when getToken returns without throwing; the returned token is not kept, and
	 * success only records that the call went through.
	 */
	private AsyncResultObject getAndUseAuthTokenBlocking() {
		AsyncResultObject result = new AsyncResultObject();
		// The catches run from subclass to superclass, since the Play services and
		// user-recoverable exceptions are GoogleAuthExceptions, as Java requires; those two leave
		// error null.
		try {
			GoogleAuthUtil.getToken(context, credential.getSelectedAccount(), "oauth2: https://www.googleapis.com/auth/drive");
			result.success = true;
		} catch (GooglePlayServicesAvailabilityException playEx) {

		} catch (UserRecoverableAuthException userAuthEx) {

		} catch (IOException transientEx) {
			// network or server error
			result.error = transientEx.getMessage();
		} catch (GoogleAuthException authEx) {
			result.error = authEx.getMessage();
		}
		return result;
	}

	/**
	 * Starts a full autosave pass; without a credential or service it starts auth instead, whose
	 * success comes back here through onSuccess().
	 */
	public void syncDrive() {
		if (credential!=null && service!=null){
			NLog.d("DriveUploadCtrl syncDrive mRootId="+mRootId);

			if (mUploadDriveTask==null){
				mUploadDriveTask = new UploadDriveTask(service,mRootId,true,this);
			}else{
				// A task already held is cancelled through AsyncTask.cancel(true) before it is
				// replaced, so the field refers to only one sync task at a time.
				mUploadDriveTask.cancel(true);
				mUploadDriveTask = null;
				mUploadDriveTask = new UploadDriveTask(service,mRootId,true,this);
			}
			// Left empty because in sync mode the task builds its own queue from the database and
			// never reads this one.
			ConcurrentLinkedQueue<DriveUploadPageInfo> queue = new ConcurrentLinkedQueue<>();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)    {
				mUploadDriveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queue);
			} else{
				mUploadDriveTask.execute(queue);
			}
		}else{
			requestDriveAuth(-1,-1);
		}
	}

	public void cancelSync(){
		// Sets only the task's own flag, which is checked before each page, so the page being
		// uploaded still finishes.
		if (mUploadDriveTask != null && mUploadDriveTask.isAlive()) {
				mUploadDriveTask.cancel();
		}
	}

	/**
	 * Sends one page; without a credential or service it starts auth with this page, and
	 * onSuccess(noteId, pageNumber) then calls back here.
	 */
	public void uploadDrive(int noteId, int pageNumber) {
		if (credential!=null && service!=null){
			ConcurrentLinkedQueue<DriveUploadPageInfo> queue = new ConcurrentLinkedQueue<>();
			DriveUploadPageInfo pageInfo = new DriveUploadPageInfo();
			pageInfo.noteId = noteId;
			pageInfo.pageNumber = pageNumber;
			queue.add(pageInfo);
			// This task is local and has no root id and no listener, so the file goes up without a
			// parent and no progress is broadcast; the field mUploadDriveTask stays as it is.
			UploadDriveTask mUploadDriveTask = new UploadDriveTask(service, null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mUploadDriveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queue);
			} else {
				mUploadDriveTask.execute(queue);
			}
		}else{
			requestDriveAuth(noteId, pageNumber);
		}
	}

	private UploadDriveTask mUploadDriveTask = null;

	/**
	 * UploadTask
	 */
	public class UploadDriveTask extends AsyncTask<ConcurrentLinkedQueue<DriveUploadPageInfo>, Integer, Void> {
		int listenerType;
		ConcurrentLinkedQueue<DriveUploadPageInfo> mUploadQueue = null;
		Drive service = null;
		int total = 0;
		int count = 0;
		/**
		 * Sync mode reads pages from the database, broadcasts progress, and records upload dates
		 * and Drive ids; otherwise only the queue passed to execute is uploaded.
		 */
		boolean isSync = false;
		/**
		 * True from onPreExecute until onPostExecute; cancelSync reads it.
		 */
		boolean isAlive = false;
		boolean isCancel = false;
		private DriveUploadSyncListener listener = null;
		String rootId = null;

		/**
		 * Single-upload form: not sync and no listener.
		 */
		public UploadDriveTask(Drive service, String rootId) {
			this.service = service;
			this.rootId = rootId;
			isSync = false;
			listener = null;
		}

		public UploadDriveTask(Drive service, String rootId, boolean isSync, DriveUploadSyncListener listener) {
			this.service = service;
			this.rootId = rootId;
			this.isSync = isSync;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isCancel = false;
			isAlive = true;
		}

		@Override
		protected Void doInBackground(ConcurrentLinkedQueue<DriveUploadPageInfo>... queueArray) {
			if (isSync) {
				Intent progress = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_autosave_progress");
				progress.putExtra("kr.dravevel.moleskinenote.broadcast.extra.google_progress", 0);
				// Reading the pages takes the first 10 of 100 percent; the uploads share the
				// remaining 90.
				context.sendBroadcast(progress);

				ConcurrentLinkedQueue<DriveUploadPageInfo> pages = new ConcurrentLinkedQueue<>();
				Cursor cursor = null;
				// Each row becomes one page entry; notebook_type fills noteId, and
				// autosave_google_guid holds the Drive file id from an earlier upload, or null if
				// there is none.
				cursor = NoteStore.Pages.getAutoSaveGDUpdatablePageAll(context.getContentResolver());
				if (cursor != null) {

					int IdCol = cursor.getColumnIndexOrThrow("_id");
					int noteTypeCol = cursor.getColumnIndexOrThrow("notebook_type");
					int pageIdCol = cursor.getColumnIndexOrThrow("page_number");
					int DATE_MODIFIED = cursor.getColumnIndexOrThrow("date_modified");
					int DATE_AUTOSAVE_GOOGLE_UPDATE = cursor.getColumnIndexOrThrow("date_autosave_google_update");
					int AUTOSAVE_GOOGLE_GUID = cursor.getColumnIndexOrThrow("autosave_google_guid");
					while (cursor.moveToNext()) {
						DriveUploadPageInfo pageInfo = new DriveUploadPageInfo();
						pageInfo.pageDBId = cursor.getLong(IdCol);
						pageInfo.noteId = cursor.getInt(noteTypeCol);
						pageInfo.pageNumber = cursor.getInt(pageIdCol);
						pageInfo.guid = cursor.getString(AUTOSAVE_GOOGLE_GUID);
						pages.add(pageInfo);

						NLog.d(" DATE_MODIFIED="+cursor.getLong(DATE_MODIFIED)+",DATE_AUTOSAVE_GOOGLE_UPDATE="+cursor.getLong(DATE_AUTOSAVE_GOOGLE_UPDATE));
					}
				}
				mUploadQueue = pages;

				progress = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_autosave_progress");
				progress.putExtra("kr.dravevel.moleskinenote.broadcast.extra.google_progress", 10);
				context.sendBroadcast(progress);
			}else {
				mUploadQueue = queueArray[0];
			}
			// total_count is fixed before any poll, and the loop runs only when it is at least 1,
			// so the progress division below never divides by zero.
			int total_count = mUploadQueue.size();
			while (mUploadQueue.size() > 0) {
				// Checks both the cancel() flag and AsyncTask cancellation, between pages only.
				if (this.isCancel || isCancelled()) {
					NLog.d("UploadDriveTask cancel break!!!");
					break;
				}
				DriveUploadPageInfo info = mUploadQueue.poll();
				java.io.File fileContent = getUploadBuffer(info);
				// skip pages whose PDF could not be created
				if (fileContent == null) {
					continue;
				}
				com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
				body.setTitle(fileContent.getName());
				body.setMimeType(getUploadMimeType());
				if (rootId!=null){
					body.setParents(Arrays.asList(new ParentReference().setId(rootId)));
				}
				boolean isSuccess = true;
				String file_id = "";
				try {
					InputStreamContent mediaContent = new InputStreamContent(getUploadMimeType(), new BufferedInputStream(new FileInputStream(fileContent)));
					mediaContent.setLength(fileContent.length());
					// In sync mode, a page with a stored guid replaces the content of that Drive
					// file; every other page creates a new file and its id is kept.
					if (isSync && !TextUtils.isEmpty(info.guid)) {
						com.google.api.services.drive.model.File upload = service.files().update(info.guid, body, mediaContent).execute();
					} else {
						com.google.api.services.drive.model.File upload = service.files().insert(body, mediaContent).execute();
						file_id = upload.getId();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception marks this page as not done; it is not tried again in this
					// pass.
					isSuccess = false;
				}
				// Only successful sync uploads update the autosave time, the page's update date
				// and, for a new file, its stored guid, and then report progress; failed pages
				// send no progress.
				if (isSuccess && isSync) {

					//update progress!!!
					PrefHelper.getInstance(context).setAutosaveTime(System.currentTimeMillis());
					NoteStore.Pages.updateAutoSaveGDUpdateDate(context.getContentResolver(), info.pageDBId);

					if (TextUtils.isEmpty(info.guid)) {
						NoteStore.Pages.setPageAutoSaveGDGuid(context.getContentResolver(), info.pageDBId, file_id);
					}
					NLog.d("UploadDriveTask AllCheck rootId=" + rootId + ",noteId=" + info.noteId + ",pageNumber " + info.pageNumber + "complete!!!!!!");

					// Example: with 4 pages, after the first upload 3 remain, so (4-3)*90/4 = 22
					// and 32 is broadcast; after the last upload it is 90, so 100 is broadcast.
					int progress = ((total_count - mUploadQueue.size()) * 90) / total_count;
					if (progress >90) {
						progress = 90;
					}

					Intent progressIntent = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_autosave_progress");
					progressIntent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.google_progress", progress + 10);
					context.sendBroadcast(progressIntent);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (isSync) {
				Intent progress = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_autosave_progress");
				progress.putExtra("kr.dravevel.moleskinenote.broadcast.extra.google_progress", 100);
				context.sendBroadcast(progress);
			}

			if (listener!=null){
				listener.onSyncComplete();
			}
			NLog.d("UploadDriveTask All complete!!!!!!");
			this.isAlive = false;
		}

		public void cancel() {
			this.isCancel = true;
			NLog.d("UploadDriveTask onCancelled");
		}

		public boolean isAlive() {
			return this.isAlive;
		}

		/**
		 * Renders one page to a PDF in the cache directory and returns that file, or null when the
		 * page query fails, the API level is below KitKat, rendering throws or writing fails.
		 */
		private java.io.File getUploadBuffer(DriveUploadPageInfo info) {
			// The notebook is the activated one whose _type equals noteId. Only a single match
			// sets its id and name; otherwise the id stays -1 and the name stays empty, and both
			// still feed getPageId and the file name.
			String where = "_type" + "=" + info.noteId + " AND " + "seal_activated" + "=" + 1;
			Cursor c = null;
			String notebookTitle = "";
			long pageDBId = -1;
			long mNotebookId = -1;
			try {
				c = context.getContentResolver().query(NoteStore.Notebooks.getContentUri(), null, where, null, null);
				if (c.moveToFirst() && c.getCount()==1){
					mNotebookId = c.getLong(c.getColumnIndex("_id"));
					notebookTitle = c.getString(c.getColumnIndex("_name"));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			pageDBId = NoteStore.Pages.getPageId(context.getContentResolver(),mNotebookId,info.noteId,info.pageNumber);

			ContentResolver res = context.getContentResolver();
			String folderName = notebookTitle;
			boolean isDigitalNotebook = false;
			DateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String mDate = sDateFormat.format(Calendar.getInstance().getTime());
			Uri uri = NoteStore.Pages.getContentUri();
			String[] proj = {
					"_id",
					"page_number",
					"notebook_type",
					"date_modified" };
			// Selects the one page row by its database id, so the loop below normally runs once.
			String sel = "pages" + "." + "_id" + "=" + pageDBId;
			Cursor cu = null;
			try {
				cu = res.query(uri, proj, sel, null, null);
				Log.e("++TestPDF++", "queried pages: " + cu.getCount());
				if (cu == null)
					return null;

				// PdfDocument exists only from KitKat on.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					return null;
				}

				PdfDocument document = new PdfDocument();

				int page_count = 0;
				int startNo = Integer.MAX_VALUE - 1;
				int endNo = 0;
				while (cu.moveToNext()) {
					long id = cu.getLong(cu.getColumnIndexOrThrow("_id"));
					int noteId = cu.getInt(cu.getColumnIndexOrThrow("notebook_type"));
					int pageNumber = cu.getInt(cu.getColumnIndexOrThrow("page_number"));
					// isDigitalNotebook is false here, so startNo is the first row's page number
					// and endNo the last one's; with a single row both equal that page number.
					if (isDigitalNotebook) {
						startNo = Math.min(startNo, pageNumber);
						endNo = Math.max(endNo, pageNumber);
					} else {
						if (page_count==0) {
							startNo = pageNumber;
						}
						endNo = pageNumber;
					}

					float widthf = PageSizeProvider.getInstance().getWidth(noteId, pageNumber);
					float heightf = PageSizeProvider.getInstance().getHeight(noteId, pageNumber);

					// Example: a width of 100 from PageSizeProvider becomes 100 / 0.14880952,
					// about 672 PDF units.
					float ratio = 0.14880952F;
					float width = widthf / ratio;
					widthf = width;
					float	height = heightf / ratio;
					heightf = height;
					int maxSize = 2048;
					// The bitmap is loaded synchronously at up to 2048 pixels a side and stretched
					// over the whole page, whatever its aspect ratio.
					String path = ImageLoaderUtils.makeNotePageRenderingPath(context, noteId, pageNumber, id, maxSize, maxSize, false);
					Bitmap bmp = ImageLoader.getInstance().loadImageSync(path);

					NLog.d("widthf="+(int)widthf+" heightf="+(int)heightf);
					// The PDF page takes the notebook page number as its number.
					PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) widthf, (int) heightf, pageNumber).create();
					PdfDocument.Page page = document.startPage(pageInfo);

					Rect source = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
					Rect target = new Rect(0, 0, (int) widthf, (int) heightf);
					page.getCanvas().drawBitmap(bmp, source, target, null);
					document.finishPage(page);
					page_count++;
				}
				java.io.File file = null;
				String directory_path = ShareAsyncTaskFactory.getCacheDirectory(context);
				// The name is built from the notebook name, the page range and today's yyyyMMdd
				// date, so the same page sent twice in a day reuses the path and overwrites the
				// local file; it also becomes the Drive title.
				String fileName = ShareAsyncTaskFactory.getFilename(folderName, startNo, endNo, mDate);
				String filePath = directory_path + java.io.File.separator + fileName + ".pdf";
				file = new java.io.File(filePath);
				try {
					NLog.d("writing pdf file " + file.getAbsolutePath());
					try (FileOutputStream out = new FileOutputStream(file)) {
						document.writeTo(out);
					}
				} catch (IOException e) {
					NLog.e("failed writing pdf file", e);
					file = null;
				} finally {
					// The document is closed whether or not the write succeeded.
					if (document != null) {
						document.close();
					}
				}
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cu != null) {
					cu.close();
				}
			}
		}

		private String getUploadMimeType(){
			return "application/pdf";
		}
	}

	@Override
	public void onSuccess(int noteId,int pageNumber) {
		// Auth has now set the credential and service, so uploadDrive goes straight to uploading.
		uploadDrive(noteId,pageNumber);
	}

	@Override
	public void onSuccess() {
		// Auth has now set the credential and service, so syncDrive starts the task instead of
		// asking for auth again.
		syncDrive();
	}

	@Override
	public void onFail() {

	}

	@Override
	public void onSyncComplete() {
		// Dropping the reference lets the next syncDrive start a new task without cancelling this
		// one.
		if (mUploadDriveTask!=null){
			mUploadDriveTask = null;
		}
	}

	/**
	 * one page upload information
	 */
	public class DriveUploadPageInfo {
		int noteId = -1;
		int pageNumber = -1;
		long pageDBId = -1;
		String title = "";
		/**
		 * Null means the page has no Drive file yet, so the sync inserts a file instead of
		 * updating one.
		 */
		String guid = null;
	}

	/**
	 * Fetches a token and resolves the root folder off the main thread, then reports to the
	 * listener; -1 in either noteId or pageNumber selects the sync callback.
	 */
	private class AuthTokenAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		UploadDriveAuthListener listener;
		int noteId = -1;
		int pageNumber = -1;

		public AuthTokenAsyncTask(UploadDriveAuthListener listener, int noteId, int pageNumber) {
			this.noteId = noteId;
			this.pageNumber = pageNumber;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			AsyncResultObject ret = getAndUseAuthTokenBlocking();
			// Runs even when the token request failed; checkRootFolder catches its own
			// IOException, so mRootId may remain unset.
			checkRootFolder();
			return ret.success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success) {
				if (noteId!=-1 && pageNumber!=-1) {
					listener.onSuccess(noteId, pageNumber);
				}else{
					listener.onSuccess();
				}
			}else{
				listener.onFail();
			}
		}
	}
}
