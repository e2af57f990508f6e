/*
 * Writes Tag.xml into the target directory, listing the tags on the notebook's pages. Tag rows
 * come from a raw SQL join over the provider database, and each one is emitted only if its page
 * row id is in pageId2PageSeq. The map must therefore already hold the page folder names, as
 * BackupNoteTask's page export fills them. The XML is built in a StringWriter and written to the
 * file in one go, with progress reported as 1, 2 and 3 of 3.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.sdk.util.NLog;

import org.xmlpull.v1.XmlSerializer;

public class BackupTagTask extends BackupTask<Object, Void> {

    public static final int TASK_ID = 3;

    private long mNotebookId;
    /**
     * Maps page row id to four-digit page folder name; its values become the pageId attributes.
     */
    private HashMap<Long, String> mPageId2PageSeq;
    private File mTargetDir;

    public BackupTagTask(Context context, IBackupTaskListener callback, long notebookId, File targetDir, HashMap<Long, String> pageId2PageSeq) {
        super(context, callback);
        mNotebookId = notebookId;
        mTargetDir = targetDir;
        mPageId2PageSeq = pageId2PageSeq;
    }

    @Override
    public Void execute(Object... params) throws Exception {
        NLog.d("[BackupRestore/BackupTagTask] execute");

        exportTag(mContext.getContentResolver(), mTargetDir, mPageId2PageSeq);

        return null;
    }

    @Override
    public int getTaskId() {
        return TASK_ID;
    }

    private void exportTag(ContentResolver res, File rootDir, HashMap<Long, String> pageId2PageSeq) throws IOException, CanceledException {

        // Yields one row per (page, tag) pair, so a page with two tags produces two Tag elements;
        // the notebook id is concatenated into the SQL.
        String tagquery = "select page_tag_map.page_id, tags._title from page_tag_map inner join tags on page_tag_map.tag_id = tags._id WHERE "
                + "page_tag_map.page_id in (select _id from pages where notebook_id = " + mNotebookId + ")";
        Cursor cTag = null;

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        // Any previous Tag.xml is removed before the new one is created.
        File outputFile = new File(rootDir.getAbsolutePath() + File.separator + "Tag.xml");
        if (outputFile.exists()) {
            outputFile.delete();
        }

        notifyProgress(1, 3);

        FileOutputStream fos = new FileOutputStream(outputFile);

        try {

            cTag = NoteProvider.getDBHelper().getReadableDatabase().rawQuery(tagquery, null);


            notifyProgress(2, 3);

            // Output looks like <TagFile version="0001"><Tag String="travel"
            // pageId="0003"/></TagFile>, after an XML declaration with UTF-8 and standalone set to
            // yes.
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "TagFile");
            serializer.attribute("", "version", "0001");

            if (cTag != null) {
                while (cTag.moveToNext()) {
                    long pageid = cTag.getLong(0);
                    String uuid_pagenumber = pageId2PageSeq.get(pageid);
                    // Tags whose page id has no map entry are dropped.
                    if (uuid_pagenumber != null) {
                        serializer.startTag("", "Tag");
                        serializer.attribute("", "String", cTag.getString(1));
                        serializer.attribute("", "pageId", uuid_pagenumber);
                        serializer.endTag("", "Tag");
                    }
                }
            }

            serializer.endTag("", "TagFile");
            serializer.endDocument();

            // Nothing reaches the file until the whole document has been serialized.
            fos.write(writer.toString().getBytes());
            fos.close();

            notifyProgress(3, 3);
        } finally {
            if (cTag != null) {
                cTag.close();
            }
            fos.close();
        }

    }

}
