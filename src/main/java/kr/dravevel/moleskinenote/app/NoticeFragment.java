/*
 * Shows the notice list page in a WebView inside a fragment, displaying a progress overlay and
 * hiding the WebView until each page finishes loading. Its WebClient opens every link the page
 * follows in an outside app instead of in the view.
 */
package kr.dravevel.moleskinenote.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.dravevel.moleskinenote.R;

public class NoticeFragment extends Fragment {
	/**
	 * Guards setProgressShown so the fade runs only when the state actually changes.
	 */
	boolean mProgressShown = false;
	View mProgressContainer;
	WebView webview;

	private void setProgressShown(boolean shown) {
		if (mProgressShown != shown) {
			mProgressShown = shown;
			if (shown) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				mProgressContainer.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				mProgressContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_notice, container, false);

		mProgressContainer = v.findViewById(R.id.progressContainer);
		webview = (WebView) v.findViewById(R.id.webview);
		webview.setWebViewClient(new WebClient());
		// A color of 0 is fully transparent, so whatever is behind the WebView in the layout shows
		// through.
		webview.setBackgroundColor(0);
		webview.getSettings().setJavaScriptEnabled(true);

		String baseUrl = getResources().getString(R.string.nts_notice_uri);
		// A trailing slash is added only when it is missing, so a URI ending in notice loads as
		// notice/ and one already ending in a slash is left alone.
		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}

		webview.loadUrl(baseUrl);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link leaves the fragment; returning true stops the WebView from loading it,
			// and a link that no installed app can handle is ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				// No installed app handles this link; the page stays as it is.
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setProgressShown(true);
			// The WebView stays hidden from the start to the finish of each load, so a half-loaded
			// page is not shown; onPageFinished undoes both steps.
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
