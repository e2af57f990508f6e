/*
 * Exports one notebook into a backup working directory and fills the LocalNoteBookFileInfo that
 * execute returns. execute reads the notebook row and decides the cover number. It then calls
 * exportNotebookPages, which writes a Data/NNNN.page_store/page.data binary file per page (a
 * header, the strokes from fillStrokesData, then the page GUID) and records each page row id
 * against its four-digit folder name in the shared map. After that it saves NotebookInfo and
 * copies the title, page count, dates and cover number into mNfile. Cover copies and up to two PNG
 * previews of the oldest and newest modified pages are written beside the working directory and
 * appended to mNfile's buffer lists.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.drive.LocalNoteBookFileInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.sdk.util.NLog;

public class BackupNoteTask extends BackupTask<Object, LocalNoteBookFileInfo> {

    public static final int TASK_ID = 2;
    /**
     * Decode divisor for large covers: BitmapFactory keeps every 4th pixel in each dimension, so a
     * 4000x3000 image decodes to 1000x750.
     */
    private final static int SAMPLE_SIZE = 4;

    private long mNotebookId;
    /**
     * Backup working directory. Cover copies and NotebookInfo go inside it and page data goes
     * under its Data subfolder, while the resampled cover and previews go into its parent, named
     * after it.
     */
    private File mWorkingDir;
    /**
     * Caller-owned map from page row id to four-digit page folder name (e.g. 12 -> "0003"); this
     * class only adds entries, so readers given the same map must run after the page export.
     */
    private HashMap<Long, String> mPageId_UUID;

    /**
     * Result object, mutated in place (buffer lists and metadata) and returned by execute, so the
     * caller's instance sees every change.
     */
    private LocalNoteBookFileInfo mNfile;

    public BackupNoteTask(Context context, IBackupTaskListener callback, LocalNoteBookFileInfo nFile, File targetDir,
            HashMap<Long, String> map) {
        super(context, callback);

        mNfile = nFile;
        mNotebookId = nFile.noteId;
        mWorkingDir = targetDir;
        mPageId_UUID = map;
    }

    /**
     * Anything is exported only when the notebook query returns exactly one row; with zero rows or
     * a null cursor, mNfile comes back unchanged. Exceptions from the page export propagate after
     * the cursor is closed and leave mNfile's metadata unset.
     */
    @Override
    public LocalNoteBookFileInfo execute(Object... params) throws Exception {
        NLog.d("[BackupRestore/BackupNoteTask] execute");
        Cursor cursor = null;
        Uri uri = NoteStore.Notebooks.getContentUri(mNotebookId);
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                // Moves from before-first onto the single row that the count check guarantees.
                cursor.moveToNext();

                int notebookTypeCol = cursor.getColumnIndexOrThrow("_type");
                int enGuidCol = cursor.getColumnIndexOrThrow("en_note_guid");
                int notebookNameCol = cursor.getColumnIndexOrThrow("_name");
                int notebookCreatedCol = cursor.getColumnIndexOrThrow("date_created");
                int notebookModifiedCol = cursor.getColumnIndexOrThrow("date_modified");
                int coverImageCol = cursor.getColumnIndexOrThrow("cover");
                int pageCountCol = cursor.getColumnIndexOrThrow("page_count");

                String enGuid = cursor.getString(enGuidCol);
                int notebookType = cursor.getInt(notebookTypeCol);
                String notebookName = cursor.getString(notebookNameCol);
                long notebookCreated = cursor.getLong(notebookCreatedCol);
                long notebookModified = cursor.getLong(notebookModifiedCol);
                String coverImage = cursor.getString(coverImageCol);
                int pageCount = cursor.getInt(pageCountCol);


                // Creates <working dir>/Data before any page folder is written into it.
                File notebookDir = createNotebookExportDir(mWorkingDir);

                NotebookInfo nbInfo = new NotebookInfo();

                nbInfo.notebookType = notebookType;
                nbInfo.notebookGuid = enGuid;
                nbInfo.totNoPages = pageCount;

                nbInfo.notebookTitle = notebookName;
                nbInfo.createdDate = notebookCreated;
                nbInfo.modifiedDate = notebookModified;

                // A notebook with no cover gets type 0 and an empty cover name.
                // Otherwise a custom cover (type 0) is copied, unresampled, into the working
                // directory under the directory name with ".note_store" removed.
                if (coverImage == null) {
                    nbInfo.digitalNoteType = 0;
                    nbInfo.digitalNoteCover = "";
                } else {
                    // Short cover values become a built-in cover number (value + 1), and longer
                    // values are treated as an image path and give 0; e.g. "3" gives 4,
                    // "/sdcard/c.jpg" gives 0.
                    nbInfo.digitalNoteType = getDefaultCoverType(coverImage);
                    nbInfo.digitalNoteCover = "";

                    if (0 == nbInfo.digitalNoteType) {
                        File newCoverFile = exportCustomCoverImage(coverImage, mWorkingDir, false);
                        if (newCoverFile != null) {
                            nbInfo.digitalNoteCover = newCoverFile.getName();
                        }
                    }
                }

                // For notebook type 0 with a custom cover, a second copy goes into the parent
                // directory, resampled when 1 MiB or larger, and is queued on coverBufferList.
                File coverFile = getNoteCover(notebookType, nbInfo.digitalNoteType, coverImage);
                if (coverFile != null) {
                    mNfile.coverBufferList.add(coverFile);
                }

                // Notebook type 0 numbers page folders by row position (1, 2, 3...), and any other
                // type uses the stored page_number.
                exportNotebookPages(mContext.getContentResolver(), notebookDir, mNotebookId, notebookType != 0);

                // Saved only after every page file is written, so saveToFile is not reached if a
                // page export throws.
                nbInfo.saveToFile(mWorkingDir);

                mNfile.title = notebookName;
                mNfile.pageCount = pageCount;
                mNfile.createTime = notebookCreated;
                mNfile.lastModifiedTime = notebookModified;
                // coverNumber mirrors digitalNoteType: 0 for no cover or a custom image, otherwise
                // the built-in number.
                mNfile.coverNumber = nbInfo.digitalNoteType;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mNfile;
    }

    /**
     * Returns a copy of the custom cover named "<working dir name>.<ext>" in the parent directory,
     * only for notebook type 0 with a custom cover; otherwise, or when the copy fails, it returns
     * null.
     */
    private File getNoteCover(int notebookType, int digitalNoteType, String coverImage) {

        String filename = mWorkingDir.getName();
        File newCoverFile = null;
        if (notebookType == 0 && digitalNoteType == 0 && coverImage != null) {

            newCoverFile = exportCustomCoverImage(coverImage, mWorkingDir.getParentFile(), filename, true);

        }

        if (newCoverFile != null) {
            NLog.d("[BackupRestore/BackupNoteTask] execute : " + newCoverFile.getAbsolutePath());
        }

        return newCoverFile;
    }

    @Override
    public int getTaskId() {
        return TASK_ID;
    }

    /**
     * Writes one page.data per page row of the notebook in page_number order and returns how many
     * were written. Each file holds a 40-byte little-endian header ('n','e','o', version int,
     * type, page number, width and height floats, created and modified longs, a zero byte), then
     * the stroke block, then a 4-byte GUID length with the GUID bytes or four zero bytes.
     */
    private int exportNotebookPages(ContentResolver res, File notebookDir, long notebookId, boolean isRealNote)
            throws FileNotFoundException, IOException, CanceledException {


        String selection = "notebook_id=" + notebookId;
        String sortOrder = "page_number";
        Cursor c = null;

        // Track the earliest and latest date_modified pages for the previews; -1 means no page has
        // been seen yet.
        long pMinTime = -1;
        long pMaxTime = -1;

        long pMinId = -1;
        long pMaxId = -1;

        int pMinType = -1;
        int pMaxType = -1;

        int pMinPageNum = -1;
        int pMaxPageNum = -1;

        int exportPageCount = 0;
        try {
            c = res.query(NoteStore.Pages.getContentUri(), null, selection, null, sortOrder);
            if (c != null) {

                int pageIdCol = c.getColumnIndexOrThrow("_id");
                int pageNumberCol = c.getColumnIndexOrThrow("page_number");
                int noteTypeCol = c.getColumnIndexOrThrow("notebook_type");
                int createdCol = c.getColumnIndexOrThrow("date_created");
                int modifiedCol = c.getColumnIndexOrThrow("date_modified");
                // The result is not kept; the call only makes the export throw if the date_copy
                // column is absent.
                c.getColumnIndexOrThrow("date_copy");
                int enGuidCol = c.getColumnIndexOrThrow("en_page_guid");

                // seq counts rows from 1 and drives both the progress reports and the folder
                // numbering for notebook type 0.
                int seq = 1;
                int total = c.getCount();
                while (c.moveToNext()) {
                    long pageId = c.getLong(pageIdCol);
                    int pageNumber = c.getInt(pageNumberCol);
                    int notebookType = c.getInt(noteTypeCol);
                    long created = c.getLong(createdCol);
                    long modified = c.getLong(modifiedCol);
                    String enGuid = c.getString(enGuidCol);

                    float width = PageSizeProvider.getInstance().getWidth(notebookType, pageNumber);
                    float height = PageSizeProvider.getInstance().getHeight(notebookType, pageNumber);

                    // E.g. a type-0 notebook whose third row has page_number 57 goes to "0003",
                    // while a non-zero type keeps "0057".
                    int pageIndex = isRealNote ? pageNumber : seq;

                    String strPageId = String.format("%04d", pageIndex);
                    File pageDir = new File(notebookDir, strPageId + ".page_store");
                    pageDir.mkdirs();

                    // The map value is the folder name without ".page_store", e.g. "0003".
                    mPageId_UUID.put(pageId, strPageId);

                    File pageDataFIle = new File(pageDir, "page.data");
                    FileOutputStream fos = new FileOutputStream(pageDataFIle);
                    try {

                    // 3 + 4 + 4 + 4 + 4 + 4 + 8 + 8 + 1 = 40 bytes, so the buffer is filled
                    // exactly and array() is written whole.
                    ByteBuffer bb = ByteBuffer.allocate(40);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    bb.put((byte) 'n');
                    bb.put((byte) 'e');
                    bb.put((byte) 'o');
                    bb.putInt(5); // version

                    bb.putInt(notebookType);
                    bb.putInt(pageNumber);
                    bb.putFloat(width);
                    bb.putFloat(height);
                    bb.putLong(created);
                    bb.putLong(modified);

                    bb.put((byte) 0);

                    fos.write(bb.array());

                    // Strokes follow the header directly; the larger page dimension is passed
                    // along.
                    fillStrokesData(res, pageId, Math.max(width, height), fos);

                    // The length is String.length(), followed by the getBytes() output; e.g. a
                    // 36-character ASCII GUID writes 36 and then 36 bytes.
                    if (TextUtils.isEmpty(enGuid)) {
                        fos.write(new byte[]{0, 0, 0, 0});
                    } else {
                        ByteBuffer bb1 = ByteBuffer.allocate(4);
                        bb1.order(ByteOrder.LITTLE_ENDIAN);
                        bb1.putInt(enGuid.length());
                        fos.write(bb1.array());
                        fos.write(enGuid.getBytes());
                    }

                    } finally {
                        // Closed even when the stroke query or a write throws; the exception still
                        // aborts the whole export.
                        fos.close();
                    }

                    exportPageCount++;

                    // Strict comparisons keep the first page in page_number order when timestamps
                    // are equal.
                    if (pMinTime == -1 || pMinTime > modified) {
                        pMinId = pageId;
                        pMinTime = modified;
                        pMinType = notebookType;
                        pMinPageNum = pageNumber;
                    }

                    if (pMaxTime == -1 || pMaxTime < modified) {
                        pMaxId = pageId;
                        pMaxTime = modified;
                        pMaxType = notebookType;
                        pMaxPageNum = pageNumber;
                    }

                    notifyProgress(seq++, total);
                }

                // Preview 0 renders the oldest modified page as <working dir name>_preview_0.png
                // in the parent directory, once any page row with a positive id was seen.
                if (pMinId > 0) {
                    File preview = createImage(pMinType, pMinId, pMinPageNum,
                            mWorkingDir.getParentFile(), mWorkingDir.getName() + "_preview_0.png");

                    if (preview != null && preview.exists()) {
                        mNfile.previewBufferList.add(preview);
                    }
                }

                // A second preview of the newest modified page is made only when more than one
                // page was exported.
                if (pMaxId > 0 && exportPageCount > 1) {
                    File preview = createImage(pMaxType, pMaxId, pMaxPageNum,
                            mWorkingDir.getParentFile(), mWorkingDir.getName() + "_preview_1.png");

                    if (preview != null && preview.exists()) {
                        mNfile.previewBufferList.add(preview);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return exportPageCount;
    }

    /**
     * Writes a 4-byte little-endian stroke count followed by all stroke records. Records are
     * buffered in memory first because the count is known only after the cursor is read. Rows
     * whose dots are null or under 16 bytes are skipped and not counted. Each record holds a zero
     * byte, color (4 bytes LE), converted thickness, dot count (4 bytes LE), start time (8 bytes
     * LE), 13 bytes per dot, then the extra-data block.
     */
    private void fillStrokesData(ContentResolver res, long pageId, float maxSize, OutputStream os) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        Cursor c = null;
        Uri uri = NoteStore.Strokes.getContentUri();
        // Strokes are ordered by start time, and rows with NULL dots are excluded by the query
        // itself.
        String selection = "page_id=? AND dots IS NOT NULL";
        String[] selectionArgs = new String[]{"" + pageId};
        String sortOrder = "start";

        int count = 0;
        try {
            c = res.query(uri, null, selection, selectionArgs, sortOrder);
            if (c != null) {
                int colorCol = c.getColumnIndexOrThrow("color");
                int thicknessCol = c.getColumnIndexOrThrow("thickness");
                int startCol = c.getColumnIndexOrThrow("start");
                int dotsCol = c.getColumnIndexOrThrow("dots");
                int penTypeCol = c.getColumnIndexOrThrow("type");

                while (c.moveToNext()) {
                    byte[] data = c.getBlob(dotsCol);

                    if (data == null || data.length < 16) {
                        Log.w("backup", "export empty dots");
                        continue;
                    }

                    int thickness = c.getInt(thicknessCol);
                    int color = c.getInt(colorCol);

                    long startTS = c.getLong(startCol);
                    int penType = c.getInt(penTypeCol);

                    // stroke header
                    baos.write(0);
                    baos.write(color);
                    baos.write((color >> 8));
                    baos.write((color >> 16));
                    baos.write((color >> 24));
                    byte t = ThicknessConverter.makeBackupValue((byte) thickness);
                    baos.write(t);

                    ByteBuffer buffer = ByteBuffer.wrap(data);

                    // Each stored dot is 16 bytes, and trailing bytes short of a full dot are
                    // ignored; e.g. 50 bytes gives 3 dots.
                    int dotCount = buffer.remaining() / 16;

                    baos.write(dotCount);
                    baos.write(dotCount >> 8);
                    baos.write(dotCount >> 16);
                    baos.write(dotCount >> 24);

                    baos.write((int) (startTS & 0xFF));
                    baos.write((int) ((startTS >> 8) & 0xFF));
                    baos.write((int) ((startTS >> 16) & 0xFF));
                    baos.write((int) ((startTS >> 24) & 0xFF));
                    baos.write((int) ((startTS >> 32) & 0xFF));
                    baos.write((int) ((startTS >> 40) & 0xFF));
                    baos.write((int) ((startTS >> 48) & 0xFF));
                    baos.write((int) ((startTS >> 56) & 0xFF));

                    long ts = startTS;
                    // Input dots are read in ByteBuffer's default big-endian order: a skipped
                    // byte, x and y shorts, x and y fractions in hundredths, force 0..255, and an
                    // 8-byte timestamp.
                    while (buffer.remaining() / 16 > 0) {
                        buffer.get();
                        int x = buffer.getShort();
                        int y = buffer.getShort();
                        int fx = buffer.get() & 0xFF;
                        int fy = buffer.get() & 0xFF;
                        short force = (short) (buffer.get() & 0xFF);

                        long dotTS = buffer.getLong();

                        ByteBuffer bb = ByteBuffer.allocate(13);
                        bb.order(ByteOrder.LITTLE_ENDIAN);
                        // E.g. x=120 with fx=45 gives 120.45, and force 255 gives 1.0.
                        bb.putFloat(x + fx / 100.0f);
                        bb.putFloat(y + fy / 100.0f);
                        bb.putFloat(force / 255.0f);

                        // Each dot stores its time since the previous dot (the first since the
                        // stroke start), cut to the low 8 bits by the byte cast; e.g. 1000 then
                        // 1012 writes 12.
                        long diff = dotTS - ts;
                        bb.put((byte) diff);

                        ts = dotTS;
                        baos.write(bb.array());
                    }

                    // extra data: pen type and whether it was stored offset by 100
                    int extradataLength = 2;
                    baos.write((byte) extradataLength);
                    // E.g. a stored type of 103 writes 3 with flag 1, and a type of 2 writes 2
                    // with flag 0.
                    if (penType >= 100) {
                        baos.write((byte) (penType - 100));
                        baos.write(1);
                    } else {
                        baos.write((byte) penType);
                        baos.write(0);
                    }

                    count++;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Written even when zero, so a page without strokes still has the four count bytes before
        // the GUID field.
        byte[] strokeCount = new byte[4];
        strokeCount[0] = (byte) (count & 0xFF);
        strokeCount[1] = (byte) ((count >> 8) & 0xFF);
        strokeCount[2] = (byte) ((count >> 16) & 0xFF);
        strokeCount[3] = (byte) ((count >> 24) & 0xFF);

        os.write(strokeCount);

        if (count > 0) {
            os.write(baos.toByteArray());
        }
    }


    private File createNotebookExportDir(File rootDir) {
        File dir = new File(rootDir, "Data");
        dir.mkdirs();

        return dir;
    }

    /**
     * Values shorter than three characters are built-in cover indices and return index + 1 ("0" ->
     * 1); a non-numeric short value also returns 1. Longer values are image paths and return 0.
     */
    private int getDefaultCoverType(String path) {
        int i = 0;
        if (path.length() < 3) {

            try {
                i = Integer.parseInt(path);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                i = 0;
            }
            i++;
        } else {
            i = 0;
        }
        return i;
    }

    private File exportCustomCoverImage(String path, File targetDir, boolean resample) {
        return exportCustomCoverImage(path, targetDir, null, resample);
    }

    /**
     * Returns the new file, or null when the path has no extension, the source is missing, or the
     * copy fails. Without toFileName, the name is the target directory's name with ".note_store"
     * removed, e.g. "Trip.note_store" and "png" give "Trip.png".
     */
    private File exportCustomCoverImage(String path, File targetDir, String toFileName, boolean resample) {
        File ofile = new File(path);
        String ext = getFileExtension(path);

        File tFile = null;
        if (ext == null) {
            NLog.e("[Backup] getFileExtension error");

        } else if (!ofile.exists()) {
            NLog.e("[Backup] file not exists");

        } else {

            String filename;
            if (toFileName != null) {
                filename = toFileName;
            } else {
                filename = targetDir.getName().replace(".note_store", "");
            }

            String fullname = filename + "." + ext;

            // Only sources of at least 1048576 bytes with resample set are decoded at quarter size
            // and re-encoded as PNG; the file name keeps the original extension.
            if (ofile.length() >= 1024 * 1024 && resample) {
                tFile = resampleImage(ofile, targetDir, fullname, SAMPLE_SIZE);
            } else {
                tFile = new File(targetDir, fullname);

                if (!FileUtils.copyFile(ofile, tFile)) {
                    tFile = null;
                }
            }
        }

        return tFile;
    }

    private File resampleImage(File ofile, File targetDir, String toFileName, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap src = BitmapFactory.decodeFile(ofile.getAbsolutePath(), options);
        return createFile(src, targetDir, toFileName);
    }

    /**
     * Returns the text after the last dot, e.g. "cover.jpg" -> "jpg", or null for null, empty or
     * dot-free paths.
     */
    public static String getFileExtension(String path) {
        String fileExt = null;
        if (path != null && !path.equals("")) {
            if (path.contains(".")) {
                String[] c = path.split("\\.");
                NLog.d("[Backup] getFileExtension " + path.contains(".") + " => " + path + "/");
                fileExt = c[c.length - 1];
            }
        }
        return fileExt;
    }

    /**
     * Returns null when rendering yields no bitmap or the PNG write fails.
     */
    private File createImage(int notebookType, long pageDbId, int pageNumber, File workDir, String filename) {
        Bitmap bmp = createBitmap(notebookType, pageDbId, pageNumber);
        return bmp == null ? null : createFile(bmp, workDir, filename);
    }

    /**
     * Renders the page through Universal Image Loader for a 2048x2048 request and blocks until
     * loaded; loadImageSync gives null on failure.
     */
    private Bitmap createBitmap(int notebookType, long pageDbId, int pageNumber) {
        String imageUri = ImageLoaderUtils.makeNotePageRenderingPath(
                mContext, notebookType, pageNumber, pageDbId, 2048, 2048, System.currentTimeMillis() / 1000);
        return ImageLoader.getInstance().loadImageSync(imageUri);
    }

    /**
     * Writes bmp as PNG, where the quality argument has no effect because PNG is lossless. Returns
     * the file, or null when compress returns false or throws; the file is also registered with
     * deleteOnExit.
     */
    private File createFile(Bitmap bmp, File workDir, String filename) {
        boolean result = false;

        File f = new File(workDir, filename);
        f.deleteOnExit();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            result = bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!result) {
            f = null;
        }
        return f;
    }

}
