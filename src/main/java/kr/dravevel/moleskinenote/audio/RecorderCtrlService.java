/*
 * Records microphone audio in a background service, using MediaRecorder to write AAC in an MPEG-4
 * temp file, and shows a status-bar notification with a stop button. onStartCommand reads the page
 * and notebook ids, then calls startRec. stopRec is reached from the notification's stop
 * broadcast, from onDestroy, or from the default uncaught-exception handler installed in onCreate.
 * While recording, a worker thread posts a message every 300 ms, and mHandler answers it by
 * broadcasting the recorder's peak amplitude. After stopping, another thread attaches the finished
 * file as a voice memo to each page in the file's time range and adds a history entry for each.
 */
package kr.dravevel.moleskinenote.audio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.sdk.util.NLog;

public class RecorderCtrlService extends Service {
	private static final String TAG = "NeoNote/RecorderCtrl";
	/**
	 * Output file of the current recording, set in startRec and handed to stopRec's
	 * post-processing thread.
	 */
	private File mRecordingFile = null;
	private boolean stopFlage = false;
	/**
	 * Start time in millis, used as the file-name prefix and sent as AUDIO_STATUS in every
	 * amplitude broadcast; stopRec broadcasts -1 in its place.
	 */
	private long m_startTime = -1;
	private long m_notebookId;
	private long m_pageDBId;  // 녹음을 시작시 페이지 값을 저장하여 속해있는 페이지들의 관련정보를 가져옴
	private int startID;
	private RecordAudio recordTask;

	BroadcastReceiver stopbuttonBroadcastReceiver=null;
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    /**
     * Stops and releases the recorder and cancels the notification before passing the exception on
     * to the default handler saved in onCreate.
     */
    class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler{
    	public void uncaughtException(Thread thread, Throwable ex) {
    		NLog.d("onTerminate");
			stopRec();
	        // we rethrow the exception to the next exception handler
	        mUncaughtExceptionHandler.uncaughtException(thread, ex);
	     }
    }

	/**
	 * Shared by startNotification and stopNotification so that cancel removes the same
	 * notification that notify posted.
	 */
	private final int Noti_ID = 157;

