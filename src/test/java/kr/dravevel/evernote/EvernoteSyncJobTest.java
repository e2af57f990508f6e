/*
 * Robolectric tests of the Evernote sync path, from sign-in through upload to an update of the
 * same note. Each test writes a page through WrittenPages, signs in, and starts a sync. It then
 * polls with runUntil until the page's row in NoteStore shows the sync. The first test checks the
 * uploaded data in files under evernote-store, which it reads back with Java serialization. setUp
 * clears state the controllers share, so each test starts over.
 */
package kr.dravevel.evernote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.AsyncTask;
import android.widget.Switch;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.TestPen;
import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.app.AutoSaveOptionsActivity;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;

/**
 * Evernote sync: choosing Evernote in the auto-save options while signed out signs in and turns it
 * on, and a written page reaches the Evernote store as a note in its notebook's notebook.
 */
@RunWith(RobolectricTestRunner.class)
public class EvernoteSyncJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads one Java-serialized object from f and casts it to type. An object of another class
     * fails with ClassCastException, and try-with-resources closes the stream in either case.
     */
    private static <T> T read(File f, Class<T> type) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return type.cast(in.readObject());
        }
    }

    @Before
    public void setUp() throws Exception {
        // The named fields of both controllers are dropped before each test, so a session or
        // controller left by an earlier test is not reused.
        WrittenPages.forget(EvernoteAccountCtrl.class, "mEvernoteSession");
        WrittenPages.forget(EvernoteSynchronizationCtrl.class, "mEvernoteSession", "mEvernoteSynchronizationCtrl");
        // The tests below wait for updatingContents to empty, so entries left by another test
        // could keep that wait from ending.
        EvernoteSynchronizationCtrl.updatingContents.clear();
    }

    @Test
    public void aWrittenPageIsUploadedAsANoteOfItsNotebook() throws Exception {
        TestPen.startService(); // the app's start
        final long pageId = WrittenPages.write(app, 701, 3);
        AutoSaveOptionsActivity options = Robolectric.buildActivity(AutoSaveOptionsActivity.class).setup().get();
        Switch evernote = options.findViewById(R.id.set_as_evernote_switch);

        evernote.performClick(); // signed out: signs in on the way
        // Confirms the dialog that the switch click opened; this needs the latest alert dialog to
        // be that one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Polls until the page row has an Evernote guid, up to the limit 20. The message tells
        // which wait failed.
        assertTrue("page not synced", WrittenPages.runUntil(
                () -> NoteStore.Pages.getPage(app.getContentResolver(), pageId).evernote_guid != null, 20));
        NNPage page = NoteStore.Pages.getPage(app.getContentResolver(), pageId);
        NNNotebook notebook = NoteStore.Notebooks.getNote(app.getContentResolver(), page.notebook_id);
        // The test store keeps each object as a serialized file named by its guid, in notebooks,
        // notes and resources folders.
        File store = new File(app.getFilesDir(), "evernote-store");
        Notebook stored = read(new File(store, "notebooks/" + notebook.evernote_guid), Notebook.class);
        assertEquals(notebook.name, stored.getName());
        Note note = read(new File(store, "notes/" + page.evernote_guid), Note.class);
        assertEquals("Page 3", note.getTitle());
        assertEquals(notebook.evernote_guid, note.getNotebookGuid());
        // A non-empty file for the first resource shows that its data was written.
        File body = new File(store, "resources/" + note.getResources().get(0).getGuid());
        assertTrue(body.length() > 0);
        // Passing getContent as the message prints the note body if the hashtag is missing.
        assertTrue(note.getContent(), note.getContent().contains(page.evernote_hashtag));
        // The click went through sign-in first, yet both the switch and the stored preference must
        // end with sync on.
        assertTrue(evernote.isChecked());
        assertTrue(PrefHelper.getInstance(app).getEvernoteSync());
    }

    /** A page written again after its sync is sent again: its note gets the new image. */
    @Test
    public void aPageWrittenAgainUpdatesItsNote() throws Exception {
        final long pageId = WrittenPages.write(app, 701, 3);
        // Signs in directly with a bare activity, not through the options screen.
        EvernoteAccountCtrl.getInstance().Login(Robolectric.buildActivity(Activity.class).setup().get());
        EvernoteSynchronizationCtrl.getInstance().startup();
        EvernoteSynchronizationCtrl.getInstance().startEvernoteSync();
        // Waits for both the empty queue and the guid, so the first sync has fully ended before
        // the page is written again.
        assertTrue("page not synced", WrittenPages.runUntil(() -> EvernoteSynchronizationCtrl.updatingContents.isEmpty()
                && NoteStore.Pages.getPage(app.getContentResolver(), pageId).evernote_guid != null, 20));
        final NNPage first = NoteStore.Pages.getPage(app.getContentResolver(), pageId);

        // The asserts below expect this rewrite's modified date to become the page's new sync
        // date.
        WrittenPages.write(app, 701, 3);
        EvernoteSynchronizationCtrl.getInstance().startEvernoteSync();

        assertTrue("page not synced again", WrittenPages.runUntil(() -> NoteStore.Pages.getPage(app.getContentResolver(),
                pageId).evernote_sync_date > first.evernote_sync_date, 20));
        NNPage page = NoteStore.Pages.getPage(app.getContentResolver(), pageId);
        assertEquals(page.date_modified, page.evernote_sync_date);
        // The guid is the same as after the first sync and the note now holds two resources, so
        // the note was updated, not made anew.
        assertEquals(first.evernote_guid, page.evernote_guid);
        Note note = read(new File(app.getFilesDir(), "evernote-store/notes/" + page.evernote_guid), Note.class);
        assertEquals(2, note.getResources().size());
        assertTrue(note.getContent(), note.getContent().contains(page.evernote_hashtag));
    }

    /** A cancel tapped after a sync has ended does not stop the next sync. */
    @Test
    public void aCancelAfterASyncEndedLeavesTheNextSyncRunning() throws Exception {
        final long pageId = WrittenPages.write(app, 701, 3);
        EvernoteAccountCtrl.getInstance().Login(Robolectric.buildActivity(Activity.class).setup().get());
        final EvernoteSynchronizationCtrl sync = EvernoteSynchronizationCtrl.getInstance();
        // The controller's latest sync task is read by reflection to learn when it has finished.
        final Field last = EvernoteSynchronizationCtrl.class.getDeclaredField("mEvernoteSyncTask");
        last.setAccessible(true);
        sync.startup();
        sync.startEvernoteSync();
        // Also waits for that task to reach FINISHED, so the cancel below comes after a sync has
        // ended, not during one.
        assertTrue("page not synced", WrittenPages.runUntil(() -> EvernoteSynchronizationCtrl.updatingContents.isEmpty()
                && NoteStore.Pages.getPage(app.getContentResolver(), pageId).evernote_guid != null
                && ((AsyncTask<?, ?, ?>) last.get(sync)).getStatus() == AsyncTask.Status.FINISHED, 20));
        // Kept so that the last wait can tell a new sync by a later sync date.
        final long synced = NoteStore.Pages.getPage(app.getContentResolver(), pageId).evernote_sync_date;

        // Cancelled with no sync running; the rising sync date must still show that the next
        // startEvernoteSync uploaded the rewritten page.
        sync.cancelSync();
        WrittenPages.write(app, 701, 3);
        sync.startEvernoteSync();

        assertTrue("page not synced again", WrittenPages.runUntil(() -> NoteStore.Pages.getPage(app.getContentResolver(),
                pageId).evernote_sync_date > synced, 20));
    }
}
