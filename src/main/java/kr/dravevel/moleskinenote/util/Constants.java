/*
 * Gathers the app's shared constants: pen model names and Bluetooth MAC prefixes for telling pens
 * apart, service endpoints, timing delays, drawing defaults, and string keys for broadcasts,
 * preferences, analytics and sharing. The only code is in NoteInfo and NoteInfo.NeoPDF. NoteInfo's
 * static block fills three lookup maps keyed by note type, and its getters fall back to defaults
 * for unknown types. NoteInfo.NeoPDF packs an owner id and a note type into one int and unpacks
 * them again. Fields with literal initializers are compile-time constants that Java copies into
 * each class reading them, so changing one needs those classes rebuilt.
 */
package kr.dravevel.moleskinenote.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;

/**
 * Every field declared here is implicitly public, static and final, and every nested type is
 * implicitly static, so any class can read them as Constants.X or by implementing the interface.
 * Fields whose initializers are not literals, such as the storage paths, parsed colors and
 * clipboard list, are evaluated once, when the interface is first initialized.
 */
public interface Constants {

	/**
	 * Being compile-time constants, these flags cannot be switched while the app runs; changing
	 * one means rebuilding every class that reads it.
	 */
	boolean COMMAND_PAPER = true;

	boolean MOLESKINE_NOTE_VERSION = true;

	boolean MYSCRIPT_7_3_5 = true;

	/**
	 * Exact name strings that mix spaces, underscores and a plus sign, so changing any character
	 * gives a different name that no longer equals the old one.
	 */
	String LINE_PEN_NAME = "NeosmartpenLINE";
	String OREE_PEN_NAME = "OREE STYLOGRAPH";
	String MOLESKINE_PEN_NAME = "Moleskine M+";
	String KUMON_PEN_NAME = "SMART_KUMON";
	String MOLESKINE_PEN_2_NAME = "Pen+ Ellipse";

	/**
	 * Each of the five model names starts with NEO_PEN_NAME_PREFIX, so a prefix check on it
	 * accepts all of them, and also any other name with the same start.
	 */
	String NEO_PEN_NAME_F110 = "NWP-F110";
	String NEO_PEN_NAME_F110C = "NWP-F110C";
	String NEO_PEN_NAME_F120 = "NWP-F120";
	String NEO_PEN_NAME_F70 = "NWP-F70";
	String NEO_PEN_NAME_F50 = "NWP-F50";

	String NEO_PEN_NAME_PREFIX = "NWP-F";


	/**
	 * Every MAC prefix from here down to MG_PEN_MAC_PREFIX_02 begins with these three octets, so a
	 * startsWith test on NEO_PEN_MAC_PREFIX matches all of them. A first-match search that needs
	 * the specific brand has to try the longer prefixes first.
	 */
	String NEO_PEN_MAC_PREFIX = "9C:7B:D2";
	/**
	 * The three OREE prefixes run to five octets and differ only in the last one, 00, 01 or 02.
	 */
	String OREE_PEN_MAC_PREFIX_01 = "9C:7B:D2:19:00";
	String OREE_PEN_MAC_PREFIX_02 = "9C:7B:D2:19:01";
	String OREE_PEN_MAC_PREFIX_03 = "9C:7B:D2:19:02";

	String NEO_OLD_PEN_MAC_PREFIX = "9C:7B:D2:01";

	//이러한 mac address prefix 는 oree mac prefix 와 겹침..
	String MOLESKINE_PEN_MAC_PREFIX_01 = "9C:7B:D2:17";// moleskine prefix
	String MOLESKINE_PEN_MAC_PREFIX_02 = "9C:7B:D2:18";// moleskine prefix
	String MOLESKINE_PEN_MAC_PREFIX_03 = "9C:7B:D2:19";// moleskine prefix
	/**
	 * MOLESKINE_PEN_MAC_PREFIX_04 stops after a single hex digit of the fourth octet, so it
	 * matches any address whose fourth octet is 40 through 4F, not just one octet value.
	 */
	String MOLESKINE_PEN_MAC_PREFIX_04 = "9C:7B:D2:4";
	/**
	 * These fourth octets, 11 to 15 and 20 to 22, differ from each other and from 17 to 19, so a
	 * match on four octets tells these groups apart.
	 */
	String HS_PEN_MAC_PREFIX = "9C:7B:D2:20";
	String ANEUTECH_PEN_MAC_PREFIX = "9C:7B:D2:11";
	String SS_PEN_MAC_PREFIX = "9C:7B:D2:12";
	String UCHIDA_PEN_MAC_PREFIX = "9C:7B:D2:13";
	String FRONTSIGHT_PEN_MAC_PREFIX = "9C:7B:D2:14";
	String XMS_PEN_MAC_PREFIX = "9C:7B:D2:15";
	String MG_PEN_MAC_PREFIX_01 = "9C:7B:D2:21";
	String MG_PEN_MAC_PREFIX_02 = "9C:7B:D2:22";

	/**
	 * Device type tags are plain strings, and DEVICE_TYPE_MOLESKINE_PEN is a prefix of
	 * DEVICE_TYPE_MOLESKINE_2_PEN, so they must be compared with equals; a startsWith test would
	 * count a type_moleskine_2 pen as type_moleskine.
	 */
	String DEVICE_TYPE_MOLESKINE_PEN = "type_moleskine";
	String DEVICE_TYPE_MOLESKINE_2_PEN = "type_moleskine_2";
	String DEVICE_TYPE_DRAVEVEL_PEN = "type_dravevel";
	String DEVICE_TYPE_OREE_PEN = "type_oree";
	String DEVICE_TYPE_LINE_PEN = "type_line";

	/**
	 * Six pen IDs, all beginning with F121-. The field is final but the array is not, so an
	 * element can still be replaced at runtime.
	 */
	String[] CONNECT_LIMIT_PEN_BT_ID_LIST = new String[]{
			"F121-EastEdu", "F121-NLT", "F121-91STE", "F121-Study123", "F121-Wanxin", "F121-NBX"};

	/**
	 * Both alignments currently hold 16, so code using either one gets the same byte boundary.
	 */
	int DOT_DATA_BYTE_ALIGN_OLD = 16;
	int DOT_DATA_BYTE_ALIGN = 16;
	boolean DEBUG_SIMPLIFY = false;

	/**
	 * PACKAGE_NAME repeats the package declared above as text and does not follow a rename of that
	 * package.
	 */
	String PACKAGE_NAME = "kr.dravevel.moleskinenote";
	String LINE_APP_PACKAGE_NAME = "jp.naver.line.android";

	/**
	 * MIME_TYPE_SVG here and Share.MIME_TYPE_SVG hold the same text but are separate fields, so
	 * editing one leaves the other unchanged.
	 */
	String MIME_TYPE_JPEG = "image/jpeg";
	String MIME_TYPE_SVG = "image/svg+xml";

	int KIND_MOLESKINE = 2;
	int PEN_DEFAULT_SIZE = 2;

	// for Cache!! ...
	String TEMP_FOLDER_RESTORE = Environment.getExternalStorageDirectory()
			+ "/dravevel/temp/restore/";
	/**
	 * Both temp paths are built once, at interface initialization, by appending to the external
	 * storage directory's path. Each ends in a slash so a file name can be appended directly.
	 * Nothing here creates the folders on disk.
	 */
	String TEMP_FOLDER_NOTESERVER = Environment.getExternalStorageDirectory() + "/dravevel/temp/noteserver/";

	// for DB backup version
	int BACKUP_PAGE_VER3 = 3;
	int BACKUP_PAGE_VER4 = 4;
	int BACKUP_PAGE_VER5 = 5;
	/**
	 * An alias of BACKUP_PAGE_VER5, so moving to a newer page version means adding its constant
	 * and pointing this alias at it.
	 */
	int BACKUP_CURRENT_PAGE_VER = BACKUP_PAGE_VER5;

	/**
	 * Six entries at positions 0 to 5. Read by version number, they give 0 below version 3, 1 for
	 * versions 3 and 4, and 2 for version 5. A version above 5 has no entry, so one must be
	 * appended before BACKUP_CURRENT_PAGE_VER moves past 5.
	 */
	int[] BACKUP_EXTRADATA_LENGTH = {0, 0, 0, 1, 1, 2};

	// url 인코딩
	String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	String NOTE_SERVER_BASE_URL = "http://nbs.vendor.example/v1/notebooks/attributes";
	String FW_BASE_URL = "http://one.vendor.example/resource/fw";
	String NOTE_BASE_URL = "http://one.vendor.example/resource/notebook";
	String FW_BASE_URL_20 = "http://one.vendor.example/resource/fw20";
	/**
	 * LANG_PACK_BASE_URL is the only base here that ends with a slash, so a file name appends to
	 * it directly, while the other bases need a separator added. OCR_URL already names a single
	 * file.
	 */
	String LANG_PACK_BASE_URL = "http://one.vendor.example/resource/res_7_3_5/";
    String OCR_URL = "http://one.vendor.example/resource/ocr/ocr_check_list.json";

