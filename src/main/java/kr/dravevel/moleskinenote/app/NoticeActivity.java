/*
 * Shows server notices in a WebView: the list page by default, or a single notice's detail page
 * when a push notice number is supplied. WebClient keeps links to the notice hosts inside the
 * view, sends store and other links to outside apps, and shows a progress overlay around each page
 * load. NativeCall is exposed to page scripts as nativeCall, so a page can request the app and pen
 * versions, start a firmware update or open a URL. Opening the screen also records today's date as
 * the last article date and refreshes the drawer's notice items.
 */
package kr.dravevel.moleskinenote.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

public class NoticeActivity extends BaseActivity {
	private Activity mActivity;
	/**
	 * Tracks the overlay state so setProgressShown animates only when the state actually changes.
	 */
	private boolean mProgressShown = false;
	private View mProgressContainer;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(NoticeActivity.class.getSimpleName());
		mActivity = this;
		setEnableActionBarPadding(true);
		setContentView(R.layout.activity_notice);
		setBackgroundColor(0xFF969696);

		mProgressContainer = findViewById(R.id.progressContainer);
		webview = (WebView) findViewById(R.id.webview);
		webview.setBackgroundColor(0xFFFFFFFF);
		webview.setWebViewClient(new WebClient());
		webview.getSettings().setJavaScriptEnabled(true);

		// Page scripts reach NativeCall as nativeCall, which depends on JavaScript being enabled
		// just above.
		webview.addJavascriptInterface(new NativeCall(), "nativeCall");

