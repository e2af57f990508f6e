/*
 * Writes the selected note pages as PNG or SVG files into the share cache directory and returns
 * their file URIs for the base class to share. getStreamUris queries the pages by id in
 * page_number order and, for each row, builds one file in the format chosen by getMimeType. Pages
 * whose file could not be written are left out of the list. Autosave forces SVG; otherwise the
 * base class's MIME type decides, and anything other than PNG falls back to SVG.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adobe.creativesdk.foundation.storage.AdobeAssetMimeTypes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.SVGUtils;

public class ShareAdobePagesAsyncTask extends AbsShareAdobePagesAsyncTask {
	
	/**
	 * Set once in the constructor and read only by getMimeType.
	 */
	Boolean m_bIsAutoSave = false;

	public ShareAdobePagesAsyncTask(Context context, String notebookName, long[] pageIds, boolean bIsAutoSave, boolean bShowDialog) {
		super(context, notebookName, pageIds, bShowDialog);
		
		m_bIsAutoSave = bIsAutoSave;
	}

	@Override
	protected ArrayList<Uri> getStreamUris(Context context) {
		ArrayList<Uri> streamUris = new ArrayList<Uri>();
		ContentResolver res = context.getContentResolver();
		String notebookName = this.getNotebookName();
		
		DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date = df.format(Calendar.getInstance().getTime());
		
		Uri uri = NoteStore.Pages.getContentUri();
		String[] proj = { "_id", "page_number", "notebook_type", "date_modified"};
		// Only the given page ids are selected. Ordering by page_number means the URIs follow page
		// order, not the order of the pageIds array.
		String selection = NoteStore.makeWhereInClause("pages._id", this.getPageIds());
		String sortOrder = "page_number";
		String shareOption = this.getMimeType();
		
		Cursor c = null;
		try {
			c = res.query(uri, proj, selection, null, sortOrder);
			if (c != null) {
				while(c.moveToNext()) {
					Uri streamUri;
					// The comparison ignores case, so "IMAGE/PNG" also selects PNG.
					if(shareOption.equalsIgnoreCase(AdobeAssetMimeTypes.MIMETYPE_PNG.getMimeType())) {
						streamUri = getStreamUri_PNG(c, notebookName, date);
					} else if(shareOption.equalsIgnoreCase("image/svg+xml")) {
						streamUri = getStreamUri_SVG(c, notebookName);
					} else {
						/** Default을 SVG로 설정 **/
						streamUri = getStreamUri_SVG(c, notebookName);
					}
					
					// A null URI means writing that page failed, so the page is skipped.
					if (streamUri != null) {
						streamUris.add(streamUri);
					}
				} // while
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return streamUris;
	}

	private Uri getStreamUri_PNG(Cursor c, String notebookName, String date) {
		long pageId = c.getLong(c.getColumnIndexOrThrow("_id"));
		int pageNo = c.getInt(c.getColumnIndexOrThrow("page_number"));
		int type = c.getInt(c.getColumnIndexOrThrow("notebook_type"));
		// Passing 0 as pageNum yields names such as "My_Note_p3_" plus a timestamp for notebook
		// "My Note", page 3.
		String filename = ShareAsyncTaskFactory.getAdobeCCFilename(notebookName, pageNo, 0)+".png";
		String path;
		
		int nShareBGOption = PrefHelper.getInstance(mContext).getShareBGOption();
		// A share background option above 0 renders with the boolean set to true, passing 0 when
		// the option is 2 and -1 for any other positive value. An option of 0 or less renders
		// without it.
		if (nShareBGOption > 0)
		{
			path = ImageLoaderUtils.makeNotePageRenderingPath(mContext, type, pageNo, pageId, 2048, 2048, true,
					(nShareBGOption == 2) ? 0 : -1);				
		}
		else
		{
			path = ImageLoaderUtils.makeNotePageRenderingPath(mContext, type, pageNo, pageId, 2048, 2048, false);
		}
		
		// This is a blocking load, acceptable because the task runs on a background thread.
		Bitmap bmp = ImageLoader.getInstance().loadImageSync(path);
		
		Uri uri = null;
		
		File f = new File(ShareAsyncTaskFactory.getCacheDirectory(mContext), filename);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			if (bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, out)) {
				// The URI is set only when compression reports success, so a failed write leaves
				// it null.
				uri = Uri.fromFile(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return uri;
	}

	private Uri getStreamUri_SVG(Cursor c, String notebookName) {
		long pageId = c.getLong(c.getColumnIndexOrThrow("_id"));
		int pageNo = c.getInt(c.getColumnIndexOrThrow("page_number"));
		String filePath = ShareAsyncTaskFactory.getCacheDirectory(mContext);
		String filename = ShareAsyncTaskFactory.getAdobeCCFilename(notebookName, pageNo, 0)+".svg";
		NNStroke[] strokes = getStrokesForPage(pageId);
		Uri uri = null;
		try {
			// An IOException from the export leaves uri null, so getStreamUris drops the page.
			File f = SVGUtils.exportSVG(strokes, filePath, filename);
			uri = Uri.fromFile(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return uri;
	}
	
	private NNStroke[] getStrokesForPage(long id) {
		ContentResolver cr = mContext.getContentResolver();
		NNStroke[] strokes;
		try {
			ArrayList<NNStroke> pageStrokes = NoteStore.Strokes.getStrokes(cr, id);
			strokes = pageStrokes.toArray(new NNStroke[pageStrokes.size()]);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// If loading is interrupted, an empty stroke array is used and the page is exported
			// with no strokes.
			strokes = new NNStroke[0];
		}
		
		return strokes;
	}
	
	@Override
	protected String getMimeType() {
		// Autosave always exports SVG, whatever the base class would choose.
		return m_bIsAutoSave ? "image/svg+xml" : super.getMimeType();
	}
}
