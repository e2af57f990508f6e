/*
 * Creates, if absent, the backup work directory named mWorkDirName under the root from
 * defaultExportRootDir(), and returns it. Progress is reported as 0 of 1 before and 1 of 1 after;
 * the Long parameters are not used.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.Context;

import java.io.File;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.sdk.util.NLog;

public class BackupPrepareTask extends BackupTask<Long, File> {

    public static final int TASK_ID = 1;

    private String mWorkDirName;

    public BackupPrepareTask(Context context, IBackupTaskListener callback, String workDirName) {
        super(context, callback);
        mWorkDirName = workDirName;
    }

    @Override
    public File execute(Long... params) throws Exception {
        NLog.d("[BackupRestore/BackupPrepareTask] execute");

        notifyProgress(0, 1);

        // create the export directory if needed
        File rootDir = defaultExportRootDir();
        // An existing directory is reused as it is, with its contents untouched.
        File exportRoot = new File(rootDir, mWorkDirName);
        if (!exportRoot.exists()) {
            exportRoot.mkdirs();
        }

        notifyProgress(1, 1);
        return exportRoot;
    }

    @Override
    public int getTaskId() {
        return TASK_ID;
    }

}
