/*
 * Downloads zip backups from Google Drive folders one at a time and restores each into the local
 * note store on a background thread. For each entry it looks in the entry's folder for a zip that
 * is not trashed and downloads the first match to a timestamped temp file. It then passes that
 * file to RestoreCtrl.restore and deletes it. A FailReport is created for every entry before the
 * loop; the FailReport at the same index records failure flags and the restored notebook id. The
 * shared count indexes both lists and also feeds the percentage math inside the download and
 * restore callbacks.
 */
package kr.dravevel.moleskinenote.drive;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.backup.RestoreCtrl;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.sdk.util.NLog;

public class AsyncDownloadDrive extends AsyncTask<Void, Integer,Void> {

	/**
	 * Index-aligned with list; each report starts with no failure flags, and onComplete hands the
	 * filled list to the listener.
	 */
	ArrayList<FailReport> failReportList=new ArrayList<FailReport>();
	AsyncDriveListener mListener = null;

	GoogleApiClient mGClient = null;
	Drive.Files.List mRequest;
	Drive service;
	Bundle para;
	ArrayList<DriveNoteBookFileInfo> list;
	/**
	 * Index of the entry being processed; the download and restore callbacks read it to place
	 * their progress within the overall percentage.
	 */
	int count = 0;
	Context mContext;
	Long targetId=null;
	int total = 0;
	volatile boolean cancel=false;
	boolean restoreFail=false;
	int listenerType = -1;
	boolean isActivate=false;
	public AsyncDownloadDrive(int type, AsyncDriveListener listener, Drive s,
							  ArrayList<DriveNoteBookFileInfo> list, Long target, Context context, Bundle para,
							  boolean isActivate) {
		mListener = listener;
		service = s;
		this.para = para;
		this.list = list;
		targetId = target;
		mContext = context;
		listenerType = type;
		this.isActivate=isActivate;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mListener.onProgress(listenerType, values[0]);
	}

