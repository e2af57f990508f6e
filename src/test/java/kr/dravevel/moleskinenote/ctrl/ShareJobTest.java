/*
 * Drives the share flow under Robolectric. A page holding one pen stroke is written through the
 * note store, and a fake app accepting ACTION_SEND for one MIME type is registered. The page
 * screen's share menu, format dialog and app chooser are then clicked in that order. Because the
 * file is made off the main thread, nextStarted sleeps and idles the main looper until a started
 * activity turns up. The tests check the sent intent's action, package, type and the file it
 * streams. The SVG test skips the screens and calls the share task factory directly.
 */
package kr.dravevel.moleskinenote.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.PageDetailActivity;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/** Share: a page shared from its screen is written as a file and sent to the chosen app. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    private static final int NOTE_TYPE = 605;
    /**
     * Package of the only app registered for the share intent, so the chooser grid should list
     * exactly one entry.
     */
    private static final String TARGET_APP = "com.example.viewer";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    /**
     * Set by writePage and read by share and the SVG test, so writePage must run before either is
     * used.
     */
    private long notebookId;
    private long pageId;

    /**
     * Writes page 4, which is why the expected file names hold "_p4_". The stroke has three points
     * with force 200 each and timestamps 1000 to 1020.
     */
    private void writePage() {
        notebookId = Long.parseLong(NoteStore.Notebooks.insertNote(app, NOTE_TYPE).getLastPathSegment());
        pageId = NoteStore.Pages.getPageIdByInsert(res, notebookId, NOTE_TYPE, 4, true);
        short[] force = new short[3];
        Arrays.fill(force, (short) 200);
        NNStroke stroke = new NNStroke(2, 0xFF000000, new float[] {10f, 20f, 30f}, new float[] {10f, 15f, 20f}, force,
                new long[] {1000L, 1010L, 1020L}, 0, 3, NNStroke.STROKE_TYPE_PEN);
        // Ties the stroke to the page row just made, with the same notebook type and page number.
        stroke.page_id = pageId;
        stroke.notebook_type = NOTE_TYPE;
        stroke.page_number = 4;
        stroke.ts_dot_start = 1000L;
        // The start and end stamps match the first and last point timestamps.
        stroke.ts_dot_end = 1020L;
        NoteStore.Strokes.updateWriteStroke(app, res, stroke, true);
    }

    /**
     * Adds an activity with an ACTION_SEND filter for the given MIME type, so the package manager
     * can resolve a share of that type to it.
     */
    private void installApp(String mimeType) throws Exception {
        ComponentName viewer = new ComponentName(TARGET_APP, TARGET_APP + ".ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType(mimeType);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when none does. contentEquals compares characters, so styled text still matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks up a DialogFragment by its tag, fails the test if it is not there, and returns the
     * dialog window's decor view so its rows can be found by id.
     */
    private static View dialogView(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Runs the main looper while the share task works on its background thread. */
    private Intent nextStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && !PageDetailActivity.class.getName().equals(String.valueOf(next.getComponent()))) return next;
        }
        // Reached when every round passes without a matching start; callers assert the result is
        // not null.
        return null;
    }

    /**
     * Writes the page and registers the app first, then opens the page screen with the notebookId
     * and pageId extras, idling one second so it can load.
     */
    private Intent share(int formatRow, String mimeType) throws Exception {
        writePage();
        installApp(mimeType);
        Intent start = new Intent(app, PageDetailActivity.class).putExtra("notebookId", notebookId).putExtra("pageId", pageId);
        PageDetailActivity page = Robolectric.buildActivity(PageDetailActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The share item is found by its label text; the click goes to the label's parent view.
        View shareItem = findText(page.findViewById(R.id.ray_menu), page.getString(R.string.rvm_share));
        assertNotNull("no share item", shareItem);
        ((View) shareItem.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // formatRow chooses the format row, for example share_image or share_text.
        dialogView(page, "ShareFormatDialogFragment").findViewById(formatRow).performClick();
        ShadowLooper.idleMainLooper();

        GridView apps = dialogView(page, "ShareDialogFragment").findViewById(R.id.gridview);
        assertEquals(1, apps.getAdapter().getCount());
        // Clicks position 0 with a view built by the adapter for that position.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        return nextStarted(page);
    }

    @Test
    public void aPageSharedAsAnImageIsSentAsAPngToTheChosenApp() throws Exception {
        Intent sent = share(R.id.share_image, "image/png");

        assertNotNull("nothing sent", sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(TARGET_APP, sent.getPackage());
        assertEquals("image/png", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        File png = new File(stream.getPath());
        // The name must end with "_p4_", then the date the test runs formatted as yyyyMMdd in the
        // default locale, then ".png".
        assertTrue(png.getName(), png.getName().endsWith("_p4_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".png"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        // The first four bytes of the PNG file signature.
        assertTrue(Arrays.equals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head));
    }

    @Test
    public void aPageSharedAsTextIsOfferedToPlainTextApps() throws Exception {
        // These grants and preferences are set before share opens the page screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefHelper.getInstance(app).setHwrUsingLang(HwrCore.ResourceType.en_US);
        PrefHelper.getInstance(app).setOCRUser(true);
        PrefHelper.getInstance(app).setShowNoHighLightDialog(false);

        // share asserts that the chooser's grid holds the one installed app that takes plain text
        share(R.id.share_text, "text/plain");
    }

    @Test
    public void aPageSharedAsSvgHoldsItsStrokes() throws Exception {
        writePage();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Hands the task the title "Work notes", the page id and the target package directly, with
        // no chooser.
        ShareAsyncTaskFactory.executePageShareTask(host, 8, "Work notes", new long[] {pageId}, TARGET_APP);
        Intent svgSent = nextStarted(host);

        assertNotNull("no svg sent", svgSent);
        assertEquals("image/svg+xml", svgSent.getType());
        File svg = new File(((Uri) svgSent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The space in "Work notes" becomes an underscore in the file name, followed by the page
        // number 4.
        assertTrue(svg.getName(), svg.getName().startsWith("Work_notes_p4_"));
        String text = new String(Files.readAllBytes(svg.toPath()), "UTF-8");
        // Checks that the text opens an svg element, holds at least one path and closes the
        // element.
        assertTrue(text, text.startsWith("<svg ") && text.contains("<path d=") && text.trim().endsWith("</svg>"));
    }
}
