package kr.dravevel.moleskinenote;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.service.NeoNoteService;
import kr.dravevel.moleskinenote.service.SymbolChecker;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.pen.PenCtrl;
import kr.dravevel.sdk.pen.penmsg.IOfflineDataListener;
import kr.dravevel.sdk.pen.penmsg.IPenDotListener;

/**
 * Plays the pen for the jobs' tests: binds the app's pen service as the app does, waits for its
 * background start, and hands it dots through the dot listener the service gave the pen SDK.
 */
public final class TestPen {

    public static final String MAC = "9C:7B:D2:00:00:01";

    private TestPen() {
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** NeoNoteService, which the app's start binds, once its dot threads run. */
    public static NeoNoteService startService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the bind, then lazyInit
        NeoNoteService service = ((TestNeoNoteApplication) app).service(NeoNoteService.class);
        // this process's service: its set-up thread makes the offline control, then starts the symbol
        // checker (let go at this process's start); an earlier test's set-up thread may log its end late
        Field offline = NeoNoteService.class.getDeclaredField("mOfflineCtrl");
        offline.setAccessible(true);
        waitFor(() -> offline.get(service) != null && SymbolChecker.getInstance() != null
                && logged("Service Initialize complete"));
        // the notebooks' metadata (page sizes, printed symbols) is read once a process, 3 s in
        waitFor(() -> PageSizeProvider.getInstance().isInit());
        return service;
    }

    /** Connects the pen through the service (the pen stand-in answers on the main looper). */
    public static void connect() throws Exception {
        // the pen stand-in is one per process: a pen left connected by an earlier test lets go first
        PenCtrl.getInstance().disconnect();
        ShadowLooper.idleMainLooper();
        ServiceBindingHelper.connectDevice(MAC);
        ShadowLooper.idleMainLooper();
        waitFor(ServiceBindingHelper::isDeviceConnected);
    }

    /**
     * The active notebook of that type, made before the pen writes in it (its activation is
     * broadcast, and the service's threads would otherwise race to make it).
     */
    public static long activeNotebook(int type) {
        long id = NoteStore.Notebooks.getActiveNotebookId(RuntimeEnvironment.getApplication(), type, true);
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** One stroke of the given points (x, y in pen units) on that notebook type and page. */
    public static void stroke(int noteType, int page, long ts, float[]... points) throws Exception {
        IPenDotListener listener = dotListener();
        Stroke stroke = strokeOf(noteType, page, ts, points);
        for (int i = 0; i < stroke.size(); i++) {
            listener.onReceiveDot(MAC, stroke.get(i));
        }
    }

    /** One dot (17 down, 18 move, 20 up) at (x, y) on that notebook type and page. */
    public static void dot(int noteType, int page, long ts, int dotType, float x, float y) throws Exception {
        Stroke one = strokeOf(noteType, page, ts, new float[] {x, y});
        one.get(0).dotType = dotType;
        dotListener().onReceiveDot(MAC, one.get(0));
    }

    /** Hands the service strokes kept in the pen while it was away, as a protocol-2 pen does. */
    public static void offlineStrokes(int noteType, Stroke... strokes) throws Exception {
        ((IOfflineDataListener) listener("offlineDataListener")).onReceiveOfflineStrokes(MAC, strokes, 3, 27, noteType);
    }

    /** A stroke of the given points (x, y in pen units), its dots 10 ms apart from ts. */
    public static Stroke strokeOf(int noteType, int page, long ts, float[]... points) {
        Stroke stroke = new Stroke(3, 27, noteType, page);
        for (int i = 0; i < points.length; i++) {
            int type = i == 0 ? 17 : i == points.length - 1 ? 20 : 18;
            int x = (int) points[i][0], y = (int) points[i][1];
            int fx = Math.round((points[i][0] - x) * 100), fy = Math.round((points[i][1] - y) * 100);
            stroke.add(new Dot(x, y, fx, fy, 100, type, ts + 10 * i, 3, 27, noteType, page, 0, 0, 0, 0, 0));
        }
        return stroke;
    }

    private static IPenDotListener dotListener() throws Exception {
        return (IPenDotListener) listener("dotListener");
    }

    private static Object listener(String field) throws Exception {
        Field f = PenCtrl.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(PenCtrl.getInstance());
    }

    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) return true;
        }
        return false;
    }

    /** Background threads of the app run for real: waits for them, idling the main looper between looks. */
    public static void waitFor(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            if (condition.holds()) return;
            // the host hands on services started by the app when the main looper goes idle, which
            // Robolectric reports only after a message has run
            new Handler(Looper.getMainLooper()).post(() -> { });
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.holds());
    }
}
