/*
 * Rebuilds one notebook from an extracted backup directory. NoteInfo.xml supplies the notebook
 * row, and each *.page_store directory under Data holds a page.data file that becomes one page row
 * plus a bulk insert of stroke rows. Each page's directory name is recorded against its new page
 * id in the map from the constructor; RestoreAudioTask resolves pageId attributes through a map of
 * this shape. The binary reader walks a little-endian buffer in a fixed, version-dependent order
 * and packs each stroke's float dots into 16-byte entries. If anything fails after the notebook
 * row exists, execute deletes that notebook.
 */
package kr.dravevel.moleskinenote.backup.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import kr.dravevel.moleskinenote.backup.BackupTask;
import kr.dravevel.moleskinenote.backup.IBackupTaskListener;
import kr.dravevel.moleskinenote.backup.exceptions.CanceledException;
import kr.dravevel.moleskinenote.backup.exceptions.DbStoredException;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.sdk.util.NLog;

import org.xmlpull.v1.XmlPullParserException;

public class RestoreNoteTask extends BackupTask<Object, Long> {

	public static final int TASK_ID = 7;
	/**
	 * Set as soon as the notebook row is inserted, so execute can delete a partly restored
	 * notebook when a later step throws.
	 */
	private long notebookId = -1L;
	private File mTargetDir;
	private HashMap<String, Long> mPageMap;
	private String mCustomNoteName;
	/**
	 * Passed to the name-collision check in insertNote.
	 */
	private long mTargetId = -1L;

	public RestoreNoteTask(Context context, IBackupTaskListener callback, File targetDir, HashMap<String, Long> map, String customNoteName, long targetId) {
		super(context, callback);
		mTargetDir = targetDir;
		mPageMap = map;
		mCustomNoteName = customNoteName;
		mTargetId = targetId;
	}

	@Override
	public Long execute(Object... objects) throws Exception {
		NLog.d("[BackupRestore/RestoreNoteTask] execute");
		
		Long ret = null;
		try {
			ret = restoreNotebook(mContext, mTargetDir, mCustomNoteName);
		} catch (Exception e) {
			if (notebookId > 0) {
				NoteStore.Notebooks.deleteNote(mContext, notebookId);
			}
			throw e;
		}
		return ret;
	}	
	
