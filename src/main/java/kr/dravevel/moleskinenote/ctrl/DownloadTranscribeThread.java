/*
 * Polls the system DownloadManager on its own looper thread for every resource download id saved
 * in preferences, and reports each download's progress to a UI handler. run() creates
 * mThreadHandler, so the thread must be started before updateDownloadStatus() is called. Each poll
 * sends one DOWNLOAD_STATUS_UPDATED message per stored id, carrying a DownloadStatus, or a single
 * DOWNLOAD_STATUS_EMPTY message when no id is stored. interrupt() quits the looper so that run()
 * can return.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class DownloadTranscribeThread extends Thread {

	public static final int DOWNLOAD_STATUS_UPDATED = 1212;
	public static final int DOWNLOAD_STATUS_EMPTY = 1213;


	Context mContext;
	
	/**
	 * These fields are shared across the ids of one poll. When an id has no row, only
	 * downloadStatus is overwritten, so the byte counts still hold the previous id's values.
	 */
	private int downloaded_bytes 	= 0;
	private int total_bytes 		= 100;
	private int downloadStatus 		= 0;
	
	Handler mThreadHandler;
	Handler mUIHandler;
	
	DownloadManager mDownloadManager;
	
	/**
	 * A snapshot of one download, sent to the UI handler as Message.obj.
	 */
	public class DownloadStatus{
		public long downloadId;
		public int downloadStatus;
		public int downloaded_bytes;
		public int total_bytes;
	}
	
	public DownloadTranscribeThread(Context context, Handler uiHandler, DownloadManager downloadManager){
		mContext = context;
		mUIHandler = uiHandler;
		mDownloadManager = downloadManager;
	}
	   
	public void updateDownloadStatus(){
		// Dropping any pending poll first means that several quick calls add up to a single query
		// pass.
		mThreadHandler.removeMessages(0);
		mThreadHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Looper.loop ignores interrupts, so the looper is quit as well to let run() end.
	 */
	@Override
	public void interrupt() {
		super.interrupt();
		if(mThreadHandler != null)
			mThreadHandler.getLooper().quit();
	}

	public void run() {
		// The looper must be prepared before the Handler below is built, so that the handler binds
		// to this thread and its callback runs off the UI thread.
		Looper.prepare();

		mThreadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				ArrayList<Long> mDownloadIds = new ArrayList<Long>();
				HwrCore.ResourceType rType[] 		= HwrCore.ResourceType.values();
				
				// download id 수집
				for(int i=0; i<rType.length; i++){
					long id = PrefHelper.getInstance(mContext).getResourceDownloadID( rType[i] );
					
					// Ids of zero or less are treated as having no download and are skipped.
					if(id > 0l){
						mDownloadIds.add(id);
					}
				}
				
				int nid = mDownloadIds.size();
				
				if(nid == 0){
					sendMessageNoDownloadItems();
					
				}else{
					for(int i=0; i<nid; i++){
						DownloadManager.Query query = new DownloadManager.Query();
						long Id = mDownloadIds.get(i).longValue();
								
						if(Id != -1){
							Cursor c = null;
							try {
								query.setFilterById( Id );
			
								c = mDownloadManager.query(query);
			
								// A missing row, for example a download that has been removed, is
								// reported as STATUS_FAILED.
								if (c != null && c.getCount()>0 && c.moveToFirst()) {
									downloaded_bytes 	= c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
									total_bytes 		= c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
									downloadStatus 		= c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
								}else{
									downloadStatus 		= DownloadManager.STATUS_FAILED;
								}
								
								// 메시지 전송
								Message m   = mUIHandler.obtainMessage(DOWNLOAD_STATUS_UPDATED);
								m.what 		= DOWNLOAD_STATUS_UPDATED;
								DownloadStatus ds = new DownloadStatus();
								ds.downloadId 	   	= mDownloadIds.get(i).longValue();
								ds.downloadStatus 	= downloadStatus;
								ds.downloaded_bytes = downloaded_bytes;
								ds.total_bytes 		= total_bytes;
								
								m.obj = ds;
								mUIHandler.sendMessage(m);
								
							} finally {
							    // The cursor is closed even if building or sending the message
							    // throws.
							    if (c != null) {
							        c.close();
							    }
							}
						}
					}
				}
				return true;
			}
		});
		
		// Blocks here, handling poll requests, until interrupt() quits the looper.
		Looper.loop();
	}
	
	private void sendMessageNoDownloadItems() {
		Message m   = mUIHandler.obtainMessage(DOWNLOAD_STATUS_EMPTY);
		m.what 		= DOWNLOAD_STATUS_EMPTY;
		
		mUIHandler.sendMessage(m);
	}

}
