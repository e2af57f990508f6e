/*
 * Shows the help page named by the set_help_uri string resource in a WebView, with a progress
 * overlay while a page loads. The WebClient hides the WebView and fades in the progress container
 * when a page starts, then reverses that when it finishes. setProgressShown ignores repeat calls
 * with the same value and returns early when the fragment has no activity. Link navigation is
 * handed to an external ACTION_VIEW activity instead of loading in place.
 */
package kr.dravevel.moleskinenote.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.dravevel.moleskinenote.R;

public class SettingHelpFragment extends Fragment {

	WebView webview;

	View mProgressContainer;
	/**
	 * Tracks overlay state so the fade animations run only on a real change.
	 */
	boolean mProgressShown = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_help, container, false);
		init(v);
		return v;
	}

	private void init(View v) {

		mProgressContainer = v.findViewById(R.id.set_help_progressContainer);
		webview = (WebView) v.findViewById(R.id.set_help_webview);
		webview.setWebViewClient(new WebClient());
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(true);
		// Transparent background, so the layout behind shows through while loading.
		webview.setBackgroundColor(0x00000000);
		WebSettings set = webview.getSettings();
		set.setBuiltInZoomControls(true);
		set.setSupportZoom(true);
		set.setJavaScriptEnabled(true);
		set.setUseWideViewPort(true);
		String baseUrl = getResources().getString(R.string.set_help_uri);
		// A trailing slash is appended when missing, e.g. "help" becomes "help/".
		if(!baseUrl.endsWith("/")){
			baseUrl += "/";
		}
		webview.loadUrl(baseUrl);
	}
	
	private void setProgressShown(boolean shown) {
		// Page callbacks can arrive after the fragment is detached, and loading the animations
		// needs the activity.
		if (this.getActivity() == null) return;
		if(mProgressShown != shown){
			mProgressShown = shown;
			if (shown) {
				this.mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
				this.mProgressContainer.setVisibility(View.VISIBLE);
			} else {
				this.mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out));
				this.mProgressContainer.setVisibility(View.GONE);
			}
		}
	}
	
	class WebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// links open in an external viewer instead of this WebView
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
			// Returning true stops the WebView from loading the URL itself.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setProgressShown(true);
			// The WebView stays hidden until onPageFinished makes it visible again.
			webview.setVisibility(View.GONE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setProgressShown(false);
			webview.setVisibility(View.VISIBLE);
		}
	}
}
