package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.Constants;

/** Screen 5: the notebook carousel of the library. */
@RunWith(RobolectricTestRunner.class)
public class NotebookLibraryJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAddCardMakesAnActiveDigitalNotebook() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        main.findViewById(R.id.btn_note_add).performClick();

        Cursor c = app.getContentResolver().query(NoteStore.Notebooks.getContentUri(), null, null, null, null);
        try {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("_type")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("seal_activated")));
            assertEquals(Constants.NoteInfo.getDigitalNotebookName(app.getResources(), 0), c.getString(c.getColumnIndexOrThrow("_name")));
            assertEquals("0", c.getString(c.getColumnIndexOrThrow("cover")));
        } finally {
            c.close();
        }
    }

    @Test
    public void aNotebookIsNotRenamedToAnEmptyName() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        EditText title = (EditText) main.findViewById(R.id.note_title_edit);

        title.setText("");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(main.getString(R.string.gd_edit_emptyname), ShadowToast.getTextOfLatestToast());
    }
}
