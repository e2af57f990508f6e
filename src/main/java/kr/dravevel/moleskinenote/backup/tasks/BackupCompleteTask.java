/*
 * Zips the working backup directory into a sibling .zip named after it, then clears the working
 * directory. Progress is reported as 0, 1 and 2 of 2. The zip file is returned, or null if the
 * directory does not exist.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.Context;

import java.io.File;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.util.ZipUtils;
import kr.dravevel.sdk.util.NLog;

public class BackupCompleteTask extends BackupTask<Long, File> {
    /**
     * Value returned by getTaskId.
     */
    public static final int TASK_ID = 5;
    /**
     * backup 원본 디렉토리
     */
    private File mTargetDir;

    public BackupCompleteTask(Context context, IBackupTaskListener callback, File targetDir) {
        super(context, callback);
        mTargetDir = targetDir;
    }

    @Override
    public File execute(Long... params) throws Exception {
        NLog.d("[BackupRestore/BackupCompleteTask] execute");

        File backup = null;
        notifyProgress(0, 2);
        if (mTargetDir.exists() && mTargetDir.isDirectory()) {
            // For example, /data/x/backup becomes /data/x/backup.zip next to it.
            String zipPath = mTargetDir.getParent() + File.separator + mTargetDir.getName() + ".zip";
            backup = ZipUtils.zip(mTargetDir.getAbsolutePath(), zipPath);

            notifyProgress(1, 2);

            // 임시 디렉토리 삭제
            cleanUpWorkDir();
        }
        // Progress still reaches 2 of 2 when the directory was absent, and null is then returned.
        notifyProgress(2, 2);
        return backup;
    }

    @Override
    public int getTaskId() {
        return TASK_ID;
    }
}
