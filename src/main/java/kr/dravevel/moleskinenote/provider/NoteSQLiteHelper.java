/*
 * Defines and maintains the SQLite schema for notebooks, their pages, pen strokes, page text
 * contents, tags, voice memos, an activity history and pens. onCreate builds every table, then the
 * history views, then triggers that fill timestamps, cascade deletes and log history rows, then
 * the indices and the pens table. When the stored version is lower, onUpgrade drops all triggers,
 * indices and views, adds columns or drops tables according to that version, and calls onCreate so
 * that IF NOT EXISTS recreates only what is absent. Much of the consistency lives in triggers, so
 * deleting a notebook row alone removes its pages and, through them, their strokes, contents,
 * memos and tag links.
 */
package kr.dravevel.moleskinenote.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteSQLiteHelper extends SQLiteOpenHelper
{
	/**
	 * SQLiteOpenHelper stores this in the file's version; a lower stored value triggers onUpgrade,
	 * whose gates all sit below this number, so an upgrade from 115 only rebuilds triggers, views
	 * and indices and creates any missing table.
	 */
	public static final int DATABASE_VERSION = 116;
    /**
     * File name used by the one-argument constructor.
     */
    public static String DATABASE_NAME = "moleskinenote_database.db";

    /**
     * Notebook dates are milliseconds since the epoch; a zero in date_created or date_modified
     * means unset and is filled in by the insert triggers. _type has no default, so every insert
     * must supply it.
     */
    private static final String CREATE_TABLE_NOTEBOOKS = "CREATE TABLE IF NOT EXISTS notebooks("
		+ "_id integer primary key autoincrement,"
		+ "_type integer not null,"
		+ "_name text default 'notebook',"
		+ "date_created integer default 0,"
		+ "date_modified integer default 0,"
		+ "date_archived integer default 0,"
		+ "cover text,"
		+ "seal_activated integer default 1,"
		+ "temporary integer default 0,"
		+ "en_note_guid text,"
		+ "en_note_sync integer default 0,"
		+ "onenote_note_id text,"
		+ "onenote_note_sync integer default 0"
        + ")";

    /**
     * Each page belongs to a notebook through notebook_id; ref_page_id stays 0 for a page that
     * owns its strokes, and page_cleanup checks that value before deleting strokes.
     */
    private static final String CREATE_TABLE_PAGES = "CREATE TABLE IF NOT EXISTS pages("
        + "_id integer primary key autoincrement,"
        + "page_number integer not null,"
        + "date_copy integer default 0,"
		+ "date_edit integer default 0,"
        + "date_di_update integer default 0,"
        + "date_autosave_update integer default 0,"
        + "date_autosave_google_update integer default 0,"
        + "notebook_type integer not null,"
        + "notebook_id integer not null,"
        + "ref_page_id integer default 0," //used for page template and copy
        + "autosave_google_guid text,"
        + "en_page_guid text, "
        + "en_page_sync integer default 0, "
        + "en_hashtag text, "
        + "onenote_page_id text,"
        + "onenote_page_sync integer default 0,"
        + "foreign key(notebook_id) references notebooks(_id)"
        + ")";

    /**
     * start and end are required here, start is indexed, and page_id is checked against pages by a
     * BEFORE INSERT trigger.
     */
    private static final String CREATE_TABLE_STROKES = "CREATE TABLE IF NOT EXISTS strokes("
        + "_id integer primary key autoincrement,"
        + "color integer default 0,"
        + "thickness integer default 1,"
        + "start integer not null,"
        + "page_id integer not null,"
    	+ "end integer not null,"
    	+ "dots blob, "
    	+ "type integer default 0,"
        + "foreign key(page_id) references pages(_id)"
        + ")";

    /**
     * UNIQUE(page_id) allows at most one contents row per page, so a second insert for the same
     * page fails unless a conflict policy replaces the row.
     */
    private static final String CREATE_TABLE_PAGE_CONTENTS = "CREATE TABLE IF NOT EXISTS page_contents("
        + "_id integer primary key autoincrement,"
        + "contents text default '',"
    	+ "language text default '',"
    	+ "uptime integer not null default 0,"
    	+ "page_id integer not null,"
    	+ "UNIQUE(page_id),"
    	+ " foreign key (page_id) references pages(_id))"
        + "";

    /**
     * Titles are unique; tag_cleanup deletes a tag once its last page_tag_map row is gone.
     */
    private static final String CREATE_TABLE_TAGS = "CREATE TABLE IF NOT EXISTS tags("
        + "_id integer primary key autoincrement, "
        + "_title text unique not null"
        + ")";

    /**
     * The composite primary key lets each page and tag pair appear only once.
     */
    private static final String CREATE_TABLE_PAGE_TAG_MAP = "CREATE TABLE IF NOT EXISTS page_tag_map("
        + "page_id integer not null,"
        + "tag_id integer not null,"
        + "foreign key (tag_id) references tags(_id),"
        + "foreign key (page_id) references pages(_id),"
        + "primary key(page_id, tag_id))";

    /**
     * timestamp defaults to whole seconds since the epoch, unlike the millisecond notebook dates,
     * which is why the views read it with 'unixepoch'.
     */
    private static final String CREATE_TABLE_HISTORY = "CREATE TABLE IF NOT EXISTS history("
        + "_id integer primary key autoincrement,"
        + "timestamp integer not null default (strftime('%s', 'now')),"
        + "activity integer not null,"
        + "notebook_name text not null,"
        + "pages text default '',"
        + "extra text default '',"
        + "location text default '',"
        + "page_id integer default 0,"
        + "notebook_id integer default 0)";

    /**
     * Rows are deleted by page_cleanup when their page goes, and each such delete fires
     * voice_memo_cleanup.
     */
    private static final String CREATE_TABLE_VOICEMEMO = "CREATE TABLE IF NOT EXISTS voice_memos("
        + "_id integer primary key autoincrement,"
        + "path text not null,"
        + "page_id integer not null,"
        + "foreign key(page_id) references pages(_id))";

    /**
     * Adds local calendar date and time strings to every history row.
     */
    private static final String CREATE_VIEW_HISTORY = "CREATE VIEW IF NOT EXISTS history_view AS SELECT *,"
        + "date(timestamp, 'unixepoch', 'localtime') as _date,"
        + "time(timestamp, 'unixepoch', 'localtime') as _time"
        + " FROM history";

    /**
     * One row per local day; rowid comes from one of that day's rows because it is neither grouped
     * nor aggregated. Example: three entries on one day, one with activity 5, give activity_count
     * 3 and reservation_count 1, since count skips the NULL the CASE yields for other activities.
     */
    private static final String CREATE_VIEW_HISTORY_DAILY = "CREATE VIEW IF NOT EXISTS history_daily_view AS SELECT "
         + "rowid as _id,"
         + "cast(strftime('%Y', timestamp, 'unixepoch', 'localtime') as int) as year,"
         + "cast(strftime('%m', timestamp, 'unixepoch', 'localtime') as int) as month,"
         + "cast(strftime('%d', timestamp, 'unixepoch', 'localtime') as int) as day_of_month,"
         + "count(_id) as activity_count, "
         + "count(CASE activity WHEN 5 THEN 1 END) AS reservation_count "
         + "FROM history GROUP BY date(timestamp, 'unixepoch', 'localtime')";

    /**
     * Per local day counts for activity codes 0 to 5, plus distinct non-empty locations: locations
     * 'A', 'A', '' and NULL on one day give location_count 1.
     */
    private static final String CREATE_VIEW_HISTORY_DAILY_SUMMARY = "CREATE VIEW IF NOT EXISTS history_daily_summary_view AS SELECT "
        + "date(timestamp, 'unixepoch', 'localtime') AS _date, "
        + "strftime('%Y-%m', timestamp, 'unixepoch', 'localtime') AS year_month, "
        + "cast(strftime('%d', timestamp, 'unixepoch', 'localtime') as int) AS day_of_month, "
        + "count(CASE activity WHEN 0 THEN 1 END) AS share_count, "
        + "count(CASE activity WHEN 1 THEN 1 END) AS mail_count, "
        + "count(CASE activity WHEN 2 THEN 1 END) AS record_count, "
        + "count(CASE activity WHEN 3 THEN 1 END) AS write_count, "
        + "count(CASE activity WHEN 4 THEN 1 END) AS write_schedule_count, "
        + "count(CASE activity WHEN 5 THEN 1 END) AS reservation_count, "
        + "count(distinct CASE WHEN LENGTH(location) > 0 THEN location END) AS location_count "
        + "FROM history GROUP BY date(timestamp, 'unixepoch', 'localtime')";

    /**
     * Serve lookups of pages by notebook, strokes by page, and strokes by start.
     */
    private static final String CREATE_INDEX_NOTEBOOK_PAGE = "CREATE INDEX IF NOT EXISTS notebook_page_idx ON pages(notebook_id)";
    private static final String CREATE_INDEX_PAGE_STROKE = "CREATE INDEX IF NOT EXISTS page_stroke_idx ON strokes(page_id)";
    private static final String CREATE_INDEX_STROKE_START_TIME = "CREATE INDEX IF NOT EXISTS stroke_start_time_idx ON strokes(start)";


    /* if a notebook is created without setting create time, set it here */
    private static final String CREATE_TRIGGER_NOTEBOOK_CREATE_TIME_ENSURE =
    		"CREATE TRIGGER IF NOT EXISTS notebook_create_time_ensure "
       		+ "AFTER INSERT ON notebooks "
   			+ "FOR EACH ROW WHEN (NEW._id > 0 AND NEW.date_created = 0)"
   			+ "BEGIN "
   			+ "UPDATE notebooks set date_created=(strftime('%s','now')||substr(strftime('%f','now'),4)) where _id = NEW._id; "
   			+ "END";

    /* if a notebook is created without setting modified time, set it here */
    private static final String CREATE_TRIGGER_NOTEBOOK_MODIFIED_TIME_ENSURE =
    		"CREATE TRIGGER IF NOT EXISTS notebook_modified_time_ensure "
       		+ "AFTER INSERT ON notebooks "
   			+ "FOR EACH ROW WHEN (NEW._id > 0 AND NEW.date_modified = 0)"
   			+ "BEGIN "
   			+ "UPDATE notebooks set date_modified=(strftime('%s','now')||substr(strftime('%f','now'),4)) where _id = NEW._id; "
   			+ "END";

    /* remove pages of a notebook on notebook delete */
    private static final String CREATE_TRIGGER_NOTEBOOK_PAGES_CLEANUP =
        "CREATE TRIGGER IF NOT EXISTS notebook_pages_cleanup "
        + "AFTER DELETE ON notebooks FOR EACH ROW "
        + "BEGIN "
        + "DELETE FROM pages where notebook_id = OLD._id;"
        + "END";

    /* mark a notebook being modified if a new page is inserted into this notebook */
    private static final String CREATE_TRIGGER_NOTEBOOK_MODIFIED_BY_PAGE_INSERT =
        "CREATE TRIGGER IF NOT EXISTS notebook_modified_by_page_insert "
        + "AFTER INSERT ON pages FOR EACH ROW "
        + "BEGIN "
        + "UPDATE notebooks set date_modified=(strftime('%s','now')||substr(strftime('%f','now'),4)) where _id = NEW.notebook_id; "
        + "END";

    /* mark a notebook being modified if any page is deleted, no matter what method the page is deleted */
    private static final String CREATE_TRIGGER_NOTEBOOK_MODIFIED_BY_PAGE_DELETE =
        "CREATE TRIGGER IF NOT EXISTS notebook_modified_by_page_delete "
        + "AFTER DELETE ON pages "
        + "FOR EACH ROW WHEN (OLD.notebook_id > 0) "
        + "BEGIN "
        + "UPDATE notebooks set date_modified=(strftime('%s','now')||substr(strftime('%f','now'),4)) where _id = OLD.notebook_id; "
        + "END";

    /* remove strokes and contents when page got deleted, strokes might be shared by page template
     * so let's make sure it is none page template */
    private static final String CREATE_TRIGGER_PAGE_CLEANUP =
    	"CREATE TRIGGER IF NOT EXISTS page_cleanup "
    	+ "AFTER DELETE ON pages "
    	+ "FOR EACH ROW "
    	+ "BEGIN "
    	+ "DELETE FROM strokes WHERE OLD.ref_page_id = 0 AND page_id = OLD._id; "
    	+ "DELETE FROM page_contents WHERE page_id = OLD._id; "
        + "DELETE FROM voice_memos WHERE page_id = OLD._id; "
    	+ "DELETE FROM page_tag_map WHERE page_id = OLD._id; "
    	+ "END";

    /* remove a tag once no page refers to it anymore */
    private static final String CREATE_TRIGGER_TAG_CLEANUP =
        "CREATE TRIGGER IF NOT EXISTS tag_cleanup "
        + "AFTER DELETE ON page_tag_map FOR EACH ROW "
        + "WHEN ((SELECT tag_id FROM page_tag_map WHERE tag_id=OLD.tag_id) is null) "
        + "BEGIN "
        + "DELETE FROM tags WHERE _id=OLD.tag_id; "
        + "END";

    /**
     * Logs each page insert as activity 3, the code the summary view counts as write_count.
     * notebook_name is NOT NULL, so a page whose notebook_id matches no notebook makes this insert
     * fail, which by default aborts the page insert as well.
     */
    private static final String CREATE_TRIGGER_HISTORY_PAGE_INSERT =
        "CREATE TRIGGER IF NOT EXISTS history_page_insert "
        + "AFTER INSERT ON pages FOR EACH ROW "
        + "BEGIN "
        + "INSERT into history (activity, notebook_name, pages, notebook_id, page_id) "
        + "values("
        + "3" + ", " //activity
        + "(select _name from notebooks where _id = NEW.notebook_id), " //notebook name
        + "NEW.page_number, " //page number
        + "NEW.notebook_id, " //notebook id
        + "NEW._id);"
        + "END";

    /**
     * Passes the removed row's path to _DELETE_FILE, which is not an SQLite built-in, so any
     * delete from voice_memos needs that function defined on the open connection.
     */
    private static final String CREATE_TRIGGER_VOICE_MEMO_CLEANUP =
        "CREATE TRIGGER IF NOT EXISTS voice_memo_cleanup "
        + "AFTER DELETE ON voice_memos FOR EACH ROW "
        + "BEGIN "
        + "SELECT _DELETE_FILE(old.path);"
        + "END";

    /**
     * Rejects a stroke whose page_id names no page; as a trigger this holds whether or not foreign
     * key enforcement is on, and raise(abort) undoes only the failing statement.
     */
    private static final String CREATE_TRIGGER_STROKE_CREATE_INVALID_PAGE_ID =
    	"CREATE TRIGGER IF NOT EXISTS stroke_created_by_invalid_page_id "
        + "BEFORE INSERT ON strokes FOR EACH ROW "
        + "BEGIN "
        + "SELECT raise(abort, 'invalid page id') "
        + "WHERE NOT EXISTS (SELECT 1 FROM pages WHERE _id = NEW.page_id); "
        + "END";

    /**
     * Stand-alone table with no foreign keys; it is created last in onCreate, so upgraded files
     * gain it through IF NOT EXISTS.
     */
    private static final String CREATE_TABLE_PEN = "CREATE TABLE IF NOT EXISTS pens("
        + "_id integer primary key autoincrement,"
        + "address text ,"
        + "pen_name text ,"
        + "pen_model_name text ,"
        + "pen_color_index integer default -1 ,"
        + "pen_size integer default 2 ,"
        + "pen_color_history text ,"
        + "pen_password text default '',"
        + "time integer default 0"
        + ")";

    private Context mContext;
    
    /**
     * Opens the default file at DATABASE_VERSION; creation or upgrade happens on the first
     * getReadableDatabase or getWritableDatabase call, not here.
     */
    public NoteSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Lets the caller choose file and version; onUpgrade's gates compare the stored version,
     * whatever version is passed here.
     */
    public NoteSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Tables are created first because the triggers and indices below refer to them and cannot
        // be created on a missing table.
        db.execSQL(CREATE_TABLE_NOTEBOOKS);
        db.execSQL(CREATE_TABLE_PAGES);
        db.execSQL(CREATE_TABLE_STROKES);
        db.execSQL(CREATE_TABLE_PAGE_CONTENTS);
        db.execSQL(CREATE_TABLE_TAGS);
        db.execSQL(CREATE_TABLE_PAGE_TAG_MAP);
        db.execSQL(CREATE_TABLE_HISTORY);
        db.execSQL(CREATE_TABLE_VOICEMEMO);

        // Views read only history, so they can be dropped and rebuilt on every upgrade without
        // data loss.
        db.execSQL(CREATE_VIEW_HISTORY);
        db.execSQL(CREATE_VIEW_HISTORY_DAILY);
        db.execSQL(CREATE_VIEW_HISTORY_DAILY_SUMMARY);

        // The time triggers build milliseconds as text: seconds from '%s' followed by the last
        // three digits of '%f'. Example: '%s' 100 and '%f' "40.250" give "100" plus "250", stored
        // as 100250.
        db.execSQL(CREATE_TRIGGER_NOTEBOOK_CREATE_TIME_ENSURE);
        db.execSQL(CREATE_TRIGGER_NOTEBOOK_MODIFIED_TIME_ENSURE);
        // Deleting a notebook deletes its pages, and each page delete then fires page_cleanup and
        // notebook_modified_by_page_delete in turn.
        db.execSQL(CREATE_TRIGGER_NOTEBOOK_PAGES_CLEANUP);
        db.execSQL(CREATE_TRIGGER_NOTEBOOK_MODIFIED_BY_PAGE_INSERT);
        db.execSQL(CREATE_TRIGGER_NOTEBOOK_MODIFIED_BY_PAGE_DELETE);
        // Strokes are removed only when the deleted page had ref_page_id 0; contents, memos and
        // tag links are always removed.
        db.execSQL(CREATE_TRIGGER_PAGE_CLEANUP);
        // Runs after the map row is gone, so the subquery is null only when no other page still
        // uses the tag.
        db.execSQL(CREATE_TRIGGER_TAG_CLEANUP);
        db.execSQL(CREATE_TRIGGER_HISTORY_PAGE_INSERT);
        db.execSQL(CREATE_TRIGGER_VOICE_MEMO_CLEANUP);
        db.execSQL(CREATE_TRIGGER_STROKE_CREATE_INVALID_PAGE_ID);

        db.execSQL(CREATE_INDEX_NOTEBOOK_PAGE);
        db.execSQL(CREATE_INDEX_PAGE_STROKE);
        db.execSQL(CREATE_INDEX_STROKE_START_TIME);

        // Pens table is created last, independent of the note tables.
        db.execSQL(CREATE_TABLE_PEN);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and records the new version only on success,
     * so a failing statement leaves the old version to retry.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //cleanup old indices, triggers and views
        db.execSQL("DROP INDEX IF EXISTS stroke_start_time_idx");
        // Dropping every trigger, view and index first makes onCreate recreate them from the
        // current definitions instead of keeping stale ones that IF NOT EXISTS would skip.
        db.execSQL("DROP INDEX IF EXISTS page_stroke_idx");
        db.execSQL("DROP INDEX IF EXISTS notebook_page_idx");
        db.execSQL("DROP TRIGGER IF EXISTS stroke_created_by_invalid_page_id");
        db.execSQL("DROP TRIGGER IF EXISTS history_page_insert");
        db.execSQL("DROP TRIGGER IF EXISTS tag_cleanup");
        db.execSQL("DROP TRIGGER IF EXISTS notebook_create_time_ensure");
        db.execSQL("DROP TRIGGER IF EXISTS notebook_modified_time_ensure");
        db.execSQL("DROP TRIGGER IF EXISTS notebook_pages_cleanup");
        db.execSQL("DROP TRIGGER IF EXISTS page_cleanup");
        db.execSQL("DROP TRIGGER IF EXISTS notebook_modified_by_page_insert");
        db.execSQL("DROP TRIGGER IF EXISTS notebook_modified_by_page_delete");
        // This trigger is dropped here and onCreate does not recreate it.
        db.execSQL("DROP TRIGGER IF EXISTS notebook_modified_by_page_update");

        db.execSQL("DROP TRIGGER IF EXISTS voice_memo_cleanup");

        db.execSQL("DROP VIEW IF EXISTS history_view");
        db.execSQL("DROP VIEW IF EXISTS history_daily_view");
        db.execSQL("DROP VIEW IF EXISTS history_daily_summary_view");

        // Gates are independent ifs, so an old file runs every block above its version. Example:
        // oldVersion 111 runs the 115, 114, 113 and 112 blocks, adding autosave_google_guid, the
        // OneNote and autosave date columns and date_di_update, but skips the 110 block.
        if(oldVersion < 115) {
        	db.execSQL("ALTER TABLE pages ADD autosave_google_guid text");
        }
        
        if(oldVersion < 114) {
        	db.execSQL("ALTER TABLE notebooks ADD onenote_note_id text");
        	db.execSQL("ALTER TABLE pages ADD onenote_page_id text");
            db.execSQL("ALTER TABLE notebooks ADD onenote_note_sync INTEGER default 0");
            db.execSQL("ALTER TABLE pages ADD onenote_page_sync INTEGER default 0");
            db.execSQL("ALTER TABLE pages ADD date_autosave_google_update INTEGER default 0");
        }

        if(oldVersion < 113) {
            db.execSQL("ALTER TABLE pages ADD date_autosave_update INTEGER default 0");
        }
        
        if(oldVersion < 112) {
            db.execSQL("ALTER TABLE pages ADD date_di_update INTEGER default 0");
        }
        
        if(oldVersion < 110) {
        	db.execSQL("ALTER TABLE pages ADD date_edit INTEGER default 0");
        	db.execSQL("ALTER TABLE strokes ADD type INTEGER default 0");
        }
        if(oldVersion < 106) {
        	// end is added without the NOT NULL that onCreate declares, since SQLite cannot add a
        	// NOT NULL column lacking a non-null default.
        	db.execSQL("ALTER TABLE strokes ADD end INTEGER");
        	db.execSQL("ALTER TABLE strokes ADD dots BLOB");
        }
        if(oldVersion < 98) {
        	db.execSQL("DROP TABLE IF EXISTS " + "page_contents");
        }
        // Files older than 97 lose all note data; onCreate below rebuilds these tables empty.
        if(oldVersion < 97) {
        	db.execSQL("DROP TABLE IF EXISTS " + "voice_memos");
        	db.execSQL("DROP TABLE IF EXISTS " + "tags");
            db.execSQL("DROP TABLE IF EXISTS " + "page_tag_map");
            db.execSQL("DROP TABLE IF EXISTS " + "history");
            db.execSQL("DROP TABLE IF EXISTS " + "dots");
            db.execSQL("DROP TABLE IF EXISTS " + "strokes");
            db.execSQL("DROP TABLE IF EXISTS " + "pages");
            db.execSQL("DROP TABLE IF EXISTS " + "notebooks");
        }

        //notebooks table was dropped above for versions below 97
        if(oldVersion >= 97 && oldVersion < 104) {
            // Gives unsealed notebooks with no archive time the current time in milliseconds, the
            // same unit as the other notebook dates.
            db.execSQL("UPDATE notebooks set date_archived = " + System.currentTimeMillis() + " WHERE seal_activated=0 AND date_archived=0");
        }
        
        // Recreates triggers, views, indices and any table dropped above, while IF NOT EXISTS
        // leaves existing tables and their rows untouched.
        onCreate(db);

        // onCreate never creates these names, so dropping them after it only clears objects left
        // in older files.
        db.execSQL("DROP INDEX IF EXISTS stroke_dot_idx");
        db.execSQL("DROP TRIGGER IF EXISTS stroke_dots_cleanup");
        db.execSQL("DROP TRIGGER IF EXISTS mark_disabled_page");
        db.execSQL("DROP TRIGGER IF EXISTS disabled_page_cleanup");

        //drop views
        db.execSQL("DROP VIEW IF EXISTS tags_view");
        db.execSQL("DROP VIEW IF EXISTS page_contents_view");
        db.execSQL("DROP VIEW IF EXISTS pages_simple_view");
        db.execSQL("DROP VIEW IF EXISTS notebooks_view");
        db.execSQL("DROP VIEW IF EXISTS pages_view");
        db.execSQL("DROP VIEW IF EXISTS strokes_page_view");
        db.execSQL("DROP VIEW IF EXISTS dots_view");
    }

}
