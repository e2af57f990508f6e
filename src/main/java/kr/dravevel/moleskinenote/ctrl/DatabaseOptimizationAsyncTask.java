/*
 * Runs three database updates in fixed order on the writable database in the background, holding a
 * wake lock meanwhile, and shows progress in an optional dialog and an optional listener. Each
 * update's progress callback publishes (type, milestone, max), which onProgressUpdate passes on
 * the UI thread to the listener and the dialog. onPostExecute releases the wake lock, notifies
 * content observers of the notebook, archive and page URIs, dismisses the dialog and signals
 * completion. The listener is held weakly, so once it is garbage collected it receives no further
 * callbacks.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.DatabaseUpdates;
import kr.dravevel.moleskinenote.provider.NoteProvider;
import kr.dravevel.moleskinenote.provider.NoteSQLiteHelper;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.sdk.util.NLog;

public class DatabaseOptimizationAsyncTask extends AsyncTask<Integer, Integer, Void> {
	
	public static final int DB_OPTIMIZE_STROKE = 1;
	public static final int DB_OPTIMIZE_AUDIO = 2;
	public static final int DB_OPTIMIZE_DIGITAL_NOTE = 3;
	
	/**
	 * Weak so the task does not keep the listener alive; stays null when no listener was passed.
	 */
	private WeakReference<OnDatabaseOptimizationListener> mListenerRef = null;
	
	private Context		mContext;
	private ProgressDialog mDlg;
	private PowerManager   mPm;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Only when true does onPreExecute create mDlg; otherwise mDlg stays null and only the
	 * listener sees progress.
	 */
	private boolean 	   mUseDefaultProgress = false;
	
	/**
	 * 
	 * Database Async(백그라운드) 구성
	 * 
	 * @param context
	 * @param listener
	 * @param isShowProgressDialog
	 */
	public DatabaseOptimizationAsyncTask( Context context, OnDatabaseOptimizationListener listener, boolean isShowProgressDialog) {
		mContext = context;
		mUseDefaultProgress = isShowProgressDialog;
		if( listener != null )
			mListenerRef = new WeakReference<DatabaseOptimizationAsyncTask.OnDatabaseOptimizationListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mUseDefaultProgress){
		
			// 프로그레스 다이얼로그를 위한 초기화
			mDlg = new ProgressDialog(mContext);
			mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDlg.setTitle(mContext.getResources().getString(R.string.d_db_title));
			mDlg.setMessage(mContext.getResources().getString(R.string.d_db_loading_preparing));
			mDlg.setCancelable(false);
			// Null hides the numeric count text under the bar.
			mDlg.setProgressNumberFormat(null);
			mDlg.show();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Released here on the UI thread after all three updates have returned.
		if( mWakeLock.isHeld() )
			mWakeLock.release();
		
		// 완료 후, DB에서 리로드 하기 위해 DB변경이 있음을 알림 (Notebooks, Archives, Pages)
		notifyDBChanges();
		if( mDlg != null ) {
			mDlg.dismiss();
			mDlg = null;
		}
		
		// 완료 이벤트 호출
		if (mListenerRef != null) {
    		OnDatabaseOptimizationListener listener = mListenerRef.get();
    		if (listener != null) {
    			listener.onDatabaseOptimizationComplete();
    		}
    	}
	}

	@Override
	protected Void doInBackground(Integer... params) {
		
		long ts = System.currentTimeMillis();
		NLog.d("[DatabaseOptimizationAsyncTask] asyncTask doInBackground start");
		
		NoteSQLiteHelper dbHelper = NoteProvider.getDBHelper();
		// Throwing here ends the task before the wake lock is taken or any update runs.
		if (dbHelper == null) 
			throw new NullPointerException("DB Helper is null");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// CPU절전상태에서 앱이 off 되는 현상 방지용
		mPm = (PowerManager)mContext.getSystemService("power");
		// Acquired only after the database is open and held until onPostExecute.
		mWakeLock = mPm.newWakeLock(0x00000006 , "hard_WakeAlways");
		mWakeLock.acquire();
		
		//  ===> 여기부터 실제 DB 구조 변경 작업
		
		// 1.06 이전버전의 Stroke DB변경
		DatabaseUpdates.updateDatabaseUnder106(db, new DatabaseUpdates.IDatabaseUpdateProgress() {
			@Override
			public boolean onProgress(int milestone, int max) {
				// These three values arrive in onProgressUpdate as values[0], values[1] and
				// values[2].
				publishProgress(DB_OPTIMIZE_STROKE, milestone, max);
				return true;
			}
		});
		
		// 1.07 이전버전의 Audio DB변경
		DatabaseUpdates.updateDatabaseUnder107(mContext, db, new DatabaseUpdates.IDatabaseUpdateProgress() {
			@Override
			public boolean onProgress(int milestone, int max) {
				publishProgress(DB_OPTIMIZE_AUDIO, milestone, max);
				return true;
			}
		});
		
		// 1.08 이전버전의 Digital Notebook DB변경
		DatabaseUpdates.updateDatabaseUnder108(db, new DatabaseUpdates.IDatabaseUpdateProgress() {
			@Override
			public boolean onProgress(int milestone, int max) {
				publishProgress(DB_OPTIMIZE_DIGITAL_NOTE, milestone, max);
				return true;
			}
		});
		
		// ===> 여기까지 실제 업데이트 작업
		
		NLog.d("[DatabaseOptimizationAsyncTask] asyncTask doInBackground COMPLETE (ellapsed " + (System.currentTimeMillis() - ts) + " ms)");
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the DB_OPTIMIZE_ type, values[1] the milestone and values[2] the max.
		updateProgressDialog(values[0], values[1], values[2]);
	}
	
	// Notebooks, Archives, Pages 의 DB 변경을 알림
	private void notifyDBChanges() {
		
		// Observers registered on these three URIs are told to reload after the updates.
		ContentResolver res = mContext.getContentResolver();
		res.notifyChange(NoteStore.Notebooks.getContentUri(), null);
		res.notifyChange(NoteStore.Archives.getContentUri(), null);
		res.notifyChange(NoteStore.Pages.getContentUri(), null);
	}

	// 다이얼로그 업데이트를 위해 이곳에 UI 루틴이 필요함
	private void updateProgressDialog(int type, int milestone, int max) {
		
		// onDBOptimizationListener Update
		if (mListenerRef != null) {
    		OnDatabaseOptimizationListener listener = mListenerRef.get();
    		if (listener != null) {
    			listener.onProgress(type, milestone, max);
    		}
    	}
		
		// Dialog Update
		if( mDlg == null || !mDlg.isShowing() ) return;
		
		mDlg.setProgress( milestone );
		mDlg.setMax(max);
		
		// The type picks the dialog message; an unknown type falls back to the title string.
		if(type == DB_OPTIMIZE_STROKE){
			mDlg.setMessage(mContext.getResources().getString(R.string.d_db_loading_1));
		}else if(type == DB_OPTIMIZE_AUDIO){
			mDlg.setMessage(mContext.getResources().getString(R.string.d_db_loading_2));
		}else if(type == DB_OPTIMIZE_DIGITAL_NOTE){
			mDlg.setMessage(mContext.getResources().getString(R.string.d_db_loading_3));
		}else{
			mDlg.setMessage(mContext.getResources().getString(R.string.d_db_title));
		}
	}
	
	/**
	 * DatabaseOptimizationAsyncTask 클라이언트에서 Task에 대한 이벤트를 받는 리스너 클래스
	 */
	public interface OnDatabaseOptimizationListener {
		/**
		 * 프로그래스 업데이트시 호출
		 * @param type DatabaseOptimizationAsyncTask.DB_ 중 하나
		 * @param milestone
		 * @param max
		 */
		public void onProgress(int type, int milestone, int max);
		/**
		 * 전체적인 DB작업이 끝난 이후 call back
		 */
		public void onDatabaseOptimizationComplete();
	}
}
