/*
 * Shows the page named by the "weburl" extra in a full-screen WebView that has JavaScript enabled
 * and a bridge object called nativeCall. Through the bridge the page can close the screen,
 * broadcast a push_go_menu intent carrying a menu or notice number and then close, or ask for the
 * device locale, which comes back through the page's responseLocale function. Console output at
 * every level is logged through NLog.d.
 */
package kr.dravevel.moleskinenote.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import kr.dravevel.sdk.util.NLog;

public class PushWebviewActivity extends Activity {

	private WebView webview;

	private Activity mActivity;
	public Tracker mTracker;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent( PushWebviewActivity.class.getSimpleName() );

		mActivity = this;

		webview = new WebView(this);

		String weburl = getIntent().getStringExtra("weburl");
		if( weburl != null && !weburl.toUpperCase().startsWith("HTTP://") && !weburl.toUpperCase().startsWith("HTTPS://") ){
			weburl = "http://" + weburl;
		}

		WebSettings set = webview.getSettings();
		set.setDefaultTextEncodingName("utf-8");
		set.setJavaScriptEnabled(true); // 자바 스크립트 가능
		set.setLoadsImagesAutomatically(true); // 로드됫을때 자동으로 이미지를 불러준다.
		set.setUseWideViewPort(false);
		set.setDatabaseEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setDomStorageEnabled(true);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setBuiltInZoomControls(true);	//화면확대/축소 활성화
		set.setSupportMultipleWindows(true);

		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			/*
			  Tip, Debug, Log, Warning, Error
			 */
			public boolean onConsoleMessage(ConsoleMessage consoleMessage){
				// Every level goes to the same NLog.d call; returning true marks the message as
				// handled.
				switch( consoleMessage.messageLevel() ){
					case TIP: case DEBUG:
						NLog.d("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message() );
						break;
					case LOG:
						NLog.d("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message() );
						break;
					case ERROR:
						NLog.d("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message() );
						break;
					case WARNING:
						NLog.d("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message() );
						break;
					default:
						NLog.d("line : " + consoleMessage.lineNumber() + ", src : " + consoleMessage.sourceId() + ", msg : " + consoleMessage.message() );
						break;
				}
				return true;
			}

			@Override
            public void onProgressChanged(WebView view, int newProgress){
				super.onProgressChanged(view, newProgress);
            }
		});

		// Page scripts reach the NativeCall methods marked @JavascriptInterface as
		// window.nativeCall.
		webview.addJavascriptInterface(new NativeCall(), "nativeCall");

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());

		webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setContentView(webview);
		if(weburl!=null) webview.loadUrl(weburl);
	}


	/**
	 * Non-static inner class, so it uses the activity's mActivity and webview fields directly.
	 */
	class NativeCall {


		@JavascriptInterface
		public void close(){
			// The isFinishing check keeps repeated calls from the page from finishing the activity
			// twice.
			if (!mActivity.isFinishing())
				mActivity.finish();
		}
		@JavascriptInterface
		public void goMenu(int menuNum){

			// Only menu numbers 0 and 1 are forwarded; any other value is ignored and the screen
			// stays open.
			if( menuNum == 0 || menuNum == 1 ){
				NLog.d( "NativeCall goMenu =" + menuNum );
				Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.push_go_menu");
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.push_gomenu", menuNum);
				mActivity.sendBroadcast(i);

				if (!mActivity.isFinishing())
					mActivity.finish();
			}
		}

		@JavascriptInterface
		public void goNotipage(int pageNum){
			// Only positive notice numbers are accepted; they are sent with menu 1 plus the number
			// itself.
			if( pageNum > 0 ) {
				NLog.d("NativeCall goNotipage =" + pageNum);
				Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.push_go_menu");
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.push_gomenu", 1);
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.push_notinumber", pageNum);
				mActivity.sendBroadcast(i);

				if (!mActivity.isFinishing())
					mActivity.finish();
			}

		}

		@JavascriptInterface
		public void requestLocale(){
			Locale systemloc = getResources().getConfiguration().locale;
			String lang = systemloc.getLanguage();
			String country = systemloc.getCountry();

			// For example, language "ko" and country "KR" give "ko-KR"; an empty country gives
			// "ko-".
			final String responseCode = lang + "-" + country;
			NLog.d( "responseLocale = " + responseCode );

			// JavaScript interface calls arrive off the UI thread
			webview.post(new Runnable() {
				@Override
				public void run() {
					// The page must define responseLocale, which receives the code as a
					// single-quoted string argument.
					webview.loadUrl("javascript:responseLocale('" + responseCode + "')");
				}
			});
		}
	}
}
