package kr.dravevel.moleskinenote.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.dravevel.sdk.util.NLog;

/**
 * The voice memo files. A recording is named after the time it started, in milliseconds, followed
 * by "_" (e.g. 1469000000000_123.m4a), so its start time comes from its name and its end time from
 * its duration.
 */
public class FileCtrl {

	private static final String AUDIO_DIR = "audio";

	/**
	 * The folder the recordings are kept in, created when missing: "audio" in the app's external
	 * files folder, or in its internal files folder when there is no external storage.
	 */
	public static File getAudioFile(Context context) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, AUDIO_DIR);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * {start, end} of the recording in milliseconds.
	 */
	public static long[] getTime(File file, Context context) {
		long start = getStartTime(file);
		return new long[] { start, start + getTimeGap(file, context) };
	}

	/**
	 * The start time written in the file's name; the file's last change when the name holds none.
	 */
	public static long getStartTime(File file) {
		String name = file.getName();
		int end = name.indexOf('_');
		if (end < 0) {
			end = name.lastIndexOf('.') >= 0 ? name.lastIndexOf('.') : name.length();
		}
		try {
			return Long.parseLong(name.substring(0, end));
		} catch (NumberFormatException e) {
			return file.lastModified();
		}
	}

	/**
	 * The recording's duration in milliseconds, 0 when it can't be read.
	 */
	public static long getTimeGap(File file, Context context) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (RuntimeException e) {
			NLog.e("[FileCtrl] no duration for " + file, e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing left to free
			}
		}
	}

	/**
	 * The file of the recording that was running at the time (ms), or null.
	 */
	public static File getFilewithlong(List<AudioFile> audioFiles, long time, Context context) {
		for (AudioFile audioFile : audioFiles) {
			long[] range = getTime(audioFile.getFile(), context);
			if (range[0] <= time && time <= range[1]) {
				return audioFile.getFile();
			}
		}
		return null;
	}

	/**
	 * The time (ms) as date and time of day, e.g. "2016/07/20 14:05:09".
	 */
	public static String longToDate(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * A duration in milliseconds as "h:mm:ss", e.g. 3725000 gives "1:02:05".
	 */
	public static String secToTimeFormat(long millis) {
		long seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
