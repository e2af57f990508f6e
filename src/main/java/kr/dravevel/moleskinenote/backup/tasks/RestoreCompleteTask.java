/*
 * Finalizes a restore. Inside a database transaction, the restored notebook's temporary flag is
 * cleared. The notebook is then optionally taken out of the archive, an older notebook is deleted
 * when overwriting, and the working directory and its zip are removed. If any of those steps
 * throws, the new notebook is deleted and a DbStoredException is raised, so the caller sees a
 * single failure type.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.backup.exceptions.DbStoredException;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.moleskinenote.provider.NoteSQLiteHelper;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

public class RestoreCompleteTask extends BackupTask<Long, Void> {
	
	public static final int TASK_ID = 10;
	private long mNewNotebookId;
	/**
	 * -1 means there is no old notebook; deletion also requires a positive id.
	 */
	private long mOldNotebookId = -1;
	private File mWorkingDir;
	private boolean mActivate = false;
	private boolean mOverwrite;

	/**
	 * While this is true, the working directory and its zip are removed after the flag update.
	 */
	public static final boolean CLEAN_AFTER_RESTORE = true;
	
	public RestoreCompleteTask(Context context, IBackupTaskListener callback, File workingFile, long notebookId, boolean activate) {
		super(context, callback);
		mOverwrite = false;
		mWorkingDir = workingFile;
		mNewNotebookId = notebookId;
		mActivate = activate;
	}
	
	/**
	 * constructor for trying overwrite
	 */
	public RestoreCompleteTask(Context context, IBackupTaskListener callback, File workingFile, long notebookId, long oldNotebookId, boolean activate) {
		this(context, callback, workingFile, notebookId, activate);
		mOldNotebookId = oldNotebookId;
		// In overwrite mode the old notebook is deleted only after the new one is made regular and
		// activated, so a failure in those earlier steps leaves the old notebook in place.
		mOverwrite = true;
	}

	@Override
	public Void execute(Long... notepageCount) throws Exception {
		NLog.d("[BackupRestore/RestoreCompleteTask] execute");
		// The working directory is checked before the database is touched; if it is missing,
		// nothing changes.
		if(!mWorkingDir.exists()) throw new FileNotFoundException();
		
		makeRegularNote();
		
		return null;
	}	
	
	@Override
	public int getTaskId() {return TASK_ID;}
	
	private int getNotebookType(long notebookId) {
		ContentResolver res = mContext.getContentResolver();
		NNNotebook note = NoteStore.Notebooks.getNote(res, notebookId);
		// -1 stands for a notebook that could not be found.
		return (note != null) ? note.type : -1;
	}
	
	private void makeRegularNote() throws DbStoredException, CanceledException {
		notifyProgress(0, 1);
		NoteSQLiteHelper dbHelper = NoteProvider.getDBHelper();
		if (dbHelper == null) {
			throw new NullPointerException("DB Helper is null");
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("temporary", 0);
			db.update("notebooks", values, "_id="+mNewNotebookId, null);
			// The transaction is marked successful right after the update, so endTransaction in
			// finally commits the flag change even when a later step throws; the catch block then
			// removes the notebook through deleteNote.
			db.setTransactionSuccessful();
			if (mActivate) {
				NoteStore.Notebooks.restoreFromArchive(mContext, mNewNotebookId, getNotebookType(mNewNotebookId));
			}
			
			if (mOverwrite && mOldNotebookId > 0) {
				NoteStore.Notebooks.deleteNote(mContext, mOldNotebookId);
			}
			
			if (CLEAN_AFTER_RESTORE) cleanUp();
		} catch (Exception e) {
			NoteStore.Notebooks.deleteNote(mContext, mNewNotebookId);
			throw new DbStoredException();
		} finally {
			db.endTransaction();
		}
		
		notifyProgress(1, 1);
	}

	private void cleanUp() {
		// 백업 파일(zip) 삭제
		String archiveFileName = mWorkingDir.getAbsolutePath() + ".zip";
		File archiveFile = new File(archiveFileName);
		if (archiveFile != null && archiveFile.exists()) archiveFile.delete();
		
		// 작업 폴더 삭제
		if (mWorkingDir != null && mWorkingDir.exists()) FileUtils.deleteDirectory(mWorkingDir);
	}
}
