/*
 * On each broadcast, checks whether the stored push has been marked read, and if not, parses the
 * stored push JSON for an "appopen" flag under "u". When CommonUtils reports the app running, it
 * sends an app-running broadcast; otherwise it opens SplashActivity only if the flag is "Y".
 */
package com.arellomobile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.dravevel.moleskinenote.app.SplashActivity;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if( intent == null )
			return;
				
		boolean bRead = PrefHelper.getInstance(context).getPushIsRead();
		
		if( !bRead )
		{
			String message = PrefHelper.getInstance(context).getPushMsgInfo();
			
			// "u" : { "appopen" : "Y" }
			String appopen = "N";
			
			try
			{
				JSONObject jGlobal = new JSONObject(message);
				// "u" is read as a string and parsed again as JSON; if it is missing or malformed,
				// the exception leaves appopen at "N".
				JSONObject jAdditionalInfo = new JSONObject(jGlobal.getString("u"));
				
				if( jAdditionalInfo.has("appopen") )
				{
					appopen = jAdditionalInfo.getString("appopen");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			boolean bRunning =  CommonUtils.isRunningNeoNotes(context);
			
			// The running check wins, so appopen is ignored while the app runs.
			if( bRunning )
			{
				Intent pushAppRunningIntent = new Intent("kr.dravevel.moleskinenote.broadcast.action.push_app_running");
				context.sendBroadcast(pushAppRunningIntent);
			}
			else if( appopen.equals("Y") )
			{
				Intent appRun = new Intent(context, SplashActivity.class);
				// A receiver context is not an Activity, so starting an activity needs this flag.
				appRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(appRun);
			}
			
			NLog.d("IntentReceiver bRead="+bRead+"message="+message);
		}
	}
	
}
