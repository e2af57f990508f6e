/*
 * Covers the push side of the app from three entry points: the push web page activity, its
 * JavaScript bridge, and IntentReceiver handling an opened push. The page tests take the WebView
 * as the first child of the content view and check the URL it last loaded. The receiver test
 * stores an unread push message in the app's preferences and calls onReceive directly, with no
 * task running. It then fakes a running task and checks that the receiver only broadcasts instead
 * of starting the app.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.arellomobile.push.IntentReceiver;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.Constants;

/** J29: a push opens the app, and a push page's links lead to the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private static final String NOTICE_NUMBER = "kr.dravevel.moleskinenote.broadcast.extra.push_notinumber";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushPagesLinkToANoticeOpensThatNoticeInTheRunningApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PushWebviewActivity push = Robolectric.buildActivity(PushWebviewActivity.class,
                new Intent(app, PushWebviewActivity.class).putExtra("weburl", "push.example/event")).setup().get();
        WebView page = (WebView) ((ViewGroup) push.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://push.example/event", shadowOf(page).getLastLoadedUrl());
        // Drains every activity start queued so far, so the next one read is the one the link
        // causes.
        while (shadowOf(app).getNextStartedActivity() != null) { } // what the start opened before

        ((PushWebviewActivity.NativeCall) shadowOf(page).getJavascriptInterface("nativeCall")).goNotipage(7);
        // Idling the main looper runs whatever the bridge call queued before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(push.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no notice opened", next);
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
        WebView noticePage = (WebView) notice.findViewById(R.id.webview);
        // The notice URL is the detail prefix followed by the number passed to goNotipage; here 7
        // gives the prefix plus "7".
        assertEquals(notice.getString(R.string.nts_notice_detail_uri) + 7, shadowOf(noticePage).getLastLoadedUrl());
        // Finishes the MainActivity built at the start, which stood for the running app.
        main.finish();
    }

    @Test
    public void aPushPageGivenWithHttpsLoadsAsGiven() {
        PushWebviewActivity push = Robolectric.buildActivity(PushWebviewActivity.class,
                new Intent(app, PushWebviewActivity.class).putExtra("weburl", "https://push.example/event")).setup().get();
        WebView page = (WebView) ((ViewGroup) push.findViewById(android.R.id.content)).getChildAt(0);
        // A URL that already starts with https is loaded unchanged.
        assertEquals("https://push.example/event", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anOpenedPushStartsTheAppWhenItIsNotRunningAndOnlyTellsItWhenItIs() {
        // commit writes the unread message synchronously, so it is in place before onReceive reads
        // it. Its u field carries appopen Y.
        app.getSharedPreferences(Constants.Preference.PREF_ROOT, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.Preference.KEY_PUSH_IS_READ, false)
                .putString(Constants.Preference.KEY_PUSH_MSG, "{\"title\":\"New notebook\",\"u\":\"{\\\"appopen\\\":\\\"Y\\\"}\"}")
                .commit();

        // With no task running, the receiver starts SplashActivity. That start needs
        // FLAG_ACTIVITY_NEW_TASK because it comes from a non-activity context.
        new IntentReceiver().onReceive(app, new Intent());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app was not started", next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A single task based on MainActivity with one activity stands for the app already
        // running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        task.numActivities = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        new IntentReceiver().onReceive(app, new Intent());

        // While the app runs nothing is started, and the last broadcast sent is the
        // push_app_running action.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("kr.dravevel.moleskinenote.broadcast.action.push_app_running",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }
}
