/*
 * Shows the help page named by the set_help_uri string resource in a WebView with caching off, so
 * each visit fetches it fresh. PDF links are handed to the system download manager and saved under
 * the public Downloads folder. While a page loads, the view is hidden and a progress panel fades
 * in.
 */
package kr.dravevel.moleskinenote.app;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import kr.dravevel.moleskinenote.R;

public class HelpActivity extends BaseActivity {

	WebView webview;
	boolean mProgressShown = false;
	DownloadManager downloadManager;

	View mProgressContainer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 FlurryAgent.logEvent( HelpActivity.class.getSimpleName() );

		setBackgroundResource(R.drawable.bg_settings);

		setEnableActionBarPadding(true);

		setContentView(R.layout.view_setting_help);

		mProgressContainer = findViewById(R.id.set_help_progressContainer);
		webview = (WebView) findViewById(R.id.set_help_webview);
		webview.setWebViewClient(new WebClient());
        // Clearing the cache and setting LOAD_NO_CACHE together keep older copies of the help page
        // from being shown.
        webview.clearCache(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


		webview.setBackgroundColor(0);

		webview.loadUrl(getResources().getString(R.string.set_help_uri));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

		// Links to PDF files are handed to the download manager; no link is followed in the view.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if(url.endsWith(".pdf")){
                String[] upart = url.split("/");
                String fileName = "app_guide_book.pdf";
                if (upart.length > 2){
                    fileName = upart[upart.length - 1];
                }
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

				// The saved file is offered to the media scanner, and a notification stays visible
				// after the download completes.
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, fileName);
				DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				dm.enqueue(request);
			}
			return true;
		}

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
