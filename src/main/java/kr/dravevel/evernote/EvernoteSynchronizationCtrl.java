/*
 * Uploads local notebooks and pages to Evernote one queued item at a time. A scan of the content
 * provider fills the shared static list updatingContents with UpdateList entries, each tagged with
 * a numeric type code. EvernoteSync hands the head entry to EvernoteContentsCtrl. When
 * onReceiveEvernoteUpdate is invoked with a result, it stores the result in instance fields and
 * starts an EvernoteSyncTask. That task drops the head entry, writes guids and sync dates back to
 * the database, broadcasts progress, and then either dispatches the next entry or reports the
 * outcome. mEvernoteSession must be set by startup or CheckEvernoteSession before either
 * background task runs, because both call isLoggedIn on it.
 */
package kr.dravevel.evernote;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;

import java.util.ArrayList;
import java.util.Calendar;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * Singleton controller and IEvernoteCallback that chains one queued upload step to the next.
 */
public class EvernoteSynchronizationCtrl implements IEvernoteCallback {

    /**
     * Created lazily by getInstance; that method takes no lock.
     */
    private static EvernoteSynchronizationCtrl mEvernoteSynchronizationCtrl = null;
    /**
     * Rebuilt by startup, with this controller passed in, only while the queue is empty.
     */
    private static UpdateEverNote mUpdateEverNote;
    private static String TAG = "[EvernoteSyncCtrl]";

    /**
     * Work queue shared by every caller. Index 0 is the entry in progress. The DB scan appends
     * entries, EvernoteSyncTask removes them one at a time, and a cancel or an upload-limit result
     * clears the list.
     */
    public static ArrayList<UpdateList> updatingContents = new ArrayList<UpdateList>();
    public static int LastPenupTime = 0;
    /**
     * Set to false after EvernoteSync is first called from the scan task.
     */
    public static boolean ThreadFlag = false;
    /**
     * Queue size when a run starts; EvernoteSyncTask divides by it to compute progress.
     */
    public static int TotalupdateCount = 0;
    /**
     * Stays 0 for a clean run, counts each type 31 result, and is set to -1 after an upload-limit
     * result (type 32).
     */
    private static int SynchFailCount = 0;
    private static EvernoteSession mEvernoteSession = null;
    /**
     * Refreshed from the session at the start of each background task.
     */
    private static boolean EvernoteLogInFlag = false;

    /**
     * Values stored in a notebook's evernote_sync_date column: 1 means the title still needs
     * updating, and 2 is written once a notebook has been created or its title handled.
     */
    public static long NOTE_TITLE_UPDATE = 1L;
    public static long NOTE_TITLE_NOT_UPDATE = 2L;


    private EvernoteSyncTask mEvernoteSyncTask;
    /**
     * isRunning is true from a started sync until the run ends or is cancelled; isCancel asks
     * EvernoteSync to stop before its next step.
     */
    private boolean isCancel = false;
    private boolean isRunning = false;

    /**
     * Temps information.
     */
    private int DataType;
    /**
     * These fields, together with DataType above, hold the latest result passed to
     * onReceiveEvernoteUpdate. EvernoteSyncTask reads these fields, not the callback arguments.
     */
    private String NoteGuid;
    private String PageGuid;
    private String ResourceHashTag;
    private long timeStamp;
    private long noteId;
    private long pageId;

    /**
     * Returns the single shared controller, creating it on the first call.
     */
    public static EvernoteSynchronizationCtrl getInstance() {
        if( mEvernoteSynchronizationCtrl == null ) {
            mEvernoteSynchronizationCtrl = new EvernoteSynchronizationCtrl();
        }
        return mEvernoteSynchronizationCtrl;
    }

    /**
     * Prepares the Evernote session for synchronization.
     **/
    public void startup() {
        Log.i(TAG, TAG + " startup Evernotesync");
        // The session is fetched only once and then reused.
        if (mEvernoteSession == null) {
            mEvernoteSession = EvernoteAccountCtrl.getInstance().getEvernoteSession();
        }
        // If a sync is still draining the queue, the callback helper and the login check are left
        // as they are.
        if( updatingContents.isEmpty() ) {
            mUpdateEverNote = new UpdateEverNote(this);
            CheckEvernoteSession();
        }
    }

