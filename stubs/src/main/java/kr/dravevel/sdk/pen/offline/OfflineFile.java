/*
 * Stand-in for the smart pen SDK's offline file location (the maker's own SDK, not available
 * here): the folder where offline data fetched from the pen is kept as files named
 * <section>_<owner>_<note>_*.pen (or .zip) until the app has stored them; OfflineFileParser reads
 * them.
 */
package kr.dravevel.sdk.pen.offline;

import android.os.Environment;

import java.io.File;

public final class OfflineFile {
    private OfflineFile() {
    }

    /** The offline data folder on the external storage; it is created when missing. */
    public static String getOfflineFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "pen_offline");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