	// 사이트 타임아웃 관련 상수
	int DEFAULT_HTTP_CONNECT_TIMEOUT = 5000;
	/**
	 * The read limit of 20000 is four times the connect limit of 5000.
	 */
	int DEFAULT_HTTP_READ_TIMEOUT = 20000;

	/**
	 * Five thickness levels at indices 0 to 4; index 2 gives 5 and index 4 gives 18, and an index
	 * of 5 or more is out of range.
	 */
	int PEN_THICKNESS_LEVEL_VALUE[] = {1, 2, 5, 9, 18};

	// 드라이브 제어 관련 상수
	String DRIVE_ROOTFOLDER_NAME = "MoleskineNotes(DO NOT MODIFY)"; // 드라이브 루트
	// 폴더명
	String ONENOTE_ROOTFOLDER_NAME = "MoleskineNotes";
	/**
	 * ADOBE_AUTOSAVE_ROOTFOLDER_NAME_MOLESKINE holds the same text as ONENOTE_ROOTFOLDER_NAME.
	 * Each DRIVE_AUTOSAVE name is its ADOBE counterpart with PDF appended. DRIVE_ROOTFOLDER_NAME
	 * differs from all of them by its parenthesized suffix.
	 */
	String ADOBE_AUTOSAVE_ROOTFOLDER_NAME_NEONOTES = "NeoNotes";
	String ADOBE_AUTOSAVE_ROOTFOLDER_NAME_MOLESKINE = "MoleskineNotes";
	String DRIVE_AUTOSAVE_ROOTFOLDER_NAME_NEONOTES = "NeoNotesPDF";

	// 드라이브 제어 관련 상수
	String DRIVE_AUTOSAVE_ROOTFOLDER_NAME_MOLESKINE = "MoleskineNotesPDF";

	int PDF_PAGE_SPLIT_NUM = 30;

	/**
	 * A float limit, so it can be compared directly with fractional zoom scales such as 4.5.
	 */
	float RENDER_VIEW_SCALE_MAX = 5;


	// DB 동기화 관련 상수들

	// 3분.
	int GOOGLEDRIVE_PEN_UP_UPLOAD_DELAY = 3 * 60 * 1000;

	// 3분.
	int ONENOTE_PEN_UP_UPLOAD_DELAY = 3 * 60 * 1000;
	/**
	 * All delays in this group are milliseconds, as the three-minute comments confirm: 3 * 60 *
	 * 1000 = 180000. CALENDAR_RECOGNIZE_PEN_UP_SYNC_DELAY is 5000, five seconds, and
	 * PAPER_COMMAND_PEN_UP_DELAY below is 2000. Every product stays far below the int limit of
	 * about 2.1 billion.
	 */
	int CALENDAR_RECOGNIZE_PEN_UP_SYNC_DELAY = 5000;

	// 페이퍼 커맨드용 2초.
	int PAPER_COMMAND_PEN_UP_DELAY = 2 * 1000;

	// 3분.
	int EVERNOTE_PEN_UP_SYNC_DELAY = 3 * 60 * 1000;

	// 펜업 후 3분.
	int ADOBE_PEN_UP_SYNC_DELAY = 3 * 60 * 1000;

	/**
	 * 30 * 1000 = 30000 ms.
	 */
	int RENDER_VIEW_SCREEN_OFF_DELAY = 30 * 1000;// 30초

	/**
	 * 30 * 60 * 1000 = 1800000 ms. The pen status interval below computes 2.5 * 60 * 1000 in
	 * double as 150000.0, and the int cast then gives exactly 150000.
	 */
	int LOCATION_CHECK_REQUEST_INTERVAL = 30 * 60 * 1000;// 30분 마다 체크.

	// 펜 배터리 , 동기화 관련.
	int PEN_STATUS_REQUEST_INTERVAL = (int) (2.5 * 60 * 1000);// 2.5분 마다

	// 펜 주기 잠금설정..
	int PASSWORD_RETRY_LIMIT = 11;

	/**
	 * 10 * 60 * 1000 = 600000 ms, the longest of the pen-up delays here.
	 */
	int DI_PEN_UP_SYNC_DELAY = 10 * 60 * 1000;//10 분

	// ================= 에디트 샘플용 상수 ===========================
	int DEFAULT_PEN_COLOR = 0xFF191919;
	/**
	 * Colors are ARGB ints. DEFAULT_PEN_COLOR, 0xFF191919, equals DEFAULT_COLOR[0], because
	 * Color.parseColor gives a six-digit hex string an alpha of FF. DEFAULT_STROKE_COLOR is one
	 * step darker in each channel. DEFAULT_HIGHLIGHT_COLOR below keeps the 0x191919 RGB but with
	 * alpha 0x10, 16 of 255, about 6 percent opacity.
	 */
	int DEFAULT_STROKE_COLOR = 0xFF181818;
	int DEFAULT_SELECT_COLOR = 0xFF1EFFF0;
	int DEFAULT_PEN_THICKNESS = 1;

	// 16진수면 가로 0xAARRGGBB 순서,
	// 10진수면 세로 (AA * 0x01000000) + (RR * 0x00010000) + (GG * 0x00000100) + (BB) 순서
	int DEFAULT_HIGHLIGHT_COLOR = 0x10191919;

	int DEFAULT_STROKE_THICKNESS = 1;

	int DEFAULT_HIGHLIGHT_THICKNESS = 1;

	/**
	 * The selection outline is 5, against a default of 1 for pen, stroke and highlight.
	 */
	int DEFAULT_SELECT_LINE_THICKNESS = 5;

	// 펜 보정(calibration) 기본값
	String DEFAULT_CONTROL_POINT_BASIC = "0,30,128,94,255,157";
	/**
	 * Control points are text holding six comma-separated integers, so they must be split and
	 * parsed before use. F110C and F70 share identical values, and the basic set differs from
	 * both.
	 */
	String DEFAULT_CONTROL_POINT_F110C = "0,50,128,66,255,135";
	String DEFAULT_CONTROL_POINT_F70 = "0,50,128,66,255,135";
	/**
	 * Holds 256 float entries from 30 to 157.5 in steps of 0.5, written as text with an f suffix
	 * and uneven spacing after commas. Float.parseFloat accepts both the suffix and surrounding
	 * spaces, so splitting on commas and parsing each piece works. Entry i is 30 + 0.5 * i; for
	 * example, entry 255 is 157.5.
	 */
	String DEFAULT_FACTOR_BASIC = "30f, 30.5f, 31f, 31.5f, 32f, 32.5f, 33f, 33.5f, 34f, 34.5f,35f, 35.5f, 36f, 36.5f, 37f, 37.5f, 38f, 38.5f, 39f, 39.5f,40f, 40.5f, 41f, 41.5f, 42f, 42.5f, 43f, 43.5f, 44f, 44.5f,45f, 45.5f, 46f, 46.5f, 47f, 47.5f, 48f, 48.5f, 49f, 49.5f,50f, 50.5f, 51f, 51.5f, 52f, 52.5f, 53f, 53.5f, 54f, 54.5f,55f, 55.5f, 56f, 56.5f, 57f, 57.5f, 58f, 58.5f, 59f, 59.5f,60f, 60.5f, 61f, 61.5f, 62f, 62.5f, 63f, 63.5f, 64f, 64.5f,65f, 65.5f, 66f, 66.5f, 67f, 67.5f, 68f, 68.5f, 69f, 69.5f,70f, 70.5f, 71f, 71.5f, 72f, 72.5f, 73f, 73.5f, 74f, 74.5f,75f, 75.5f, 76f, 76.5f, 77f, 77.5f, 78f, 78.5f, 79f, 79.5f,80f, 80.5f, 81f, 81.5f, 82f, 82.5f, 83f, 83.5f, 84f, 84.5f,85f, 85.5f, 86f, 86.5f, 87f, 87.5f, 88f, 88.5f, 89f, 89.5f,90f, 90.5f, 91f, 91.5f, 92f, 92.5f, 93f, 93.5f, 94f, 94.5f,95f, 95.5f, 96f, 96.5f, 97f, 97.5f, 98f, 98.5f, 99f, 99.5f,100f, 100.5f, 101f, 101.5f, 102f, 102.5f, 103f, 103.5f, 104f, 104.5f,105f, 105.5f, 106f, 106.5f, 107f, 107.5f, 108f, 108.5f, 109f, 109.5f,110f, 110.5f, 111f, 111.5f, 112f, 112.5f, 113f, 113.5f, 114f, 114.5f,115f, 115.5f, 116f, 116.5f, 117f, 117.5f, 118f, 118.5f, 119f, 119.5f,120f, 120.5f, 121f, 121.5f, 122f, 122.5f, 123f, 123.5f, 124f, 124.5f,125f, 125.5f, 126f, 126.5f, 127f, 127.5f, 128f, 128.5f, 129f, 129.5f,130f, 130.5f, 131f, 131.5f, 132f, 132.5f, 133f, 133.5f, 134f, 134.5f,135f, 135.5f, 136f, 136.5f, 137f, 137.5f, 138f, 138.5f, 139f, 139.5f,140f, 140.5f, 141f, 141.5f, 142f, 142.5f, 143f, 143.5f, 144f, 144.5f,145f, 145.5f, 146f, 146.5f, 147f, 147.5f, 148f, 148.5f, 149f, 149.5f,150f, 150.5f, 151f, 151.5f, 152f, 152.5f, 153f, 153.5f, 154f, 154.5f,155f, 155.5f, 156f, 156.5f, 157f, 157.5f";


