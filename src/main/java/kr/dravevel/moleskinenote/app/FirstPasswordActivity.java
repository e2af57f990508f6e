package kr.dravevel.moleskinenote.app;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.fragment.SettingPasswordFragment;

/**
 * Sets the pen's first PIN, for a pen that still has the default one: the settings screen's
 * password page on its own. The page closes this screen once the pen has taken the new PIN.
 */
public class FirstPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(FirstPasswordActivity.class.getSimpleName());

		setBackgroundResource(R.drawable.bg_settings);
		setEnableActionBarPadding(true);
		setContentView(R.layout.activity_first_password);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.first_password_frame, new SettingPasswordFragment())
					.commit();
		}
	}
}
