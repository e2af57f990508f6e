package kr.dravevel.moleskinenote.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.app.PageDetailActivity;
import kr.dravevel.moleskinenote.fragment.SettingFragment;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;

/** J27: the diary alarm set in the settings reminds of today's reservations made with the pen, and a tap opens the page. */
@RunWith(RobolectricTestRunner.class)
public class DiaryAlarmJobTest {

    private static final int DIARY = 0x25d; // a diary (Franklin) notebook type
    private static final int DATED_DIARY = 0x272; // a diary type whose metadata ships without its days

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private long notebook(int type) {
        return ContentUris.parseId(NoteStore.Notebooks.insertNote(app, type, false));
    }

    private long reservedPage(long notebookId, int type, int number) {
        long pageId = ContentUris.parseId(NoteStore.Pages.insertPage(app.getContentResolver(), notebookId, type, number, false));
        NoteStore.History.addReservation(app.getContentResolver(), System.currentTimeMillis() / 1000, "diary", number,
                pageId, notebookId, true);
        return pageId;
    }

    @Test
    public void theAlarmSetInTheSettingsRemindsOfTodaysReservationAndATapOpensThePage() throws Exception {
        TestPen.startService();
        TestPen.connect();
        // the shipped diaries are of past years: this year's diary, its metadata handed over as a
        // download hands it, prints today's day symbol on page 3
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        PageSizeProvider.getInstance().parseBySAX(new ByteArrayInputStream(("<nproj><book note=\"" + DATED_DIARY
                + "\" kind=\"1\"/><symbol page=\"3\" name=\"day\" action=\"Calendar\" param=\"franklin_d_" + today
                + "\" left=\"3\" top=\"10.0\" right=\"51.83\" bottom=\"20.65\"/></nproj>").getBytes(StandardCharsets.UTF_8)));
        long notebookId = TestPen.activeNotebook(DATED_DIARY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // with a diary notebook the settings page shows the alarm row and sets the default 08:00 alarm
        SettingFragment settings = (SettingFragment) main.mAdapter.getItem(3);
        View alarmRow = settings.getView().findViewById(R.id.setting_franklin);
        assertEquals(View.VISIBLE, alarmRow.getVisibility());
        assertEquals(8, hourOf(alarms.peekNextScheduledAlarm().getTriggerAtMs()));

        // Settings > Alarm > time: past the notice, pick 23:59 (a reservation is made for a time still ahead)
        alarmRow.performClick();
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentByTag("setting_alarm").getView()
                .findViewById(R.id.setting_franklin_setAlarm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // switched off and on again, the alarm is set anew at the time shown
        View franklinSwitch = main.getSupportFragmentManager().findFragmentByTag("setting_alarm").getView()
                .findViewById(R.id.setting_franklin_switch);
        franklinSwitch.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        franklinSwitch.performClick();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(23, hourOf(alarm.getTriggerAtMs()));

        // a tick on today's day symbol reserves the page
        TestPen.stroke(DATED_DIARY, 3, System.currentTimeMillis(), new float[] {20, 12}, new float[] {21, 15}, new float[] {23, 11});
        TestPen.waitFor(() -> app.getString(R.string.t_touch_reservation).equals(ShadowToast.getTextOfLatestToast()));
        long pageId = NoteStore.Pages.getPageId(app.getContentResolver(), notebookId, DATED_DIARY, 3);
        // the written page opened at the pen-up, as any page written with no page screen up does
        TestPen.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PageDetailActivity.class.getName());
        });

        // the alarm goes off: one notification for today's reservation
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(notifications).getNotification(AlarmSetter.Noti_ID);
        assertNotNull("no reminder", notification);
        assertEquals(app.getString(R.string.aln_content_title), shadowOf(notification).getContentTitle());

        // a tap brings the app up, clears the reminder and opens the reserved page
        while (shadowOf(app).getNextStartedActivity() != null) { } // what the start opened before
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(notifications).getNotification(AlarmSetter.Noti_ID));
        Map<String, Intent> started = new HashMap<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.put(next.getComponent().getClassName(), next);
        }
        assertTrue(started.keySet().toString(), started.containsKey(MainActivity.class.getName()));
        Intent page = started.get(PageDetailActivity.class.getName());
        assertNotNull("the page was not opened", page);
        assertEquals(notebookId, page.getLongExtra("notebookId", -1));
        assertEquals(pageId, page.getLongExtra("pageId", -1));
    }

    @Test
    public void reservationsOfDeletedPagesAndArchivedNotebooksAreNotReminded() {
        long live = notebook(DIARY);
        reservedPage(live, DIARY, 1);
        NoteStore.Pages.deletePage(app.getContentResolver(), reservedPage(live, DIARY, 2));
        long archived = notebook(0x25e);
        reservedPage(archived, 0x25e, 5);
        NoteStore.Notebooks.moveToArchive(app, archived, 0x25e);

        new DiaryAlarmBroadcastReceiver().onReceive(app, new Intent(AlarmSetter.INTENT_ALARM_BROADCAST));

        assertEquals(1, shadowOf(notifications).size());
        assertTrue(shadowOf(notifications).getNotification(AlarmSetter.Noti_ID) != null);
    }

    private static int hourOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY);
    }
}
