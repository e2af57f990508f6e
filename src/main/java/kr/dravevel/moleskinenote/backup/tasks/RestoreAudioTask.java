/*
 * Restores backed-up voice memos. Each .ameta metadata file in the backup's Audio folder is paired
 * with a sibling .m4a or .wav recording, and that recording is copied into the app's audio folder.
 * The metadata XML is then read for the pages the memo belongs to. Page identifiers from the XML
 * are translated into database page ids through the map passed to the constructor, and one
 * VoiceMemos row is added per distinct page. The map must be filled before execute runs; otherwise
 * every lookup misses and no rows are added.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import kr.dravevel.moleskinenote.NeoNoteApplication;
import kr.dravevel.moleskinenote.audio.FileCtrl;
import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RestoreAudioTask extends BackupTask<Object, Void>  {

	public static final int TASK_ID = 9;
	private File mTargetDir;
	/**
	 * Maps a page identifier string, as found in the pageId attribute of a VoiceMemo element, to a
	 * database page id; identifiers missing from the map are skipped.
	 */
	private HashMap<String, Long> mPageMap;
	
	public RestoreAudioTask(Context context, IBackupTaskListener callback, File targetDir, HashMap<String, Long> pageMap) {
		super(context, callback);
		mTargetDir = targetDir;
		mPageMap = pageMap;
	}

	@Override
	public Void execute(Object... objects) throws Exception {
		NLog.d("[BackupRestore/RestoreAudioTask] execute");
		importAudio(mContext.getContentResolver(), mTargetDir, mPageMap);
		return null;
	}	
	
	@Override
	public int getTaskId() {return TASK_ID;}
	
	private void importAudio(ContentResolver res, File rootDir, HashMap<String, Long> uuid_pageNumber2Page) throws FileNotFoundException, IOException, XmlPullParserException, CanceledException{
		
		// Progress is 0 of 2 before listing and 1 of 2 after listing; 2 of 2 is reported only when
		// at least one .ameta file was found.
		notifyProgress(0, 2);
		File backupAudioFolder = new File(rootDir.getAbsoluteFile() + File.separator + "Audio");
		File AudioFolder = FileCtrl.getAudioFile(NeoNoteApplication.mAppContext);
		// The destination folder is created on demand so that the copy in importAudiometa has
		// somewhere to write.
		if (!AudioFolder.exists()){
			AudioFolder.mkdirs();
		}
		
		
		// Audio meta folder set
		File[] audioMetaList = backupAudioFolder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return (name.endsWith(".ameta"));
			}
		});
		notifyProgress(1, 2);
		// listFiles returns null when the Audio folder is missing, so a backup without audio ends
		// here with no error.
		if (audioMetaList != null && audioMetaList.length > 0) {
			for (File item : audioMetaList) {
				importAudiometa(res, item, uuid_pageNumber2Page, AudioFolder);

			}
			notifyProgress(2, 2);
		}
	}
	
	// 백업된 오디오 파일 복사 및 VoiceMemos 등록
	private void importAudiometa(ContentResolver res ,File audioMeta, HashMap<String, Long> pageMap, File AudioFolder) throws FileNotFoundException, IOException, XmlPullParserException{
		NLog.d("[RestoreAudioTask] importAudiometa()" + audioMeta.getAbsolutePath());
		// m4a파일 만들기
		File oldAudioFile = new File (audioMeta.getAbsolutePath().replace(".ameta", ".m4a"));
		// For a metadata file a.ameta the recording is a.m4a, or a.wav when no .m4a exists; with
		// neither file present, the whole restore fails with FileNotFoundException.
		if (!oldAudioFile.exists()) oldAudioFile = new File (audioMeta.getAbsolutePath().replace(".ameta", ".wav"));
		if (!oldAudioFile.exists()) throw new FileNotFoundException();
		
		String newAudioFileName = makeAudioFileName(oldAudioFile.getName());
		File newAudioFile = new File(AudioFolder.getAbsolutePath() + File.separator + newAudioFileName );
		
		// A file already under the generated name is removed first, so the copy replaces it.
		if (newAudioFile.exists()) {
			newAudioFile.delete();
		}
		FileUtils.copyFile(oldAudioFile, newAudioFile);
		if (!newAudioFile.exists()) {
			throw new FileNotFoundException();
		}
		
		// Audio의 VoiceMemos 테이블 입력
		File inputFile = audioMeta;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		// Holds distinct page ids, so a memo listed twice for the same page yields only one row.
		ArrayList<Long> vmemos = new ArrayList<Long>();
		String path = newAudioFile.getAbsolutePath();
		FileInputStream inputStream = new FileInputStream(inputFile);
		try {
		parser.setInput(inputStream, null);
		int eventType = parser.getEventType();
		String pageUuid = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {
		  switch (eventType) {
			  case XmlPullParser.START_TAG:
				  NLog.d("[RestoreAudioTask] XmlPullParser.START_TAG");
				  // Only the pageId attribute of a VoiceMemo start tag is kept; pageUuid carries
				  // it to the matching end tag.
				  if (parser.getName().equals("VoiceMemo")){
					  int size = parser.getAttributeCount();
					  for(int i=0;i<size;i++)
					  {
						  if(parser.getAttributeName(i).equals("pageId")){
							  pageUuid = parser.getAttributeValue(i);
						  }
					  }
				  }
				  break;
			  case XmlPullParser.END_TAG:
				  NLog.d("[RestoreAudioTask] XmlPullParser.END_TAG");
				  if (parser.getName() != null && parser.getName().equals("VoiceMemo")){
					  // At each closing VoiceMemo tag the identifier is resolved; an identifier
					  // not in the map gives null, and that memo is dropped.
					  Long pageid = pageMap.get(pageUuid);
					  if (pageid != null && !vmemos.contains(pageid)) vmemos.add(pageid);
					  NLog.d("[RestoreAudioTask] VoiceMemo:(pageid , path)  " + pageid + " , " + path);
				  }
				  break;
		  }
		  eventType = parser.next();
		}
		} finally {
			inputStream.close();
		}
		
		// Rows are written only after parsing finishes, and every row points at the same copied
		// file.
		for (Long pageid : vmemos) {
			NoteStore.VoiceMemos.addVoiceMemo(res, path, pageid);
		}
		
	}

}
