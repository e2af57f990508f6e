/*
 * Migrates the note database step by step for versions below 1.06, 1.07 and 1.08. The 1.06 step
 * finds the stroke ids whose dots column is null and walks them in chunks of 1000 ids. For each
 * chunk, `update` joins the blobs from the dots table into one value per stroke, buffers it, and
 * commits it in a transaction; `cleannullstrokes` then deletes the strokes in that chunk that
 * still have no dots. The 1.07 step converts audio files and renames `.pcm` memo paths to `.wav`.
 * The 1.08 step copies strokes from referenced pages into their copy pages. None of the callers
 * use the return value of `onProgress`.
 */
package kr.dravevel.moleskinenote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.audio.AudioConverter;
import kr.dravevel.sdk.util.NLog;

public class DatabaseUpdates
{
    private static String TAG = "[DatabaseUpdates]";

    /**
     * Fills strokes.dots and strokes.end from the dots table for databases under 1.06,
     * in chunks of stroke ids, and removes strokes that still have no dots.
     * 
     * @param db
     * @param progress
     */
    public static boolean updateDatabaseUnder106(SQLiteDatabase db, IDatabaseUpdateProgress progress)
    {
        long totaltime = System.currentTimeMillis();
        NLog.d(TAG + " updateDatabaseUnder106 - start");

        // The bounds cover only strokes that still lack dots, so the loop below is skipped when
        // the max query gives no positive id.
        int max = getMaxColumnData(db);
        int min = getMinColumnData(db);

        // Each chunk is (low, high], with the low end excluded, so min is lowered by one to keep
        // the smallest id. Example: min 5 and max 2504 become min 4, giving workCount
        // (2504-4)/1000+1 = 3 and chunks (4,1004], (1004,2004] and (2004,3004].
        min -= 1;

        int strokesunit = 1000;

        // The +1 covers any remainder. When the span divides evenly, one extra chunk is run: min 0
        // and max 1000 give 2 chunks, and the second one is empty.
        int workCount = (max - min) / strokesunit + 1;

        Log.d(TAG, " Min / Max = " + min + " / " + max);
        Log.d(TAG, " Total works = " + workCount);

        if (max > 0) {
            for (int workIndex = 0; workIndex < workCount; workIndex++) {
                long time = System.currentTimeMillis();
                // update must run before cleannullstrokes for the same range. Otherwise every
                // stroke in the chunk would still have null dots and would be deleted.
                update(db, progress, (workIndex * strokesunit) + min, (workIndex + 1) * strokesunit + min);
                cleannullstrokes(db, (workIndex * strokesunit) + min, (workIndex + 1) * strokesunit + min);
                Log.d(TAG, " " + workIndex + "/" + workCount + " time = " + (System.currentTimeMillis() - time));
                // The index is reported before it is incremented, so the last call reports
                // workCount-1 of workCount.
                progress.onProgress(workIndex, workCount);
            }

            Log.d(TAG, " total time = " + (System.currentTimeMillis() - totaltime));

            NLog.d(TAG + " updateDatabaseUnder106 work complete");
        }

        return true;
    }

    private static void cleannullstrokes(SQLiteDatabase db, long min, long max)
    {
        // Deletes the strokes in (min, max] for which update wrote no dots, either because they
        // have no dot rows or because their rows held fewer than 16 bytes.
        String deleteClean = "DELETE from strokes"
                + " where strokes._id <= "
                + max
                + " and strokes._id > " + min
                + " and strokes.dots IS Null";

        db.execSQL(deleteClean);

    }

    public static int getMaxColumnData(SQLiteDatabase db)
    {
        SQLiteStatement stmt = db.compileStatement("SELECT MAX(strokes._id) FROM strokes where strokes.dots IS Null");
        try {
            // The id is cast from long to int, and the loop bounds in the caller use this int
            // value.
            return (int) stmt.simpleQueryForLong();
        } finally {
            stmt.close();
        }
    }

