/*
 * Exports whole notebooks as PDF files and then opens a share intent aimed at one app package.
 * onPreExecute shows a cancelable spinner and keeps the screen on. doInBackground calls
 * getStreamUriList for each notebook id and joins the URIs. getStreamUriList reads the notebook's
 * name and type, then draws every page bitmap onto PDF pages and writes a file after every 30
 * pages and after the last one. onPostExecute or onCancelled, whichever AsyncTask runs, dismisses
 * the dialog and clears the screen flag. onPostExecute then sends the files or shows a failure
 * toast.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.sdk.util.NLog;

/**
 * Task enabling sharing of whole Notebooks as PDF files.
 * <p>Shows a cancelable progress dialog while the files are written.
 */
public class SharePdfNotebooksAsyncTask extends AsyncTask<Void, Void, ArrayList<Uri>> {

    /**
     * Used for the dialog, the window flags, content queries, the cache directory and starting the
     * share activity.
     */
    protected Activity mActivity;
    /**
     * Created in onPreExecute and dismissed and nulled in either onPostExecute or onCancelled.
     */
    private ProgressDialog mSpinnerDialog;

    private long[] mNotebookIds = null;
    private String mPackageName = null;

    /**
     * Exports the specified Notebooks as PDFs.
     *
     * @param activity       Activity supporting this operation.
     * @param notebookIds    ids of notebooks to share.
     * @param appPackageName package name of the app to share with.
     */
    public SharePdfNotebooksAsyncTask(Activity activity, long[] notebookIds, String appPackageName) {
        mActivity = activity;
        mPackageName = appPackageName;
        mNotebookIds = notebookIds;
    }

