/*
 * Uploads pages to a per-note address taken from the server catalogue, one page per POST.
 * startDISync runs a pass on a background AsyncTask. The pass takes the list that NoteChecker
 * already holds and keeps notes that have an upload address that has not expired. It then asks the
 * page provider which of their pages need uploading and fills the shared updatingContents queue.
 * Each queued page becomes either SVG built from its stored strokes or a page image, and
 * uploadPage sends it; a 200 reply records the upload for that page row.
 */
package kr.dravevel.moleskinenote.noteserver;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.SVGUtils;
import kr.dravevel.sdk.util.NLog;

public class DISynchronizationCtrl {
    private static DISynchronizationCtrl mDiSynchronizationCtrl = null;
    private Context context;

    public DISynchronizationCtrl(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance; the context passed on the first call is the one kept,
     * and contexts passed on later calls are ignored.
     */
    public static DISynchronizationCtrl getInstance(Context context) {
        if (mDiSynchronizationCtrl == null) {
            mDiSynchronizationCtrl = new DISynchronizationCtrl(context);
        }
        return mDiSynchronizationCtrl;
    }

    /**
     * Shared by all sync tasks. A non-empty queue means a pass is running; passes run one at a
     * time, and a new pass starts only after the previous one drains.
     */
    public static ConcurrentLinkedQueue<DiPageInfo> updatingContents =
            new ConcurrentLinkedQueue<DiPageInfo>();

    private class CheckDISyncFromDBTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // The whole pass runs while holding the queue's lock, so a second task started
            // meanwhile blocks here, then finds the queue empty and runs its own pass from the
            // database.
            synchronized (updatingContents) {
            // Nothing is fetched here: if NoteChecker has no list yet (null) or an empty one, the
            // pass ends at once.
            if(updatingContents.isEmpty() && NoteChecker.getInstance(context).getNoteCheckList()!= null && NoteChecker.getInstance(context).getNoteCheckList().size() != 0) {
                HashMap<String, DownloadNoteData> noteMap = new HashMap<String, DownloadNoteData>();
                for (DownloadNoteData data : NoteChecker.getInstance(context).getNoteCheckList()) {
                    // Keeps a note only if it has a non-empty upload address and an end date of 0
                    // (no end) or one still ahead. di_end_date is in seconds, so it is scaled by
                    // 1000 for the millisecond clock, e.g. 2,000,000,000 s becomes
                    // 2,000,000,000,000 ms. A repeated note id keeps the later entry.
                    if (data.di_url != null && data.di_url.length() > 0 && (data.di_end_date == 0 || data.di_end_date * 1000 > System.currentTimeMillis()))
                        noteMap.put(data.note_id + "", data);
                }
                // Refills the queue from the provider; the loop below only works on what this call
                // put there.
                checkUpdateListFormDB(noteMap);
                    while (!updatingContents.isEmpty()) {
                        // peek rather than poll keeps the page in the queue during its upload, so
                        // the queue stays non-empty for the whole pass; the page is removed only
                        // after the attempt.
                        DiPageInfo syncInfo = updatingContents.peek();
                        byte[] bytes = null;
                        // An exact "image/svg+xml" file type exports the page's strokes, read by
                        // page row id, as SVG; any other value, null included, sends the rendered
                        // page image.
                        if ("image/svg+xml".equals(syncInfo.di_file_type)) {
                            try {
                                ArrayList<NNStroke> nnstrokes = NoteStore.Strokes.getStrokes(context.getContentResolver(), syncInfo.pageDbId);
                                NNStroke[] nnStrokes = nnstrokes.toArray(new NNStroke[nnstrokes.size()]);
                                bytes = SVGUtils.exportSVG(nnStrokes);
                            } catch (Exception e) {
                                // A failed stroke read or export leaves bytes null, so the page is
                                // skipped for this pass.
                                e.printStackTrace();
                            }

                        } else {
                            bytes = CommonUtils.getPageImage(context, syncInfo.noteId, syncInfo.pageDbId, syncInfo.pageId);
                        }

                        // Pages with no bytes are not sent; either way the page is polled below,
                        // and a failed upload is not retried within the pass.
                        if (bytes != null)
                            uploadPage(syncInfo, bytes);

                        updatingContents.poll();
                    }
            }
            }
            return null;
        }
    }

    public void startDISync() {
        CheckDISyncFromDBTask mCheckDISyncFromDBTask = new CheckDISyncFromDBTask();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mCheckDISyncFromDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            mCheckDISyncFromDBTask.execute();
    }

    /**
     * Clears the queue and adds one entry per page row the provider reports for the given note
     * ids. Each row's notebook_type column is used as the note id and looked up in noteMap in the
     * same decimal-string form, so the entry picks up that note's section, owner, address and file
     * type. A null cursor leaves the queue empty.
     */
    private void checkUpdateListFormDB(HashMap<String, DownloadNoteData> noteMap) {
        updatingContents.clear();
        Set<String> keys = noteMap.keySet();
        Cursor c = NoteStore.Pages.getDIUpdatablePageAll(context.getContentResolver(), keys.toArray(new String[keys.size()]));
        if (c != null) {
            int idCol = c.getColumnIndexOrThrow("_id");
            int noteIdCol = c.getColumnIndexOrThrow("notebook_type");
            int pageIdCol = c.getColumnIndexOrThrow("page_number");

            while (c.moveToNext()) {
                DiPageInfo info = new DiPageInfo();
                info.pageDbId = c.getLong(idCol);
                info.noteId = c.getInt(noteIdCol);
                info.pageId = c.getInt(pageIdCol);

                DownloadNoteData data = noteMap.get(info.noteId + "");
                info.sectionId = data.section_id;
                info.ownerId = data.owner_id;
                info.di_url = data.di_url;
                info.di_file_type = data.di_file_type;
                updatingContents.add(info);
            }
            c.close();
        }
    }

    /**
     * One queued page: its provider row id and page number, plus the note-level fields copied from
     * the catalogue entry.
     */
    public class DiPageInfo {
        long pageDbId;
        int sectionId;
        int ownerId;
        int noteId;
        int pageId;
        String di_url;
        String di_file_type;
    }

    /**
     * Sends the bytes as the body of one POST with the page's identity in request headers, and
     * records the upload only on a 200 reply; every failure is logged and swallowed, so the
     * caller's loop simply moves on.
     */
    private void uploadPage(DiPageInfo info, byte[] bytes) {
        NLog.d("uploadPage bytes=" + bytes.length);
        HttpURLConnection urlConn = null;
        InputStream is = null;
        ByteArrayInputStream bais = null;
        OutputStream os = null;

        try {
            // Spaces become %20 before encoding, and because % is in the allowed set Uri.encode
            // keeps it, so "a b" ends as "a%20b" and not "a%2520b"; this also rewrites the queued
            // entry's address.
            info.di_url = info.di_url.replace(" ", "%20");
            String encodedURL = Uri.encode(info.di_url, "@#&=*+-_.,:!?()/~'%");

            URL url = null;
            try {
                url = new URL(encodedURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }

            // The addr header carries the stored pen's MAC address, or an empty string when no pen
            // record exists.
            String macAddr = "";
            PenInfo penInfo = NoteStore.Pens.getPenInfo(context.getContentResolver());
            if (penInfo != null)
                macAddr = penInfo.macAddress;

            NLog.d("DISynchronizationCtrl url=" + url.toString());
            urlConn = (HttpURLConnection) url.openConnection();

            urlConn.setRequestMethod("POST");
            // Connect and read each time out after 10 seconds, which surfaces as an exception
            // handled by the catch below.
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(10000);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.addRequestProperty("section", info.sectionId + "");
            urlConn.addRequestProperty("owner", info.ownerId + "");
            urlConn.addRequestProperty("note", info.noteId + "");
            urlConn.addRequestProperty("page", info.pageId + "");
            urlConn.addRequestProperty("type", info.di_file_type);
            urlConn.addRequestProperty("addr", macAddr);
            urlConn.connect();

            os = urlConn.getOutputStream();

            bais = new ByteArrayInputStream(bytes);

            // Copies the body in chunks of at most 1024 bytes, e.g. 2500 bytes go out as 1024,
            // 1024 and 452.
            byte buffer[] = new byte[1024];
            int sz = 0;

            while ((sz = bais.read(buffer)) != -1)
                os.write(buffer, 0, sz);

            os.flush();
            os.close();

            StringBuffer result_buffer = new StringBuffer();
            String line = null;
            is = urlConn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            while ((line = rd.readLine()) != null)
                result_buffer.append(line);

            is.close();

            // The status is read after the body; HttpURLConnection's getInputStream throws for
            // statuses of 400 and up, so those end in the catch block and this else branch logs
            // only other non-200 replies.
            int code = urlConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                NLog.d("uploadPage OK :" + result_buffer.toString());
                // Only here is the page row marked as uploaded; every other outcome leaves the row
                // unchanged for a later pass.
                NoteStore.Pages.updateDIUpdateDate(context.getContentResolver(), info.pageDbId);
            } else {
                String error_msg = result_buffer.toString();
                NLog.d("uploadPage Error : " + error_msg);
            }

            urlConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases whatever the try opened when an exception skipped the normal close and
            // disconnect calls; errors while closing are ignored.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                if (bais != null)
                    bais.close();
            } catch (Exception e2) {
                // ignorable
            }

            try {
                if (urlConn != null)
                    urlConn.disconnect();
            } catch (Exception e) {
            }

        }

    }
}
