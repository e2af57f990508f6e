/*
 * Downloads one note package as a zip over HTTP, unpacks it in a temp folder, copies its cover,
 * nproj and background images into internal storage, and then may rename the matching notebook
 * record using the title parsed from the nproj. doInBackground runs download, unzip and
 * copyInternalStorage in that order, and each step runs only if the one before it succeeded.
 * Progress goes out as broadcasts: 0 to 97 during the transfer, 98 after download and 99 after
 * unzip. A failing step calls sendBrFail, which broadcasts failure or cancel and removes this
 * note's key from NoteChecker's shared downloadQue, while onPostExecute removes the key and
 * broadcasts completion only on success. The volatile cancel flag links setCancel, which can run
 * on another thread, to the worker's read loop.
 */
package kr.dravevel.moleskinenote.noteserver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.moleskinenote.util.ZipUtils;
import kr.dravevel.sdk.util.NLog;

public class AsyncNoteDownload extends AsyncTask<Void, Integer, Void> {

	/**
	 * Minimum milliseconds between progress broadcasts in the read loop; chunks read sooner are
	 * still written but not announced.
	 */
	private static final long BR_INTERVAL = 100;

	private static final String EXTENTION_BACK_IMAGE = ".jpg";
	private static final String EXTENTION_COVER = ".png";

	private static final String EXTENTION_NPROJ = ".nproj";
	
	/**
	 * Volatile because setCancel runs on a thread other than the worker; the read loop checks it
	 * after each read, and sendBrFail checks it to choose the cancel state.
	 */
	volatile boolean m_bDownloadCancel = false;

	String url = "";

	Context mContext = null;

	int note_id;

	/**
	 * Set in doInBackground from the copy result and cleared by sendBrFail; onPostExecute reads it
	 * on the UI thread once doInBackground has returned.
	 */
	boolean success = false;

	String zipFileName;
	String zipFolderName;

	String noteBoookName;
	
	public AsyncNoteDownload(Context c, String url, int note_id, String notebook_name){
		NLog.d("AsyncNoteDownload");
		this.url = url;
		mContext = c;
		this.note_id = note_id;
		// Temp names come from the note id, so for note 5 the package is "5.zip" and it unpacks
		// into folder "5" under TEMP_FOLDER_NOTESERVER.
		zipFileName = note_id + ".zip";
		zipFolderName = note_id + "";
		
		noteBoookName = notebook_name;
	}