    @Override
    protected void onPreExecute() {
        mSpinnerDialog = new ProgressDialog(mActivity);
        mSpinnerDialog.setCancelable(true);
        mSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSpinnerDialog.setMessage(mActivity.getString(R.string.plz_wait));
        mSpinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the background thread, and AsyncTask then calls
                // onCancelled instead of onPostExecute.
                cancel(true);
            }
        });
        // The flag stays set for the whole export and is cleared on both completion paths.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSpinnerDialog.show();
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... params) {
        final ArrayList<Uri> streamUris = new ArrayList<Uri>();
        // One date is shared by every notebook's files in this run.
        final String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        for (long notebookId : mNotebookIds) {
            ArrayList<Uri> uriList = getStreamUriList(notebookId, date);
            // A notebook whose write failed returns null and adds nothing, while the other
            // notebooks are still exported.
            if (uriList != null && !uriList.isEmpty()) {
                streamUris.addAll(uriList);
            }
        }
        return streamUris;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> uriList) {
        mSpinnerDialog.dismiss();
        mSpinnerDialog = null;
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An empty or null list shows the failure toast and no intent.
        if (uriList != null && uriList.size() != 0) {
            Intent intent = new Intent();
            // Two or more files go as a list with ACTION_SEND_MULTIPLE. A single file goes as one
            // stream with ACTION_SEND.
            if (uriList.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            } else {
                intent.setAction(Intent.ACTION_SEND);
                // use the first one only
                intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }
            intent.setType("application/pdf");
            // setPackage restricts the intent to the given app.
            intent.setPackage(mPackageName);
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, R.string.share_file_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        // Runs on the UI thread after cancel, in place of onPostExecute, so no share intent is
        // started.
        super.onCancelled();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSpinnerDialog.dismiss();
        mSpinnerDialog = null;
    }

    private ArrayList<Uri> getStreamUriList(long notebookId, String date) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();

        String notebookName = null;
        int type = 0;
        Cursor c = null;
        try {
            c = getNotebookCursor(notebookId);
            // If the notebook row is missing, the name stays null and the type stays 0.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                notebookName = c.getString(c.getColumnIndexOrThrow("_name"));
                type = c.getInt(c.getColumnIndexOrThrow("_type"));
            }
        } finally {
            if (c != null) c.close();
        }

        // An empty name falls back to the type as text; for example, type 0 gives "0".
        if (TextUtils.isEmpty(notebookName)) notebookName = "" + type;

        final Uri uri = NoteStore.Pages.getContentUri();
        final String selection = "notebook_id=" + notebookId;
        // Type 0 notebooks sort their pages by date_copy, and all others by page_number.
        final String sortOrder = type == 0 ? "date_copy" : "page_number";

        Cursor mCursor = null;
        PdfDocument document = null;
        try {
            // A null projection returns every column, including the three read below.
            mCursor = mActivity.getContentResolver().query(uri, null, selection, null, sortOrder);
            // Before KitKat the export is skipped and an empty list is returned.
            if (mCursor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                int documentIndex = 0;
                // startPageIdx stays 0 here, so file names differ only by the numeric suffix added
                // when a notebook has 30 or more pages.
                int startPageIdx = 0;

                int totalCount = mCursor.getCount();

                document = new PdfDocument();
                while (mCursor.moveToNext()) {
                    Canvas canvas = null;
                    if(document == null) {
                        document = new PdfDocument();
                    }
                    NLog.d("[SharePdfNotebookAsyncTask]  page Count : " + documentIndex + "  note Count : " + startPageIdx);
                    final long pageId = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
                    final int notebookType = mCursor.getInt(mCursor.getColumnIndexOrThrow("notebook_type"));
                    final int pageNumber = mCursor.getInt(mCursor.getColumnIndexOrThrow("page_number"));

                    NLog.d("[SharePdfNotebookAsyncTask]  totalCount : " + totalCount + "  processed page Count : " + documentIndex);
                    float widthf = PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
                    float heightf = PageSizeProvider.getInstance().getHeight(notebookType, pageNumber);

                    // Dividing by the constant scales the page size up. For example, a height of
                    // 100 becomes 672 PDF points.
                    widthf = widthf / 0.14880952f;
                    heightf = heightf / 0.14880952f;

                    String bitmapPath = ImageLoaderUtils.makeNotePageRenderingPath(
                            mActivity,
                            notebookType,
                            pageNumber,
                            pageId,
                            2048,
                            2048,
                            false
                    );
                    Bitmap bmp = ImageLoader.getInstance().loadImageSync(bitmapPath);
                    // The cast drops any fraction of the scaled size.
                    int width = (int) widthf;
                    int height = (int) heightf;
                    NLog.d("widthf=" + width + " heightf=" + height);
                    // The PDF page number is the note's page number.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageNumber).create();
                    PdfDocument.Page page = document.startPage(pageInfo);
                    try {
                        canvas = page.getCanvas();

                        // Any page whose finishPage has run stays in the open document until the
                        // next write.
                        drawPage(canvas, bmp, width, height);
                    } finally {
                        // An open page would make close() throw.
                        document.finishPage(page);
                    }
                    documentIndex++;

                    // Every 30 pages, and after the last page, are written out as a separate PDF file.
                    if(documentIndex%30 == 0 || documentIndex == totalCount) {
                        final String dir = ShareAsyncTaskFactory.getCacheDirectory(mActivity);
                        final String fileName;
                        // Under 30 pages there is one file with no suffix.
                        if (totalCount < 30) {
                            fileName = ShareAsyncTaskFactory.getFilename(notebookName, startPageIdx, 0, date)+".pdf";
                        } else {
                            // Continuing the example, the writes at 30 and 60 get suffixes 1 and 2
                            // from documentIndex / 30. The final write at 65 gets 65 / 30 + 1 = 3.
                            // A total of exactly 60 ends on a multiple and gets suffix 2.
                            if ((documentIndex % 30) == 0) {
                                fileName = ShareAsyncTaskFactory.getFilename(notebookName, startPageIdx, 0, date) +"_" + (documentIndex / 30) +".pdf";
                            } else {
                                fileName = ShareAsyncTaskFactory.getFilename(notebookName, startPageIdx, 0, date) +"_" + ((documentIndex / 30) + 1) +".pdf";
                            }
                        }

                        final String path = dir + File.separator + fileName;
                        File pdfFile = new File(path);
                        try {
                            NLog.d("writing pdf file " + pdfFile.getAbsolutePath());
                            // try-with-resources closes the stream before the URI is built.
                            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                                document.writeTo(out);
                            }
                            Uri streamUri = Uri.fromFile(new File(path));
                            if (streamUri != null) {
                                uriList.add(streamUri);
                            }
                        } catch (IOException e) {
                            NLog.e("failed writing pdf file", e);
                            // Returns null for this notebook only, and doInBackground skips it.
                            // The finally blocks still close the document and the cursor.
                            return null;
                        } finally {
                            if(document != null) {
                                // Nulling the document makes the next row create a fresh one and
                                // keeps the outer finally from closing it twice.
                                document.close();
                                document = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Other exceptions are printed, and the URIs written before the failure are still
            // returned.
            e.printStackTrace();
        } finally {
            if (mCursor != null) mCursor.close();
            if (document != null) document.close();
        }
        return uriList;
    }

    /**
     * Stretches the whole bitmap onto a width by height area from the origin, without keeping its
     * aspect ratio.
     */
    private void drawPage(Canvas canvas, Bitmap bmp, int width, int height) {
        Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(bmp, src, dst, null);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    private Cursor getNotebookCursor(final long notebookId) {
        final Uri uri = NoteStore.Notebooks.getContentUri(notebookId);
        return mActivity.getContentResolver().query(uri, null, null, null, null);
    }

    /**
     * Collects the page's strokes into an array. An interrupted read is printed and gives an empty
     * array.
     */
    private NNStroke[] getStrokesForPage(long pageId) {
        NNStroke[] records;
        final ContentResolver cr = mActivity.getContentResolver();
        try {
            ArrayList<NNStroke> strokes = NoteStore.Strokes.getStrokes(cr, pageId);
            records = strokes.toArray(new NNStroke[strokes.size()]);
        } catch (InterruptedException e) {
            e.printStackTrace();
            records = new NNStroke[0];
        }
        return records;
    }
}
