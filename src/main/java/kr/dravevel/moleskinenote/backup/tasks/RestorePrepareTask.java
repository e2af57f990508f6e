/*
 * Unpacks a backup zip archive beside itself as the first step of a restore and returns the
 * unpacked directory as the task result. execute only logs and delegates to decompress, which
 * reports progress as 0 of 1 before unzipping and 1 of 1 after.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.util.ZipUtils;
import kr.dravevel.sdk.util.NLog;

/**
 * Task preparing data restore by unpacking the archive
 */
public class RestorePrepareTask extends
		BackupTask<Long, File> {

	public final static int TASK_ID = 6;

	private File mArchiveFile;
	
	public RestorePrepareTask(Context context, IBackupTaskListener callback,
			File archiveFile) {
		super(context, callback);

		mArchiveFile = archiveFile;
	}

	@Override
	public File execute(Long... params) throws Exception {

		NLog.d("[BackupRestore/RestorePrepareTask] execute");
		return decompress();
	}

	/**
	 * Decompress data, if task is given with archive file
	 * 
	 * @return the directory the archive was unpacked to
	 */
	protected File decompress() throws FileNotFoundException, IOException,
			CanceledException {
		notifyProgress(0, 1);
		// A null or missing archive fails with FileNotFoundException after progress 0 was reported
		// but before anything is unpacked.
		if (mArchiveFile == null || !mArchiveFile.exists()) {
			throw new FileNotFoundException();
		}
		// The target directory is the archive path with ".zip" removed, e.g. "/sdcard/backup.zip"
		// becomes "/sdcard/backup"; String.replace removes every occurrence of ".zip" in the path,
		// not only the suffix.
		String unzipToPath = mArchiveFile.getAbsolutePath().replace(".zip", "");
		File result = ZipUtils.unzip(mArchiveFile.getAbsolutePath(),
				unzipToPath);
		notifyProgress(1, 1);

		return result;
	}

	@Override
	public int getTaskId() {
		return TASK_ID;
	}
}
