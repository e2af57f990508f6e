/*
 * Shows the bundled end-user license agreement. onCreateView logs a Flurry event and inflates the
 * layout. init then points the layout's WebView at a locale-dependent HTML file under the app's
 * assets.
 */
package kr.dravevel.moleskinenote.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import kr.dravevel.moleskinenote.R;

public class SettingLegalFragment extends Fragment {
	public com.google.android.gms.analytics.Tracker mTracker;
	WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FlurryAgent.logEvent(SettingLegalFragment.class.getSimpleName());
		View v = inflater.inflate(R.layout.view_setting_legal, container, false);

		init(v);

		return v;
	}


	private void init(View v) {
		// EULA file bundled in assets, name depends on locale
		String url = "file:///android_asset/eula/" +getString(R.string.mnote_eula);
		
		mWebView = (WebView) v.findViewById(R.id.webview);
		mWebView.getSettings();
		// Transparent so the layout's own background shows behind the page text instead of the
		// WebView's default fill.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.loadUrl(url);
	}

}
