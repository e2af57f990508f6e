/*
 * Outcome of the auth step; the two-argument form carries one pending page.
 */
package kr.dravevel.moleskinenote.drive;

public interface UploadDriveAuthListener{
	void onSuccess(int noteId,int pageNumber);
	void onSuccess();
	void onFail();
}
