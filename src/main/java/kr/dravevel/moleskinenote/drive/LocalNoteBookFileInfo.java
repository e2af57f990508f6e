/*
 * Holds one notebook's metadata, its preview and cover counters and progress numbers, and its
 * local data, preview and cover files for a Drive transfer.
 */
package kr.dravevel.moleskinenote.drive;

import java.util.ArrayList;

public class LocalNoteBookFileInfo {
	/**
	 * Kind codes for a notebook file: data, preview image or cover image.
	 */
	public static final int TYPE_NOTEBOOKFILE_DATA = 0;
	public static final int TYPE_NOTEBOOKFILE_PREVIEW = 1;
	public static final int TYPE_NOTEBOOKFILE_COVER = 2;
	public int pageCount = 0;
	public int audioCount = 0;
	public long noteId;
	public long createTime = 0;
	public long lastModifiedTime = 0;
	public int coverNumber = 0;
	public String title;
	public int noteType;
	public int processType = 0;
	public int countPreview = 0;
	public int processNumPreview = 0;
	public int countCover = 0;
	public int processNumCover = 0;

	public java.io.File dataBuffer;
	public ArrayList<java.io.File> previewBufferList = new ArrayList<java.io.File>();
	public ArrayList<java.io.File> coverBufferList = new ArrayList<java.io.File>();
	public String rawData;
	public String folderDriveId;

	/**
	 * The title starts as the id in decimal; for example, an id of 42 gives "42".
	 */
	public LocalNoteBookFileInfo(long id) {
		this.noteId = id;
		this.title = "" + noteId;
	}
}
