package kr.dravevel.moleskinenote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.service.SymbolChecker;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.sdk.pen.PenCtrl;

/**
 * The Android system's part for the app's own services under Robolectric, its host here.
 * Robolectric takes this class in place of the manifest's NeoNoteApplication (a class named
 * "Test" + the application's name, in its package). As the system would, a bind to one of the
 * app's services, or a start of one, creates that service once, on the main thread, and hands it
 * the bind or the start.
 */
public class TestNeoNoteApplication extends NeoNoteApplication {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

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
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            deliverStartedServices();
            return true;
        });
        super.onCreate();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!isAppService(intent)) return super.bindService(intent, connection, flags);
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
    }
}
