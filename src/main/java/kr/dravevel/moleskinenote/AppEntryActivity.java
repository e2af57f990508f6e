package kr.dravevel.moleskinenote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.dravevel.moleskinenote.app.SplashActivity;
import kr.dravevel.moleskinenote.audio.AudioSetting;

/**
 * Entry point: starts SplashActivity, resets the audio recording status and finishes itself.
 * */
public class AppEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = new Intent(this, SplashActivity.class);
		startActivity(i);
		
		//reset audio recording status
		Intent Recordinit = new Intent(AudioSetting.AUDIO_ACTION);
		// -1L marks the reset state. A sticky broadcast lets receivers registered later still get
		// it.
		Recordinit.putExtra("AUDIO_STATUS", -1L);
		this.sendStickyBroadcast(Recordinit);
		
		// Finishing here keeps Back from returning to this empty activity.
		this.finish();			
	}
}
