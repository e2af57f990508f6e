/*
 * Reads Tag.xml from the unpacked backup directory and reattaches each tag to its restored page.
 * The caller supplies a map from page uuids in the backup to the page ids created during restore,
 * so the pages must be restored before this task runs. importTag streams the XML with a pull
 * parser: a Tag start element records the page uuid and tag text, and the matching end element
 * writes them through NoteStore.Tags.addTagToPage.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.sdk.util.NLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Task for data restore
 */
public class RestoreTagTask extends BackupTask<Object, Void> {
	public final static int TASK_ID = 8;

	private File mTargetDir;
	/**
	 * Maps page uuid strings from the backup to the row ids of the restored pages; only read here.
	 */
	private HashMap<String, Long> mPageMap;

	public RestoreTagTask(Context context, IBackupTaskListener callback,
			File targetDir, HashMap<String, Long> pageMap) {
		super(context, callback);

		mTargetDir = targetDir;
		mPageMap = pageMap;
	}

	@Override
	public Void execute(Object... params) throws Exception {
		NLog.d("[BackupRestore/RestoreTagTask] execute");
		importTag(mContext.getContentResolver(), mTargetDir, mPageMap);
		return null;
	}

	@Override
	public int getTaskId() {
		return TASK_ID;
	}

	private void importTag(ContentResolver res, final File rootDir,
			HashMap<String, Long> pageMap) throws IOException,
			XmlPullParserException, FileNotFoundException, CanceledException {
		notifyProgress(0, 1);
		File inputFile = new File(rootDir.getAbsolutePath() + File.separator
				+ "Tag.xml");

		// A missing Tag.xml aborts the task with FileNotFoundException before any tag is written.
		if (inputFile == null || !inputFile.exists()) {
			throw new FileNotFoundException();
		}

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		FileInputStream in = new FileInputStream(inputFile);
		try {
			// A null encoding lets the parser detect the encoding from the document itself.
			parser.setInput(in, null);

			int eventType = parser.getEventType();
			// These values carry over between elements, so a Tag element lacking one attribute
			// reuses the value from the previous Tag.
			String tagString = "";
			String pageUuid = "";
			int size = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("Tag")) {
						size = parser.getAttributeCount();
						for (int i = 0; i < size; i++) {
							if (parser.getAttributeName(i).equals("pageId")) {
								pageUuid = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("String")) {
								tagString = parser.getAttributeValue(i);
							}
						}
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					// a tag entry is complete: attach it to its restored page
					if (parser.getName() != null) {
						if (parser.getName().equals("Tag")) {
							// A uuid missing from pageMap makes get return null, and unboxing it
							// to long throws NullPointerException, which ends the parse.
							long pageid = pageMap.get(pageUuid);
							try {
								NoteStore.Tags.addTagToPage(res, pageid, tagString);
							} catch (IllegalArgumentException e) {
								NLog.e(e.getMessage());
							}
						}
					}
					break;
				}
				}
				eventType = parser.next();
			}
		} finally {
			// The stream is closed even when parsing or a tag insert throws.
			in.close();
		}

		notifyProgress(1, 1);
	}
}
