/*
 * Holds process-wide debug and mode flags as mutable statics, plus static entry points that each
 * start a background AsyncTask for maintenance work. That work covers database optimization,
 * backup archive export and restore, raw copies of the database file to and from the public
 * Downloads folder, and queuing a resource package download. Each launcher uses
 * THREAD_POOL_EXECUTOR on Honeycomb and later, and plain execute() before that. Results return on
 * the UI thread in onPostExecute, which shows a toast. After a restore or import, it also notifies
 * observers of the notebook, page and archive URIs so that views re-query.
 */
package kr.dravevel.moleskinenote;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.backup.BackupCtrl;
import kr.dravevel.moleskinenote.backup.RestoreCtrl;
import kr.dravevel.moleskinenote.ctrl.DatabaseOptimizationAsyncTask;
import kr.dravevel.moleskinenote.ctrl.ResourceCheckAsyncTask;
import kr.dravevel.moleskinenote.dialog.EditAppTutorialDialogFragment;
import kr.dravevel.moleskinenote.drive.LocalNoteBookFileInfo;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.provider.NoteSQLiteHelper;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.EmailUtils;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * All members are static, so every caller shares the same flag values; the setters below change
 * them for the rest of the process.
 */
public class Constant {

	/**
	 * Only setGoogleDriveSuperUser writes this, and only to true; nothing in this class turns it
	 * back off.
	 */
	public static boolean GoogleDriveSuperUserMode = false;
	
	/**
	 * noteserver
	 */
	public static boolean NOTESERVER_DEVELOPMENT_MODE = false;
	
	public static boolean DEBUG_DRAW = false;

    /**
     * Flipped by setSenterceSpliter, which also reports the new value.
     */
    public static boolean DEBUG_SENTENCE_SPLITER_ON = false;

	/**
	 * Set only to true, by setUseNoteAll.
	 */
	public static boolean DEBUG_NOTE_ALL = false;

	public static boolean TEST_SYMBOLS = false;

	public static boolean PAPER_COMMAND_SHOW_TOAST = false;

	public static boolean TEST_CALENDAR = false;

	public static boolean isCalibrationOn = false;

	/**
	 * Builds the path Downloads/dravevel/test_backup without creating any directory on disk.
	 */
	private static File testExportDir() {

		File exportParentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File exportRoot = new File(exportParentDir, "dravevel" + File.separator + "test_backup");

		return exportRoot;
	}