    private static int getMinColumnData(SQLiteDatabase db)
    {
        SQLiteStatement stmt = db.compileStatement("SELECT MIN(strokes._id) FROM strokes where strokes.dots IS Null");
        try {
            return (int) stmt.simpleQueryForLong();
        } finally {
            stmt.close();
        }
    }

    /**
     * Sets strokes.dots and strokes.end for the strokes with ids in (minId, maxId]
     * 
     * @param db
     * @param progress
     * @param minId
     * @param maxId
     */
    private static void update(SQLiteDatabase db, IDatabaseUpdateProgress progress, int minId, int maxId)
    {
        long time = System.currentTimeMillis();

        final LongSparseArray<ContentValues> valMap = new LongSparseArray<ContentValues>();

        Cursor c = null;
        long strokeId = -1, sId = -1;
        byte[] data = null;

        // set strokes.end
        try {
            // query for dots
            final String selection = "stroke_id > " + minId + " and stroke_id <= " + maxId;
            final String sortOrder = "stroke_id";
            c = db.query("dots", null, selection, null, null, null, sortOrder);

            // check dots
            if (c != null) {
                final ByteArrayOutputStream dotBaos = new ByteArrayOutputStream(16);
                while (c.moveToNext()) {

                    sId = c.getLong(c.getColumnIndexOrThrow("stroke_id"));
                    // update strokes for previous dots
                    if (strokeId != sId) {
                        // A stroke is written only when at least 16 bytes are buffered. Below
                        // that, the buffer is not reset.
                        if (dotBaos.size() >= 16) {
                            final byte[] dots = dotBaos.toByteArray();
                            // data still holds the last blob of the previous stroke, because this
                            // row's blob is read only further down. Its last 8 bytes, read as a
                            // big-endian long, become strokes.end.
                            final long ts = ByteBuffer.wrap(data, data.length - 8, 8).getLong();

                            final ContentValues v = new ContentValues();
                            v.put("dots", dots);
                            v.put("end", ts);
                            putStroke(db, valMap, strokeId, v);

                            try {
                                dotBaos.flush();
                                // reset empties the buffer so the next stroke starts from zero
                                // bytes. flush has no effect on a ByteArrayOutputStream.
                                dotBaos.reset();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        strokeId = sId;
                    }

                    // Rows with a non-positive stroke_id add no bytes to the buffer.
                    if (sId > 0) {
                        data = c.getBlob(c.getColumnIndexOrThrow("data"));

                        dotBaos.write(data, 0, data.length);
                    }
                }

                // update strokes for the last stroke of the range
                if (strokeId > 0 && dotBaos.size() >= 16) {
                    final byte[] dots = dotBaos.toByteArray();
                    final long ts = ByteBuffer.wrap(data, data.length - 8, 8).getLong();

                    final ContentValues v = new ContentValues();
                    v.put("dots", dots);
                    v.put("end", ts);
                    putStroke(db, valMap, strokeId, v);
                }
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        // The forced flush commits this chunk before the caller deletes the strokes in it that
        // still have null dots. The map is local to this call and holds at most 1000 ids, so only
        // this flush writes from update.
        flushStroke(db, valMap, true);
    }

    private static void flushStroke(SQLiteDatabase db, LongSparseArray<ContentValues> valMap, boolean force)
    {
        final int valCnt = valMap.size();
        // All updates are written in one transaction when more than 10000 are buffered or when
        // force is set. The map is cleared only after success; if an update throws, endTransaction
        // rolls back and the entries stay in the map.
        if (valCnt > 0 && (valCnt > 10000 || force)) {
            db.beginTransaction();
            try {
                for (int i = 0; i < valCnt; ++i) {
                    db.update("strokes", valMap.valueAt(i), "_id=" + valMap.keyAt(i), null /*where*/);
                }
                db.setTransactionSuccessful();
                valMap.clear();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static void putStroke(SQLiteDatabase db, LongSparseArray<ContentValues> valMap, long strokeId, ContentValues v)
    {
        // A second put for the same stroke id replaces the first value.
        valMap.put(strokeId, v);
        flushStroke(db, valMap, false);
    }

    
    public static void updateDatabaseUnder107(Context context, SQLiteDatabase db, IDatabaseUpdateProgress progress)
    {
        NLog.d(TAG + " updateDatabaseUnder107 start");

        // Convert Audio to Wav
        AudioConverter ac = new AudioConverter();
        // The files are converted before the stored paths are rewritten, so the paths then point
        // at the new `.wav` files.
        ac.doConvert(context, progress);

        // Matches paths whose last four characters, in lower case, are `.pcm`; with 1-based
        // substr, a path of length 10 gives substr(path, 7, 4). The whole path is lowercased and
        // every `.pcm` in it is replaced, so `/Notes/A.PCM` becomes `/notes/a.wav`.
        db.execSQL("UPDATE voice_memos"
                +" SET path = replace(lower(path), \".pcm\", \".wav\") "
                +" WHERE length(path) > 0 AND lower(substr(path, length(path)-3, 4)) = \".pcm\"");

        NLog.d(TAG + " updateDatabaseUnder107 complete");
    }
    
    public static void updateDatabaseUnder108(SQLiteDatabase db, IDatabaseUpdateProgress progress)
    {
        NLog.d(TAG + " updateDatabaseUnder108 start");
        
        Cursor cCopyPages = null;
        try {
            // A page with ref_page_id > 0 is a copy of that referenced page.
            cCopyPages = db.query("pages", null, 
                    "ref_page_id > 0", null, null, null, null);
            
            if (cCopyPages != null) {
                ArrayList<Long> ids = new ArrayList<Long>();
                
                final int id_col = cCopyPages.getColumnIndexOrThrow("_id"); 
                final int ref_id_col = cCopyPages.getColumnIndexOrThrow("ref_page_id");
                final int date_copy_col = cCopyPages.getColumnIndexOrThrow("date_copy");
                
                final int total = cCopyPages.getCount();
                int current = 0;
                
                // Reports 0 of total once before any page is processed, then once after each page.
                if (total > 0)
                    progress.onProgress(current, total);
                
                while (cCopyPages.moveToNext()) {
                    long page_id = cCopyPages.getLong(id_col);
                    long ref_page_id = cCopyPages.getLong(ref_id_col);
                    long date_copy = cCopyPages.getLong(date_copy_col);
                    
                    // The arguments bind in order: the new page_id, the source page, and
                    // date_copy. Only strokes that ended before the copy date are duplicated onto
                    // the copy page.
                    db.execSQL("INSERT INTO strokes"
                            +"(color, thickness, start, page_id, end, dots) "
                            +" SELECT color, thickness, start, "
                            +"? as page_id, end, dots"
                            +" FROM strokes"
                            +" WHERE page_id = ?"
                            +" AND end < ?", 
                            new Long[] {page_id, ref_page_id, date_copy});
                    ids.add(page_id);
                    progress.onProgress(++current, total);
                }
                
                // Setting ref_page_id to 0 for each processed page in one update stops a rerun
                // from copying the same strokes again.
                if (ids.size() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("ref_page_id", 0);
                    final String where = "_id IN ("+NoteStore.makeWhereInPlaceHolders(ids.toArray(new Long[ids.size()]))+")";
                    db.update("pages", values, where, null);
                }

            }
        } finally {
            if (cCopyPages != null) {
                cCopyPages.close();
                cCopyPages = null;
            }
        }

        
        NLog.d(TAG + " updateDatabaseUnder108 complete");
    }

    /**
     * Callback Method of DB Update
     * 
     */
    public static interface IDatabaseUpdateProgress
    {
        /**
         * Call each update time.
         * 
         * @param workCount
         * @param totalCount
         */
        boolean onProgress(int workCount, int totalCount);
    }
}
