/*
 * Schedules and cancels a daily repeating broadcast for the diary reminder, and clears its
 * notifications. setAlarm and cancelAlarm build the same action intent with request code 0, so
 * cancelAlarm matches the PendingIntent that setAlarm registered.
 */
package kr.dravevel.moleskinenote.diary;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmSetter
{
	private final static String TAG = "[diary/AlarmSetter]";
	public static String INTENT_ALARM_BROADCAST;
	
	/**
	 * Base notification id; the receiver posts its notifications as Noti_ID plus a running index.
	 */
	public static final int Noti_ID = 546;
	
	private static final long MILLIS_DAY = 24 * 60 * 60 * 1000;
	
	static
	{
		INTENT_ALARM_BROADCAST = "kr.dravevel.moleskinenote.diary.AlarmBroadcast";
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void setAlarm(Context context, int h, int m)
	{
		Log.i(TAG, "setAlarm()");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(INTENT_ALARM_BROADCAST);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	
		long currentTime = System.currentTimeMillis();
		Format formatter = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
		Date currentDate = new Date(currentTime);
		
		Log.d(TAG, TAG+"ScurrentTime: " + formatter.format(currentDate));
		
		// Keeps today's date and replaces only the time of day with h:m:00 in local time.
		currentDate.setHours(h);
		currentDate.setMinutes(m);
		currentDate.setSeconds(0);
		
		long setTime = currentDate.getTime();
		Log.d(TAG, TAG+"Set Alarm: " + formatter.format(currentDate));
		// RTC fires on wall-clock time without waking the device, then repeats every 24 hours.
		am.setRepeating(AlarmManager.RTC, setTime, MILLIS_DAY, pIntent);
	}
	
	public static void cancelAlarm(Context context)
	{
		Log.i(TAG, "cancelAlarm()");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(INTENT_ALARM_BROADCAST);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		am.cancel(pIntent);
		// Cancelling the PendingIntent too removes it from the system, not just from the alarm.
		pIntent.cancel();
	}
	
	public static void cancleNotification(Context context, int id) {
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(ns);
    	mNotificationManager.cancel(id);
    }
}
