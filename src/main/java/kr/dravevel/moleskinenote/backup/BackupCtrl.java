/*
 * Runs the backup of a list of notebooks one at a time, each through a fixed five-step chain of
 * tasks, and reports to one caller-supplied listener. Every task gets the shared
 * backupTaskListener, which forwards progress tagged with the 1-based number of the notebook in
 * progress; a false answer from the caller cancels the run. Results are written back onto each
 * LocalNoteBookFileInfo: the audio count, and the archive file from the last step. The first
 * failure or cancel cleans the export root and ends the whole run without onFinished.
 */
package kr.dravevel.moleskinenote.backup;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.dravevel.moleskinenote.backup.exceptions.InvalidRequestException;
import kr.dravevel.moleskinenote.backup.tasks.BackupAudioTask;
import kr.dravevel.moleskinenote.backup.tasks.BackupCompleteTask;
import kr.dravevel.moleskinenote.backup.tasks.BackupNoteTask;
import kr.dravevel.moleskinenote.backup.tasks.BackupPrepareTask;
import kr.dravevel.moleskinenote.backup.tasks.BackupTagTask;
import kr.dravevel.moleskinenote.drive.LocalNoteBookFileInfo;
import kr.dravevel.sdk.util.NLog;

public class BackupCtrl {
	
	public interface IBackupAsyncTaskListener {
		public boolean onUpdateProgress(int index, int taskId, int amountDone, int amountTotal);
		public void onStart();
		public void onFinished();
		public void onExceptionOccurred(Exception e);
	}
	
	private static BackupCtrl _instance = null;
	private IBackupAsyncTaskListener mListener;
	/**
	 * 1-based position of the notebook being backed up; reset at the start of each run and raised
	 * only after a notebook gets through all five steps.
	 */
	private int mNoteCount = 1;

	private IBackupTaskListener backupTaskListener = new IBackupTaskListener() {
		
		@Override
		public boolean onUpdate(int taskId, int amountDone, int amountTotal) {
			return mListener.onUpdateProgress(mNoteCount, taskId, amountDone, amountTotal);
		}
	};

	public static BackupCtrl getInstance() {
		if (_instance == null)
			_instance = new BackupCtrl();
			
		return _instance;
	}
	
	public static void releaseInstance() {
		_instance = null;
	}
	private BackupCtrl() {}

	/**
	 * onStart fires before the input check, so a null or empty list yields onStart followed by
	 * onExceptionOccurred with InvalidRequestException and no onFinished.
	 */
	public synchronized void createNewBackupArchives(Context context, ArrayList<LocalNoteBookFileInfo> nInfos, IBackupAsyncTaskListener listener, boolean beforeClean ) {
		NLog.d("[BackupRestore/BackupCtrl] createNewBackupArchives start");
		mListener = listener;
		mListener.onStart();
		if (nInfos == null || nInfos.size() <=0) {
			mListener.onExceptionOccurred(new InvalidRequestException());
			return;
		}
		
		// clean up the root default export directory if it exists
		if (beforeClean)
			BackupTask.cleanUpRootDir();
		
		mNoteCount = 1;
		long startTime = System.currentTimeMillis();
		for(LocalNoteBookFileInfo nbInfo : nInfos) {

			long notebookId = nbInfo.noteId;
			String workingDirName = BackupTask.makeWorkingDirName(notebookId);
			// A fresh map for each notebook, handed to the note, tag and audio steps of that
			// notebook only.
			HashMap<Long, String> pageMap = new HashMap<Long, String>();
			
			try {
				// 1. prepare directory
				BackupPrepareTask task1 = new BackupPrepareTask(context, backupTaskListener, workingDirName);
				File workingDir = task1.execute();

				// 2. notebook and page data
				BackupNoteTask task2 = new BackupNoteTask(context, backupTaskListener, nbInfo, workingDir, pageMap);
				task2.execute();
				// 3. tag data
				BackupTagTask task3 = new BackupTagTask(context, backupTaskListener, notebookId, workingDir, pageMap);
				task3.execute();
				// 4. audio data
				BackupAudioTask task4 = new BackupAudioTask(context, backupTaskListener, notebookId, workingDir, pageMap);
				int audioCnt = task4.execute();
				nbInfo.audioCount = audioCnt;
				// 5. complete
				BackupCompleteTask task5 = new BackupCompleteTask(context, backupTaskListener, workingDir);
				File result = task5.execute();
				nbInfo.dataBuffer = result;
				ArrayList<File> coverBufferList = nbInfo.coverBufferList;

			} catch (Exception e) {
				e.printStackTrace();
				// Deletes the whole export root, so archives already built for earlier notebooks
				// in this run are lost too.
				BackupTask.cleanUpRootDir();
				mListener.onExceptionOccurred(e);
				return; // escape

			}
			mNoteCount++;
		}

		mListener.onFinished();
		NLog.d("[BackupRestore/BackupCtrl] createNewBackupArchives COMPLETE (ellapsed " + (System.currentTimeMillis() - startTime) + " ms)");
		
	}

		
}
