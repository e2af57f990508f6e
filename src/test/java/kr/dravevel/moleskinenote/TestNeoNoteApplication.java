package kr.dravevel.moleskinenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.SymbolChecker;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.sdk.pen.PenCtrl;

/**
 * The Android system's part for the app's own services under Robolectric, its host here.
 * Robolectric takes this class in place of the manifest's NeoNoteApplication (a class named
 * "Test" + the application's name, in its package). As the system would, a bind to one of the
 * app's services, or a start of one, creates that service once, on the main thread, and hands it
 * the bind or the start; a stop destroys a started service that nothing has bound.
 */
public class TestNeoNoteApplication extends NeoNoteApplication {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<String> bound = new HashSet<>();
    private int startId;
    private long downloadId;

    @Override
    public void onCreate() {
        // Each test's application stands for a new process, but Robolectric keeps the statics of
        // the one before: the earlier process's service token, pen SDK, local broadcasts, symbol
        // checker, screen flags, toast and image loader are gone with it.
        ReflectionHelpers.setStaticField(NeoNoteApplication.class, "mToken", null);
        SymbolChecker.myInstance = null;
        BaseActivity.isAppWentToBg = false;
        BaseActivity.isRenderingThumbShown = false;
        ReflectionHelpers.setStaticField(CommonUtils.class, "sToast", null);
        ReflectionHelpers.setStaticField(PenCtrl.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        // A thread of the earlier test that asked the note provider after that test ended had
        // Robolectric make the provider anew on the earlier context, its database: this process
        // makes its own.
        Robolectric.setupContentProvider(NoteProvider.class, NoteStore.AUTHORITY);
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            deliverStartedServices();
            deliverDownloads();
            return true;
        });
        super.onCreate();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!isAppService(intent)) return super.bindService(intent, connection, flags);
        bound.add(intent.getComponent().getClassName());
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = service(intent).get();
            connection.onServiceConnected(intent.getComponent(), service.onBind(intent));
        });
        return true;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        // the app's services stay created for the rest of the run
    }

    /** The app's service of that class, created if the app has not bound or started it yet. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        return (T) service(new Intent(this, type)).get();
    }

    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller); // before create(), which runs the looper: a pending bind finds it
            controller.create();
        }
        return controller;
    }

    private boolean isAppService(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && component.getPackageName().equals(getPackageName());
    }

    private void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(this).getNextStartedService()) != null) {
            if (isAppService(intent)) service(intent).withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(this).getNextStoppedService()) != null) {
            String name = isAppService(intent) ? intent.getComponent().getClassName() : null;
            if (services.containsKey(name) && !bound.contains(name)) services.remove(name).destroy();
        }
    }

    /**
     * As the system's download manager: fetches each download enqueued (numbered from 1, as on a
     * device) into its destination, then announces it complete.
     */
    private void deliverDownloads() {
        DownloadManager.Request request;
        while ((request = shadowOf((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).getRequest(downloadId + 1)) != null) {
            ShadowDownloadManager.ShadowRequest download = shadowOf(request);
            try (InputStream in = new URL(download.getUri().toString()).openStream()) {
                Files.copy(in, Paths.get(download.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
                download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                download.setStatus(DownloadManager.STATUS_FAILED);
            }
            sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ++downloadId));
        }
    }
}
