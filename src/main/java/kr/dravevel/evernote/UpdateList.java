/*
 * Holds one update record: a DataType code plus the note and page ids it refers to.
 */
package kr.dravevel.evernote;

public class UpdateList
{
    /**
     * These codes go into DataType; 3 equals 1|2, so compare them as whole values, not as bits.
     */
    public static final int NoteTitle 		= 1;
	public static final int NoteNew 		= 2;
    public static final int NoteExist 		= 3;
    public static final int PageNew 		= 4;
    public static final int PageUpdate 		= 8;
    public static final int PageDelete 		= 15;
    public static final int MakingError 	= 31;
    public static final int UploadLimitFail = 32;

	int DataType;
	long noteId;
	long pageId;
	
	
	public void setUpdateContent(int _DataType, long _noteId ,long _pageId) {
		DataType = _DataType;
		noteId = _noteId;
		pageId = _pageId;
	}
	
}