	/**
	 * 셀렉트 등의 표시 컬러 리스트.
	 */
	int[] DEFAULT_COLOR = new int[]
			{
					Color.parseColor("#191919")
					, Color.parseColor("#f53c1e")
					, Color.parseColor("#325af0")
					, Color.parseColor("#b4b4b4")
					, Color.parseColor("#fac828")
					, Color.parseColor("#fa288c")
					, Color.parseColor("#00be96")
					, Color.parseColor("#8c2dc8")
					, -1
					, -1
			};


	/**
	 * NoteInfo's maps have entries for 707 and 710 but none for 711, so its cover and direction
	 * come from the getters' defaults.
	 */
	int[] MOLESKINE_PLANNER_TYPE = new int[]{707, 710, 711};
	/**
	 * 654 likewise has no entry in NoteInfo's maps.
	 */
	int[] N_PLANNER_TYPE = new int[]{654};


	/**
	 * A single list, created at initialization and shared by every reader. The reference is final,
	 * but strokes can be added and removed freely, and they stay until some code clears them.
	 */
	ArrayList<NNStroke> CLIP_BOARD_LIST = new ArrayList<NNStroke>();

	/**
	 * A compile-time false, so it cannot be set while the app runs, unlike the contents of
	 * CLIP_BOARD_LIST above.
	 */
	boolean CLIP_BOARD = false;

	// ====================================================================
	final class NoteInfo {
		/**
		 * Direction codes are 1, 2 and 3. PORT doubles as the default for unlisted types, so
		 * getNoteDirection returns the same value for a listed portrait note and an unknown one.
		 */
		public static final int NOTE_DIRECTION_PORT = 1;
		public static final int NOTE_DIRECTION_LAND = 2;
		public static final int NOTE_DIRECTION_MBOOK = 3;
		/**
		 * Twenty cover drawables, d01 to d20, so valid indices run from 0 to 19.
		 */
		public static final int DIGITAL_NOTE_COVER_LIST[] = {
				R.drawable.book_cover_d01, R.drawable.book_cover_d02,
				R.drawable.book_cover_d03, R.drawable.book_cover_d04,
				R.drawable.book_cover_d05, R.drawable.book_cover_d06,
				R.drawable.book_cover_d07, R.drawable.book_cover_d08,
				R.drawable.book_cover_d09, R.drawable.book_cover_d10,
				R.drawable.book_cover_d11, R.drawable.book_cover_d12,
				R.drawable.book_cover_d13, R.drawable.book_cover_d14,
				R.drawable.book_cover_d15, R.drawable.book_cover_d16,
				R.drawable.book_cover_d17, R.drawable.book_cover_d18,
				R.drawable.book_cover_d19, R.drawable.book_cover_d20,};

		/**
		 * Three parallel maps keyed by the same note-type int. SparseArray and SparseIntArray keep
		 * their keys sorted and find them by binary search, so the order of the puts below does
		 * not matter.
		 */
		public static final SparseArray<String> sNoteNameList = new SparseArray<String>();
		public static final SparseIntArray sNoteCoverList = new SparseIntArray();
		public static final SparseIntArray sNoteDirectionList = new SparseIntArray();

