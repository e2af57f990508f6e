/*
 * Renders one notebook page to a 720x1280 PNG in the Evernote settings folder and wraps it as an
 * Evernote Resource, either inside a new Note whose ENML content embeds it or on its own. Both
 * public builders call getBitmapFile, which renders through InstantRenderer and writes with
 * BitmapToFile. They then hash the file with EvernoteUtil.hash so the media tag can reference the
 * image. When no file is written they return an empty Note or Resource. deletTempImageFile removes
 * the written files from the same folder.
 */
package kr.dravevel.evernote;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.util.Log;

import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.NeoNoteApplication;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.InstantRenderer;
import kr.dravevel.sdk.util.NLog;

public class EvernoteWithImage {
	
	private static String TAG 			= "[EvernoteWithImage]";
	
	/**
	 * Any exception inside the try block is only logged, and the partly filled Note built up to
	 * that point is still returned.
	 */
	public static Note UpdateNoteImage(int Notetype, int Pagenumber, long pageId){

		
		File mfile = getBitmapFile(Notetype, Pagenumber, pageId);
		if (mfile == null) {
			return new Note();
		}
		Log.d(TAG, TAG+"Create resource NoteID = " +Notetype +" PageID = " 
				+ Pagenumber +", file size=" + mfile.length());
		String filePath = mfile.getPath();
		Note note = new Note();

		try {

			InputStream in = new BufferedInputStream(new FileInputStream(filePath));
			// The hash is read from a separate stream that is closed right away, while FileData is
			// given the File itself.
			final FileData data = new FileData(EvernoteUtil.hash(in), new File(filePath));
			in.close();
			
			// create a new Resource
			Resource resource = new Resource();
			resource.setData(data);
			resource.setMime("image/png");
			ResourceAttributes attributes = new ResourceAttributes();
			attributes.setFileName("neonoteimage.png");
			resource.setAttributes(attributes);
			
			note.setTitle("Android test note");
			// Add resource to the note
			note.addToResources(resource);

			// The en-media tag is built from the resource's data and mime type, so both must be
			// set before this call, and the resource must also be in the note for the tag to
			// resolve.
			String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>"
					+ EvernoteUtil.createEnMediaTag(resource) + "</en-note>";
			String temp = EvernoteUtil.createEnMediaTag(resource);
			
			Log.d(TAG, TAG+"length" + temp.length() +" mediatag hash=" +temp);
			
			note.setContent(content);
			Log.d(TAG, TAG+ Pagenumber +"resource making success");
		} catch (Exception e) {
			Log.d(TAG, TAG+ Pagenumber + "resource making fail");
		}
		return note;
	}
		/**
		 * Builds the same Resource as UpdateNoteImage, with the same data, mime type and file
		 * name, but without a Note; an empty Resource comes back when no file was written.
		 */
		public static Resource UpdateResourceImage(int Notetype, int Pagenumber, long pageId){

			Log.d(TAG, TAG +"update resource NoteID = " +Notetype +" Pagenumber = " + Pagenumber);
			File mfile = getBitmapFile(Notetype, Pagenumber, pageId);
			if (mfile == null) {
				return new Resource();
			}
			String filePath = mfile.getPath();

			Resource resource = new Resource();

			try {
				InputStream in = new BufferedInputStream(new FileInputStream(filePath));
				final FileData data = new FileData(EvernoteUtil.hash(in), new File(filePath));
				in.close();
				
				// create a new Resource
				resource.setData(data);
				resource.setMime("image/png");
				ResourceAttributes attributes = new ResourceAttributes();
				attributes.setFileName("neonoteimage.png");
				resource.setAttributes(attributes);
				
				Log.d(TAG, TAG+ "updating resource making success");
			} catch (Exception e) {
				Log.d(TAG, TAG+"updating resource making fail");

			}
		return resource;
	}
	
	/**
	 * The file name joins the two numbers with no separator and no extension: type 3, page 12
	 * gives "neonote312", and so does type 31, page 2, so those two share one file.
	 */
	private static File getBitmapFile(int noteType, int pageId_number, long pageDBId)
	{
		int viewWidth =720;
		int viewHeight = 1280;
		
		Bitmap mbmp = InstantRenderer.createPageBitmap(NeoNoteApplication.mAppContext, noteType, pageId_number, pageDBId, viewWidth,viewHeight);
		getStrokesForPage(pageDBId, pageId_number);
		
		String filename = "neonote" + noteType + pageId_number;
		String filePath 	= EvernoteSetting.getEvernoteFile(EvernoteSetting.context).getAbsolutePath();

		File file = BitmapToFile(mbmp, filePath,filename);
		return file;
	}
	/**
	 * Reads the strokes of the page row id through the content resolver; if interrupted it returns
	 * an empty array instead of null.
	 */
	private static NNStroke[] getStrokesForPage(long id, int num) {

		ContentResolver cr = EvernoteSetting.context.getContentResolver();
		ArrayList<NNStroke> strokes = new ArrayList<NNStroke>();
		NNStroke[] ResultStroke=null;
		try {
			strokes = NoteStore.Strokes.getStrokes(cr, id);
			ResultStroke=strokes.toArray(new NNStroke[strokes.size()]);
		} catch (InterruptedException e) {
			e.printStackTrace();
			ResultStroke = new NNStroke[0];
		} 
				
		return ResultStroke;

	}
	
	/**
	 * Creates the folder when missing and writes the PNG; the quality value does not matter for
	 * lossless PNG. A null bitmap still yields an empty file, while any exception returns null.
	 */
	private static File BitmapToFile(Bitmap bmp , String filepath ,String filename) {
		File mfile=null;
		try {
			File path = new File(filepath);
			if (!path.isDirectory()) {
				path.mkdirs();
			}

			String fullpath = filepath + "/"+ filename;

			NLog.d("BitmapToFile : " + fullpath);

			FileOutputStream out = new FileOutputStream(fullpath);
			try {
				if (bmp != null) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			} finally {
				out.close();
			}
			mfile = new File(fullpath);
		} catch (Exception e) {
			NLog.e("FileNotFoundException:", e);
		}
		return mfile;
	}
	
	/**
	 * Deletes only direct children; if the folder is missing, listFiles gives null, the loop
	 * throws, and the catch logs it.
	 */
	public static void deletTempImageFile() {

		String foldername	= EvernoteSetting.getEvernoteFile(EvernoteSetting.context).getAbsolutePath();
		File file = new File(foldername);
		
		File childFileList[] = file.listFiles();
		try
		{
			for(File childFile : childFileList)
			{
				childFile.delete();
			}
		}
		catch(Exception e)
		{
			NLog.e("[drawPdfBackground] EvernoteDeleteError maybe empty folder");
			e.printStackTrace();
		}
	}
}