	@Override
	public int getTaskId() {return TASK_ID;}

	
	private long  restoreNotebook(Context context, File rootDir, String customNoteName) throws FileNotFoundException, IOException, XmlPullParserException, CanceledException, DbStoredException {
		
		// Note info
		File infoFile = new File(rootDir, "NoteInfo.xml");
		if(!infoFile.exists() || !infoFile.isFile()) throw new FileNotFoundException();
		NotebookInfo nbInfo = new NotebookInfo();
		nbInfo.load(infoFile);
		
		// Note insert
		notebookId = -1;
		// A non-empty custom name replaces the title read from NoteInfo.xml.
		if (customNoteName != null && !customNoteName.equals("")) nbInfo.notebookTitle = customNoteName;
		
		Uri result = insertNote(context, nbInfo);
		if (result != null) {
			// The new id is the last segment of the returned URI, e.g. a URI ending in /42 gives
			// 42.
			notebookId = Long.valueOf(result.getLastPathSegment());
		}
		if (notebookId <= 0) {
			throw new DbStoredException();
		}
		
		// Page data
		File notebookDir = new File(rootDir, "Data");
		// A backup without a Data folder, or with no page stores in it, still yields an empty
		// notebook rather than an error.
		if(!notebookDir.exists()) return notebookId;
		File[] pageList = notebookDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase(Locale.getDefault()).endsWith(".page_store");
			}
		});
		
		if(pageList == null || pageList.length <= 0) return notebookId;

		// Any positive notebook type counts as a real note; pages of a real note get a copy date
		// of 0 instead of their modification time.
		boolean isRealNote = (nbInfo.notebookType > 0);
		for (int i=0 ; i<pageList.length ; i++) {
			File file = pageList[i];
			// Only directories are restored, but progress advances for every match, so it always
			// reaches pageList.length.
			if(file.isDirectory()) restorePage(context.getContentResolver(), notebookId, file, isRealNote);
			notifyProgress(i+1, pageList.length);
		}
		
		return notebookId;
	}
	
	/**
	 * return page data file in specified directory
	 */
	public static File getPageDataFile(File pageDir) {
		return new File(pageDir, "page.data");
	}
	
	public void restorePage(ContentResolver res, long notebookId, File pageDir, boolean isRealNote) throws FileNotFoundException, IOException, DbStoredException {
		File pageDataFile = getPageDataFile(pageDir);
		// The directory name minus .page_store must parse as an integer, e.g. 12.page_store gives
		// sequence 12 and map key "12"; any other name throws NumberFormatException.
		int pageSeqNumber = Integer.parseInt(pageDir.getName().replace(".page_store", ""));
		String pageUuid = pageDir.getName().replace(".page_store", "");
		
		FileInputStream fis = null;
		FileChannel channel = null;
		try {
			fis = new FileInputStream(pageDataFile);
			channel = fis.getChannel();
			long fileSize = channel.size();
			// The file is read whole into one heap buffer, and ByteBuffer.allocate can only be
			// sized up to Integer.MAX_VALUE.
			if (fileSize > Integer.MAX_VALUE) {
				throw new IOException("Page data file too large: " + fileSize);
			}
			ByteBuffer buf = ByteBuffer.allocate((int) fileSize);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			channel.read(buf);
			buf.flip();
			
			byte[] pageIndicator = new byte[3];
			buf.get(pageIndicator);
			// The first three bytes must be the characters n, e and o; anything else is rejected
			// with IOException.
			if (pageIndicator[0] != 'n' || pageIndicator[1] != 'e' || pageIndicator[2] != 'o') {
				throw new IOException();
			} 

			// After the marker comes an int version; from version 2 it is followed by an int
			// notebook type and an int page number, which replaces the directory's sequence
			// number. Then come float width, float height, a long original page id, a long
			// modified time and one layer-count byte, with the strokes immediately after.
			int version = buf.getInt();
			int notebookType = 0;
			int pageNumber = pageSeqNumber;
			if (version >= 2) {
				notebookType = buf.getInt();
				pageNumber = buf.getInt();
			}
			float width = buf.getFloat();
			float height = buf.getFloat();
			// The larger side scales the normalized coordinates of files older than version 4.
			float maxSize = Math.max(width, height);
			
			long originPageId = buf.getLong();
			long modifiedTS = buf.getLong();
			byte layerCount = buf.get();
			
			long pageId = -1L;
			Uri result = insertPage(res, notebookId, notebookType, pageNumber,  isRealNote ? 0:modifiedTS, modifiedTS) ;
			if (result != null) {
				pageId = Long.valueOf(result.getLastPathSegment());
				// Records the page under its directory name so that audio metadata can later be
				// linked to the new page id.
				mPageMap.put(pageUuid, pageId);
			}
			
			if (pageId <= 0) throw new DbStoredException();
			NLog.d("[BackupRestore/RestoreNoteTask] notebookType("+notebookType+"), pn("+pageNumber+"), pageId("+pageId+"), width: "+width+", height: "+height);

			// stroke db insertion
			ArrayList<ContentValues> valueArray = getStrokeContentValues(buf, maxSize, pageId, version);
			ContentValues[] values = valueArray.toArray(new ContentValues[]{});
			res.bulkInsert(NoteStore.Strokes.getContentUri(), values);
		} finally {
			if (channel != null) channel.close();
			if (fis != null) fis.close();
		}		
	}
	
	/**
	 * Reads an int stroke count and then that many strokes, leaving the buffer just past the last
	 * one; each drawn stroke becomes one ContentValues row, and voice-memo strokes add no row.
	 */
	private ArrayList<ContentValues> getStrokeContentValues(ByteBuffer buf, float maxSize, long pageId, int version) {
		int strokeCount = buf.getInt();
		NLog.d("[BackupRestore/RestoreNoteTask] pageId("+pageId+") stroke count: "+strokeCount);
		
		ArrayList<ContentValues> valueArray = new ArrayList<ContentValues>();
		for(int i = 0; i < strokeCount; i++) 
		{	
			byte st = buf.get();
			// audio stroke
			if(st == 1 ) {
				Log.d("backup", "Skip Voice Memo bytes");
				
				int curPos = buf.position();
				int newPos = curPos + 8 
									+ 60 
									+ 1
									+ 4
									+ 30 
									+ 4;
				
				buf.position(newPos);

			} else {
				int color = buf.getInt();
				byte thickness = ThicknessConverter.restoreBackupValue(buf.get());
				
				int dotCount = buf.getInt();
				long startTS = buf.getLong();
				// each stored dot takes 13 bytes (x, y, pressure as floats and a time diff byte)
				if (dotCount < 0 || dotCount > buf.remaining() / 13 || dotCount > Integer.MAX_VALUE / 16 - 2) {
					// The 13-byte bound rejects counts that the remaining data cannot hold, and
					// the Integer.MAX_VALUE / 16 - 2 bound keeps (dotCount + 2) * 16 from
					// overflowing an int.
					throw new RuntimeException("Invalid Stroke Dot Count " + "strokeIndex: " + i + ", dots: " + dotCount);
				}
			
				ContentValues value = new ContentValues();
				value.put("color", color);
				value.put("thickness", (int) thickness);
				value.put("page_id", pageId);
				value.put("start", startTS);
	
				
				int allocSize = 0;
				boolean isFullSize = false;
				// 16 bytes per dot, with room for 2 extra end dots on short strokes
				if (dotCount <= 998) {
					// Up to 998 dots, the buffer has room for dotCount + 2 entries, because the
					// final point can take three entries; e.g. 10 dots allocate 192 bytes. Longer
					// strokes get exactly dotCount * 16 bytes and use mark and reset to overwrite
					// the tail instead.
					allocSize = (dotCount + 2) * 16;
				} else {
					isFullSize = true;
					allocSize = dotCount * 16;
				}
				if (allocSize < 0) {
					Log.e("backup", "ByteBuffer alloc size: "+allocSize+"(0x"+Integer.toHexString(allocSize)+"), strokeIndex: "+i+", dots: "+dotCount);
				}
				ByteBuffer dotBuff = ByteBuffer.allocate(allocSize);
				
				// The values of dot dotCount - 3 are kept to decide whether the final dot repeats
				// them; with fewer than three dots they stay 0.
				float prevX = 0, prevY = 0, prevPressure = 0;
				for(int j = 0; j < dotCount; j++) 
				{
					float srcX = buf.getFloat();
					float srcY = buf.getFloat(); 
					if (version < 4) {
						srcX *= maxSize;
						srcY *= maxSize;
					}
					
					float pressure = buf.getFloat(); 
					
					int diff = buf.get() & 0x00ff;
					// Each dot's time is an unsigned byte offset from the previous dot, e.g. start
					// 1000 with diffs 5 and 250 gives 1005 and then 1255; startTS ends as the last
					// dot's time and fills the end column.
					long ts = startTS + diff;
					startTS = ts;
					
					if(j == 0) {
						// pen down
						dotBuff.put((byte) 17);
						
					} else if(j == dotCount - 3) {
						// For long strokes, the position before this dot is marked so the final
						// dot can overwrite this entry and the next one.
						if (isFullSize) dotBuff.mark();
						prevX = srcX;
						prevY = srcY;
						prevPressure = pressure;						
						dotBuff.put((byte) 18);
					} else if(j == dotCount - 1) {
						// When the last dot differs from dot dotCount - 3, it is written twice
						// with tag 18 before the pen-up entry with tag 20, giving three entries
						// for the final point; when it matches, only the pen-up entry follows.
						if (!(prevX == srcX && prevY == srcY && prevPressure == pressure)) {
							// Rewinding to the mark drops the entries for dots dotCount - 3 and
							// dotCount - 2, so the three final entries still fit in dotCount * 16
							// bytes.
							if (isFullSize) dotBuff.reset();
							dotBuff.put((byte) 18);
							
							int x = (int)srcX;
							int y = (int)srcY;
							int fx = (int)((srcX - x) * 100);
							int fy = (int)((srcY - y) * 100);
							dotBuff.putShort((short) x);
							dotBuff.putShort((short) y);
							dotBuff.put((byte) fx);
							dotBuff.put((byte) fy);
							
							byte force = (byte) (255 * pressure);
							dotBuff.put(force);
							dotBuff.putLong(ts);
							
							dotBuff.put((byte) 18);
							dotBuff.putShort((short) x);
							dotBuff.putShort((short) y);
							dotBuff.put((byte) fx);
							dotBuff.put((byte) fy);
							
							dotBuff.put(force);
							dotBuff.putLong(ts);
						}
						
						// pen up
						dotBuff.put((byte) 20);
					} else {
						dotBuff.put((byte) 18);
					}
					
					// Every entry is 16 bytes: a tag byte, short x, short y, a byte each for the
					// hundredths of x and y, a force byte and a long time. For example, x 12.345
					// stores 12 and 34, and pressure 0.5 stores force 127.
					int x = (int)srcX;
					int y = (int)srcY;
					int fx = (int)((srcX - x) * 100);
					int fy = (int)((srcY - y) * 100);
					dotBuff.putShort((short) x);
					dotBuff.putShort((short) y);
					dotBuff.put((byte) fx);
					dotBuff.put((byte) fy);
					
					byte force = (byte) (255 * pressure);
					dotBuff.put(force);
					dotBuff.putLong(ts);
				}
				
				value.put("end", startTS);
				// Only the written part of the buffer is stored, so room left unused for end
				// entries is dropped.
				byte[] dotCoppy = Arrays.copyOfRange(dotBuff.array(), 0, dotBuff.position());
				value.put("dots", dotCoppy);

				
				if (version >= 3) {

					int currentPos = 0;
					// From version 3 each stroke ends with a length byte followed by that many
					// extra bytes. The length must be at least the table entry for the file's
					// version, and every version above 5 uses entry 5.
					int extraDataLength = buf.get();
					int maxLength = 0;
					if(version > 5)
					{
						maxLength = Constants.BACKUP_EXTRADATA_LENGTH[5];
					}
					else
					{
						maxLength = Constants.BACKUP_EXTRADATA_LENGTH[version];
					}
					if(extraDataLength < maxLength)
					{
						throw new RuntimeException(
								"Unknown Stroke Extra Data Length Error " + "Page Ver: "+version+",ExtraDataLength : " + extraDataLength);
					
					}
					
					if (version >= 3) {
						byte penType = buf.get();
						// currentPos counts the extra bytes already consumed so the rest can be
						// skipped; e.g. a length of 4 in a version 5 file reads the pen type and
						// stroke version, then skips 2 bytes.
						currentPos ++;
						
						if (version >= 5) {
							byte strokeVer = buf.get();
							currentPos ++;
							// A stroke version of 1 shifts the pen type by 100, e.g. pen type 2 is
							// stored as 102.
							if (strokeVer == 1) penType += 100;
						}
						value.put("type", penType);
					}
					if (extraDataLength - currentPos > 0) {
						int curPos = buf.position();
						int newPos = curPos + extraDataLength - currentPos;
						buf.position(newPos);
					}
				}
				
				valueArray.add(value);
			}
		}
		return valueArray;
	}
	
	private final Uri insertPage(ContentResolver res, long notebookId, int notebookType, int pageNumber, long copiedDate, long modifiedDate) {
		ContentValues values = new ContentValues();
		values.put("page_number", pageNumber);
		values.put("notebook_type", notebookType);
		values.put("notebook_id", notebookId);
		values.put("date_copy", copiedDate);
		values.put("date_edit", modifiedDate);

		// The page URI carries the query parameter nonotify=1, and date_copy is whatever
		// restoreNotebook chose (0 for real notes).
		Uri uri = NoteStore.Pages.getContentUri().buildUpon().appendQueryParameter("nonotify", "1").build();
		return res.insert(uri, values);
	}

	private final Uri insertNote(Context context, NotebookInfo nbInfo) {
		ContentResolver res = context.getContentResolver();
		String cover = "";
		// For notebook type 0 with a positive digital note type, the cover is that type minus one
		// as text, e.g. 3 gives "2"; otherwise it starts empty.
		if (nbInfo.notebookType == 0
				&& nbInfo.digitalNoteType > 0) {
			cover += nbInfo.digitalNoteType - 1;
		}
		
		// 백업의 표지가 있는경우, Default 폴더에 백업 표지 사본을 저장하고 그 경로를 가져옴
		if (nbInfo.digitalNoteCoverFile != null) {
			// A backed-up cover file overrides that value. The timestamp prefix gives each restore
			// its own copy, and the stored cover becomes the copy's absolute path.
			String rFileName = System.currentTimeMillis() + "_" + nbInfo.digitalNoteCover;
			File tFile = new File(getDefaultCoverDir(), rFileName);
			FileUtils.copyFile(nbInfo.digitalNoteCoverFile, tFile);
			cover = tFile.getAbsolutePath();
		}

		// 복원 하는 노트의 이름이 중복되는 경우 체크
		if(NoteStore.Notebooks.isNotebookNameExists(res, nbInfo.notebookTitle, mTargetId))
		{
			// A title that already exists (checked with mTargetId passed along) is replaced by a
			// numbered variant from the store.
			nbInfo.notebookTitle = NoteStore.Notebooks.createNotebookNameWithNumbering(context.getContentResolver(), nbInfo.notebookTitle);
		}

		ContentValues values = new ContentValues();
		values.put("_type", nbInfo.notebookType);
		values.put("_name", nbInfo.notebookTitle);
		values.put("date_created", nbInfo.createdDate);
		values.put("date_modified", nbInfo.modifiedDate);
		// date_archived is set to the restore time, and seal_activated starts at 0.
		values.put("date_archived", System.currentTimeMillis());
		values.put("cover", cover);
		values.put("seal_activated", 0);

		Uri uri = NoteStore.Notebooks.getContentUri();
		return res.insert(uri, values);
	}

}
