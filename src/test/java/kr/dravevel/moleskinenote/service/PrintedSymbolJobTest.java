/*
 * Tests the mail sent when a stroke ticks a printed symbol. mailAppChosen registers an activity
 * for a mailto intent in Robolectric's package manager and stores the package and recipient
 * through PrefHelper. Each test writes strokes through TestPen and waits for a started activity.
 * The first checks the activity's action, package, recipient and subject, and a PNG attachment
 * named from the notebook name, page and today's date. A history row with activity=6 is counted
 * per mail sent. The second test checks that a second tick within 2 s is refused and logged,
 * leaving one started activity and one history row.
 */
package kr.dravevel.moleskinenote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Printed symbols (J7): a tick on the page's printed mail symbol mails the page. */
@RunWith(RobolectricTestRunner.class)
public class PrintedSymbolJobTest {

    /**
     * Used both in the resolve info and in the stored preference, so the app the user chose can be
     * found.
     */
    private static final String MAIL_APP = "org.example.mail";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A mail app the user chose as the one to use. */
    private void mailAppChosen() {
        // Only a mailto view intent limited to this package resolves to the registered activity.
        Intent mailto = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:")).setPackage(MAIL_APP);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = MAIL_APP;
        info.activityInfo.name = MAIL_APP + ".Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mailto, info);
        PrefHelper.getInstance(app).setEmailPackageName(MAIL_APP);
        PrefHelper.getInstance(app).setEmailTo("me@example.org");
    }

    @Test
    public void aTickOnTheMailSymbolMailsThePage() throws Exception {
        mailAppChosen();
        TestPen.startService();
        TestPen.connect();
        TestPen.activeNotebook(701);

        // note 701 prints its mail symbol at (46.83, 3)-(51.83, 8) on page 1
        TestPen.stroke(701, 1, System.currentTimeMillis(), new float[] {48, 5}, new float[] {49, 6},
                new float[] {50, 4});

        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent from the queue, so it cannot be read a second time.
        Intent[] mail = new Intent[1];
        TestPen.waitFor(() -> (mail[0] = shadowOf(app).getNextStartedActivity()) != null);
        long nb = NoteStore.Notebooks.getActiveNotebookId(app, 701, false);
        // The expected name is the notebook name, "_p1_", today as yyyyMMdd and ".png"; Locale.US
        // keeps the date digits ASCII.
        String name = NoteStore.Notebooks.getNotebookName(app.getContentResolver(), nb)
                + "_p1_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".png";
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        assertEquals(MAIL_APP, mail[0].getComponent().getPackageName());
        assertEquals("me@example.org", mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(name, mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = mail[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachment);
        // The attachment URI's path is read as a local file, which must exist under the same name
        // and be non-empty.
        File png = new File(attachment.getPath());
        assertEquals(name, png.getName());
        assertTrue(png.length() > 0);

        // The history row is awaited because it may be written after the activity starts.
        TestPen.waitFor(() -> mailHistoryRows() == 1);
    }

    @Test
    public void pagesWithoutTheirOwnSymbolsUseTheSharedPageAndASecondMailWithinTwoSecondsIsRefused() throws Exception {
        mailAppChosen();
        TestPen.startService();
        TestPen.connect();
        TestPen.activeNotebook(701);

        // page 5 lists no symbols: the mail symbol is looked up on page 1, which odd pages share;
        // the tick on page 1 right after it is a second mail within 2 s
        TestPen.stroke(701, 5, System.currentTimeMillis(), new float[] {48, 5}, new float[] {50, 4});
        // The same tick on page 1 straight after, inside the 2 s window.
        TestPen.stroke(701, 1, System.currentTimeMillis(), new float[] {48, 5}, new float[] {50, 4});

        TestPen.waitFor(() -> TestPen.logged("[SymbolCheck] your mailing request was rejected."));
        // The first mail still starts an activity; waitFor takes it off the queue.
        TestPen.waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        TestPen.waitFor(() -> mailHistoryRows() == 1);
        assertEquals(1, mailHistoryRows());
        // With the first activity taken, an empty queue shows that the second mail started
        // nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Counts history rows matching activity=6.
     */
    private int mailHistoryRows() {
        try (Cursor c = app.getContentResolver().query(NoteStore.History.getContentUri(), null,
                "activity=6", null, null)) {
            return c.getCount();
        }
    }
}
