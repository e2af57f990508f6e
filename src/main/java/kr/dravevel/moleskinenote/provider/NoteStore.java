/*
 * Defines the table and column names behind a content provider and offers static helpers that
 * build its content URIs and run queries, inserts, updates and deletes through a ContentResolver
 * for pens, history, tags, transcriptions, voice memos, pages, strokes, notebooks and archives.
 * Each nested class pairs a column interface with URIs under CONTENT_AUTHORITY_SLASH and turns
 * cursor rows into model objects such as PenInfo, NNPage, NNStroke and NNNotebook. Strokes are
 * stored as blobs of 16-byte point records: updateWriteStroke encodes them and
 * translateStrokeCursorToNNStrokes decodes them back into strokes. Notebook activation runs under
 * the shared ActLock, and deletions and activation changes are announced through
 * LocalBroadcastManager intents whose action strings are declared at the end of the class.
 */
package kr.dravevel.moleskinenote.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.renderer.structure.DrawablePage;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.metadata.MetadataCtrl;
import kr.dravevel.sdk.util.NLog;

/**
 * DB 테이블 정의
 */
public class NoteStore {
	/**
	 * Read once, when the class is initialized, to build CONTENT_AUTHORITY_SLASH. That field is
	 * final, so assigning a new value here later changes none of the URIs these helpers build.
	 */
	public static String AUTHORITY = "kr.moleskinenote.database";
    private static final String CONTENT_AUTHORITY_SLASH = "content://" +  AUTHORITY + "/";

    /**
     * Column names of the notebooks table, shared by Notebooks, Notebooks.Digital and Archives;
     * the trailing comments give the stored SQL type.
     */
    public interface NotebookColumns {
        String _ID = "_id";                 // INTEGER PRIMARY KEY AUTOINCREMENT
        String TYPE = "_type";              // INTEGER
        String NAME = "_name";              // TEXT
        String DATE_CREATED = "date_created"; // Long
        String DATE_MODIFIED = "date_modified"; // Long
        String DATE_ARCHIVED = "date_archived"; // Long
        String COVER = "cover"; // TEXT
        String TEMPORARY = "temporary"; // Long
        String EN_SYNC = "en_note_sync"; // Long
        String EN_GUID = "en_note_guid"; // TEXT
		String ONENOTE_ID = "onenote_note_id";
		String ONENOTE_SYNC = "onenote_note_sync";
		String PAGE_COUNT = "page_count"; // INTEGER
		String TAG_COUNT = "tag_count";
		String SEAL_ACTIVATED = "seal_activated";
		String VOICE_MEMO_COUNT ="voice_memo_count";

        /**
         * Table-qualified id, used where a query can carry another table's _id as well;
         * isNotebookArchived and getNote filter on it.
         */
        String FULL_ID = "notebooks._id";
    }
    /**
     * Column names of the pages table. getPageId only matches rows whose DATE_COPY is 0, so that
     * value separates the page found for a notebook and page number from other rows with the same
     * pair.
     */
    public interface PageColumns {
        String _ID = "_id";                 // INTEGER PRIMARY KEY AUTOINCREMENT
        String PAGE_NUMBER = "page_number"; // INTEGER
        String DATE_CREATED = "date_created"; // Long
        String DATE_MODIFIED = "date_modified"; // Long
        String DATE_COPY = "date_copy";    // Long : 복사/공유한 시간(마지막으로 1번)
        String DATE_EDIT = "date_edit";		// 페이지 편집시간
        String NOTEBOOK_TYPE = "notebook_type"; // INTEGER
        String NOTEBOOK_ID = "notebook_id"; // INTEGER
        String EN_SYNC = "en_page_sync"; // Long
        String EN_GUID = "en_page_guid"; // TEXT
        String EN_HASHTAG = "en_hashtag"; // TEXT
		
        // TAG_COUNT - 특정 노트북 / 특정 페이지에 해당하는 태그 카운팅용
				String TAG_COUNT = "tag_count"; // INTEGER
				String ONENOTE_ID = "onenote_page_id";
				String ONENOTE_SYNC = "onenote_page_sync";
				
				/**
				 * Compared against DATE_MODIFIED by getDIUpdatablePageAll and set to the current
				 * time in milliseconds by updateDIUpdateDate.
				 */
				String DATE_DI_UPDATE = "date_di_update";
				
	    /**
	     * Compared against DATE_MODIFIED by getAutoSaveUpdatablePageAll and set by
	     * updateAutoSaveUpdateDate; AUTOSAVE_GOOGLE_GUID is written by setPageAutoSaveGDGuid.
	     */
	    String DATE_AUTOSAVE_UPDATE = "date_autosave_update";
        String AUTOSAVE_GOOGLE_GUID = "autosave_google_guid";
				/**
				 * Compared against DATE_MODIFIED by getAutoSaveGDUpdatablePageAll and set by
				 * updateAutoSaveGDUpdateDate.
				 */
				String DATE_AUTOSAVE_GOOGLE_UPDATE = "date_autosave_google_update";
		
		String VOICE_MEMO_COUNT ="voice_memo_count";

	    /**
	     * Table-qualified page id; Strokes.getStrokes and isPageDeleted filter on it so the id
	     * refers to the pages table.
	     */
	    String FULL_ID = "pages._id";
    }

    /**
     * Column names of the pens table. Rows are found by ADDRESS, and TIME orders them by most
     * recent connection in getPenInfo and getPenInfoList.
     */
    public interface PenColumns {
        String _ID = "_id";			// INTEGER PRIMARY KEY AUTOINCREMENT
        String FULL_ID = "pens._id";

        String ADDRESS = "address";				// pen bt address (unique)
        String PEN_MODEL_NAME = "pen_model_name";// pen model
        String PEN_NAME = "pen_name";				// pen nick name
        String PEN_COLOR_INDEX = "pen_color_index";// pen color index
        String PEN_SIZE = "pen_size";				// pen size
        String PEN_COLOR_HISTORY = "pen_color_history"; // pen color history
        String TIME = "time"; // pen connect date time
		/**
		 * Written by updatePenPassword and read back into PenInfo.password by getPenInfo and
		 * getPenInfoList.
		 */
		String PEN_PASSWORD = "pen_password";
    }

    // FULLID 로 쓰면 JOIN 되서 들어오는 table 용
    public interface StrokeColumns {
        String _ID = "_id";                 // INTEGER PRIMARY KEY AUTOINCREMENT
        String PAGE_ID = "page_id";         // INTEGER
        String DOT_START = "start";         // LONG
        String DOT_END = "end";             // LONG
        String COLOR = "color";             // INTEGER : 0xFFFFFFFF
        String THICKNESS = "thickness";     // Integer
        String DOTS = "dots";               // BLOB
        /**
         * Holds the stroke type, plus SW_CALIBRATED_STROKE_TYPE_BASE when the stroke is software
         * calibrated; e.g. type 1 calibrated is stored as 101.
         */
        String TYPE = "type";               // INTEGER

        /**
         * These three are read from the same cursor row as the stroke:
         * translateStrokeCursorToNNStrokes copies PAGE_NUMBER and NOTEBOOK_TYPE onto every
         * NNStroke it builds.
         */
        String PAGE_NUMBER = "page_number"; // INTEGER
        String NOTEBOOK_TYPE = "notebook_type"; // INTEGER
        String NOTEBOOK_ID = "notebook_id"; // INTEGER

        String FULL_ID = "strokes._id";
    }

    // FULLID 로 쓰면 JOIN 되서 들어오는 table 용
    public interface TagColumns {
        String _ID = "_id";                 // INTEGER PRIMARY KEY AUTOINCREMENT
        String PAGE_ID = "page_id";         // INTEGER
        /**
         * Tag text, inserted by addTagToPage and read back by getPageTags.
         */
        String TITLE = "_title";                 // TEXT

        String PAGE_NUMBER = "page_number"; // INTEGER
        String NOTEBOOK_TYPE = "notebook_type"; // INTEGER
        String NOTEBOOK_ID = "notebook_id"; // INTEGER
        String NOTEBOOK_NAME = "notebook_name"; // TEXT
        String PAGE_MODIFIED = "page_modified";         // INTEGER

        String FULL_ID = "tags._id";
    }
    
    /**
     * Links an audio file PATH to a PAGE_ID. One path can sit on several rows, one per page, which
     * getPageIds and the distinct count in getVoiceMemoFileCount rely on.
     */
    public interface VoiceMemoColumns{
    	String _ID = "_id";
    	String PATH  = "path";
    	String PAGE_ID = "page_id";
    }
    
    /**
     * Transcribed text per page. searchKeyWord reads NOTEBOOK_ID, NOTEBOOK_NAME, NOTEBOOK_TYPE and
     * PAGE_NUMBER from the same rows as CONTENTS to group results by notebook.
     */
    public interface TranscribeColumns {
        String _ID = "_id";                 // INTEGER PRIMARY KEY AUTOINCREMENT
        String PAGE_ID = "page_id";         // INTEGER
        String LANGUAGE = "language";       // INTEGER
        String NOTEBOOK_ID = "notebook_id";				// INTEGER
        String NOTEBOOK_NAME = "notebook_name";			// TEXT
        String NOTEBOOK_TYPE = "notebook_type";			// INTEGER
        String PAGE_NUMBER = "page_number";             // INTEGER
        String PAGE_MODIFIED = "page_modified";         // INTEGER
        String CONTENTS = "contents";       // TEXT
        /**
         * updateTranscribeContents stores the current time in milliseconds here and
         * insertTranscribeEmptyContents stores 0.
         */
        String UPTIME = "uptime";        	// String
        String UPTIME_LONG = "uptime_long";        	// LONG
        String FULL_ID = "page_contents._id";
    }
    public interface HistoryColumns {
        String _ID = "_id"; // INTEGER PRIMARY KEY AUTOINCREMENT

        String TIMESTAMP = "timestamp"; // Long time in unix epoch(seconds)
        String ACTIVITY = "activity"; // INTEGER : 0 (share), 1 (mail), 2 (record), 3 (write), 4 (write schedule), 5 (reservation), 6 (symbol mail).
        String NOTEBOOK_NAME = "notebook_name"; // TEXT
        String PAGES = "pages"; // TEXT : e.g. "1,2,3,4,5,6,7,8".
        String LOCATION = "location"; // TEXT (nullable).
        String EXTRA = "extra"; 		// 해당 activity 부가 정보.
        /**
         * Stored with NOTEBOOK_ID so a reservation row can be traced back to its page;
         * getDeletedAlarmCountbyDate passes both to Pages.isPageDeleted.
         */
        String PAGE_ID = "page_id"; //
        String NOTEBOOK_ID = "notebook_id";
        
        /**
         * Not written by addHistory; getMonthlyAlarm, getDeletedAlarmCountbyDate and
         * getTodayReservations sort their results by TIME ascending.
         */
        String DATE = "_date";
        String TIME = "_time";
    }
    
    /**
     * Column names of per-day activity counts, reached through the History.Daily URIs for the
     * whole table or one year and month.
     */
    public interface HistoryDailyColumns{
    	String _ID = "_id";
    	String YEAR = "year";
    	String MONTH = "month";
    	String DAY_OF_MONTH = "day_of_month";
    	String ACTIVITY_COUNT = "activity_count";
    	String RESERVATION_COUNT = "reservation_count";
    }

    /**
     * Column names of the per-day summary reached through History.DailySummary URIs; each *_COUNT
     * column holds the count for one kind of activity on that day.
     */
    public interface HistoryDailySummaryColumns{
    	String DATE = "_date";
    	String YEAR_MONTH = "year_month";
        String DAY_OF_MONTH = "day_of_month";
    	String SHARE_COUNT = "share_count";
        String RECORD_COUNT = "record_count";
        String WRITE_COUNT = "write_count";
        String MAIL_COUNT = "mail_count";
        String WRITE_SCHEDULE_COUNT = "write_schedule_count";
        String LOCATION_COUNT = "location_count";
        String RESERVATION_COUNT = "reservation_count";
    }



    /**
     * provider 의 private interface (database/update uri) 를 사용하여 database update 사실을 알린다.
     */
    public static void updateDatabase(ContentResolver res, int fromVersion, int toVersion) {
        // The version numbers travel in the path, e.g. fromVersion 3 and toVersion 4 give
        // ".../database/update/3/4", so no ContentValues or selection are sent with the update.
        Uri uri = Uri.parse(CONTENT_AUTHORITY_SLASH + "database/update/" + fromVersion + "/" + toVersion);
        res.update(uri, null, null, null);
    }

    /**
     * array ids : [1,2,3,4, ...] => return "1,2,3,4, ..."
     */
    public static <T> String makeWhereInPlaceHolders(T[] array) {
        // Joins the values themselves with commas, e.g. {4, 9} gives "4,9" and an empty array
        // gives ""; callers insert the result straight into SQL text, so nothing is bound as a
        // selection argument.
        String selection = TextUtils.join(",", array);
        return selection;
    }

    /**
     * @return "colName IN (a,b,c, ...)".
     */
    public static String makeWhereInClause(String colName, long[] array) {
        // TextUtils.join works on objects, so the primitives are boxed first. E.g. colName "_id"
        // with {3, 7} gives "_id IN (3,7)".
        Long[] tmpArr = new Long[array.length];
        for (int i = 0; i < array.length; i++) {
        	tmpArr[i] = array[i];
        }
        String selection = colName + " IN (" + TextUtils.join(",", tmpArr) + ")";
        return selection;
    }
    
    public static String makeWhereInClause(String colName, Long[] ids) {
        // Same result form as the long[] overload, without the boxing step.
        String selection = colName + " IN (" + TextUtils.join(",", ids) + ")";
        return selection;
    }    
    
    public static String makeWhereInClause(String colName, String[] names) {
        // Entries are joined without quotes, e.g. {"3", "7"} gives "col IN (3,7)", so each entry
        // lands in the SQL exactly as written; getDIUpdatablePageAll passes numeric type codes
        // this way.
        String selection = colName + " IN (" + TextUtils.join(",", names) + ")";
        return selection;
    }

    static String makePageNumberString(int[] pagenumbers) {
        // Null or empty input gives ""; otherwise {1, 2, 3} gives "1,2,3", the form stored in
        // HistoryColumns.PAGES.
        if (pagenumbers == null || pagenumbers.length == 0) return "";
        else {
            Integer[] tmpArr = new Integer[pagenumbers.length];
            for (int i = 0; i < pagenumbers.length; i++)
                tmpArr[i] = pagenumbers[i];
            return TextUtils.join(",", tmpArr);
        }
    }

