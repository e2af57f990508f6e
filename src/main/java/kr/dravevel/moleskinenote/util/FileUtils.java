package kr.dravevel.moleskinenote.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import kr.dravevel.sdk.util.NLog;

/**
 * File helpers. "Internal storage" is the app's files directory, where the notebook resources
 * live: nproj files, covers and the page background images. A background image is named
 * note_NNNN_P.jpg for notebook type NNNN (four digits at least) and page P; page 0 is the
 * notebook's common background, used for every page that has no image of its own.
 */
public class FileUtils {

	private static final int BUFFER_SIZE = 8192;

	private static final String NOTE_IMAGE_FORMAT = "note_%04d_%d.jpg";

	/**
	 * Copies src over dst, creating dst's folder. Returns false if anything fails.
	 */
	public static boolean copyFile(File src, File dst) {
		if (src == null || dst == null || !src.isFile()) {
			return false;
		}
		File parent = dst.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			return copyStream(in, dst);
		} catch (IOException e) {
			NLog.e("[FileUtils] copyFile " + src + " -> " + dst, e);
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	private static boolean copyStream(InputStream in, File dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * Copies src into internal storage under the given name.
	 */
	public static boolean copyFileInternalStorage(Context context, File src, String name) {
		return copyFile(src, new File(context.getFilesDir(), name));
	}

	/**
	 * Copies the background images bundled in the assets folder of that name (e.g. "note_701") into
	 * internal storage. Returns true only when the folder holds files and all of them were copied.
	 */
	public static boolean copyNoteBackground(Context context, String name) {
		AssetManager assets = context.getAssets();
		String[] files;
		try {
			files = assets.list(name);
		} catch (IOException e) {
			NLog.e("[FileUtils] copyNoteBackground list " + name, e);
			return false;
		}
		if (files == null || files.length == 0) {
			NLog.d("[FileUtils] copyNoteBackground no assets for " + name);
			return false;
		}
		boolean result = true;
		for (String file : files) {
			InputStream in = null;
			try {
				in = assets.open(name + "/" + file);
				copyStream(in, new File(context.getFilesDir(), file));
			} catch (IOException e) {
				NLog.e("[FileUtils] copyNoteBackground " + file, e);
				result = false;
			} finally {
				closeQuietly(in);
			}
		}
		return result;
	}

	/**
	 * Deletes the folder at path with everything in it, or the file at path.
	 */
	public static boolean deleteDir(String path) {
		return path != null && deleteDirectory(new File(path));
	}

	/**
	 * Deletes the folder with everything in it, or the file. True if nothing is left.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return dir.delete();
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return f.isFile() && f.delete();
	}

	/**
	 * The file of that name in internal storage, or null when it doesn't exist.
	 */
	public static File findFileInternalStorage(Context context, String name) {
		File f = new File(context.getFilesDir(), name);
		return f.isFile() ? f : null;
	}

	/**
	 * An open stream on the file of that name in internal storage, or null when it doesn't exist.
	 */
	public static InputStream getInputStreamInternal(Context context, String name) {
		File f = findFileInternalStorage(context, name);
		if (f == null) {
			return null;
		}
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * The background image of the page (see the class comment), falling back to the notebook's
	 * common background; null when neither is in internal storage.
	 */
	public static InputStream getNoteImageInputStream(Context context, int noteType, int pageNumber) {
		InputStream is = getInputStreamInternal(context, String.format(Locale.US, NOTE_IMAGE_FORMAT, noteType, pageNumber));
		if (is == null && pageNumber != 0) {
			is = getInputStreamInternal(context, String.format(Locale.US, NOTE_IMAGE_FORMAT, noteType, 0));
		}
		return is;
	}

	/**
	 * The app's own root folder for the files it writes (its files directory).
	 */
	public static String getRootFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
