/*
 * Refreshes the handwriting transcriptions of the selected pages, then writes each page's
 * recognized text to a .txt file in the share cache directory and returns the file URIs.
 * updateTranscribe runs recognition for pages that have no Transcribe row, and again for rows
 * whose uptime is 0 or older than page_modified. getStreamUris then reads the contents of the
 * Transcribe rows in page-number order, and getStreamUri turns each row into one file.
 * onPostExecute logs an analytics event before handing the URIs to the superclass, and getMimeType
 * reports them as "text/plain".
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.hwr.HwrCtrl;
import kr.dravevel.moleskinenote.hwr.HwrResult;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class ShareTextPagesAsyncTask extends AbsSharePagesAsyncTask {

    public ShareTextPagesAsyncTask(Context context, String noteBookName, long[] pageIds, String appPackageName) {
        super(context, noteBookName, pageIds, appPackageName);
    }

    /* (non-Javadoc)
     * @see kr.dravevel.moleskinenote.ctrl.AbsSharePagesAsyncTask#getMimeType()
     */
    @Override
    protected String getMimeType() {
        return "text/plain";
    }

    /* (non-Javadoc)
     * @see kr.dravevel.moleskinenote.ctrl.AbsSharePagesAsyncTask#getStreamUris(android.content.Context)
     */
    @Override
    protected ArrayList<Uri> getStreamUris(Context context) {
        // Must run before the query below, so the contents column is read only after missing or
        // stale transcriptions have been recomputed.
        updateTranscribe(context);

        ArrayList<Uri> streamUris = new ArrayList<Uri>();

        // Cache for access to DB
        ContentResolver res = context.getContentResolver();

        // Get the notebook name and the date
        String notebookName = this.getNotebookName();
        DateFormat df=new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date = df.format(Calendar.getInstance().getTime());

        Uri uri;
        String[] proj;
        String selection;
        String sortOrder;
        Cursor c = null;

        try {
            uri = NoteStore.Transcribe.getContentUri();
            proj = new String[]{"page_id", "page_number", "notebook_type", "contents"};
            // Only pages that have a Transcribe row produce a file; ordering by page_number gives
            // the URI list in page order.
            selection = NoteStore.makeWhereInClause("page_id", this.getPageIds());
            sortOrder = "page_number";

            c = res.query(uri, proj, selection, null, sortOrder);
            if( c != null ) {
                while( c.moveToNext() ) {
                    Uri streamUri = getStreamUri(c, notebookName, date);
                    if(streamUri != null){
                        streamUris.add(streamUri);
                    }
                }
            }
        } finally {
            if( c != null ) c.close();
        }

        return streamUris;
    }

    /**
     * Generates the temporary file for the page at the cursor's current row.
     *
     * @param c             The Cursor with info about the page
     * @param notebookName  The notebook's name
     * @param date          The current date, used in the file name
     *
     * @return  The URI to the corresponding text file, or null on failure
     */
    private Uri getStreamUri(Cursor c, String notebookName, String date){
        // Get the text for this page
        long pageId = c.getLong(c.getColumnIndexOrThrow("page_id"));
        int pageNumber = c.getInt(c.getColumnIndexOrThrow("page_number"));
        String contents = c.getString(c.getColumnIndexOrThrow("contents"));

        String filePath = ShareAsyncTaskFactory.getCacheDirectory(mContext);
        // The name depends only on notebook, page number and date, so sharing the same page twice
        // on one day reuses the same file name.
        String fileName = ShareAsyncTaskFactory.getFilename(notebookName, pageNumber, 0, date) + ".txt";

        Uri uri = null;
        File f = new File(filePath,fileName);
        OutputStreamWriter out = null;
        try {
            // Null or empty text becomes the "[EMPTY]" placeholder, so a page with no recognized
            // text still yields a non-empty file.
            if(contents == null || TextUtils.isEmpty(contents)){
                contents = "[EMPTY]";
            }
            // FileOutputStream truncates an existing file of that name, and the writer uses the
            // platform default charset.
            out = new OutputStreamWriter(new FileOutputStream(f) );
            out.write(contents);
            // The URI is set only after the write succeeds; any exception leaves it null, and the
            // caller then skips this page.
            uri = Uri.fromFile(f);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close() flushes the writer's buffered characters, so the file holds the full text
            // only once this finally block has run.
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return uri;
    }

    private void updateTranscribe(final Context context){
        String selection = NoteStore.makeWhereInClause("page_id", getPageIds());
        // Starts with every selected id; ids that already have a Transcribe row are removed below,
        // leaving only untranscribed pages. Example: selected {3, 5, 8} with rows for 3 and 8
        // leaves {5}.
        Queue<Long>     queue          = new ConcurrentLinkedQueue<Long>();
        for( long temp_id : getPageIds() )
            queue.add(temp_id);

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(NoteStore.Transcribe.getContentUri(), null, selection, null, "page_id ASC");

            if(cursor != null) {
                final int col_page_id     = cursor.getColumnIndexOrThrow("page_id");
                while (cursor.moveToNext()) {
                    final long _Id = cursor.getLong(col_page_id);
                    queue.remove(_Id);
                }
                // Closed here because the variable is reused for the second query; the finally
                // block closes only whichever cursor it holds last.
                cursor.close();
            }

            // Pages without a transcription entry yet
            final Long[] ids = queue.toArray(new Long[queue.size()]);
            for( final long id : ids )
                updateTranscribeContents(context, id);

            //uptime check
            selection = NoteStore.makeWhereInClause("page_id", getPageIds()) + " AND ((uptime=0) OR (page_modified>uptime))";
            cursor = null;
            cursor = context.getContentResolver().query(NoteStore.Transcribe.getContentUri(), null, selection, null, "page_id ASC");
            if(cursor != null){
                final int col_page_id     = cursor.getColumnIndexOrThrow("page_id");
                while (cursor.moveToNext()) {
                    final long _Id = cursor.getLong(col_page_id);
                    updateTranscribeContents(context, _Id);
                }
            }
        } finally {
            if( cursor != null ) cursor.close();
        }
    }

    /**
     * Loads the page's strokes, drops type-2 strokes, runs recognition in the preferred language
     * and stores the plain-text result for that page id. A failure during recognition or storage
     * is printed and leaves the stored text unchanged.
     */
    private void updateTranscribeContents(final Context context, final long id) {
        final NNPage p = NoteStore.Pages.getPage(context.getContentResolver(), id);
        final ArrayList<NNStroke> ss = p.getStrokes();
        final ArrayList<NNStroke> ss_noHightlight = new ArrayList<NNStroke>();

        // Skip highlighter strokes (type 2)
        for (NNStroke strokes : ss) {
            if (strokes.type != 2)
                ss_noHightlight.add(strokes);
        }

        try {
            // The recognition language is read from preferences on every call, so a language
            // change applies on the next share.
            final HwrResult result = HwrCtrl.getInstance().analyzeSync(context, PrefHelper.getInstance(context).getHwrUsingLang(), ss_noHightlight);
            String resultText = result.getResultPlainText();
            NoteStore.Transcribe.updateTranscribeContents(context.getContentResolver(), id, resultText);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /* (non-Javadoc)
    * @see kr.dravevel.moleskinenote.ctrl.AbsSharePagesAsyncTask#onPostExecute(java.util.ArrayList)
    */
    @Override
    protected void onPostExecute(ArrayList<Uri> result) {
        // Builds a label such as "ShareTextPagesAsyncTask;<lang>;isAll:false;", with the connected
        // device appended only when one is connected.
        String label = "";
        label += ShareTextPagesAsyncTask.class.getSimpleName() + ";";
        label += PrefHelper.getInstance(this.getContext()).getHwrUsingLang() + ";";
        label += "isAll:" + false + ";";
        if(ServiceBindingHelper.isDeviceConnected()) {
            label += ServiceBindingHelper.getConnectedDevice();
        }
        Map<String, String> eventparams = new HashMap<String, String>();
        eventparams.put("TranscribeRun", label);
        FlurryAgent.logEvent("Transcribe", eventparams);

        // Called after logging, so the event is recorded before the superclass handles the result.
        super.onPostExecute(result);
    }

}
