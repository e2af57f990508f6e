/*
 * Handles the rendering-page-start broadcast: a nonzero Noti_ID opens MainActivity in a new task,
 * and in every case the notification with that id is cancelled through AlarmSetter.
 */
package kr.dravevel.moleskinenote.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.diary.AlarmSetter;

/**
 * Common {@link BroadcastReceiver}.
 * 
 */
public class CommonBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("kr.dravevel.moleskinenote.broadcast.action.rendering_page_start".equals(action))
		{
			int id = intent.getIntExtra("Noti_ID", 0);
			if(id!=0){
	    		// 앱 실행
    	        Intent mintent = new Intent(context, MainActivity.class);
    	        // A receiver context is not an activity, so starting an activity from it needs
    	        // FLAG_ACTIVITY_NEW_TASK.
    	        mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        context.startActivity(mintent);
			}
			AlarmSetter.cancleNotification(context, id);
			
		}
	}
}
