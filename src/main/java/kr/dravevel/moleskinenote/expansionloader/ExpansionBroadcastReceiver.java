/*
 * Posts or cancels one "Resource Download" status-bar notification, under the fixed id NotiID, for
 * broadcasts whose action equals AlarmSetter.INTENT_ALARM_BROADCAST. The int extra
 * ExpBroadcastInfo chooses the outcome: StartNotification posts, EndNotification cancels. Tapping
 * the posted notification sends a broadcast with action BroadcastIntent that carries
 * EndNotification. Broadcasts with any other action are ignored.
 */
package kr.dravevel.moleskinenote.expansionloader;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.diary.AlarmSetter;

public class ExpansionBroadcastReceiver extends BroadcastReceiver {

	public static String BroadcastIntent = "kr.dravevel.moleskinenote.expansionloader.ExpansionBroadcast";
	private static final String TAG = "[ExpansionReceiver]";
	public static final String ExpBroadcastInfo = "ExpBroadcastInfo";
	public static final int StartNotification = 0;
	public static final int EndNotification = 1;

	public static final int NotiID = 987;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (AlarmSetter.INTENT_ALARM_BROADCAST.equals(action)) {
			Log.d(TAG, TAG + action);

			// An intent without the extra counts as EndNotification, so a bare broadcast only
			// cancels and never posts.
			int notiInfo = intent.getIntExtra(ExpBroadcastInfo, EndNotification);

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(notiInfo == StartNotification) {

				Intent mIntent = new Intent(BroadcastIntent);
				mIntent.putExtra(ExpBroadcastInfo, EndNotification);
				
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent each time and
				// replaces its extras rather than adding a new one.
				PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				int icon;
				// The small-icon drawable depends on the SDK level: API 21 and above get the
				// silhouette variant.
				if (Build.VERSION.SDK_INT >= 21) {
					icon = R.drawable.ic_notification_silhouette_40px;
				} else {
					icon = R.drawable.ic_notification;
				}

				Notification noti = new Notification.Builder(context)
						.setSmallIcon(icon)
						.setTicker(context.getString(R.string.app_name))
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText("Resource Download")
						.setWhen(System.currentTimeMillis())
						.setContentIntent(pIntent)
						.build();
				// Posting again under the same NotiID replaces the earlier notification, so at
				// most one is shown.
				mNotificationManager.notify(NotiID, noti);
			}
			else if(notiInfo == EndNotification) {
				mNotificationManager.cancel(NotiID);
			}
		}
	}

}