		static {
			// Runs once, on first use of NoteInfo, and gives each of the three maps the same 45
			// note types. The first groups are written in hex and the rest in decimal; for
			// example, 0x227 is 551 and maps to note_0551. A new note type needs a put in all
			// three maps, or the getters quietly return their defaults for the missing ones.
			sNoteCoverList.put(0x227, R.drawable.note_0551);
			sNoteCoverList.put(0x228, R.drawable.note_0552);
			sNoteCoverList.put(0x229, R.drawable.note_0553);
			sNoteCoverList.put(0x22a, R.drawable.note_0554);
			sNoteCoverList.put(0x22b, R.drawable.note_0555);
			sNoteCoverList.put(0x22c, R.drawable.note_0556);
			sNoteCoverList.put(0x22d, R.drawable.note_0557);
			sNoteCoverList.put(0x072, R.drawable.note_0114);
			sNoteCoverList.put(0x073, R.drawable.note_0115);
			sNoteCoverList.put(0x074, R.drawable.note_0116);
			sNoteCoverList.put(0x259, R.drawable.note_0601);
			sNoteCoverList.put(0x25a, R.drawable.note_0602);
			sNoteCoverList.put(0x25b, R.drawable.note_0603);
			sNoteCoverList.put(0x25c, R.drawable.note_0604);
			sNoteCoverList.put(0x25d, R.drawable.note_0605);
			sNoteCoverList.put(0x25e, R.drawable.note_0606);
			sNoteCoverList.put(0x260, R.drawable.note_0608);
			sNoteCoverList.put(0x261, R.drawable.note_0609);
			sNoteCoverList.put(0x262, R.drawable.note_0610);
			sNoteCoverList.put(0x263, R.drawable.note_0611);
			sNoteCoverList.put(0x264, R.drawable.note_0612);
			sNoteCoverList.put(0x265, R.drawable.note_0613);
			sNoteCoverList.put(0x266, R.drawable.note_0614);
			sNoteCoverList.put(0x267, R.drawable.note_0615);
			sNoteCoverList.put(0x268, R.drawable.note_0616);
			sNoteCoverList.put(0x269, R.drawable.note_0617);
			sNoteCoverList.put(0x26a, R.drawable.note_0618);
			sNoteCoverList.put(0x26b, R.drawable.note_0619);
			sNoteCoverList.put(0x26c, R.drawable.note_0620);
			sNoteCoverList.put(0x26d, R.drawable.note_0621);
			sNoteCoverList.put(0x26e, R.drawable.note_0622);
			sNoteCoverList.put(0x26f, R.drawable.note_0623);
			sNoteCoverList.put(0x270, R.drawable.note_0624);
			sNoteCoverList.put(0x271, R.drawable.note_0625);
			sNoteCoverList.put(700, R.drawable.note_0700);
			sNoteCoverList.put(701, R.drawable.note_0701);
			sNoteCoverList.put(702, R.drawable.note_0702);
			sNoteCoverList.put(703, R.drawable.note_0703);
			sNoteCoverList.put(704, R.drawable.note_0704);
			sNoteCoverList.put(705, R.drawable.note_0705);
			sNoteCoverList.put(706, R.drawable.note_0706);
			sNoteCoverList.put(707, R.drawable.note_0707);
			sNoteCoverList.put(708, R.drawable.note_0708);
			sNoteCoverList.put(710, R.drawable.note_0710);
			sNoteCoverList.put(712, R.drawable.note_0712);

			// These names are fallbacks only; getNoteName returns a non-empty title from
			// PageSizeProvider in preference to them.
			sNoteNameList.put(0x227, "N Toaster A");
			sNoteNameList.put(0x228, "N Toaster B");
			sNoteNameList.put(0x229, "N Toaster C");
			sNoteNameList.put(0x22a, "N Toaster D");
			sNoteNameList.put(0x22b, "N Toaster E");
			sNoteNameList.put(0x22c, "N Toaster Print Test");
			sNoteNameList.put(0x22d, "N Toaster SS");
			sNoteNameList.put(0x072, "Oree Stylograph Journal");
			sNoteNameList.put(0x073, "Metropolitan A3");
			sNoteNameList.put(0x074, "Metropolitan Tabloid");
			sNoteNameList.put(0x259, "Pocket Note");
			sNoteNameList.put(0x25a, "Memo Note");
			sNoteNameList.put(0x25b, "Ring Note");
			sNoteNameList.put(0x25c, "Plain Note 01");
			sNoteNameList.put(0x25d, "FP Memo Pad");
			sNoteNameList.put(0x25e, "FP Original CEO");
			sNoteNameList.put(0x260, "Casual Planner");
			sNoteNameList.put(0x261, "Idea Pad");
			sNoteNameList.put(0x262, "Plain Note 02");
			sNoteNameList.put(0x263, "Plain Note 03");
			sNoteNameList.put(0x264, "Plain Note 04");
			sNoteNameList.put(0x265, "Plain Note 05");
			sNoteNameList.put(0x266, "N A4");
			sNoteNameList.put(0x267, "Professional Note");
			sNoteNameList.put(0x268, "Professional Mini");
			sNoteNameList.put(0x269, "College Note 1");
			sNoteNameList.put(0x26a, "College Note 2");
			sNoteNameList.put(0x26b, "College Note 3");
			sNoteNameList.put(0x26c, "Idea Pad Mini");
			sNoteNameList.put(0x26d, "FP CEO 2016");
			sNoteNameList.put(0x26e, "FP CO 2016");
			sNoteNameList.put(0x26f, "FP Casual32 2016");
			sNoteNameList.put(0x270, "FP Casual25 2016");
			sNoteNameList.put(0x271, "N Blank Planner");
			sNoteNameList.put(700, "N Moleskine classic");
			sNoteNameList.put(701, "Large Black Dotted 1");
			sNoteNameList.put(702, "Large Black Dotted 2");
			sNoteNameList.put(703, "Large Red Dotted 1");
			sNoteNameList.put(704, "Large Black Plain 1");
			sNoteNameList.put(705, "Large Black Ruled 1");
			sNoteNameList.put(706, "XL Black Ruled 1");
			sNoteNameList.put(707, "Smart Planner 2018");
			sNoteNameList.put(708, "XL Red Ruled 1");
			sNoteNameList.put(710, "Smart Planner 2019");
			sNoteNameList.put(712, "Volant XS starter");

			// Every listed type gets 1, 2 or 3. Types 701 to 712 all use NOTE_DIRECTION_MBOOK,
			// while 700 stays portrait.
			sNoteDirectionList.put(0x227, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x228, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x229, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x22a, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x22b, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x22c, NOTE_DIRECTION_LAND);
			sNoteDirectionList.put(0x22d, NOTE_DIRECTION_LAND);
			sNoteDirectionList.put(0x072, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x073, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x074, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x259, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x25a, NOTE_DIRECTION_LAND);
			sNoteDirectionList.put(0x25b, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x25c, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x25d, NOTE_DIRECTION_LAND);
			sNoteDirectionList.put(0x25e, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x260, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x261, NOTE_DIRECTION_LAND);
			sNoteDirectionList.put(0x262, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x263, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x264, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x265, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x266, NOTE_DIRECTION_LAND);
			sNoteDirectionList.put(0x267, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x268, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x269, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x26a, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x26b, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x26c, NOTE_DIRECTION_LAND);
			sNoteDirectionList.put(0x26d, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x26e, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x26f, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x270, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(0x271, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(700, NOTE_DIRECTION_PORT);
			sNoteDirectionList.put(701, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(702, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(703, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(704, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(705, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(706, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(707, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(708, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(710, NOTE_DIRECTION_MBOOK);
			sNoteDirectionList.put(712, NOTE_DIRECTION_MBOOK);
		}

		// 디지털 노트의 이름을 주문한 순서대로 반환함.
		public static final String getDigitalNotebookName(Resources res, int order) {
			// Picks a name by position from the string-array resource. For example, with five
			// names, order 7 is past the last index 4 and wraps to 7 % 5 = 2, and order -3 is
			// first raised to 0.
			String[] notebookname = res.getStringArray(R.array.notebok_name_array);
			// A null or empty array returns the default notebook name before any indexing, so the
			// modulo below never divides by zero.
			if (null == notebookname || notebookname.length == 0) {
				return res.getString(R.string.default_digital_notebook_name);
			}

			// Negative orders are clamped to 0, not wrapped, so every negative order returns the
			// first name.
			if (order < 0) {
				order = 0;
			}

			// For in-range orders the modulo would give the same index, so the ternary only skips
			// a division. Out-of-range orders cycle through the list.
			return notebookname[((order > notebookname.length - 1) ? order
					% notebookname.length : order)];
		}

		public static final String getNoteName(int noteType) {
			// Asks the PageSizeProvider singleton first and treats an empty title the same as
			// null. For example, type 0x25a with no provider title gives Memo Note, and type
			// 0x25f, which has no map entry, gives Unknown.
			String nodeName = PageSizeProvider.getInstance().getNoteTitle(noteType);
			if (nodeName == null || nodeName.equals("")) {
				nodeName = sNoteNameList.get(noteType, "Unknown");
			}
			return nodeName;
		}

		public static final int getNoteCover(int noteType) {
			// Types with no put, such as 0x25f or 711, get book_cover_unknown.
			return sNoteCoverList.get(noteType, R.drawable.book_cover_unknown);
		}

		public static final int getNoteDirection(int noteType) {
			// Unlisted types fall back to NOTE_DIRECTION_PORT.
			return sNoteDirectionList.get(noteType, NOTE_DIRECTION_PORT);
		}

		public static Integer[] getFranklinNoteTypes() {
			// Eleven types. 0x25f and 0x272 to 0x274 are among them but have no entries in
			// NoteInfo's maps, so they get the default name, cover and direction.
			int type[] = new int[]{
					0x25d, 0x25e, 0x25f, 0x260, 0x26d, 0x26e, 0x26f, 0x270,
					0x272, 0x273, 0x274
			};

			// Copies into a new Integer[] on each call by autoboxing each value. Every value is
			// above 127, the top of the range Integer.valueOf caches by default, so two boxes of
			// the same type can be different objects; compare them with equals, not ==.
			int length = type.length;
			Integer[] obj = new Integer[length];
			for (int i = 0; i < length; i++) {
				obj[i] = type[i];
			}

			return obj;
		}

		public static int[] getMoleskineNoteTypes() {
			// Returns a new 92-element array on each call, so the caller may modify it. It holds
			// 700 to 719 in full, then 721 to 799 skipping every multiple of ten, so 720, 730 and
			// so on up to 790 are left out.
			return new int[]{
					700, 701, 702, 703, 704, 705, 706, 707, 708, 709,
					710, 711, 712, 713, 714, 715, 716, 717, 718, 719,
					721, 722, 723, 724, 725, 726, 727, 728, 729,
					731, 732, 733, 734, 735, 736, 737, 738, 739,
					741, 742, 743, 744, 745, 746, 747, 748, 749,
					751, 752, 753, 754, 755, 756, 757, 758, 759,
					761, 762, 763, 764, 765, 766, 767, 768, 769,
					771, 772, 773, 774, 775, 776, 777, 778, 779,
					781, 782, 783, 784, 785, 786, 787, 788, 789,
					791, 792, 793, 794, 795, 796, 797, 798, 799,
			};
		}

		public static Integer[] getDoublePageNoteTypes() {
			// Seven types. 0x72 is the same value as 0x072 in the maps, and 0x2bc and 0x2bd have
			// no entries in NoteInfo's maps.
			int type[] = new int[]{
					0x72, 0x25b, 0x269, 0x26a, 0x26b, 0x2bc, 0x2bd
			};

			// The same boxing copy as getFranklinNoteTypes, with a fresh array on each call.
			int length = type.length;
			Integer[] obj = new Integer[length];
			for (int i = 0; i < length; i++) {
				obj[i] = type[i];
			}

			return obj;
		}

		public static final class NeoPDF {
			/**
			 * A notebook counts as NeoPDF only when its owner id is 109 or 110 and its note type
			 * is 0x1f5.
			 */
			public static final int[] NEOPDF_OWNERIDS = new int[]{109, 110};
			public static final int[] NEOPDF_NOTETYPES = new int[]{0x1f5};

			public static final boolean isNeoPDF(int ownerId, int noteType) {
				// Two linear scans, the second only if an owner matched. r is reset to false
				// before the second scan, so a matching owner with an unlisted note type still
				// returns false.
				boolean r = false;
				for (int oid : NEOPDF_OWNERIDS) {
					if (oid == ownerId) {
						r = true;
						break;
					}
				}

				if (r) {
					r = false;
					for (int ntype : NEOPDF_NOTETYPES) {
						if (ntype == noteType) {
							r = true;
							break;
						}
					}
				}

				return r;
			}

			public static final int makeNeoPDFNotebookType(int ownerId, int noteType) {
				// Validates first and throws IllegalArgumentException naming both values, so only
				// the pairs listed above can be packed.
				if (!isNeoPDF(ownerId, noteType)) {
					throw new IllegalArgumentException(
							"Unknown noteType for NEOPDF. ownerId: " + ownerId
									+ ", noteType: " + noteType);
				}

				// Shifts the owner left 13 bits and adds the type. For owner 109 and type 0x1f5
				// (501), 109 << 13 = 892928, plus 501 gives 893429. The type is below 8192, so the
				// addition never carries into the owner bits.
				return (ownerId << 13) + noteType;
			}

			public static final int getOwnerIdFromNeoPDFNotebookType(int managedNotetype) {
				// The unsigned shift recovers the owner: 893429 >>> 13 = 109, since the low 13
				// bits hold only 501.
				return (managedNotetype >>> 13);
			}

			public static final int getNoteTypeFromNeoPDFNotebookType(int managedNotetype) {
				// Keeps only the low 11 bits: 893429 & 0x7ff = 501. Bits 11 and 12 are dropped, so
				// only note types below 2048 come back intact; 0x1f5 fits.
				return (managedNotetype & 0x7ff);
			}
		}
	};

	interface Push {
		/**
		 * Payload key names, matched as exact text against what a push message carries.
		 */
		String KEY_FORCEYN = "forceYN";
		String KEY_NOTINUMBER = "notinumber";
		String KEY_WEBURL = "weburl";
		String KEY_APPOPEN = "appopen";
		String KEY_MENU = "menu";
	}

	interface Broadcast {
		/**
		 * Every name below is built by concatenation from BROADCAST_BASE; since each part is a
		 * literal, they stay compile-time constants. The action and extra prefixes differ, so
		 * ACTION_DB_OPTIMIZATION and EXTRA_DB_OPTIMIZATION are different strings despite their
		 * shared suffix.
		 */
		String BROADCAST_BASE = "kr.dravevel.moleskinenote.broadcast";
		String BROADCAST_ACTION_PREFIX = BROADCAST_BASE + ".action";
		String BROADCAST_EXTRA_PREFIX = BROADCAST_BASE + ".extra";

		String EXTRA_CONTENT = BROADCAST_EXTRA_PREFIX + ".content";

		String EXTRA_OBJECT = BROADCAST_EXTRA_PREFIX + ".object";
		String EXTRA_ARG1 = BROADCAST_EXTRA_PREFIX + ".arg1";
		String EXTRA_ARG2 = BROADCAST_EXTRA_PREFIX + ".arg2";
		String EXTRA_ARG3 = BROADCAST_EXTRA_PREFIX + ".arg3";

		String EXTRA_STATUS = BROADCAST_EXTRA_PREFIX + ".status";

		String EXTRA_TEXT = BROADCAST_EXTRA_PREFIX + ".text";

		String EXTRA_BATTERY = BROADCAST_EXTRA_PREFIX + ".battery";
		String EXTRA_MEM_USED = BROADCAST_EXTRA_PREFIX + ".mem_used";
		String EXTRA_TIMETICK = BROADCAST_EXTRA_PREFIX + ".time_tick";
		String EXTRA_TIMEZONE = BROADCAST_EXTRA_PREFIX + ".timezone";
		String EXTRA_HOVER_MODE = BROADCAST_EXTRA_PREFIX + ".hover_mode";
		String EXTRA_BEEP = BROADCAST_EXTRA_PREFIX + ".beep";
		String EXTRA_FORCE_MAX = BROADCAST_EXTRA_PREFIX + ".force_max";
		String EXTRA_FORCE_READY = BROADCAST_EXTRA_PREFIX + ".force_ready";
		String EXTRA_SENSITIVITY = BROADCAST_EXTRA_PREFIX + ".sensitivity";
		String EXTRA_ACC_SENSOR_ONOFF = BROADCAST_EXTRA_PREFIX + ".acc_sensor_onoff";
		String EXTRA_DATA_EXISTS = BROADCAST_EXTRA_PREFIX + ".data_status";
		String EXTRA_NOTE_TYPE = BROADCAST_EXTRA_PREFIX + ".notebook_type";
		String EXTRA_NOTE_ID = BROADCAST_EXTRA_PREFIX + ".notebook_id";
		String EXTRA_PAGE_NUMBER = BROADCAST_EXTRA_PREFIX + ".page_number";
		String EXTRA_PAGE_ID = BROADCAST_EXTRA_PREFIX + ".page_id";
		String EXTRA_ERROR_CODE = BROADCAST_EXTRA_PREFIX + ".error_code";
		String EXTRA_DOWNLOAD_STATE = BROADCAST_EXTRA_PREFIX + ".download_state";
		String EXTRA_DOWNLOAD_NOTENAME = BROADCAST_EXTRA_PREFIX + ".download_notename";
		String EXTRA_DOWNLOAD_BYTE = BROADCAST_EXTRA_PREFIX + ".download_byte";
		String EXTRA_DOWNLOAD_PERCENT = BROADCAST_EXTRA_PREFIX + ".download_percent";
		String EXTRA_PEN_STATUS = BROADCAST_EXTRA_PREFIX + ".pen_status";
		String EXTRA_PEN_TIP_COLOR = BROADCAST_EXTRA_PREFIX + ".pentip_color";
		String EXTRA_GOOGLE_DRIVE_AUTOSAVE_PROGRESS = BROADCAST_EXTRA_PREFIX + ".google_progress";
		String EXTRA_ADOBECC_SYNC_PROGRESS = BROADCAST_EXTRA_PREFIX + ".adobecc_progress";
		String EXTRA_AUTO_POWER_OFF_TIME = BROADCAST_EXTRA_PREFIX + ".auto_power_off_time";
		String EXTRA_AUTO_POWER_ONOFF = BROADCAST_EXTRA_PREFIX + ".auto_power_onoff";
		/**
		 * The only extra in this group without BROADCAST_EXTRA_PREFIX, so its key is the bare
		 * text.
		 */
		String EXTRA_EVERNOTE_LOGIN_RESULT = "evernote_login_result";
		String EXTRA_DB_OPTIMIZATION = BROADCAST_EXTRA_PREFIX + ".db_optimization";
		String EXTRA_OUTLOOK_YEAR = BROADCAST_EXTRA_PREFIX + ".outlook_year";
		String EXTRA_OUTLOOK_MONTH = BROADCAST_EXTRA_PREFIX + ".outlook_month";
		String EXTRA_OUTLOOK_DAY = BROADCAST_EXTRA_PREFIX + ".outlook_day";
		String EXTRA_OUTLOOK_TEXT = BROADCAST_EXTRA_PREFIX + ".outlook_text";
		String EXTRA_PUSH_NOTINUMBER = BROADCAST_EXTRA_PREFIX + ".push_notinumber";
		String EXTRA_PUSH_GOMENU = BROADCAST_EXTRA_PREFIX + ".push_gomenu";
		String EXTRA_PUSH_IS_DIALOG = BROADCAST_EXTRA_PREFIX + ".push_is_dialog";
		String EXTRA_OFFLINE_COUNT = BROADCAST_EXTRA_PREFIX + ".offline_count";
		String EXTRA_OFFLINE_PROGRESS = BROADCAST_EXTRA_PREFIX + ".offline_progress";
		String EXTRA_OFFLINE_RESULT = BROADCAST_EXTRA_PREFIX + ".offline_result";
		String EXTRA_ONENOTE_AUTOSAVE_PROGRESS = BROADCAST_EXTRA_PREFIX + ".onenote_progress";

		String ACTION_PEN_COLOR_CHANGE = BROADCAST_ACTION_PREFIX + ".pen_color_change";
		String ACTION_PEN_CONNECTION = BROADCAST_ACTION_PREFIX + ".connection";
		String ACTION_PEN_STATUS = BROADCAST_ACTION_PREFIX + ".status";
		String ACTION_PEN_CALIBRATION = BROADCAST_ACTION_PREFIX + ".calibration";
		/**
		 * The action text ends in autopower_onoff_result, not setup_result; receivers match on the
		 * string, not on the field name.
		 */
		String ACTION_PEN_SETUP_RESULT = BROADCAST_ACTION_PREFIX + ".autopower_onoff_result";
		String ACTION_PEN_AUTO_SHUTDOWN_TIME_RESULT = BROADCAST_ACTION_PREFIX + ".auto_shutdown_time_result";
		String ACTION_PEN_SENSITIVITY_RESULT = BROADCAST_ACTION_PREFIX + ".sensitivity_result";
		String ACTION_PEN_SENSITIVITY_FSC_RESULT = BROADCAST_ACTION_PREFIX + ".sensitivity_fsc_result";
		String ACTION_WRITE_PAGE_CHANGED = BROADCAST_ACTION_PREFIX + ".write_page_changed";
		String ACTION_AUTO_SAVE_CHANGE = BROADCAST_ACTION_PREFIX + ".auto_save_change";
		String ACTION_GOOGLE_DRIVE_AUTOSAVE_PROGRESS = BROADCAST_ACTION_PREFIX + ".google_autosave_progress";
		String ACTION_ADOBECC_SYNC = BROADCAST_ACTION_PREFIX + ".adobecc_sync";
		String ACTION_EVERNOTE_SYNC = BROADCAST_ACTION_PREFIX + ".evernote_sync";
		String ACTION_PEN_FW_UPGRADE = BROADCAST_ACTION_PREFIX + ".fw_upgrade";
		String ACTION_PEN_FW_VERSION = BROADCAST_ACTION_PREFIX + ".fw_version";
		String ACTION_FIRM_DOWNLOAD_STATE = BROADCAST_ACTION_PREFIX + ".firm_download_state";
		String ACTION_NOTESERVER_DOWNLOAD_STATE = BROADCAST_ACTION_PREFIX + ".note_download_state";
		String ACTION_DEFAULT_EMAIL_APP_SELECT = BROADCAST_ACTION_PREFIX + ".default_email_app_select";
		String ACTION_EVERNOTE_OAUTH_AND_AUTO_SETTING = BROADCAST_ACTION_PREFIX + ".evernote_auth_autosetting";
		String ACTION_DB_OPTIMIZATION = BROADCAST_ACTION_PREFIX + ".db_optimization";
		String ACTION_GOOGLE_DRIVE_USE = BROADCAST_ACTION_PREFIX + ".google_drive_use";
		String ACTION_PEN_OCR_USE_CHANGE = BROADCAST_ACTION_PREFIX + ".pen_ocr_use_change";
		String ACTION_OUTLOOK_CALENDAR = BROADCAST_ACTION_PREFIX + ".outlook_calendar";
		String ACTION_APP_WILL_ENTER_FOREGROUND = BROADCAST_ACTION_PREFIX + ".app_will_enter_foreground";
		String ACTION_APP_DID_ENTER_BACKGROUND = BROADCAST_ACTION_PREFIX + ".app_did_enter_background";
		String ACTION_PAPERCOMMAND_ONENOTE = BROADCAST_ACTION_PREFIX + ".papercommand_onenote";
		String ACTION_NOTE_DELETED = BROADCAST_ACTION_PREFIX + ".note_deleted";
		String ACTION_OFFLINE_DATA = BROADCAST_ACTION_PREFIX + ".offline_data";
		String ACTION_OFFLINE_DATA_NOTE_LIST = BROADCAST_ACTION_PREFIX + ".offline_data_note_list";
		/**
		 * The text ends in _transfer_start, pairing with the _transfer_finish of
		 * ACTION_OFFLINE_DATA_TRANSFER_FINISH.
		 */
		String ACTION_OFFLINE_DATA_TRANSFER = BROADCAST_ACTION_PREFIX + ".offline_data_transfer_start";
		String ACTION_OFFLINE_DATA_TRANSFER_FINISH = BROADCAST_ACTION_PREFIX + ".offline_data_transfer_finish";
		String ACTION_ONENOTE_AUTOSAVE_PROGRESS = BROADCAST_ACTION_PREFIX + ".onenote_autosave_progress";
		String ACTION_ONENOTE_AUTOSAVE_COMMAND = BROADCAST_ACTION_PREFIX + ".onenote_autosave_command";
		String ACTION_RENDERING_PAGE_READY_STATUS = BROADCAST_ACTION_PREFIX + ".rendering_page_ready";
		String ACTION_NOTE_ACTIVATE_STATUS = BROADCAST_ACTION_PREFIX + ".note_activate_status";
		String ACTION_PASSWORD_REQUEST = BROADCAST_ACTION_PREFIX + ".password_request";
		String ACTION_PASSWORD_SETUP_RESULT = BROADCAST_ACTION_PREFIX + ".password_setup_result";
		String ACTION_NOTE_SEAL_ACTIVATE_STATUS = BROADCAST_ACTION_PREFIX + ".seal_activate_status";
		String ACTION_RENDERING_PAGE_START = BROADCAST_ACTION_PREFIX + ".rendering_page_start";
		String ACTION_SEAL_CHECKED = BROADCAST_ACTION_PREFIX + ".seal_checked";
		String ACTION_PASSWORD_ILLEGAL = BROADCAST_ACTION_PREFIX + ".password_illegal";
		String ACTION_SWITCH_MY_LIBRARY = BROADCAST_ACTION_PREFIX + ".switch_mylibrary";
		String ACTION_PUSH_GO_MENU = BROADCAST_ACTION_PREFIX + ".push_go_menu";
		String ACTION_PUSH_APP_RUNNING = BROADCAST_ACTION_PREFIX + ".push_app_running";
	}

	interface Analytics {
		/**
		 * Event categories and actions are plain strings sent as written, so renaming a value
		 * starts a separate series of events.
		 */
		String INFO_SET_INFO = "set_info";

		String CATEGORY_PEN_ACTION = "PenAction";
		String CATEGORY_TRANSCRIBE = "Transcribe";
		String CATEGORY_INFO = "Info";
		String CATEGORY_SHARE = "Share";
		String CATEGORY_VM = "VoiceMemo";
		String CATEGORY_SETTING_CHANGE = "Setting_Change";

		String ACTION_DISCONNECT = "DisConnect";
		String ACTION_CONNECT = "Connect";
		String ACTION_VOICE_MEMO = "VoiceMemo";
		String ACTION_TRANSCRIBE_RUN = "TranscribeRun";
		String ACTION_TRANSCRIBE_CHANGE_LANGUAGE = "Transcribe_Change_Language";
		String ACTION_SHARE_TXT = "Share_Txt";
		String ACTION_SHARE_SVG = "Share_Svg";
		String ACTION_SHARE_PUI = "Share_Pui";
		String ACTION_SHARE_PDF = "Share_Pdf";
		String ACTION_SHARE_IMG = "Share_Img";
		String ACTION_SHARE_ADOBE = "Share_Adobe";
		String ACTION_SETTING_CHANGE_SHARE_OPTION_TRANSPARENT = "ShareOption_Transparent";
		String ACTION_SETTING_CHANGE_SHARE_OPTION_WHITE = "ShareOption_White";
		String ACTION_SETTING_CHANGE_SHARE_OPTION_NOTE = "ShareOption_Note";
		String ACTION_SETTING_CHANGE_PEN_SOUND_ON = "PenSound_On";
		String ACTION_SETTING_CHANGE_PEN_SOUND_OFF = "PenSound_Off";
		String ACTION_SETTING_CHANGE_MAINTAIN_COLOR_THICK_ON = "MaintainColorThick_On";
		String ACTION_SETTING_CHANGE_MAINTAIN_COLOR_THICK_OFF = "MaintainColorThick_Off";
		String ACTION_SETTING_CHANGE_FRANKLIN_ON = "Franklin_On";
		String ACTION_SETTING_CHANGE_FRANKLIN_OFF = "Franklin_Off";
		String ACTION_SETTING_CHANGE_EVERNOTE_ON = "Evernote_On";
		String ACTION_SETTING_CHANGE_EVERNOTE_OFF = "Evernote_Off";
		String ACTION_SETTING_CHANGE_GOOGLEDRIVE_ON = "GoogleDrive_On";
		String ACTION_SETTING_CHANGE_GOOGLEDRIVE_OFF = "GoogleDrive_Off";
		String ACTION_SETTING_CHANGE_ADOBECC_ON = "AdobeCC_On";
		String ACTION_SETTING_CHANGE_ADOBECC_OFF = "AdobeCC_On";
		String ACTION_SETTING_CHANGE_GOOGLE_CALENDAR_ON = "GoogleCalendar_On";
		String ACTION_SETTING_CHANGE_GOOGLE_CALENDAR_OFF = "GoogleCalendar_Off";
		String ACTION_SETTING_CHANGE_OUTLOOK_CALENDAR_ON = "OutlookCalendar_On";
		String ACTION_SETTING_CHANGE_OUTLOOK_CALENDAR_OFF = "OutlookCalendar_Off";
		String ACTION_SETTING_CHANGE_AUTO_POWER_ON_ON = "AutoPowerOn_On";
		String ACTION_SETTING_CHANGE_AUTO_POWER_ON_OFF = "AutoPowerOn_Off";
		String ACTION_PEN_UNREGISTER = "PenUnregister";
		String ACTION_PEN_REGISTER = "PenRegister";
		String ACTION_OFFLINE_TRANSFER_SUCCESS = "OfflineTransfer_Success";
		String ACTION_OFFLINE_TRANSFER_FAILURE = "OfflineTransfer_Failure";
		/**
		 * Dimension indices run from 1 to 13 with no gaps, so a new dimension would take 14.
		 */
		int DIMENSION_LOCALE = 1;
		int DIMENSION_LOCATION_COUNTRY = 2;
		int DIMENSION_SETTING_PEN_AUTO_POWER_OFF = 3;
		int DIMENSION_SETTING_PEN_FORCE = 4;
		int DIMENSION_SETTING_EMAIL = 5;
		int DIMENSION_SETTING_FRANKLIN = 6;
		int DIMENSION_SETTING_TRANSCRIBE_LANGUAGE = 7;
		int DIMENSION_SETTING_EVERNOTE_SYNC = 8;
		int DIMENSION_SETTING_GOOGLE_DRIVE = 9;
		int DIMENSION_SETTING_PEN_PASSWORD = 10;
		int DIMENSION_FIRM_VERSION = 11;
		int DIMENSION_DEVICE_MAC_ADDR = 12;
		int DIMENSION_APP_VER = 13;
	}

	interface FlurryAnalytics {
		String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

		/**
		 * These strings repeat the values of Analytics in separate fields, so editing one
		 * interface leaves the other's values unchanged.
		 */
		String INFO_SET_INFO = "set_info";

		String CATEGORY_PEN_ACTION = "PenAction";
		String CATEGORY_TRANSCRIBE = "Transcribe";
		String CATEGORY_INFO = "Info";
		String CATEGORY_SHARE = "Share";
		String CATEGORY_VM = "VoiceMemo";
		String CATEGORY_SETTING_CHANGE = "Setting_Change";

		String ACTION_DISCONNECT = "DisConnect";
		String ACTION_CONNECT = "Connect";
		String ACTION_VOICE_MEMO = "VoiceMemo";
		String ACTION_TRANSCRIBE_RUN = "TranscribeRun";
		String ACTION_TRANSCRIBE_CHANGE_LANGUAGE = "Transcribe_Change_Language";
		String ACTION_SHARE_TXT = "Share_Txt";
		String ACTION_SHARE_SVG = "Share_Svg";
		String ACTION_SHARE_PUI = "Share_Pui";
		String ACTION_SHARE_PDF = "Share_Pdf";
		String ACTION_SHARE_IMG = "Share_Img";
		String ACTION_SHARE_ADOBE = "Share_Adobe";

		String ACTION_SETTING_CHANGE_SHARE_OPTION_TRANSPARENT = "ShareOption_Transparent";
		String ACTION_SETTING_CHANGE_SHARE_OPTION_WHITE = "ShareOption_White";
		String ACTION_SETTING_CHANGE_SHARE_OPTION_NOTE = "ShareOption_Note";

		String ACTION_SETTING_CHANGE_PEN_SOUND_ON = "PenSound_On";
		String ACTION_SETTING_CHANGE_PEN_SOUND_OFF = "PenSound_Off";

		String ACTION_SETTING_CHANGE_MAINTAIN_COLOR_THICK_ON = "MaintainColorThick_On";
		String ACTION_SETTING_CHANGE_MAINTAIN_COLOR_THICK_OFF = "MaintainColorThick_Off";

		String ACTION_SETTING_CHANGE_FRANKLIN_ON = "Franklin_On";
		String ACTION_SETTING_CHANGE_FRANKLIN_OFF = "Franklin_Off";

		String ACTION_SETTING_CHANGE_EVERNOTE_ON = "Evernote_On";
		String ACTION_SETTING_CHANGE_EVERNOTE_OFF = "Evernote_Off";

		String ACTION_SETTING_CHANGE_GOOGLEDRIVE_ON = "GoogleDrive_On";
		String ACTION_SETTING_CHANGE_GOOGLEDRIVE_OFF = "GoogleDrive_Off";

		String ACTION_SETTING_CHANGE_ADOBECC_ON = "AdobeCC_On";
		String ACTION_SETTING_CHANGE_ADOBECC_OFF = "AdobeCC_On";

		String ACTION_SETTING_CHANGE_GOOGLE_CALENDAR_ON = "GoogleCalendar_On";
		String ACTION_SETTING_CHANGE_GOOGLE_CALENDAR_OFF = "GoogleCalendar_Off";

		String ACTION_SETTING_CHANGE_OUTLOOK_CALENDAR_ON = "OutlookCalendar_On";
		String ACTION_SETTING_CHANGE_OUTLOOK_CALENDAR_OFF = "OutlookCalendar_Off";

		String ACTION_SETTING_CHANGE_AUTO_POWER_ON_ON = "AutoPowerOn_On";
		String ACTION_SETTING_CHANGE_AUTO_POWER_ON_OFF = "AutoPowerOn_Off";

		String ACTION_PEN_UNREGISTER = "PenUnregister";
		String ACTION_PEN_REGISTER = "PenRegister";

		String ACTION_OFFLINE_TRANSFER_SUCCESS = "OfflineTransfer_Success";
		String ACTION_OFFLINE_TRANSFER_FAILURE = "OfflineTransfer_Failure";
	}

	interface Drive {
		/**
		 * Bundle or extra keys; KEY_DRIVE_LISTVIEW_POSITION's text is just position.
		 */
		String KEY_DOWNLOAD_TYPE = "downloadType";
		String KEY_DRIVE_ID_LIST = "driveIdList";
		String KEY_COVER_URI = "coverUri";
		String KEY_COVER_INDEX = "coverIndex";
		String KEY_DRIVE_LISTVIEW_POSITION = "position";

		String TYPE_COVER = "cover";
		String TYPE_PREVIEW = "preview";

		/**
		 * Property names are stored exactly as written, including the lowercase p in
		 * numberOfpages, so files saved earlier are read only under the same text.
		 */
		String PROPERTY_NUMBER_OF_PAGES = "numberOfpages";
		String PROPERTY_NUMBER_OF_VMS = "numberOfvms";
		String PROPERTY_DATE_CREATED = "dateCreated";
		String PROPERTY_DATE_MODIFIED = "dateModified";
		String PROPERTY_NOTE_TYPE = "noteType";
		String PROPERTY_ARCHIVE_FILE_SIZE = "archiveFileSize";
	}

	interface Battery {
		/**
		 * Thresholds in ascending order: 0, 10, 20.
		 */
		int THRESHOLD_REMIND = 0;
		int THRESHOLD_10 = 10;
		int THRESHOLD_20 = 20;
	}

	interface Share {
		String MIME_TYPE_IMG = "image/png";
		String MIME_TYPE_TXT = "application/txt";
		String MIME_TYPE_SVG = "image/svg+xml";
		String MIME_TYPE_PDF = "application/pdf";

		/**
		 * A square 2048 by 2048 export size.
		 */
		int PNG_WIDTH = 2048;
		int PNG_HEIGHT = 2048;

		/**
		 * Single-bit flags, 1, 2, 4 and 8, that can be combined with |. SHARE_MASK is their union,
		 * 0xF = 15.
		 */
		int SHARE_IMG = 0x00000001;
		int SHARE_PDF = 0x00000002;
		int SHARE_TXT = 0x00000004;
		int SHARE_SVG = 0x00000008;
		/**
		 * 0x11 is 17, bits 0x10 and 0x01, so it includes the SHARE_IMG bit: SHARE_ADOBE &
		 * SHARE_MASK is 1, and (flags & SHARE_IMG) is nonzero when flags is SHARE_ADOBE.
		 */
		int SHARE_ADOBE = 0x00000011;
		int SHARE_MASK = SHARE_IMG | SHARE_PDF | SHARE_TXT | SHARE_SVG;
	}

	interface Preference {
		/**
		 * Preference values are the stored key names, so changing one strands data saved under the
		 * old text. Values such as show_calibration_dialg or locallity must stay exactly as
		 * written, even where they differ from the field name.
		 */
		String PREF_ROOT = "kr.dravevel.moleskinenote.pref";
		/**
		 * Ends with an underscore, like the KEY_CALIBRATE_ keys below, so it serves as a prefix
		 * that gets a suffix appended.
		 */
		String PREF_DOWNLOAD_ID = "download_id_";

		String KEY_LAST_ARTICLE = "last_article";
		String KEY_PEN_COLOR_INDEX = "pen_color_index";
		String KEY_PEN_SIZE = "pen_size";
		String KEY_PEN_COLOR = "pen_color";

		String KEY_SAVE_PENTIP_TYPE = "save_pentip_type";
		String KEY_EDIT_PEN_COLOR_INDEX = "edit_pen_color_index";
		String KEY_EDIT_PEN_SIZE = "edit_pen_size";
		String KEY_EDIT_HIGHLIGHT_SIZE = "edit_highlight_size";
		String KEY_EDIT_HIGHLIGHT_COLOR_INDEX = "edit_highlight_color_index";

		String KEY_COLORPICKER_HISTORY = "colorpicker_history";

		String KEY_SAMPLE_NOTEBOOK_PREPARED = "sample_notebook_prepared";
		String KEY_SHOW_PEN_MANAGER_GUIDE = "show_penmanager_guide";

		String KEY_SHOW_VO_CALIBRATION = "show_calibration_dialg";
		String KEY_SHOW_VO_NOHIGHLIGHT = "show_vo_no_highlight";
		String KEY_SHOW_MNOTE_ACCEPT_DIALOG = "show_mnote_accept_dialog";
		String KEY_SHOW_GD_GUIDE = "show_gd_guide";
		String KEY_SHOW_GD_GUIDE_APP_START = "show_gd_guide_app_start";
		String KEY_SHOW_OFFLINE_DATA_WILL_CLEAR = "show_offline_data_clear";
		String KEY_SHOW_ALARM_CHANGE_ALERT = "show_alarm_change_alert";

		String KEY_SHOW_EDIT_STOP_VOICE = "show_edit_stop_voice";
		String KEY_SHOW_EDIT_GUIDE_EDIT = "show_edit_guide_edit";
		String KEY_SHOW_EDIT_GUIDE_PAGE = "show_edit_guide_page";
		String KEY_SHOW_EDIT_GUIDE_APP = "show_edit_app";

		String KEY_NOTE_BACKGROUND_COPY_701 = "note_background_copy_701";
		String KEY_NOTE_BACKGROUND_COPY_702 = "note_background_copy_702";
		String KEY_NOTE_BACKGROUND_COPY_703 = "note_background_copy_703";
		String KEY_NOTE_BACKGROUND_COPY_704 = "note_background_copy_704";
		String KEY_NOTE_BACKGROUND_COPY_705 = "note_background_copy_705";
		String KEY_NOTE_BACKGROUND_COPY_706 = "note_background_copy_706";
		String KEY_NOTE_BACKGROUND_COPY_707 = "note_background_copy_707";
		String KEY_NOTE_BACKGROUND_COPY_708 = "note_background_copy_708";
		String KEY_NOTE_BACKGROUND_COPY_710 = "note_background_copy_710";
		/**
		 * This key's text carries an extra _2, unlike those for 701 to 710, so it does not read a
		 * value stored under note_background_copy_712.
		 */
		String KEY_NOTE_BACKGROUND_COPY_712 = "note_background_copy_712_2";

		String KEY_AUTO_POWER = "auto_power";
		String KEY_FORCE = "force";
		String KEY_FORCE_FSC = "force_fsc";
		String KEY_SOUND = "sound";
		String KEY_CONNECTED_DEVICE_NAME = "connected_device_name";
		String KEY_PEN_DEVICE_TYPE = "pen_device_type";
		String KEY_AUTO_CONNECT = "auto_connect";
		String KEY_AUTO_POWER_OFF = "auto_power_off";

		String KEY_FW_CHECK_TIME = "firmware_check_time";
		String KEY_FW_NEW_UPGRADE = "firmware_new_update";
		String KEY_OCR_ALLOW_LIST_JSON = "ocr_allow_list_json";
		String KEY_SIZE_FW = "size_firmware";
		String KEY_LOCATION_FW = "location_firmware";
		String KEY_LOCATION_COUNTRY_CODE = "location_country_code";
		String KEY_SERVER_FW = "server_firmware";
		String KEY_SERVER_FW_JSON = "server_firmware_json";
		String KEY_PEN_FW = "pen_firmware";
		String KEY_PEN_FW_PROTOCOL = "pen_firmware_protocol";
		String KEY_PEN_OCR_USER = "pen_ocr_user";
		String KEY_DOWNID_FW = "id_firmware";
		String KEY_PEN_PASSWORD = "pen_password";
		String KEY_NOTEBOOK_RESOURCE_INFO = "notebook_resource_info";

		String KEY_AUTOSAVE_GOOGLEDRIVE = "autosave_googledrive";
		String KEY_AUTOSAVE_ADOBE = "autosave_adobe";
		String KEY_AUTOSAVE_ONENOTE = "autosave_onenote";
		String KEY_AUTOSAVE_WIFI_ONLY = "autosave_wifi_only";
		String KEY_AUTOSAVE_LASTSAVE_TIME = "autosave_lastsave_time";
		String KEY_FRANKLIN_ALARM = "franklin_alarm";
		String KEY_FRANKLIN_USER = "franklin_user";
		String KEY_FRANKLIN_HOUR = "franklin_hour";
		String KEY_FRANKLIN_MIN = "franklin_min";
		String KEY_HWR_USING_LANGUAGE = "hwr_using_language";
		String KEY_HWR_SUPPORT_LANGUAGE = "hwr_support_language";

		String KEY_EMAIL_APP_PACKAGE = "email_app_packagename";

		String KEY_EMAIL_TO = "email_to";

		String KEY_EMAIL_CC = "email_cc";

		String KEY_REGISTERED_DEVICES = "registered_devices";
		/**
		 * The key text is just mac.
		 */
		String KEY_REGISTERED_MAC = "mac";

		String KEY_GOOGLEDRIVE_IS_USE = "googledrive_is_use";
		String KEY_GOOGLEDRIVE_WIFI_ONLY = "googledrive_wifi_only";
		String KEY_DATA_OPTIMIZE_DONE = "data_optimize_done";

		// google auth.
		String KEY_AUTH_GOOGLE = "auth_google";
		String KEY_AUTH_GOOGLE_CALENDAR = "auth_google_calendar";
		String KEY_AUTH_MS_OUTLOOK = "auth_ms_outlook";
		String KEY_DRIVE_ACCOUNT_NAME = "drive_account_name";
		String KEY_MS_ACCESS_TOKEN = "microsoft_access_token";

		// weather.
		String KEY_WEATHER_DEGREE = "weather_degree";
		String KEY_WEATHER_CODE = "weather_code";
		String KEY_WEATHER_ICON = "weather_icon";

		// archive search guide.
		String KEY_ARCHIVE_GUIDE_EXPOSED = "archive_guide_exposed";

		/**
		 * These three end with an underscore, so each is a prefix completed by appending a suffix,
		 * giving one stored entry per distinct suffix.
		 */
		String KEY_CALIBRATE_IS_DEFAULT = "calibrate_is_default_";
		String KEY_CALIBRATE_FACTOR = "calibrate_factor_";
		String KEY_CALIBRATE_CP = "calibrate_cp_";

		String KEY_MS_LOGIN = "microsoft_login";

		String KEY_PUSH_MSG = "push_msg";
		String KEY_PUSH_IS_READ = "push_is_read";
		String KEY_PUSH_IS_USE = "push_is_use";

		String KEY_CALENDAR_ACCOUNT_NAME = "calendar_account_name";

		String KEY_GOOGLE_AUTH_INIT = "google_auth_init";

		String KEY_EVERNOTE_LOGIN = "evernote_login";
		String KEY_EVERNOTE_USERNAME = "evernote_username";
		String KEY_EVERNOTE_SYNC = "evernote_sync";
		String KEY_EVERNOTE_SYNCTIME = "evernote_synctime";

		// ADOBE CC 관련 설정
		String KEY_SHARE_ADOBE_OPTION = "share_adobe_option";
		String KEY_SHARE_TRANSPARENT_BG = "share_bg_option";

		// 위치 정보
		String KEY_FULL_ADDRESS = "full_address";
		String KEY_LATITUDE = "latitude";
		String KEY_LONGITUDE = "longitude";
		String KEY_LOCALLITY = "locallity";
		/**
		 * Permission keys come in temp and denied pairs for three permissions: external storage,
		 * location and phone state.
		 */
		String KEY_PERMISSION_TEMP_EXTERNAL="external_permission_temp";
		String KEY_PERMISSION_DENIED_EXTERNAL="external_permission_denied";
		String KEY_PERMISSION_TEMP_LOCATION="location_permission_temp";
		String KEY_PERMISSION_DENIED_LOCATION="location_permission_denied";
		String KEY_PERMISSION_TEMP_PHONESTATE="phonestate_permission_temp";
		String KEY_PERMISSION_DENIED_PHONESTATE="phonestate_permission_denied";
	}

	interface History {

		String EXTRA_WITH_NOTIFY = "notify";

		/**
		 * Activity codes run from 0 to 6 with no gaps.
		 */
		int ACTIVITY_SHARE = 0x00;
		int ACTIVITY_MAIL = 0x01;
		int ACTIVITY_RECORD = 0x02;
		int ACTIVITY_WRITE = 0x03;
		int ACTIVITY_WRITE_SCHEDULE = 0x04;
		int ACTIVITY_RESERVATION = 0x05;
		int ACTIVITY_SYMBOL_MAIL = 0x06;
	}

	interface NoteSize {
		interface Three {
			/**
			 * Two width and height pairs, both taller than wide: Three is 74 by 106 and Four is 65
			 * by 89.
			 */
			int WIDTH = 74;
			int HEIGHT = 106;
		}

		interface Four {
			int WIDTH = 65;
			int HEIGHT = 89;
		}
	}
}
