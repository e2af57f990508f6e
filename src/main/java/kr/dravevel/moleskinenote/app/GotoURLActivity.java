/*
 * Shows the web page whose address comes from the launching intent's "URL_adress" extra, with
 * JavaScript enabled. The WebClient hides the page and fades in a progress panel while each page
 * loads, then swaps them back when loading finishes.
 */
package kr.dravevel.moleskinenote.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import kr.dravevel.moleskinenote.R;

public class GotoURLActivity extends BaseActivity {

	WebView webview;
	boolean mProgressShown = false;
	DownloadManager downloadManager;

	View mProgressContainer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 FlurryAgent.logEvent( GotoURLActivity.class.getSimpleName() );

		setBackgroundResource(R.drawable.bg_settings);

		setEnableActionBarPadding(true);

		setContentView(R.layout.activity_goto_url);

		mProgressContainer = findViewById(R.id.gotoURL_progressContainer);
		webview = (WebView) findViewById(R.id.gotoURL_webview);
		webview.setWebViewClient(new WebClient());
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


		// A transparent background lets the activity's background show through.
		webview.setBackgroundColor(0);
		webview.getSettings().setJavaScriptEnabled(true);

		Intent intent = getIntent();
		String url = (String) intent.getExtras().get("URL_adress");

		if(!url.endsWith("/"))
			url = url+"/";

		webview.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed with the activity so its resources are freed.
		if(webview!=null) webview.destroy();
	}


	private void setProgressShown(boolean shown) {
		// Runs the fade only on a real change, so repeated calls with the same value start no
		// animation.
		if (mProgressShown != shown){
			mProgressShown = shown;
			if (shown) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_in));
				mProgressContainer.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
				mProgressContainer.setVisibility(View.GONE);
			}
		}
	}

	class WebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setProgressShown(true);
			// The page stays hidden until onPageFinished shows it again.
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
