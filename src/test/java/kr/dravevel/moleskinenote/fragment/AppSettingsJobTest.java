/*
 * Drives the settings screen of a fully started MainActivity under Robolectric: setUp opens the
 * settings page from the drawer, and each test taps rows to reach a sub-page shown in
 * R.id.setting_frame, then checks what that page stores through PrefHelper or loads into its
 * views. The main looper is idled after every tap or back press because fragment transactions and
 * toasts only take effect when queued work runs. The language-pack test also starts a
 * NotebookServer and points NoteChecker at it through a system property, which it clears again
 * before asserting.
 */
package kr.dravevel.moleskinenote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.util.PrefHelper;
import stubserver.notebook.NotebookServer;

/** Screen 16: the app's settings page and its e-mail, share, legal and language pages. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobTest {

    /**
     * Gives the language-pack test a root folder for its NotebookServer; JUnit deletes it after
     * each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private SettingFragment settings;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer row is looked up by its tag "setting"; the one-second idle lets the fragment
        // transaction and any delayed posts run before getCurrentView is read.
        main.onMenuItemSelected(DrawerMenu.getMenuItem(DrawerMenu.getMenuPosition("setting")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The cast fails set-up at once if the current view is not the settings page.
        settings = (SettingFragment) main.getCurrentView();
    }

    /** Taps a row of the page shown and gives the page it opens. */
    private Fragment open(Fragment page, int row) {
        // Clicking only queues the transaction; idling the looper commits it, so the fragment read
        // from setting_frame is the newly opened page, not the one that was tapped.
        page.getView().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.setting_frame);
    }

    @Test
    public void theEmailPageKeepsOnlyValidAddresses() {
        // The version label is read on the settings page itself before any row is opened.
        assertEquals("v1.0", ((TextView) settings.getView().findViewById(R.id.setting_app_ver)).getText().toString());
        Fragment email = open(settings, R.id.setting_email);
        assertTrue(email instanceof SettingEmailFragment);
        EditText to = (EditText) email.getView().findViewById(R.id.setting_email_to);

        // Text without an @ must be refused: the back press shows the invalid-address toast, stays
        // on the e-mail page and stores nothing, so the address stays empty.
        to.setText("someone at example");
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.t_invalid_email), ShadowToast.getTextOfLatestToast());
        // Identity comparison: the very same fragment instance must still be the one shown.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.setting_frame) == email);
        assertEquals("", PrefHelper.getInstance(app).getEmailTo());

        // With a valid address the back press saves it and leaves the page, which leaves the back
        // stack with no entries.
        to.setText("someone@example.com");
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("someone@example.com", PrefHelper.getInstance(app).getEmailTo());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theShareBackgroundChosenIsKept() {
        Fragment share = open(settings, R.id.setting_share);
        ListView options = (ListView) share.getView().findViewById(R.id.share_option_list);

        // Picks position 2; the choice must be saved at once, before the page is left.
        shadowOf(options).performItemClick(2);

        assertEquals(2, PrefHelper.getInstance(app).getShareBGOption());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Reopening builds the list again, so a checked position of 2 there can only come from the
        // stored preference.
        options = (ListView) open(settings, R.id.setting_share).getView().findViewById(R.id.share_option_list);
        assertEquals(2, options.getCheckedItemPosition());
    }

    @Test
    public void theLegalPagesShowTheTextsShippedWithTheApp() throws Exception {
        Fragment support = open(settings, R.id.setting_customer_support);
        Fragment legal = open(support, R.id.setting_legal);
        // The WebView shadow records the last URL given to it, so nothing needs to render.
        String eula = shadowOf((WebView) legal.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // support is the customer-support fragment opened earlier; after the back press returns to
        // it, its policies row is tapped.
        Fragment policies = open(support, R.id.setting_policies);
        String policy = shadowOf((WebView) policies.getView().findViewById(R.id.webview)).getLastLoadedUrl();

        // URL prefix for files in the APK's assets; stripping it leaves the asset path.
        String assets = "file:///android_asset/";
        assertEquals(assets + "eula/" + app.getString(R.string.mnote_eula), eula);
        assertEquals(assets + "privacy_policy/" + app.getString(R.string.mnote_privacy_policy), policy);
        // Opening each stripped path shows the file is really in the assets, since a missing asset
        // makes open throw and fails the test.
        app.getAssets().open(eula.substring(assets.length())).close();
        app.getAssets().open(policy.substring(assets.length())).close();
    }

    @Test
    public void aLanguagePackIsDownloadedAndInstalled() throws Exception {
        // behind the transcription right: the connected pen may transcribe
        PrefHelper.getInstance(app).setOCRUser(true);
        main.sendBroadcast(new Intent("kr.dravevel.moleskinenote.broadcast.action.connection")
                .putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.setting_transcribe).getVisibility());
        // Granted before the language page opens, as the pack is written to storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment languages = open(settings, R.id.setting_transcribe);
        ListView list = (ListView) languages.getView().findViewById(R.id.set_vo_list);

        // German: set up; the host's download manager fetches the pack from the resource server
        NotebookServer server = new NotebookServer(tmp.getRoot());
        // The pack is built in memory as a zip of two .res entries, each holding its own name as
        // UTF-8 bytes.
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(pack)) {
            for (String name : new String[] {"de_DE-ak-cur.res", "de_DE-lk-text.res"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        // The German pack is served under this path, so the app's request must use exactly it.
        server.putResource("res_7_3_5/de_DE.zip", pack.toByteArray());
        // start() returns the server's base address, handed to the app through this property.
        System.setProperty(NoteChecker.RESOURCE_URL_PROPERTY, server.start());
        row(list, R.string.set_transcribe_german).findViewById(R.id.vo_setup).performClick();
        // the app polls the download each second; its thread answers before the next poll
        for (int i = 0; i < 50 && !PrefHelper.getInstance(app).getHwrSupportLang().contains("de_DE"); i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        // The property is cleared and the server stopped before the asserts, so a failing assert
        // leaves neither behind.
        System.clearProperty(NoteChecker.RESOURCE_URL_PROPERTY);
        server.stop();
        assertTrue(PrefHelper.getInstance(app).getHwrSupportLang().contains("de_DE"));
        // The pack must have been unpacked into the German resource folder.
        assertTrue(new File(HwrCore.getResourcePath(app, HwrCore.ResourceType.de_DE), "de_DE-lk-text.res").isFile());
        // A stored download ID of -1 shows the finished download was cleared.
        assertEquals(-1L, PrefHelper.getInstance(app).getResourceDownloadID(HwrCore.ResourceType.de_DE));
        // Repopulated so the German row is rebuilt with its installed state.
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, row(list, R.string.set_transcribe_german).findViewById(R.id.vo_switch).getVisibility());
    }

    /** The list row showing that language. */
    private View row(ListView list, int language) {
        // Rows are laid out first so getChildAt can see them; a row is matched when its
        // vo_language text equals the string resource, and no match fails the test with the
        // language's name.
        shadowOf(list).populateItems();
        String name = app.getString(language);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.vo_language)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + name);
    }
}
