package kr.dravevel.moleskinenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources as aapt packs them: the drawables the code names by number. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void drawablesNamedByNumberKeepTheirIds() {
        // NoteStore / PageCarouselFragment, the Drive screens, and the "add notebook" card
        assertEquals("book_cover_unknown", res.getResourceEntryName(2130837740));
        assertEquals("book_cover_default", res.getResourceEntryName(2130837737));
        assertEquals("book_cover_add", res.getResourceEntryName(2130837694));
        for (int id : new int[] {2130837740, 2130837737, 2130837694}) {
            assertNotNull(((BitmapDrawable) res.getDrawable(id, null)).getBitmap());
        }
    }
}
