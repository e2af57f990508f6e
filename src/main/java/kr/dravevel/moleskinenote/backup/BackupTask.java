/*
 * Base for the backup and restore steps, and home of the file layout they share. Each subclass
 * reports progress through notifyProgress, which turns a false answer from the listener into a
 * CanceledException that ends the step. The static helpers find or create the base folder on
 * external storage, its temp export root and its cover folder. They also build names for working
 * folders and audio files and clear the export root. NotebookInfo saves and loads notebook
 * metadata as an XML file, and ThicknessConverter maps pen thickness to and from a level index 0
 * to 4.
 */
package kr.dravevel.moleskinenote.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.moleskinenote.provider.NoteSQLiteHelper;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.FileUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class BackupTask<Param, Return> {
	
	public static final String TAG = "BackupTask";
	public static final String DEFAULT_BASE_DIRNAME = "dravevel";
	public static final String DEFAULT_ROOT_DIRNAME = "temp";
	public static final String ARCHIVE_FILE_POSTFIX = ".zip";
	
	public static final String NOTEBOOK_DIR_POSTFIX = ".note_store";
	public static final String NOTEBOOK_INFO_FILENAME = "NoteInfo.xml";
	
	public static final String PAGE_DIR_POSTFIX = ".page_store";
	public static final String PAGE_ROOT_DIRNAME = "Data";
	public static final String PAGE_DATA_FILENAME = "page.data";
	
	public static final String TAG_INFO_FILENAME = "Tag.xml";

	public static final String COVER_DIRNAME = "cover";
	
	public static final String AUDIO_ROOT_DIRNAME = "Audio";
	public static final String AUDIO_FILE_1_POSTFIX = ".wav";
	public static final String AUDIO_FILE_2_POSTFIX = ".m4a";
	public static final String AUDIO_INFO_FILE_POSTFIX = ".ameta";
	
	protected Context mContext;
	protected IBackupTaskListener mListener;
	
	public BackupTask(Context context, IBackupTaskListener callback) {
		mContext = context;
		mListener = callback;
	}
	
	/**
	 * Holder of notebook metadata that round-trips through NOTEBOOK_INFO_FILENAME; load fills its
	 * public fields directly.
	 */
	public static class NotebookInfo {
		public long createdDate;
		public long modifiedDate;
		public int notebookType;
		public String digitalNoteCover;
		public File digitalNoteCoverFile;  // notebookInfo 파일을 임포트할 때만 사용되는 변수
		public int digitalNoteType;
		public String notebookGuid;
		public int totNoPages;
		public String notebookTitle;

		public void load(File file) throws IOException, XmlPullParserException {
			importNoteInfo(file, this);
		}

		public void saveToFile(File dir) throws FileNotFoundException, IOException {
			saveToFile(dir, NOTEBOOK_INFO_FILENAME);
		}
		
		/**
		 * Writes nothing and returns quietly when dir is null or can neither be found nor created.
		 */
		public void saveToFile(File dir, String fileName) throws FileNotFoundException, IOException {
			if (dir == null || !(dir.exists() || dir.mkdirs())) 
				return;

			File outFile = new File(dir, fileName);
			exportNoteInfo(outFile, this);
		}
		
		/**
		 * The whole document is built in memory and written to the file in a single write. Any old
		 * file is removed first, and the stream is closed even when serialization fails.
		 */
		private void exportNoteInfo(File outputFile, NotebookInfo ninfo) throws FileNotFoundException, IOException {
			
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			
			if (outputFile.exists())
				outputFile.delete();
			FileOutputStream fos = new FileOutputStream(outputFile);
			try {
	        serializer.setOutput(writer);
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag("", "NoteInfoFile").attribute("", "version", "0001");
	        
	        // notebookID 
	        serializer.startTag("", "notebookId").text("" + ninfo.notebookType).endTag("", "notebookId");
	        serializer.startTag("", "notebookGuid").text("" + ninfo.notebookGuid).endTag("", "notebookGuid");
	        
            // total page count
	        serializer.startTag("", "totNoPages").text("" + ninfo.totNoPages).endTag("", "totNoPages");
	        
	        // notebook Title
	        serializer.startTag("", "notebookTitle").text(ninfo.notebookTitle).endTag("", "notebookTitle");
	        
	        // created Date
	        serializer.startTag("", "createdDate").text("" + ninfo.createdDate).endTag("", "createdDate");
	        
	        // last modified Date
	        serializer.startTag("", "lastModifiedDate").text("" + ninfo.modifiedDate).endTag("", "lastModifiedDate");
	        
	        // digitalNoteType
	        serializer.startTag("", "digitalNoteType").text("" + ninfo.digitalNoteType).endTag("", "digitalNoteType");

	        // digitalNoteCover
	        serializer.startTag("", "digitalNoteCover").text("" + ninfo.digitalNoteCover).endTag("", "digitalNoteCover");

	        // notebook type
            serializer.startTag("", "Type").text(ninfo.notebookType > 0 ? "1" : "0").endTag("", "Type");
	        
	        serializer.endTag("", "NoteInfoFile");
	        serializer.endDocument();
	        fos.write(writer.toString().getBytes());
			} finally {
	        fos.close();
			}
		}
	
		/**
		 * Pull-parses the file and stores the text of each known element into nbInfo. tagName
		 * keeps the last start tag seen, so every TEXT event is credited to that element, and
		 * unknown elements such as Type are ignored. Numeric elements go through parseInt or
		 * parseLong, so non-numeric text in them throws NumberFormatException.
		 */
		private void importNoteInfo(File inputFile, NotebookInfo nbInfo) throws IOException, XmlPullParserException {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			FileInputStream fis = new FileInputStream(inputFile);
			try {
			parser.setInput(fis, null);
			
			int eventType = parser.getEventType();
			String tagName = "";
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					tagName = name;
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					if (tagName.equals("notebookId")) {
						nbInfo.notebookType = Integer.parseInt(parser.getText());
					} else if (tagName.equals("notebookGuid")) {
						nbInfo.notebookGuid = parser.getText();
					} else if (tagName.equals("totNoPages")) {
						nbInfo.totNoPages = Integer.parseInt(parser.getText());
					} else if (tagName.equals("notebookTitle")) {
						nbInfo.notebookTitle = parser.getText();
					} else if (tagName.equals("createdDate")) {
						nbInfo.createdDate = Long.parseLong(parser.getText());
					} else if (tagName.equals("lastModifiedDate")) {
						nbInfo.modifiedDate = Long.parseLong(parser.getText());
					} else if (tagName.equals("digitalNoteType")) {
						nbInfo.digitalNoteType = Integer.parseInt(parser.getText());
					} else if (tagName.equals("digitalNoteCover")) {
						nbInfo.digitalNoteCover = parser.getText();
					} else {
						// do nothing
					}
					break;
				}
				eventType = parser.next();
			}
			} finally {
				fis.close();
			}

			// for digitalnote
			if (nbInfo.notebookType == 0 && nbInfo.digitalNoteType == 0 && nbInfo.digitalNoteCover != null && !nbInfo.digitalNoteCover.equals("")) {
				// Reached only when notebookType and digitalNoteType are both 0 and the cover name
				// is not empty. The cover is resolved beside the info file and kept only if its
				// canonical path stays inside that folder, so a name like ../x leaves
				// digitalNoteCoverFile null.
				File coverFile = new File(inputFile.getParent() + File.separator + nbInfo.digitalNoteCover);
				String basePath = inputFile.getAbsoluteFile().getParentFile().getCanonicalPath() + File.separator;
				if (coverFile.getCanonicalPath().startsWith(basePath)) {
					nbInfo.digitalNoteCoverFile = coverFile;
				}
			}
			
		}
	}
	
	public static class ThicknessConverter {

		/**
		 * Maps a stored level 0 to 4 onto the matching entry of PEN_THICKNESS_LEVEL_VALUE; any
		 * other byte, negative ones included, falls back to entry 4.
		 */
		public static byte restoreBackupValue(byte backupThicknessValue) {
			byte thicknessValue;
			switch(backupThicknessValue) {
			case 0:
				thicknessValue = (byte) Constants.PEN_THICKNESS_LEVEL_VALUE[0];
				break;
			case 1:
				thicknessValue = (byte) Constants.PEN_THICKNESS_LEVEL_VALUE[1];
				break;
			case 2:
				thicknessValue = (byte) Constants.PEN_THICKNESS_LEVEL_VALUE[2];
				break;
			case 3:
				thicknessValue = (byte) Constants.PEN_THICKNESS_LEVEL_VALUE[3];
				break;
			case 4:
				thicknessValue = (byte) Constants.PEN_THICKNESS_LEVEL_VALUE[4];
				break;
			default:
				thicknessValue = (byte) Constants.PEN_THICKNESS_LEVEL_VALUE[4];
				break;
			}
			return thicknessValue;
		}
		
		/**
		 * Returns the highest i + 1 for which thickness is above PEN_THICKNESS_LEVEL_VALUE[i],
		 * with i from 0 to 3, or 0 when it is above none. With ascending levels, a thickness equal
		 * to entry 2 is above entries 0 and 1 only and gives 2, which restoreBackupValue maps back
		 * to entry 2.
		 */
		public static byte makeBackupValue(byte thickness) {
			byte ret = 0;
			if (thickness > Constants.PEN_THICKNESS_LEVEL_VALUE[0]) 
				ret = 1;
			if (thickness > Constants.PEN_THICKNESS_LEVEL_VALUE[1])
				ret = 2;
			if (thickness > Constants.PEN_THICKNESS_LEVEL_VALUE[2])
				ret = 3;
			if (thickness > Constants.PEN_THICKNESS_LEVEL_VALUE[3])
				ret = 4;
			
			return ret;
		}

	}
	
	public static final char DELIMITER_1 = 'n';
	public static final char DELIMITER_2 = 'e';
	public static final char DELIMITER_3 = 'o';
	
	// cover directory under the base folder
	public static File getDefaultCoverDir() {
		File rootDir = getBaseDir();
		File coverDir = new File(rootDir, COVER_DIRNAME);
		if (!coverDir.exists())
			coverDir.mkdir();
		return coverDir;
	}

	// base folder on external storage
	public static File getBaseDir() {
		// The path is the external storage root plus DEFAULT_BASE_DIRNAME; mkdir creates only this
		// last level, and the path is returned either way.
		final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File baseDir = new File(rootPath + File.separator + DEFAULT_BASE_DIRNAME);
		if (baseDir == null || !baseDir.exists()) {
			baseDir.mkdir();
		}
		return baseDir;
	}
	
	// default absolute path to export root folder
	public static File defaultExportRootDir() {
		File exportParentDir = getBaseDir();
		
		File exportRoot = new File(exportParentDir, DEFAULT_ROOT_DIRNAME);

		if (!exportRoot.exists())
			exportRoot.mkdirs();
		
		return exportRoot;
	}

	/**
	 * Removes the export root itself, archives included; a plain file at that path is renamed with
	 * a millisecond suffix and then deleted. Because defaultExportRootDir creates the folder
	 * first, the next call to it recreates the folder empty.
	 */
	public static void cleanUpRootDir() {
		File rootDir = defaultExportRootDir();
		
		if (rootDir != null && rootDir.exists()) {
			if (!rootDir.isDirectory()) {
				File renamed = new File(rootDir.getAbsolutePath() + System.currentTimeMillis());
				rootDir.renameTo(renamed);
				renamed.delete();
			} else {
				FileUtils.deleteDirectory(rootDir);
			}
		}
		
	}
	
	public static void cleanUpWorkDir() {

		File rootDir = defaultExportRootDir();
		// Keeps archive files and any folder whose name ends in ARCHIVE_FILE_POSTFIX, so only
		// other subfolders are deleted; listFiles gives null when the root cannot be read.
		File[] dirs = rootDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(ARCHIVE_FILE_POSTFIX))
					return false;
				if(new File(dir, filename).isDirectory())
					return true;
				return false;
			}
		});
		
		if (dirs != null && dirs.length > 0)
			for(File item : dirs) {
				FileUtils.deleteDirectory(item);
			}
	}
	
	public SQLiteDatabase getDbInstance() {
		NoteSQLiteHelper dbHelper = NoteProvider.getDBHelper();
		// Null when NoteProvider has no helper yet; otherwise the writable database.
		return dbHelper == null ? null : dbHelper.getWritableDatabase();
	}
	
	public static String makeWorkingDirName(long notebookId) {
		// For notebook 42 this gives 00042_ followed by the local time as 14 digits in
		// yyyyMMddHHmmss form; ids above 99999 just use more digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault() );
		String currDateTime = sdf.format(new Date());
		return String.format("%05d", notebookId) + "_" + currDateTime;
	}
	
	public static String makeAudioBackupFileName(String audioFileName, String strPageId) {
		// Inserts the page id after every underscore: rec_1.wav with page 0007 becomes
		// rec_0007_1.wav, and a name with two underscores gets the id twice.
		String filename = audioFileName.replace("_", "_" + strPageId + "_");
		return filename;
	}
	
	public static String makeAudioFileName(String audioBackupFileName) {
		// Undoes makeAudioBackupFileName only for a four-digit page id: each _dddd_ collapses to
		// _, so rec_0007_1.wav becomes rec_1.wav, while an id of any other length stays in the
		// name.
		return audioBackupFileName.replaceAll("\\_[0-9]{4}\\_", "_");
	}
	
  	/**
  	 * Identifies the step in every progress report sent through notifyProgress.
  	 */
  	public abstract int getTaskId();
	
	public abstract Return execute(Param... params) throws Exception;
	
	
	/**
	 * Subclasses call this while they work; a false return from the listener aborts the step with
	 * CanceledException, which the controllers catch like any other failure.
	 */
	protected void notifyProgress(int amountDone, int amountTotal) throws CanceledException {
		if (!mListener.onUpdate(getTaskId(), amountDone, amountTotal)) {
			throw new CanceledException();
		}
	}

}