	@Override
	protected Void doInBackground(Void... params) {
		total = list.size();


		for(DriveNoteBookFileInfo info : list)
		{
			FailReport failInfo = new FailReport("",info.folderDriveId, info.title,0,0);

			failReportList.add(failInfo);
		}
		// Every path through the body ends with ++count, so each entry is handled exactly once
		// even after a failure or a cancel.
		while(count < list.size()) {

			// After cancel, the remaining entries are marked as failed without any Drive request.
			if(cancel)
			{
				failReportList.get(count).dataFail=true;
				++count;
				continue;
			}

			String folderId = list.get(count).folderDriveId;

			NLog.d("AsyncImageDownloadDrive folderId: " + folderId);
			StringBuilder sb = new StringBuilder();


			// For folder id X this builds: 'X' in parents and trashed=false and (mimeType =
			// 'application/zip').
			sb.append("'").append( folderId ).append("' in parents");

			// NOT trashed
			sb.append(" and ").append("trashed").append("=false");
			sb.append(" and (").append("mimeType")
					.append(" = '").append("application/zip").append("'").append(")");

			String zipName=null;
			long zipLength=0;
			boolean ioError=false;
			try {
				mRequest = service.files().list();
				mRequest.setQ(sb.toString());


				FileList fileList = mRequest.execute();
				List<File> listTemp = fileList.getItems();

				// Only the first zip on the first result page is used; its size drives the
				// chunking below.
				if(listTemp.size()>0)
				{
					zipLength = listTemp.get(0).getFileSize();
					zipName = listTemp.get(0).getId();
				}

				mRequest.setPageToken(null);
			}
			catch (IOException e) {
				ioError=true;
				e.printStackTrace();
			}


			// A missing zip with no IO error is flagged dataFileNotFound, which separates "no
			// backup in folder" from "query failed".
			if(zipName==null)
			{
				failReportList.get(count).dataFail=true;

				if(!ioError)
					failReportList.get(count).dataFileNotFound=true;

				++count;
				// Counts as the entry's full share: after the 2nd of 4 entries this publishes
				// 2*100/4 = 50.
				publishProgress(count * 100 / total);
				continue;
			}



			java.io.File tempFolder=new java.io.File(Constants.TEMP_FOLDER_RESTORE);

			if(!tempFolder.exists())
				tempFolder.mkdirs();

			// The millisecond timestamp gives each download its own file name inside the restore
			// temp folder.
			java.io.File tempfile=new java.io.File(Constants.TEMP_FOLDER_RESTORE+System.currentTimeMillis() +".zip");
			FileOutputStream fos=null;
			try {
				fos = new FileOutputStream(tempfile);
				Drive.Files.Get dfile=service.files().get(zipName);

				NLog.d("AsyncImageDownloadDrive Download is Start!");

				// Files over 100000 bytes download in about ten chunks, capped at 32 MiB:
				// 5,000,000 bytes gives 500,000-byte chunks. Smaller files keep the downloader's
				// default chunk size.
				if(zipLength > 100000)
				{
					long chunkSize=zipLength/10;
					if(chunkSize > 1024*1024*32)
					{
						chunkSize = 1024 * 1024* 32;
					}


					dfile.getMediaHttpDownloader().setChunkSize((int) chunkSize);
				}

				dfile.getMediaHttpDownloader().setProgressListener(new MediaHttpDownloaderProgressListener() {
					@Override
					public void progressChanged(MediaHttpDownloader downloader) throws IOException {
						NLog.d("AsyncDownloadDrive Download State=" + downloader.getDownloadState());
						switch(downloader.getDownloadState()){
							case MEDIA_IN_PROGRESS:
								// The download fills the first half of this entry's share: with
								// total 4, count 1 and progress 0.5, this gives 25 + (int)(50/4)/2
								// = 25 + 6 = 31.
								publishProgress(count*100/total + (int)(100 * downloader.getProgress() / total)/2);
								if(cancel)
								{
									// Throwing aborts executeMediaAndDownloadTo, so the catch
									// below deletes the partial file and marks the entry failed.
									throw new IOException();
								}
								NLog.d("AsyncDownloadDrive Download PROGRESS" + downloader.getProgress());
								break;
							case MEDIA_COMPLETE:
								NLog.d("AsyncDownloadDrive Download is complete!");
								break;
						}
					}
				});


				dfile.executeMediaAndDownloadTo(fos);


			} catch (Exception e) {
				e.printStackTrace();
				if(fos!=null) try { fos.close(); } catch (Exception e2) { }
				if(tempfile.exists())
					tempfile.delete();
				failReportList.get(count).dataFail = true;
				++count;

				continue;
			}
			finally {
				if(fos!=null) try { fos.close(); } catch (Exception e2) { }
			}


			// A cancel that arrived after the download finished still discards the file instead of
			// restoring it.
			if(cancel)
			{
				if(tempfile.exists())
					tempfile.delete();

				failReportList.get(count).dataFail = true;
				++count;
				continue;
			}


			// Reset for each entry because the restore listener sets this field and it would
			// otherwise carry over from the previous entry.
			restoreFail=false;
			NLog.d("[Restore/AsyncDownloadDrive] getArchiveFiles : " + tempfile.getName());

			// A null or negative target is normalized to -1 before it is passed to restore.
			if(targetId==null||targetId<0)
				targetId=-1L;

			RestoreCtrl.IRestoreAsyncTaskListener listener=new RestoreCtrl.IRestoreAsyncTaskListener()
			{
				@Override
				public void onStart() {
					NLog.d("[BackupRestore/RestoreBackupAsyncTask] onStart");
				}

				@Override
				public boolean onUpdateProgress(int step,  int count1, int total1) {
					NLog.d("[BackupRestore/RestoreBackupAsyncTask] onUpdateProgress("+step+","+count1+","+total1+")");

					// The restore fills the second half: step 6 counts as zero, and each later
					// step adds a fifth. With total 2, count 0, step 8, count1 1 and total1 2: 0 +
					// 25 + ((200/5 + 100/2/5)/2)/2 = 25 + 12 = 37.
					publishProgress(count*100/total +(100/total)/2+((step-6)*100/5 + count1*100/total1/5)/total/2 );
					// Returns true on every call; cancel is checked only between entries and
					// during the download.
					return true;
				}

				@Override
				public void onExceptionOccurred(Exception e) {
					NLog.e("[BackupRestore/RestoreBackupAsyncTask] onExceptionOccurred()",e);
					restoreFail=true;

				}

				@Override
				public void onFinished(long notebookId) {
					// Stores the restored notebook's id as a string on the current entry's report.
					failReportList.get(count).notebookId=""+notebookId;
					NLog.d("[BackupRestore/RestoreBackupAsyncTask] onFinished()");
				}

			};

			RestoreCtrl.getInstance().restore( mContext, tempfile, list.get(count).title,targetId,listener,isActivate);

			if(tempfile.exists())
				tempfile.delete();


			// A failed restore moves to the next entry without publishing progress.
			if(restoreFail) {
				failReportList.get(count).dataFail = true;
				++count;
				continue;
			}
			++count;
			publishProgress(count * 100 / total);





		}

		return null;
	}



	@Override
	protected void onPostExecute(Void aVoid)
	{
		super.onPostExecute(aVoid);
		// Runs on the UI thread after the loop; notifying these three URIs lets observers of
		// notebooks, pages and archives reload before the reports are delivered.
		ContentResolver cr = mContext.getContentResolver();
		cr.notifyChange(NoteStore.Notebooks.getContentUri(), null);
		cr.notifyChange(NoteStore.Pages.getContentUri(), null);
		cr.notifyChange(NoteStore.Archives.getContentUri(), null);
		mListener.onComplete(listenerType, para, -1, failReportList);
	}

	public  void cancel()
	{
		cancel = true;
	}

	/**
	 * Returns the content stream for the file's download URL, or null when the URL is empty or the
	 * request throws; the caller must close the stream.
	 */
	private InputStream downloadFile( File file) {
		if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
			try {
				HttpResponse resp =
						service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl()))
								.execute();

				return resp.getContent();
			} catch (IOException e) {
				// An error occurred.
				e.printStackTrace();
				return null;
			}
		} else {
			// The file doesn't have any content stored on Drive.
			return null;
		}
	}


}
