/*
 * Shows the support web page in a WebView and bridges it to native code. Scripts on the page can
 * call nativeCall to get the app version, pen firmware version and connected pen name back through
 * the page's responseVersion function, to jump to the firmware update menu, or to open a URL
 * outside the app. WebClient handles every navigation itself: links with the support site's scheme
 * and host reload in the WebView, while a store link prefix, a contact-form prefix and all other
 * URLs go out through ACTION_VIEW. A progress overlay fades in when a page starts loading and out
 * when it finishes, and a new intent reloads the base URL.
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

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

public class SupportActivity extends BaseActivity {

    private View mProgressContainer;
    /**
     * Tracks the overlay state so repeated start or finish callbacks don't restart the fade
     * animation.
     */
    private boolean mProgressShown = false;

    private WebView webview;
    /**
     * Held for the NativeCall methods, which the WebView invokes on a background thread.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent(SupportActivity.class.getSimpleName());

        mActivity = this;
        setEnableActionBarPadding(true);
        setContentView(R.layout.activity_notice);
        setBackgroundColor(0xFF969696);

        mProgressContainer = findViewById(R.id.progressContainer);
        webview = (WebView) findViewById(R.id.webview);
        webview.setBackgroundColor(0xFFFFFFFF);
        webview.setWebViewClient(new WebClient());
        webview.getSettings().setJavaScriptEnabled(true);

        // Exposed to page scripts as nativeCall; only the @JavascriptInterface methods are
        // callable.
        webview.addJavascriptInterface(new NativeCall(), "nativeCall");

        String baseUrl = getResources().getString(R.string.mnote_menu_support_rul);
        webview.loadUrl(baseUrl);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            webview.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String baseUrl = getResources().getString(R.string.mnote_menu_support_rul);
        webview.loadUrl(baseUrl);
    }

    private void setProgressShown(boolean shown) {
        // Returns early when the state is unchanged.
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

    // 자바스크립트 문자열 리터럴 안에 넣을 값의 역슬래시와 작은따옴표를 이스케이프한다.
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote
        // isn't doubled again: a\b'c becomes a\\b\'c. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    // 지원 페이지와 같은 scheme/host 인 URL 인지 확인한다.
    private boolean isSupportSiteUrl(String url) {
        // Compares only scheme and host, ignoring case, and ignores path and query. A base URL
        // without a scheme or host makes every URL count as off-site.
        Uri base = Uri.parse(getResources().getString(R.string.mnote_menu_support_rul));
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }


    class NativeCall {

        @JavascriptInterface
        public void requestVersion() {
            // Posted to the WebView's thread because loadUrl has to run there, not on the bridge's
            // background thread.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    // 어플버전 요청
                    String Appversion = "-1";
                    try {
                        // Stays "-1" if the package lookup fails.
                        Appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // 펌버전 요청
                    String firmWareVersion = "-1";
                    // The firmware version is read from preferences by the stored pen's MAC
                    // address; with no pen record it stays "-1".
                    PenInfo penInfo = NoteStore.Pens.getPenInfo(getContentResolver());
                    if (penInfo != null) {
                        firmWareVersion = PrefHelper.getInstance(mActivity).getPenFWVersion(penInfo.macAddress);
                    }
                    // 펜 이름
                    String deviceName = "";
                    // The name is left empty when no pen is connected.
                    if (ServiceBindingHelper.isDeviceConnected()) {
                        deviceName = ServiceBindingHelper.getConnectedDeviceName();
                    }

                    NLog.d("NoticeActivity JavascriptInterface requestVersion Appversion=" + Appversion + ";firmWareVersion=" + firmWareVersion
                            + ";deviceName=" + deviceName
                    );


                    // Each value is escaped before it goes into a single-quoted JavaScript
                    // literal, e.g. a name ab'c is sent as 'ab\'c'.
                    webview.loadUrl("javascript:responseVersion('" + escapeJs(Appversion) + "', '" + escapeJs(firmWareVersion) + "', '" + escapeJs(deviceName) + "')");
                }
            });
        }

        @JavascriptInterface
        public void goFirmwareUpdate() {
            NLog.d("NoticeActivity JavascriptInterface goFirmwareUpdate ");
            // 펌웨어 업데이트 페이지 이동
            if (ServiceBindingHelper.isDeviceConnected()) {
                // Broadcasts push_go_menu with value 2 and closes this screen, unless it is
                // already finishing.
                Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.push_go_menu");
                i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.push_gomenu", 2);
                mActivity.sendBroadcast(i);

                if (!mActivity.isFinishing()) {
                    mActivity.finish();
                }

            } else {
                //펜 연결이 되어있지 않습니다.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Built inside runOnUiThread, because this bridge method runs on a background
                // thread.
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                alert.setTitle(R.string.noti_firmwareupdate_dialog_title);
                alert.setMessage(R.string.noti_firmwareupdate_dialog_msg);
                AlertDialog oAlertDialog = alert.create();
                // ColorDrawable(0) makes the dialog window background transparent.
                oAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                oAlertDialog.show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void goUrl(String url) {
            // url로 이동
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens whatever URL the page passes in with ACTION_VIEW.
            Uri u = Uri.parse(url);
            intent.setData(u);
            startActivity(intent);
        }
    }

    public class WebClient extends WebViewClient {

        /**
         * Request-based overload. It returns true in every case, so the WebView never loads a URL
         * by itself; same-site URLs are reloaded through view.loadUrl instead.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {// API 24의 대응을 위해 추가
            String s = url.getUrl().toString();

            NLog.d("WebClient url=" + s);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The two external prefixes are checked before the same-site test, so they always
                // leave the app.
                if (s.startsWith("http://market.android.com/details?id=") ||
                        s.startsWith("https://support.example/community/modal/modal_contact_us.php?")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri u = Uri.parse(s);
                    intent.setData(u);
                    startActivity(intent);

                } else if (isSupportSiteUrl(s)) {
                    view.loadUrl(s);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(s));
                    // An unhandled scheme only logs, leaving the current page in place.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        NLog.d("WebClient no activity for url=" + s);
                    }
                }

            }

            return true;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            NLog.d("WebClient url=" + url);


            if (url.startsWith("http://market.android.com/details?id=") ||
                    url.startsWith("https://support.example/community/modal/modal_contact_us.php?")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                intent.setData(u);
                startActivity(intent);

            } else if (isSupportSiteUrl(url)) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    NLog.d("WebClient no activity for url=" + url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Paired with onPageFinished; the guard in setProgressShown keeps a redirect chain
            // from replaying the fade.
            setProgressShown(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setProgressShown(false);

        }
    }

}
