/*
 * Sends a mail when no default mail app is saved, using a fake app registered with the package
 * manager. installMailApp makes that app handle mailto for SENDTO and VIEW. The test expects
 * sending by default client to fail, the popup to open EmailSelectActivity, and that activity's
 * dialog to offer one app. Choosing it and confirming sends the mail, closes the chooser and saves
 * the package in PrefHelper, and the next mail then goes straight to the same app.
 */
package kr.dravevel.moleskinenote.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.util.EmailUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Choosing a mail app: a mail with no default client asks for one, sends with it, and keeps it when told "always". */
@RunWith(RobolectricTestRunner.class)
public class MailAppChoiceJobTest {

    /**
     * The package name of the fake mail app; it is also the value expected in the saved
     * preference.
     */
    private static final String MAIL_APP = "com.example.mail";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a Compose activity for the fake package and, for SENDTO and then VIEW, a filter
     * with the DEFAULT category and the mailto scheme, so queries for mail apps can find it.
     */
    private ComponentName installMailApp() {
        ComponentName compose = new ComponentName(MAIL_APP, MAIL_APP + ".Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose);
        for (String action : new String[] {Intent.ACTION_SENDTO, Intent.ACTION_VIEW}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("mailto");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(compose, filter);
        }
        return compose;
    }

    /**
     * Takes started activities off the application's queue until one matches className. Anything
     * taken before it, including intents with no component, is discarded; null means the queue ran
     * out.
     */
    private Intent nextStarted(String className) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    @Test
    public void aMailWithNoDefaultClientIsSentWithTheAppChosenAlways() throws Exception {
        ComponentName compose = installMailApp();
        // The library screen is built and its looper is run for a second before the mail calls.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only a File object is made here; the test then checks the Uri built from this path.
        File page = new File(app.getExternalCacheDir(), "Notes_p3_20240101.png");
        ArrayList<File> attachments = new ArrayList<>();
        attachments.add(page);

        // With no package saved yet, sending by default client returns false.
        assertTrue(!EmailUtils.sendPaperUIEmailByDefaultClient(app, "Notes p3", "to@mail.example", "cc@mail.example", attachments));
        EmailUtils.popupEmailClientSelectAndSend(app, "Notes p3", "to@mail.example", "cc@mail.example", attachments);
        ShadowLooper.idleMainLooper();

        // The chooser is expected among the activities started by the popup.
        Intent select = nextStarted(EmailSelectActivity.class.getName());
        assertNotNull("no mail app chooser", select);
        EmailSelectActivity chooser = Robolectric.buildActivity(EmailSelectActivity.class, select).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("SendEmailAppDialogFragment");
        assertNotNull(dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        GridView apps = alert.findViewById(kr.dravevel.moleskinenote.R.id.gridview);
        // The fake app is expected to be the only entry in the grid.
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        // The positive button confirms the chosen app, which also saves it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent mail = nextStarted(compose.getClassName());
        assertNotNull("no mail sent", mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"to@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"cc@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Notes p3", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment travels as a file Uri made from the same path.
        assertEquals(Uri.fromFile(page), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(chooser.isFinishing());
        // Saving the package name is what lets the next send skip the chooser.
        assertEquals(MAIL_APP, PrefHelper.getInstance(app).getEmailPackageName());

        // the next mail goes straight to the chosen app
        assertTrue(EmailUtils.sendPaperUIEmailByDefaultClient(app, "Notes p4", "to@mail.example", null, attachments));
        assertNotNull(nextStarted(compose.getClassName()));
    }
}
