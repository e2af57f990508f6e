/*
 * Creates backup archives for a list of local notebook files on a background thread and reports
 * the results to an AsyncDriveListener, tagging each call with the type passed in. doInBackground
 * hands the list to BackupCtrl.createNewBackupArchives with a callback. That callback turns each
 * step into a percentage, sends exceptions straight to onError and sets mResult when the work
 * finishes. onPostExecute then copies the preview and cover buffer sizes into each entry's count
 * fields, and calls onComplete only if the finish callback ran.
 */
package kr.dravevel.moleskinenote.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.backup.BackupCtrl;
import kr.dravevel.sdk.util.NLog;

public class AsyncBackupDrive extends AsyncTask<Void, Integer,Void> {

	Bundle para;
	int listenerType = -1;
	AsyncDriveListener mListener;
	ArrayList<LocalNoteBookFileInfo> list;
	Context mContext;

	int total=0;

	boolean mResult = false;
	/**
	 * Volatile because cancel() writes it from the calling thread while the backup callback reads
	 * it on the worker thread.
	 */
	volatile boolean cancel=false;

	public AsyncBackupDrive(int type, Context context, ArrayList<LocalNoteBookFileInfo> list, AsyncDriveListener listener, Bundle para) {
		mListener = listener;
		this.para = para;
		this.list = list;
		mContext = context;
		// Fixed at construction and used as the divisor for progress: for example, step 3 of a
		// 4-entry list publishes 3*100/4 = 75.
		total=list.size();
		listenerType = type;
	}

	@Override
	protected Void doInBackground(Void... params) {

		BackupCtrl.getInstance().createNewBackupArchives(mContext, list, new BackupCtrl.IBackupAsyncTaskListener() {
			@Override
			public void onStart() {
				NLog.d("[BackupRestore/ExportBackupAsyncTask] onStart");
			}

			@Override
			public boolean onUpdateProgress(int step, int count, int count2, int total2) {
				NLog.d("[BackupRestore/ExportBackupAsyncTask] onUpdateProgress(" + step + "," + count + "," + count2 + "," + total2 + ")");
				publishProgress(new Integer[] {step * 100 / total });
				// Returns false once cancel() has been called, which signals BackupCtrl through
				// its progress callback.
				return !cancel;
			}

			@Override
			public void onExceptionOccurred(Exception e) {
				NLog.e("[BackupRestore/ExportBackupAsyncTask] onExceptionOccurred", e);
				mListener.onError(listenerType, para, -1, e.getMessage());
			}

			@Override
			public void onFinished() {
				mResult = true;
				NLog.d("[BackupRestore/ExportBackupAsyncTask] onFinished");
			}
		}, true);

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		// These counts are refreshed on the UI thread after the backup, before the list is handed
		// to onComplete.
		for(LocalNoteBookFileInfo info : list) {
			info.countPreview = info.previewBufferList.size();
			info.countCover = info.coverBufferList.size();
		}

		if(mResult)
			mListener.onComplete(listenerType, para, -1, list);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mListener.onProgress(listenerType, values[0]);
	}

	public  void cancel()
	{
		NLog.d("AsyncUploadDrive cancel!!!!!!!!!!!!!!!!");
		cancel = true;
	}
}
