/*
 * Renders the selected pages into PDF files of at most 30 pages each in the share cache directory,
 * and returns their file URIs. getStreamUris walks the page cursor and draws each page bitmap,
 * stretched by drawPage, onto a PDF page sized from PageSizeProvider. After every 30th page and
 * after the last page, it writes the open PdfDocument to a file and starts a fresh one. File names
 * carry the first and last page number of each file. For digital notebook pages this range is the
 * running minimum and maximum, because those rows are sorted by copy date. A write failure or any
 * other exception makes the whole call return null.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.sdk.util.NLog;

/**
 * Task enabling sharing of Note Pages(not Notebook) as PDF files.
 */
public class SharePdfBulkPagesAsyncTask extends AbsSharePagesAsyncTask {

    /**
     * Set only by the constructor. It selects the sort column and how each file's page range is
     * tracked.
     */
    private boolean mIsDigitalNotebookPages = false;

    /**
     * Exports a specified set of Note Pages as PDFs.
     *
     * @param context                context supporting this operation.
     * @param notebookName           name of notebook containing pages to share.
     * @param pageIds                ids of pages to share.
     * @param appPackageName         package name of the app to share with.
     * @param isDigitalNotebookPages if the pages are digital notebook pages
     */
    public SharePdfBulkPagesAsyncTask(Context context, String notebookName, long[] pageIds, String appPackageName, boolean isDigitalNotebookPages) {
        super(context, notebookName, pageIds, appPackageName);
        mIsDigitalNotebookPages = isDigitalNotebookPages;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected ArrayList<Uri> getStreamUris(Context context) {
        final ArrayList<Uri> streamUris = new ArrayList<Uri>();

        final ContentResolver res = context.getContentResolver();
        final String notebookName = getNotebookName();
        final boolean isDigitalNotebook = mIsDigitalNotebookPages;
        final String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());

        final Uri uri = NoteStore.Pages.getContentUri();
        final String[] proj = new String[]{
                "_id",
                "page_number",
                "notebook_type",
                "date_modified",
        };
        String selection = NoteStore.makeWhereInClause("pages._id", getPageIds());
        // Digital notebook pages are ordered by date_copy, so their page numbers can arrive out of
        // order.
        final String sortOrder = mIsDigitalNotebookPages ? "date_copy" : "page_number";

        Cursor c = null;
        PdfDocument document = null;
        try {
            c = res.query(uri, proj, selection, null, sortOrder);
            Log.e("++TestPDF++", "queried pages: " + c.getCount());
            // PdfDocument exists only from KitKat. On older versions the loop is skipped and an
            // empty list is returned.
            if (c != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The first document is created here. Each later one is created lazily at the top
                // of the loop after the previous file has been written and closed.
                document = new PdfDocument();
                int documentIndex = 0;
                int totalPageCount = c.getCount();
                // Starting near the integer maximum lets the first Math.min take the real page
                // number.
                int startPageNo = Integer.MAX_VALUE - 1;
                int lastPageNo = 0;
                int startPageOfNewDocument = 0;

                // Set after each file is written, so the next row resets the range and records the
                // first page of the new file.
                boolean isCreatedNewDocument = false;

                while (c.moveToNext()) {
                    Canvas canvas = null;
                    if(document == null) {
                        document = new PdfDocument();
                    }

                    final long pageId = c.getLong(c.getColumnIndexOrThrow("_id"));
                    final int notebookType = c.getInt(c.getColumnIndexOrThrow("notebook_type"));
                    final int pageNumber = c.getInt(c.getColumnIndexOrThrow("page_number"));

                    if (isDigitalNotebook) {
                        // Because rows are not in page order here, the range is the running
                        // minimum and maximum over the pages of the current file.
                        if (isCreatedNewDocument) {
                            startPageNo = pageNumber;
                            lastPageNo = pageNumber;
                        }
                        startPageNo = Math.min(startPageNo, pageNumber);
                        lastPageNo = Math.max(lastPageNo, pageNumber);
                    } else {
                        // Non-digital rows arrive in page order. The very first row sets both
                        // bounds, and each later row only moves the last page forward. Because
                        // documentIndex counts across files, startPageNo stays the first page of
                        // the first file.
                        if (documentIndex == 0) {
                            lastPageNo = pageNumber;
                            startPageNo = pageNumber;
                        } else{
                            lastPageNo = pageNumber;
                        }
                    }

                    if(isCreatedNewDocument) {
                        // Keeps the first page of every file after the first one, for use in that
                        // file's name.
                        startPageOfNewDocument = pageNumber;
                        isCreatedNewDocument = false;
                    }

                    NLog.d("[SharePdfBulkPagesAsyncTask]  totalCount : " + totalPageCount + "  processed page Count : " + documentIndex);
                    float widthf = PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
                    float heightf = PageSizeProvider.getInstance().getHeight(notebookType, pageNumber);

                    // Dividing by the constant scales the page size up. For example, a width of
                    // 100 becomes 672 PDF points.
                    widthf = widthf / 0.14880952f;
                    heightf = heightf / 0.14880952f;

                    String bitmapPath = ImageLoaderUtils.makeNotePageRenderingPath(
                            mContext,
                            notebookType,
                            pageNumber,
                            pageId,
                            2048,
                            2048,
                            false
                    );

                    Bitmap bmp = ImageLoader.getInstance().loadImageSync(bitmapPath);

                    // The cast drops the fraction, so a size of 672.9 becomes 672.
                    int width = (int) widthf;
                    int height = (int) heightf;
                    NLog.d("widthf=" + width + " heightf=" + height);
                    // The PDF page number is the note's page number, not its position in the file.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageNumber).create();
                    PdfDocument.Page page = document.startPage(pageInfo);
                    try {
                        canvas = page.getCanvas();
                        drawPage(canvas, bmp, width, height);
                    } finally {
                        // An open page would make close() throw.
                        document.finishPage(page);
                    }
                    documentIndex++;
                    // Every 30 pages, and after the last page, are written out as a separate PDF file.
                    if(documentIndex%30 == 0 || documentIndex == totalPageCount){
                        isCreatedNewDocument = true;

                        final String dir = ShareAsyncTaskFactory.getCacheDirectory(mContext);
                        final String fileName;
                        // Fewer than 30 pages always fit in a single file, named from the tracked
                        // first and last page.
                        if (totalPageCount < 30) {
                            fileName = ShareAsyncTaskFactory.getFilename(notebookName, startPageNo, lastPageNo, date)+".pdf";
                        } else {
                            // Only the first 30-page file uses the overall start page. Later files
                            // start at the page recorded after the previous write, except digital
                            // notebook files, which use their own tracked range.
                            if(documentIndex > 30 && !isDigitalNotebook) {
                                // For 65 non-digital pages numbered 1 to 65, the files are named
                                // for 1–30, then 31–60 and 61–65. The first name uses startPageNo,
                                // and the later names use startPageOfNewDocument.
                                fileName = ShareAsyncTaskFactory.getFilename(notebookName, startPageOfNewDocument, lastPageNo, date)+".pdf";
                            } else {
                                fileName = ShareAsyncTaskFactory.getFilename(notebookName, startPageNo, lastPageNo, date)+".pdf";
                            }
                        }
                        final String path = dir + File.separator + fileName;
                        File pdfFile = new File(path);
                        try {
                            NLog.d("writing pdf file " + pdfFile.getAbsolutePath());
                            // try-with-resources closes the stream before the URI is built, so the
                            // file is fully written when it is shared.
                            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                                document.writeTo(out);
                            }
                            Uri streamUri = Uri.fromFile(new File(path));
                            if (streamUri != null) {
                                streamUris.add(streamUri);
                            }
                        } catch (IOException e) {
                            NLog.e("failed writing pdf file", e);
                            // A failed write discards every URI gathered so far, and the finally
                            // block still closes the document.
                            return null;
                        } finally {
                            // Nulling the document after closing makes the next row create a fresh
                            // one and keeps the outer finally from closing it twice.
                            if(document != null) {
                                document.close();
                                document = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception also makes the whole call return null instead of a partial list.
            return null;
        } finally {
            // Closes a document that is still open if the loop ended early through an exception.
            if (document != null) {
                document.close();
            }
            if (c != null) {
                c.close();
            }
        }
        return streamUris;
    }

    /**
     * Stretches the whole bitmap onto a width by height area from the origin, without keeping its
     * aspect ratio, and draws with no paint.
     */
    private void drawPage(Canvas canvas, Bitmap bmp, int width, int height) {
        Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(bmp, src, dst, null);
    }

    /**
     * Collects the page's strokes from the provider into an array. An interrupted read is printed
     * and gives an empty array.
     */
    private NNStroke[] getStrokesForPage(long pageId) {
        NNStroke[] records;
        final ContentResolver cr = mContext.getContentResolver();
        try {
            ArrayList<NNStroke> strokes = NoteStore.Strokes.getStrokes(cr, pageId);
            records = strokes.toArray(new NNStroke[strokes.size()]);
        } catch (InterruptedException e) {
            e.printStackTrace();
            records = new NNStroke[0];
        }
        return records;
    }

    @Override
    protected String getMimeType() {
        return "application/pdf";
    }
}