    /**
     * Helpers for the pens table keyed by address. The update methods follow one pattern: update
     * the row with the address, and if none matched, insert a new row that also carries the
     * address, names and connect time.
     */
    public static final class Pens implements PenColumns {
        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "pens");
        }

        /**
         * Appends the row id to the table URI, e.g. id 5 gives ".../pens/5".
         */
        public static final Uri getContentUri(long id) {
            return ContentUris.withAppendedId(getContentUri(), id);
        }

        /**
         * 펜을 추가합니다. 같은 펜 이름이 이미 있으면 이름 뒤에 "_번호" 를 붙입니다.
         */
        public static Uri addPen(ContentResolver res, String macAddress, String modelName) {
            // An empty or null address is refused before any query and null is returned instead of
            // a URI.
            if (macAddress == null || macAddress.length() == 0) return null;

            Uri uri = getContentUri();
            ContentValues values = new ContentValues();
            values.put(ADDRESS, macAddress);
            values.put(PEN_MODEL_NAME, modelName);
            values.put(TIME, System.currentTimeMillis());

            // Probes candidate names with one query each: if "M" and "M_1" are taken, "M_2" is
            // used. If all numbers from 1 to 999 are taken, the model name is kept unchanged.
            String penName = modelName;
            if (isSamePenName(res, modelName)) {
                for (int i = 1; i < 1000; i++) {
                    String temp = penName + "_" + i;
                    if (!isSamePenName(res, temp)) {
                        penName = temp;
                        break;
                    }
                }
            }
            values.put(PEN_NAME, penName);
            // Returns whatever URI the provider hands back for the inserted row.
            return res.insert(uri, values);
        }

        public static int updatePenName(ContentResolver res, Context context, String macAddress, String penName) {
            if (macAddress == null || macAddress.length() == 0) return -1;

            Uri uri = getContentUri();
            ContentValues values = new ContentValues();
            values.put(PEN_NAME, penName);
            // Updates by address first. With no match, the same values plus address, model name
            // from the connected Bluetooth device name and the current time are inserted, and the
            // method reports 1; an empty address returns -1 before any call.
            int count = res.update(uri, values, ADDRESS + "=?", new String[] { macAddress });
            if (count == 0) {
                // 등록되지 않은 펜이면 새로 추가
                values.put(ADDRESS, macAddress);
                values.put(PEN_MODEL_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(TIME, System.currentTimeMillis());
                res.insert(uri, values);
                count = 1;
            }
            return count;
        }

        /**
         * Touches only the connect TIME, which moves this pen to the front of getPenInfo(res). An
         * unknown address is inserted with the Bluetooth device name as both model and pen name.
         */
        public static int updatePen(ContentResolver res, Context context, String macAddress) {
            if (macAddress == null || macAddress.length() == 0) return -1;

            Uri uri = getContentUri();
            ContentValues values = new ContentValues();
            values.put(TIME, System.currentTimeMillis());
            int count = res.update(uri, values, ADDRESS + "=?", new String[] { macAddress });
            if (count == 0) {
                values.put(ADDRESS, macAddress);
                values.put(PEN_MODEL_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(PEN_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                res.insert(uri, values);
                count = 1;
            }
            return count;
        }

        /**
         * Same update-or-insert pattern as updatePenName, storing the color index; a newly
         * inserted row also gets model name, pen name and connect time.
         */
        public static int updatePenColorIndex(ContentResolver res, Context context, String macAddress, int colorIndex) {
            if (macAddress == null || macAddress.length() == 0) return -1;

            Uri uri = getContentUri();
            ContentValues values = new ContentValues();
            values.put(PEN_COLOR_INDEX, colorIndex);
            int count = res.update(uri, values, ADDRESS + "=?", new String[] { macAddress });
            if (count == 0) {
                values.put(ADDRESS, macAddress);
                values.put(PEN_MODEL_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(PEN_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(TIME, System.currentTimeMillis());
                res.insert(uri, values);
                count = 1;
            }
            return count;
        }

        /**
         * Same update-or-insert pattern, storing the pen size; returns -1 for an empty address,
         * the updated count, or 1 after an insert.
         */
        public static int updatePenSize(ContentResolver res, Context context, String macAddress, int penSize) {
            if (macAddress == null || macAddress.length() == 0) return -1;

            Uri uri = getContentUri();
            ContentValues values = new ContentValues();
            values.put(PEN_SIZE, penSize);
            int count = res.update(uri, values, ADDRESS + "=?", new String[] { macAddress });
            if (count == 0) {
                values.put(ADDRESS, macAddress);
                values.put(PEN_MODEL_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(PEN_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(TIME, System.currentTimeMillis());
                res.insert(uri, values);
                count = 1;
            }
            return count;
        }

        /**
         * Same update-or-insert pattern, storing the color history string as given.
         */
        public static int updatePenColorHistory(ContentResolver res, Context context, String macAddress, String colorHistory) {
            if (macAddress == null || macAddress.length() == 0) return -1;

            Uri uri = getContentUri();
            ContentValues values = new ContentValues();
            values.put(PEN_COLOR_HISTORY, colorHistory);
            int count = res.update(uri, values, ADDRESS + "=?", new String[] { macAddress });
            if (count == 0) {
                values.put(ADDRESS, macAddress);
                values.put(PEN_MODEL_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(PEN_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(TIME, System.currentTimeMillis());
                res.insert(uri, values);
                count = 1;
            }
            return count;
        }

        /**
         * Same update-or-insert pattern, storing the password string as given; getPenInfo reads it
         * back into PenInfo.password.
         */
        public static int updatePenPassword(ContentResolver res, Context context, String macAddress, String password) {
            if (macAddress == null || macAddress.length() == 0) return -1;

            Uri uri = getContentUri();
            ContentValues values = new ContentValues();
            values.put(PEN_PASSWORD, password);
            int count = res.update(uri, values, ADDRESS + "=?", new String[] { macAddress });
            if (count == 0) {
                values.put(ADDRESS, macAddress);
                values.put(PEN_MODEL_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(PEN_NAME, CommonUtils.getConnectedBTName(context, macAddress));
                values.put(TIME, System.currentTimeMillis());
                res.insert(uri, values);
                count = 1;
            }
            return count;
        }

        /**
         * Deletes every row whose address equals the argument and returns how many went.
         */
        public static final int deletePen(ContentResolver res, String macAddress) {
            return res.delete(getContentUri(), ADDRESS + "=?", new String[] { macAddress });
        }

        /**
         * True when at least one row has this address; an empty or null address answers false
         * without querying.
         */
        public static final boolean existPen(ContentResolver res, String macAddress) {
            if (macAddress == null || macAddress.length() == 0) return false;

            Uri uri = getContentUri();
            String selection = ADDRESS + "=?";
            String[] selectionArgs = new String[] { macAddress };
            Cursor c = null;
            boolean ret = false;
            try {
                c = res.query(uri, null, selection, selectionArgs, null);
                if (c != null && c.getCount() > 0) ret = true;
            } finally {
                if (c != null) c.close();
            }
            return ret;
        }

        /**
         * Exact match on PEN_NAME through a bound argument; addPen calls it for each candidate
         * name.
         */
        public static final boolean isSamePenName(ContentResolver res, String penName) {
            Uri uri = getContentUri();
            String selection = PEN_NAME + "=?";
            String[] selectionArgs = new String[] { penName };
            Cursor c = null;
            boolean ret = false;
            try {
                c = res.query(uri, null, selection, selectionArgs, null);
                if (c != null && c.getCount() > 0) ret = true;
            } finally {
                if (c != null) c.close();
            }
            return ret;
        }

        /**
         * Passing a null address makes getPenInfo return the most recently connected pen.
         */
        public static final PenInfo getPenInfo(ContentResolver res) {
            return getPenInfo(res, null);
        }

        /**
         * macAddress 가 null 이면 가장 최근에 연결된 펜 정보를 가져옵니다.
         */
        public static final PenInfo getPenInfo(ContentResolver res, String macAddress) {
            Uri uri = getContentUri();
            Cursor c = null;
            String selection = null;
            String[] selectionArgs = null;
            if (macAddress != null) {
                selection = ADDRESS + "=?";
                selectionArgs = new String[] { macAddress };
            }
            // Newest connection first, so without an address filter the first row is the latest
            // pen.
            String sortOrder = TIME + " DESC";
            PenInfo info = null;
            try {
                c = res.query(uri, null, selection, selectionArgs, sortOrder);
                // Only the first row is read; null is returned when no row matches or the cursor
                // is null.
                if (c != null && c.moveToNext()) {
                    info = new PenInfo();
                    info.penName = c.getString(c.getColumnIndexOrThrow(PEN_NAME));
                    info.modelName = c.getString(c.getColumnIndexOrThrow(PEN_MODEL_NAME));
                    info.macAddress = c.getString(c.getColumnIndexOrThrow(ADDRESS));
                    info.connectTime = c.getLong(c.getColumnIndexOrThrow(TIME));
                    info.colorIndex = c.getInt(c.getColumnIndexOrThrow(PEN_COLOR_INDEX));
                    info.size = c.getInt(c.getColumnIndexOrThrow(PEN_SIZE));
                    info.colorHistory = c.getString(c.getColumnIndexOrThrow(PEN_COLOR_HISTORY));
                    info.password = c.getString(c.getColumnIndexOrThrow(PEN_PASSWORD));
                }
            } finally {
                if (c != null) c.close();
            }
            return info;
        }

        public static final ArrayList<PenInfo> getPenInfoList(ContentResolver res) {
            ArrayList<PenInfo> ret = new ArrayList<PenInfo>();
            Uri uri = getContentUri();
            Cursor c = null;
            String sortOrder = TIME + " DESC";
            try {
                c = res.query(uri, null, null, null, sortOrder);
                // Column indices are looked up once before the loop. Rows with a null address are
                // left out, so the list can be shorter than the table; order is newest connection
                // first.
                final int penNameCol = c.getColumnIndexOrThrow(PEN_NAME),
                        modelNameCol = c.getColumnIndexOrThrow(PEN_MODEL_NAME),
                        macAddressCol = c.getColumnIndexOrThrow(ADDRESS),
                        connectTimeCol = c.getColumnIndexOrThrow(TIME),
                        colorIndexCol = c.getColumnIndexOrThrow(PEN_COLOR_INDEX),
                        sizeCol = c.getColumnIndexOrThrow(PEN_SIZE),
                        colorHistoryCol = c.getColumnIndexOrThrow(PEN_COLOR_HISTORY),
                        passwordCol = c.getColumnIndexOrThrow(PEN_PASSWORD);
                if (c != null) {
                    while (c.moveToNext()) {
                        PenInfo info = new PenInfo();
                        info.penName = c.getString(penNameCol);
                        info.modelName = c.getString(modelNameCol);
                        info.macAddress = c.getString(macAddressCol);
                        info.connectTime = c.getLong(connectTimeCol);
                        info.colorIndex = c.getInt(colorIndexCol);
                        info.size = c.getInt(sizeCol);
                        info.colorHistory = c.getString(colorHistoryCol);
                        info.password = c.getString(passwordCol);
                        if (info.macAddress != null) ret.add(info);
                    }
                }
            } finally {
                if (c != null) c.close();
            }
            return ret;
        }

        /**
         * address 가 비어있는 펜을 삭제합니다.
         */
        public static final void deleteNullAddress(ContentResolver res) {
            // Walks every pen row and deletes, one by one through the private id overload, each
            // row whose address is null or empty; rows with an address are passed over by the
            // continue.
            Uri uri = getContentUri();
            Cursor c = null;
            String sortOrder = TIME + " DESC";
            try {
                c = res.query(uri, null, null, null, sortOrder);
                final int macAddressCol = c.getColumnIndexOrThrow(ADDRESS);
                if (c != null) {
                    while (c.moveToNext()) {
                        String address = c.getString(macAddressCol);
                        if (address != null && address.length() != 0) continue;
                        deletePen(res, c.getLong(c.getColumnIndexOrThrow(_ID)));
                    }
                }
            } finally {
                if (c != null) c.close();
            }
        }

        /**
         * Private overload that deletes by row id; the public deletePen matches on address
         * instead.
         */
        private static final int deletePen(ContentResolver res, long id) {
            return res.delete(getContentUri(), _ID + "=" + id, null);
        }
    }

    /**
     * Helpers for the history table. Timestamps are written in seconds, ACTIVITY holds one of the
     * HISTORY_ACTIVITY_* codes, and reservation rows carry "notify" in EXTRA when a notification
     * is wanted.
     */
    public static final class History implements HistoryColumns {
        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "history");
        }

        static final Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "history/" + id);
        }
        
        /**
         * Day-scoped URI built as ".../history/day/" + year + "/" + month + "/" + dayOfMonth;
         * getTodayReservations passes a 1-based month.
         */
        public static final Uri getContentUriForDay(int year, int month, int dayOfMonth){
        	return Uri.parse(CONTENT_AUTHORITY_SLASH + "history/day/" + year + "/" + month + "/" + dayOfMonth);
        }


        public static boolean isAlamExistsinPage(ContentResolver res, int page_id) {
            boolean ret = false;

            // -1 stands for a missing page id and answers false without a query.
            if (page_id == -1) {
                NLog.w("[isAlamExistsinPage] Illegal pageId (empty or null)");
                return ret;
            }

            Uri uri = Uri.parse(CONTENT_AUTHORITY_SLASH + "history/page_id/" + page_id);
            String[] proj = {_ID};
            // The string places ") AND (" between its three conditions, so it reads as three
            // groups once it is wrapped in an outer pair of parentheses: the bound page id, the
            // reservation activity, and EXTRA equal to "notify".
            String selection = "page_id = ?) AND (activity="+HISTORY_ACTIVITY_RESERVE+") AND (extra= '"+HISTORY_EXTRA_NOTIFY+"'";
            String[] selectionArgs = { page_id + "" };
            Cursor c = null;

            try {
                c = res.query(uri, proj, selection, selectionArgs, null);
                // True when at least one matching row exists.
                if (c != null && c.getCount() > 0) ret = true;
                else ret = false;
            } finally {
                if (c != null) c.close();
            }

            return ret;
        }

        /**
         * Same check as isAlamExistsinPage, keyed on the notebook id and the notebook_id URI.
         */
        public static boolean isAlamExistsinNotebook(ContentResolver res, int notebook_id) {
            boolean ret = false;

            if (notebook_id == -1) {
                NLog.w("[isAlamExistsinNotebook] Illegal notebookId (empty or null)");
                return ret;
            }

            Uri uri = Uri.parse(CONTENT_AUTHORITY_SLASH + "history/notebook_id/" + notebook_id);
            String[] proj = {_ID};
            String selection = "notebook_id = ?) AND (activity="+HISTORY_ACTIVITY_RESERVE+") AND (extra= '"+HISTORY_EXTRA_NOTIFY+"'";
            String[] selectionArgs = { notebook_id + "" };
            Cursor c = null;

            try {
                c = res.query(uri, proj, selection, selectionArgs, null);
                if (c != null && c.getCount() > 0) ret = true;
                else ret = false;
            } finally {
                if (c != null) c.close();
            }

            return ret;
        }


        /**
         * Counts the day's reservation rows whose EXTRA is not "notify". A negative year, month or
         * day returns -1, as does a null cursor; otherwise the row count is returned, which can be
         * 0.
         */
        public static int getMonthlyAlarm(ContentResolver res, int year, int month, int day){

            int ret = -1;

            if (year < 0 || month < 0 || day < 0) {
                NLog.w("[getCalendarMonthAlarm] Illegal date ( less then 0 )");
                return ret;
            }
            Uri uri = History.getContentUriForDay(year, month, day);
            String[] proj = {History._ID};
            String selection = History.ACTIVITY + "="+HISTORY_ACTIVITY_RESERVE+" AND "+History.EXTRA+ "!='"+HISTORY_EXTRA_NOTIFY+"'";
            String sortOrder = History.TIME + " ASC";
            Cursor c = null;


            try {

                c = res.query(uri, proj, selection, null, sortOrder);
                if (c != null) ret = c.getCount();
            } finally {
                if (c != null) c.close();
            }

            return ret;

        }
        

        /**
         * Counts the day's "notify" reservations whose page no longer exists, at the cost of one
         * isPageDeleted query per row. Negative date parts give -1; otherwise counting starts from
         * 0.
         */
        public static int getDeletedAlarmCountbyDate(ContentResolver res, int year, int month, int day){
            int ret = -1;

            if (year < 0 || month < 0 || day < 0) {
                NLog.w("[getCalendarMonthAlarm] Illegal date ( less then 0 )");
                return ret;
            }

            ret = 0;
            Uri uri = History.getContentUriForDay(year, month, day);
            String[] proj = { History._ID, History.NOTEBOOK_ID, History.PAGE_ID };
            String selection = History.ACTIVITY + "=" + HISTORY_ACTIVITY_RESERVE + " AND " +History.EXTRA+"=='" + HISTORY_EXTRA_NOTIFY + "'";
            String sortOrder = History.TIME + " ASC";
            Cursor c = null;

            try {

                c = res.query(uri, proj, selection, null, sortOrder);

                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        long nb_id = c.getLong(c.getColumnIndexOrThrow(NoteStore.History.NOTEBOOK_ID));
                        long p_id = c.getLong(c.getColumnIndexOrThrow(NoteStore.History.PAGE_ID));
                        // isPageDeleted takes the notebook id and page id stored on this history
                        // row and answers true when that pair has no page row.
                        boolean bo = Pages.isPageDeleted(res, nb_id, p_id);
                        if(bo){
                            ret = ret + 1;
                        }
                        c.moveToNext();
                    }
                }
            } finally {
                if (c != null) c.close();
            }

            return ret;

        }
        
        /**
         * Records a notebook-level event with the saved full address as location, an empty PAGES
         * string and page id 0; the timestamp is the current time in seconds.
         */
        public static Uri addNotebookHistory(Context context, int activity, String notebook_name, long notebook_id, String state_)
        {
            String loc = PrefHelper.getInstance(context).getFullAddress();
            ContentResolver res = context.getContentResolver();

            return addHistory(res, System.currentTimeMillis()/1000, activity, notebook_name, "", loc, 0, notebook_id, state_);
        }
        public static Uri addPageHistory(Context context, int activity, String notebook_name, int[] pages, long notebook_id, long page_id, String state_)
        {
            // With no page numbers nothing is recorded and null is returned.
            if (pages == null || pages.length == 0) return null;

            // E.g. pages {2, 5} are stored as "2,5".
            String page_str = NoteStore.makePageNumberString(pages);
            String loc = PrefHelper.getInstance(context).getFullAddress();
            ContentResolver res = context.getContentResolver();

            return addHistory(res, System.currentTimeMillis()/1000, activity, notebook_name, page_str, loc, page_id, notebook_id, state_);
        }
        /**
         * Empty pages are still recorded here, with PAGES ""; the time string goes into EXTRA
         * through addHistory.
         */
        public static Uri addRecordHistory(Context context, String notebook_name, int[] pages, long page_id, long notebook_id, String time)
        {
            String page_str = NoteStore.makePageNumberString(pages);
            String loc = PrefHelper.getInstance(context).getFullAddress();
            ContentResolver res = context.getContentResolver();

            return addHistory(res, System.currentTimeMillis()/1000, HISTORY_ACTIVITY_RECORD, notebook_name, page_str, loc, page_id, notebook_id, time);
        }

        /**
         * 예약.
         * 이미 등록된 스케줄이면 추가하지 않는다.
         * @param res
         * @param _time
         * @param notebook_name
         * @param number
         * @param page_id
         * @param notebook_id
         * @param state_ : true 이면 extra 에 notify 를 저장
         * @return 추가된 history uri, 이미 있으면 null
         */
        public static Uri addReservation(ContentResolver res, long _time, String notebook_name, int number, long page_id, long notebook_id, boolean state_) {
            // add hisotry only if not exist.
            final String DIM = " AND ";
            // Duplicate check built from literal values: a row counts as the same reservation when
            // activity, EXTRA ("notify" or the empty string), page id, notebook id and timestamp
            // all match.
            String selection = ACTIVITY + "=" + HISTORY_ACTIVITY_RESERVE + DIM;
            selection += EXTRA + "='" + (state_ ? HISTORY_EXTRA_NOTIFY : "") + "'" + DIM;
            selection += PAGE_ID + "=" + page_id + DIM;
            selection += NOTEBOOK_ID + "=" + notebook_id + DIM;
            selection += TIMESTAMP + "=" + _time;
            Cursor c = null;
            int cnt = 0;
            try {
                // Asks the provider for Count(_id), so a single number comes back instead of the
                // rows.
                c = res.query(getContentUri(), new String[] {
                    "Count(" + _ID + ")"
                }, selection, null, null);
                if (c != null && c.moveToNext())
                    cnt = c.getInt(0);
            } finally {
                if (c != null)
                    c.close();
            }

            // Any match returns null. Otherwise the row is inserted with the page number as PAGES
            // and an empty location; EXTRA is "notify" only when state_ is true, because
            // addHistory leaves out a null value.
            return (cnt > 0) ? null : addHistory(res, _time, HISTORY_ACTIVITY_RESERVE, notebook_name, String.valueOf(number),
                    "", page_id, notebook_id, state_ ? HISTORY_EXTRA_NOTIFY : null);
        }

        /**
         * The recipient goes into EXTRA; getHistoryCursorToString picks the message with a
         * recipient when EXTRA is non-empty and the one without otherwise.
         */
        public static Uri addSymbolMailHistory(Context context, String notebook_name, int[] pages, long page_id, long notebook_id, String to)
        {
            String page_str = NoteStore.makePageNumberString(pages);
            String loc = PrefHelper.getInstance(context).getFullAddress();
            ContentResolver res = context.getContentResolver();

            return addHistory(res, System.currentTimeMillis() / 1000, HISTORY_ACTIVITY_SYMBOL_MAIL, notebook_name, page_str, loc, page_id, notebook_id, to);
        }


        /**
         * Inserts one row as given and returns the provider's URI. EXTRA is put only when state is
         * non-empty, so null and "" both leave the column unset.
         */
        public static Uri addHistory(ContentResolver res, long timestamp, int activity, String notebook_name, String pages, String loc, long page_id, long notebook_id, String state)
        {
            Uri uri = History.getContentUri();

            ContentValues values = new ContentValues();
            values.put(TIMESTAMP, timestamp);
            values.put(ACTIVITY, activity);
            values.put(NOTEBOOK_NAME, notebook_name);
            values.put(PAGES, pages);
            values.put(LOCATION, loc);
            values.put(PAGE_ID, page_id);
            values.put(NOTEBOOK_ID, notebook_id);
            if(!TextUtils.isEmpty(state)) values.put(EXTRA, state);
            
            return res.insert(uri, values);
        }

        public static boolean updateHistory(ContentResolver res, int activity, long notebookId, long pageId, ContentValues values)
        {
            // Updates every row matching activity, notebook id and page id; true when at least one
            // row changed.
            String selection = ACTIVITY + "=? AND " + NOTEBOOK_ID + "=? AND " + PAGE_ID + "=? " ;
            String[] selectionArgs = {activity + "", notebookId + "", pageId + ""};
            return res.update(getContentUri(), values, selection, selectionArgs) > 0;
        }

        /**
         * Reads the cursor's current row, so the caller must position it first; a null or closed
         * cursor gives "". Each activity picks a string resource, and for all but reservations a
         * non-empty location is appended as " - location". An activity code outside the known ones
         * gives "".
         */
        public static String getHistoryCursorToString(Resources r, Cursor history) {
            if (history == null || history.isClosed()) return "";
            String ret = "";
            int activity = history.getInt(history.getColumnIndexOrThrow(History.ACTIVITY));
            String notebook_name = history.getString(history.getColumnIndexOrThrow(History.NOTEBOOK_NAME));
            String pages_str = history.getString(history.getColumnIndexOrThrow(History.PAGES));
            String location = history.getString(history.getColumnIndexOrThrow(History.LOCATION));
            String state = history.getString(history.getColumnIndexOrThrow(History.EXTRA));

            if (HISTORY_ACTIVITY_SHARE == activity) {
                // Empty PAGES marks a notebook-level share, so the notebook message is used
                // instead of the page message.
                if (TextUtils.isEmpty(pages_str)) {
                    ret = r.getString(R.string.cal_activity_note_share, notebook_name, state);
                } else {
                    ret = r.getString(R.string.cal_activity_page_share, notebook_name, pages_str, state);
                }
                if (!TextUtils.isEmpty(location)) ret = ret + " - " + location;
            } else if (HISTORY_ACTIVITY_EMAIL == activity) {
                if (TextUtils.isEmpty(pages_str)) {
                    ret = r.getString(R.string.cal_activity_note_email, notebook_name, state);
                } else {
                    ret = r.getString(R.string.cal_activity_page_email, notebook_name, pages_str, state);
                }
                if (!TextUtils.isEmpty(location)) ret = ret + " - " + location;
            } else if (HISTORY_ACTIVITY_RECORD == activity) {
                ret = r.getString(R.string.cal_activity_page_record, notebook_name, pages_str, state);
                if (!TextUtils.isEmpty(location)) ret = ret + " - " + location;
            } else if (HISTORY_ACTIVITY_WRITE == activity) {

                ret = r.getString(R.string.cal_activity_page_write, notebook_name, pages_str);
                if (!TextUtils.isEmpty(location)) ret = ret + " - " + location;
            } else if (HISTORY_ACTIVITY_WRITE_SCHEDULE == activity) {
                ret = r.getString(R.string.cal_activity_page_write_schedule, notebook_name, pages_str);
                if (!TextUtils.isEmpty(location)) ret = ret + " - " + location;
            } else if (HISTORY_ACTIVITY_RESERVE == activity) {
                ret = r.getString(R.string.cal_activity_page_reservation, notebook_name, pages_str);
            } else if (HISTORY_ACTIVITY_SYMBOL_MAIL == activity) {
                if ( !TextUtils.isEmpty(state) ){
                    ret = r.getString(R.string.cal_activity_page_symbol_mail, notebook_name, pages_str, state);
                } else {
                    ret = r.getString(R.string.cal_activity_page_symbol_mail_empty_to, notebook_name, pages_str);
                }
                if (!TextUtils.isEmpty(location)) ret = ret + " - " + location;
            }
            return ret;
        }

        /**
         * Calendar.MONTH counts from 0, so 1 is added to match the day URI. Only "notify"
         * reservations are returned, earliest TIME first, and the caller owns the cursor and must
         * close it.
         */
        public static Cursor getTodayReservations(ContentResolver res) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH) + 1;
            int d = cal.get(Calendar.DAY_OF_MONTH);
            Uri uri = NoteStore.History.getContentUriForDay(y, m, d);
            String selection = NoteStore.History.ACTIVITY + "="+NoteStore.HISTORY_ACTIVITY_RESERVE
                    +" AND "+NoteStore.History.EXTRA+"='"+NoteStore.HISTORY_EXTRA_NOTIFY +"'";
            String sortOrder = NoteStore.History.TIME + " ASC";

            return res.query(uri, null, selection, null, sortOrder);
        }

        public static boolean updateHistory(ContentResolver res, long notebookId, String noteBookName, ContentValues values)
        {
            // Matches notebook id and name together; String.valueOf turns a null name into the
            // text "null".
            String selection = NOTEBOOK_ID + "=?" + " AND " +
                    NOTEBOOK_NAME + "=?" ;
            String[] selectionArgs = {notebookId + "", String.valueOf(noteBookName)};
            return res.update(getContentUri(), values, selection, selectionArgs) > 0;
        }

        /**
         * URI holders only: the daily summary is read through the provider, for all days or for
         * one day.
         */
        public static final class DailySummary implements HistoryDailySummaryColumns
        {
            public static final Uri getContentUri()
            {
                return Uri.parse(CONTENT_AUTHORITY_SLASH + "history/daily/summary");
            }

            public static final Uri getContentUriForDay(int yearOfMonth, int month, int dayOfMonth)
            {
                return Uri.parse(CONTENT_AUTHORITY_SLASH + "history/daily/summary/" + yearOfMonth + "/" + month + "/" + dayOfMonth);
            }

        }
    	/**
    	 * URI holders for per-day counts, either the whole table or one year and month.
    	 */
    	public static final class Daily implements HistoryDailyColumns{
    		public static final Uri getContentUri(){
    			return Uri.parse(CONTENT_AUTHORITY_SLASH + "history/daily");
    		}
    		public static final Uri getContentUri(int year, int month){
    			return Uri.parse(CONTENT_AUTHORITY_SLASH + "history/daily/" + year + "/" + month);
    		}
    	}
    }
    
    /**
     * Helpers for page tags. Adding or removing a tag first sets the page's DATE_EDIT to the
     * current time.
     */
    public static final class Tags implements TagColumns {

        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "tags");
        }

        static final Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "tags/" + id);
        }
        
    	public static final Uri getContentUriForPage(long pageId){
    		return Uri.parse(CONTENT_AUTHORITY_SLASH + "tags/page/" + pageId);
    	}
    	
    	public static final Uri getContentUriForSearchPages(String feed){
    		// Uri.encode escapes the search text so characters such as "/" stay inside one path
    		// segment, e.g. "a/b" becomes "a%2Fb".
    		return Uri.parse(CONTENT_AUTHORITY_SLASH + "tags/search/" + Uri.encode(feed));
    	}

        public static boolean addTagToPage(ContentResolver res, long pageId, String tag)
        {
            // An empty or null tag throws before the page edit date is touched.
            if (TextUtils.isEmpty(tag)) throw new IllegalArgumentException("tag is empty");

            // Runs before the insert, so the page's edit date changes even when the insert then
            // returns null.
            Pages.updatePageEditDate(res, pageId);
            ContentValues values = new ContentValues();
            values.put(TITLE, tag);
            values.put(PAGE_ID, pageId);
            // True when the provider returned a URI for the new tag row.
            return res.insert(Tags.getContentUri(), values) != null;
        }

    	public static boolean deletePageTag(ContentResolver res, long pageId, long tagId)
    	{
            Pages.updatePageEditDate(res, pageId);
    		Uri uri = Tags.getContentUri();
    		// Matches the link on the tag_id column and the page id; true when at least one row
    		// was deleted.
    		String selection = "tag_id" + "=" + tagId+" AND "+
                                       PAGE_ID + "=" + pageId;
    		return res.delete(uri, selection, null) > 0;
    	}

        /**
         * get page tags array
         *
         * @param res
         * @param pageId
         * @return tag name array
         */
        public static ArrayList<String> getPageTags(ContentResolver res, long pageId)
        {
            ArrayList<String> result = new ArrayList<String>();

            Cursor c = null;

            try {
                // One string per row in provider order; an empty list means the page has no tags
                // or the cursor was null.
                c = res.query(Tags.getContentUriForPage(pageId), null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        String tag = c.getString(c.getColumnIndexOrThrow(TITLE));
                        result.add(tag);
                    }
                } // if(c != null)
            } finally {
                if (c != null) c.close();
            }
            return result;
        }
    }

    /**
     * Helpers for transcribed page text; searchKeyWord groups matching rows into notebooks with
     * their pages.
     */
    public static final class Transcribe implements TranscribeColumns {

        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "transcribe");
        }

        static final Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "transcribe/" + id);
        }
        
    	public static final Uri getContentUriForPage(long pageId){
    		return Uri.parse(CONTENT_AUTHORITY_SLASH + "/transcribe/page/" + pageId);
    	}


    	/**
    	 * Issues an insert each time, with the page id, the text and the current time in
    	 * milliseconds; no update call is made here.
    	 */
    	public static void updateTranscribeContents(ContentResolver res, long pageId, String contents){
    		Uri uri = Transcribe.getContentUri();

            ContentValues values = new ContentValues();
			values.put(PAGE_ID, pageId);
			values.put(CONTENTS, contents);
			values.put(UPTIME, System.currentTimeMillis());
			res.insert(uri, values);
    	}

    	/**
    	 * Inserts a row for the page with UPTIME 0 and no CONTENTS value.
    	 */
    	public static void insertTranscribeEmptyContents(ContentResolver res, long pageId){
    		Uri uri = Transcribe.getContentUri();
    		
    		ContentValues values = new ContentValues();
    		values.put(PAGE_ID, pageId);
			values.put(UPTIME, 0);        	
    		res.insert(uri, values);
    	}
    	
    	/**
    	 * Deletes through the page-scoped URI, so no selection is passed.
    	 */
    	public static void deletePageTranscribe(ContentResolver res, long pageId){
    		Uri uri = Transcribe.getContentUriForPage(pageId);
    		res.delete(uri, null, null);
    	}
        
       
        public static ArrayList<NNNotebook> searchKeyWord(ContentResolver res, String keyword){
        	ArrayList<NNNotebook> notes = new ArrayList<NNNotebook>();
        	String selection = null;  
        	String[] selectionArgs = null;
            Cursor c = null;
            try {
            	// A null or empty keyword leaves the selection null and every row comes back.
            	// Otherwise LIKE with % on both sides finds the keyword anywhere in the text, and
            	// any % or _ inside the keyword also acts as a wildcard.
            	if(keyword != null && !keyword.equals("")){
            		selection = CONTENTS + " like ?";
            		selectionArgs = new String[] { "%" + keyword + "%" };
            	}    		
	    		// Sorting by notebook id first keeps each notebook's rows together, which the
	    		// grouping loop needs: a new NNNotebook starts only when the id differs from the
	    		// previous row's.
	    		c = res.query(Transcribe.getContentUri(), null, selection, selectionArgs, NOTEBOOK_ID + " ASC"+", "+PAGE_ID + " ASC");
	    		
	    		if(c != null){	
	    			long curNoteId = -1;
	    			final int	PageIdCol = c.getColumnIndexOrThrow(TranscribeColumns.PAGE_ID), 
	    							PageNumberCol = c.getColumnIndexOrThrow(TranscribeColumns.PAGE_NUMBER), 
	    							NoteIdCol = c.getColumnIndexOrThrow(TranscribeColumns.NOTEBOOK_ID),
	    							NoteNameCol = c.getColumnIndexOrThrow(TranscribeColumns.NOTEBOOK_NAME),
	    							NoteTypeCol = c.getColumnIndexOrThrow(TranscribeColumns.NOTEBOOK_TYPE);	
	    			NNNotebook currNoteBook = null;
	    			
	    			while(c.moveToNext()){
	    				final long pageId = c.getLong(PageIdCol);
	    				final int pageNumber = c.getInt(PageNumberCol);
	    				final long noteId = c.getLong(NoteIdCol);
	    				final int noteType = c.getInt(NoteTypeCol);
	    				final String noteName = c.getString(NoteNameCol);
	    				
	    				// E.g. rows (n1, p1), (n1, p2), (n2, p5) give two notebooks, the first
	    				// holding two pages and the second one.
	    				if(noteId != curNoteId){
	    					currNoteBook = new NNNotebook();
	    					currNoteBook._id = noteId;
	    					currNoteBook.name =noteName;
	    					notes.add(currNoteBook);		// 새로운 노트북 추가
	    					curNoteId = noteId;	    					    					
	    				}
		    				NNPage page = new NNPage(pageId);
		    				page.page_number = pageNumber;
		    				page.notebook_id = noteId;
		    				page.notebook_type = noteType;
		    				if(currNoteBook != null) currNoteBook.getPages().add(page);	// 현재	노트북에 맞는 페이지 추가
	    			}
	    		}
    		} finally {
    			if(c!=null) c.close();
        	}
    		return notes;
    	}
        
    }
    
    /**
     * Helpers linking audio file paths to pages, one row per path and page pair.
     */
    public static final class VoiceMemos implements VoiceMemoColumns{
    	public static final Uri getContentUri(){
    		return Uri.parse(CONTENT_AUTHORITY_SLASH + "voice_memos");
    	}

    	final static Uri getContentUri(long id){
    		return Uri.parse(CONTENT_AUTHORITY_SLASH+"voice_memos/" + id);
    	}
    	public static final int getVoiceMemoFileCount(ContentResolver res,long notebookId){

            Cursor c = null;
            int count;
            // distinct 해서 count 값 알아냄 페이지 별 녹음 파일.
            try {
	    		Uri uri = VoiceMemos.getContentUri();
	    		// The subquery limits memos to pages of this notebook, and the DISTINCT projection
	    		// counts each path once, so one recording linked to three pages counts as 1.
	    		String selection = PAGE_ID + " IN (select " + 
	    								PageColumns._ID + " from " +
	    								"pages" + " where " +
	    								"pages.notebook_id" + " = " + notebookId + ")";
	    		final String[] projection = new String[] { "distinct " + PATH } ;
	    		c = res.query(uri, projection , selection , null, null);
                				
	    		count = c.getCount();
    		} finally {
                if (c != null) c.close();
    		}
    		return count;
    	}

    	/**
    	 * Returns every page id linked to exactly this path, in provider order.
    	 */
    	public static final ArrayList<Long> getPageIds(ContentResolver res,String AudioPath){
            Cursor c = null;
            ArrayList<Long> pageIds = new ArrayList<Long>();
            try{
	    		Uri uri = VoiceMemos.getContentUri();
	    		String selection = PATH + "=?";
	    		String[] selectionArgs = new String[] { AudioPath };
	    		
	    		c = res.query(uri, null , selection , selectionArgs, null);
	    					
	    		final int PageIdCol = c.getColumnIndexOrThrow(VoiceMemos.PAGE_ID);
	    		    		
	    		while(c.moveToNext()){
	    			final long pageId = c.getLong(PageIdCol);

	    			pageIds.add(pageId);
	    		}
            } finally {
                if (c != null) c.close();
            }
            return pageIds;
    	}
    	
    	public static boolean addVoiceMemo(ContentResolver res,String path, long pageId){
    		// An empty path or a page id of 0 or less throws IllegalArgumentException before any
    		// insert.
    		if (TextUtils.isEmpty(path) || pageId <= 0) throw new IllegalArgumentException();
    		
    		ContentValues values = new ContentValues();
    		values.put(PAGE_ID, pageId);
    		values.put(PATH, path);
    		return res.insert(VoiceMemos.getContentUri(), values) != null;
    	}
    	
    	/**
    	 * Deletes one link by row id and returns the number of rows deleted.
    	 */
    	public static int removeVoiceMemo(ContentResolver res,long vmId){
	    	return res.delete(VoiceMemos.getContentUri(),_ID+"="+vmId,null);

    	}
    	
    	/**
    	 * Deletes every link for the path, across all pages it was attached to.
    	 */
    	public static int removeVoiceMemo(ContentResolver res,String path){
	    	return res.delete(VoiceMemos.getContentUri(), PATH + " = ?", new String[] { path });    		
    	}
    	
    }

    /** 
     * @see PageColumns.
     *
     */
    public static class Pages implements PageColumns {
        /**
         * Helpers for the pages table: id lookup and insertion, page and stroke loading, sync and
         * auto-save timestamps, and the queries that find pages needing another upload.
         */
        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "pages");
        }

        public static final Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "pages/" + id);
        }

        /**
         * Page-scoped strokes URI, e.g. id 12 gives ".../pages/12/strokes".
         */
        public static final Uri getContentUriForStrokes(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "pages/" + id + "/strokes");
        }

        /**
         * @param resolver : Query Object.
         * @param notebookId : Notebook ID.
         * @param notebookType : Notebook Type.
         * @param pageNumber : pageNumber.
         * @param insertPageIfNotExists : If true , 해당 페이지가 없을 시 페이지를 생성합니다.
         * @return 해당 페이지 아이디
         */
        public synchronized static long getPageIdOrInsertPageIfNotExists(ContentResolver resolver, long notebookId, int notebookType,
                int pageNumber, boolean insertPageIfNotExists) {
            // Notifies observers by default.
            return getPageIdOrInsertPageIfNotExists(resolver, notebookId, notebookType, pageNumber, insertPageIfNotExists, true);
        }

        /**
         * Synchronized on the Pages class, as is the overload above, so two callers going through
         * these methods in one process cannot both miss and then insert the same page. getPageId
         * and getPageIdByInsert called directly get no such guard.
         */
        public synchronized static long getPageIdOrInsertPageIfNotExists(ContentResolver resolver, long notebookId, int notebookType,int pageNumber,
                                                                         boolean insertPageIfNotExists, boolean notify)
        {

            long pId = getPageId(resolver, notebookId, notebookType, pageNumber);

            // -1 from getPageId means no match; with insertPageIfNotExists false that -1 is
            // returned unchanged.
            if (pId == -1 && insertPageIfNotExists)
            {
                // insert page
            	pId = getPageIdByInsert(resolver, notebookId, notebookType, pageNumber, notify);
            }
            return pId;
        }

        /**
         * DB 에 해당 페이지를 추가한 뒤, INSERT 된 ID 를 가져옵니다.
         * @param res
         * @param notebookId
         * @param noteType
         * @param pageNum
         * @param notify : false 이면 nonotify 파라미터를 붙여서 insert
         * @return
         */
		public static long getPageIdByInsert(ContentResolver res, long notebookId,
				final int noteType, final int pageNum, boolean notify) {
			// A null URI throws. Otherwise the last path segment is parsed as the new id, e.g.
			// ".../pages/42" gives 42, and a non-numeric segment throws NumberFormatException.
			Uri uri = insertPage( res, notebookId, noteType, pageNum, notify);
			
			if (uri == null) throw new RuntimeException("page insert failed..");
			return Long.valueOf(uri.getLastPathSegment());
		}

        /**
         * 해당 페이지 아이디 추출.
         * @param res
         * @param notebookId
         * @param notebookType
         * @param pageNum
         * @return pId : Page ID.
         */
		public static long getPageId(ContentResolver res, long notebookId,
				final int notebookType, final int pageNum) {
			
			String[] prj = new String[]{PageColumns._ID};
			// Matches notebook id and page number, and only rows whose DATE_COPY is 0.
			String selection =
					PageColumns.PAGE_NUMBER + "=" + pageNum + " AND " +
		            PageColumns.NOTEBOOK_ID + "=" + notebookId + " AND " +
		            PageColumns.DATE_COPY + "=0";
					
			Cursor pageCursor = null;
			long pId = -1;
			try{
				pageCursor = res.query(Pages.getContentUri(), prj, selection, null, null);
				// Only the first match is used; pId stays -1 when there is none.
				if(pageCursor.moveToFirst() && pageCursor.getCount() > 0)
					pId = pageCursor.getLong(0);
			} finally {
				if(pageCursor != null ) pageCursor.close();
			}
			
			return pId;
		}
        /**
         * 해당 페이지 아이디들 추출.
         * @param res
         * @param notebookId
         * @return Queue<Long> page id
         */
		public static Queue<Long> getPageIds(ContentResolver res, Long notebookId) {
			
			String[] prj = new String[]{PageColumns._ID};
			String selection = null;
            // A null notebook id leaves the selection out, so every page is returned;
            // getAllPageIds relies on this.
            if (notebookId != null)
                selection = PageColumns.NOTEBOOK_ID + "=" + notebookId;
			Cursor pageCursor = null;
			// Ids arrive in ascending order. The queue is a ConcurrentLinkedQueue, so other
			// threads can poll it while it is consumed.
			Queue<Long> retQueue = new ConcurrentLinkedQueue<Long>();
			try{
				pageCursor = res.query(Pages.getContentUri(), prj, selection, null, _ID+" ASC");
				while(pageCursor.moveToNext()){
					retQueue.add(pageCursor.getLong(0));
				}
			} finally {
				if(pageCursor != null ) pageCursor.close();
			}
			
			return retQueue;
		}
		
		public static final Uri insertPage(ContentResolver res, long notebookId, int notebookType, int pageNum, boolean notify){
            ContentValues values = new ContentValues();
			values.put(PAGE_NUMBER, pageNum);
			values.put(NOTEBOOK_TYPE, notebookType);
			values.put(NOTEBOOK_ID, notebookId);
            Uri uri = null;
            // Without notify, the nonotify=1 query parameter is appended for the provider to read.
            if (notify)
                uri = getContentUri();
            else
                uri = getContentUri().buildUpon().appendQueryParameter("nonotify", "1").build();
			return res.insert(uri, values);			
		}

        public final static Uri insertPage(ContentResolver res, long notebookId, int notebookType, int pageNum) {
            return insertPage(res, notebookId, notebookType, pageNum, true);
        }

        /**
         * The path carries the destination notebook and the source page, e.g.
         * ".../pages/copy/3/17"; Digital.copyPage inserts on it.
         */
        static final Uri getContentUriForCopy(long dstNotebookId, long srcPageId) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "pages/copy/" + dstNotebookId + "/" + srcPageId);
        }

        /**
         * 해당 페이지를 삭제합니다.
         * @param res
         * @param PageGuid
         * @return
         */
        public static final int deletePage(ContentResolver res, long PageGuid) {        	

        	// Deletes by bound id and returns the count; unlike deletePages, no broadcast is sent.
        	return res.delete(Pages.getContentUri(), _ID +" = " +"?" , new String[] {
                String.valueOf(PageGuid)
            })    ;
        }

        public static final int deletePages(Context context, long notebookId, long[] pageIds)
        {
            ContentResolver res = context.getContentResolver();
            Uri uri = getContentUri();
            // The ids go into an IN list, e.g. {4, 9} gives "_id IN (4,9)".
            String selection = NoteStore.makeWhereInClause(_ID, pageIds);
            int deleteCount =  res.delete(uri, selection, null);

            // The note-deleted broadcast carries only the notebook id and is sent only when at
            // least one row was deleted.
            if (deleteCount > 0)
            {
                Intent intent = new Intent(BROADCAST_ACTION_NOTE_DELETED);
                intent.putExtra(BROADCAST_EXTRA_NOTEBOOK_ID, notebookId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            return deleteCount;
        }

        public static final NNPage getPage(ContentResolver res, long pageId) {
            return getPage(res, pageId, true);
        }
        
        /**
         * With no row for the id, the returned NNPage has only its id set. Strokes load only when
         * with_strokes is true; an interrupt during that load restores the thread's interrupt flag
         * and returns the page with its fields but no strokes.
         */
        public static final NNPage getPage(ContentResolver res, long pageId, boolean with_strokes) {
        	NNPage page = new NNPage(pageId);
        	
        	Uri uri = getContentUri(pageId);
        	Cursor c = null;
        	try {
        		c = res.query(uri, null, null, null, null);
        		if (c != null && c.moveToFirst()) {
        			final int pnCol = c.getColumnIndexOrThrow(Pages.PAGE_NUMBER);
        			final int createCol = c.getColumnIndexOrThrow(Pages.DATE_CREATED);
        			final int modifiedCol = c.getColumnIndexOrThrow(Pages.DATE_MODIFIED);
        			final int copyCol = c.getColumnIndexOrThrow(Pages.DATE_COPY);
        			final int notebookIdCol = c.getColumnIndexOrThrow(Pages.NOTEBOOK_ID);
        			final int noteTypeCol = c.getColumnIndexOrThrow(Pages.NOTEBOOK_TYPE);
					final int enGuidCol = c.getColumnIndexOrThrow(EN_GUID);
					final int enSyncCol = c.getColumnIndexOrThrow(EN_SYNC);
					final int enHashCol = c.getColumnIndexOrThrow(EN_HASHTAG);
					final int oneIdCol = c.getColumnIndexOrThrow(ONENOTE_ID);
					final int oneSyncCol = c.getColumnIndexOrThrow(ONENOTE_SYNC);
        			
        			page.page_number = c.getInt(pnCol);;
        			page.date_created = c.getLong(createCol);;
        			page.date_modified = c.getLong(modifiedCol);;
        			page.date_copy = c.getLong(copyCol);;
        			page.notebook_id = c.getLong(notebookIdCol);;
        			page.notebook_type = c.getInt(noteTypeCol);
					page.evernote_guid = c.getString(enGuidCol);;
					page.evernote_sync_date = c.getLong(enSyncCol);
					page.evernote_hashtag = c.getString(enHashCol);;
					page.onenote_id = c.getString(oneIdCol);
					page.onenote_sync_date = c.getLong(oneSyncCol);
        			
        			if(with_strokes) page.addStrokes(Strokes.getStrokes(res, pageId));	
        		}
        	} catch(InterruptedException e){
        		Thread.currentThread().interrupt();
        		e.printStackTrace();
			} finally {
        		if (c != null) c.close();
        	}
        	return page;
        }
        
        public static final ArrayList<NNPage> getPages(ContentResolver res, long notebookId) {
            return getPages(res, notebookId, true);
        }

		/**
		 * Same field mapping as getPages, ordered by DATE_MODIFIED ascending and without strokes.
		 * Any exception is printed and the pages gathered so far are returned.
		 */
		public static final ArrayList<NNPage> getPagesSortByModifiedTime(
				ContentResolver res, long notebookId) {

			ArrayList<NNPage> pages = new ArrayList<NNPage>(10);
			
			Cursor c = null;
			try {
				c = res.query(Pages.getContentUri(), null, NOTEBOOK_ID + "=" + notebookId, null, DATE_MODIFIED + " ASC");
				
    			if(c != null) {
    				final int idCol = c.getColumnIndexOrThrow(Pages._ID),
    						pnCol = c.getColumnIndexOrThrow(Pages.PAGE_NUMBER),
                            createCol = c.getColumnIndexOrThrow(Pages.DATE_CREATED),
                            modifiedCol = c.getColumnIndexOrThrow(Pages.DATE_MODIFIED),
                            copyCol = c.getColumnIndexOrThrow(Pages.DATE_COPY),
                            notebookIdCol = c.getColumnIndexOrThrow(Pages.NOTEBOOK_ID),
                            noteTypeCol = c.getColumnIndexOrThrow(Pages.NOTEBOOK_TYPE),
                            enGuidCol = c.getColumnIndexOrThrow(EN_GUID),
                            enSyncCol = c.getColumnIndexOrThrow(EN_SYNC),
                            enHashCol = c.getColumnIndexOrThrow(EN_HASHTAG);
					final int oneIdCol = c.getColumnIndexOrThrow(ONENOTE_ID);
					final int oneSyncCol = c.getColumnIndexOrThrow(ONENOTE_SYNC);
                            
    				while(c.moveToNext()) {
    					final long pageId = c.getLong(idCol);
    					NNPage page = new NNPage(pageId);

    					page.page_number = c.getInt(pnCol);
    					page.date_created = c.getLong(createCol);
    					page.date_modified = c.getLong(modifiedCol);
    					page.date_copy = c.getLong(copyCol);
    					page.notebook_id = c.getLong(notebookIdCol);
    					page.notebook_type = c.getInt(noteTypeCol);
    					page.evernote_guid = c.getString(enGuidCol);
    					page.evernote_sync_date = c.getLong(enSyncCol);
    					page.evernote_hashtag = c.getString(enHashCol);
						page.onenote_id = c.getString(oneIdCol);
						page.onenote_sync_date = c.getLong(oneSyncCol);
    					
    					pages.add(page);
    				}
    			}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(c != null) c.close();
			}

	    	return pages;
		}

        /**
         * Pages come back in ascending page-number order. With with_strokes each page costs one
         * more stroke query; an interrupt stops the loop, restores the interrupt flag and returns
         * the pages built so far.
         */
        public static final ArrayList<NNPage> getPages(ContentResolver res, long notebookId, boolean with_strokes) {
        	ArrayList<NNPage> pages = new ArrayList<NNPage>(10);

        	Cursor c = null;
        	try {
        		c = res.query(Pages.getContentUri(), null, NOTEBOOK_ID + "=" + notebookId, null, PAGE_NUMBER + " ASC");

        		if(c != null) {
        			final int idCol = c.getColumnIndexOrThrow(Pages._ID),
        					pnCol = c.getColumnIndexOrThrow(Pages.PAGE_NUMBER),
                            createCol = c.getColumnIndexOrThrow(Pages.DATE_CREATED),
                            modifiedCol = c.getColumnIndexOrThrow(Pages.DATE_MODIFIED),
                            copyCol = c.getColumnIndexOrThrow(Pages.DATE_COPY),
                            notebookIdCol = c.getColumnIndexOrThrow(Pages.NOTEBOOK_ID),
                            noteTypeCol = c.getColumnIndexOrThrow(Pages.NOTEBOOK_TYPE),
                            enGuidCol = c.getColumnIndexOrThrow(EN_GUID),
                            enSyncCol = c.getColumnIndexOrThrow(EN_SYNC),
                            enHashCol = c.getColumnIndexOrThrow(EN_HASHTAG);
        			final int oneIdCol = c.getColumnIndexOrThrow(ONENOTE_ID);
					final int oneSyncCol = c.getColumnIndexOrThrow(ONENOTE_SYNC);

        			while(c.moveToNext()) {
        				final long pageId = c.getLong(idCol);
        				NNPage page = new NNPage(pageId);

        				page.page_number = c.getInt(pnCol);
        				page.date_created = c.getLong(createCol);
        				page.date_modified = c.getLong(modifiedCol);
        				page.date_copy = c.getLong(copyCol);
        				page.notebook_id = c.getLong(notebookIdCol);
        				page.notebook_type = c.getInt(noteTypeCol);
        				page.evernote_guid = c.getString(enGuidCol);
        				page.evernote_sync_date = c.getLong(enSyncCol);
        				page.evernote_hashtag = c.getString(enHashCol);
						page.onenote_id = c.getString(oneIdCol);
						page.onenote_sync_date = c.getLong(oneSyncCol);
        				
                        if(with_strokes) page.addStrokes(Strokes.getStrokes(res, pageId));

        				pages.add(page);
        			}
        		}
        	} catch (InterruptedException e) {
        		Thread.currentThread().interrupt();
        		e.printStackTrace();
			} finally {
				if(c != null) c.close();
			}

    		return pages;
        }
        
    	public static final ArrayList<Long> getPageIdsInRange(ContentResolver res, long start_, long end_){
    		ArrayList<Long> pageIds = new ArrayList<Long>(100);
    		
    	    Cursor c = null;
    	    try {
    	    	/* DISTINCT page_id 만 갖고 오는 필터 */
    			Uri uri = Strokes.getContentUri().buildUpon().appendQueryParameter("distinct", "1").build();
    			// Keeps strokes lying inside [start_, end_] and drops those whose end is not after
    			// their start, so a zero-length stroke never adds its page.
    			final String[] projection = { Strokes.PAGE_ID};
    			final String selection = Strokes.DOT_START+">="+start_+
    									" AND "+
    									Strokes.DOT_END+"<="+end_+
    									" AND "+
    									Strokes.DOT_END+">"+Strokes.DOT_START;
    			c = res.query(uri, projection, selection, null, null);

    			if(c != null) {
    				while(c.moveToNext()) {
    					final long pageId = c.getLong(0);
    					pageIds.add(pageId);
    				}
    			}
    	    } finally {
    	    	if(c != null) c.close();
    	    }
    	    return pageIds;
    	}
    	
    	/**
    	 * Returns a flat list alternating start time and page id, e.g. [t1, A, t3, B]: in
    	 * start-time order, the first stroke after each page change is recorded.
    	 */
    	public static final ArrayList<Long> getPageTimesIdsInRange(ContentResolver res, long start_, long end_){
    		ArrayList<Long> times_strous = new ArrayList<Long>(100);
    		
    	    Cursor c = null;
    	    try {
    	    	long temppageId = -1;
    	    	/* DISTINCT page_id 만 갖고 오는 필터 */
    			Uri uri = Strokes.getContentUri().buildUpon().appendQueryParameter("distinct", "1").build();
    			final String[] projection = { Strokes.DOT_START, Strokes.PAGE_ID};
    			final String selection = Strokes.DOT_START+">="+start_+
    									" AND "+
    									Strokes.DOT_END+"<="+end_+
    									" AND "+
    									Strokes.DOT_END+">"+Strokes.DOT_START;
    			String sortOrder = Strokes.DOT_START + " ASC";
    			c = res.query(uri, projection, selection, null, sortOrder);

    			if(c != null) {
    				while(c.moveToNext()) {
    					final long times = c.getLong(0);
    					final long pageId = c.getLong(1);
                        // Compares only with the previous row's page, so strokes on A, A, B, A
                        // give three pairs and page A appears twice.
                        if(temppageId != pageId){
                            times_strous.add(times);
                            times_strous.add(pageId);
                            temppageId = pageId;
                        }
    				}
    			}
    	    } finally {
    	    	if(c != null) c.close();
    	    }
    	    return times_strous;
    	}

    	public static final boolean setPageEvernoteGuid(ContentResolver res, long pageId, String guid, String resourceHashTag) {

    		// The guid must be 1 to 36 characters and the hashtag 1 to 69. The hashtag is only
    		// checked here; EN_GUID is the one column written.
    		if(TextUtils.isEmpty(guid) || guid.length() > 36 || TextUtils.isEmpty(resourceHashTag) || resourceHashTag.length() > 69){
    			throw new IllegalArgumentException("Invalid evernote page guid");
    		}
    		
    		ContentValues values = new ContentValues();
    		values.put(EN_GUID, guid);
    		return res.update(Pages.getContentUri(), values, _ID+"="+pageId, null) > 0;    		
    	}
    	
    	/**
    	 * Writes the sync time and the hashtag together, after the same hashtag length check as
    	 * setPageEvernoteGuid.
    	 */
    	public static final boolean updatePageEvernoteSyncDate(ContentResolver res, long pageId, long timestamp, String resourceHashTag) {
    		if(TextUtils.isEmpty(resourceHashTag) || resourceHashTag.length() > 69){
    			throw new IllegalArgumentException("Invalid evernote page ResourceHashTag");
    		}
    		ContentValues values = new ContentValues();
    		values.put(EN_SYNC, timestamp);
    		values.put(EN_HASHTAG, resourceHashTag);
    		
    		return res.update(Pages.getContentUri(), values, _ID+"="+pageId, null) > 0;
    	}

		public static final boolean setPageOneNoteGuid(ContentResolver res, long pageId, String id) {

			// Any non-empty id is accepted and stored in ONENOTE_ID.
			if(TextUtils.isEmpty(id)){
				throw new IllegalArgumentException("Invalid evernote page guid");
			}

			ContentValues values = new ContentValues();
			values.put(ONENOTE_ID, id);
			return res.update(Pages.getContentUri(), values, _ID+"="+pageId, null) > 0;
		}

		/**
		 * Stores the given timestamp as is; true when the page row was updated.
		 */
		public static final boolean updatePageOneNoteSyncDate(ContentResolver res, long pageId, long timestamp) {
			ContentValues values = new ContentValues();
			values.put(ONENOTE_SYNC, timestamp);

			return res.update(Pages.getContentUri(), values, _ID+"="+pageId, null) > 0;
		}

    	/**
    	 * Returns 0 when the page row is missing or the cursor is null.
    	 */
    	public static final long getPageEvernoteSyncDate(ContentResolver res, long pageId) {
    		Cursor c = null;
    		long syncDate = 0;
    		try {
    			c = res.query(Pages.getContentUri(), new String[] { PageColumns.EN_SYNC }, _ID+"="+pageId, null, null);
    			if(c != null && c.moveToFirst()) {
    				syncDate = c.getLong(0);
    			}
    		} finally {
    			if(c != null) c.close();
    		}
    		
    		return syncDate;
    	}

        /**
         * Returns the number of rows updated, widened to long; 0 means the page id matched
         * nothing.
         */
        public static long updatePageEditDate(ContentResolver res, long pageId){
            ContentValues values = new ContentValues();
            values.put(PageColumns.DATE_EDIT, System.currentTimeMillis());

            return res.update(getContentUri(), values, _ID + "=" + pageId, null);
        }

		/**
		 * Stamps the current time in milliseconds; getDIUpdatablePageAll compares this column with
		 * DATE_MODIFIED to pick pages.
		 */
		public static long updateDIUpdateDate(ContentResolver res, long pageId){
			ContentValues values = new ContentValues();
			values.put(PageColumns.DATE_DI_UPDATE, System.currentTimeMillis());

			return res.update(getContentUri(), values, _ID + "=" + pageId, null);
		}

		/**
		 * Stamps the current time in milliseconds; getAutoSaveUpdatablePageAll compares this
		 * column with DATE_MODIFIED.
		 */
		public static long updateAutoSaveUpdateDate(ContentResolver res, long pageId){
			ContentValues values = new ContentValues();
			values.put(DATE_AUTOSAVE_UPDATE, System.currentTimeMillis());

			return res.update(getContentUri(), values, _ID + "=" + pageId, null);
		}
		
		/**
		 * Stamps the current time in milliseconds; getAutoSaveGDUpdatablePageAll compares this
		 * column with DATE_MODIFIED.
		 */
		public static long updateAutoSaveGDUpdateDate(ContentResolver res, long pageId){
			ContentValues values = new ContentValues();
            values.put(DATE_AUTOSAVE_GOOGLE_UPDATE, System.currentTimeMillis());

            return res.update(getContentUri(), values, _ID + "=" + pageId, null);
		}
		
	    public static final boolean setPageAutoSaveGDGuid(ContentResolver res, long pageId, String guid) {

            // An empty guid throws; otherwise true when the page row was updated.
            if(TextUtils.isEmpty(guid)){
                throw new IllegalArgumentException("Invalid AutoSaveGD page guid");
            }
            ContentValues values = new ContentValues();
            values.put(AUTOSAVE_GOOGLE_GUID, guid);
            return res.update(Pages.getContentUri(), values, _ID+"="+pageId, null) > 0;
        }
        

        /**
         * 모든 페이지 ID 를 가져옵니다.
         * @param res 쿼리용 res
         * @return 모든 페이지를 가지고 있는 Long Queue
         */
		public static final Queue<Long> getAllPageIds(ContentResolver res) {
			
			// A null notebook id removes the filter in getPageIds.
			return getPageIds(res, null);
		}

        /**
         * pid is the notebook id. True when no page row matches that notebook and page together,
         * or the cursor is null, so a page whose NOTEBOOK_ID now holds another notebook also
         * counts as deleted.
         */
        public static boolean isPageDeleted(ContentResolver res, long pid, long page_id){
            Cursor c = null;
            try {
                 // 해당 노트북 아이디와 선택 페이지 아이디로 페이지가 존재하는지 쿼리.
                 final String selection = PageColumns.NOTEBOOK_ID + "=" + pid + " AND " + NoteStore.makeWhereInClause(NoteStore.Pages.FULL_ID, new long[]{page_id});
                 c = res.query(NoteStore.Pages.getContentUri(), null, selection, null, null);

                 // 만약 커서가 null 일시, 해당 페이지가 삭제된 것이다.
                 if (c == null) return true;

                 // 만약 커서 길이가 0 이면 해당 페이지는 삭제 된것이다.
                if (c.getCount() == 0) return true;
            } finally {
                if (c != null) c.close();
            }
            return false;
        }

		public static Cursor getDIUpdatablePageAll(ContentResolver res, String[] recordnoteType){

			// The filter travels in the having query parameter, not the selection. E.g.
			// recordnoteType {"3", "7"} gives "(date_modified>date_di_update) AND notebook_type IN
			// (3,7)". The caller closes the returned cursor.
			final String having = "(" + PageColumns.DATE_MODIFIED + ">"+ PageColumns.DATE_DI_UPDATE +") AND "+NoteStore.makeWhereInClause(PageColumns.NOTEBOOK_TYPE, recordnoteType);
	        Uri uri = getContentUri().buildUpon().appendQueryParameter("having", having).build();
	        Cursor c = res.query(uri, null, null, null, null);

	        return c;
		}

		public static Cursor getAutoSaveUpdatablePageAll(ContentResolver res){

			// Picks pages whose DATE_MODIFIED is later than their DATE_AUTOSAVE_UPDATE, through
			// the having parameter; the caller closes the cursor.
			final String having = "(" + PageColumns.DATE_MODIFIED + ">"+ PageColumns.DATE_AUTOSAVE_UPDATE +")";
	        Uri uri = getContentUri().buildUpon().appendQueryParameter("having", having).build();
	        Cursor c = res.query(uri, null, null, null, null);

	        return c;
		}

        public static Cursor getAutoSaveGDUpdatablePageAll(ContentResolver res){

            // Picks pages whose DATE_MODIFIED is later than their DATE_AUTOSAVE_GOOGLE_UPDATE,
            // through the having parameter; the caller closes the cursor.
            final String having = "(" + PageColumns.DATE_MODIFIED + ">"+ PageColumns.DATE_AUTOSAVE_GOOGLE_UPDATE +")";
            Uri uri = getContentUri().buildUpon().appendQueryParameter("having", having).build();
            Cursor c = res.query(uri, null, null, null, null);

            return c;
        }
    }
    
    /**
     * Reads and writes strokes stored as blobs of fixed 16-byte point records, and sets the owning
     * notebook's DATE_MODIFIED to now on every write or delete.
     */
    public static class Strokes implements StrokeColumns {

        /**
         * Used only as the starting capacity of stroke lists; a page holding more strokes still
         * loads in full.
         */
        private static final int MAX_STROKE_COUNT_PER_PAGE = 1000;
        // 한 stroke 가 가질 수 있는 최대 DOT 수
        private static final int DOT_BUFFER_SIZE = 1024;
        // DOT 하나의 byte 크기
        private static final int POINT_BUFFER_SIZE = 16;
        // software calibration 된 stroke 는 type 에 이 값을 더해서 저장한다.
        private static final int SW_CALIBRATED_STROKE_TYPE_BASE = 100;

        /**
         * Action byte at the start of each point record: down begins a stroke, move continues it,
         * up ends it. Any other value is logged and skipped while decoding.
         */
        private static final int CMD_STROKE_DOWN = 17;
        private static final int CMD_STROKE_MOVE = 18;
        private static final int CMD_STROKE_UP = 20;

        /**
         * One bound argument, the stroke id, resolved from stroke to page to notebook through
         * nested subqueries; it selects the notebook row whose DATE_MODIFIED updateWriteStroke and
         * deleteWriteStroke set.
         */
        private static final String NOTEBOOK_OF_STROKE_SELECTION = Notebooks._ID + " IN (select " + Pages.NOTEBOOK_ID
                + " from pages where " + Pages._ID + " IN (select " + PAGE_ID + " from strokes where " + _ID + "=?))";
    	
        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "strokes");
        }

        public static final Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "strokes/" + id);
        }

    	/**
    	 * @param res : Query Object.
    	 * @param ts : 시작시간
    	 * @param te : 종료시간
    	 * @return 페이지가 바뀌는 stroke 의 DOT 시작 시간과 해당 페이지 ID 의 LongSparseArray 를 반환.
    	 */
        public final static LongSparseArray<Long> getTimeToPageIdMap(ContentResolver res, long ts, long te)
    	{
    		// In DOT_START order, each page change stores the start time of its first stroke:
    		// strokes on pages A, A, B, A starting at t1 to t4 give {t1: A, t3: B, t4: A}.
    		LongSparseArray<Long> timeToPageIdMap = new LongSparseArray<Long>();
    		
    		Cursor c = null;
    		try {
    			// 스트로크 쿼리에서 반환할 COLUMNS
    			final String[] proj = new String[]{PAGE_ID,DOT_START};
    			// Bounds are bound arguments; DOT_END > DOT_START drops zero-length strokes.
    			final String selection = DOT_START + ">= ?" + " AND " +
    								DOT_END + " <= ?" + " AND " +
    								DOT_END + ">" + DOT_START;
    			final String[] selectionArgs= new String[] {ts + "", te + "" };
    			
    			String sortOrder = DOT_START;
    			
    			c = res.query(Strokes.getContentUri(), proj, selection, selectionArgs, sortOrder);
    			if(c != null){
    				final int pageIdCol = c.getColumnIndexOrThrow(PAGE_ID);
    				final int strokeStartCol = c.getColumnIndexOrThrow(DOT_START);
    				
    				long curPageId = -1;
    				while(c.moveToNext()){
    					final long pageId = c.getLong(pageIdCol);
    					
    					if(curPageId != pageId){
    						// 처음 시작하는 스트로크. DOT_START 와 해당 페이지 ID 를 추가.
    						long dotStart = c.getLong(strokeStartCol);
    						timeToPageIdMap.put(dotStart, pageId);
    						
    						curPageId = pageId;
    					}
    				}
    			}
    		} finally {
    			if(c != null) c.close();
    		} 
    		return timeToPageIdMap;
    	}
    	
        /**
         * Filters through pages._id, so the cursor carries the page number and notebook type the
         * decoder reads. An empty page or a null cursor gives an empty list.
         */
        public static final ArrayList<NNStroke> getStrokes(ContentResolver res, long pageId) throws InterruptedException {
            ArrayList<NNStroke> tStrokes = new ArrayList<NNStroke>(MAX_STROKE_COUNT_PER_PAGE);
            
            Cursor c = null;
            try {
                Uri uri = Strokes.getContentUri();
                final String selection = Pages.FULL_ID +"=?";
                final String[] selectionArgs = new String[]{""+pageId};
                
                String sortOrder = Strokes.DOT_START;
                c = res.query(uri, null, selection, selectionArgs, sortOrder);
                if(c != null && c.getCount() > 0) {
                    tStrokes = translateStrokeCursorToNNStrokes(c);
                }
            } finally {
                if(c != null) c.close();
            }
            return tStrokes;
        }

        /**
         * @param res
         * @param pageIds
         * @return 해당 페이지들의 stroke 목록
         * @throws InterruptedException
         */
        public static final ArrayList<NNStroke> getStrokes(ContentResolver res, ArrayList<Long> pageIds) throws InterruptedException {
            int cnt = pageIds.size();

            // An empty id list returns a new empty list without querying.
            if (cnt == 0) return new ArrayList<NNStroke>();

            ArrayList<NNStroke> tStrokes = new ArrayList<NNStroke>(MAX_STROKE_COUNT_PER_PAGE);

            Cursor c = null;
            try {
                Long [] ids = new Long[cnt];
                for (int i = 0; i < cnt; i++)
                    ids[i] = pageIds.get(i);
                Uri uri = getContentUri();

                // Ids are written inline, e.g. {4, 9} gives "pages._id IN (4,9)"; strokes of all
                // the pages come back together in start-time order. A null cursor makes the result
                // null.
                final String selection = Pages.FULL_ID + " IN (" + NoteStore.makeWhereInPlaceHolders(ids) + ")";

                String sortOrder = Strokes.DOT_START;
                c = res.query(uri, null, selection, null, sortOrder);
                tStrokes = translateStrokeCursorToNNStrokes(c);
            } finally {
                if(c != null) c.close();
            }
            return tStrokes;
        }

        /**
         * TODO - getStrokeId, getColor 등, 더 정리가 필요함.
         */
        private static final ArrayList<NNStroke> translateStrokeCursorToNNStrokes(Cursor c) throws InterruptedException {
            // A null cursor gives null rather than an empty list.
            if (c == null) return null;

            ArrayList<NNStroke> tStrokes = new ArrayList<NNStroke>(MAX_STROKE_COUNT_PER_PAGE);
            int tN = 0;
            // Scratch buffers shared by every stroke decoded in this call: tN counts the points
            // collected, each stroke is built from offset 0 and length tN, and tN is then reset to
            // 0.
            float[] tX = new float[DOT_BUFFER_SIZE];
            float[] tY = new float[DOT_BUFFER_SIZE];
            short[] tP = new short[DOT_BUFFER_SIZE];
            long[] tTS = new long[DOT_BUFFER_SIZE];

            final int 		colorCol = c.getColumnIndexOrThrow(Strokes.COLOR),
                    		thickCol = c.getColumnIndexOrThrow(Strokes.THICKNESS),
                    		dataCol = c.getColumnIndexOrThrow(Strokes.DOTS),
                    		pageNumberCol = c.getColumnIndexOrThrow(Strokes.PAGE_NUMBER),
                    		notebookTypeCol = c.getColumnIndexOrThrow(Strokes.NOTEBOOK_TYPE),
                    		strokeIdCol = c.getColumnIndexOrThrow(StrokeColumns._ID),
                    		strokeTypeCol = c.getColumnIndexOrThrow(TYPE);
            // Pen state persists from one row to the next; a move record while the state is not
            // down sets it to down and keeps collecting.
            DrawablePage.PenStatus tPenStatus = DrawablePage.PenStatus.UP;
            int tPenThickness, tPenColor;
            int pageNumber, notebookType;

            while (c.moveToNext()) {
                // Checked once per row, so a long load can be stopped between strokes; getPage and
                // getPages catch the exception and restore the flag.
                if (Thread.interrupted()) throw new InterruptedException();

                byte[] data = c.getBlob(dataCol);
                // if data is null continue
                if (data == null || data.length < POINT_BUFFER_SIZE) continue;

                pageNumber = c.getInt(pageNumberCol);
                notebookType = c.getInt(notebookTypeCol);

                tPenThickness = c.getInt(thickCol);
                tPenColor = c.getInt(colorCol);
                long strokeId = c.getLong(strokeIdCol);
                int strokeType = c.getInt(strokeTypeCol);

                // Offsets and kind depend only on the notebook type; they are added below only
                // when kind is 2 and the stroke type is 0.
                final float offsetLeft = MetadataCtrl.getInstance().getNoteOffsetLeft(notebookType);
                final float offsetTop = MetadataCtrl.getInstance().getNoteOffsetTop(notebookType);
                final int kind = MetadataCtrl.getInstance().getKind(notebookType);

                ByteBuffer buffer = ByteBuffer.wrap(data);

                int _x, _y, _fx, _fy;
                long _ts;
                short _p;
                byte _type;

                boolean isSoftwareCalibration = false;

                // Types of 100 or more mark software calibration and the base is removed, e.g.
                // stored 101 gives type 1 with the flag set.
                if (strokeType >= SW_CALIBRATED_STROKE_TYPE_BASE) {
                    isSoftwareCalibration = true;
                    strokeType -= SW_CALIBRATED_STROKE_TYPE_BASE;
                }

                // Loops while at least one whole 16-byte record remains, so trailing bytes shorter
                // than a record are ignored; ByteBuffer reads big-endian by default, the same
                // order the writer uses.
                while (buffer.remaining()/POINT_BUFFER_SIZE > 0) {
                    // Record layout: action byte, x and y as signed shorts, fx and fy as unsigned
                    // hundredths, pressure as an unsigned byte, then an 8-byte timestamp,
                    // 1+2+2+1+1+1+8 = 16 bytes.
                    _type = buffer.get();

                    _x = buffer.getShort();
                    _y = buffer.getShort();

                    _fx = buffer.get() & 0xff;
                    _fy = buffer.get() & 0xff;

                    _p = (short)(buffer.get() & 0xff);
                    _ts = buffer.getLong();

                    switch (_type) {
                        case CMD_STROKE_DOWN:
                            // A down record with points still pending closes the earlier stroke
                            // first, so several strokes inside one blob split here.
                            if (tN > 0) {
							// insert.
								NNStroke strk = new NNStroke(strokeId,tPenThickness,tPenColor,tX,tY,tP,tTS,0,tN,strokeType);
								strk.isSoftwareCalibration = isSoftwareCalibration;
								strk.notebook_type = notebookType; strk.page_number = pageNumber;
								tStrokes.add(strk);
								tN = 0;
                            }

                            tPenColor = c.getInt(colorCol);

                            tPenThickness = c.getInt(thickCol);
                            // Re-read only when negative; normally these already hold the current
                            // row's values.
                            if (pageNumber < 0 || notebookType < 0) {
                                pageNumber = c.getInt(pageNumberCol);
                                notebookType = c.getInt(notebookTypeCol);
                            }

                            // Whole units plus hundredths: x 12 with fx 50 gives 12.5.
                            tX[tN] = _x + (float) (_fx)/100;
                            tY[tN] = _y + (float) (_fy)/100;
                            if (kind == 2 && strokeType == 0) {
                                tX[tN] += offsetLeft;
                                tY[tN] += offsetTop;
                            }
                            tP[tN] = _p;
                            tTS[tN] = _ts;

                            tN++;
                            tPenStatus = DrawablePage.PenStatus.DOWN;
                            break;
                        case CMD_STROKE_MOVE:
                            if (tPenStatus != DrawablePage.PenStatus.DOWN) {
                                if (tN > 0) {
									NNStroke strk = new NNStroke(strokeId,tPenThickness,tPenColor,tX,tY,tP,tTS,0,tN,strokeType);
									strk.isSoftwareCalibration=isSoftwareCalibration;
									strk.notebook_type = notebookType; strk.page_number = pageNumber;
									tStrokes.add(strk);
									tN=0;
                                }
                            }
                            tPenStatus = DrawablePage.PenStatus.DOWN;
                            // With 1023 or more points pending, this point closes a full stroke
                            // and a new stroke then starts with the same point, so split pieces
                            // join without a gap; e.g. 1023 pending plus this move gives a
                            // 1024-point stroke, then a new one holding this point.
                            if (tN >= DOT_BUFFER_SIZE-1) {
	                            tX[tN] = _x + (float)(_fx)/100;
	                            tY[tN] = _y + (float)(_fy)/100;
	                            if (kind == 2 && strokeType == 0) {
									tX[tN] += offsetLeft;
									tY[tN] += offsetTop;
								}
	                            tP[tN] = _p;
	                            tTS[tN] = _ts;
                                tN++;

                                NNStroke strk = new NNStroke(strokeId,tPenThickness,tPenColor,tX,tY,tP,tTS,0,tN,
                                                               strokeType);
                                strk.isSoftwareCalibration = isSoftwareCalibration;
                                strk.notebook_type = notebookType; strk.page_number = pageNumber;
                                tStrokes.add(strk);

                                tN = 0;
                            }

                            tX[tN] = _x + (float) (_fx)/100;
                            tY[tN] = _y + (float) (_fy)/100;
                            if (kind == 2 && strokeType == 0) {
                                tX[tN] += offsetLeft;
                                tY[tN] += offsetTop;
                            }
                            tP[tN] = _p;
                            tTS[tN] = _ts;
                            tN++;
                            break;
                        case CMD_STROKE_UP:
                            // Same overflow split as for moves, before the final point is added.
                            if (tN >= DOT_BUFFER_SIZE-1) {
								tX[tN] = _x + (float) (_fx)/100;
								tY[tN] = _y + (float) (_fy)/100;
								if (kind == 2 && strokeType == 0) {
	                                tX[tN] += offsetLeft;
	                                tY[tN] += offsetTop;
	                            }
								tP[tN] = _p;
								tTS[tN] = _ts;

                                tN++;

									NNStroke strk = new NNStroke(strokeId,tPenThickness,tPenColor,tX,tY,tP,tTS,0,tN,
	                                        					strokeType);
									strk.isSoftwareCalibration = isSoftwareCalibration;
									strk.notebook_type = notebookType; strk.page_number = pageNumber;
									tStrokes.add(strk);

								tN = 0;
							}

							tX[tN] = _x + (float) (_fx)/100;
							tY[tN] = _y + (float) (_fy)/100;
							if (kind == 2 && strokeType == 0) {
								tX[tN] += offsetLeft;
								tY[tN] += offsetTop;
							}
							tP[tN] = _p;
							tTS[tN] = _ts;

                            // The up point ends the stroke, which is emitted even when it holds
                            // this one point only.
                            tN++;

                            NNStroke strk = new NNStroke(strokeId,tPenThickness,tPenColor,tX,tY,tP,tTS,0,tN,
                                                    strokeType);
                            strk.isSoftwareCalibration = isSoftwareCalibration;
                            strk.notebook_type = notebookType; strk.page_number = pageNumber;
                            tStrokes.add(strk);

                            tN = 0;
                            tPenStatus = DrawablePage.PenStatus.UP;
                            break;
                        // Unknown actions still consume their 16 bytes and otherwise change
                        // nothing.
                        default:
                            NLog.e("[getStrokes] UNKNWON Pen Action TYPE MSG: " + _type);
                            break;
                    }
                }
                // create strokes due to the data end
                if (tN > 0) {
					// insert.

                    NNStroke strk = new NNStroke(strokeId,tPenThickness,tPenColor,tX,tY,tP,tTS,0,tN,strokeType);
					strk.isSoftwareCalibration=isSoftwareCalibration;
					strk.notebook_type = notebookType; strk.page_number = pageNumber;
					tStrokes.add(strk);
					tN = 0;
                }
            } // while

            return tStrokes;
		}

		/**
		 * Encodes the points as 16-byte records and either inserts a new row or updates type,
		 * color and thickness of an existing one, then sets the owning notebook's DATE_MODIFIED to
		 * now. An insert returns the new row id, or -1 when the provider gave no URI; an update
		 * returns the row count.
		 */
		public static long updateWriteStroke(Context context, ContentResolver res, NNStroke stroke, boolean insert) {
			
			Uri strokeUri = null;
			int result = -1;
			
			int length;
			if(stroke.dot_count == DOT_BUFFER_SIZE){		// 마지막 DOT 에는 무조건 UP action mark 를 가진다.
				length = stroke.dot_count * POINT_BUFFER_SIZE;				
			} else {	
				// Below the buffer size one extra record repeats the last point as the up mark: 3
				// points take (3+1)*16 = 64 bytes. At exactly 1024 points the last point itself
				// carries the up mark, giving 1024*16 bytes.
				length = (stroke.dot_count + 1) * POINT_BUFFER_SIZE;			
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
			try {						
				// j runs from 0 to dot_count, stopping one short when dot_count is 1024. E.g. 3
				// points are written as down(p0), move(p1), move(p2), up(p2).
				for(int j = 0; j <= stroke.dot_count && (stroke.dot_count != DOT_BUFFER_SIZE || j != stroke.dot_count); j++){
					ByteBuffer buffer = ByteBuffer.allocate(POINT_BUFFER_SIZE);
					// each point have 
					// 1. action(create (starting point), update(moving point), end(ending point)) : 1 byte
					// 2. x : 2 bytes
					// 3. y : 2 bytes
					// 4. fx : 1 bytes
					// 5. fy : 1 bytes
					// 6. force : 1 bytes
					// 7. timestamp : 8 bytes
					
					if(j==0){
						buffer.put((byte)(CMD_STROKE_DOWN));						
					} else if((stroke.dot_count == DOT_BUFFER_SIZE && (j == (stroke.dot_count-1)) ||
							(stroke.dot_count != DOT_BUFFER_SIZE && (j == stroke.dot_count)))){
						buffer.put((byte)(CMD_STROKE_UP));
					} else {
						buffer.put((byte)(CMD_STROKE_MOVE));					
					}
					
					// index buffer for no pressed points.
					int i = j;
					// no pressure pen up process.
					if(i == stroke.dot_count){
						// The extra up record reuses the last real point's values.
						i = (stroke.dot_count-1);
					}

					
					int x, fx, y, fy;
					// Splits each coordinate into whole part and hundredths by truncation: 12.5
					// gives x 12 and fx 50; anything finer than a hundredth is dropped.
					x = (int)(stroke.mX[i]); fx = (int)((stroke.mX[i]-x)*100);
					y = (int)(stroke.mY[i]); fy = (int)((stroke.mY[i]-y)*100);
					
					buffer.putShort((short) x);
					buffer.putShort((short) y);
					buffer.put((byte) fx);
					buffer.put((byte) fy);
					// Force is narrowed to one byte; the reader masks it back into 0 to 255.
					buffer.put((byte) stroke.mForce[i]);
					buffer.putLong(stroke.mTS[i]);

					baos.write(buffer.array());
				}
				
			    ContentValues values = new ContentValues();
				if(insert){
					values.put(Strokes.DOTS, baos.toByteArray());
					if(stroke.isSoftwareCalibration){
						values.put(Strokes.TYPE, (stroke.type+SW_CALIBRATED_STROKE_TYPE_BASE));	
					} else {
						values.put(Strokes.TYPE, stroke.type);	
					}
                    values.put(Strokes.COLOR, stroke.mColor);
                    values.put(Strokes.THICKNESS, stroke.mThickness);
                    values.put(Strokes.PAGE_ID, stroke.page_id);
                    values.put(Strokes.DOT_START, stroke.ts_dot_start);
                    values.put(Strokes.DOT_END, stroke.ts_dot_end);
					
				    strokeUri = res.insert(Strokes.getContentUri(), values);
				} else {
					// The update path rewrites only type, color and thickness; the dots blob, page
					// and times keep their stored values.
					if(stroke.isSoftwareCalibration){
						values.put(Strokes.TYPE, (stroke.type+SW_CALIBRATED_STROKE_TYPE_BASE));	
					} else {
						values.put(Strokes.TYPE, stroke.type);	
					}
	                values.put(Strokes.COLOR, stroke.mColor);
	                values.put(Strokes.THICKNESS, stroke.mThickness);
					
					String selection = Strokes._ID + "=" + stroke._id;
					
					result = res.update(Strokes.getContentUri(), values, selection, null);
				}

				// 페이지에 변동사항이 생겼을 시에 현재 시간으로 갱신
				final long strokeId = insert ? (strokeUri == null ? -1 : Long.valueOf(strokeUri.getLastPathSegment())) : stroke._id;
                // After a failed insert the stroke id is -1, which resolves to no notebook, so no
                // row is touched.
                ContentValues v = new ContentValues();
                v.put(Notebooks.DATE_MODIFIED, System.currentTimeMillis());

                res.update(Notebooks.getContentUri(), v, NOTEBOOK_OF_STROKE_SELECTION, new String[]{""+strokeId});
			} catch(IOException e){
				e.printStackTrace();
			}		
            return insert ? strokeUri == null ? -1 : Long.valueOf(strokeUri.getLastPathSegment()) : result;		
		}
		
		public static boolean deleteWriteStroke(Context context, ContentResolver res, NNStroke stroke) {
			
			// The same argument array feeds both the notebook update and the delete. True when at
			// least one stroke row was deleted.
			final String selection = Strokes._ID + "=?"+" ";
            final String[] selectionArgs = new String[]{""+stroke._id};
			
			// 페이지에 변동사항이 생겼을 시에 현재 시간으로 갱신
			// The notebook modified date is touched before the delete runs, while the stroke row
			// still links it to its page.
            ContentValues v = new ContentValues();
            v.put(Notebooks.DATE_MODIFIED, System.currentTimeMillis());
            res.update(Notebooks.getContentUri(), v, NOTEBOOK_OF_STROKE_SELECTION, selectionArgs);

            return res.delete(Strokes.getContentUri(), selection, selectionArgs ) > 0; 
		}
						
    }
    
    public static class Notebooks implements NotebookColumns {
    	/**
    	 * Shared monitor for activation: activateNotebook, deactivateNotebook, getActiveNotebookId
    	 * and getActiveNotebookInfo all hold it, so their clear-then-set steps on SEAL_ACTIVATED
    	 * do not interleave. Java monitors are re-entrant, so getActiveNotebookId can call
    	 * activateNotebook while holding it.
    	 */
    	public static Object ActLock = new Object();

        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "notebooks");
        }
        
        public static final Uri getContentUri(long id) {
            return ContentUris.withAppendedId(getContentUri(), id);
        }

        /**
         * 입력된 노트 타입으로 노트를 추가합니다.
         * @param context
         * @param type 추가할 노트북 타입
         * @param notify false 이면 nonotify 파라미터를 붙여서 insert 합니다.
         * @return INSERT Uri 반환
         */
        public static final Uri insertNote(Context context, int type, boolean notify)
        {
        	// Positive types take their name from the note type. Type 0 or below is a digital
        	// notebook named from the count of type-0 notebooks, with a cover index cycled through
        	// the cover list, e.g. 5 existing and 4 covers give cover "1". New rows start with
        	// seal_activated 1.
        	ContentResolver res = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_type", type);
            values.put("seal_activated", 1);
            String name;
			if (type > 0)
			{
				// if type > 0, type is notebook series code.
				name = Constants.NoteInfo.getNoteName(type);
			}
			else
			{
				int noteCnt = getDigitalNotebookCount(context.getContentResolver());
				name = Constants.NoteInfo.getDigitalNotebookName(context.getResources(), noteCnt);
				values.put(NoteStore.Notebooks.COVER, String.valueOf(noteCnt % Constants.NoteInfo.DIGITAL_NOTE_COVER_LIST.length));
			}

		    // The clash check ignores case; a taken name gets a numbered suffix from
		    // createNotebookNameWithNumbering.
		    if (isNotebookNameExists(res, name)) name = createNotebookNameWithNumbering(res, name);

		    values.put(NAME, name);

            Uri uri = null;
            if (notify)
                uri = getContentUri();
            else
                uri = getContentUri().buildUpon().appendQueryParameter("nonotify", "1").build();

		    return res.insert(uri, values);
        }

        public static String createNotebookNameWithNumbering(ContentResolver res, String name)
        {
            String newNoteName = name;

            Uri uri = getContentUri();
            // Reads the last three characters of each name as a number.
            final String [] proj = {"cast(substr(_name, length(_name)-2, 3) as int) as last_number"};

            // Matches names that start with the base and are exactly four characters longer, i.e.
            // base + "_" + three characters: "Work_012" matches base "Work", "Work_1" does not.
            final String selection = "_name like ? AND (length(?) = length(_name)-4)";
            final String[] selectionArgs = new String[] { newNoteName + "%" , newNoteName};
            // Highest existing suffix first, one row only.
            final String sortOrder = "last_number DESC limit 1";
            Cursor c = null;
            String validName;
            try {
                c = res.query(uri, proj, selection, selectionArgs, sortOrder);
                // Stays 0 when nothing matches, so the first numbered name ends in "_001"; with
                // "Work_004" present the result is "Work_005".
                int lastNumberingNum = 0;
                if (c != null && c.getCount() > 0) {
                	// 같은 이름을 가진 노트북 이름의 맨 뒤 3자리 번호 중 가장 큰 값을 가져옴
                    if (c.moveToFirst()) lastNumberingNum = c.getInt(c.getColumnIndexOrThrow("last_number"));
                }
                // 문자열 포멧을 이용해서 "이름_다음번호(3자리)" 로 바꾸어줌
                validName = String.format(Locale.getDefault(), "%s_%03d", newNoteName, lastNumberingNum+1);
            } finally {
                if (c != null){
                    c.close();
                }
            }

            return validName;
        }
        
        /**
         * Get notebook count that _type is 0.
         * @param res
         * @return
         */
        private static int getDigitalNotebookCount(ContentResolver res) {
        	
        	Cursor c = null;
        	int digitalNoteCount = 0;
            try {
            	final String[] proj = { "count(*)" };
            	// Counts only type-0 notebooks; the count stays 0 when the cursor is null or
            	// empty.
            	final String selection = "_type = 0";        		
				c = res.query(getContentUri(), proj, selection, null, null);
				
				if(c != null && c.moveToFirst()){
					digitalNoteCount = c.getInt(0);
				}
			} finally {
				if(c != null) c.close();
			}
        	
            return digitalNoteCount;
            
        }


		public static final Uri insertNote(Context context, int type)
        {
			return insertNote(context,type,true);
        }

        /**
         * Same as the insertNote above but also stores date_created as ts, which getNotebookId
         * compares against.
         */
        public static final Uri insertNote(Context context, int type, long ts, boolean notify)
        {
        	ContentResolver res = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_type", type);
            values.put("seal_activated", 1);
            values.put("date_created", ts);
            String name;
			if (type > 0)
			{
				// if type > 0, type is notebook series code.
				name = Constants.NoteInfo.getNoteName(type);
			}
			else
			{
				int noteCnt = getDigitalNotebookCount(context.getContentResolver());
				name = Constants.NoteInfo.getDigitalNotebookName(context.getResources(), noteCnt);
				values.put(NoteStore.Notebooks.COVER, String.valueOf(noteCnt % Constants.NoteInfo.DIGITAL_NOTE_COVER_LIST.length));
			}

		    if (isNotebookNameExists(res, name)) name = createNotebookNameWithNumbering(res, name);

		    values.put(NAME, name);

            Uri uri = null;
            if (notify)
                uri = getContentUri();
            else
                uri = getContentUri().buildUpon().appendQueryParameter("nonotify", "1").build();

            return res.insert(uri, values);
        }
        public static final Uri insertNote(Context context, int type, long ts)
        {
            return insertNote(context, type, ts, true);
        }
        public static void activateNotebook(Context context, int type, long _id)
        {
        	synchronized (ActLock) {
				// First clears SEAL_ACTIVATED on every notebook of the type, then sets it on the
				// one id, so after this call at most that notebook is active among its type; the
				// broadcast reports status true.
				ContentValues values = new ContentValues();
				values.put(NotebookColumns.SEAL_ACTIVATED, 0);
				context.getContentResolver().update(
						NoteStore.Notebooks.getContentUri(), values,
						"_type = " + type, null);

				ContentValues values1 = new ContentValues();
				values1.put(NotebookColumns.SEAL_ACTIVATED, 1);
				context.getContentResolver().update(
						NoteStore.Notebooks.getContentUri(), values1,
						"_id = " + _id, null);

				notifyNotebookActivation(context, type, true);
			}
        }
        public static void deactivateNotebook(Context context, int type)
        {
			synchronized (ActLock) {
				// Clears SEAL_ACTIVATED on every notebook of the type, leaving none of it active,
				// and reports status false.
				ContentValues values = new ContentValues();
				values.put(NotebookColumns.SEAL_ACTIVATED, 0);
				context.getContentResolver().update(
						NoteStore.Notebooks.getContentUri(), values,
						"_type = " + type, null);

				notifyNotebookActivation(context, type, false);
			}
        }
        static void notifyNotebookActivation(Context context, int type, boolean status)
        {
            // Local broadcast carrying the notebook type and whether a notebook of that type is
            // now active.
            Intent intent = new Intent(BROADCAST_ACTION_ACTIVATE_STATUS_CHANGED);
            intent.putExtra(BROADCAST_EXTRA_STATUS, status);
            intent.putExtra(BROADCAST_EXTRA_NOTEBOOK_TYPE, type);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        
        /** 
		 * 해당 타입의 활성화된 노트북 id 를 가져옴. 존재하지 않으면 makeIfNotExists 일 때 insert 후 활성화함.
		 * @param mContext
		 * @param notebookType
		 * @param makeIfNotExists
		 * @param notify
		 * @return
		 */
		public static long getActiveNotebookId(Context mContext, int notebookType, boolean makeIfNotExists, boolean notify)
		{
            synchronized (ActLock) {
				String[] prj = new String[] { "_id" };

				// Active means SEAL_ACTIVATED is 1 for this type.
				String selection = TYPE + "=" + notebookType + " AND " + SEAL_ACTIVATED + "=1";

				Cursor noteCursor = null;
				long nId = -1;
				try {
					noteCursor = mContext.getContentResolver().query(
							getContentUri(), prj, selection, null, null);

					// Exactly one active row is required. None or several leave -1; with
					// makeIfNotExists a new notebook is then inserted and activated, which also
					// clears any others of the type.
					if (noteCursor.moveToFirst() && noteCursor.getCount() == 1) {
						nId = noteCursor.getLong(0);
					}
				} finally {
					if (noteCursor != null)
						noteCursor.close();
				}

				if (nId == -1 && makeIfNotExists) {
					Uri uri = insertNote(mContext, notebookType, notify);
					// A null insert URI throws; otherwise the id is the URI's last path segment.
					if (uri == null)throw new RuntimeException("notebook insert failed..");
					nId = Long.valueOf(uri.getLastPathSegment());
					activateNotebook(mContext, notebookType, nId);
				}
				return nId;
			}
		}
        
        public static HashMap<String, Long> getActiveNotebookInfo(Context mContext, int notebookType)
		{
            synchronized (ActLock){
				// Returns an empty map unless exactly one notebook of the type is active;
				// otherwise the keys are "_id", "date_created" and "date_modified".
				HashMap<String, Long> ret = new HashMap<String, Long>();
				String[] prj = new String[] { "date_created", "date_modified" , "_id" };
	
				String selection = TYPE + "=" + notebookType + " AND " + SEAL_ACTIVATED + "=1";
	
				Cursor noteCursor = null;
				try {
					noteCursor = mContext.getContentResolver().query(
							getContentUri(), prj, selection, null, null);
	
					if (noteCursor.moveToFirst() && noteCursor.getCount() == 1) {
						long nId = noteCursor.getLong(noteCursor.getColumnIndex("_id"));
						long date_create = noteCursor.getLong(noteCursor.getColumnIndex("date_created"));
						long date_modified = noteCursor.getLong(noteCursor.getColumnIndex("date_modified"));
						
						
						ret.put("_id", nId);
						ret.put("date_created", date_create);
						ret.put("date_modified", date_modified);
					}
				} finally {
					if (noteCursor != null)
						noteCursor.close();
				}
				return ret;
			}
		}
         
		public static long getActiveNotebookId(Context mContext, int notebookType, boolean makeIfNotExists)
        {
            return getActiveNotebookId(mContext, notebookType, makeIfNotExists, true);
        }

		/**
		 * Synchronized on the Notebooks class, a different monitor from ActLock.
		 */
		public static synchronized long getNotebookId(Context mContext,
				int notebookType, long stime, boolean onlySame,
				boolean makeIfNotExists, boolean notify) {
			
			String[] prj = new String[] { "_id" };

			// onlySame needs an exact creation time; otherwise the newest notebook created at or
			// before stime wins through the descending order. E.g. rows created at 100 and 200
			// with stime 150 give the one at 100.
			String selection = TYPE + "=" + notebookType + " AND "
					+ DATE_CREATED + (onlySame ? "=" : "<=") + stime;
            String orderby = DATE_CREATED+" desc";
			Cursor noteCursor = null;
			
			long nId = -1;
			try {
				noteCursor = mContext.getContentResolver().query(
						getContentUri(), prj, selection, null, orderby);
				if (noteCursor.moveToFirst() && noteCursor.getCount() > 0)
				{
					nId = noteCursor.getLong(0);
				}
			} finally {
				if (noteCursor != null)
					noteCursor.close();
			}
			if (nId == -1 && makeIfNotExists) {
				// A miss inserts a notebook dated stime but does not activate it.
				Uri uri = insertNote(mContext, notebookType, stime, notify);
				if (uri == null) throw new RuntimeException("notebook insert failed..");
				nId = Long.valueOf(uri.getLastPathSegment());
			}
			return nId;
		}

        public final static int deleteNote(Context context, long notebookId)
        {
            ContentResolver res = context.getContentResolver();
            // Deletes the row with this id; the broadcast follows only when something was deleted.
            int deleteCount =  res.delete(getContentUri(), _ID + " = ?", new String []{String.valueOf(notebookId)});

            if (deleteCount > 0)
            {
                Intent intent = new Intent(BROADCAST_ACTION_NOTE_DELETED);
                intent.putExtra(BROADCAST_EXTRA_NOTEBOOK_ID, notebookId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            return deleteCount;
        }

		public final static int moveToArchive(Context context, long notebookId, int notebookType)
		{
			ContentValues values = new ContentValues();
			values.put(DATE_ARCHIVED, System.currentTimeMillis());
			values.put(SEAL_ACTIVATED, 0);

			// Only a currently active notebook matches: its archived date is set to now and
			// SEAL_ACTIVATED cleared. The broadcast goes out only when a row changed and the type
			// is above 0.
			String selection = _ID + "=" + notebookId + " AND " + SEAL_ACTIVATED + " = 1";

			int rowsUpdated = context.getContentResolver().update(getContentUri(),values,selection,null);

			if (rowsUpdated > 0 && notebookType > 0)
				notifyNotebookActivation(context, notebookType, false);

			return rowsUpdated;
		}

		public final static int restoreFromArchive(Context context, long notebookId, int notebookType)
		{
			// The id and type travel in the path, e.g. ".../notebooks/restore/8/3", and no values
			// are sent; a changed row triggers an activation broadcast with status true.
			Uri uri = Uri.parse(CONTENT_AUTHORITY_SLASH + "notebooks/restore/" + notebookId + "/" + notebookType);

			int rowsUpdated = context.getContentResolver().update(uri,null,null,null);

			if(rowsUpdated > 0) notifyNotebookActivation(context, notebookType, true);

			return rowsUpdated;
		}

        public final static int updateNotebookName(ContentResolver res, long notebookId, String name)
        {
            ContentValues values = new ContentValues();
            values.put(NAME, name);
        	// Returns the number of rows updated; no name uniqueness check is made here.
        	return res.update(getContentUri(), values, _ID + "=" + notebookId, null);
        }
        public final static int updateNotebookCover(ContentResolver res, long notebookId, String coverPath)
        {
            ContentValues values = new ContentValues();
            values.put(COVER, coverPath);
            // Only type-0 rows match, so for any other type the update changes nothing and returns
            // 0.
            String selection = NoteStore.Notebooks._ID + "=" + notebookId + " AND " +
                                NoteStore.Notebooks.TYPE + "=" + 0 // digital note type code => 0
                                ;
            return res.update(getContentUri(), values, selection, null);
        }
        
        public final static String getNotebookName(ContentResolver res, long notebookId){
            String nbName = null;
            Uri uri = getContentUri(notebookId);
        	Cursor c = null;
            try {
            	c = res.query(uri, new String[]{NoteStore.Notebooks.NAME}, null, null, null);
            	// Stays null when the row is missing or the cursor is null.
            	if(c!=null && c.moveToFirst() && c.getCount() > 0)
            		nbName = c.getString(0);
            } finally {
            	if( c!= null) c.close();
            }
            return nbName;
        }

        /**
         * 해당 노트북 이름이 존재 하는지 체크.
         * @param res
         * @param name : 체크할 노트북 이름.
         * @return
         */
		public final static boolean isNotebookNameExists(ContentResolver res, String name)
		{
			// Ignores case and excludes no row.
			return isNotebookNameExists(res, name, -1, false);
		}

        public final static boolean isNotebookNameExists(ContentResolver res, String name, long targetId)
        {
            return isNotebookNameExists(res, name, targetId, false);
        }

        public final static boolean isNotebookNameExists(ContentResolver res, String name, long targetId, boolean isCaseSensitive) {
            boolean ret = false;

            if (name == null || TextUtils.isEmpty(name)) {
            	NLog.w("[isNotebookNameExists] Illegal notebookname (empty or null)");
            	return ret;
            }

            Uri uri = getContentUri();
        	String[] proj = new String[]{NoteStore.Notebooks._ID};
        	String selection = NoteStore.Notebooks.NAME + " = ?";

            // COLLATE NOCASE makes "work" and "Work" count as the same name.
            if (!isCaseSensitive) selection += " COLLATE NOCASE ";

        	String[] selectionArgs = new String[] { name };

        	Cursor c = null;

        	try {
        		c = res.query(uri, proj, selection, selectionArgs, null);
        		if(c != null && c.getCount() > 0) ret = true;
        		else ret = false;

                // With a target id the target's own row is ignored: if "Work" exists only on id 7,
                // checking for id 7 answers false and for id 8 true. Only the first row is
                // compared, so with two matches the answer stays true.
                if (targetId > 0 && ret) {
                    c.moveToFirst();
                    long selectedId = c.getLong(c.getColumnIndexOrThrow("_id"));

                    if (selectedId == targetId && c.getCount() == 1) ret = false;
                    else ret = true;
                }
             } finally {
            	 if(c != null) c.close();
         	}

             return ret;
        }
        
        public final static boolean isNotebookArchived(ContentResolver res, long id)
        {
        	boolean archived = false;
        	
			final Uri uri = getContentUri();
			final String selection = NoteStore.Notebooks.FULL_ID + "=" + id;
			Cursor c = res.query(uri, null, selection, null, null);
			try {
				// Archived means SEAL_ACTIVATED is 0; a missing row answers false.
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					archived = c.getInt(c
							.getColumnIndexOrThrow(Notebooks.SEAL_ACTIVATED)) == 0;
				}
			} finally {
				if (c != null) c.close();
			}
			return archived;
        }
        
        public static final NNNotebook getNote(ContentResolver res, long notebookId)
        {
        	Uri uri = getContentUri();
        	Cursor c = null;
        	
        	NNNotebook notebook = new NNNotebook();
        	
            try {
				final String selection = NoteStore.Notebooks.FULL_ID + "=" + notebookId;
                c = res.query(uri, null, selection, null, null);

                // An empty NNNotebook comes back when the id matches nothing.
                if (c.moveToFirst() && c.getCount() > 0) {
                    final int	idCol = c.getColumnIndexOrThrow(NoteStore.Notebooks._ID), 
                    				typeCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.TYPE), 
                    				nameCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.NAME),
                    				createdCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_CREATED),
                    				modifiedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_MODIFIED),
                    				archivedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_ARCHIVED),
                    				coverCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.COVER),
                    				enGuidCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.EN_GUID),
                    				enSyncCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.EN_SYNC),
									oneNoteIdCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.ONENOTE_ID),
									oneNoteSyncCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.ONENOTE_SYNC),
                    				pageCountCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.PAGE_COUNT),
                    				tagCountCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.TAG_COUNT),
								sealActivatedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.SEAL_ACTIVATED);

                    notebook._id = c.getLong(idCol);
                    notebook.type = c.getInt(typeCol);
                    notebook.name = c.getString(nameCol);
                    notebook.date_created = c.getLong(createdCol);
                    notebook.date_modified = c.getLong(modifiedCol);
                    notebook.date_archived = c.getLong(archivedCol);
                    notebook.cover = c.getString(coverCol);
                    notebook.evernote_guid = c.getString(enGuidCol);
                    notebook.evernote_sync_date = c.getLong(enSyncCol);
					notebook.onenote_id = c.getString(oneNoteIdCol);
					notebook.onenote_sync_date = c.getLong(oneNoteSyncCol);
                    notebook.page_count = c.getInt(pageCountCol);
                    notebook.tag_count = c.getInt(tagCountCol);
					notebook.isSealActivated = c.getInt(sealActivatedCol) == 1;
                }
            } finally {
                if(c!= null) c.close();
            }
            	
            return notebook;
        }
        
        /**
         * 모든 노트를 가져옵니다.
         * @param res : Content Resolver
         * @return ArrayList<NoteBook>
         */
        public static final ArrayList<NNNotebook> getNotes(ContentResolver res)
        {
        	Uri uri = getContentUri();
        	Cursor c = null;
        
			// 1000 is only a starting capacity; every notebook row is returned, in provider order.
			ArrayList<NNNotebook> result = new ArrayList<NNNotebook>(1000);
            try {
                c = res.query(uri, null, null, null, null);

                if(c != null) {
                    final int	idCol = c.getColumnIndexOrThrow(NoteStore.Notebooks._ID),
                    				typeCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.TYPE),
                    				nameCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.NAME),
                    				createdCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_CREATED),
                    				modifiedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_MODIFIED),
                    				archivedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_ARCHIVED),
                    				coverCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.COVER),
									enGuidCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.EN_GUID),
									enSyncCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.EN_SYNC),
									oneNoteIdCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.ONENOTE_ID),
									oneNoteSyncCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.ONENOTE_SYNC),
                    				pageCountCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.PAGE_COUNT),
                    				tagCountCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.TAG_COUNT),
				                    sealActivatedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.SEAL_ACTIVATED);

                    while (c.moveToNext()) {
                        NNNotebook notebook = new NNNotebook();
                        notebook._id = c.getLong(idCol);
                        notebook.type = c.getInt(typeCol);
                        notebook.name = c.getString(nameCol);
                        notebook.date_created = c.getLong(createdCol);
                        notebook.date_modified = c.getLong(modifiedCol);
                        notebook.date_archived = c.getLong(archivedCol);
                        notebook.cover = c.getString(coverCol);
                        notebook.evernote_guid = c.getString(enGuidCol);
                        notebook.evernote_sync_date = c.getLong(enSyncCol);
						notebook.onenote_id = c.getString(oneNoteIdCol);
						notebook.onenote_sync_date = c.getLong(oneNoteSyncCol);
                        notebook.page_count = c.getInt(pageCountCol);
                        notebook.tag_count = c.getInt(tagCountCol);
	                    notebook.isSealActivated = c.getInt(sealActivatedCol) == 1;
                        
                        result.add(notebook);
                    }
                }
            } finally {
            	if(c != null) c.close();
            }
    		return result;
        }
        
    	public static final ArrayList<NNNotebook> getNotesByType(ContentResolver res, int type)
        {
            return getNotesByType(res, type, false);
        }

    	/**
		 * @param type : 해당 타입의 노트를 가져오기 위함.
		 */
    	public static final ArrayList<NNNotebook> getNotesByType(ContentResolver res, int type, boolean onlyActivated)
        {
            Uri uri = getContentUri();
        	Cursor c = null;        
			ArrayList<NNNotebook> result = new ArrayList<NNNotebook>();
			String selection = null;
			// onlyActivated adds SEAL_ACTIVATED = 1 to the type filter.
			if (onlyActivated)
				selection = NoteStore.Notebooks.TYPE + "=" + type + " AND "
						+ NoteStore.Notebooks.SEAL_ACTIVATED + "=1";
			else
				selection = NoteStore.Notebooks.TYPE + "=" + type;
            try {
                c = res.query(uri, null, selection, null, null);

                if(c != null) {
                    final int	idCol = c.getColumnIndexOrThrow(NoteStore.Notebooks._ID), 
                    				typeCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.TYPE), 
                    				nameCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.NAME),
                    				createdCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_CREATED),
                    				modifiedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_MODIFIED),
                    				archivedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.DATE_ARCHIVED),
                    				coverCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.COVER),
                    				enGuidCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.EN_GUID),
                    				enSyncCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.EN_SYNC),
									oneNoteIdCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.ONENOTE_ID),
									oneNoteSyncCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.ONENOTE_SYNC),
                    				pageCountCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.PAGE_COUNT),
                    				tagCountCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.TAG_COUNT),
				                    sealActivatedCol = c.getColumnIndexOrThrow(NoteStore.Notebooks.SEAL_ACTIVATED);

                    while (c.moveToNext()) {
                        NNNotebook notebook = new NNNotebook();
                        notebook._id = c.getLong(idCol);
                        notebook.type = c.getInt(typeCol);
                        notebook.name = c.getString(nameCol);
                        notebook.date_created = c.getLong(createdCol);
                        notebook.date_modified = c.getLong(modifiedCol);
                        notebook.date_archived = c.getLong(archivedCol);
                        notebook.cover = c.getString(coverCol);
                        notebook.evernote_guid = c.getString(enGuidCol);
                        notebook.evernote_sync_date = c.getLong(enSyncCol);
						notebook.onenote_id = c.getString(oneNoteIdCol);
						notebook.onenote_sync_date = c.getLong(oneNoteSyncCol);
                        notebook.page_count = c.getInt(pageCountCol);
                        notebook.tag_count = c.getInt(tagCountCol);
	                    notebook.isSealActivated = c.getInt(sealActivatedCol) == 1;
                        
                        result.add(notebook);
                    }
                }
            } finally {
                if(c != null) c.close();
            }
    		return result;
    	}

        public final static String getNoteCoverPath(Context context, int type, String path) {
            String path_ret = "";

			// A non-empty path shorter than 3 characters is a cover index into the bundled list,
			// taken modulo its length: "5" with 4 covers gives index 1, and a non-numeric short
			// path falls back to index 0. Longer paths are treated as files.
			if (!TextUtils.isEmpty(path)){
                if (path.length() < 3) {
                    // to support legacy cover size
                    int cover_idx = 0;

                    try {
                        cover_idx = Integer.parseInt(path);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    path_ret = "drawable://" + Constants.NoteInfo.DIGITAL_NOTE_COVER_LIST[cover_idx % Constants.NoteInfo.DIGITAL_NOTE_COVER_LIST.length ];
                } else {
                    path_ret = "file://" + path;
                }
            }
            else if (type > 0)
            {
                // Load cover from note server.
                path_ret = NoteChecker.getInstance(context).getNoteCoverUri(type);
            }
            else
            {
                // digital note (when type is 0.)
                path_ret = "drawable://2130837740";
            }
            return path_ret;
        }
        
        public final static int getNoteDirection(int type)
        {
            return Constants.NoteInfo.getNoteDirection(type);
        }

		/**
		 * Evernote 에 동기화했던 노트북 evernote guid 값 설정.
		 * @param res
		 * @param notebookId
		 * @param guid
		 * @return success or not
		 */
    	public static final boolean setNotebookEvernoteGuid(ContentResolver res, long notebookId, String guid) {

    		// The guid must be 1 to 36 characters, else IllegalArgumentException.
    		if(TextUtils.isEmpty(guid) || guid.length() > 36) {
    			throw new IllegalArgumentException("Invalid evernote notebook guid");
    		}
    		
    		ContentValues values = new ContentValues();
    		values.put(EN_GUID, guid);
    		return res.update(getContentUri(), values, _ID+"="+notebookId, null) > 0;
    	}

		public static final boolean setNotebookOneNoteId(ContentResolver res, long notebookId, String id) {

			// Any non-empty id is accepted and stored in ONENOTE_ID.
			if(TextUtils.isEmpty(id)){
			throw new IllegalArgumentException("Invalid evernote notebook guid");
			}

			ContentValues values = new ContentValues();
			values.put(ONENOTE_ID, id);
			return res.update(getContentUri(), values, _ID+"="+notebookId, null) > 0;
		}

    	public static final boolean updateNotebookEvernoteSyncDate(ContentResolver res, long notebookId, long lastSyncDate) {
    		ContentValues values = new ContentValues();
    		values.put(EN_SYNC, lastSyncDate);
    		// True when a notebook row was updated.
    		return res.update(getContentUri(), values, _ID+"="+notebookId, null) > 0;
    	}

		public static final boolean updateNotebookOneNoteSyncDate(ContentResolver res, long notebookId, long lastSyncDate) {
			ContentValues values = new ContentValues();
			values.put(ONENOTE_SYNC, lastSyncDate);
			return res.update(getContentUri(), values, _ID+"="+notebookId, null) > 0;
		}
    	
    	/**
    	 * Returns 0 when the row is missing or the cursor is null.
    	 */
    	public static final long getNotebookEvernoteSyncDate(ContentResolver res, long notebookId) {
    		Cursor c = null;
    		long syncDate = 0;
    		try {
    			c = res.query(Notebooks.getContentUri(), new String[] { Notebooks.EN_SYNC }, _ID+"="+notebookId, null, null);
    			if(c != null && c.moveToFirst()) {
    				syncDate = c.getLong(0);
    			}
    		} finally {
    			if(c != null) c.close();
    		}
    		
    		return syncDate;
    	}
		
    	/**
    	 * Same columns as Notebooks, addressed through the digital notebooks URI.
    	 */
    	public static class Digital implements NotebookColumns {
    		public static final Uri getContentUri()
    		{
                return Uri.parse(CONTENT_AUTHORITY_SLASH + "notebooks/digital");
            }
    		
            public static final Uri getContentUri(long id) {
                return ContentUris.withAppendedId(getContentUri(), id);
            }
            
            public static Uri copyPage(ContentResolver res, long notebookId, long pageId)
            {
            	// Both ids travel in the URI and no values are sent; the provider's insert result
            	// is returned as is.
            	Uri uri = Pages.getContentUriForCopy(notebookId, pageId);
            	return res.insert(uri, null);
            }
            
            public static boolean changeCover(ContentResolver res, long notebookId, String path) {
            	// Updates through the digital notebooks URI; true when a row changed.
            	Uri uri = getContentUri();
            	ContentValues values = new ContentValues();
            	values.put(COVER, path);
            	return res.update(uri, values, _ID + "=" + notebookId, null) > 0;
            }
    	}
    }
    
    /**
     * Archives 는 Notebooks 와 같은 컬럼을 쓰고, uri 로만 노트북과 구분을 해준다.
     */
    public static class Archives implements NotebookColumns {
        public static final Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "archives");
        }
        
        public static final Uri getContentUri(long id) {
            return ContentUris.withAppendedId(getContentUri(), id);
        }

        
        public final static int deleteArchive(ContentResolver res, long notebookId)
        {
            // Deletes through the archives URI by bound id and returns the count.
            return res.delete(getContentUri(), _ID + " = ?", new String []{String.valueOf(notebookId)});
        }
    }


    // History.ACTIVITY 값
    private static final int HISTORY_ACTIVITY_SHARE = 0;
    private static final int HISTORY_ACTIVITY_EMAIL = 1;
    private static final int HISTORY_ACTIVITY_RECORD = 2;
    private static final int HISTORY_ACTIVITY_WRITE = 3;
    private static final int HISTORY_ACTIVITY_WRITE_SCHEDULE = 4;
	/**
	 * Reservation code; getMonthlyAlarm, getDeletedAlarmCountbyDate, getTodayReservations and
	 * addReservation all filter on it.
	 */
	private static final int HISTORY_ACTIVITY_RESERVE = 5;
	private static final int HISTORY_ACTIVITY_SYMBOL_MAIL = 6;

	/**
	 * EXTRA value marking a reservation for notification; selections compare it as a quoted
	 * literal.
	 */
	private static final String HISTORY_EXTRA_NOTIFY = "notify";

	/**
	 * Sent by Pages.deletePages and Notebooks.deleteNote with the notebook id under
	 * BROADCAST_EXTRA_NOTEBOOK_ID.
	 */
	private static final String BROADCAST_ACTION_NOTE_DELETED = "kr.dravevel.moleskinenote.broadcast.action.note_deleted";
    private static final String BROADCAST_EXTRA_NOTEBOOK_ID = "kr.dravevel.moleskinenote.broadcast.extra.notebook_id";

	/**
	 * Sent by notifyNotebookActivation with the status and notebook type extras.
	 */
	private static final String BROADCAST_ACTION_ACTIVATE_STATUS_CHANGED = "kr.dravevel.moleskinenote.broadcast.action.seal_activate_status";
    private static final String BROADCAST_EXTRA_STATUS = "kr.dravevel.moleskinenote.broadcast.extra.status";
    private static final String BROADCAST_EXTRA_NOTEBOOK_TYPE = "kr.dravevel.moleskinenote.broadcast.extra.notebook_type";

}
