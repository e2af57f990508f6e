package kr.dravevel.moleskinenote.ctrl;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import kr.dravevel.moleskinenote.util.PrefHelper;

public class DownloadFirmThread extends Thread
{

	Context mContext;

	DownloadManager mDownloadManager;

	// DownloadManager에서 해당 Download에 대한 상태를 받아 오기 위해 사용됨.
	private int downloaded_bytes = 0;
	private int downloadStatus = 0;
	
	// DownloadManager.STAUS db에서 받는 downloadStatus 스레드 핸들러, 
	// db를 읽어 downloadStatus DownloadManager.STATUS 설정여부를 받아 옴.
	Handler mThreadHandler;
	
	// UI Thread Handler (downloadStatus 상태를 UI에 반영하기 위함)
	Handler mUIHandler;
	
	/*
	 * DownloadStatus Class
	 * UI Handler에서 next firm download 상태를 받아 와 사용하기 위해
	 * 필요한 정보를 토대로 class를 생성함
	 * 
	 * třída vytvořena proto, aby UIHandler se mohl tázat
	 * na stavy  next firmware download
	 */
	public class DownloadStatus
	{
		public int downloadStatus;
		public int downloaded_bytes;
		
		public DownloadStatus()
		{
		}
		
	}
	
	// 생성자: 파라메터로 사용될 Context, UIHandler, DownloadManager를 받음.
	// konstruktor: získat Context, UIHandler,  DownloadManager
	public DownloadFirmThread( Context context, Handler uiHandler, DownloadManager downloadManager)
	{
		super();
		
		this.mContext = context;
		this.mUIHandler = uiHandler;
		this.mDownloadManager = downloadManager;
	}
	
	// 다운로드 상태 업데이트 요청
	public void updateDownloadStatus()
	{
		mThreadHandler.removeMessages(0);
		mThreadHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void run()
	{
		Looper.prepare();
		mThreadHandler = new Handler(new Handler.Callback()
		{	
			@Override
			public boolean handleMessage(Message msg)
			{
				long mDownloadId = PrefHelper.getInstance(mContext).getDownloadID_FW();
				DownloadManager.Query query = new DownloadManager.Query();
				Cursor cursor = null;
				if (mDownloadId != -1)
				{
					try
					{
						query.setFilterById(mDownloadId);
						cursor = mDownloadManager.query(query);
						cursor.moveToFirst();
						
						downloaded_bytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						
						cursor.close();
						
						Message m = mUIHandler.obtainMessage(1313);
						
						m.what = 1313;
						DownloadStatus ds = new DownloadStatus();
						ds.downloadStatus = downloadStatus;
						ds.downloaded_bytes = downloaded_bytes;
						m.obj = ds;
						mUIHandler.sendMessage(m);
						
					}
					catch (CursorIndexOutOfBoundsException e)
					{
						return true;
					}
					finally
					{
						if (cursor != null)
						{
							cursor.close();
						}
					}
				}
				return true;
			}
		});
		Looper.loop();
	}
	
}
