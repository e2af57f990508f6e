/*
 * Starts the app's entry screens under Robolectric and checks where each one leads. nextStarted
 * advances the main looper in quarter-second steps until the given activity has started another.
 * The tests check three things: the splash moves to the library once its permissions are granted,
 * the library opens the intro, and denying permissions to the splash screen shows a dialog built
 * from the app's own strings.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import kr.dravevel.moleskinenote.R;

/** The app's start: splash to the library, the intro on a first run, and a refused permission. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The same application instance is used both to grant permissions and as the context the
     * activities run in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper (and lets the app's background threads work) until an activity is started. */
    private Intent nextStarted(Activity from, int seconds) throws InterruptedException {
        // Each round sleeps 20 ms of real time and then advances the main looper by 250 ms, so
        // seconds = 20 gives 80 rounds, 20 s of looper time and about 1.6 s of real sleep.
        for (int i = 0; i < seconds * 4; i++) {
            // The real sleep gives work on other threads time to post back to the main looper
            // before it is idled.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    @Test
    public void splashGoesToTheLibraryOnceItsWorkIsDone() throws Exception {
        // All three permissions are granted before the splash is built, so the splash has nothing
        // left to ask for and can go straight on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Overlay drawing is also allowed here, so the splash has no reason to stop on that
        // permission either.
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextStarted(splash, 20);

        assertNotNull("splash started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag is static on SplashActivity, so it can be read after the splash has moved on.
        assertTrue(SplashActivity.mPageSizeProviderLoaded);
    }

    @Test
    public void withNoPenRegisteredTheLibraryOpensTheIntro() throws Exception {
        // Nothing registers a pen before the library is built, so its start-up finds none.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = nextStarted(main, 5);

        assertNotNull("no intro", next);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRefusedPermissionShowsTheAppsOwnMessage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time lets the splash finish its start-up before the permission
        // result arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The result is delivered by calling the callback directly with the splash's own request
        // code, as if the system had answered with both permissions denied.
        splash.onRequestPermissionsResult(SplashActivity.REQ_GPS_EXTERNAL_PHONE_TRANSCRIBE_PERMISSION, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String message = shadowOf(dialog).getMessage().toString();
        // The message is expected to be three pieces joined together: the popup text, the
        // external-storage splash text, and popup_msg2 formatted with the external, location and
        // phone names joined by commas.
        assertTrue(message, message.startsWith(splash.getString(R.string.permission_popup_msg)));
        assertTrue(message, message.contains(splash.getString(R.string.permission_splash_external)));
        assertTrue(message, message.endsWith(splash.getString(R.string.permission_popup_msg2,
                splash.getString(R.string.permission_external) + "," + splash.getString(R.string.permission_location)
                        + "," + splash.getString(R.string.permission_phone))));
    }
}