	/**
	 * The loop stops after writing its current chunk; download then deletes the partial file and
	 * returns false, so the failure broadcast carries the cancel state.
	 */
	public void setCancel(){
		m_bDownloadCancel = true;
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		NLog.d("AsyncNoteDownload onPostExecute=" + success);
		if(success){
			// Locks the queue object itself, as sendBrFail does; failure paths have already
			// removed the key there.
			synchronized (NoteChecker.getInstance(mContext).downloadQue) {
				String key = note_id + "";
				NoteChecker.getInstance(mContext).downloadQue.remove(key);
			}

			sendBrProcessPercent(100);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		if(download(url)){
			sendBrProcessPercent(98);
			if(unzip()){
				sendBrProcessPercent(99);
				// Assigns success inside the condition, so success is true only when all three
				// steps have passed.
				if(success = copyInternalStorage()){
					// 정상적으로 복사되어온 후 정상적으로 데이터베이스 처리가 되었는지 확인해야하는 부분
					long notebookid_history = NoteStore.Notebooks.getActiveNotebookId(mContext, note_id, false, false);
					if(notebookid_history != -1) {
						NNNotebook notebook_history = NoteStore.Notebooks.getNote(mContext.getContentResolver(),
								notebookid_history);
						// Only a notebook whose stored name starts with "Unknown" is renamed; if
						// the title is already taken, a numbered variant of it is used instead.
						if(notebook_history.name.startsWith("Unknown")) {
							String note_title = PageSizeProvider.getInstance().getNoteTitle(note_id);
							if(NoteStore.Notebooks.isNotebookNameExists(mContext.getContentResolver(), note_title)) {
								note_title = NoteStore.Notebooks.createNotebookNameWithNumbering(mContext.getContentResolver(), note_title);
							}
							NoteStore.Notebooks.updateNotebookName(mContext.getContentResolver(), notebookid_history, note_title);

							// History rows are looked up by the old name and rewritten with the
							// new one, so they follow the rename.
							ContentValues c = new ContentValues();
							c.put("notebook_name", note_title);
							NoteStore.History.updateHistory(mContext.getContentResolver(), notebookid_history, notebook_history.name, c);
						}
					}
				}else{
					// 파일 복사 실패
					sendBrFail();
				}
			}else{
				// 파일 해체 실패
				sendBrFail();
			}
		}else{
			// 다운로드 실패
			sendBrFail();
		}

		//문제가 생기던 아니던 zip 으로 다운받은 파일 및폴더는 지운다.
		removeZipFolder();

		return null;
	}

	/**
	 * A value of 100 sends a distinct state with no percent extra, and any other value sends the
	 * in-progress state with the percent; 98 and 99 are sent from the worker thread and 100 from
	 * onPostExecute.
	 */
	private void sendBrProcessPercent(int percent){

		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", note_id);

		NLog.d("AsyncNoteDownload sendBrProcessPercent" + percent);
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_notename", noteBoookName);

		if(percent == 100){
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", 3);
		}else{
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", 2);
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_percent", percent);
		}

		mContext.sendBroadcast(i);
	}

	/**
	 * Besides broadcasting, clears success and frees the queue key, because onPostExecute removes
	 * the key only on success.
	 */
	private void sendBrFail(){

		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", note_id);
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_notename", noteBoookName);
		if(m_bDownloadCancel)
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", 5);
		else
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", 4);

		mContext.sendBroadcast(i);

		success = false;
		
		synchronized (NoteChecker.getInstance(mContext).downloadQue) {
			String key = note_id + "";
			NoteChecker.getInstance(mContext).downloadQue.remove(key);
		}
	}

	//return true if it was successful, otherwise false
	private boolean download(String url){
		HttpURLConnection con = null;

		InputStream is = null;
		BufferedInputStream bis = null;

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		byte[] pBuffer = new byte[1024];

		long filesize = 0;
		long prevTime = 0;

		File destFile = null;
		try{

			URL down_url = null;
			try {
				// Assigns to the parameter, which shadows the field; spaces become %20 first, and
				// '%' is in the allowed set of Uri.encode, so those escapes are not encoded a
				// second time.
				url = url.replace(" ", "%20");
				String    encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
				down_url = new URL(encodedUrl);
			}  catch (MalformedURLException e)
			{
				e.printStackTrace();
			}

			NLog.d("AsyncNoteDownload url=" + url.toString());
			con = (HttpURLConnection) down_url.openConnection();
			con.setRequestMethod("GET");

			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);

			con.setDoInput(true);
			con.connect();

			// Any response code other than 200 returns false before the temp folder or file is
			// touched.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

				File folder = new File(Constants.TEMP_FOLDER_NOTESERVER);
				if(!folder.exists()) {
					folder.mkdirs();
				}

				destFile = new File(Constants.TEMP_FOLDER_NOTESERVER + zipFileName);
				if(destFile.exists())
					destFile.delete();

				is = con.getInputStream();
				bis = new BufferedInputStream(is);
				fos = new FileOutputStream(destFile);
				bos = new BufferedOutputStream(fos);

				int nLength;
				long currTime = 0;

				// getContentLength gives -1 when the server sends no length.
				long contentLength = con.getContentLength();
				
				while ((nLength = bis.read(pBuffer)) != -1 && !m_bDownloadCancel) {
					bos.write(pBuffer, 0, nLength);

					filesize += nLength;

					currTime = System.currentTimeMillis();

					// prevTime starts at 0, so the first chunk always produces a broadcast.
					if ((currTime - prevTime) <= BR_INTERVAL)
						continue;

					prevTime = currTime;

					Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
					i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", note_id);
					i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_notename", noteBoookName);
					i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", 2);

					int percent = 0;
					// an unknown length (-1) leaves the percentage at 0
					if(contentLength > 0)
						percent = (int)((long)97 * filesize / contentLength);
					
					// Capped at 97, which leaves 98 to 100 for the later stages.
					if(percent >= 97)
						percent = 97;
					
					NLog.d("download percent=" + percent + "contentLength=" + "" + contentLength + "" + "filesize=" + "" + filesize);
					
					i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.download_percent", percent);

					mContext.sendBroadcast(i);

				}
				bos.flush();

				NLog.d("download filesize=" + "" + filesize + "" + "contentLength=" + "" + contentLength + "" + "destFile" + destFile.length());

				// On cancel the partial zip is deleted so unzip never sees it.
				if(m_bDownloadCancel){
					
					if(destFile != null && destFile.exists())
						destFile.delete();
					
					return false;
				}else
					return true;
			} else {
				return false;
			}

		} catch (Exception e) {

			// Any exception, including a connection or write error, deletes the partial file and
			// reports failure.
			if(destFile != null && destFile.exists())
				destFile.delete();

			return false;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception ex) {
			}
			try {
				if (bis != null) bis.close();
			} catch (Exception ex) {
			}

