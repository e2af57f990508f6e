/*
 * Renders each selected note page to a bitmap through the image loader, writes it as a PNG file
 * into the share cache directory, and returns the file URIs. It fills the two hooks it overrides
 * from AbsSharePagesAsyncTask. getStreamUris queries the selected pages, and getStreamUri turns
 * one cursor row into one file. Pages whose image cannot be written are left out of the list.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;

/**
 * Task enabling sharing of Note Pages(not Notebook) as PNG image files.
 */
public class ShareImagePagesAsyncTask extends AbsSharePagesAsyncTask {

    public ShareImagePagesAsyncTask(Context context, String notebookName, long[] pageIds, String appPackageName) {
        super(context, notebookName, pageIds, appPackageName);
    }

    @Override
    protected ArrayList<Uri> getStreamUris(Context context) {
        final ArrayList<Uri> streamUris = new ArrayList<Uri>();

        final ContentResolver res = context.getContentResolver();
        final String notebookName = getNotebookName();
        // The date is formatted once per run, so every file written in this call carries the same
        // day stamp.
        final String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());

        final Uri uri = NoteStore.Pages.getContentUri();
        final String[] proj = new String[]{
                "_id",
                "page_number",
                "notebook_type",
                "date_modified",
        };
        // Only rows whose id is among the requested page ids are returned, sorted by page number
        // so the URIs come back in page order.
        String selection = NoteStore.makeWhereInClause("pages._id", getPageIds());
        final String sortOrder = "page_number";

        Cursor c = null;
        try {
            c = res.query(uri, proj, selection, null, sortOrder);
            // A null cursor yields an empty list.
            if (c != null) {
                while (c.moveToNext()) {
                    // A failed write returns null and is skipped, so the list can be shorter than
                    // the number of requested pages.
                    Uri u = getStreamUri(c, notebookName, date);
                    if (u != null) {
                        streamUris.add(u);
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if rendering a page throws.
            if (c != null) {
                c.close();
            }
        }

        return streamUris;
    }

    @Override
    protected String getMimeType() {
        return "image/png";
    }

    /**
     * Writes a note page as a PNG file to the share cache directory.
     *
     * @return a FileUri for written png file.
     * <code>null</code> if writing is unsuccessful.
     */
    private Uri getStreamUri(final Cursor c, final String notebookName, final String date) {
        final long pageId = c.getLong(c.getColumnIndexOrThrow("_id"));
        final int pageNumber = c.getInt(c.getColumnIndexOrThrow("page_number"));
        final int notebookType = c.getInt(c.getColumnIndexOrThrow("notebook_type"));
        // The name depends only on the notebook name, page number and date, with 0 as the second
        // page argument. Writing the same page again on the same day therefore replaces the
        // earlier file.
        final String fileName = ShareAsyncTaskFactory.getFilename(notebookName, pageNumber, 0, date) + ".png";

        int pageBackgroundOption = PrefHelper.getInstance(mContext).getShareBGOption();
        String bitmapPath;
        // A positive option uses the overload with true and a last argument of 0 when the option
        // is 2, or -1 for any other positive value such as 1. Zero or less uses the form with
        // false.
        if (pageBackgroundOption > 0) {
            bitmapPath = ImageLoaderUtils.makeNotePageRenderingPath(mContext,
                notebookType,
                pageNumber,
                pageId,
                2048,
                2048,
                true,
                pageBackgroundOption == 2 ? 0 : -1
            );
        } else {
            bitmapPath = ImageLoaderUtils.makeNotePageRenderingPath(mContext,
                notebookType,
                pageNumber,
                pageId,
                2048,
                2048,
                false);
        }
        // Loads synchronously and blocks the calling thread until the rendering, requested within
        // 2048 by 2048, is available.
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(bitmapPath);

        Uri u = null;
        FileOutputStream fos = null;
        final File f = new File(ShareAsyncTaskFactory.getCacheDirectory(mContext), fileName);
        try {
            fos = new FileOutputStream(f);
            // PNG is lossless, so Bitmap.compress ignores the quality value 0. A URI is only
            // produced when compress reports success.
            if (bmp.compress(Bitmap.CompressFormat.PNG, 0, fos)) {
                u = Uri.fromFile(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure to close the stream is only printed and does not change the URI already
            // chosen.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return u;
    }
}
