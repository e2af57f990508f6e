/*
 * Pushwoosh message receiver that overrides onReceive with an empty body without calling super,
 * and only logs the action in onMessageReceive.
 */
package kr.dravevel.moleskinenote.broadcast;

import android.content.Context;
import android.content.Intent;

import com.pushwoosh.BasePushMessageReceiver;

import kr.dravevel.sdk.util.NLog;

public class PushBroadcastReceiver extends BasePushMessageReceiver 
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		
    }

    @Override
    protected void onMessageReceive( Intent intent )
    {
    	NLog.d("onMessageReceive="+intent.getAction());
    }

}
