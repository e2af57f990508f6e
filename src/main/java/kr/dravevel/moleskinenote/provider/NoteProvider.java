/*
 * Exposes the app's note data (notebooks, pages, strokes, tags, page transcriptions, history
 * views, voice memos, pens) as a ContentProvider over one SQLite helper held in a static field.
 * Each request Uri goes through a static UriMatcher to a match code. query turns that code into a
 * table or join, an optional projection map, extra WHERE terms and a group-by. insert, update,
 * delete and bulkInsert write through the same helper, then notify the request Uri and any related
 * list Uris whose joined counts or dates the write changed. The static block must fill the matcher
 * and maps before any call, and onCreate must set the helper before any CRUD method runs.
 */
package kr.dravevel.moleskinenote.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.dravevel.moleskinenote.util.PrefHelper;

/**
 * Keeps no per-instance state; the helper, matcher and projection maps are all static and shared
 * by every instance and thread.
 */
public class NoteProvider extends ContentProvider {

	private static final String TAG = NoteProvider.class.getSimpleName();

	/**
	 * Stays null until onCreate runs; every CRUD method dereferences it without a check, and
	 * getDBHelper hands it to code outside the provider.
	 */
	public static NoteSQLiteHelper database;

	/**
	 * Match codes returned by sURIMatcher; each must be distinct because the switches in query,
	 * insert, update and delete key on them.
	 */
	private static final int NOTEBOOKS = 0;
	private static final int NOTEBOOK_ID = 1;
	private static final int PAGES = 2;
	private static final int PAGE_ID = 3;
	private static final int STROKES = 4;
	private static final int STROKE_ID = 5;
	private static final int ARCHIVES = 11;
	private static final int ARCHIVE_ID = 12;
	private static final int DIGITAL_NOTEBOOKS = 13;
	private static final int DIGITAL_NOTEBOOK_ID = 14;
	private static final int PAGE_COPY = 20;
	private static final int TRANSCRIBES = 21;
	private static final int PAGE_TRANSCRIBE = 22;

	private static final int TAGS = 100;
	private static final int PAGE_TAGS = 101;
	private static final int TAG_SEARCH_PAGES = 102;

	private static final int HISTORY = 200;
	private static final int HISTORY_DAY = 201;
	private static final int HISTORY_DAILY = 202;
	private static final int HISTORY_DAILY_MONTH = 203;
	private static final int HISTORY_DAILY_SUMMARY = 204;
	private static final int HISTORY_DAILY_SUMMARY_DAY = 205;
	private static final int HISTORY_PAGE = 206;
	private static final int HISTORY_NOTEBOOK = 207;

	private static final int VOICE_MEMOS = 300;

	private static final int RESTORE_FROM_ARCHIVE = 401;

	private static final int PENS = 500;

	/**
	 * Column names shared by sPageMap and the page update checks; a value under any of these keys
	 * makes a page update skip notifications.
	 */
	public static final String DATE_DI_UPDATE = "date_di_update";
	public static final String DATE_AUTOSAVE_UPDATE = "date_autosave_update";
	public static final String DATE_AUTOSAVE_GOOGLE_UPDATE= "date_autosave_google_update";

	/**
	 * The left outer join keeps notebooks that have no pages, giving one row per page, and query
	 * folds these back with group by notebooks._id; a pageless notebook still yields a single row
	 * whose page columns are null.
	 */
	private static String NOTEBOOK_INFO_TABLE = "notebooks left outer join pages on pages.notebook_id = notebooks._id";
	/**
	 * The join condition also requires pages.notebook_id > 0, so a page whose notebook_id is zero
	 * or below keeps its row but joins no strokes, which leaves its stroke-derived columns null.
	 */
	private static String PAGE_STROKES_TABLE = "pages left outer join strokes on (pages.notebook_id > 0 AND pages._id=strokes.page_id)";
	/**
	 * The alias ptm for the inner subquery is also used by the page_modified expression in
	 * sTagMap, so renaming it means changing both. The inner joins drop map rows whose page or tag
	 * row does not exist.
	 */
	private static String TAG_INFO_TABLE = "(select * from page_tag_map join pages on page_tag_map.page_id = pages._id) ptm join tags on ptm.tag_id=tags._id";
	/**
	 * The left outer join returns a row for every page even when it has no page_contents row; the
	 * content columns are then null.
	 */
	private static String TRANSCRIBE_INFO_TABLE = "pages left outer join page_contents on pages._id=page_contents.page_id";

	/**
	 * Filled once by initProjMaps. query hands them to SQLiteQueryBuilder.setProjectionMap, which
	 * rewrites each requested column name into the mapped SQL expression.
	 */
	private static HashMap<String, String> sNotebookMap = null;
	private static HashMap<String, String> sPageMap = null;
	private static HashMap<String, String> sStrokeMap = null;
	private static HashMap<String, String> sTagMap = null;
	private static HashMap<String, String> sTranscribeMap = null;
	private static HashMap<String, String> sPenMap = null;

	private static final UriMatcher sURIMatcher;

