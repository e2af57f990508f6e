/*
 * Copies a notebook's voice memo audio files into an "Audio" folder under the target directory and
 * writes an XML .ameta file beside each copy. The XML lists timestamps and page keys. execute runs
 * exportAudio, which takes one row per distinct path from getAudioFiles and passes each .wav or
 * .m4a file to createAudioBackupArchive while reporting progress. The caller-supplied page-id map
 * names the copies and fills the pageId attributes. Pages missing from that map get no metadata
 * entry. The result is the voice memo file count from NoteStore, not the number of files copied.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import kr.dravevel.moleskinenote.audio.FileCtrl;
import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

import org.xmlpull.v1.XmlSerializer;

public class BackupAudioTask extends BackupTask<Object, Integer> {

    /**
     * Value returned by getTaskId.
     */
    public static final int TASK_ID = 4;
    /**
     * backup 대상 디렉토리
     */
    private File mTargetDir;
    /**
     * 내보낼 audio의 Notebook ID
     */
    private long mNotebookId;
    /**
     * Page id to string key, used in copy file names and in metadata pageId attributes; a missing
     * id gives null from HashMap.get.
     */
    private HashMap<Long, String> mPageId2PageSeq;
    /**
     * Gets the starting page id of each file whose page has a map entry, appended in processing
     * order.
     */
    private ArrayList<Long> mPages = new ArrayList<Long>();
    public static final boolean SKIP_IF_FILE_NOT_EXISTS = true;

    public BackupAudioTask(Context context, IBackupTaskListener callback, long notebookId, File targetDir, HashMap<Long, String> pageId2PageSeq) {
        super(context, callback);
        mNotebookId = notebookId;
        mTargetDir = targetDir;
        mPageId2PageSeq = pageId2PageSeq;
    }

    /**
     * @param params 사용하지 않음
     */
    @Override
    public Integer execute(Object... params) throws Exception {
        NLog.d("[BackupRestore/BackupAudioTask] execute");

        return exportAudio(mContext, mTargetDir, mPageId2PageSeq);
    }

    @Override
    public int getTaskId() {
        return TASK_ID;
    }


    /**
     * One query row: the page a voice memo belongs to and the path of its audio file.
     */
    private static class AudioFile {
        private long pageId;
        private String filePath;

        private AudioFile(long pageId, String filePath) {
            this.pageId = pageId;
            this.filePath = filePath;
        }

        public long getPageId() {
            return pageId;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    private ArrayList<AudioFile> getAudioFiles(long notebookId) {
        ArrayList<AudioFile> result = new ArrayList<AudioFile>();

        // GROUP BY path yields one row per distinct file; with SQLite's MIN() bare-column rule,
        // page_id comes from that path's lowest-_id row.
        String query = "Select path, page_id, MIN(_id) From voice_memos WHERE page_id in (select _id from pages where notebook_id = " + notebookId + ") GROUP BY path";
        Cursor tagCursor = null;
        try {
            tagCursor = NoteProvider.getDBHelper().getReadableDatabase().rawQuery(query, null);
            if (tagCursor != null) {
                while (tagCursor.moveToNext()) {
                    // Column 0 is path and column 1 is page_id, matching the SELECT order.
                    result.add(new AudioFile(tagCursor.getLong(1), tagCursor.getString(0)));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if the query or a row read throws.
            if (tagCursor != null) {
                tagCursor.close();
            }
        }


        return result;
    }

    public int getVmCount(long notebookId) {
        return NoteStore.VoiceMemos.getVoiceMemoFileCount(mContext.getContentResolver(), notebookId);
    }

    /**
     * @param rootDir Backup.ZIP 구조의 상위 디렉토리
     */
    private int exportAudio(Context context, File rootDir, HashMap<Long, String> pageId2PageSeq) throws CanceledException, FileNotFoundException, IOException {
        // Output goes to rootDir/Audio; mkdirs also creates any missing parents.
        File backupAudioFolder = new File(rootDir.getAbsoluteFile() + File.separator + "Audio");
        if (!backupAudioFolder.exists()) {
            backupAudioFolder.mkdirs();
        }

        ArrayList<AudioFile> files = getAudioFiles(mNotebookId);

        // With no files, progress reports 1 of 1 here, and the final call below then reports 0 of
        // 0.
        if (files == null || files.size() <= 0)
            notifyProgress(1, 1);

        for (int i = 0; i < files.size(); i++) {
            AudioFile file = files.get(i);
            // Only .wav and .m4a paths are copied, but every row still advances progress.
            if (file.getFilePath().endsWith(".wav") || file.getFilePath().endsWith(".m4a"))
                createAudioBackupArchive(context, file, backupAudioFolder);
            // Progress uses the index before the step completes: three files give 0/3, 1/3, 2/3,
            // then 3/3 after the loop.
            notifyProgress(i, files.size());
        }

        // all saved!
        notifyProgress(files.size(), files.size());

        return getVmCount(mNotebookId);
    }

    private void createAudioBackupArchive(Context context, AudioFile afile, File rootDir) throws FileNotFoundException, IOException {
        File audioFile = new File(afile.getFilePath());
        // A missing source file is skipped silently, with neither a copy nor a metadata file.
        if (audioFile == null || !audioFile.exists()) {
            return;
        }
        // This may be null when the page has no entry in the map.
        String srtPageId = mPageId2PageSeq.get(afile.getPageId());

        String filename = makeAudioBackupFileName(audioFile.getName(), srtPageId);

        File dstAudioFile = new File(rootDir.getAbsoluteFile() + File.separator + filename);

        FileUtils.copyFile(audioFile, dstAudioFile);
        File audioMetafile;
        // The metadata file takes the copy's path with the extension swapped, e.g. Audio/a.wav
        // becomes Audio/a.ameta.
        if (dstAudioFile.getAbsolutePath().endsWith(".wav")) {
            audioMetafile = new File(dstAudioFile.getAbsolutePath().replace(".wav", ".ameta"));
        } else {
            audioMetafile = new File(dstAudioFile.getAbsolutePath().replace(".m4a", ".ameta"));
        }

        long[] Times = FileCtrl.getTime(audioFile, context);
        // A flat list read in pairs: an even index holds a timestamp and the next odd index holds
        // its page id.
        ArrayList<Long> timesAndpageIds = NoteStore.Pages.getPageTimesIdsInRange(context.getContentResolver(), Times[0], Times[1]);
        long initTime = Times[0];
        long initPageId = afile.getPageId();
        int size = timesAndpageIds.size();

        // Any earlier metadata file at this path is removed before the new one is written.
        if (audioMetafile.exists()) audioMetafile.delete();

        // The XML is built in memory and written to disk in one step at the end.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "AudioMetaFile");

        serializer.attribute("", "version", "0001");

        String UUIDandNumberFirst = mPageId2PageSeq.get(initPageId);

        // The first entry ties Times[0] to the file's own page, and only if that page has a map
        // key.
        if (UUIDandNumberFirst != null) {
            mPages.add(initPageId);
            serializer.startTag("", "VoiceMemo");
            serializer.attribute("", "TimeStamp", Long.toString(initTime));
            serializer.attribute("", "pageId", UUIDandNumberFirst);
            serializer.endTag("", "VoiceMemo");
        }

        // There is one iteration per pair: [t0,p0,t1,p1] has size 4, giving pairs (t0,p0) and
        // (t1,p1); an odd trailing element is ignored.
        for (int i = 0; i < size / 2; i++) {
            long pageid = timesAndpageIds.get(i * 2 + 1);
            String UUIDandNumber = mPageId2PageSeq.get(pageid);
            // Pages without a map key are left out of the metadata.
            if (UUIDandNumber != null) {
                serializer.startTag("", "VoiceMemo");
                serializer.attribute("", "TimeStamp", Long.toString(timesAndpageIds.get(i * 2)));
                serializer.attribute("", "pageId", UUIDandNumber);
                serializer.endTag("", "VoiceMemo");
            }
        }

        serializer.endTag("", "AudioMetaFile");
        serializer.endDocument();

        FileOutputStream fos = new FileOutputStream(audioMetafile);
        // The stream is closed in finally even if the write fails.
        try {
            fos.write(writer.toString().getBytes());
        } finally {
            fos.close();
        }
    }

}
