package kr.dravevel.moleskinenote.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.SVGUtils;

/**
 * Class to share SVG files.
 */
public class ShareSVGPagesAsyncTask extends AbsSharePagesAsyncTask {

    public ShareSVGPagesAsyncTask(Context context, String notebookName, long[] pageIds, String appPackageName) {
        super (context, notebookName, pageIds, appPackageName);
    }

    /**
     * Builds one SVG file per selected page, in page-number order. Pages whose export fails are
     * left out, so the list can be shorter than the page ids, and it is empty if the query returns
     * no cursor.
     */
    @Override
    protected ArrayList<Uri> getStreamUris(Context context) {
        ArrayList<Uri> streamUris = new ArrayList<Uri>();

        // Cache for access to DB
        ContentResolver res = context.getContentResolver();

        // Get the notebook name and the date
        String notebookName = this.getNotebookName();
        // The date is formatted once, as eight digits with the year first, so every file from one
        // share carries the same date.
        DateFormat df=new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date = df.format(Calendar.getInstance().getTime());

        Uri uri;
        String[] proj;
        String selection;
        String sortOrder;
        Cursor c = null;

        try {
            uri = NoteStore.Pages.getContentUri();
            proj = new String[]{"_id", "page_number", "notebook_type", "date_modified"};
            selection = NoteStore.makeWhereInClause("pages._id", this.getPageIds());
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
            // Closed in finally so the cursor is released even if an export throws an unchecked
            // exception.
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
     * @return  The URI to the corresponding SVG file, or null on failure
     */
    private Uri getStreamUri(Cursor c, String notebookName, String date){
        // Get the strokes for this page
        long pageId = c.getLong(c.getColumnIndexOrThrow("_id"));
        int pageNumber = c.getInt(c.getColumnIndexOrThrow("page_number"));
        String filePath = ShareAsyncTaskFactory.getCacheDirectory(mContext);
        String fileName = ShareAsyncTaskFactory.getFilename(notebookName, pageNumber, 0, date) + ".svg";

        NNStroke[] strokes = getStrokesForPage(pageId, pageNumber);

        Uri uri = null;
        try {
            //Creates the file containing the SVG of the strokes
            File createdFile = SVGUtils.exportSVG(strokes, filePath, fileName);
            uri = Uri.fromFile(createdFile);
        } catch (IOException e) {
            // The failure is only logged; the null result makes the caller skip this page.
            e.printStackTrace();
        }

        return uri;
    }



    /**
     * Gets a page's strokes
     * @param id The page's Id.
     * @param num The page's number.
     * @return An array with all the strokes of the page
     */
    private NNStroke[] getStrokesForPage(long id, int num){
        NNStroke[] strokes;
        ContentResolver cr = mContext.getContentResolver();
        try {
            ArrayList<NNStroke> pageStrokes = NoteStore.Strokes.getStrokes(cr, id);
            // An interrupted read yields an empty array, so the page still gets an SVG file, only
            // without strokes.
            strokes = pageStrokes.toArray(new NNStroke[pageStrokes.size()]);
        } catch (InterruptedException e) {
            e.printStackTrace();
            strokes = new NNStroke[0];
        }
        return strokes;

    }

    /* (non-Javadoc)
     * @see kr.dravevel.moleskinenote.ctrl.AbsSharePagesAsyncTask#getMimeType()
     */
    @Override
    protected String getMimeType() {
        return "image/svg+xml";
    }
}
