/*
 * Records what failed while handling one notebook's Drive data. It keeps a data failure flag, a
 * missing data file flag, and one failure flag per preview and per cover image. The notebook id,
 * title and Drive folder id identify the notebook.
 */
package kr.dravevel.moleskinenote.drive;

public class FailReport {
	public String notebookId = "";
	public String title = "";
	public boolean dataFail = false;
	public boolean dataFileNotFound = false;

	public boolean [] previewFailArray = null;
	public boolean [] coverFailArray = null;

	public String folderDriveId;
	private int previewCount;
	private int coverCount;

	public FailReport(String notebookId,String folderDriveId,String title,int previewCount,int coverCount) {
		this.notebookId = notebookId;
		this.folderDriveId = folderDriveId;
		this.previewCount = previewCount;
		this.coverCount = coverCount;
		this.title = title;
		this.dataFail = false;
		this.dataFileNotFound = false;
		// A count of zero or less leaves the array null rather than empty, so readers must check
		// for null before indexing; otherwise each slot starts false.
		if (this.previewCount > 0) {
			previewFailArray = new boolean[this.previewCount];
			for (int i = 0; i < previewFailArray.length; i++) {
				previewFailArray[i] = false;
			}
		}
		if (this.coverCount > 0) {
			coverFailArray = new boolean[this.coverCount];
			for (int i = 0; i < coverFailArray.length; i++) {
				coverFailArray[i] = false;
			}
		}
	}
}