			try {
				if (fos != null) fos.close();
			} catch (Exception ex) {
			}
			try {
				if (bos != null) bos.close();
			} catch (Exception ex) {
			}

			try {
				if (con != null) con.disconnect();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Empties the target folder of its direct entries, or replaces a plain file of that name with
	 * a folder, then unpacks with ZipUtils; it returns true only when ZipUtils returns a non-null
	 * result, and false when it throws IOException.
	 */
	private boolean unzip(){

		boolean bUnzip = false;
		
		File zipFile 						= new File(Constants.TEMP_FOLDER_NOTESERVER + zipFileName);
		File targetDirectory 				= new File(Constants.TEMP_FOLDER_NOTESERVER + zipFolderName);

		if(targetDirectory.exists()){
			if(targetDirectory.isDirectory()){
				File[] subFiles = targetDirectory.listFiles();
				for(File sub : subFiles){
					sub.delete();
				}
			}else{
				targetDirectory.delete();
				targetDirectory.mkdirs();
			}
		}else{
			targetDirectory.mkdirs();
		}
		
		File result = null;
		try {
			result = ZipUtils.unzip(zipFile.getAbsolutePath(), targetDirectory.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(result != null)
			return true;
		else
			return bUnzip;
	}

	/**
	 * Files directly inside the folder are deleted first, because File.delete cannot remove a
	 * directory that still has entries.
	 */
	private void removeZipFolder(){

		File targetFolder 				= new File(Constants.TEMP_FOLDER_NOTESERVER + zipFolderName);

		if(targetFolder.exists()){
			File[] files = targetFolder.listFiles();
			for(File f : files){
				f.delete();
			}

			targetFolder.delete();
		}

		File zipFile 						= new File(Constants.TEMP_FOLDER_NOTESERVER + zipFileName);
		if(zipFile.exists())
			zipFile.delete();
	}

	/**
	 * 유니팩한 파일을 가져와서 내부 저장소에 복사
	 *
	 * @return - 정상적으로 복사가 되었는지 여부
	 */
	private boolean copyInternalStorage(){

		boolean bCover 	= false;
		boolean bNproj 	= false;
		boolean bImage 	= false;
		boolean bImageFail 	= false;
		boolean bTotal 	= false;

		File unzippedFolder 		= new File(Constants.TEMP_FOLDER_NOTESERVER + zipFolderName);

		File[] files = unzippedFolder.listFiles();

		// An empty folder leaves bTotal false.
		if(files.length != 0){
			for(File f : files){

				if(f.getName().toLowerCase().endsWith(EXTENTION_COVER)){
					bCover = FileUtils.copyFileInternalStorage(mContext, f, NoteChecker.getInstance(mContext).getFileName(2, note_id));
				}else if(f.getName().toLowerCase().endsWith(EXTENTION_NPROJ)){
					bNproj = FileUtils.copyFileInternalStorage(mContext, f, NoteChecker.getInstance(mContext).getFileName(0, note_id));
					PageSizeProvider.getInstance().parseBySAX(FileUtils.getInputStreamInternal(mContext, NoteChecker.getInstance(mContext).getFileName(0, note_id)));
				}else if(f.getName().toLowerCase().endsWith(EXTENTION_BACK_IMAGE)){
					bImage = FileUtils.copyFileInternalStorage(mContext, f, f.getName());
					// bImage holds only the last image's result, so bImageFail collects a failure
					// from any image.
					bImageFail |= !bImage;
				}
			}

			// All three kinds must be present and copied; a zip with a cover and an nproj but no
			// .jpg returns false.
			bTotal = bCover & bNproj & bImage & !bImageFail;
		}
		
		return bTotal;
	}
}