		String baseUrl = getResources().getString(R.string.nts_notice_uri);
		// -1 means no notice number; any value of 0 or more is appended to the detail URI, so 15
		// gives the detail URI followed by 15.
		int pushNoticeNo = getIntent().getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.push_notinumber", -1);
		if (pushNoticeNo > -1) { // notice number
			baseUrl = getResources().getString(R.string.nts_notice_detail_uri);
			baseUrl += pushNoticeNo;
		}
		webview.loadUrl(baseUrl);
		// The date is written as soon as the load starts, before the page has finished loading.
		writeLastArticle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webview != null) {
			// Releases the WebView's resources once the activity is destroyed.
			webview.destroy();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String baseUrl = getResources().getString(R.string.nts_notice_uri);
		int pushNoticeNo = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.push_notinumber", -1);
		if (pushNoticeNo > -1) { // notice number
			baseUrl = getResources().getString(R.string.nts_notice_detail_uri);
			baseUrl += pushNoticeNo;
		}
		webview.loadUrl(baseUrl);
	}

	private void setProgressShown(boolean shown) {
		// Repeated calls with the same value do nothing, so several onPageStarted calls in a row
		// do not restart the fade.
		if (mProgressShown != shown) {
			mProgressShown = shown;
			if (shown) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				mProgressContainer.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				mProgressContainer.setVisibility(View.GONE);
			}
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, because in the other order the
		// backslash added before a quote would be doubled as well; it's becomes it\'s and a\b
		// becomes a\\b, while null stays null.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	// Pages on the notice server are shown inside the web view
	private boolean isNoticeUrl(String url) {
		// Accepts only http or https URLs whose host matches, ignoring case, the host of either
		// configured notice URI; other schemes and URLs without a host return false.
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String host = target.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(getResources().getString(R.string.nts_notice_uri)).getHost())
				|| host.equalsIgnoreCase(Uri.parse(getResources().getString(R.string.nts_notice_detail_uri)).getHost());
	}

	private void openExternal(String url) {
		// When no installed app can handle the URL, the link is only logged and the page stays as
		// it is.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			NLog.d("WebClient no activity for url=" + url);
		}
	}

	public class WebClient extends WebViewClient {
		/**
		 * Both overloads return true, so the WebView never follows a link on its own: notice pages
		 * are reloaded here with loadUrl and every other link leaves the app.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //api 21 
				String url = request.getUrl().toString();
				// Store links are matched by an exact prefix and opened with a view intent.
				if (url.startsWith("http://market.android.com/details?id=")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri u = Uri.parse(url);
					intent.setData(u);
					startActivity(intent);
				} else if (isNoticeUrl(url)) {
					view.loadUrl(url);
				} else {
					openExternal(url);
				}
			}
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http://market.android.com/details?id=")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				intent.setData(u);
				startActivity(intent);
			} else if (isNoticeUrl(url)) {
				view.loadUrl(url);
				NLog.d("WebClient url=" + url);
			} else {
				openExternal(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The overlay fades in at each page start and fades out when that page finishes.
			setProgressShown(true);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setProgressShown(false);
		}
	}

	/**
	 * JavascriptInterface methods run off the UI thread, so the view work is moved onto it:
	 * requestVersion uses the WebView's post, and the firmware dialog uses runOnUiThread.
	 */
	class NativeCall {
		@JavascriptInterface
		public void requestVersion() {
			final WebView wv = webview;
			wv.post(new Runnable() {
				@Override
				public void run() {
					// Each value falls back to -1 when it is unknown, so the page always receives
					// strings, even when no pen is connected.
					String Appversion = "-1";
					try {
						Appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					String firmWareVersion = "-1";
					if (ServiceBindingHelper.isDeviceConnected()) {
						// The firmware version is read from preferences keyed by the stored pen's
						// MAC address, and only while a device is connected.
						PenInfo penInfo = NoteStore.Pens.getPenInfo(getContentResolver());
						if (penInfo != null) {
							firmWareVersion = PrefHelper.getInstance(mActivity).getPenFWVersion(penInfo.macAddress);
						}
					}

					String deviceName = "";
					int deviceProtocolVer = 0;
					if (ServiceBindingHelper.isDeviceConnected()) {
						deviceName = ServiceBindingHelper.getConnectedDeviceName();
						deviceProtocolVer = ServiceBindingHelper.getConnectedDeviceProtocolVer();
					}
					NLog.d("NoticeActivity JavascriptInterface requestVersion Appversion=" + Appversion + ";firmWareVersion=" + firmWareVersion + ";deviceName=" + deviceName);

					// Protocol version 2 devices also report the device name
					if (deviceProtocolVer == 2) {
						// The arguments are escaped so that a quote in a version string or device
						// name cannot end the JavaScript string early.
						wv.loadUrl("javascript:responseVersion('" + escapeJs(Appversion) + "', '" + escapeJs(firmWareVersion) + "', '" + escapeJs(deviceName) + "')");
					} else {
						wv.loadUrl("javascript:responseVersion('" + escapeJs(Appversion) + "', '" + escapeJs(firmWareVersion) + "')");
					}

				}
			});
		}

		@JavascriptInterface
		public void goFirmwareUpdate() {
			NLog.d("NoticeActivity JavascriptInterface goFirmwareUpdate ");

			// With a pen connected, a broadcast carrying menu value 2 is sent and this screen
			// closes; the isFinishing check avoids calling finish twice.
			if (ServiceBindingHelper.isDeviceConnected()) {
				Intent pushIntent = new Intent("kr.dravevel.moleskinenote.broadcast.action.push_go_menu");
				pushIntent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.push_gomenu", 2);
				mActivity.sendBroadcast(pushIntent);

				if (!mActivity.isFinishing()) {
					mActivity.finish();
				}
			} else {
				// With no pen connected only a dialog is shown, and it is built on the UI thread
				// because this method runs on the script thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setTitle(R.string.noti_firmwareupdate_dialog_title);
				alert.setMessage(R.string.noti_firmwareupdate_dialog_msg);
				AlertDialog oAlertDialog = alert.create();
				// A color of 0 makes the dialog window's background fully transparent.
				oAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				oAlertDialog.show();
					}
				});
			}

		}

		@JavascriptInterface
		public void goUrl(String url) {
			// Opens the URL the page passes in with a view intent, outside the WebView.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse(url);
			intent.setData(u);
			startActivity(intent);
		}
	}

	public void writeLastArticle() {
		// Locale.US keeps the digits ASCII, so the eight-character yyyyMMdd text parses into an
		// int for the last article date.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String strdate = simpleDateFormat.format(new Date());

		PrefHelper.getInstance(getApplicationContext()).setLastArticleDate(Integer.parseInt(strdate));

		// After the date is saved, refresh is called on every notice item in the drawer.
		for (int i = 0; i < DrawerMenu.getMenuItemCount(); i++) {
			final DrawerMenu.Item item = DrawerMenu.getMenuItem(i);
			if (item instanceof DrawerMenu.NoticeMenuItem) {
				((DrawerMenu.NoticeMenuItem) item).refresh();
			}
		}
	}
}