    /**
     * update the DB information into the update list.
     **/
    private void checkUpdateListFormDB() {
        // Notebooks are queued before pages. Because entries are processed in order, a new
        // notebook's guid is written (type 2) before its pages are uploaded with
        // mNotebook.evernote_guid.
        checkUpdateNote();
        checkUpdatePage();
    }

    private void checkUpdateNoteTitle() {
        Log.d(TAG, TAG + "updateTitle................  Note(NoteBook)Title update");
        ArrayList<NNNotebook> nnotebookArray = new ArrayList<NNNotebook>();
        nnotebookArray = NoteStore.Notebooks.getNotes(EvernoteSetting.context.getContentResolver());
        for( int i=0; i<nnotebookArray.size(); i++) {
            // A notebook qualifies only when it is marked for a title update and already has an
            // Evernote guid.
            boolean flag = nnotebookArray.get(i).evernote_sync_date == NOTE_TITLE_UPDATE;
            flag = flag & (nnotebookArray.get(i).evernote_guid != null);
            if( flag ) {
                UpdateList tempContent = new UpdateList();
                // Type 1 entries carry only the notebook id; the page id is 0.
                tempContent.setUpdateContent(1, nnotebookArray.get(i)._id, 0);
                updatingContents.add(tempContent);
            }
        }
    }

    private void checkUpdateNote() {
        Log.d(TAG, TAG + "UpdateNote................ Note(NoteBook)");
        ArrayList<NNNotebook> nnotebookArray = new ArrayList<NNNotebook>();
        nnotebookArray = NoteStore.Notebooks.getNotes(EvernoteSetting.context.getContentResolver());
        for( int i=0; i<nnotebookArray.size(); i++) {
            // Every notebook is queued on every scan: type 2 if it has no guid, otherwise type 3.
            // For example, three notebooks where only the second lacks a guid give the entries 3,
            // 2, 3.
            if( nnotebookArray.get(i).evernote_guid == null ||
                    nnotebookArray.get(i).evernote_guid.length() == 0 ) {
                Log.d(TAG, TAG + "New Notesbook at noteID = " + nnotebookArray.get(i)._id
                        + " guid= " + nnotebookArray.get(i).evernote_guid);
                UpdateList tempContent = new UpdateList();
                tempContent.setUpdateContent(2, nnotebookArray.get(i)._id, 0);
                updatingContents.add(tempContent);
            }
            else {
                Log.d(TAG, TAG + "Update NoteBook at noteID = " + nnotebookArray.get(i)._id
                        + " guid= " + nnotebookArray.get(i).evernote_guid);
                UpdateList tempContent = new UpdateList();
                tempContent.setUpdateContent(3, nnotebookArray.get(i)._id, 0);
                updatingContents.add(tempContent);
            }
        }
    }

