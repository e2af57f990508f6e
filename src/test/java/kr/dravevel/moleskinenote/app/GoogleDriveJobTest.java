/*
 * Robolectric tests of LinkToGDActivity against a local DriveServer stub, whose URL is passed
 * through a system property. setUp starts the server, adds a Google account to the shadow
 * AccountManager, and stores it in PrefHelper with Drive use on and the guide off. Helpers read
 * the server's stored entries (file, notebookFolders) and the screen's Drive list (driveListed,
 * driveTitle). click, clickAndConfirm and backUpAllLocalNotebooks drive the screen and wait
 * through WrittenPages.runUntil. The tests cover backup metadata and restore, renaming then
 * deleting, and the suffix given to a second backup of the same notebook.
 */
package kr.dravevel.moleskinenote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import stubserver.local.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.WrittenPages;
import kr.dravevel.moleskinenote.drive.DriveNoteBookFileInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.widget.HorizontalListView;

/**
 * Google Drive backup (LinkToGDActivity): local notebooks are backed up into the app's Drive
 * folder, listed, restored, renamed and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveJobTest {

    /**
     * Added to AccountManager and saved as the Drive account, so the screen can open without
     * asking for one.
     */
    private static final String ACCOUNT = "writer@example.com";
    /**
     * The Drive folder that holds all backups. Every notebook folder is a direct child of it.
     */
    private static final String APP_FOLDER = "MoleskineNotes(DO NOT MODIFY)";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each method, so each test gets an empty server.
     */
    private final DriveServer server = new DriveServer();
    private LinkToGDActivity screen;

    @Before
    public void setUp() throws Exception {
        // Started first because url() is needed for the property.
        server.start();
        System.setProperty("moleskinenote.drive.url", server.url());
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        PrefHelper.getInstance(app).setDriveAccountName(ACCOUNT);
        PrefHelper.getInstance(app).setGoogleDriveIsUse(true);
        // Turns the guide off so no guide dialog covers the screen.
        PrefHelper.getInstance(app).setShowGdGuide(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("moleskinenote.drive.url");
        server.stop();
    }

    /**
     * Returns the first entry with an exact title match, trashed or not, or null. The delete test
     * relies on deleted entries leaving the server's list.
     */
    private DriveServer.Entry file(String title) {
        for (DriveServer.Entry e : server.files()) {
            if (e.title.equals(title)) {
                return e;
            }
        }
        return null;
    }

    /** The notebook folders in the app's folder. */
    private List<DriveServer.Entry> notebookFolders() {
        // Before any backup the app folder is missing, and the result is empty.
        DriveServer.Entry appFolder = file(APP_FOLDER);
        List<DriveServer.Entry> folders = new ArrayList<DriveServer.Entry>();
        for (DriveServer.Entry e : server.files()) {
            // Only untrashed direct children count. The .neonotes archives sit one level deeper,
            // inside each notebook folder, so they are left out.
            if (appFolder != null && e.parents.contains(appFolder.id) && !e.trashed) {
                folders.add(e);
            }
        }
        return folders;
    }

    private int driveListed() {
        HorizontalListView list = screen.findViewById(R.id.gd_notebooks);
        // Returns -1 while the screen has no adapter, that is before its first Drive listing. An
        // empty listing gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The title the Drive list shows at position. */
    private String driveTitle(int position) {
        HorizontalListView list = screen.findViewById(R.id.gd_notebooks);
        // Returns null when there is no adapter or the position is past the end.
        return list.getAdapter() == null || list.getAdapter().getCount() <= position ? null
                : ((DriveNoteBookFileInfo) list.getAdapter().getItem(position)).title;
    }

    /** Opens the screen and waits until it has listed the Drive notebooks. */
    private void open() throws Exception {
        screen = Robolectric.buildActivity(LinkToGDActivity.class).setup().get();
        assertTrue("no Drive list", WrittenPages.runUntil(() -> driveListed() >= 0, 20));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks the view and confirms the alert that the screen then shows. */
    private void clickAndConfirm(int id) throws Exception {
        // The current latest alert is kept so that a newly shown one is detected by identity, not
        // by content.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(id);
        assertTrue("no alert", WrittenPages.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 20));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void backUpAllLocalNotebooks() throws Exception {
        // Each backup must add exactly one listed notebook, for example 0 to 1 on the first call
        // and 1 to 2 on the second.
        final int listedBefore = driveListed();
        // The select button comes before the upload action.
        click(R.id.btn_note_select);
        clickAndConfirm(R.id.action_upload_note);
        assertTrue("not listed after the backup", WrittenPages.runUntil(() -> driveListed() == listedBefore + 1, 20));
    }

    @Test
    public void aBackedUpNotebookIsListedAndRestoredIntoTheArchives() throws Exception {
        // One written page, which is why the folder's numberOfpages is "1".
        WrittenPages.write(app, 701, 4);
        final String name = NoteStore.Notebooks.getNotes(app.getContentResolver()).get(0).name;
        open();

        backUpAllLocalNotebooks();

        List<DriveServer.Entry> folders = notebookFolders();
        assertEquals(1, folders.size());
        DriveServer.Entry folder = folders.get(0);
        assertEquals(name, folder.title);
        // Each notebook folder stores the notebook type, page count and archive size as string
        // properties.
        assertEquals("701", folder.properties.get("noteType"));
        assertEquals("1", folder.properties.get("numberOfpages"));
        DriveServer.Entry archive = file(name + ".neonotes");
        assertEquals(folder.id, archive.parents.get(0));
        // The recorded size must equal the uploaded archive's byte length.
        assertEquals(String.valueOf(archive.content.length), folder.properties.get("archiveFileSize"));

        // Switches to the list that holds the Drive notebook, selects it and confirms the
        // download.
        click(R.id.btn_note_box);
        click(R.id.btn_gd_select);
        clickAndConfirm(R.id.action_download_gd);

        // The restore must produce exactly one page with strokes among notebooks with
        // seal_activated=0.
        assertTrue("not restored", WrittenPages.runUntil(() -> restoredPages() == 1, 20));
    }

    @Test
    public void aDriveNotebookIsRenamedThenDeleted() throws Exception {
        // Seeds the app folder and one notebook directly on the server, so the screen lists it
        // without any backup.
        DriveServer.Entry appFolder = server.put(APP_FOLDER, DriveServer.FOLDER, DriveServer.ROOT_ID, null);
        final DriveServer.Entry notebook = server.put("Travel", DriveServer.FOLDER, appFolder.id, null);
        notebook.properties.put("noteType", "701");
        notebook.properties.put("numberOfpages", "3");
        notebook.properties.put("archiveFileSize", "100");
        // The 100-byte archive matches the folder's archiveFileSize of "100".
        server.put("Travel.neonotes", "application/zip", notebook.id, new byte[100]);
        open();
        assertEquals(1, driveListed());

        click(R.id.btn_gd_select);
        click(R.id.action_edit_name_gd);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText title = rename.findViewById(R.id.gd_rename_title);
        assertEquals("Travel", title.getText().toString());
        title.setText("Trip");
        // The IME done action submits the new title without a confirm button.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // notebook is the server's own entry object, so polling its title sees the rename when the
        // server applies it.
        assertTrue("not renamed", WrittenPages.runUntil(() -> "Trip".equals(notebook.title), 20));
        // The screen must also reload its list to show the new title.
        assertTrue("not listed again", WrittenPages.runUntil(() -> "Trip".equals(driveTitle(0)), 20));

        click(R.id.btn_gd_select);
        clickAndConfirm(R.id.action_del_gd);

        // Deleting removes the notebook folder and its archive, but leaves the app folder.
        assertTrue("not deleted", WrittenPages.runUntil(() -> file("Trip") == null, 20));
        assertEquals(null, file("Travel.neonotes"));
        assertNotNull(file(APP_FOLDER));
    }

    /** Backing up a notebook as new where one of its name is already on Drive gives it a new name. */
    @Test
    public void aSecondBackupOfANotebookGetsItsOwnName() throws Exception {
        WrittenPages.write(app, 701, 4);
        String name = NoteStore.Notebooks.getNotes(app.getContentResolver()).get(0).name;
        open();

        backUpAllLocalNotebooks();
        // Backs up the same local notebook a second time while the first copy is still on Drive.
        backUpAllLocalNotebooks();

        List<String> titles = new ArrayList<String>();
        for (DriveServer.Entry folder : notebookFolders()) {
            titles.add(folder.title);
        }
        // Titles come in the server's file order. The second copy gets "_001" appended, for
        // example "Notes" and "Notes_001".
        assertEquals(java.util.Arrays.asList(name, name + "_001"), titles);
    }

    /** Pages with strokes of archived (inactive) notebooks. */
    private int restoredPages() {
        // Only notebooks with seal_activated=0 are scanned, and the cursor is closed by
        // try-with-resources.
        try (Cursor c = app.getContentResolver().query(NoteStore.Notebooks.getContentUri(), new String[] {"_id"},
                "seal_activated=0", null, null)) {
            int pages = 0;
            while (c.moveToNext()) {
                for (Long pageId : NoteStore.Pages.getPageIds(app.getContentResolver(), c.getLong(0))) {
                    // Only pages holding at least one stroke are counted, so empty pages created
                    // by the restore add nothing.
                    if (NoteStore.Pages.getPage(app.getContentResolver(), pageId, true).strokes.size() > 0) {
                        pages++;
                    }
                }
            }
            return pages;
        }
    }
}
