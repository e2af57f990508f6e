/*
 * Stand-in for the Play Store expansion-file downloader service (Google's market library, which no
 * registry here serves; the Play Store is not rebuilt). It downloads nothing: a start stops it.
 * Subclasses give the licence key, salt and alarm receiver, which only the Play Store would use.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
