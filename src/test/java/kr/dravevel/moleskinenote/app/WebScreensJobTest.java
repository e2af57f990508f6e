/*
 * Checks the app's web screens through Robolectric's WebView shadow: which URL each one loads, how
 * its WebViewClient handles links, and what the JavaScript bridge objects registered as
 * "nativeCall" do. The bridge methods are called directly, once on the test thread and once on a
 * separate thread, and the main looper is idled so that work they post to it runs before the
 * asserts. One test also checks that opening the notices stores today's date in preferences, and
 * another checks the download requests the help screen queues for its PDF guides.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Screen 19: the app's web screens show its own pages; links and the page bridge lead where they should. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensJobTest {

    /**
     * The shared application context; DownloadManager is looked up from it in the help test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSupportPageAnswersItsBridgeAndKeepsTheSupportSiteInside() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        WebView page = (WebView) support.findViewById(R.id.webview);
        String site = support.getString(R.string.mnote_menu_support_rul);
        // The support screen loads the URL from its own string resource on creation.
        assertEquals(site, shadowOf(page).getLastLoadedUrl());

        // the page asks for the versions: the app's, no firmware and no pen without a pen
        ((SupportActivity.NativeCall) shadowOf(page).getJavascriptInterface("nativeCall")).requestVersion();
        // The bridge's reply is only seen as a loaded javascript: URL after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:responseVersion('1.0', '-1', '')", shadowOf(page).getLastLoadedUrl());

        // the firmware menu needs a pen
        ((SupportActivity.NativeCall) shadowOf(page).getJavascriptInterface("nativeCall")).goFirmwareUpdate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(support.getString(R.string.noti_firmwareupdate_dialog_msg), shadowOf(dialog).getMessage().toString());
        // The dialog is shown in place, and the support screen stays open behind it.
        assertFalse(support.isFinishing());

        // a page of the support site stays in the view, any other link leaves the app
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, site + "faq");
        assertEquals(site + "faq", shadowOf(page).getLastLoadedUrl());
        // A link outside the site is handled by the client (it returns true) and is handed to
        // another app as an ACTION_VIEW intent.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/x"));
        Intent out = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://elsewhere.example/x", out.getDataString());
        // the contact form lies on the support site but opens outside
        String contact = "https://support.example/community/modal/modal_contact_us.php?lang=en";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, contact);
        assertEquals(contact, shadowOf(support).getNextStartedActivity().getDataString());
        // The view still shows the faq page, so the contact link was handed out and not loaded in
        // place.
        assertEquals(site + "faq", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theFirmwareMenuCalledFromTheBridgeThreadShowsItsDialog() throws Exception {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        WebView noticePage = (WebView) notice.findViewById(R.id.webview);
        WebView supportPage = (WebView) support.findViewById(R.id.webview);
        // a web view calls its bridge on a thread of its own, not the main thread
        for (Runnable call : new Runnable[] {
                ((NoticeActivity.NativeCall) shadowOf(noticePage).getJavascriptInterface("nativeCall"))::goFirmwareUpdate,
                ((SupportActivity.NativeCall) shadowOf(supportPage).getJavascriptInterface("nativeCall"))::goFirmwareUpdate}) {
            // Resetting first means each round only sees a dialog shown by its own call.
            ShadowAlertDialog.reset();
            Thread bridge = new Thread(call);
            bridge.start();
            // join guarantees the bridge call has returned before the looper is idled, so anything
            // it posted to the main thread is already queued.
            bridge.join();
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull("no dialog", dialog);
            assertEquals(app.getString(R.string.noti_firmwareupdate_dialog_msg), shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void theNoticesShowTheListAndMarkTodaysArticlesRead() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        WebView page = (WebView) notice.findViewById(R.id.webview);
        assertEquals(notice.getString(R.string.nts_notice_uri), shadowOf(page).getLastLoadedUrl());
        // Today is formatted as yyyyMMdd with Locale.US, so the digits are ASCII and parse as an
        // int comparable with the stored last article date.
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())),
                PrefHelper.getInstance(app).getLastArticleDate());
    }

    @Test
    public void theHelpPageDownloadsItsPdfGuides() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = (WebView) help.findViewById(R.id.set_help_webview);
        assertEquals(help.getString(R.string.set_help_uri), shadowOf(page).getLastLoadedUrl());

        String guide = help.getString(R.string.set_help_uri) + "files/guide_en.pdf";
        // The first link ends in .pdf under the help site, and the second is another page of that
        // site.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, guide);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, help.getString(R.string.set_help_uri) + "other");

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the PDF link queues a download; the other link adds no request.
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(1);
        assertEquals(guide, shadowOf(request).getUri().toString());
        // The file is saved under the last path segment of the link.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/guide_en.pdf"));
        // Neither link changes the loaded page, so the help page stays in view.
        assertEquals(help.getString(R.string.set_help_uri), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLinkOpensInTheAppsBrowserScreen() {
        GotoURLActivity screen = Robolectric.buildActivity(GotoURLActivity.class,
                new Intent(app, GotoURLActivity.class).putExtra("URL_adress", "https://www.example/guide")).setup().get();

        WebView page = (WebView) screen.findViewById(R.id.gotoURL_webview);
        // The given address is expected to be loaded with a trailing slash added.
        assertEquals("https://www.example/guide/", shadowOf(page).getLastLoadedUrl());
    }
}
