/*
 * Drives the library's notebook carousel in MainActivity. Tests add digital notebooks with the add
 * card, rename one through the title editor, activate one of two, archive a notebook from a card's
 * edit mode and open a card's page list. Notebook cards are told apart from the add card by their
 * activate button, and only the pager's laid-out children are searched. Counts of active digital
 * notebooks are read straight from the provider, so the screen's state is checked against storage.
 */
package kr.dravevel.moleskinenote.app;

import static kr.dravevel.moleskinenote.app.LibraryTestSupport.confirm;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.idle;
import static kr.dravevel.moleskinenote.app.LibraryTestSupport.notebookWithPages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.Constants;

/** Screen 5: the notebook carousel of the library, open at the start. */
@RunWith(RobolectricTestRunner.class)
public class NotebookLibraryJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver res = app.getContentResolver();

    /** The notebook cards the carousel shows, the "+" card left out. */
    private static List<View> cards(MainActivity main) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager_container).findViewById(R.id.viewpager);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A child without btn_note_activate is the add card and is skipped.
            if (pager.getChildAt(i).findViewById(R.id.btn_note_activate) != null) cards.add(pager.getChildAt(i));
        }
        return cards;
    }

    private static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private int activeDigitalNotebooks() {
        // Counts rows of type 0, the type the add card creates, that have seal_activated=1. The
        // cursor is closed in finally even if getCount throws.
        Cursor c = res.query(NoteStore.Notebooks.getContentUri(), null, "_type=0 AND seal_activated=1", null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void theAddCardMakesADigitalNotebookWhoseCardIsRenamed() throws Exception {
        MainActivity main = start();

        main.findViewById(R.id.btn_note_add).performClick();
        idle();

        // Starting with no notebooks, one add click gives one card, titled with the name
        // getDigitalNotebookName gives for 0.
        assertEquals(1, cards(main).size());
        String name = Constants.NoteInfo.getDigitalNotebookName(app.getResources(), 0);
        TextView title = (TextView) main.findViewById(R.id.note_title);
        assertEquals(name, title.getText().toString());
        long id = NoteStore.Notebooks.getActiveNotebookId(app, 0, false);

        // A long click on the title opens the edit field. DONE with empty text is refused with a
        // toast, and the stored name stays as it was.
        title.performLongClick();
        EditText edit = (EditText) main.findViewById(R.id.note_title_edit);
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(main.getString(R.string.gd_edit_emptyname), ShadowToast.getTextOfLatestToast());
        assertEquals(name, NoteStore.Notebooks.getNotebookName(res, id));

        // A non-empty name is written to the provider and shown as the card's title.
        edit.setText("Trip");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Trip", NoteStore.Notebooks.getNotebookName(res, id));
        assertEquals("Trip", title.getText().toString());
    }

    @Test
    public void oneOfTwoNotebooksIsActivatedFromItsCard() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.btn_note_add).performClick();
        idle();
        main.findViewById(R.id.btn_note_add).performClick();
        idle();
        // Two add clicks leave two active digital notebooks in the provider.
        assertEquals(2, activeDigitalNotebooks());

        // Activating the first card asks for confirmation first. Afterwards only one digital
        // notebook is active and one card remains.
        cards(main).get(0).findViewById(R.id.btn_note_activate).performClick();
        confirm();
        idle();

        assertEquals(1, activeDigitalNotebooks());
        assertEquals(1, cards(main).size());
    }

    @Test
    public void aNotebookIsArchivedFromTheCardsEditMode() throws Exception {
        // The type 701 notebook exists before the library starts, so it is the only card.
        long id = notebookWithPages(app, 701, 1)[0];
        MainActivity main = start();

        // A long click puts the card in edit mode, whose archive action archives the notebook and
        // takes its card off the carousel.
        cards(main).get(0).performLongClick();
        main.findViewById(R.id.action_archive).performClick();
        idle();

        assertTrue(NoteStore.Notebooks.isNotebookArchived(res, id));
        assertEquals(0, cards(main).size());
    }

    @Test
    public void aCardOpensItsNotebooksPageList() throws Exception {
        long id = notebookWithPages(app, 701, 2)[0];
        MainActivity main = start();

        // A plain click starts PageListActivity with the notebook's id in the notebookId extra.
        // getNextStartedActivity reads the intent Robolectric recorded without running that
        // screen.
        cards(main).get(0).performClick();

        Intent pages = shadowOf(main).getNextStartedActivity();
        assertEquals(PageListActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(id, pages.getLongExtra("notebookId", 0));
    }
}
