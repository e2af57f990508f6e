/*
 * Drives the Evernote side of syncing local notebooks and pages through asynchronous note store
 * calls: it renames, creates and checks notebooks, creates or updates notes that hold a page
 * image, and deletes notes. Every public method first checks the account through
 * EvernoteAccountCtrl; when that check fails, no remote call is made and nothing is reported. Each
 * outcome goes to the shared static UpdateEverNote.callback as an integer code plus ids, guids, a
 * media tag and a timestamp, with code 31 used for most failures. Some results chain into other
 * methods here: checkNotebookExist falls back to makeNoteBook, a successful fetch in
 * updateNoteOnlyResource hands the note to updateResource, and a missing note leads to
 * makeNoteWithImage.
 */
package kr.dravevel.evernote;

import android.util.Log;

import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.thrift.transport.TTransportException;

import kr.dravevel.moleskinenote.provider.NoteStore;

/**
 * Holds no instance state; all methods are static and share only TAG, NotePrefix and the static
 * callback.
 */
public class EvernoteContentsCtrl {

    private static String TAG = "[EvernoteContentsCtrl]";
    /**
     * Title prefix for notes that are not paper commands, e.g. page 5 becomes "Page 5".
     */
    private static String NotePrefix = "Page ";

    //Note 제목 업데이트 하기
    public static void makeNoteTitle(final long noteId, String noteTitle, final String noteGuid) {
        String NotebookPrefix = "Moleskine Notebook ";
        Notebook notebook = new Notebook();
        Log.d(TAG, TAG + "change note Title  : " + noteTitle);

        // A null or empty title falls back to the notebook prefix plus the id, e.g. id 42 gives
        // "Moleskine Notebook 42".
        if (noteTitle == null || noteTitle.equals("")) {
            noteTitle = NotebookPrefix + noteId;
        }
        // Only the name and the guid are set, and the guid selects which remote notebook the
        // update applies to.
        notebook.setName(noteTitle);
        // This final copy lets the anonymous callbacks below read the id.
        final long mnoteID = noteId;
        notebook.setGuid(noteGuid);

        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                // The rename is sent asynchronously, so its result arrives in onSuccess or
                // onException and not in this method's flow.
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .updateNotebook(notebook, new OnClientCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer data) {
                                Log.d(TAG, TAG + mnoteID + "  note Title change" + data);
                                // Reports code 1 with the local id; the Integer returned by the
                                // server is only logged.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(1, mnoteID, 0, null, null, null, 0);
                            }

                            @Override
                            public void onException(Exception exception) {
                                Log.e(TAG, TAG + mnoteID + " note Title change fail");
                                Log.e(TAG, TAG + "에러 메시지" + exception.getCause());
                                // Any asynchronous failure is reported as code 31 with -1 in the
                                // third position, and no retry is made.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mnoteID, -1, null, null, null, 0);
                            }
                        });
            }

        } catch (TTransportException e) {
            // A TTransportException from the call chain is reported with the same code 31 as an
            // asynchronous failure, so the caller sees a single failure form.
            Log.e(TAG, TAG + "makeNoteTitle error" + e.getCause());
            UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mnoteID, -1, null, null, null, 0);
            e.printStackTrace();
        }

    }

    //새로운 Note 만들기
    public static void makeNoteBook(final long noteId, String noteTitle) {
        String NotebookPrefix = "Moleskine Notebook ";
        String NeoNotesStack = "Moleskine notes";
        Notebook notebook = new Notebook();

        // The title falls back in two steps: first to the name of the local notebook row for
        // noteId, then to the prefix plus the id.
        if (noteTitle == null || noteTitle.equals("")) {
            // Reads the local notebook through EvernoteSetting.context, so that context must be
            // set before this path runs.
            noteTitle = NoteStore.Notebooks.getNote(EvernoteSetting.context.getContentResolver(), noteId).name;
        }
        if (noteTitle == null || noteTitle.equals("")) {
            noteTitle = NotebookPrefix + noteId;
        }

        Log.d(TAG, TAG + "creating new note,  Title = " + noteTitle);
        // Every notebook created here is placed in the "Moleskine notes" stack.
        notebook.setStack(NeoNotesStack);
        notebook.setName(noteTitle);
        final long mnoteID = noteId;
        // The final title is kept so that a retry in onException can build a new title from it.
        final String mnoteTitle = noteTitle;

        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .createNotebook(notebook, new OnClientCallback<Notebook>() {
                            @Override
                            public void onSuccess(Notebook data) {
                                Log.d(TAG, TAG + mnoteID + " create new note" + data.getGuid());
                                // Code 2 carries the new notebook's server guid in the fourth
                                // position so the caller can store it.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(2, mnoteID, 0, data.getGuid(), null, null, 0);
                            }

                            @Override
                            public void onException(Exception exception) {
                                Log.e(TAG, TAG + mnoteID + " create new note fail");
                                Log.e(TAG, TAG + "에러 메시지" + exception.getCause());
                                Throwable cause = exception.getCause();
                                // Only an EDAMUserException cause is sorted by error code; any
                                // other cause falls through to code 31.
                                if(cause instanceof EDAMUserException) {
                                    int errorcode = ((EDAMUserException) cause).getErrorCode().getValue();
                                    if (errorcode == 10) {
                                        Log.d(TAG, TAG + "noteBook not found ======> create new noteBook");
                                        // Retries with one underscore appended, e.g. "Trip"
                                        // becomes "Trip_", and a repeat of the same error turns it
                                        // into "Trip__"; the retry reports its own outcome.
                                        makeNoteBook(mnoteID, mnoteTitle + "_");
                                    }else if (errorcode == 7){
                                        // Error code 7 is reported as code 32 with zero ids,
                                        // unlike the other failures, which carry the local id.
                                        UpdateEverNote.callback.onReceiveEvernoteUpdate(32, 0, 0, null, null, null, 0);
                                    }else{
                                        UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mnoteID, -1, null, null, null, 0);
                                    }

                                } else {
                                    Log.e(TAG, TAG + "에러 발생 롤백함");
                                    UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mnoteID, -1, null, null, null, 0);
                                }

                            }
                        });
            }

        } catch (TTransportException e) {
            Log.e(TAG, TAG + "makeNoteBook error" + e.getCause());
            UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mnoteID, -1, null, null, null, 0);
            e.printStackTrace();
        }

    }

    //Notebook에 대한 guid 체크
    public static void checkNotebookExist(final long noteId, final String noteTitle, final String noteGuid) {
        final long mnoteID = noteId;
        final String mnoteTitle = noteTitle;
        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .getNotebook(noteGuid, new OnClientCallback<Notebook>() {
                            @Override
                            public void onSuccess(Notebook data) {
                                // Code 3 means the guid was accepted, and nothing is created.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(3, mnoteID, 0, null, null, null, 0);
                            }

                            @Override
                            public void onException(Exception exception) {
                                Log.e(TAG, TAG + mnoteID + " note Not found ");
                                Log.e(TAG, TAG + "에러 메시지" + exception.getCause());
                                Throwable cause = exception.getCause();
                                // Both a not-found error and a user error lead to a fresh notebook
                                // with the same title; makeNoteBook then reports code 2 with the
                                // new guid, or its own failure.
                                if (cause instanceof EDAMNotFoundException) {
                                    Log.d(TAG, TAG + "noteBook not found ======> create new noteBook");
                                    makeNoteBook(mnoteID, mnoteTitle);
                                } else if (cause instanceof EDAMUserException) {
                                    Log.d(TAG, TAG + "noteBook need new guid ======> create new noteBook");
                                    makeNoteBook(mnoteID, mnoteTitle);
                                } else {
                                    Log.e(TAG, TAG + "에러 발생 롤백함");
                                    UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mnoteID, -1, null, null, null, 0);
                                }
                            }
                        });
            }

        } catch (TTransportException e) {
            Log.e(TAG, TAG + "makeNoteTitle error" + e.getCause());
            UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mnoteID, -1, null, null, null, 0);
            e.printStackTrace();
        }

    }


    // 새로운 note 만들기
    public static void makeNoteWithImage(int notetype, int pagenumber, long pageId, long pagelastTimeStamp, String notebookGuid) {
        // This non-paper form passes isPaperCommand false, so the title becomes "Page <n>" and
        // success is reported as code 4.
        makeNoteWithImage(notetype, pagenumber, pageId, pagelastTimeStamp, notebookGuid, false, "");
    }

    /**
     * Builds a note around the page image from EvernoteWithImage.UpdateNoteImage, titles and tags
     * it, and creates it in the given notebook. When isPaperCommand is true, neither success nor
     * most failures reach the callback; only error code 7 still reports 32.
     */
    public static void makeNoteWithImage(int notetype, int pagenumber, long pageId, long pagelastTimeStamp, String notebookGuid, final boolean isPaperCommand, String bookTitle) {
        final Note mnote = EvernoteWithImage.UpdateNoteImage(notetype, pagenumber, pageId);
        if (isPaperCommand) {
            StringBuilder sb = new StringBuilder();
            // Each space, slash, ?, %, *, :, |, double quote, <, > and dot becomes an underscore,
            // e.g. "My Book: v1.0" becomes "My_Book__v1_0".
            bookTitle = bookTitle.replaceAll("[ /?%*:|\"<>.]", "_");
            sb.append(bookTitle).append("_");
            // A page number of 0 or less adds no suffix, so the title ends in the underscore, as
            // in "My_Book__v1_0_"; page 3 gives "My_Book__v1_0_p3".
            if (pagenumber > 0) sb.append("p").append(pagenumber);
            mnote.setTitle(sb.toString());
        } else {
            mnote.setTitle(NotePrefix + pagenumber);
        }
        mnote.setNotebookGuid(notebookGuid);
        // The notetype value is what the callback receives as the note id in every report from
        // this method.
        final long mNoteId = notetype;
        final long mPageId = pageId;
        final long mTime = pagelastTimeStamp;
        // Tag names and guids on the built note are cleared first, so only the page's own local
        // tags are sent.
        mnote.unsetTagNames();
        mnote.unsetTagGuids();
        // Tag names come from the local tag store for this page, read through
        // EvernoteSetting.context.
        mnote.setTagNames(NoteStore.Tags.getPageTags(EvernoteSetting.context.getContentResolver(), mPageId));
        Log.d(TAG, TAG + "new page Title : " + NotePrefix + pageId + "  NotebookGuid = " + notebookGuid);
        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .createNote(mnote, new OnClientCallback<Note>() {
                            @Override
                            public void onSuccess(Note data) {
                                if (!isPaperCommand) {
                                    // Builds the en-media tag from the first resource of the
                                    // created note and reports it with code 4, the note guid and
                                    // the page timestamp; this is the same form of tag that
                                    // updateResource later looks for in the content.
                                    String temphash = EvernoteUtil.createEnMediaTag(data.getResources().get(0));
                                    UpdateEverNote.callback.onReceiveEvernoteUpdate(4, mNoteId, mPageId, null, data.getGuid(), temphash, mTime);
                                    Log.d(TAG, TAG + mNoteId + "," + mPageId + "success new page");
                                }
                            }

                            @Override
                            public void onException(Exception exception) {
                                Log.e(TAG, TAG + mNoteId + ", " + mPageId + " fail new page");
                                Log.e(TAG, TAG + "에러 메시지 " + exception.getCause());
                                Throwable cause = exception.getCause();
                                if (cause instanceof EDAMUserException) {
                                    int errorcode = ((EDAMUserException) cause).getErrorCode().getValue();
                                    // Error code 7 reports 32 even for paper commands.
                                    if (errorcode == 7) {
                                        UpdateEverNote.callback.onReceiveEvernoteUpdate(32, 0, 0, null, null, null, 0);
                                    } else if (!isPaperCommand) {
                                        UpdateEverNote.callback.onReceiveEvernoteUpdate(31,
                                                mNoteId, mPageId, null, null, null, 0);
                                    }
                                } else if (!isPaperCommand) {
                                    UpdateEverNote.callback.onReceiveEvernoteUpdate(31,
                                            mNoteId, mPageId, null, null, null, 0);
                                }
                            }
                        });
            }
        } catch (TTransportException e) {
            Log.e(TAG, TAG + "makeNoteWithImage error" + e.getCause());
            // For paper commands a transport error is only logged; other calls report 31 with the
            // note and page ids.
            if (!isPaperCommand) {
                UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mNoteId, mPageId, null, null, null, 0);
                e.printStackTrace();
            }
        }

    }

    // Note에 대한 Resource 업데이트
    public static void updateNoteOnlyResource(final int notetype, final int pagenumber, final long pageId, final long pagelastTimeStamp, String pageGuid, final String ResoureHashTag, final String noteGuid) {

        Log.d(TAG, TAG + notetype + "," + pageId + " start get note");

        // These values are copied into finals for the callbacks, and noteGuid is used only when
        // the note is gone, as the notebook guid to recreate it in.
        final int mNotetype = notetype;
        final int mPagenumber = pagenumber;
        final long mpageId = pageId;
        final long mTime = pagelastTimeStamp;
        final String mnoteGuid = noteGuid;
        final String mResoureHashTag = ResoureHashTag;


        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .getNote(pageGuid, true, true, false, false, new OnClientCallback<Note>() {
                            @Override
                            public void onSuccess(Note data) {
                                Log.d(TAG, TAG + mNotetype + "," + mPagenumber + " success get note");
                                // The chain continues here, and updateResource does the upload and
                                // sends the final report.
                                updateResource(data, mNotetype, mPagenumber, mpageId, mResoureHashTag, mTime);
                            }

                            @Override
                            public void onException(Exception exception) {
                                Log.e(TAG, TAG + exception.getCause());
                                Throwable cause = exception.getCause();
                                // An unknown note guid is recreated as a new note in the notebook
                                // given by noteGuid, and that path reports code 4 with the new
                                // guid.
                                if (cause instanceof EDAMNotFoundException) {
                                    Log.d(TAG, TAG + "note not found ======> create new note");
                                    makeNoteWithImage(mNotetype, mPagenumber, mpageId, mTime, mnoteGuid);
                                } else {
                                    Log.e(TAG, TAG + "에러 발생 롤백함");
                                    // Other fetch failures report 31 with the notetype and the
                                    // page id.
                                    UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mNotetype, mpageId, null, null, null, 0);
                                }
                            }
                        });
            }
        } catch (TTransportException e) {
            Log.e(TAG, TAG + "getNote error" + e.getCause());
            UpdateEverNote.callback.onReceiveEvernoteUpdate(31, mNotetype, mpageId, null, null, null, 0);
            e.printStackTrace();
        }

    }

    /**
     * Appends a new image resource for the page to the fetched note, points the content at it by
     * its en-media tag, refreshes the tags and uploads the whole note with updateNote.
     */
    private static void updateResource(Note note, final int notetype, final int pagenumber, long pageId, String ResoureHashTag, final long pagelastTimeStamp) {
        Log.d(TAG, TAG + notetype + "," + pagenumber + " start resource update");
        final Note mnote = note;
        final Resource m = EvernoteWithImage.UpdateResourceImage(notetype, pagenumber, pageId);
        mnote.addToResources(m);
        mnote.unsetTagNames();
        mnote.unsetTagGuids();
        mnote.setTagNames(NoteStore.Tags.getPageTags(EvernoteSetting.context.getContentResolver(), pageId));
        // The tag built for the new resource replaces the stored tag in the content and is sent
        // back with code 8, so the caller can keep it for the next update.
        final String temphash = EvernoteUtil.createEnMediaTag(m);
        final int mNotetype = notetype;
        final int mPagenumber = pagenumber;
        final long mpageId = pageId;
        final long mtimestamp = pagelastTimeStamp;

        String content = mnote.getContent();

        // If the old tag is in the content, it is swapped in place and the text around it is kept.
        if (content != null && ResoureHashTag != null && content.contains(ResoureHashTag)) {
            content = content.replace(ResoureHashTag, temphash);
        } else {
            // Otherwise the closing tag is removed, the new tag is appended and the closing tag is
            // restored, e.g. "<en-note>hi</en-note>" becomes "<en-note>hi" + tag + "</en-note>". A
            // null content stays null.
            if (content != null) {
                content = content.replace("</en-note>", "");
                if (ResoureHashTag != null) content = content.replace(ResoureHashTag, "");
                content += temphash;
                content += "</en-note>";
            }

        }
        mnote.setContent(content);

        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .updateNote(mnote, new OnClientCallback<Note>() {
                            @Override
                            public void onSuccess(Note data) {
                                // Code 8 reports 0 in the id position, followed by the page id,
                                // the new tag and the page timestamp.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(8, 0, mpageId, null, null, temphash, mtimestamp);
                                Log.d(TAG, TAG + mNotetype + "," + mPagenumber + "," + mpageId + " success resource update");
                            }

                            @Override
                            public void onException(Exception exception) {
                                Log.e(TAG, TAG + mNotetype + "," + mPagenumber + " fail resource update");
                                Log.e(TAG, TAG + exception.getCause());
                                Throwable cause = exception.getCause();
                                Log.e(TAG, TAG + "에러 메세지 =" + exception.getCause());
                                if (cause instanceof EDAMUserException) {
                                    int errorcode = ((EDAMUserException) cause).getErrorCode().getValue();
                                    // Error code 7 reports 32 and returns, so the generic 31 below
                                    // is not also sent.
                                    if (errorcode == 7) {
                                        UpdateEverNote.callback.onReceiveEvernoteUpdate(32, 0, 0, null, null, null, 0);
                                        return;
                                    }
                                }
                                // Every other update failure reports 31 with 0 as the id and the
                                // page id.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(31, 0, mpageId, null, null, null, 0);
                            }
                        });
            }
        } catch (TTransportException e) {
            Log.e(TAG, TAG + "updateNote error" + e.getCause());
            UpdateEverNote.callback.onReceiveEvernoteUpdate(31, 0, mpageId, null, null, null, 0);
            e.printStackTrace();
        }
    }

    // 노트 삭제
    public static void deleteNote(final String noteGuid) {
        // This final copy lets onSuccess report which note was deleted.
        final String mnoteGuid = noteGuid;
        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .deleteNote(noteGuid, new OnClientCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer data) {
                                // Code 15 puts the deleted guid in the fifth position, and the
                                // Integer from the server is not used.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(15, 0, 0, null, mnoteGuid, null, 0);

                            }

                            @Override
                            public void onException(Exception exception) {
                                Log.e(TAG, TAG + exception.getCause());
                                // Failures carry -1 for both ids, since no local id is known here.
                                UpdateEverNote.callback.onReceiveEvernoteUpdate(31, -1, -1, null, null, null, 0);
                            }
                        });
            }
        } catch (TTransportException e) {
            Log.e(TAG, TAG + "deleteNote error" + e);
            UpdateEverNote.callback.onReceiveEvernoteUpdate(31, -1, -1, null, null, null, 0);
            e.printStackTrace();
        }

    }

    //리소스 가져오기
    public static void getResouce(final String ResourceGuid) {
        final String mResourceGuid = ResourceGuid;
        try {
            if (EvernoteAccountCtrl.getInstance().CheckAccount()) {
                EvernoteAccountCtrl.getInstance().getEvernoteSession().getClientFactory().createNoteStoreClient()
                        .getResource(mResourceGuid, false, false, false, false, new OnClientCallback<Resource>() {
                            @Override
                            public void onSuccess(Resource data) {

                            }

                            @Override
                            public void onException(Exception exception) {

                            }
                        });
            }

        } catch (TTransportException e1) {
            e1.printStackTrace();
        }
    }
}
