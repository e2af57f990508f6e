/*
 * Creates and starts page-sharing tasks, and supplies the file names and cache directory those
 * tasks write to. createShareAsyncTask maps a numeric share type to a task class. The execute
 * methods start tasks on the thread pool executor from Honeycomb on, so several shares can run at
 * once, and fall back to execute() on older systems. The filename helpers clean the notebook name
 * and append a page or page-range marker and a date.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.sdk.util.NLog;

public class ShareAsyncTaskFactory implements Constants {
	
	public static AbsSharePagesAsyncTask createShareAsyncTask(Context context, int type, String notebookName, long[] pageIds, String packageName, boolean bIsDigitalNotebookPage) {
		AbsSharePagesAsyncTask asyncTask = null;
		// The mapping is 1 to image, 4 to text, 2 to PDF and 8 to SVG. Any other type returns
		// null.
		if (type == 1) {			
			asyncTask = new ShareImagePagesAsyncTask(context, notebookName, pageIds, packageName);	
		}		
		else if (type == 4) {
			asyncTask = new ShareTextPagesAsyncTask(context, notebookName, pageIds, packageName);
		} 	
		else if (type == 2) {			
			asyncTask = new SharePdfBulkPagesAsyncTask(context, notebookName, pageIds, packageName, bIsDigitalNotebookPage);
		}
		else if (type == 8) {
			asyncTask = new ShareSVGPagesAsyncTask(context, notebookName, pageIds, packageName);
		}				
		return asyncTask;
	}
	
	public static void executePageShareTask(Context context, int type, String notebookName, long[] pageIds, String packageName, boolean bIsDigitalNotebookPage) {
		AbsSharePagesAsyncTask asyncTask;
		asyncTask = createShareAsyncTask(context, type, notebookName, pageIds, packageName, bIsDigitalNotebookPage);					

		// An unknown type only logs a warning and nothing runs.
		if (asyncTask == null) {
			NLog.w("Can't create Share Asynctask: " + notebookName + " to " + packageName);
		} else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, plain execute() runs tasks one after another. The thread pool
			// executor lets this share run beside others.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			asyncTask.execute(new Void[0]);
		}
	}
	
	public static void executePageShareTask(Context context, int type, String notebookName, long[] pageIds, String packageName) {
		executePageShareTask(context, type, notebookName, pageIds, packageName, false);
	}
	
	public static void executeAdobePageShareTask(Context context, String notebookName, long[] pageIds) {
		ShareAdobePagesAsyncTask asyncTask;
		// A user-started Adobe share is never autosave, and its dialog is shown.
		asyncTask = new ShareAdobePagesAsyncTask(context, notebookName, pageIds, false, true);					

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			asyncTask.execute(new Void[0]);
		}
	}
	
	public static void executeAdobePageShareTask(Context context, String notebookName, long[] pageIds, boolean bIsAutoSave) {
		ShareAdobePagesAsyncTask asyncTask;
		// This variant never shows the dialog.
		asyncTask = new ShareAdobePagesAsyncTask(context, notebookName, pageIds, bIsAutoSave, false);					

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			asyncTask.execute(new Void[0]);
		}
	}

	
	public static String getFilename(String notebookName, int sectionNum, int pageNum, String date) {
		StringBuilder sb = new StringBuilder();
		
		// Spaces and the characters / ? % * : | " < > . become underscores, so "My Note.v2"
		// becomes "My_Note_v2".
		String regEx = "[ /?%*:|\"<>.]";
		String converted = notebookName.replaceAll(regEx,"_");
		sb.append(converted);
		sb.append("_");
		
		// A section number of 0 or less adds no page marker. Otherwise getFilename("A", 3, 5, "D")
		// gives "A_pp3-5_D", while pageNum 0 or 3 gives "A_p3_D".
		if (sectionNum > 0) {
			if (pageNum > 0 && sectionNum != pageNum) {
				sb.append("pp");
				sb.append(sectionNum);
				sb.append("-");
				sb.append(pageNum);
			} else {
				sb.append("p");
				sb.append(sectionNum);	
			}
			sb.append("_");
		}
			
		sb.append(date);

		return sb.toString();
	}
	
	public static String getAdobeCCFilename(String notebookName, int sectionNum, int pageNum) {
		StringBuilder sb = new StringBuilder();
		
		String regEx = "[ /?%*:|\"<>.]";
		String converted = notebookName.replaceAll(regEx,"_");
		sb.append(converted);
		sb.append("_");
		
		// The timestamp runs to the second in the default locale. "hh" is the 12-hour hour field.
		DateFormat df = new SimpleDateFormat("yyyyMMdd_hhmmss", Locale.getDefault());
		String date = df.format(Calendar.getInstance().getTime());
		
		if (sectionNum > 0) {
			if (pageNum > 0 && sectionNum != pageNum) {
				sb.append("pp");
				sb.append(sectionNum);
				sb.append("-");
				sb.append(pageNum);
			} else {
				sb.append("p");
				sb.append(sectionNum);	
			}
			sb.append("_");
		}
			
		sb.append(date);

		return sb.toString();
	}
	
	public static String getCacheDirectory(Context context) {		
		// Share files are written to the app's external cache directory, or to the internal
		// cache directory when external storage is unavailable.
		java.io.File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}
	
}
