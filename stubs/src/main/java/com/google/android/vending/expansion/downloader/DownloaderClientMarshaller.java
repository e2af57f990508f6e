/*
 * Stand-in for the Play Store expansion-file downloader's client entry (Google's market library,
 * which no registry here serves; the Play Store is not rebuilt). No expansion file is ever offered
 * for download here, so no download service is started.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationIntent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // the package must exist, as the Play Store's check would ask for it
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return NO_DOWNLOAD_REQUIRED;
    }
}
