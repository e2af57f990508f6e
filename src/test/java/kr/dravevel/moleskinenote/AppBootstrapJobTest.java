package kr.dravevel.moleskinenote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.dravevel.moleskinenote.service.NeoNoteService;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

/** J1: the application's start binds the pen service and sets up the image loader with the page downloader. */
@RunWith(RobolectricTestRunner.class)
public class AppBootstrapJobTest {

    @Test
    public void theAppsStartBindsThePenServiceAndLoadsPagesThroughTheImageLoader() throws Exception {
        TestNeoNoteApplication app = (TestNeoNoteApplication) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bind that the app's start asked for

        assertSame(app.getApplicationContext(), NeoNoteApplication.getAppContext());
        NeoNoteService service = app.service(NeoNoteService.class);
        assertSame(service.onBind(new Intent(app, NeoNoteService.class)), ServiceBindingHelper.getServiceInterface());

        // a rendered note page, which only the app's own downloader can fetch
        String page = ImageLoaderUtils.makeNotePageRenderingPath(app, 701, 1, -1L, 120, 120, true, 0xFFFF0000);
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(page);
        assertNotNull("the loader did not render the page", bitmap);
    }
}
