/*
 * Turns the diary alarm broadcast into notifications, one for each of today's reservations whose
 * page is not deleted and whose notebook is not archived. Tapping a notification sends a page
 * rendering broadcast carrying the notebook id, the page id and that notification's own id.
 */
package kr.dravevel.moleskinenote.diary;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.sdk.util.NLog;

public class DiaryAlarmBroadcastReceiver extends BroadcastReceiver {
	private final static String TAG = "[diary/DiaryAlarmBroadcastReceiver]";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored; the action string is the one AlarmSetter schedules.
		if (AlarmSetter.INTENT_ALARM_BROADCAST.equals(action)) {
			Log.d(TAG, TAG + action);
			Cursor c = NoteStore.History.getTodayReservations(context.getContentResolver());
			
			if (c != null && c.getCount() != 0) {
				String ns = Context.NOTIFICATION_SERVICE;
		    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(ns);
		    	
				// idx advances only when a notification is posted, so skipped rows use up no ids
				// or request codes.
				int idx = 0;
				
				while (c.moveToNext()) {
					long pageID = c.getLong(c.getColumnIndexOrThrow("page_id"));
					long noteID = c.getLong(c.getColumnIndexOrThrow("notebook_id"));
					String notebookName = c.getString(c.getColumnIndexOrThrow("notebook_name"));
					
					// 페이지 상태 체크
					if(NoteStore.Pages.isPageDeleted(context.getContentResolver(), noteID, pageID))
					{
						NLog.d("ALARM - PageDeleted");
						continue;
					}
					// 노트 상태 체크
					if(NoteStore.Notebooks.isNotebookArchived(context.getContentResolver(), noteID))
					{
						NLog.d("ALARM - notebook Archived");
						continue;
					}

					
					NLog.d(TAG +" noteId: "+noteID+" pageId : "+ pageID +" notebookName "+notebookName);
					
					Intent mIntent = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_start");
					mIntent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_id", noteID);
					mIntent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.page_id", pageID);
					mIntent.putExtra("Noti_ID", AlarmSetter.Noti_ID + idx);
					// Using idx as request code keeps each PendingIntent distinct; with one shared
					// code, FLAG_UPDATE_CURRENT would rewrite a single intent's extras, since
					// extras are not part of PendingIntent matching.
					PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), idx, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					int icon;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						icon = R.drawable.ic_notification_silhouette_40px;
					}
					else {
						icon = R.drawable.ic_notification;
					}
					
					Notification noti = new Notification.Builder(context)
					        .setSmallIcon(icon)
					        .setTicker(context.getString(R.string.aln_ticker))
					        .setContentTitle(context.getString(R.string.aln_content_title))
					        .setContentText(context.getString(R.string.aln_content_text))
					        .setWhen(System.currentTimeMillis())
					        .setContentIntent(pIntent)
					        .build();
					
					mNotificationManager.notify(AlarmSetter.Noti_ID + (idx++), noti);
				}
				// The cursor is closed for both non-empty and empty results; a null cursor skips
				// all work.
				c.close();
			}
			else if (c != null && c.getCount() == 0) {
				c.close();
			}
		}
	}	
}
