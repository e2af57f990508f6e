package kr.dravevel.moleskinenote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Screen 16: the app's settings page and its e-mail, share and legal pages. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private SettingFragment settings;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onMenuItemSelected(DrawerMenu.getMenuItem(DrawerMenu.getMenuPosition("setting")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settings = (SettingFragment) main.getCurrentView();
    }

    /** Taps a row of the page shown and gives the page it opens. */
    private Fragment open(Fragment page, int row) {
        page.getView().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.setting_frame);
    }

    @Test
    public void theEmailPageKeepsOnlyValidAddresses() {
        assertEquals("v1.0", ((TextView) settings.getView().findViewById(R.id.setting_app_ver)).getText().toString());
        Fragment email = open(settings, R.id.setting_email);
        assertTrue(email instanceof SettingEmailFragment);
        EditText to = (EditText) email.getView().findViewById(R.id.setting_email_to);

        to.setText("someone at example");
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.t_invalid_email), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.setting_frame) == email);
        assertEquals("", PrefHelper.getInstance(app).getEmailTo());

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

        shadowOf(options).performItemClick(2);

        assertEquals(2, PrefHelper.getInstance(app).getShareBGOption());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        options = (ListView) open(settings, R.id.setting_share).getView().findViewById(R.id.share_option_list);
        assertEquals(2, options.getCheckedItemPosition());
    }

    @Test
    public void theLegalPagesShowTheTextsShippedWithTheApp() throws Exception {
        Fragment support = open(settings, R.id.setting_customer_support);
        Fragment legal = open(support, R.id.setting_legal);
        String eula = shadowOf((WebView) legal.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        Fragment policies = open(support, R.id.setting_policies);
        String policy = shadowOf((WebView) policies.getView().findViewById(R.id.webview)).getLastLoadedUrl();

        String assets = "file:///android_asset/";
        assertEquals(assets + "eula/" + app.getString(R.string.mnote_eula), eula);
        assertEquals(assets + "privacy_policy/" + app.getString(R.string.mnote_privacy_policy), policy);
        app.getAssets().open(eula.substring(assets.length())).close();
        app.getAssets().open(policy.substring(assets.length())).close();
    }
}