	/**
	 * Disconnects the device through ServiceBindingHelper before the optimization task starts. The
	 * progress callback is ignored; only the completion callback records the optimize-done
	 * preference and shows a toast.
	 */
	public static void dataOptimize(final Context context){
		
		//close
		ServiceBindingHelper.disconnectDevice();
		
		
		DatabaseOptimizationAsyncTask task = new DatabaseOptimizationAsyncTask(context,new DatabaseOptimizationAsyncTask.OnDatabaseOptimizationListener() {
			
			@Override
			public void onDatabaseOptimizationComplete() {
				PrefHelper.getInstance(context).setOptimizeDone(true);
				CommonUtils.showToast(context, R.string.d_db_loading_complete);
			}
			
			@Override
			public void onProgress(int type, int progress, int max) {
				
			}
		}, true);
		
		// From Honeycomb on, plain execute() runs AsyncTasks one at a time on a single shared
		// thread, so executeOnExecutor with the thread pool lets this task run beside other tasks
		// instead of queuing behind them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{});
		}else{
			task.execute(new Integer[]{});
		}
	}

	/**
	 * Starts a full backup of every notebook, behind a non-cancelable progress dialog.
	 */
	public static void exportBackup(final Context context) {
		ExportBackupAsyncTask task = new ExportBackupAsyncTask(context);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
	}

	/**
	 * Restores every archive file that RestoreCtrl lists, behind a non-cancelable progress dialog.
	 */
	public static void restoreDB(final Context context){
		RestoreBackupAsyncTask task = new RestoreBackupAsyncTask(context);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
	}

	/**
	 * Overwrites the app database file with a copy taken from Downloads/dravevel; see
	 * DBImportAsyncTask.
	 */
	public static void importDB(final Context context){
		DBImportAsyncTask task = new DBImportAsyncTask(context);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
	}

	/**
	 * Copies the app database file out to Downloads/dravevel; see DBExportAsyncTask.
	 */
	public static void exportDB(final Context context){
		DBExportAsyncTask task = new DBExportAsyncTask(context);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
	}
	
	/**
	 * Empties both the disk cache and the memory cache of the shared ImageLoader instance.
	 */
	public static void clearCachedBitmaps(){
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * The tutorial is added as a tagged fragment rather than shown through the dialog's own show
	 * method.
	 */
	public static void guideDialogShow(FragmentManager fm){
		EditAppTutorialDialogFragment dlg = new EditAppTutorialDialogFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dlg, "edit_app_tutorial_dialog_fragment");
		// commitAllowingStateLoss does not throw when the activity has already saved its state; in
		// that case the dialog may simply be absent after the activity is restored.
		ft.commitAllowingStateLoss();
	}


	public static void updateResource(Context context) {
		ResourceUpdateAsyncTask updateTask = new ResourceUpdateAsyncTask(context);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			updateTask.execute();
		}
	}
	
	
	/**
	 * Delegates the resource check and any dialog to ResourceCheckAsyncTask.
	 */
	public static void resourceDownloadDialogShow(Context context) {
		ResourceCheckAsyncTask task = new ResourceCheckAsyncTask(context);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute();
		}
	}
	
	
	public static void setGoogleDriveSuperUser(Context context){
		CommonUtils.showToast(context, "Now Google Drive Super User.");
		GoogleDriveSuperUserMode = true;
	}
	
	
	
	public static void setNoteserverDevMode(Context context){
		CommonUtils.showToast(context, "Note Server Dev Mode.");
		NOTESERVER_DEVELOPMENT_MODE = true;
		// Drops the note list held by the NoteChecker singleton when switching into this mode.
		NoteChecker.getInstance(context).downloadNoteList = null;
		
	}


	/**
	 * Toggles the flag and returns its new value: from false it becomes true, shows the "On" toast
	 * and returns true.
	 */
	public static boolean setSenterceSpliter(Context context){
		DEBUG_SENTENCE_SPLITER_ON = !DEBUG_SENTENCE_SPLITER_ON;

		if ( DEBUG_SENTENCE_SPLITER_ON ) {
			CommonUtils.showToast(context, "Sentence Spliter Mode On");
		} else {
			CommonUtils.showToast(context, "Sentence Spliter Mode Off");
		}
		return DEBUG_SENTENCE_SPLITER_ON;
	}



	public static void setUseNoteAll(Context context){

		DEBUG_NOTE_ALL = true;
		CommonUtils.showToast(context, "setUseNoteAll");
	}

	/**
	 * Opens the email client chooser through EmailUtils with two File attachments given as
	 * relative names.
	 */
	public static void paperUIEmailTest(Context context){
		ArrayList<File> attachment = new ArrayList<File>();
		attachment.add(new File("file1"));
		attachment.add(new File("file2"));
		EmailUtils.popupEmailClientSelectAndSend(context, null, "sender@mail.example", "recipient@mail.example", attachment);
	}

	// internal class
	private static abstract class AsyncTaskWithProgDlg extends AsyncTask<Void, Void, Void>{
		/**
		 * Private, so subclasses reach it through getContext().
		 */
		private Context mContext;
		private ProgressDialog mProgDlg;
		private String mMsg;

		/**
		 * The message is stored here and applied to the dialog only when onPreExecute runs.
		 */
		public AsyncTaskWithProgDlg(Context context, String message){
			mContext = context;
			mMsg = message;
		}

		protected Context getContext(){
			return mContext;
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it
			// stays up until onPostExecute.
			mProgDlg = new ProgressDialog(mContext);
			mProgDlg.setCancelable(false);
			mProgDlg.setMessage(mMsg);
			mProgDlg.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Subclasses that override onPostExecute must call super, as both subclasses here do,
			// or the dialog stays open; clearing the field makes a second call harmless.
			if ( mProgDlg != null ) {
				mProgDlg.dismiss();
				mProgDlg = null;
			}
		}
	}

	/**
	 * A true result means only that the download was queued, not that it finished.
	 */
	private static class ResourceUpdateAsyncTask extends AsyncTask<Void ,Void ,Boolean>{

		Context mContext;
		public ResourceUpdateAsyncTask(Context context){
			mContext = context;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The server base URL comes from a system property; without it the task returns false
			// and the failure toast is shown.
			if (System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) == null) return false;

			PackageManager manager = NeoNoteApplication.mAppContext.getPackageManager();
			int thePackageVer;
			String thePackageName;
			String zipDirPath;
			String zipFilePath;

			try {
				PackageInfo info = manager.getPackageInfo(NeoNoteApplication.mAppContext.getPackageName(), 0);

				thePackageName = NeoNoteApplication.mAppContext.getPackageName();
				thePackageVer = info.versionCode;
				// Follows the OBB layout: for package p with versionCode 12 the target becomes
				// <external storage>/Android/obb/p/main.12.p.obb.
				zipDirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + thePackageName;
				zipFilePath = zipDirPath + "/main." + thePackageVer + "."+thePackageName + ".obb";


			}catch (PackageManager.NameNotFoundException e){
				// A missing package entry is logged and reported as failure before any file is
				// touched.
				Log.e("Resource Update", "get appVer fail");
				return false;
			}


			File dir = new File(zipDirPath);
			// When the folder already exists, any earlier file at the target path is removed
			// before the new download is queued; otherwise the folder is created.
			if(dir.exists()) {
				FileUtils.deleteFile(zipFilePath);
				Log.e("Resource Update", "delete File: "+zipFilePath);
			}else {
				//파일생성
				dir.mkdirs();// 파일생성
			}

			// download file
			Uri downloadUri = Uri.parse(System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) + "/resource/obb/res.obb");
			// The remote res.obb is saved under the versioned OBB name computed above.
			Uri zipPath = Uri.parse("file://"+zipFilePath);

			DownloadManager downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			request.setTitle("Download Resource File");
			request.setDescription("NeoNote");
			request.setDestinationUri(zipPath);

			// Lets the download use either mobile data or Wi-Fi.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

			// enqueue hands the job to the system DownloadManager and returns at once, so the
			// transfer goes on after this task ends.
			downloadManager.enqueue(request);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if( result) {
				CommonUtils.showToast(mContext, "Resource Update Start");
			}else {
				CommonUtils.showToast(mContext, "Resource Update Fail");
			}
		}
	}



	private static class RestoreBackupAsyncTask extends AsyncTaskWithProgDlg{
		/**
		 * Set to true by the listener when any archive reports onFinished, so one archive that
		 * restores among several that fail still produces the success toast.
		 */
		private boolean mResult = false;

		public RestoreBackupAsyncTask(Context context){
			super(context, "Restore backup files...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			NLog.d("[BackupRestore/RestoreBackupAsyncTask] start restore");

			// init dir
			RestoreCtrl.getInstance().cleanWorkingDir();

			// get notebook file
			File[] files = RestoreCtrl.getInstance().getArchiveFiles();

            // Every archive uses the same listener. An error passed to onExceptionOccurred is only
            // logged, and the loop moves on to the next file.
            for ( File file : files ) {

				NLog.d("[BackupRestore/RestoreBackupAsyncTask] getArchiveFiles : " + file.getName());

				RestoreCtrl.getInstance().restore(getContext(), file, null, new RestoreCtrl.IRestoreAsyncTaskListener() {

					@Override
					public void onStart() {
						NLog.d("[BackupRestore/RestoreBackupAsyncTask] onStart");
					}

					@Override
					public boolean onUpdateProgress(int number, int progress, int max) {
						NLog.d("[BackupRestore/RestoreBackupAsyncTask] onUpdateProgress(" + number + "," + progress + "," + max + ")");
						return true;
					}

					@Override
					public void onExceptionOccurred(Exception e) {
						NLog.e("[BackupRestore/RestoreBackupAsyncTask] onExceptionOccurred()", e);
					}

					@Override
					public void onFinished(long newNotebookId) {
						NLog.d("[BackupRestore/RestoreBackupAsyncTask] onFinished(" + newNotebookId + ")");

						mResult = true;
					}

				}, false);
			}

			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            // Calls super first so the progress dialog closes before the toast appears.
            super.onPostExecute(result);

            if ( mResult == true ) {

				// Notifying these three URIs makes registered cursors and observers reload from
				// the restored data.
				ContentResolver res = getContext().getContentResolver();
				res.notifyChange(NoteStore.Notebooks.getContentUri(), null);
				res.notifyChange(NoteStore.Pages.getContentUri(), null);
				res.notifyChange(NoteStore.Archives.getContentUri(), null);

                CommonUtils.showToast(getContext(), "Restore Backup complete");
            } else {
                CommonUtils.showToast(getContext(), "Restore Backup failure");
            }
        }

    }


	private static class ExportBackupAsyncTask extends AsyncTaskWithProgDlg{
		private boolean mResult = false;

		public ExportBackupAsyncTask(Context context){
			super(context, "Now exporting backups.. wait a second");
		}

		@Override
		protected Void doInBackground(Void... params) {
			NLog.d("[BackupRestore/ExportBackupAsyncTask] start backup");

			// Each notebook becomes one LocalNoteBookFileInfo keyed by its id, so three notebooks
			// yield three entries passed to createNewBackupArchives.
			ArrayList<NNNotebook> notes = NoteStore.Notebooks.getNotes(getContext().getContentResolver());

			ArrayList<LocalNoteBookFileInfo> nInfos = new ArrayList<LocalNoteBookFileInfo>();

			for (NNNotebook note : notes) {
				nInfos.add(new LocalNoteBookFileInfo(note.getId()));
			}

			BackupCtrl.getInstance().createNewBackupArchives(getContext(), nInfos,
					new BackupCtrl.IBackupAsyncTaskListener() {

						@Override
						public void onStart() {
							NLog.d("[BackupRestore/ExportBackupAsyncTask] onStart");
						}

						@Override
						public boolean onUpdateProgress(int noteCount, int number, int progress, int max) {
							NLog.d("[BackupRestore/ExportBackupAsyncTask] onUpdateProgress(" + noteCount + "," + number + "," + progress + "," + max + ")");
							return true;
						}

						@Override
						public void onExceptionOccurred(Exception e) {
							NLog.e("[BackupRestore/ExportBackupAsyncTask] onExceptionOccurred", e);
						}

						@Override
						public void onFinished() {
							// Recorded for onPostExecute, which currently takes no action on it.
							mResult = true;
							NLog.d("[BackupRestore/ExportBackupAsyncTask] onFinished");
						}

					}, true);

			return null;
		}

        @Override
        protected void onPostExecute(Void result) {
            // Calls super so the progress dialog is dismissed when the export ends.
            super.onPostExecute(result);

            if ( mResult == true ) {

            }
        }
    }

	private static class DBImportAsyncTask extends AsyncTask<Void,Void,Boolean>{
		private Context mContext;

		public DBImportAsyncTask(Context context){
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The source is Downloads/dravevel/<DATABASE_NAME>, the same place DBExportAsyncTask
			// writes to.
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File srcDir = new File(dir.getAbsolutePath() + File.separator + "dravevel");
			File srcFile = new File(srcDir, NoteSQLiteHelper.DATABASE_NAME);

			// If the source file is missing, the task returns false, shows the failure toast and
			// leaves the app database untouched.
			if ( srcFile.exists() == false ) {
				NLog.w("[DBImport] database file not exists!");
				return false;
			}

			// The parent of getFilesDir() is the app's private data directory, and its databases
			// folder is where Android keeps SQLite files by default.
			String dstDir = mContext.getFilesDir().getParent() + File.separator + "databases";
			File dstFile = new File(dstDir + File.separator + NoteSQLiteHelper.DATABASE_NAME);

			NLog.d("[DBImport] " + srcFile.getAbsolutePath() + " copy to " + dstFile.getAbsolutePath());

			// The task's result is whatever FileUtils.copyFile returns.
			return FileUtils.copyFile(srcFile, dstFile);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if ( result == true ) {
				CommonUtils.showToast(mContext, "database import success");

				// Observers of notebooks, archives and pages are notified so that they re-query
				// against the replaced file.
				ContentResolver res = mContext.getContentResolver();
				res.notifyChange(NoteStore.Notebooks.getContentUri(), null);
				res.notifyChange(NoteStore.Archives.getContentUri(), null);
				res.notifyChange(NoteStore.Pages.getContentUri(), null);
			} else {
				CommonUtils.showToast(mContext, "database import failure");
			}
		}
	}

	private static class DBExportAsyncTask extends AsyncTask<Void,Void,Boolean>{
		private Context mContext;

		public DBExportAsyncTask(Context context){
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File dstDir = new File(dir.getAbsolutePath() + File.separator + "dravevel");

			// Creates Downloads/dravevel on first export.
			if ( dstDir.exists() == false ) {
				dstDir.mkdirs();
			}

			File dstFile = new File(dstDir, NoteSQLiteHelper.DATABASE_NAME);
			

			// Any earlier export is deleted before the source is checked, so a missing source or a
			// failed copy leaves no old copy behind.
			if ( dstFile.exists() == true ) {
				dstFile.delete();
			}


			// Same private databases folder that DBImportAsyncTask writes into.
			String srcDir = mContext.getFilesDir().getParent() + File.separator + "databases";
			File srcFile = new File(srcDir + File.separator + NoteSQLiteHelper.DATABASE_NAME);


			// A missing app database file ends the task with false and the failure toast.
			if ( srcFile.exists() == false ) {
				NLog.e("[DBExport] " + srcFile.getAbsolutePath() + " is not exists");
				return false;
			}

			NLog.d("[DBExport] " + srcFile.getAbsolutePath() + " copy to " + dstFile.getAbsolutePath());

			return FileUtils.copyFile(srcFile, dstFile);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a toast follows; the app database itself is unchanged, so no observers are
			// notified.
			if ( result == true ) {
				CommonUtils.showToast(mContext, "database export success");
			} else {
				CommonUtils.showToast(mContext, "database export failure");
			}
		}
	}
}