	static {
		// A # pattern matches one all-digit segment and * matches any single segment, so the
		// numeric ids read from path segments below are digit strings.
		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "notebooks", NOTEBOOKS);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "notebooks/#", NOTEBOOK_ID);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "archives", ARCHIVES);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "archives/#", ARCHIVE_ID);
		// No clash with notebooks/#: the segment "digital" is not all digits, so it cannot match
		// #.
		sURIMatcher.addURI(NoteStore.AUTHORITY, "notebooks/digital",
				DIGITAL_NOTEBOOKS);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "notebooks/digital/#",
				DIGITAL_NOTEBOOK_ID);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "pages", PAGES);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "pages/#", PAGE_ID);
		// copyPage reads segment 2 as the target notebook id and segment 3 as the source page id.
		sURIMatcher.addURI(NoteStore.AUTHORITY, "pages/copy/#/#", PAGE_COPY);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "transcribe", TRANSCRIBES);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "transcribe/page/#",
				PAGE_TRANSCRIBE);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "strokes", STROKES);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "strokes/#", STROKE_ID);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "tags", TAGS);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "tags/page/#", PAGE_TAGS);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "tags/search/*",
				TAG_SEARCH_PAGES);

		sURIMatcher.addURI(NoteStore.AUTHORITY, "history", HISTORY);
		// Path segments 2, 3 and 4 carry year, month and day; query parses each and zero-pads it.
		sURIMatcher.addURI(NoteStore.AUTHORITY, "history/day/#/#/#",
				HISTORY_DAY);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "history/daily",
				HISTORY_DAILY);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "history/daily/#/#",
				HISTORY_DAILY_MONTH);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "history/daily/summary",
				HISTORY_DAILY_SUMMARY);
		// The extra summary segment moves year, month and day to segments 3, 4 and 5.
		sURIMatcher.addURI(NoteStore.AUTHORITY,
				"history/daily/summary/#/#/#", HISTORY_DAILY_SUMMARY_DAY);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "history/page_id/#",
				HISTORY_PAGE);
		sURIMatcher.addURI(NoteStore.AUTHORITY, "history/notebook_id/#",
				HISTORY_NOTEBOOK);

		sURIMatcher.addURI(NoteStore.AUTHORITY, "voice_memos", VOICE_MEMOS);

		// update reads segment 2 as the notebook id and the last segment as its type for
		// restoreNotebookFromArchive.
		sURIMatcher.addURI(NoteStore.AUTHORITY, "notebooks/restore/#/#",
				RESTORE_FROM_ARCHIVE);

		sURIMatcher.addURI(NoteStore.AUTHORITY, "pens", PENS);

		// Runs in the static block so the maps exist before the first query, which may arrive on
		// any thread.
		initProjMaps();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static NoteSQLiteHelper getDBHelper() {
		return database;
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; a new expression cannot yield null, so onCreate returns
		// true.
		database = new NoteSQLiteHelper(getContext());
		return database != null;
	}

	/**
	 * Selects the source, projection map, extra WHERE terms and group-by from the match. It then
	 * applies the optional distinct and having query parameters and registers the cursor for
	 * change notification unless nonotify=1.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		String groupby = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		int type = sURIMatcher.match(uri);
		switch (type) {
		case NOTEBOOKS:
			// A lone count(*) column with null selection args skips the join and the map and
			// counts notebook rows directly. Through the grouped join it would instead return one
			// row per notebook. Passing selection args sends even a count(*) request down the join
			// path.
			if (projection != null && projection.length == 1
					&& selectionArgs == null
					&& projection[0].equalsIgnoreCase("count(*)")) {
				qb.setTables("notebooks");
			} else {
				qb.setTables(NOTEBOOK_INFO_TABLE);
				qb.setProjectionMap(sNotebookMap);
				groupby = "notebooks._id";
			}
			break;

		// Archived notebooks are those with seal_activated=0; both branches append that filter.
		case ARCHIVES:
			if (projection != null && projection.length == 1
					&& selectionArgs == null
					&& projection[0].equalsIgnoreCase("count(*)")) {
				qb.setTables("notebooks");
				qb.appendWhere("seal_activated=0");
			} else {
				qb.setTables(NOTEBOOK_INFO_TABLE);
				qb.appendWhere("seal_activated=0");
				qb.setProjectionMap(sNotebookMap);
				groupby = "notebooks._id";
			}
			break;

		// Digital notebooks are those with _type=0; both branches append that filter.
		case DIGITAL_NOTEBOOKS:
			if (projection != null && projection.length == 1
					&& selectionArgs == null
					&& projection[0].equalsIgnoreCase("count(*)")) {
				qb.setTables("notebooks");
				qb.appendWhere("_type=0");
			} else {
				qb.setTables(NOTEBOOK_INFO_TABLE);
				qb.appendWhere("_type=0");
				qb.setProjectionMap(sNotebookMap);
				groupby = "notebooks._id";
			}
			break;

		case NOTEBOOK_ID:
			qb.setTables(NOTEBOOK_INFO_TABLE);
			// The id is appended unquoted; the # pattern guarantees it is digits only.
			qb.appendWhere("notebooks._id="
					+ uri.getLastPathSegment());
			qb.setProjectionMap(sNotebookMap);
			groupby = "notebooks._id";
			break;

		case ARCHIVE_ID:
			qb.setTables(NOTEBOOK_INFO_TABLE);
			qb.appendWhere("seal_activated=0 AND notebooks._id = "
					+ uri.getLastPathSegment());
			groupby = "notebooks._id";
			qb.setProjectionMap(sNotebookMap);
			break;

		case DIGITAL_NOTEBOOK_ID:
			qb.setTables(NOTEBOOK_INFO_TABLE);
			qb.appendWhere("_type=0 AND notebooks._id="
					+ uri.getLastPathSegment());
			qb.setProjectionMap(sNotebookMap);
			groupby = "notebooks._id";
			break;

		case PAGES:
			if (projection != null && projection.length == 1
					&& selectionArgs == null
					&& projection[0].equalsIgnoreCase("count(*)")) {
				qb.setTables("pages");
			} else {
				qb.setTables(PAGE_STROKES_TABLE);
				qb.setProjectionMap(sPageMap);
				groupby = "pages._id";
			}
			break;

		// Without a group-by the join gives one row per stroke, plus one row with null stroke
		// columns for each page that has no strokes.
		case STROKES:
			if (projection != null && projection.length == 1
					&& selectionArgs == null
					&& projection[0].equalsIgnoreCase("count(*)")) {
				qb.setTables("strokes");
			} else {
				qb.setTables(PAGE_STROKES_TABLE);
				qb.setProjectionMap(sStrokeMap);
			}
			break;

		case TRANSCRIBES:
			qb.setTables(TRANSCRIBE_INFO_TABLE);
			qb.setProjectionMap(sTranscribeMap);
			break;

		case PAGE_TRANSCRIBE:
			qb.setTables(TRANSCRIBE_INFO_TABLE);
			qb.setProjectionMap(sTranscribeMap);
			// Segment 2 of transcribe/page/# is the page id.
			qb.appendWhere("page_id="
					+ uri.getPathSegments().get(2));
			break;

		case TAGS:
			// No projection map is set, so requested columns go straight to the tags table.
			qb.setTables("tags");
			break;

		case PAGE_TAGS:
			qb.setTables(TAG_INFO_TABLE);
			qb.setProjectionMap(sTagMap);
			qb.appendWhere("page_id="
					+ uri.getLastPathSegment());
			break;

		case TAG_SEARCH_PAGES:
			qb.setTables(TAG_INFO_TABLE);
			qb.setProjectionMap(sTagMap);
			// The text comes from a * segment. It is trimmed, and each single quote is doubled to
			// keep it inside the SQL literal, so it's becomes 'it''s'. The match on _title is
			// exact and case-sensitive.
			String search = uri.getLastPathSegment();
			search = search.trim();
			if (search.contains("'")) {
				search = search.replace("'", "''");
			}
			qb.appendWhere("_title = '" + search + "'");
			break;

		case STROKE_ID:
			qb.setTables(PAGE_STROKES_TABLE);
			qb.setProjectionMap(sStrokeMap);
			qb.appendWhere("strokes._id = "
					+ uri.getLastPathSegment());
			break;

		case PAGE_ID:
			// No group-by is set here. sPageMap's min/max aggregates still collapse this page's
			// stroke rows into one row, because the WHERE leaves a single page.
			qb.setTables(PAGE_STROKES_TABLE);
			qb.setProjectionMap(sPageMap);
			qb.appendWhere("pages._id=" + uri.getLastPathSegment());
			break;

		case HISTORY:
			qb.setTables("history_view");
			break;

		case HISTORY_DAY:
			qb.setTables("history_view");
			String year = uri.getPathSegments().get(2);
			String month = uri.getPathSegments().get(3);
			String day = uri.getPathSegments().get(4);
			// Zero-padding makes the literal match the _date text format; for example month 4 and
			// day 7 become -04-07. Integer.valueOf throws NumberFormatException when a segment is
			// too large for an int.
			String date = String.format(Locale.getDefault(), "%04d-%02d-%02d",
					Integer.valueOf(year), Integer.valueOf(month),
					Integer.valueOf(day));
			qb.appendWhere("_date= '" + date + "'");
			break;

		case HISTORY_DAILY:
			qb.setTables("history_daily_view");
			break;

		case HISTORY_DAILY_MONTH:
			qb.setTables("history_daily_view");
			String my = uri.getPathSegments().get(2);
			String mm = uri.getPathSegments().get(3);
			// Parsing drops leading zeros, so a month segment 04 compares as month=4.
			qb.appendWhere("year="
					+ Integer.valueOf(my) + " AND month="
					+ Integer.valueOf(mm));
			break;

		case HISTORY_DAILY_SUMMARY:
			qb.setTables("history_daily_summary_view");
			break;

		case HISTORY_DAILY_SUMMARY_DAY:
			qb.setTables("history_daily_summary_view");
			String sy = uri.getPathSegments().get(3);
			String sm = uri.getPathSegments().get(4);
			String sd = uri.getPathSegments().get(5);
			String sDate = String.format(Locale.getDefault(),
					"%04d-%02d-%02d", Integer.valueOf(sy), Integer.valueOf(sm),
					Integer.valueOf(sd));
			qb.appendWhere("_date= '" + sDate + "'");
			break;

		case HISTORY_PAGE:
			qb.setTables("history_view");
			qb.appendWhere("page_id="
					+ uri.getLastPathSegment());
			break;

		case HISTORY_NOTEBOOK:
			qb.setTables("history_view");
			qb.appendWhere("notebook_id="
					+ uri.getLastPathSegment());
			break;

		case VOICE_MEMOS:
			qb.setTables("voice_memos");
			break;

		case PENS:
			qb.setTables("pens");
			break;

		default:
			throw new RuntimeException("Unknown URI for query: " + uri);
		}

		boolean distinct = false;
		boolean hasHaving = false;
		// For distinct only the presence of the parameter matters, not its value. The having value
		// is used verbatim as the HAVING clause. SQLiteQueryBuilder rejects a HAVING clause when
		// groupby is null, so it only works for the cases that set a group-by.
		if (uri.getQueryParameter("distinct") != null) {
			distinct = true;
		}

		if (uri.getQueryParameter("having") != null) {
			hasHaving = true;
		}

		qb.setDistinct(distinct);
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor c = hasHaving ? qb.query(db, projection, selection,
				selectionArgs, groupby, uri.getQueryParameter("having"), sortOrder)
				: qb.query(db, projection, selection, selectionArgs, groupby,
				null, sortOrder);

		// When nonotify=1 the cursor is left unregistered and will not learn of later changes to
		// this Uri.
		if (c != null) {
			String nonotify = uri.getQueryParameter("nonotify");
			if (nonotify != null && nonotify.equals("1")) {
			} else {
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}

		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Only STROKES is batched: every row goes into one transaction, so a failing row rolls back
	 * all rows and the exception propagates. An empty array commits nothing, returns 0 and sends
	 * no notification.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		final int match = sURIMatcher.match(uri);
		switch (match) {
			case STROKES:
				int success = 0;
				SQLiteDatabase dbStroke = database.getWritableDatabase();
				dbStroke.beginTransaction();
				try {
					for (ContentValues cv : values) {
						long rowId = dbStroke.insertOrThrow(
								"strokes", null, cv);
						if (rowId <= 0) {
							throw new SQLException("Failed to insert row into " + uri);
						}
					}
					dbStroke.setTransactionSuccessful();
					success = values.length;
				} finally {
					dbStroke.endTransaction();
				}
				if (success > 0 && !"1".equals(uri.getQueryParameter("nonotify"))) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				return success;
			default:
		}
		// Other Uris use ContentProvider's default, which calls insert once per row.
		return super.bulkInsert(uri, values);
	}

	/**
	 * Each case records the new row id and builds its Uri. Except for copy and tag inserts, an
	 * SQLException is logged and returns null rather than propagating. extrasObservers collects
	 * list Uris whose joined counts or dates the new row changes.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = -1;
		Uri rowUri = null;
		ArrayList<Uri> extrasObservers = new ArrayList<Uri>();
		SQLiteDatabase db = database.getWritableDatabase();

		int type = sURIMatcher.match(uri);
		switch (type) {
		case NOTEBOOKS:
			try {
				rowId = db.insertOrThrow("notebooks", null, values);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			rowUri = NoteStore.Notebooks.getContentUri(rowId);
			// Only a notebook inserted with _type 0 also notifies the digital list; a missing
			// _type skips that notification.
			Integer type1 = values.getAsInteger("_type");
			if (type1 != null && type1 == 0) {
				extrasObservers.add(NoteStore.Notebooks.Digital.getContentUri());
			}
			break;

		case PAGES:
			try {
				rowId = db.insertOrThrow("pages", null, values);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			// Copies the address from PrefHelper into the location of every history row whose
			// page_id equals the new id; if none exist, nothing changes. A failure here is only
			// logged and does not undo the page insert.
			try {
				final String address = PrefHelper.getInstance(getContext())
						.getFullAddress();
				ContentValues cvAddress = new ContentValues();
				cvAddress.put("location", address);
				db.update("history", cvAddress,
						"page_id=" + rowId, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			rowUri = NoteStore.Pages.getContentUri(rowId);
			extrasObservers.add(NoteStore.Notebooks.getContentUri());
			break;

		case STROKES:
			try {
				rowId = db.insertOrThrow("strokes", null, values);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			rowUri = NoteStore.Strokes.getContentUri(rowId);
			break;

		case PAGE_COPY:
			// copyPage returns 0 on failure or when the source page is not found; both cases
			// return null without notifying.
			rowId = copyPage(uri, db);
			if (rowId == 0) {
				return null;
			}

			rowUri = NoteStore.Pages.getContentUri(rowId);
			extrasObservers.add(NoteStore.Notebooks.getContentUri());
			extrasObservers.add(NoteStore.Pages.getContentUri());
			break;

		// Works as an upsert: a constraint violation leads to an update of the row for the same
		// page_id through this provider's update, followed by a lookup of that row's _id. On this
		// path values must carry page_id, because getAsLong's result is unboxed into a long.
		case TRANSCRIBES:
			try {
				rowId = db
						.insertOrThrow("page_contents", null, values);
				rowUri = NoteStore.Transcribe.getContentUri(rowId);
			} catch (SQLiteConstraintException e) {
				long page_id = values
						.getAsLong("page_id");
				// This update also notifies the Uri, so observers hear the change twice. If it
				// changes no rows, rowUri stays null and null is returned.
				int updated = update(uri, values, "page_id = "
						+ page_id, null);
				if (updated > 0) {
					rowId = DatabaseUtils.longForQuery(db,
							"SELECT _id FROM page_contents WHERE page_id = ?", new String[] { String.valueOf(page_id) });
					rowUri = NoteStore.Transcribe.getContentUri(rowId);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				return null;
			}
			break;

		case TAGS:
			// insertTag returns 0 on any failure, and the tag insert then returns null.
			rowId = insertTag(values, db);
			if (rowId <= 0) {
				return null;
			}

			rowUri = NoteStore.Tags.getContentUri(rowId);
			extrasObservers.add(NoteStore.Notebooks.getContentUri());
			break;

		case VOICE_MEMOS:
			try {
				rowId = db.insertOrThrow("voice_memos", null,
						values);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			rowUri = NoteStore.VoiceMemos.getContentUri(rowId);
			extrasObservers.add(NoteStore.Notebooks.getContentUri());
			extrasObservers.add(NoteStore.Pages.getContentUri());
			break;

		case HISTORY:
			try {
				rowId = db.insertOrThrow("history", null, values);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			rowUri = NoteStore.History.getContentUri(rowId);
			break;

		case PENS:
			try {
				rowId = db.insertOrThrow("pens", null, values);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			rowUri = NoteStore.Pens.getContentUri(rowId);
			break;

		default:
			throw new RuntimeException("Unknown URI for query: " + uri);
		}

		// Only the literal value 1 suppresses notification; any other value notifies as usual.
		String nonotify = uri.getQueryParameter("nonotify");
		if (nonotify != null && nonotify.equals("1")) {
		} else {
			getContext().getContentResolver().notifyChange(uri, null);
			if (extrasObservers != null && extrasObservers.size() > 0) {
				ContentResolver r = getContext().getContentResolver();
				for (Uri o : extrasObservers) {
					r.notifyChange(o, null);
				}
			}
		}

		return rowUri;
	}

	/**
	 * Id cases join the path id and the caller's selection with AND. Unlike insert, delete has no
	 * nonotify check: every delete that removes rows notifies.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		ArrayList<Uri> extrasDelete = new ArrayList<Uri>();
		SQLiteDatabase db = database.getWritableDatabase();
		int count = -1;
		String id = null;

		int type = sURIMatcher.match(uri);
		switch (type) {
		case NOTEBOOKS:
			count = db.delete("notebooks", selection,
					selectionArgs);
			if (count > 0) {
				extrasDelete.add(NoteStore.Tags.getContentUri());
			}
			break;

		case NOTEBOOK_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db.delete("notebooks",
						"_id=" + id, null);
			} else {
				count = db.delete("notebooks",
						"_id=" + id + " AND "
								+ selection, selectionArgs);
			}
			if (count > 0) {
				extrasDelete.add(NoteStore.Tags.getContentUri());
			}
			break;

		case PAGES:
			count = db
					.delete("pages", selection, selectionArgs);
			if (count > 0) {
				extrasDelete.add(NoteStore.Notebooks.getContentUri());
				extrasDelete.add(NoteStore.Tags.getContentUri());
				extrasDelete.add(NoteStore.Archives.getContentUri());
			}
			break;

		case PAGE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db.delete("pages",
						"_id=" + id, null);
			} else {
				count = db.delete("pages",
						"_id=" + id + " AND "
								+ selection, selectionArgs);
			}
			if (count > 0) {
				extrasDelete.add(NoteStore.Notebooks.getContentUri());
				extrasDelete.add(NoteStore.Tags.getContentUri());
			}
			break;

		case STROKES:
			count = db.delete("strokes", selection,
					selectionArgs);
			if (count > 0) {
				extrasDelete.add(NoteStore.Notebooks.getContentUri());
				extrasDelete.add(NoteStore.Pages.getContentUri());
			}
			break;

		case STROKE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db.delete("strokes",
						"_id=" + id, null);
			} else {
				count = db.delete("strokes",
						"_id=" + id + " AND "
								+ selection, selectionArgs);
			}
			if (count > 0) {
				extrasDelete.add(NoteStore.Notebooks.getContentUri());
				extrasDelete.add(NoteStore.Pages.getContentUri());
			}
			break;

		// Restricts deletion to archived notebooks, seal_activated=0. The Notebooks list is
		// notified here directly, under the same count > 0 condition as the notifications below.
		case ARCHIVES:
			if (TextUtils.isEmpty(selection)) {
				count = db.delete("notebooks",
						"seal_activated=0", null);
			} else {
				count = db.delete(
						"notebooks",
						"seal_activated=0 AND "
								+ selection, selectionArgs);
			}
			if (count > 0) {
				extrasDelete.add(NoteStore.Tags.getContentUri());
				getContext().getContentResolver().notifyChange(
						NoteStore.Notebooks.getContentUri(), null);
			}
			break;

		case ARCHIVE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				count = db.delete("notebooks",
						"seal_activated=0 AND _id="
								+ id, null);
			} else {
				count = db.delete("notebooks",
						"seal_activated=0 AND _id=" + id
								+ " AND " + selection, selectionArgs);
			}
			if (count > 0) {
				extrasDelete.add(NoteStore.Tags.getContentUri());
			}
			break;

		// Deletes from page_tag_map, which links pages to tags; the tags rows themselves are kept.
		case TAGS:
			count = db
					.delete("page_tag_map", selection, selectionArgs);
			if (count > 0) {
				extrasDelete.add(NoteStore.Notebooks.getContentUri());
			}
			break;

		case TRANSCRIBES:
			count = db.delete("page_contents", selection,
					selectionArgs);
			break;

		case PAGE_TRANSCRIBE:
			// Ignores the caller's selection and deletes every page_contents row for the page id
			// in segment 2.
			String page_id = uri.getPathSegments().get(2);
			count = db.delete("page_contents",
					"page_id=" + page_id, null);
			break;

		case VOICE_MEMOS:
			count = db.delete("voice_memos", selection,
					selectionArgs);
			if (count > 0) {
				extrasDelete.add(NoteStore.Notebooks.getContentUri());
				extrasDelete.add(NoteStore.Pages.getContentUri());
			}
			break;

		case HISTORY:
			count = db.delete("history", selection,
					selectionArgs);
			break;

		case PENS:
			count = db.delete("pens", selection, selectionArgs);
			break;

		default:
			throw new RuntimeException("Unknown URI for query: " + uri);
		}

		// count stays -1 only for an unmatched Uri, and that case has already thrown.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			if (extrasDelete != null && extrasDelete.size() > 0) {
				ContentResolver r = getContext().getContentResolver();
				for (Uri o : extrasDelete) {
					r.notifyChange(o, null);
				}
			}
		}
		return count;
	}

	/**
	 * preventNotify suppresses every notification, including extras, when the values only record
	 * sync markers. rowsUpdated is computed before that check, so the rows still change.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int rowsUpdated = -1;
		ArrayList<Uri> extrasObservers = new ArrayList<Uri>();
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		boolean preventNotify = false;

		String id = null;
		int type = sURIMatcher.match(uri);
		switch (type) {
		case NOTEBOOKS:
			rowsUpdated = sqlDB.update("notebooks", values,
					selection, selectionArgs);
			// The sync-marker check inspects the values only, not which rows matched.
			if (isEvernoteUpdateNotebook(values)
					|| isOneNoteUpdateNotebook(values)) {
				preventNotify = true;
			}
			if (rowsUpdated > 0) {
				extrasObservers.add(NoteStore.Archives.getContentUri());
			}
			break;

		case NOTEBOOK_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("notebooks", values,
						"_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("notebooks", values,
						"_id=" + id + " AND "
								+ selection, selectionArgs);
			}
			if (isEvernoteUpdateNotebook(values)
					|| isOneNoteUpdateNotebook(values)) {
				preventNotify = true;
			}
			break;

		case DIGITAL_NOTEBOOKS:
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("notebooks", values,
						"_type=0", null);
			} else {
				rowsUpdated = sqlDB.update("notebooks", values,
						"_type=0 AND "
								+ selection, selectionArgs);
			}
			if (isEvernoteUpdateNotebook(values)
					|| isOneNoteUpdateNotebook(values)) {
				preventNotify = true;
			}
			if (rowsUpdated > 0) {
				extrasObservers.add(NoteStore.Notebooks.getContentUri());
			}
			break;

		case PAGES:
			rowsUpdated = sqlDB.update("pages", values,
					selection, selectionArgs);
			// Any one of the six checks is enough; for example values that hold only en_page_guid
			// update the pages silently.
			if (isEvernoteUpdatePage(values) || isAdobeCCUpdatePage(values)
					|| isGoogleDriveUpdatePage(values) || isDIUpdatePage(values)
					|| isOneNoteUpdatePage(values) || isUpdatePage(values)) {
				preventNotify = true;
			}
			if (rowsUpdated > 0) {
				extrasObservers.add(NoteStore.Notebooks.getContentUri());
			}
			break;

		case PAGE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("pages", values,
						"_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("pages", values,
						"_id=" + id + " AND "
								+ selection, selectionArgs);
			}
			if (isEvernoteUpdatePage(values) || isAdobeCCUpdatePage(values)
					|| isGoogleDriveUpdatePage(values) || isDIUpdatePage(values)
					|| isOneNoteUpdatePage(values) || isUpdatePage(values)) {
				preventNotify = true;
			}
			if (rowsUpdated > 0) {
				extrasObservers.add(NoteStore.Notebooks.getContentUri());
			}
			break;

		case STROKES:
			rowsUpdated = sqlDB.update("strokes", values,
					selection, selectionArgs);
			break;

		case TRANSCRIBES:
			rowsUpdated = sqlDB.update("page_contents", values,
					selection, selectionArgs);
			break;

		case PAGE_TRANSCRIBE:
			// Ignores the caller's selection and args and updates the row for the page id in
			// segment 2.
			String page_id = uri.getPathSegments().get(2);
			rowsUpdated = sqlDB.update("page_contents", values,
					"page_id=" + page_id, null);
			break;

		case VOICE_MEMOS:
			rowsUpdated = sqlDB.update("voice_memos", values,
					selection, selectionArgs);
			break;

		case HISTORY:
			rowsUpdated = sqlDB.update("history", values,
					selection, selectionArgs);
			break;

		case RESTORE_FROM_ARCHIVE:
			String nb_id = uri.getPathSegments().get(2);
			String nb_type = uri.getLastPathSegment();
			// Long.valueOf and Integer.valueOf throw NumberFormatException when a digit segment
			// overflows its type.
			rowsUpdated = restoreNotebookFromArchive(sqlDB, Long.valueOf(nb_id),
					Integer.valueOf(nb_type));
			if (rowsUpdated > 0) {
				extrasObservers.add(NoteStore.Archives.getContentUri());
				extrasObservers.add(NoteStore.Notebooks.getContentUri());
			}
			break;

		case PENS:
			rowsUpdated = sqlDB.update("pens", values, selection,
					selectionArgs);
			break;

		default:
			throw new RuntimeException("Unknown URI for query: " + uri);
		}

		// A count of 0 or a sync-only write sends no notification at all.
		if (rowsUpdated > 0 && !preventNotify) {
			getContext().getContentResolver().notifyChange(uri, null);
			if (extrasObservers != null && extrasObservers.size() > 0) {
				ContentResolver r = getContext().getContentResolver();
				for (Uri o : extrasObservers) {
					r.notifyChange(o, null);
				}
			}
		}

		return rowsUpdated;
	}

	private boolean isDIUpdatePage(ContentValues values) {
		// getAsLong returns null for a missing key, a null value or a string that cannot be
		// parsed, so only a present numeric value counts.
		Long pageDISync = values.getAsLong(DATE_DI_UPDATE);
		return pageDISync != null;
	}

	private boolean isAdobeCCUpdatePage(ContentValues values) {
		Long pageCCSync = values.getAsLong(DATE_AUTOSAVE_UPDATE);
		return pageCCSync != null;
	}

	private boolean isGoogleDriveUpdatePage(ContentValues values) {
		// Either a parseable timestamp or a non-empty guid marks the write as sync bookkeeping.
		Long pageGDSync = values.getAsLong(DATE_AUTOSAVE_GOOGLE_UPDATE);
		String pageDriveGuid = values.getAsString("autosave_google_guid");

		return pageGDSync != null
				|| !TextUtils.isEmpty(pageDriveGuid);
	}

	private boolean isEvernoteUpdateNotebook(ContentValues values) {
		// The notebook counterpart to the page checks: a sync time or a non-empty note guid.
		Long noteEnSync = values.getAsLong("en_note_sync");
		String noteEnGuid = values.getAsString("en_note_guid");

		return noteEnSync != null
				|| !TextUtils.isEmpty(noteEnGuid);
	}

	private boolean isOneNoteUpdateNotebook(ContentValues values) {
		// A sync time or a non-empty id marks a notebook write as sync bookkeeping.
		Long noteOneSync = values.getAsLong("onenote_note_sync");
		String noteOneId = values.getAsString("onenote_note_id");

		return noteOneSync != null
				|| !TextUtils.isEmpty(noteOneId);
	}

	private boolean isEvernoteUpdatePage(ContentValues values) {
		// Any of the sync time, the guid or the hashtag column is enough.
		Long pageEnSync = values.getAsLong("en_page_sync");
		String pageEnGuid = values.getAsString("en_page_guid");
		String pageEnHash = values.getAsString("en_hashtag");

		return pageEnSync != null
				|| !TextUtils.isEmpty(pageEnGuid)
				|| !TextUtils.isEmpty(pageEnHash);
	}

	private boolean isOneNoteUpdatePage(ContentValues values) {
		// A sync time or a non-empty page id marks a page write as sync bookkeeping.
		Long pageOneSync = values.getAsLong("onenote_page_sync");
		String pageOneId = values.getAsString("onenote_page_id");

		return pageOneSync != null
				|| !TextUtils.isEmpty(pageOneId);
	}

	// date_edit updating
	private boolean isUpdatePage(ContentValues values) {
		// Only a write whose single key is date_edit counts. Values holding just date_edit
		// suppress notifications, while date_edit together with page_number still notify.
		Long pageUpdate = values.getAsLong("date_edit");
		return values.size() == 1 && pageUpdate != null;
	}

	private String[] combine(List<String> prepend, String[] userArgs) {
		int presize = prepend.size();
		if (presize == 0) {
			return userArgs;
		}
		final String[] combined;
		final int usersize;
		if (userArgs != null) {
			usersize = userArgs.length;
		} else {
			usersize = 0;
		}
		combined = new String[presize + usersize];
		for (int i = 0; i < presize; i++) {
			combined[i] = prepend.get(i);
		}
		for (int i = 0; i < usersize; i++) {
			combined[presize + i] = userArgs[i];
		}
		return combined;
	}

	/**
	 * Reads the source page and inserts a new page in the target notebook with the same
	 * page_number and notebook_type, with date_copy set to now. A single INSERT…SELECT then copies
	 * its strokes. The two writes share no transaction, so a failing stroke copy returns 0 while
	 * the new page row remains.
	 */
	private long copyPage(Uri uri, SQLiteDatabase db) {
		String notebook_id = uri.getPathSegments().get(2);
		String page_id = uri.getPathSegments().get(3);
		long nb_id = Long.valueOf(notebook_id);
		long pg_id = Long.valueOf(page_id);

		Cursor cursor = null;
		long newPageId = 0;
		try {
			cursor = db.query("pages", null,
					"pages._id=" + pg_id, null, null, null, null);
			// If the source page does not exist, no row is written and newPageId stays 0.
			if (cursor != null && cursor.moveToFirst()) {
				int pageNumber = cursor.getInt(cursor
						.getColumnIndexOrThrow("page_number"));
				long curTime = System.currentTimeMillis();
				int notebookType = cursor.getInt(cursor
						.getColumnIndexOrThrow("notebook_type"));

				ContentValues cvPage = new ContentValues();
				cvPage.put("notebook_id", nb_id);
				cvPage.put("page_number", pageNumber);
				cvPage.put("date_copy", curTime);
				cvPage.put("notebook_type", notebookType);

				newPageId = db.insertOrThrow("pages", null, cvPage);

				// The columns are listed without _id so the copies get fresh ids. The first ?
				// binds the new page id and the second the source page id.
				String strokeCopySql = "INSERT INTO strokes(color, thickness, start, page_id, end, dots, type)  "
						+ "SELECT color, thickness, start, ? as page_id, end, dots, type FROM strokes WHERE page_id = ?";

				db.execSQL(strokeCopySql, new Long[] { newPageId,
						Long.valueOf(pg_id) });
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return newPageId;
	}

	/**
	 * Makes sure a tags row with the title exists and links it to values' page_id in page_tag_map.
	 * Returns the tag id, or 0 on any failure.
	 */
	private long insertTag(ContentValues values, SQLiteDatabase db) {
		long tagRowId = 0;

		try {
			ContentValues cvTag = new ContentValues();
			String tagTitle = values.getAsString("_title");
			cvTag.put("_title", tagTitle);

			// With CONFLICT_IGNORE a conflicting title inserts nothing and returns -1, which
			// triggers the lookup of the existing row below.
			tagRowId = db.insertWithOnConflict("tags", null,
					cvTag, SQLiteDatabase.CONFLICT_IGNORE);

			if (tagRowId <= 0) {
				Cursor tagCursor = null;

				try {
					// Same quote doubling as the tag search, so a title with an apostrophe stays
					// inside the literal.
					if (tagTitle.contains("'")) {
						tagTitle = tagTitle.replace("'", "''");
					}
					tagCursor = db.query("tags", null,
							"_title= '" + tagTitle + "'",
							null, null, null, null);
					if (tagCursor != null && tagCursor.moveToFirst()
							&& tagCursor.getCount() > 0) {
						tagRowId = tagCursor.getLong(tagCursor
								.getColumnIndexOrThrow("_id"));
					}
				} finally {
					if (tagCursor != null) {
						tagCursor.close();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}

		// Still negative only when the lookup found no row with that title.
		if (tagRowId < 0) {
			Log.e(TAG, "Failed to insert tags for unknown reason");
			tagRowId = 0;
		} else {
			// values must carry page_id here, because the Long is unboxed into a long.
			long pageId = values
					.getAsLong("page_id");

			ContentValues cvMap = new ContentValues();
			cvMap.put("tag_id", tagRowId);
			cvMap.put("page_id", pageId);

			// If the map insert fails, 0 is returned even though a new tags row may already have
			// been written.
			try {
				db.insertOrThrow("page_tag_map", null, cvMap);
			} catch (SQLException e) {
				e.printStackTrace();
				tagRowId = 0;
			}
		}

		return tagRowId;
	}

	/**
	 * Type 0 only reactivates the notebook. Any other type also archives every other active
	 * notebook of that _type, leaving nb_id as the only active one of that type. The result adds
	 * both counts, for example 1 restored plus 2 archived gives 3. The non-zero branch leaves
	 * date_archived of the restored notebook unchanged.
	 */
	private int restoreNotebookFromArchive(SQLiteDatabase db, long nb_id, int nb_type) {
		int rowsUpdated = 0;
		if (nb_type == 0) {
			// Reactivate the notebook and clear its archive date
			String condition = "_id=" + nb_id;
			ContentValues v = new ContentValues();
			v.put("seal_activated", 1);
			v.put("date_archived", 0);
			v.put("date_modified", System.currentTimeMillis());
			rowsUpdated = db.update("notebooks", v, condition, null);
		} else {
			long curTime = System.currentTimeMillis();

			ContentValues v = new ContentValues();
			v.put("seal_activated", 1);
			v.put("date_modified", curTime);
			rowsUpdated = db.update("notebooks", v,
					"_id=" + nb_id, null);

			// Change the current activated notebook to archived
			ContentValues v1 = new ContentValues();
			v1.put("seal_activated", 0);
			v1.put("date_archived", curTime);
			rowsUpdated = rowsUpdated
					+ db.update(
					"notebooks",
					v1,
					"_id != " + nb_id + " AND _type=" + nb_type
							+ " AND seal_activated=1", null);
		}
		return rowsUpdated;
	}

	/**
	 * Keys are the column names callers may request, and values are the SQL that is actually
	 * emitted. The aggregate entries rely on the group-by that query adds for lists.
	 */
	private static void initProjMaps() {
		sNotebookMap = new HashMap<String, String>();
		sNotebookMap.put("_id", "notebooks._id as _id");
		sNotebookMap.put("_type", "_type");
		sNotebookMap.put("_name", "_name");
		sNotebookMap.put("date_created", "date_created");
		sNotebookMap.put("date_modified", "date_modified");
		sNotebookMap.put("date_archived", "date_archived");
		sNotebookMap.put("cover", "cover");
		sNotebookMap.put("seal_activated", "seal_activated");
		sNotebookMap.put("temporary", "temporary");
		sNotebookMap.put("en_note_guid", "en_note_guid");
		sNotebookMap.put("en_note_sync", "en_note_sync");

		sNotebookMap.put("onenote_note_id", "onenote_note_id");
		sNotebookMap.put("onenote_note_sync", "onenote_note_sync");

		// count(pages._id) skips the null page id that the outer join gives a pageless notebook,
		// so that notebook gets 0. The per-page subquery counts are summed across the group, and a
		// pageless notebook sums a single 0.
		sNotebookMap.put("page_count", "count(pages._id) as page_count");
		sNotebookMap
				.put("tag_count",
						"sum((select count(*) from page_tag_map where page_tag_map.page_id=pages._id)) as tag_count");
		sNotebookMap.put("voice_memo_count",
				"sum((select count(*) from voice_memos where voice_memos.page_id=pages._id)) as voice_memo_count");

		sPageMap = new HashMap<String, String>();
		sPageMap.put("_id", "pages._id as _id");
		sPageMap.put("page_number", "page_number");

		// The earliest stroke start on the page; null when the page has no joined strokes.
		sPageMap.put("date_created", "min(strokes.start) as date_created");

		// The later of the last stroke end and date_edit: a max end of 900 against a date_edit of
		// 1000 gives 1000. With no strokes the max is null, the comparison is not true, and ELSE
		// returns date_edit.
		sPageMap.put("date_modified",
				"( CASE WHEN max(strokes.end) > date_edit THEN max(strokes.end) ELSE date_edit END ) as date_modified");
		sPageMap.put(DATE_DI_UPDATE, DATE_DI_UPDATE);
		sPageMap.put(DATE_AUTOSAVE_UPDATE, DATE_AUTOSAVE_UPDATE);
		sPageMap.put(DATE_AUTOSAVE_GOOGLE_UPDATE, DATE_AUTOSAVE_GOOGLE_UPDATE);
		sPageMap.put("date_copy", "date_copy");
		sPageMap.put("notebook_id", "notebook_id");
		sPageMap.put("notebook_type", "notebook_type");
		sPageMap.put("autosave_google_guid", "autosave_google_guid");
		sPageMap.put("en_page_guid", "en_page_guid");
		sPageMap.put("en_page_sync", "en_page_sync");

		sPageMap.put("onenote_page_id", "onenote_page_id");
		sPageMap.put("onenote_page_sync", "onenote_page_sync");

		sPageMap.put("en_hashtag", "en_hashtag");

		sPageMap.put("tag_count",
				"(select count(*) from page_tag_map where page_tag_map.page_id=pages._id) as tag_count");
		sPageMap.put("voice_memo_count",
				"(select count(*) from voice_memos where voice_memos.page_id=pages._id) as voice_memo_count");

		sStrokeMap = new HashMap<String, String>();
		sStrokeMap.put("_id", "strokes._id as _id");
		sStrokeMap.put("color", "color");
		sStrokeMap.put("thickness", "thickness");
		sStrokeMap.put("start", "start");
		sStrokeMap.put("end", "end");
		sStrokeMap.put("dots", "dots");
		// Taken from pages._id, so a page without strokes still reports its id on its null-stroke
		// row.
		sStrokeMap.put("page_id", "pages._id as page_id");
		sStrokeMap.put("page_number", "page_number");
		sStrokeMap.put("notebook_type", "notebook_type");
		sStrokeMap.put("notebook_id", "notebook_id");
		sStrokeMap.put("type", "type");

		sTagMap = new HashMap<String, String>();
		sTagMap.put("_id", "tags._id as _id");
		sTagMap.put("_title", "_title");
		sTagMap.put("page_id", "page_id");
		sTagMap.put("page_number", "page_number");
		// The same later-of rule as sPageMap's date_modified, built from correlated subqueries
		// because tag queries have no group-by. It refers to the ptm alias of TAG_INFO_TABLE.
		sTagMap.put("page_modified",
				"( CASE WHEN (select end from strokes where strokes.page_id=ptm.page_id"
						+ " order by end desc limit 1) > date_edit THEN (select end from strokes where strokes.page_id=ptm.page_id"
						+ " order by end desc limit 1)" + " ELSE date_edit END ) as page_modified");
		sTagMap.put("notebook_id", "notebook_id");
		sTagMap.put("notebook_type", "notebook_type");
		sTagMap.put(
				"notebook_name",
				"(select _name from notebooks where _id=notebook_id) as notebook_name");

		sTranscribeMap = new HashMap<String, String>();
		sTranscribeMap.put("_id", "page_contents._id as _id");
		sTranscribeMap.put("contents", "contents");
		sTranscribeMap.put("language", "language");
		// Gives 0 when the page has no contents row or its uptime is null.
		sTranscribeMap.put("uptime_long", "ifnull(uptime, 0) as uptime_long");
		sTranscribeMap.put("page_id", "pages._id as page_id");
		sTranscribeMap.put("page_number", "page_number");
		sTranscribeMap.put("page_modified",
				"( CASE WHEN (select end from strokes where pages._id=strokes.page_id"
						+ " order by end desc limit 1) > date_edit THEN (select end from strokes where pages._id=strokes.page_id"
						+ " order by end desc limit 1)" + " ELSE date_edit END ) as page_modified");
		sTranscribeMap.put("notebook_id", "notebook_id");
		sTranscribeMap.put("notebook_type", "notebook_type");
		sTranscribeMap.put(
				"notebook_name",
				"(select _name from notebooks where _id=notebook_id) as notebook_name");

		sPenMap = new HashMap<String, String>();
		sPenMap.put("_id", "pens._id as _id");
		sPenMap.put("address", "address");
		sPenMap.put("pen_name", "pen_name");
		sPenMap.put("pen_model_name", "pen_model_name");
		sPenMap.put("time", "time");
	}

}
