/*
 * Callback contract for the Drive async tasks. Each call carries a TYPE_ code naming the operation
 * and the caller's Bundle.
 */
package kr.dravevel.moleskinenote.drive;

import android.os.Bundle;

public interface AsyncDriveListener {


    public static final int TYPE_LIST = 0;
    public static final int TYPE_DOWNLOAD = TYPE_LIST + 1;
    public static final int TYPE_UPLOAD = TYPE_LIST + 2;
    public static final int TYPE_BACKUP = TYPE_LIST + 3;
    public static final int TYPE_IMAGE_DOWNLOAD=TYPE_LIST + 4;
    public static final int TYPE_RENAME = TYPE_LIST + 5;
    public static final int TYPE_TRASH = TYPE_LIST + 6;

    void onCompleteAll(int type, Bundle para, Object data);

    /**
     * count is an item index for per-image results and -1 for whole-batch results in these tasks.
     */
    void onComplete(int type, Bundle para, int count, Object data);

    void onError(int type, Bundle para, int code, String message);

    void onProgress(int type, int count);

}
