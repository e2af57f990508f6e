/*
 * Fetches, on a background thread, every folder directly under the root folder ID on Google Drive
 * that is not in the trash, then builds a DriveNoteBookFileInfo from each folder's custom
 * properties. All listing pages are gathered first, then each folder is parsed, and only entries
 * with a positive notebook size are kept. A listing failure sets bError and calls onError from the
 * worker thread. onPostExecute hands the list to onComplete on the UI thread only when bError is
 * still false. The type and Bundle given to the constructor are passed back unchanged in every
 * callback.
 */
package kr.dravevel.moleskinenote.drive;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Property;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.sdk.util.NLog;

public class AsyncListDrive extends AsyncTask<Void, Integer, Void>
{
	String rootId;
	AsyncDriveListener mListener = null;
	GoogleApiClient mGClient = null;
	Bundle para;
	int listenerType;
	boolean bError = false;
	Drive service = null;
	/**
	 * Filled only by doInBackground and read only by onPostExecute, which AsyncTask runs
	 * afterwards.
	 */
	private ArrayList<DriveNoteBookFileInfo> list = new ArrayList<DriveNoteBookFileInfo>();
	private Drive.Files.List mRequest;

	public AsyncListDrive(int type, AsyncDriveListener listener, Drive drive, String rootId, Bundle para) {
		mListener = listener;
		this.service = drive;
		this.para = para;
		this.rootId = rootId;
		listenerType = type;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<File> result = new ArrayList<File>();
		try {
			mRequest = service.files().list();

			String folderID = rootId;
			// The query limits results to direct children of rootId that are folders and not
			// trashed, so plain files under the root are never listed.
			mRequest.setQ("'" + folderID + "' in parents" + " and trashed=false" + " and (mimeType='application/vnd.google-apps.folder')");

			// 커스텀 폴더를 읽는다
			do
			{
				// Each execute fetches one page, and its next-page token is set on the same
				// request. A null token ends the loop after the last page.
				FileList files = mRequest.execute();
				result.addAll(files.getItems());
				String nextToken = files.getNextPageToken();
				mRequest.setPageToken(nextToken);
				if (nextToken == null) {
					break;
				}
			} while (true);

		} catch (IOException e) {
			e.printStackTrace();
			// bError must be set before returning so that onPostExecute does not also call
			// onComplete. This onError call runs on the worker thread.
			bError = true;
			mListener.onError(listenerType, para, -1, e.getMessage());
			return null;
		}

		// sub folder를 읽는다
		for (File file : result) {
			DriveNoteBookFileInfo info = new DriveNoteBookFileInfo();
			info.title = file.getTitle();
			NLog.d("AsyncListDrive file.getTitle()=" + file.getTitle());

			List<Property> properties = file.getProperties();
			// Outside super-user mode, a folder without properties is skipped because none of its
			// notebook fields can be read.
			if (Constant.GoogleDriveSuperUserMode == false && properties == null) {
				NLog.d("AsyncListDrive file.getTitle()=" + file.getTitle() + "properties == null");
				continue;
			}

			// In super-user mode such a folder is kept with zeroed fields and a size of 1, just
			// enough to pass the notebookFileSize > 0 check below.
			if((Constant.GoogleDriveSuperUserMode == true) && properties == null)
			{
				info.pageCount = 0;
				info.audioCount = 0;
				info.lastModifiedTime = 0;
				info.createTime = 0;
				info.noteType = 0;
				info.rawData = "0";
				info.notebookFileSize = 1;
			}
			else
			{
				// An unparseable value falls back to the starting value of its branch: 0 for
				// counts and times, -1 for noteType and archiveFileSize. Unknown keys are ignored.
				for (Property it : properties) {
					if (it.getKey().equals("numberOfpages")) {
						int value = 0;
						try {
							value = Integer.parseInt(it.getValue());
						} catch (Exception e) {
						}
						info.pageCount = value;
					} else if (it.getKey().equals("numberOfvms")) {
						int value = 0;
						try {
							value = Integer.parseInt(it.getValue());
						} catch (Exception e) {
						}
						info.audioCount = value;
					} else if (it.getKey().equals("dateCreated")) {
						long value = 0;
						try {
							value = Long.parseLong(it.getValue());
						} catch (Exception e) {
						}
						info.createTime = value;
					} else if (it.getKey().equals("dateModified")) {
						long value = 0;
						try {
							value = Long.parseLong(it.getValue());
						} catch (Exception e) {
						}
						info.lastModifiedTime = value;
					} else if (it.getKey().equals("noteType")) {
						int value = -1;
						try {
							value = Integer.parseInt(it.getValue());
						} catch (Exception e) {
						}

						// Values of 90000 or more encode noteType 0 plus extra data: 90012 gives
						// noteType 0 and rawData "12". A value of -1 (unparseable or literal)
						// gives rawData "-1", and any other value is the noteType itself with
						// empty rawData.
						if (value >= 90000) {
							info.noteType = 0;
							info.rawData = "" + (value - 90000);
						} else if (value == -1) {
							info.noteType = 0;
							info.rawData = "-1";
						} else {
							info.noteType = value;
							info.rawData = "";
						}
						NLog.d("AsyncListDrive : driveNoteBookFileInfo.noteType=" + info.noteType + "driveNoteBookFileInfo.rawData" + info.rawData);

					} else if (it.getKey().equals("archiveFileSize")) {
						long value = -1;
						try {
							value = Long.parseLong(it.getValue());
						} catch (Exception e) {
						}
						// An unparseable size stores -1, so the size check below drops the folder.
						info.notebookFileSize = value;
					}
					NLog.d("AsyncListDrive : property.getKey()=" + it.getKey() + "property.getValue()" + it.getValue());
				}
			}
			NLog.d("AsyncListDrive : driveNoteBookFileInfo.notebookFileSize=" + info.notebookFileSize);

			// zip파일의 사이즈가 0이면 추가를 하지 않는다.(zip파일이 업로드 되지 않은것으로 간주)
			if(info.notebookFileSize > 0)
			{
				// Only kept entries get their Drive ID, which AsyncRenameDrive later patches as
				// folderDriveId.
				info.folderDriveId = file.getId();
				list.add(info);
			}
			
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void nVoid) {
		super.onPostExecute(nVoid);
		// Skipped after a listing error because onError was already delivered from doInBackground.
		if (bError == false) {
			mListener.onComplete(listenerType, para, -1, list);
		}
	}

}