    private void checkUpdatePage() {
        Log.d(TAG, TAG + "Update Page................Page(Note)");
        ArrayList<NNNotebook> nnNotebookArray = new ArrayList<NNNotebook>();
        nnNotebookArray = NoteStore.Notebooks.getNotes(EvernoteSetting.context.getContentResolver());
        for( int i=0; i<nnNotebookArray.size(); i++ ) {
            ArrayList<NNPage> nnpageArray = new ArrayList<NNPage>();
            // Loads the pages that belong to the current notebook's row id.
            nnpageArray = NoteStore.Pages.getPages( EvernoteSetting.context.getContentResolver(),
                            nnNotebookArray.get(i)._id,
                            false );
            for( int j=0; j<nnpageArray.size(); j++ ) {
                // Create new page
                if( nnpageArray.get(j).evernote_guid == null ||
                    nnpageArray.get(j).evernote_guid.length() == 0 ) {
                    Log.d(TAG, TAG + "page create NoteID = " + nnpageArray.get(j).notebook_id
                                + " pageId =" + nnpageArray.get(j)._id
                                + " pageguid= " + nnpageArray.get(j).evernote_guid
                                + " Noteguid =" + nnNotebookArray.get(i).evernote_guid);
                    UpdateList tempContent1 = new UpdateList();
                    tempContent1.setUpdateContent(4,
                            nnNotebookArray.get(i)._id, nnpageArray.get(j)._id);
                    updatingContents.add(tempContent1);
                }
                // Update exist page. (compare the date modified and the evernote sync date.)
                else {
                    // update the page's data modification.
                    if( nnpageArray.get(j).date_modified > nnpageArray.get(j).evernote_sync_date ) {
                        Log.d(TAG, TAG + "page update NoteID = " + nnpageArray.get(j).notebook_id
                                + " pageId =" + nnpageArray.get(j)._id
                                + " pageguid= " + nnpageArray.get(j).evernote_guid
                                + " Noteguid =" + nnNotebookArray.get(i).evernote_guid);
                        UpdateList tempContent2 = new UpdateList();
                        tempContent2.setUpdateContent(8,
                                nnNotebookArray.get(i)._id, nnpageArray.get(j)._id);
                        updatingContents.add(tempContent2);
                    }
                }
            }
        }
        Log.d(TAG, TAG + "Update Page................Page(Note) .....end");
    }

    /**
     * Can only set the login flag and preference to true; nothing here clears them when the
     * session is logged out.
     */
    public static void CheckEvernoteSession() {
        if( mEvernoteSession == null ) {
            mEvernoteSession = EvernoteAccountCtrl.getInstance().getEvernoteSession();
        }
        if( mEvernoteSession.isLoggedIn() ) {
            Log.d(TAG, TAG + "LogIn at Service");
            EvernoteLogInFlag = true;
            PrefHelper.getInstance(EvernoteSetting.context).setEvernoteLogIn(true);
        }
    }

