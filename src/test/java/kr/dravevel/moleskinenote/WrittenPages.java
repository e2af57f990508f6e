package kr.dravevel.moleskinenote;

import android.content.Context;
import android.graphics.Color;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.DotStoreHelper;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.DotType;

/**
 * Test help for the sync jobs: pages written as the pen writes them (through the app's own
 * DotStoreHelper, which makes the notebook, the page and the stroke rows), and a wait that runs the
 * main looper while the app's background threads work, and a reset of the app's own singletons:
 * Robolectric keeps static fields from one test to the next, and these keep the context (and
 * with it the files and database) of the test that made them.
 */
public final class WrittenPages {

    private WrittenPages() {}

    /** One stroke written on page pageNumber of the active notebook of type noteType; the page's id. */
    public static long write(Context context, int noteType, int pageNumber) {
        if (NoteStore.Pens.getPenInfo(context.getContentResolver()) == null) {
            NoteStore.Pens.addPen(context.getContentResolver(), "9C:7B:D2:00:00:01", "NWP-F50");
        }
        DotStoreHelper helper = new DotStoreHelper(context);
        long now = System.currentTimeMillis();
        int[] types = {DotType.PEN_ACTION_DOWN.getValue(), DotType.PEN_ACTION_MOVE.getValue(),
                DotType.PEN_ACTION_UP.getValue()};
        for (int i = 0; i < types.length; i++) {
            helper.insert(new Dot(10 + 5 * i, 20 + 3 * i, 50, 0, 200, types[i], now + i, 3, 27, noteType, pageNumber,
                    Color.BLACK, 0, 0, 0, 0), true);
        }
        long notebookId = NoteStore.Notebooks.getActiveNotebookId(context, noteType, false);
        return NoteStore.Pages.getPageId(context.getContentResolver(), notebookId, noteType, pageNumber);
    }

    /** Sets the static fields named (singletons of the app) of type back to null. */
    public static void forget(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until done answers true or the seconds have passed; done's last answer. */
    public static boolean runUntil(Callable<Boolean> done, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return done.call();
    }
}
