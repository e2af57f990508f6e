package kr.dravevel.moleskinenote.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import kr.dravevel.moleskinenote.R;

/**
 * Signs the user in to Adobe Creative Cloud for saving pages there. Answers RESULT_OK once
 * signed in (at once when already signed in), RESULT_CANCELED when the user backs out.
 */
public class AdobeAuthActivity extends Activity {

	private AdobeUXAuthManager mUXAuthManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUXAuthManager = AdobeUXAuthManager.getSharedAuthManager();
		if (mUXAuthManager.isAuthenticated()) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_adobe_auth);

		findViewById(R.id.adobe_auth_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUXAuthManager.login(AdobeAuthActivity.this);
				if (mUXAuthManager.isAuthenticated()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		findViewById(R.id.adobe_auth_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUXAuthManager.isAuthenticated()) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