	/**
	 * Reads raw PCM from AudioRecord and appends each sample to mRecordingFile as a two-byte
	 * short. It sums the absolute sample values of each read as the amplitude, so samples 100, -50
	 * and 20 broadcast 170.
	 */
	private class RecordAudio extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			isRecording = true;
			try {
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(mRecordingFile, true)));
				
				int bufferSize = AudioRecord.getMinBufferSize(AudioSetting.FREQUENCY, AudioSetting.CHANNEL_CONTIGURATION, AudioSetting.AUDIO_ENCODING);
				
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioSetting.FREQUENCY, AudioSetting.CHANNEL_CONTIGURATION, AudioSetting.AUDIO_ENCODING, bufferSize);

				short[] buffer = new short[bufferSize];
				audioRecord.startRecording();
				int amp = 0;
				while (isRecording) {
					int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);

					amp = 0;
					// Only the count returned by read is written; a negative error result skips
					// the loop and broadcasts an amplitude of 0.
					for (int i = 0; i < bufferReadResult; i++) {
						dos.writeShort(buffer[i]);
						amp += Math.abs((int)buffer[i]);
					}
					
					Intent mIntent = new Intent(AudioSetting.AUDIO_AMP);
					mIntent.putExtra("amplitude", amp);
					sendBroadcast(mIntent);
				}
				audioRecord.stop();
				dos.close();
			} catch (Throwable t) {

				NLog.d(TAG, "NeoNote/RecorderCtrl Audio recoding Error");
			}
			return null;
		}

    	@Override
        protected void onPostExecute(Void result) {
			NLog.d(TAG, "NeoNote/RecorderCtrl record Tast End");
        }
	}

	/**
	 * The RecordAudio loop keeps reading for as long as this stays true.
	 */
	public static boolean isRecording = false;

	public void startRec() {
		// A non-null recorder means a recording is in progress, so a repeated start command is
		// ignored.
		if(recorder==null){
			m_startTime = System.currentTimeMillis();
			String fileName = String.valueOf(m_startTime);
			File file = FileCtrl.getAudioFile(getApplicationContext());
			try
			{
				// createTempFile puts random digits between the prefix and the suffix, so two
				// starts in the same millisecond still get distinct files.
				mRecordingFile = File.createTempFile(fileName + "_", ".m4a", file);
			}
			catch (IOException e)
			{
				throw new RuntimeException("Couldn't create file on SD card", e);
			}

			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(mRecordingFile.getAbsolutePath());
			try {
				// A failed prepare is only logged; the start call below then fails and takes the
				// failure path.
				recorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			boolean chkOtherRecoder = false;
			try{
				recorder.start();
			}catch(IllegalStateException e){
				e.printStackTrace();
				chkOtherRecoder = true;

				Intent intent = new Intent(AudioSetting.AUDIO_ACTION_RECORD_FAIL);
				sendBroadcast(intent);

				recorder.release();
				recorder = null;
			}


			if(!chkOtherRecoder){

				NLog.d(TAG, "NeoNote/RecorderCtrlStart REC");
	    		startNotification();

	    		NLog.d(TAG, "NeoNote/RecorderCtrl "+mRecordingFile.getAbsolutePath());
	    		NLog.d(TAG, "NeoNote/RecorderCtrl "+m_pageDBId);

	    		// threadOn is shared with stopRec, which clears it to end this polling loop.
	    		threadOn = true;
	    		thread = new Thread(new Runnable(){
					@Override
					public void run() {
						 while (threadOn) {   // while문을 돌면서 main 쓰레드에 반복적으로 메시지를 보내게 된다.
		                        try {
		                            Message msg = Message.obtain();
		                            msg.what = 0;
		                            mHandler.sendMessage(msg);
		                            thread.sleep(300);
		                       } catch(InterruptedException e) {
		                    	   e.printStackTrace();
		                        }
		                  }
					}

	    		});
	    		thread.start();
				}

		}
	}

	public void stopRec() {

		// Cleared before the null check so that the polling thread stops even when no recorder
		// exists.
		threadOn = false;
		if(recorder!=null){
			try{
				// MediaRecorder.stop throws if no valid data was captured; it is caught so that
				// release still runs.
				recorder.stop();
			}catch(RuntimeException e){
				e.printStackTrace();
			}

			recorder.release();
			recorder = null;



			//방송으로 AudioSetting 에 녹음 종료 알림
			Intent intent = new Intent(AudioSetting.AUDIO_ACTION);
			intent.putExtra("AUDIO_STATUS", (long)-1);
			// The broadcast is sticky, so receivers registered later still receive the "not
			// recording" status of -1.
			sendStickyBroadcast(intent);
			NLog.d(TAG, "NeoNote/RecorderCtrlStop REC");
			stopNotification();


			// A final local is captured because the next startRec replaces mRecordingFile,
			// possibly before this thread reads it.
			final File recordedFile = mRecordingFile;
			Thread thread = new Thread(new Runnable(){
					public void run(){
	
						//우선은 애초에 페이지를 찾아서 VM 과 연결시키고 전체적인 파일에 대한 정보는 페이지 단위로 쪼개야한다.
						long [] time = FileCtrl.getTime(recordedFile,getApplicationContext());
						ArrayList<Long> tmp_Vmemo = new ArrayList<Long>();
						//얘두 시간 가지고 오면 될 것 같다.
						ArrayList<Long> allPageDBId  = NoteStore.Pages.getPageIdsInRange(getContentResolver(), time[0], time[1]);
						// The page current at start always gets the memo, and the contains check
						// keeps it from being added twice.
						if(!allPageDBId.contains(m_pageDBId)){
							allPageDBId.add(m_pageDBId);
						}
						// For each page this adds a voice-memo row, then loads the page and its
						// notebook to get the notebook name and page number for the history entry.
						for(int i = 0; i < allPageDBId.size(); i++){
							boolean vmemoid = NoteStore.VoiceMemos.addVoiceMemo(getContentResolver(), recordedFile.getAbsolutePath(), allPageDBId.get(i));
							NNPage mpage = NoteStore.Pages.getPage(getContentResolver(), allPageDBId.get(i), false);
							NNNotebook mNote = NoteStore.Notebooks.getNote(getContentResolver(), mpage.notebook_id);
							int [] pagenumber = new int [1];
					    	pagenumber[0] = mpage.page_number;
	
					    	// The duration is the difference of the two values returned by
					    	// getTime, narrowed to int.
					    	String recordTime = FileCtrl.secToTimeFormat((int) (time[1] - time[0]));
							NoteStore.History.addRecordHistory(RecorderCtrlService.this, mNote.name, pagenumber, allPageDBId.get(i), mpage.notebook_id, recordTime);
					    	
						}
	
	
					}
				});
			thread.start();

		}
    }

	/**
	 * 녹음 중 상태바 알림 설정
	 */
	@SuppressLint("NewApi")
	private void startNotification(){

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Tapping the notification broadcasts the page-rendering action with the notebook and page
		// ids from the start command.
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.rendering_page_start");
		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_id", m_notebookId);
		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.page_id", m_pageDBId);
		PendingIntent pIntent = PendingIntent.getBroadcast(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.drawable.ic_notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	icon = R.drawable.ic_notification_silhouette_40px;
        }
		Notification.Builder b = new Notification.Builder(this)
		.setSmallIcon(icon)
		.setTicker(getString(R.string.vmn_ticker))
		.setContentTitle( getString(R.string.vmn_content_title))
		.setContentText(getString(R.string.vmn_content_text))
		.setWhen(System.currentTimeMillis())
		.setContentIntent(pIntent);
		Notification noti = b.build();

		// The stop button sends RECSTOP, which the receiver registered in onCreate handles by
		// calling stopRec. Both PendingIntents use request code 0 but carry different actions, so
		// neither replaces the other.
		Intent btnintent = new Intent("android.intent.action.RECSTOP");
		PendingIntent btnpIntent = PendingIntent.getBroadcast(getApplication(), 0, btnintent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentiew = new RemoteViews(getPackageName(), R.layout.view_notification_moleskinenote);

        // On Lollipop and later, the stop image and both text views are set to black.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	contentiew.setImageViewResource(R.id.btn_stop_voice_meno, R.drawable.btn_page_bottom_vm_stop_bk);
        	contentiew.setTextColor(R.id.noty_textview, Color.BLACK);
        	contentiew.setTextColor(R.id.textView1, Color.BLACK);
        }


		contentiew.setOnClickPendingIntent(R.id.btn_stop_voice_meno, btnpIntent);

		// The custom layout replaces the builder's default content view before the notification is
		// posted.
		noti.contentView = contentiew;
		mNotificationManager.notify(Noti_ID, noti);		// mNotificationManager에 노티를 전달해줌


	}

	private void stopNotification(){
		NotificationManager mNotificationManager =
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(Noti_ID);
	}


	public static long startTime = -1;


	@Override
	public void onCreate() {
        // The previous default handler is saved before replacing it; onDestroy restores it, and
        // the replacement forwards to it.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());
		super.onCreate();


		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.RECSTOP");
		stopbuttonBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stopRec();
				NLog.d(TAG, "NeoNote/RecorderCtrlNotification Stop Button Click");
			}
		};
		registerReceiver(stopbuttonBroadcastReceiver, intentFilter);

		NLog.d(TAG, "onCreate");
	}


	@Override
    public int onStartCommand(Intent intent, int type, int startId){
        NLog.i(TAG, "NeoNote/RecorderCtrl onStartCommand: "+type+" / "+startId);
        startID = startId;
        if(!stopFlage){
        	try{
        		// Missing extras default to -1.
        		m_pageDBId = intent.getLongExtra("pageDBId", -1);
        		m_notebookId = intent.getLongExtra("notebookId", -1);
        		NLog.d(TAG, "NeoNote/RecorderCtrl notebookId: "+m_notebookId + "  Page DB ID: "+m_pageDBId);
        	}catch(Exception e){
        		NLog.e(TAG, e);
        	}

        	startRec();
        }
        // START_NOT_STICKY means the system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRec();
		Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

		unregisterReceiver(stopbuttonBroadcastReceiver);
		NLog.d(TAG, "NeoNote/RecorderCtrl onDestroy");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	MediaRecorder  recorder;
	Thread thread;
	boolean threadOn = false;

	 /**
	  * Created on the thread that constructs the service, so amplitude reads and broadcasts run
	  * there, not on the polling thread.
	  */
	 Handler mHandler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 // Messages still queued after stopRec has nulled the recorder are ignored.
			 if(msg.what == 0 && recorder!=null){
				 int amp = recorder.getMaxAmplitude();
				 NLog.d("RecorderCtrlService amp="+amp);

				 Intent mIntent = new Intent(AudioSetting.AUDIO_AMP);
					mIntent.putExtra("amplitude", amp);
					mIntent.putExtra("AUDIO_STATUS", m_startTime );
					sendBroadcast(mIntent);
			 }
		 }

	 };
}
