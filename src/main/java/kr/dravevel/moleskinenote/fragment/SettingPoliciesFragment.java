/*
 * Displays the privacy policy by loading a bundled HTML asset into a WebView when the view is
 * created. The asset's file name comes from a string resource, and an analytics event is logged on
 * each view creation.
 */
package kr.dravevel.moleskinenote.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import kr.dravevel.moleskinenote.R;

public class SettingPoliciesFragment extends Fragment {

	WebView mWebView;

	public Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        FlurryAgent.logEvent(SettingPoliciesFragment.class.getSimpleName());
		View v = inflater.inflate(R.layout.view_setting_policies, container, false);
		init(v);
		return v;
	}

	private void init(View v) {
		String url = "file:///android_asset/privacy_policy/"+getString(R.string.mnote_privacy_policy);
		mWebView = (WebView) v.findViewById(R.id.webview);
	    mWebView.getSettings();
		// Fully transparent ARGB, so the layout behind the WebView shows through.
		mWebView.setBackgroundColor (0x00000000);
		mWebView.loadUrl(url);
	}

}
