package kr.dravevel.moleskinenote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kr.dravevel.moleskinenote.noteserver.DISynchronizationCtrl;

/**
 * Started by NeoNoteService as it goes down, in place of its pending DI sync timer: hands the
 * upload of the pages changed since their date_di_update to DISynchronizationCtrl, which runs it
 * on its own task, and stops.
 */
public class DISynchronizationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DISynchronizationCtrl.getInstance(getApplicationContext()).startDISync();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
