/*
 * Opens the app's main expansion file from shared storage as a ZipResourceFile and serves asset
 * descriptors from it. ExpansionFileLoaderInit checks on every call that the file exists but opens
 * it only once, caching it in the static expansionFile. getAssetFileDescriptor runs that check
 * first and returns null whenever the file is absent or the lookup throws. Callers never see
 * exceptions, only a false or null result.
 */
package kr.dravevel.moleskinenote.expansionloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;

import kr.dravevel.moleskinenote.NeoNoteApplication;
import kr.dravevel.sdk.util.NLog;

public class ExpansionFileLoader
{
	static ZipResourceFile expansionFile = null;
    static String TAG = "[expansionloader/ExpansionFileLoader]";

	public static boolean ExpansionFileLoaderInit()
	{
            boolean result = false;
            PackageInfo packageInfo;
            PackageManager packageManager = NeoNoteApplication.mAppContext.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(NeoNoteApplication.mAppContext.getPackageName(), 0);
                String thePackageName = NeoNoteApplication.mAppContext.getPackageName();
                int thePackageVer = packageInfo.versionCode;
                // The path is built from the package name and versionCode: a package a.b at
                // version 3 gives <external storage>/Android/obb/a.b/main.3.a.b.
                String zipFilePath = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + thePackageName + "/main." + thePackageVer + "." + thePackageName + "";
                File f = new File(zipFilePath);
                if (f.exists()) {
                    // After a successful open the cached ZipResourceFile is reused, so a later
                    // versionCode still reads the file opened first.
                    if (expansionFile == null) {
                        expansionFile = new ZipResourceFile(zipFilePath);
                    }
                    result = true;
                }
            }
            catch (PackageManager.NameNotFoundException cation)
            {
                NLog.d(TAG + " NameNotFoundException");
            }
            catch (IOException e)
            {
                NLog.d(TAG + " IOException");
            }

            // Stays false when the file is missing, the package lookup fails or the zip can't be
            // opened; in the last case expansionFile remains null and the next call tries to open
            // it again.
            return result;
	}

    public static AssetFileDescriptor getAssetFileDescriptor(String filePath, Context context)
    {
        boolean fileExist = ExpansionFileLoaderInit();
        AssetFileDescriptor _tmpMusic = null;
        if(!fileExist) {

        }
        else
        {
            try {
                // Reached only after Init returned true, so expansionFile is set; any exception
                // from the lookup leaves the result null.
                _tmpMusic = ExpansionFileLoader.expansionFile.getAssetFileDescriptor(filePath);
                if(_tmpMusic == null) {
                    _tmpMusic = null;
                }
            } catch (Exception e) {

            }
        }
        return _tmpMusic;
    }

}
