/*
 * Renames one Drive item, identified by the folderDriveId of a DriveNoteBookFileInfo, by sending a
 * patch that carries only the new title. Both listener callbacks are called directly from
 * doInBackground, so they run on the worker thread, not the UI thread.
 */
package kr.dravevel.moleskinenote.drive;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;

public class AsyncRenameDrive extends AsyncTask<Void, Integer, Void>
{
	DriveNoteBookFileInfo fileInfo;
	String renameTitle = "";
	AsyncDriveListener mListener = null;
	GoogleApiClient mGClient = null;
	Bundle para;
	int listenerType;
	Drive service;

	public AsyncRenameDrive(int type, AsyncDriveListener listener, Drive drive, DriveNoteBookFileInfo fileinfo, String rename, Bundle para) {
		mListener = listener;
		this.service = drive;
		this.para = para;
		this.fileInfo = fileinfo;
		renameTitle = rename;
		listenerType = type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			File mFile = new File();
			mFile.setTitle(renameTitle);
			// A patch sends only the fields set on mFile, so the folder's other metadata is left
			// as it was.
			Drive.Files.Patch patch = service.files().patch(fileInfo.folderDriveId, mFile);
			// 필드값으로 정보를 선택 함
			patch.setFields("title");
			// The returned file is not read. Success is reported as soon as execute returns.
			File updatefile = patch.execute();

			mListener.onComplete(listenerType, para, -1, null);
		} catch (IOException e) {
			e.printStackTrace();
			mListener.onError(listenerType, para, -1, e.getMessage());
		}
		return null;
	}
}
