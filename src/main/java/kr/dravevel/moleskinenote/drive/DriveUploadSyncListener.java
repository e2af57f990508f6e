/*
 * Callback that UploadDriveTask fires when an upload pass ends.
 */
package kr.dravevel.moleskinenote.drive;

public interface DriveUploadSyncListener{
	void onSyncComplete();
}
