package kr.dravevel.moleskinenote.app;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.fragment.SettingAutoSaveFragment;

/**
 * The auto-save options (Evernote, Adobe, OneNote, Google Drive, Wi-Fi only) on their own, for
 * the drawer's sync row when no service is chosen yet: the settings screen's auto-save page.
 */
public class AutoSaveOptionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(AutoSaveOptionsActivity.class.getSimpleName());

		setBackgroundResource(R.drawable.bg_settings);
		setEnableActionBarPadding(true);
		setContentView(R.layout.activity_auto_save_options);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.auto_save_options_frame, new SettingAutoSaveFragment())
					.commit();
		}
	}
}
