package kr.dravevel.moleskinenote.expansionloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import kr.dravevel.sdk.util.NLog;

/**
 * The alarm that ExpansionFileDownloadService sets to resume an expansion file download: when it
 * goes off, the download service is started again if the download is still needed.
 */
public class ExpansionFileAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionFileDownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			NLog.e("[ExpansionFileAlarmReceiver] can not start the download service", e);
		}
	}
}
