/*
 * Restores one archive into the database and file storage by running five steps in order: unpack
 * to a working folder, insert the notebook and pages, then tags, then audio, then the completing
 * step. The pageMap created on each call is shared by the note, tag and audio steps. Progress goes
 * to the caller's listener through backupTaskListener, and a false answer cancels the restore. On
 * any failure, the partly inserted notebook and the working folder are removed before the listener
 * hears of the error, and the archive is kept. The class can also list and clear what lies in the
 * export root.
 */
package kr.dravevel.moleskinenote.backup;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Locale;

import kr.dravevel.moleskinenote.backup.tasks.RestoreAudioTask;
import kr.dravevel.moleskinenote.backup.tasks.RestoreCompleteTask;
import kr.dravevel.moleskinenote.backup.tasks.RestoreNoteTask;
import kr.dravevel.moleskinenote.backup.tasks.RestorePrepareTask;
import kr.dravevel.moleskinenote.backup.tasks.RestoreTagTask;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

public class RestoreCtrl {

	public interface IRestoreAsyncTaskListener {
		public boolean onUpdateProgress(int taskId, int amountDone, int amountTotal);
		public void onStart();
		public void onFinished(long notebookId);
		public void onExceptionOccurred(Exception e);
	}
	private static RestoreCtrl _instance = null;
	private IRestoreAsyncTaskListener mListener;

	private IBackupTaskListener backupTaskListener = new IBackupTaskListener() {
		
		@Override
		public boolean onUpdate(int taskId, int amountDone, int amountTotal) {
			return mListener.onUpdateProgress(taskId, amountDone, amountTotal);
		}
	};
	
	public static RestoreCtrl getInstance() {
		if (_instance == null)
			_instance = new RestoreCtrl();
			
		return _instance;
	}
	
	public static void releaseInstance() {
		_instance = null;
	}
	
	private RestoreCtrl() {}
	
	/**
	 * Matches the .zip suffix regardless of case; returns null when the root cannot be listed and
	 * an empty array when it holds no archives.
	 */
	public File[] getArchiveFiles() {
		
		File rootDir = BackupTask.defaultExportRootDir();
		File[] result = rootDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {

				return filename.toLowerCase(Locale.getDefault()).endsWith(BackupTask.ARCHIVE_FILE_POSTFIX);
			}
		});
		
		return result;
		
	}
	
	/**
	 * Deletes every subfolder of the export root and keeps plain files such as archives.
	 */
	public void cleanWorkingDir() {
		File rootDir = BackupTask.defaultExportRootDir();
		File[] result = rootDir.listFiles();
		for (File item : result) {
			if (item.isDirectory())
				FileUtils.deleteDir(item.getAbsolutePath());
		}
	}
	
	public synchronized void restore(Context context, File archiveFile, String customName, IRestoreAsyncTaskListener listener, boolean activate) {
		// A targetId of -1 selects the new-notebook form of the completing step.
		restore(context, archiveFile, customName, -1, listener, activate);
	}
	
	public synchronized void restore(Context context, File archiveFile, String customName, long targetId, IRestoreAsyncTaskListener listener, boolean activate) {
		NLog.d("[BackupRestore/RestoreCtrl] restore start");
		mListener = listener;
		mListener.onStart();
		
		long startTime = System.currentTimeMillis();
		HashMap<String, Long> pageMap = new HashMap<String, Long>();
		
		File workingDir = null;
		// Stays -1 until the note step returns, so a failure before that makes clean skip the
		// database delete.
		long newNotebookId = -1;
		try {
			// prepare
			RestorePrepareTask task1 = new RestorePrepareTask(context, backupTaskListener, archiveFile);
			workingDir = task1.execute();
			// notebook and page SQL data
			RestoreNoteTask task2 = new RestoreNoteTask(context, backupTaskListener, workingDir, pageMap, customName, targetId);
			newNotebookId = task2.execute();
			// tag SQL data
			RestoreTagTask task3 = new RestoreTagTask(context, backupTaskListener, workingDir, pageMap);
			task3.execute();
			// audio data 
			RestoreAudioTask task4 = new RestoreAudioTask(context, backupTaskListener, workingDir, pageMap);
			task4.execute();
			// complete
			if (targetId < 0) {
    			// A negative targetId completes a new notebook; otherwise targetId is also passed
    			// to the completing step.
    			RestoreCompleteTask task5 = new RestoreCompleteTask(context, backupTaskListener, workingDir, newNotebookId, activate);
    			task5.execute();
            } else {
                RestoreCompleteTask task5 = new RestoreCompleteTask(context, backupTaskListener, workingDir, newNotebookId, targetId, activate);
                task5.execute();
            }
			
			// Called inside the try, so an exception thrown by the listener here also runs clean
			// and reaches onExceptionOccurred.
			mListener.onFinished(newNotebookId);
		
		} catch (Exception e) {
			e.printStackTrace();
			clean(context, workingDir, null, newNotebookId);
			mListener.onExceptionOccurred(e);
			
			// escape 
			return;
		}
		
		NLog.d("[BackupRestore/RestoreCtrl] restore COMPLETE (ellapsed " + (System.currentTimeMillis() - startTime) + " ms)");
	}
	
	/**
	 * Swallows its own errors so the original exception still reaches the listener; notebookId
	 * must be above 0 for the database delete to run.
	 */
	private void clean(Context context, File workingDir, File archiveFile, long notebookId) {
		try {
				// delete the notebook and pages, tags already inserted to db
				if (notebookId > 0)
					NoteStore.Notebooks.deleteNote(context, notebookId);
				
				// delete working directory
				if (workingDir != null && workingDir.exists())
					FileUtils.deleteDir(workingDir.getAbsolutePath());
				
				// The source archive is deleted as well when one is passed.
				if (archiveFile != null && archiveFile.exists())
					archiveFile.delete();

		} catch (Exception ex) {
			// do nothing
		}
	
	}

}
