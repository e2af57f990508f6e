/*
 * Plain holder for one note or page to sync: a DataType constant for new or existing note, or new
 * or updated page, local note and page ids, and OneNote-side fields left unset by the constructor.
 */
package kr.dravevel.moleskinenote.one;

public class OneNoteContentInfo {

    public static final int NoteNew = 2;
    public static final int NoteExist = 3;
    public static final int PageNew = 4;
    public static final int PageUpdate = 8;

    int DataType;
    String bookTitle ="";
    long noteId;
    long pageId;
    long date_modified;
    String note_onenote_id;
    String page_onenote_id;

    public OneNoteContentInfo(int _DataType, long _noteId, long _pageId) {
        DataType =_DataType;
        noteId = _noteId;
        pageId  = _pageId;
    }
}
