/*
 * Runs the app's start under Robolectric and records each screen it reaches. The outer test reads
 * the manifest and stops early if the named application class cannot be loaded. Otherwise it runs
 * the nested Launch test through JUnitCore and prints any failure traces, so the outer test itself
 * does not fail. Launch resolves the launcher activity and grants every requested permission. It
 * then builds each activity in turn, waiting for the next one it starts, and hands each to report,
 * which collects visible texts and draws the decor view to a PNG.
 */
package kr.dravevel.moleskinenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start under Robolectric, its host here. Not part of `mvn test` (surefire leaves it
 * out); run alone with `mvn -B test -Pstart`. It launches the manifest's launcher activity, follows
 * the activities that each screen starts, prints each screen's class and visible texts and saves a
 * PNG of each under target/screens/.
 */
public class AppStart {

    /**
     * Caps the walk so that screens which keep starting one another still end the run.
     */
    private static final int MAX_SCREENS = 12;

    @Test
    public void start() throws Exception {
        // Read as plain text so that only the application tag's name attribute needs to be matched
        // with a regex.
        String manifest = new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        Matcher app = Pattern.compile("<application[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        String pkg = "kr.dravevel.moleskinenote";
        // A relative name is completed with the package: ".NeoNoteApplication" becomes
        // "kr.dravevel.moleskinenote.NeoNoteApplication". A manifest whose application tag has no
        // name goes straight on to the launch.
        if (app.find() && !loadable(app.group(1).startsWith(".") ? pkg + app.group(1) : app.group(1))) {
            System.out.println("AppStart: the application class " + app.group(1) + " is still left out of the build");
            return;
        }
        // Failures are collected in the Result and only printed, so a broken screen still leaves
        // the earlier output and pictures in place.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println("AppStart: stopped: " + f.getTrace());
        }
    }

    private static boolean loadable(String name) {
        try {
            // Initialize is false, so the check runs no static initializer of the class.
            Class.forName(name, false, AppStart.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            android.app.Application application = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(application.getPackageName());
            // Restricting the query to the app's own package keeps other launchers out of the
            // list.
            List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                System.out.println("AppStart: the manifest names no launcher activity");
                return;
            }
            // the user grants what the app asks for: its permissions and drawing over other apps
            String[] asked = application.getPackageManager().getPackageInfo(application.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // The requested permissions array is null when the manifest asks for none.
            if (asked != null) shadowOf(application).grantPermissions(asked);
            ShadowSettings.setCanDrawOverlays(true);
            // Only the first resolved launcher activity is followed.
            Intent next = main.setClassName(application, found.get(0).activityInfo.name);
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
                String name = next.getComponent().getClassName();
                if (!loadable(name)) {
                    System.out.println("AppStart: " + name + " is still left out of the build");
                    return;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                Activity activity = controller.get();
                // Cleared so the wait below must find an activity started by this screen.
                next = null;
                // Each round sleeps 100 ms of real time and idles the main looper for 500 ms.
                // After 30 rounds without a new start, the walk ends with this screen.
                for (int waited = 0; waited < 30 && next == null; waited++) {
                    Thread.sleep(100); // background threads run for real
                    ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                    next = shadowOf(activity).getNextStartedActivity();
                    // A start made through the application context is not recorded on the
                    // activity, so the application is checked as well.
                    if (next == null) next = shadowOf(application).getNextStartedActivity();
                    // An intent with no component, such as an implicit one for another app, cannot
                    // be built here and does not end the wait.
                    if (next != null && next.getComponent() == null) next = null;
                }
                // Reported after the wait, so the picture shows what the background work has drawn
                // by then.
                report(n, activity, dir);
            }
        }

        private static void report(int n, Activity activity, File dir) throws Exception {
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("AppStart: screen " + n + ": " + activity.getClass().getName() + " " + texts);
            // A zero-size view cannot be drawn, because createBitmap rejects a zero width or
            // height.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                System.out.println("AppStart:   (not laid out, no picture)");
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The number is zero-padded so files sort in visiting order, for example
            // "03-MainActivity.png".
            File out = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("AppStart:   picture " + out.getPath());
        }

        private static void collect(View view, List<String> texts) {
            // A view that is invisible or gone hides its whole subtree, so its children are
            // skipped too.
            if (view.getVisibility() != View.VISIBLE) return;
            // getGlobalVisibleRect returns false for a view clipped entirely out of the window, so
            // off-screen text is left out.
            if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
                CharSequence t = ((TextView) view).getText();
                if (t != null && t.length() > 0) texts.add(t.toString());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
            }
        }
    }
}