    /**
     * start Evernote sync. Only runs on Wi-Fi when auto save is set to Wi-Fi only.
     */
    public void startEvernoteSync() {
        // Runs when Wi-Fi-only saving is off, or when the current network is Wi-Fi. Otherwise
        // nothing starts and isRunning is left unchanged.
        if( !PrefHelper.getInstance(EvernoteSetting.context).getAutoSaveWifiOnly()
                || CommonUtils.checkNetworkStatus(EvernoteSetting.context).equals(CommonUtils.NETWORK_STATE_WIFI) ) {
            isRunning = true;
            // start background task.
            CheckEvernoteSyncFromDBTask mCheckEvernoteSyncFromDBTask = new CheckEvernoteSyncFromDBTask();
            // after SDK version 11, use executeOnExecutor, before use execute.
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
                mCheckEvernoteSyncFromDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                mCheckEvernoteSyncFromDBTask.execute();
            }
        }
    }

    /**
     * Cancel sync.
     */
    public void cancelSync() {
        // This has no effect unless startEvernoteSync has set isRunning. isRunning is cleared on
        // the cancel paths and when a run finishes.
        if( isRunning ) {
            isCancel = true;
        }
    }

    /**
     * Upload page from addon paper request.
     * @param noteId
     * @param pageNumber
     */
    public void uploadPageFromPaperCommand(int noteId, int pageNumber) {
        // With no valid account, the request is only logged and no upload starts.
        if( !EvernoteAccountCtrl.getInstance().CheckAccount() ) {
            NLog.d("uploadPageFromPaperCommand ========== LogOutEnd ============");
        }
        else {
            EvernoteUploadFromPaperCommand task = new EvernoteUploadFromPaperCommand(noteId, pageNumber);
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                task.execute();
            }
        }
    }

    private class EvernoteUploadFromPaperCommand extends AsyncTask<Void, Integer, Void> {

        private int noteId;
        private int pageNumber;

        public EvernoteUploadFromPaperCommand(int noteId, int pageNumber) {
            this.noteId = noteId;
            this.pageNumber = pageNumber;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Overwrites the shared login flag with the session's current state.
            EvernoteLogInFlag = mEvernoteSession.isLoggedIn();
            Log.d(TAG, TAG + "Evernote Login Check:" + EvernoteLogInFlag );
            Log.d(TAG, TAG + "startEvernoteUploadPage!" );

            if ( EvernoteLogInFlag) {

                // Selects the notebook row whose _type equals the paper's note id; only rows with
                // seal_activated=1 match.
                String selection = "_type=" + noteId + " AND seal_activated=1";
                Cursor noteCursor = null;
                String title = "";
                long nId = -1;
                try {
                    noteCursor = EvernoteSetting.context.getContentResolver().query(
                            NoteStore.Notebooks.getContentUri(), null, selection, null, null);
                    // The id and title are read only when exactly one row matches. Otherwise nId
                    // stays -1 and title stays empty, and both are still passed on.
                    if (noteCursor.moveToFirst() && noteCursor.getCount() == 1) {
                        nId = noteCursor.getLong(noteCursor.getColumnIndex("_id"));
                        title = noteCursor.getString(noteCursor.getColumnIndex("_name"));
                    }
                }
                finally {
                    // Closes the cursor even if a column lookup throws.
                    if (noteCursor != null) noteCursor.close();
                }
                long pageDBId = NoteStore.Pages.getPageId(EvernoteSetting.context.getContentResolver(),
                                                nId,
                                                noteId,
                                                pageNumber);
                // This upload bypasses the queue and the sync-date bookkeeping. It passes 0 and
                // null where updatePage passes the page's modification date and notebook guid.
                EvernoteContentsCtrl.makeNoteWithImage(noteId, pageNumber, pageDBId, 0, null, true, title);
            }
            else {
                Log.d(TAG, TAG + "Evernote logout");
            }
            return null;
        }
    }

    private class CheckEvernoteSyncFromDBTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            EvernoteLogInFlag = mEvernoteSession.isLoggedIn();
            Log.d(TAG, TAG + "Evernote Login Check:" + EvernoteLogInFlag );
            Log.d(TAG, TAG + "startEvernoteSync!!" );

            if ( EvernoteLogInFlag) {
                // only start when no sync is in progress
                synchronized (updatingContents) {
                // A non-empty queue means an earlier run is still working, so this run only logs.
                if( updatingContents.isEmpty() ) {
                    Log.d(TAG, TAG + "Evernote Sync Start Check update list");
                    // DB, check update list.
                    checkUpdateListFormDB();
                    Log.d(TAG, TAG + "========= update file check ============");

                    // With nothing to upload, the toast and a perfect result are sent at once, and
                    // the run ends here.
                    if( updatingContents.isEmpty() ) {
                        Log.d(TAG, TAG + "========== There is no update file ============");
                        EvernoteSynchResult.send("Evernote_Sync_Toast");

                        EvernoteSynchResult.send("Evernote_Sync_Perfect");
                        isRunning = false;
                    }
                    // there is some changes to update
                    else {
                        EvernoteSynchResult.send("Evernote_Sync_Toast");

                        // Captures the total before any entry is removed. For example, 4 queued
                        // entries make later progress steps 25, 50, 75 and 100.
                        TotalupdateCount = updatingContents.size();
                        SynchFailCount = 0;
                        Log.d(TAG, TAG + "Scync : " + TotalupdateCount + " Fail : " + SynchFailCount);
                        // Starts only the head entry; the rest follow through the
                        // onReceiveEvernoteUpdate / EvernoteSyncTask chain.
                        EvernoteSync();
                        ThreadFlag = false;
                    }
                }
                else {
                    Log.d(TAG, TAG + "Evernote Sync processing" );
                }
                }
                // login check end
            }
            else {
                Log.d(TAG, TAG + "Evernote logout" );
            }
            return null;
        }
    }


    /**
     * Process evernote sync one by one
     **/
    public void EvernoteSync() {
        // Checked before each step, so a cancel takes effect between entries. The queue is emptied
        // and both flags are reset, and no result message or progress broadcast is sent.
        if( isCancel ) {
            Log.d(TAG, TAG + "cancel & init!!");
            updatingContents.clear();
            isCancel = false;
            isRunning = false;
            return;
        }

        // Broadcasts progress 0 but does not return, so the head entry is still dispatched.
        if(EvernoteAccountCtrl.getInstance().CheckAccount() == false) {
            Log.d(TAG, TAG + "========== LogOutEnd ============");
            BroadCastEvernoteSync(0);
        }

        Log.d(TAG, TAG + "========== Start sync ============");

        if( updatingContents.isEmpty() ) {
            EvernoteSynchResult.send("Evernote_Sync_Perfect");
            Log.d(TAG, TAG + "==========There is no sync date============");
        }
        else {
            // The head entry is read but not removed; EvernoteSyncTask removes it once the step's
            // result arrives.
            UpdateList uc = updatingContents.get(0);
            // Dispatch by type: 2 creates a notebook, 1 and 3 check an existing notebook, 4
            // creates a page note, and 8 re-uploads a changed page's resource.
            switch(uc.DataType) {
                case 2:
                    updateNotebook(uc, true);
                    break;
                case 3:
                    updateNotebook(uc, false);
                    break;
                case 1:
                    updateNotebook(uc, false);
                    break;
                case 4:
                    updatePage(uc, true);
                    break;
                case 8:
                    updatePage(uc, false);
                    break;
                // An unknown type dispatches nothing, so no step starts and the entry stays at the
                // head of the queue.
                default:
                    break;
            }
        }
    }

    /**
     * UpdateEvernote NoteBook
     * @param uc
     */
    public void updateNotebook(UpdateList uc, boolean isNew) {
        // Loads the notebook row by its id. A new notebook is created from its name; an existing
        // one is checked using its name and stored guid.
        long noteId = uc.noteId;
        NNNotebook mNotebook = NoteStore.Notebooks.getNote(EvernoteSetting.context.getContentResolver(), noteId);

        if( isNew ) {
            EvernoteContentsCtrl.makeNoteBook(noteId, mNotebook.name);
            Log.d(TAG, TAG + "Create Note" + noteId);
        }
        else {
            EvernoteContentsCtrl.checkNotebookExist(noteId, mNotebook.name, mNotebook.evernote_guid);
            Log.d(TAG, TAG + "Update Change" + noteId);
        }
    }

    /**
     * UpdateEvernote Page
     * @param uc
     */
    public void updatePage(UpdateList uc, boolean isNew) {
        // Loads both the notebook and the page rows. The page's notebook_type and page_number
        // identify its content, and the notebook's guid is passed as the target.
        NNNotebook mNotebook = NoteStore.Notebooks.getNote(EvernoteSetting.context.getContentResolver(), uc.noteId);
        NNPage mPage = NoteStore.Pages.getPage(EvernoteSetting.context.getContentResolver(), uc.pageId);

        if( isNew ) {
            Log.d(TAG, TAG + "page create... NoteID = " + mPage.notebook_type
                    + " page_number = " + mPage.page_number
                    + " pageId =" + mPage._id
                    + " pageguid= " + mPage.evernote_guid);
            EvernoteContentsCtrl.makeNoteWithImage(mPage.notebook_type,
                                                    mPage.page_number,
                                                    mPage._id,
                                                    mPage.date_modified,
                                                    mNotebook.evernote_guid);
        }
        else {
            Log.d(TAG, TAG + "page Update... NoteID = " + mPage.notebook_type
                    + "page_number" + mPage.page_number
                    + " pageId =" + mPage._id
                    + " pageguid= " + mPage.evernote_guid);
            // An update passes the page's existing guid and resource hash tag, alongside the same
            // page data used for creation.
            EvernoteContentsCtrl.updateNoteOnlyResource(mPage.notebook_type,
                                                        mPage.page_number,
                                                        mPage._id,
                                                        mPage.date_modified,
                                                        mPage.evernote_guid,
                                                        mPage.evernote_hashtag,
                                                        mNotebook.evernote_guid);
        }
    }

    @Override
    public void onReceiveEvernoteUpdate(int DataType, long noteId, long pageId, String NoteGuid,
                                        String PageGuid, String ResourceHashTag, long timeStamp) {

        // Type 32 shows the upload-limit toast and empties the queue. The task started below then
        // finds nothing to remove, computes progress as (Total-0)*100/Total = 100, sets
        // SynchFailCount to -1, and ends the run without a result message.
        if( DataType == 32 ) {
            Toast.makeText(EvernoteSetting.context,
                    EvernoteSetting.context.getString(R.string.toast_evernote_upload_limit_fail),
                    Toast.LENGTH_SHORT).show();
            updatingContents.clear();
        }

        // Results are stored in fields before the task starts, because the task reads them from
        // there.
        SetSyncData(DataType, noteId, pageId, NoteGuid, PageGuid, ResourceHashTag, timeStamp);
        // Recode DB and remove list

        if( mEvernoteSyncTask != null ) {
            mEvernoteSyncTask = null;
        }

        mEvernoteSyncTask = new EvernoteSyncTask();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            mEvernoteSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            mEvernoteSyncTask.execute();
        }
    }


    private class EvernoteSyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * True from onPreExecute until onPostExecute runs.
         */
        boolean isAlive = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isAlive = true;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Removes the entry that was just processed; results are taken to match the head
            // entry's order.
            if( updatingContents != null && !updatingContents.isEmpty() ) {
                updatingContents.remove(0);
            }

            switch (DataType){
                // Type 2, a new notebook: stores its guid and marks its title as up to date.
                case 2:
                    Log.d(TAG, TAG + " start DB set "+noteId+" set Note Guid");
                    NoteStore.Notebooks.setNotebookEvernoteGuid(EvernoteSetting.context.getContentResolver(), noteId, NoteGuid);
                    NoteStore.Notebooks.updateNotebookEvernoteSyncDate(EvernoteSetting.context.getContentResolver(),
                                                                        noteId,
                                                                        NOTE_TITLE_NOT_UPDATE);
                    break;
                // Type 1: only marks the notebook title as up to date.
                case 1:
                    Log.d(TAG, TAG + " start DB set  updateNoteBook Guid");
                    NoteStore.Notebooks.updateNotebookEvernoteSyncDate(EvernoteSetting.context.getContentResolver(),
                                                                        noteId,
                                                                        NOTE_TITLE_NOT_UPDATE);
                    break;
                // Type 4, a new page: stores its guid and hash tag, then records timeStamp as its
                // sync date so the next scan skips it unless it changes again.
                case 4:
                    Log.d(TAG, TAG + " start DB set "+noteId+", "+pageId+" set page Guid" );
                    Log.d(TAG, TAG + pageId+ PageGuid+ ResourceHashTag);
                    NoteStore.Pages.setPageEvernoteGuid(EvernoteSetting.context.getContentResolver(),
                                                        pageId,
                                                        PageGuid,
                                                        ResourceHashTag);
                    NoteStore.Pages.updatePageEvernoteSyncDate(EvernoteSetting.context.getContentResolver(),
                                                                pageId,
                                                                timeStamp,
                                                                ResourceHashTag);
                    break;
                // Type 8: refreshes only the sync date and hash tag; the guid is unchanged.
                case 8:
                    Log.d(TAG, TAG + " start DB set : updatepage with timeStamp");
                    Log.d(TAG, TAG + pageId+ PageGuid+ ResourceHashTag);
                    NoteStore.Pages.updatePageEvernoteSyncDate(EvernoteSetting.context.getContentResolver(),
                                                                pageId,
                                                                timeStamp,
                                                                ResourceHashTag);
                    break;
                // Type 15 clears the page's guid and hash tag, so the next scan queues the page as
                // a new upload (type 4).
                case 15:
                    Log.d(TAG, TAG + " start DB set : Delete Page");
                    NoteStore.Pages.setPageEvernoteGuid(EvernoteSetting.context.getContentResolver(),
                            pageId, null, null);
                    break;
                // Type 31 counts a failure; the entry is still removed above, so the sync
                // continues with the next one.
                case 31:
                    SynchFailCount++;
                    break;
                case 32:
                    SynchFailCount = -1;
                    break;
                default:
                    break;
            }
            Log.d(TAG, TAG + updatingContents.size() +" remain");
            Log.d(TAG, TAG + "Fail ="+ SynchFailCount);
            // Percentage done, using integer division. For example, Total 3 with 1 remaining gives
            // (2*100)/3 = 66.
            BroadCastEvernoteSync(((TotalupdateCount-updatingContents.size()) * 100) / TotalupdateCount);

            // Once the queue is empty, the outcome is chosen from SynchFailCount.
            if( updatingContents.isEmpty() ) {
                Log.d(TAG, TAG + "Evernote Sync 완료");
                // 0 sends a perfect result, -1 sends no result message, and any positive count
                // sends a partial result. Each branch deletes the temp images and broadcasts 0.
                if (SynchFailCount == 0) {
                    Log.d(TAG, TAG + "Total =" + TotalupdateCount);
                    Log.d(TAG, TAG + "Fail =" + SynchFailCount);
                    EvernoteSynchResult.send("Evernote_Sync_Perfect");
                    EvernoteWithImage.deletTempImageFile();
                    BroadCastEvernoteSync(0);
                } else if (SynchFailCount == -1) {
                    Log.d(TAG, TAG + "Upload Limit Fail!!");
                    EvernoteWithImage.deletTempImageFile();
                    BroadCastEvernoteSync(0);
                } else {
                    Log.d(TAG, TAG + "Total =" + TotalupdateCount);
                    Log.d(TAG, TAG + "Fail =" + SynchFailCount);
                    EvernoteSynchResult.send("Evernote_Sync_Partial");
                    EvernoteWithImage.deletTempImageFile();
                    BroadCastEvernoteSync(0);
                }
                // A cancel requested during the last step has nothing left to stop, so it is
                // cleared.
                if( isCancel ) {
                    isCancel = false;
                    Log.d(TAG, TAG + "complete isCancel init!!");
                }
                isRunning = false;
            }
            else {
                // Dispatches the next head entry from this background thread.
                EvernoteSync();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, TAG + "onPostExecute");
            super.onPostExecute(aVoid);
            isAlive = false;
        }

        public boolean isAlive(){
            return isAlive;
        }

    }


    /*	Broadcasts the Evernote sync progress.
     */
    private void BroadCastEvernoteSync(int progress){
        // Receivers read the progress value, 0 to 100, from the "EvernoteSync" extra.
        Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.evernote_sync");
        i.putExtra("EvernoteSync", progress);
        EvernoteSetting.context.sendBroadcast(i);
    }

    /*	Stores the received result for the next update step and records the sync time.
     */
    private void SetSyncData(int mDataType, long mnoteId, long mpageId, String mNoteGuid, String mPageGuid, String mResourceHashTag, long mtimeStamp){
        // Called for every result, failures included, so both the sync time and the autosave time
        // in preferences are set to the current time at each step.
        DataType = mDataType;

        noteId			= mnoteId;
        pageId			= mpageId;
        NoteGuid		= mNoteGuid;
        PageGuid		= mPageGuid;
        ResourceHashTag = mResourceHashTag;
        timeStamp		= mtimeStamp;

        Calendar cal = Calendar.getInstance();
        cal.getTime();
        PrefHelper.getInstance(EvernoteSetting.context).setEvernoteSyncTime(cal.getTimeInMillis());
        PrefHelper.getInstance(EvernoteSetting.context).setAutosaveTime(cal.getTimeInMillis());
    }




}
