/*
 * Keeps the app-wide copy of the server's notebook catalogue and starts notebook downloads from
 * it. getNoteCheckList hands out the cached list, or starts one AsyncNoteList fetch with this
 * object as its listener and queues callers until onComplete or onError passes the result on and
 * empties the queue. downloadNote looks a note up in that list, fetching the list first when none
 * is held, broadcasts a start state and launches one AsyncNoteDownload per note. downloadQue
 * tracks these so a queued note is not started twice.
 */
package kr.dravevel.moleskinenote.noteserver;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.expansionloader.ExpansionFileLoader;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteChecker implements AsyncNoteServerListener {

    public static final int FILE_TYPE_NPROJ = 0;
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_COVER = 2;

    /**
     * Download states sent as the download_state broadcast extra; within this class only START is
     * sent.
     */
    public static final int DOWNLOAD_STATE_READY = 0;
    public static final int DOWNLOAD_STATE_START = 1;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATE_END = 3;
    public static final int DOWNLOAD_STATE_FAIL = 4;
    public static final int DOWNLOAD_STATE_CANCEL = 5;

    /**
     * Settings (system properties) that give the addresses of the maker's servers, e.g.
     * "http://127.0.0.1:8080": the notebook catalogue, and the host of the resource files (the OCR
     * allow list, the notebook resources and the expansion file). Without them nothing is asked.
     */
    public static final String NOTESERVER_URL_PROPERTY = "moleskinenote.noteserver.url";
    public static final String RESOURCE_URL_PROPERTY = "moleskinenote.resource.url";
    private static NoteChecker sInstance = null;

    /**
     * Callers waiting on the fetch in flight; a non-empty list means a fetch is running, and it is
     * emptied when the result or error is delivered.
     */
    private ArrayList<AsyncNoteServerListener> mAsyncNoteServerListenerList = new ArrayList<AsyncNoteServerListener>();

    /**
     * Null until the first onComplete whose response parses; a response that fails to parse sets
     * it back to null.
     */
    public ArrayList<DownloadNoteData> downloadNoteList = null;
    /**
     * Keyed by note id as a decimal string, each value being the AsyncNoteDownload started for
     * that note; while an entry exists, no second download starts for that note.
     */
    public HashMap<String, Object> downloadQue = new HashMap<String, Object>();
    public Context context = null;

    private NoteChecker(Context context) {
        this.context = context;

    }

    /**
     * Lazily creates the single instance; the context from the first call is kept for its whole
     * life.
     */
    public static NoteChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NoteChecker(context);
        }
        return sInstance;
    }

    /**
     * Uses the stored context and passes -1 as the note id given to the fetch task.
     */
    public void getNoteCheckList(AsyncNoteServerListener listener) {
        getNoteCheckList(context, listener, -1);
    }

    /**
     * Returns the cached list itself, or null when none has been loaded or the last response
     * failed to parse; it never starts a fetch.
     */
    public ArrayList<DownloadNoteData> getNoteCheckList() {
        return downloadNoteList;
    }

    /**
     * @param context  context
     * @param note_id  노트 아이디
     */
    private void getNoteCheckList(final Context context, final AsyncNoteServerListener listener, final int note_id) {
        NLog.d("getNoteCheckList note_id=" + note_id);

        // Three cases under the lock: a fetch is running, so the listener joins the waiters;
        // nothing is cached, so it joins and a new fetch starts; or a list is cached, so the
        // listener is called at once on this thread. A listener already waiting is not added
        // twice.
        synchronized (mAsyncNoteServerListenerList) {
            if (mAsyncNoteServerListenerList.size() == 0) {
                if (downloadNoteList == null) {
                    if (listener != null && !mAsyncNoteServerListenerList.contains(listener)) {
                        mAsyncNoteServerListenerList.add(listener);
                    }

                    AsyncNoteList asyncNoteList = new AsyncNoteList(context, this, note_id);
                    // On Honeycomb and later, the thread-pool executor lets the fetch run beside
                    // other AsyncTasks instead of waiting on the default serial executor.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        asyncNoteList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        asyncNoteList.execute();
                } else {
                    if (listener != null) {
                        listener.onComplete(context, downloadNoteList);
                    }
                }
            } else {
                if (listener != null && !mAsyncNoteServerListenerList.contains(listener)) {
                    mAsyncNoteServerListenerList.add(listener);
                }
            }
        }
    }

    public void downloadNote(final int note_id) {
        NLog.d("downloadNote note_id=" + note_id);
        // With no network the request is dropped, with no broadcast and no queue entry.
        String networkStatus = CommonUtils.checkNetworkStatus(context);
        if (networkStatus.equals(CommonUtils.NETWORK_STATE_NONE)) {
            NLog.d("[NoteChecker] downloadNote STOP / Network Status : " + networkStatus);
            return;
        } else {
            final String key = note_id + "";
            synchronized (downloadQue) {
                // A note already in downloadQue is ignored, so repeated calls start at most one
                // download while its entry remains.
                if (!downloadQue.containsKey(key)) {
                    final DownloadNoteData findData = findDownloadableNoteInfo(note_id);
                    if (findData == null) {
                        // When the note is missing and no list is loaded, the list is requested
                        // and the lookup is retried when it arrives; when a loaded list lacks the
                        // note, nothing happens.
                        if (downloadNoteList == null) {
                            getNoteCheckList(new AsyncNoteServerListener() {

                                @Override
                                public void onError(String errorMsg) {
                                    downloadQue.remove(key);
                                }

                                @Override
                                public void onComplete(Context context, Object result) {
                                    DownloadNoteData findData = findDownloadableNoteInfo(note_id);
                                    // Checks the queue again, since another request for the same
                                    // note may have started its download while the list was
                                    // loading.
                                    if (findData != null && !downloadQue.containsKey(key)) {
                                        Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
                                        i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", DOWNLOAD_STATE_START);
                                        i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", note_id);
                                        i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_notename", findData.title);
                                        NoteChecker.this.context.sendBroadcast(i);
                                        AsyncNoteDownload asyncNoteDownload = new AsyncNoteDownload(NoteChecker.this.context, findData.download_image_url, note_id, findData.title);
                                        downloadQue.put(key, asyncNoteDownload);
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            asyncNoteDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        else
                                            asyncNoteDownload.execute();
                                    }
                                }
                            });
                        }
                    } else {
                        if (versionChk(context, findData.app_version)) {
                            if (!downloadQue.containsKey(key)) {
                                // The START broadcast goes out before the task runs, carrying the
                                // title and the note id as notebook_type.
                                Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
                                i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", DOWNLOAD_STATE_START);
                                i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_notename", findData.title);
                                i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", note_id);
                                context.sendBroadcast(i);
                                AsyncNoteDownload asyncNoteDownload = new AsyncNoteDownload(context, findData.download_image_url, note_id, findData.title);
                                downloadQue.put(key, asyncNoteDownload);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    asyncNoteDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    asyncNoteDownload.execute();
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean versionChk(Context context, String versionName) {
        if (versionName != null && versionName.length() != 0) {

        }
        return true;
    }

    public void downloadCancel() {
        synchronized (downloadQue) {
            // Asks every queued download to cancel; entries stay in downloadQue, and each value is
            // cast to AsyncNoteDownload, the only type put there.
            Iterator<String> setKey = downloadQue.keySet().iterator();

            while (setKey.hasNext()) {
                String skey = setKey.next();
                ((AsyncNoteDownload) downloadQue.get(skey)).setCancel();
            }
        }
    }

    /**
     * Linear search of the cached list that returns the first entry with a matching note id, or
     * null when there is no list or no match.
     */
    private DownloadNoteData findDownloadableNoteInfo(int note_id) {
        if (downloadNoteList != null) {
            Iterator<DownloadNoteData> ite = downloadNoteList.iterator();
            while (ite.hasNext()) {
                DownloadNoteData data = ite.next();
                if (data.note_id == note_id) {
                    return data;
                }
            }
        }
        return null;
    }

    public String getNoteCoverUri(int noteType)
    {
        String coverUri = null;
        if(Constants.NoteInfo.getNoteCover(noteType) == R.drawable.book_cover_unknown) {
            File f = FileUtils.findFileInternalStorage(context, getFileName(FILE_TYPE_COVER, noteType));
            if (f != null) {
                coverUri = "file://" + context.getFilesDir() + File.separator + getFileName(FILE_TYPE_COVER, noteType);
            } else {
                coverUri = "drawable://" + R.drawable.book_cover_unknown;
            }
        }
        else
            coverUri = "drawable://" + Constants.NoteInfo.getNoteCover(noteType);

        return coverUri;
    }

    public boolean existNproj(int noteType)
    {
        // A notebook counts as having its nproj when PageSizeProvider knows a title for the type.
        String fileTitle = PageSizeProvider.getInstance().getNoteTitle(noteType);
        if(fileTitle != null)
            return true;
        else
            return false;
    }

    public boolean existPdf(int noteType)
    {
        boolean result = false;
        String filepath = getFileName(FILE_TYPE_IMAGE, noteType);
        InputStream is = null;
        try{
            // Looks first in the expansion file, then in internal storage; any exception leaves
            // the result false.
            AssetFileDescriptor afd = ExpansionFileLoader.getAssetFileDescriptor(filepath, context);
            if(afd != null)
                return true;
            is = FileUtils.getInputStreamInternal(context, filepath);
            if(is == null)
                result =  false;
            else
                result = true;
        } catch (Exception e) {
        } finally {
            if(is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return result;

    }
    /**
     * Numbers are zero-padded to four digits: note type 7 gives note_0007.nproj or
     * book_cover_0007.png, and 12345 gives note_12345.nproj.
     */
    public String getFileName(int type, int noteType) {
        String format = "";
        if (type == FILE_TYPE_NPROJ) {
            format = "note_%04d.nproj";
            return String.format(format, noteType);
        } else if (type == FILE_TYPE_IMAGE) {

        } else if (type == FILE_TYPE_COVER) {
            format = "book_cover_%04d.png";
            return String.format(format, noteType);
        }

        format = "note_%04d.nproj";
        return String.format(format, noteType);
    }

    @Override
    public void onError(String errorMsg) {
        // Passes the error to every waiting caller and empties the waiters, so the next
        // getNoteCheckList with no cached list starts a new fetch.
        NLog.d("onError ===================" + "\n" + errorMsg);
        synchronized (mAsyncNoteServerListenerList) {
            for (AsyncNoteServerListener l : mAsyncNoteServerListenerList) {
                l.onError(errorMsg);
            }
            mAsyncNoteServerListenerList.clear();
        }
    }

    @Override
    public void onComplete(Context context, Object result) {
        // The result is expected to be the response body as a String holding an attributes array.
        NLog.d("onComplete ===================" + "\n" + (String) result);
        synchronized (mAsyncNoteServerListenerList) {
            try {
                String response = (String) result;
                JSONObject json = new JSONObject(response);
                JSONArray arr = json.getJSONArray("attributes");
                // The list is cleared in place, so holders of the reference see the new contents.
                // A parse error drops the list and is passed on as an error, so the next request
                // fetches again.
                if (downloadNoteList == null) {
                    downloadNoteList = new ArrayList<DownloadNoteData>();
                }
                downloadNoteList.clear();
                // Each element is parsed by DownloadNoteData, which swallows its own JSON errors,
                // but an element that is not an object makes getJSONObject throw, and then the
                // whole list is dropped.
                for (int i = 0; i < arr.length(); i++) {
                    DownloadNoteData d = new DownloadNoteData(arr.getJSONObject(i), context);
                    downloadNoteList.add(d);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                downloadNoteList = null;
                onError(e.getMessage());
                return;
            }
            // All waiters receive the same list object, which stays cached for later calls;
            // emptying the waiters marks the fetch as finished.
            for (AsyncNoteServerListener l : mAsyncNoteServerListenerList) {
                l.onComplete(context, downloadNoteList);
            }
            mAsyncNoteServerListenerList.clear();
        }
    }
}
