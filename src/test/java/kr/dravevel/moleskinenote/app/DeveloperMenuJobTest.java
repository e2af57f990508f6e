/*
 * Robolectric tests of the hidden developer tools. The first test stores a pen, a page and one
 * three-point stroke, then opens Pen info from the settings tab. It taps that view until the
 * options menu gains the stroke-length item, selects the item and waits for the report screen's
 * computed distance. The other two tests drive TestActivity: one checks the process is killed only
 * when the screen finishes, and the other checks that a successful password broadcast with no pen
 * stored leaves no pen row. tearDown resets the static DEVELOPER_MODE switch that the taps turn
 * on.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestActivity;
import kr.dravevel.moleskinenote.fragment.SettingFragment;
import kr.dravevel.moleskinenote.fragment.SettingPenInfoFragment;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;

/** Screen 21: many taps on Pen info open the developer menu, whose stroke-length item reports how far the pen wrote. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperMenuJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, failed ones included, so later tests start with the menu hidden.
     */
    @After
    public void tearDown() {
        Configuration.DEVELOPER_MODE = false; // a process-wide switch
    }

    @Test
    public void tapsOnPenInfoOpenTheDeveloperMenuAndItsStrokeLengthReport() throws Exception {
        NoteStore.Pens.addPen(app.getContentResolver(), "9C:7B:D2:00:00:01", "NWP-F50");
        long notebookId = ContentUris.parseId(NoteStore.Notebooks.insertNote(app, 701, false));
        // This is page number 4, which the report later prints as "PageNumber:4".
        long pageId = ContentUris.parseId(NoteStore.Pages.insertPage(app.getContentResolver(), notebookId, 701, 4, false));
        // (0,0) (3,4) (3,10): 5 + 6 = 11 dot units
        NNStroke stroke = new NNStroke(1, 0xFF000000, new float[] {0, 3, 3}, new float[] {0, 4, 10},
                new short[] {100, 100, 100}, new long[] {1, 2, 3}, 0, 3, NNStroke.STROKE_TYPE_PEN);
        // Ties the stroke to the inserted page so the report can file its distance under page 4.
        stroke.page_id = pageId;
        stroke.notebook_type = 701;
        NoteStore.Strokes.updateWriteStroke(app, app.getContentResolver(), stroke, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the activity's loaders up to a second of looper time before the settings view is
        // used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Position 3 of the pager adapter must hold the settings tab, or this cast fails.
        SettingFragment settings = (SettingFragment) main.mAdapter.getItem(3);
        settings.getView().findViewById(R.id.setting_pen).performClick();
        ShadowLooper.idleMainLooper();
        View penInfo = main.getSupportFragmentManager().findFragmentByTag(SettingPenInfoFragment.TAG).getView()
                .findViewById(R.id.setting_penInfo);

        // Eleven taps must leave the menu unchanged and the twelfth must add the item. This pins
        // the threshold at exactly twelve ACTION_DOWN events.
        for (int i = 0; i < 11; i++) tap(penInfo);
        // optionsMenu builds a new menu on each call, so every lookup reflects the developer-mode
        // state at that moment.
        assertNull("developer menu after 11 taps", optionsMenu(main).findItem(R.id.action_cal_stroke_len));
        tap(penInfo);
        MenuItem strokeLength = optionsMenu(main).findItem(R.id.action_cal_stroke_len);
        assertNotNull("no developer menu", strokeLength);

        // Returns true only if the activity handles the item itself.
        assertTrue(main.onOptionsItemSelected(strokeLength));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Selecting the item may start other screens first, so queued intents are skipped until
        // the report screen's intent is found or the queue is empty.
        while (next != null && !TempStrokeDistanceActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no stroke length screen", next);
        // Built from the captured intent, so the report screen gets whatever extras the menu put
        // on it.
        TempStrokeDistanceActivity report = Robolectric.buildActivity(TempStrokeDistanceActivity.class, next).setup().get();
        TextView text = (TextView) report.findViewById(R.id.stroke_distance_report);
        // The report shows its measuring text until background work completes. This polls up to
        // 100 times, about 2 seconds of sleep, until the text changes.
        for (int i = 0; i < 100 && text.getText().toString().equals(report.getString(R.string.stroke_distance_measuring)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // 11 dot units at 2.3706665 mm each
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Total distance(mm)=26\n"));
        assertTrue(text.getText().toString(), text.getText().toString().contains("PageNumber:4 distance=26\n"));
    }

    /** The test screen ends the process when two back presses finish it, not when rotation recreates it. */
    @Test
    public void theTestScreenEndsTheProcessOnlyWhenItFinishes() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        // Destroys and re-creates the activity, as a rotation does. ShadowProcess records any
        // kill, so the first check is meaningful.
        controller.recreate();
        assertFalse("process killed on rotation", ShadowProcess.wasKilled(Process.myPid()));

        // Both presses are needed. The lifecycle is then driven to destroy by hand, because the
        // controller does not carry out the finish on its own.
        controller.get().onBackPressed();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertTrue("process kept after finishing", ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A pen password change reported done while no pen is stored (the menu's "0000" case) stores nothing and the screen goes on. */
    @Test
    public void aPasswordChangeWithNoPenStoredLeavesTheTestScreenRunning() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The status extra set to true reports the change as done.
        screen.sendBroadcast(new Intent("kr.dravevel.moleskinenote.broadcast.action.password_setup_result")
                .putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", true));
        // Lets the screen's receiver handle the broadcast on the main looper.
        ShadowLooper.idleMainLooper();
        // A null result means no pen row was written.
        assertNull(NoteStore.Pens.getPenInfo(app.getContentResolver()));
    }

    /** The action bar's menu, as the window builds it. */
    private static Menu optionsMenu(MainActivity activity) {
        // Runs the activity's own create and prepare callbacks on a fresh RoboMenu, so items added
        // or hidden in either step show up, just as in a real window.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (10, 10) is sent, with no ACTION_UP. The tap counting therefore
        // reacts to down events. The event is recycled back to the pool afterwards.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
