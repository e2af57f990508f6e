/*
 * Runs as a long-lived Android service that owns the pen connection through PenCtrl and turns pen
 * events into stored data, UI broadcasts and background jobs. Live dots from mPenDotListener go
 * onto two queues: one drained by a thread that stores them through DotStoreHelper, and one
 * drained by a thread that forwards them to bound IPenDotReceiver clients only once the rendering
 * page reports ready. The same dot stream drives page-change detection, paper-command and calendar
 * handwriting recognition, and debounced sync timers on the main-looper Handler. Pen messages are
 * routed by type in notifyPenMsg into connection, status, firmware, password and offline-transfer
 * broadcasts. Setup runs in lazyInit after onCreate, so any path that touches the queues, mPenCtrl
 * or mThumbManager depends on it having run.
 */
package kr.dravevel.moleskinenote.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.dravevel.evernote.EvernoteSynchronizationCtrl;
import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.NeoNoteApplication;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.SplashActivity;
import kr.dravevel.moleskinenote.calendar.QuickAddControl;
import kr.dravevel.moleskinenote.ctrl.AdobeSynchronizationCtrl;
import kr.dravevel.moleskinenote.drive.DriveUploadCtrl;
import kr.dravevel.moleskinenote.hwr.HwrCtrl;
import kr.dravevel.moleskinenote.hwr.HwrResult;
import kr.dravevel.moleskinenote.hwr.papercommand.PaperCommandRecognizeResponseHandler;
import kr.dravevel.moleskinenote.hwr.papercommand.PaperCommandResult;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.noteserver.DISynchronizationCtrl;
import kr.dravevel.moleskinenote.offline.OfflineCtrl;
import kr.dravevel.moleskinenote.offline.OfflineNote;
import kr.dravevel.moleskinenote.provider.NoteSQLiteHelper;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.global.GlobalValue;
import kr.dravevel.moleskinenote.renderer.structure.NColor;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.ink.structure.Dot;
import kr.dravevel.sdk.ink.structure.DotType;
import kr.dravevel.sdk.ink.structure.Stroke;
import kr.dravevel.sdk.metadata.MetadataCtrl;
import kr.dravevel.sdk.metadata.structure.Symbol;
import kr.dravevel.sdk.pen.PenCtrl;
import kr.dravevel.sdk.pen.bluetooth.lib.ProtocolNotSupportedException;
import kr.dravevel.sdk.pen.penmsg.IOfflineDataListener;
import kr.dravevel.sdk.pen.penmsg.IPenDotListener;
import kr.dravevel.sdk.pen.penmsg.IPenMsgListener;
import kr.dravevel.sdk.pen.penmsg.PenMsg;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OfflineCtrl.OfflineListener (onSealComplete) and PaperCommandRecognizeResponseHandler
 * (onSuccess, onFailure, onCancelled), so this service receives the results of the offline
 * controller and of paper-command recognition it starts itself.
 */
public class NeoNoteService extends Service implements OfflineCtrl.OfflineListener, PaperCommandRecognizeResponseHandler {
	/**
	 * Values stored in mPressSensorType and returned by getPressSensorType; FSR is also the
	 * fallback when the pen's version message has no sensor type.
	 */
	public static final int PRESS_SENSOR_TYPE_FSR = 0;
	public static final int PRESS_SENSOR_TYPE_FSC = 1;

	/**
	 * Extra key read in onStartCommand; its int value selects one of the three NOTE_SERVICE_*
	 * actions below, and -1 (absent) selects none.
	 */
	public static final String NOTE_SERVICE_INTENT_TYPE = "type";
	public static final int NOTE_SERVICE_LOCATION = 0;
	public static final int NOTE_SERVICE_THUMB_MANAGER = 1;
	public static final int NOTE_SERVICE_OFFLINE_ALLOW = 2;

	private static final String TAG = NeoNoteService.class.getSimpleName();

	private Context context;

	/**
	 * Both queues are ConcurrentLinkedQueue instances created on the lazyInit worker thread; each
	 * queue object also serves as the monitor its producer notifies and its consumer thread waits
	 * on.
	 */
	private Queue<Dot> mDotQueueForBroadcast = null;
	private Queue<Dot> mDotQueueForDB = null;
	private DotConsumerForDBThread mDBThread = null;
	private DotConsumerForBroadcastThread mBroadcastThread = null;

	private EvernoteSynchronizationCtrl mEvernoteSynchronizationCtrl = null;

	/**
	 * Holds the remote dot listeners registered through mBinder; RemoteCallbackList drops entries
	 * whose client process has died, so broadcastDot does not need to track dead binders.
	 */
	private RemoteCallbackList<IPenDotReceiver> mDotBroadcastReceivers = null;

	/**
	 * Last connection-type pen message, set in notifyPenConnectionStatus. It starts at 4, the type
	 * that notifyPenMsg routes to onPenDisconnected, so clients asking before any message see the
	 * disconnected value.
	 */
	private int mPenConnectionStatus = 4;
	private String mConnectedDevice = null;

	private String mPenFWVersion = null;
	private String mPenSubName = null;
	private String mPenName = null;
	
	/**
	 * Pressure sensor kind reported by the pen's version message, parsed in updatePenFWVersion.
	 */
	private int mPressSensorType = PRESS_SENSOR_TYPE_FSR;
	private boolean mPenAuth = false;

	//EvernoteSyncable
	private boolean mOnlineAvailable = false;
	
	/**
	 * Visibility state updated by mBroadcastReceiver; both must be true for enqueueDotForBroadcast
	 * to wake the forwarding thread and for periodic pen-status polling to run.
	 */
	private boolean mScreenOn = true;
	private boolean mAppIsForeground = true;

	/**
	 * Holds rendering-page-ready intents that arrive before mThumbManager and
	 * mDotQueueForBroadcast exist; lazyInit's worker thread replays them under tempQueueLock once
	 * the queues are built.
	 */
	private List<Intent> mIntentTempQueue = Collections.synchronizedList(new ArrayList<Intent>());
	private final Object tempQueueLock = new Object();

    private RenderThumbManager mThumbManager;
    public  static HashMap<Integer,Long> downloadNoteTimeMap = new HashMap<Integer,Long>();
    
    //datetime recognize
    private Stroke calendarStroke; 						//moleskine datetime stroke
    
    private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is kept so the listeners and runnables below use a context that
		// outlives any single component.
		context = getApplicationContext();

		Log.d(TAG, "NeoNoteService onCreate");
		
		// Every timer in this service (sync triggers, recognition timers, pen-status and location
		// polling) is posted to this main-looper Handler, so their runnables run on the main
		// thread.
		mHandler = new Handler(Looper.getMainLooper());
        mDotBroadcastReceivers = new RemoteCallbackList<IPenDotReceiver>();

        registerLocalBroadcastReceiver();
        registerBroadcastReceiver();
        registerOfflineDialogBroadcastReceiver();
        
        // The first location request fires 100 ms after creation; onStartCommand with
        // NOTE_SERVICE_LOCATION reschedules it at 10000 ms.
        registerRequestLocation(100);
        
        lazyInit();
	}

    /**
     * Defers pen and worker setup by 200 ms on the main looper. The main-thread part restores the
     * stored pen color and thickness into GlobalValue, attaches the three PenCtrl listeners and
     * builds mThumbManager; a separate thread creates the dot queues and consumer threads, starts
     * sync, offline and symbol services, and then replays parked ready intents. Until this has
     * run, mPenCtrl, mOfflineCtrl, mDBThread and the queues are null.
     */
    private void lazyInit() {
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NLog.d("Service Initialize start");
		    	
		    	PenInfo info = NoteStore.Pens.getPenInfo(getContentResolver());

		    	// When a pen row exists its colorIndex is used with the pen-specific color
		    	// history; otherwise colorIndex stays -1 and the default history is read, and
		    	// getNeoPenColorIndex maps that index before it is used as the row into
		    	// tempHistory.
		    	int[][] tempHistory;
		    	int colorIndex = -1;
		    	if (info != null) {
		    		colorIndex = info.colorIndex;
					tempHistory = CommonUtils.getColorHistory(NeoNoteService.this, true);
				} else {
					tempHistory = CommonUtils.getColorHistory(NeoNoteService.this);
				}
				colorIndex = CommonUtils.getNeoPenColorIndex(colorIndex);
				GlobalValue gv = GlobalValue.getInstance();
				gv.gPenThickness = 2;
				if (info != null) {
					gv.gPenThickness = info.size;
				}
				gv.gColor = tempHistory[colorIndex][0];
		    	
		        mPenCtrl = PenCtrl.getInstance();

				// On API 23 and later, offline data transfer from the pen is allowed only while
				// external-storage write permission is granted; onStartCommand with
				// NOTE_SERVICE_OFFLINE_ALLOW repeats this check after the user answers a
				// permission prompt.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int writePermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if (writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
						mPenCtrl.setAllowOfflineData(true);
					} else {
						mPenCtrl.setAllowOfflineData(false);
					}
				}

		        mPenCtrl.setListener(mPenMsgListener);
		    	mPenCtrl.setDotListener(mPenDotListener);
		        mPenCtrl.setOffLineDataListener(mOfflineDataListener);
		        
		        initPageSizeProvider();

				// The queues are created on this thread, so enqueueDot and enqueueDotForBroadcast
				// depend on this thread having reached these lines before dots arrive. Both
				// consumers are daemon threads, so they do not keep the process alive on their
				// own.
				new Thread() {

					@Override
					public void run() {
						mDotQueueForDB = new ConcurrentLinkedQueue<Dot>();
						mDotQueueForBroadcast = new ConcurrentLinkedQueue<Dot>();
						mDBThread = new DotConsumerForDBThread(NeoNoteService.this);
						mDBThread.setDaemon(true);
						mDBThread.start();
						
						mBroadcastThread = new DotConsumerForBroadcastThread();
						mBroadcastThread.setDaemon(true);
						mBroadcastThread.start();						

						// Database renaming and sync startup run here, off the main thread,
						// because they query and update the content provider.
						renameDuplicatedNotebooks();

				        mEvernoteSynchronizationCtrl = EvernoteSynchronizationCtrl.getInstance();
						mEvernoteSynchronizationCtrl.startup();
							
				        // Initialize offline thread
				        mOfflineCtrl = new OfflineCtrl(NeoNoteService.this, NeoNoteService.this);
				        mOfflineCtrl.launch();
				        
				        SymbolChecker.startup(NeoNoteService.this, mHandler);
						
						// If there are intents registered before service object
						// is not ready, handle it here.
						synchronized (tempQueueLock) {
						    // Parked intents are replayed here on this worker thread; the
						    // ConcurrentModificationException catch lets the list be cleared even
						    // if the replay loop is disrupted by a concurrent add.
						    if (mIntentTempQueue.size() > 0) {
						        try{
									for (Intent i : mIntentTempQueue) {
										onRenderingPageReadyStatus(i);
									}
								} catch (ConcurrentModificationException e) {}
						        mIntentTempQueue.clear();
						    }
						}

						NLog.d("Service Initialize complete");
					}
				}.start();
					
		        
		        // Created on the main thread right after the worker thread is started, so a ready
		        // intent handled by the worker before this assignment is parked again rather than
		        // applied.
		        mThumbManager = new RenderThumbManager(NeoNoteService.this);
		        mThumbManager.setAppVisibleStatus(mAppIsForeground, mScreenOn);
			}
		}, 200);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		
		if(mDISyncTriggerRunnable != null){
			mHandler.removeCallbacks(mDISyncTriggerRunnable);
		}
		// Starts DISynchronizationService as this service is destroyed, after the pending DI sync
		// timer has been cancelled.
		Intent mIntent = new Intent(this, DISynchronizationService.class);
		startService(mIntent);
		
		if(mEvernoteSyncTriggerRunnable != null){
			mHandler.removeCallbacks(mEvernoteSyncTriggerRunnable);
		}
		
		if(mAdobeSyncTriggerRunnable != null){
			mHandler.removeCallbacks(mAdobeSyncTriggerRunnable);
		}

		if(mOneNoteUploadTriggerRunnable != null){
			mHandler.removeCallbacks(mOneNoteUploadTriggerRunnable);
		}

		if(mGoogleDriveUploadTriggerRunnable != null){
			mHandler.removeCallbacks(mGoogleDriveUploadTriggerRunnable);
		}
		
		// Every receiver registered in onCreate is unregistered here, since a receiver left
		// registered on a destroyed service context leaks.
		unregisterBroadcastReceiver(); 
		unregisterLocalBroadcastReceiver();
		unregisterOfflineDialogBroadcastReceiver();
		
		if(mThumbManager != null){
			mThumbManager.clear();
			mThumbManager = null;
		}

		unregisterRequestPenStatus();
		unregisterRequestLocation();

        if (mDotBroadcastReceivers != null) {
        	mDotBroadcastReceivers.kill();
        }

		if (mPenCtrl != null) {
			mPenCtrl.disconnect();
		}
		if (mDBThread != null) {
			mDBThread.interrupt();
		}
		if (mBroadcastThread != null) {
			mBroadcastThread.interrupt();
		}
		if (mOfflineCtrl != null) {
			mOfflineCtrl.destroy();
		}
		// Ends the whole app process once teardown is done, so any state not already persisted by
		// the controllers above is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Runs only when PageSizeProvider has not loaded yet. After 3 seconds on the main looper it
	 * spawns a thread that loads page sizes, copies each note background once, and finally sets
	 * SplashActivity.mPageSizeProviderLoaded.
	 */
	private void initPageSizeProvider() {
		if(!PageSizeProvider.getInstance().isInit()) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							NLog.d("PageSizeProvider initialize");

							// load page size info
							PageSizeProvider.getInstance().load(NeoNoteApplication.getAppContext());

							// Each background copy is guarded by its own preference flag, and the
							// flag stores the copy's result, so a copy that returned false is
							// attempted again on the next service start.
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy701()){
								NLog.d("note background copy for MSK");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_701");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy701(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy702()){
								NLog.d("note background copy for MSK note_702");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_702");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy702(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy703()){
								NLog.d("note background copy for MSK note_703");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_703");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy703(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy704()){
								NLog.d("note background copy for MSK note_704");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_704");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy704(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy705()){
								NLog.d("note background copy for MSK note_705");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_705");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy705(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy706()){
								NLog.d("note background copy for MSK note_706");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_706");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy706(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy707()){
								NLog.d("note background copy for MSK note_707");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_707");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy707(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy708()){
								NLog.d("note background copy for MSK note_708");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_708");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy708(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy710()){
								NLog.d("note background copy for MSK note_710");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_710");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy710(isCopy);
							}
							if(!PrefHelper.getInstance(NeoNoteApplication.getAppContext()).getNoteBackgroundCopy712()){
								NLog.d("note background copy for MSK note_712");
								boolean isCopy = FileUtils.copyNoteBackground(NeoNoteApplication.getAppContext(), "note_712");
								PrefHelper.getInstance(NeoNoteApplication.getAppContext()).setNoteBackgroundCopy712(isCopy);
							}
							// Set only after the load and all copies finish, so code polling this
							// flag sees page sizes and backgrounds together.
							SplashActivity.mPageSizeProviderLoaded = true;
							NLog.d("PageSizeProvider initialize complete");
						}
					}.start();
				}
			}, 3000);
		}
	}
	
	/**
	 * These three in-process actions are sent with LocalBroadcastManager and are handled by
	 * mLocalBroadcastReceiver.
	 */
	private void registerLocalBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready");
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.seal_activate_status");
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.note_deleted");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, filter);
    }
	
	private void unregisterLocalBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }
	
	/**
	 * Tracks screen and app visibility. Screen off and entering background also clear
	 * mIsRenderPageDotReceiverReady, which makes the forwarding thread hold new dots until a page
	 * reports ready again. Any other action returns early so the shared updates below run only on
	 * the four handled actions.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenOn = false;
				NLog.d("mIsRenderPageDotReceiverReady false mBroadcastReceiver ACTION_SCREEN_OFF");
				mIsRenderPageDotReceiverReady.set(false);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenOn = true;
			} else if ("kr.dravevel.moleskinenote.broadcast.action.app_will_enter_foreground".equals(action)) {
				mAppIsForeground = true;
			} else if ("kr.dravevel.moleskinenote.broadcast.action.app_did_enter_background".equals(action)) {
				mAppIsForeground = false;
				NLog.d("mIsRenderPageDotReceiverReady false mBroadcastReceiver ACTION_APP_DID_ENTER_BACKGROUND");
				mIsRenderPageDotReceiverReady.set(false);
			} else {
				return;
			}
			
			if (mThumbManager != null) {
				mThumbManager.setAppVisibleStatus(mAppIsForeground, mScreenOn);
			}

			// Pen-status polling runs only for an authorized pen while the screen is on and the
			// app is in the foreground; reqPenStatus asks once immediately and
			// registerRequestPenStatus keeps polling every 150000 ms.
			if (mPenAuth) {
				if (mScreenOn && mAppIsForeground) {
					// if pen is connected and authorized, request pen status
					// and register to request again
					mPenCtrl.reqPenStatus();
					registerRequestPenStatus();
				} else {
					unregisterRequestPenStatus();
				}
			}
		}
	};

	/**
	 * Registered with the app's BROADCAST permission, so only senders holding that permission can
	 * deliver these actions to the service.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.app_will_enter_foreground");
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.app_did_enter_background");
		registerReceiver(mBroadcastReceiver, filter, kr.dravevel.moleskinenote.Manifest.permission.BROADCAST, null);
	}
	
	private void unregisterBroadcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
    
    /**
     * The finish broadcast clears isOfflineDialogShow, which re-enables live dot handling in
     * onReceiveDot after an offline transfer.
     */
    private void registerOfflineDialogBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.offline_data_transfer_finish");
        registerReceiver(mOfflineDialogBroadcastReceiver, filter, kr.dravevel.moleskinenote.Manifest.permission.BROADCAST, null);
	}
	
	private void unregisterOfflineDialogBroadcastReceiver() {
		unregisterReceiver(mOfflineDialogBroadcastReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand: " + startId);
		// A START_STICKY service may be restarted with a null intent, so the type is read only
		// when an intent is present.
		if (intent != null) {
			int type = intent.getIntExtra(NOTE_SERVICE_INTENT_TYPE, -1);
			NLog.d("onStartCommand: type="+type);
			if (type == NOTE_SERVICE_LOCATION) {
				registerRequestLocation(10000);
			} else if (type == NOTE_SERVICE_THUMB_MANAGER) {
				// Builds a fresh thumbnail manager without applying the current visibility state,
				// unlike the one created in lazyInit.
				mThumbManager = new RenderThumbManager(this);
			} else if (type == NOTE_SERVICE_OFFLINE_ALLOW) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (mPenCtrl == null) {
						mPenCtrl = PenCtrl.getInstance();
					}

					int writePermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if (writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
						mPenCtrl.setAllowOfflineData(true);
					} else {
						mPenCtrl.setAllowOfflineData(false);
					}
				}
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed for memory.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind - service binding");
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.i(TAG, "onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Offers the dot first, then notifies under the queue's monitor; DotConsumerForDBThread checks
	 * emptiness inside the same monitor before waiting, so a dot offered before its check is not
	 * missed.
	 */
	private void enqueueDot(Dot dot) {
		mDotQueueForDB.offer(dot);
		synchronized (mDotQueueForDB) {
			mDotQueueForDB.notifyAll();
		}
	}
	
	/**
	 * The dot is always queued, but the forwarding thread is woken only while the app is visible;
	 * otherwise dots pile up until onRenderingPageReadyStatus calls notifyAll.
	 */
	private void enqueueDotForBroadcast(Dot dot) {
		mDotQueueForBroadcast.offer(dot);
		if (mAppIsForeground && mScreenOn) {
			synchronized (mDotQueueForBroadcast) {
				mDotQueueForBroadcast.notifyAll();
			}
		}
	}

	/**
	 * Sends one dot to every registered remote listener. Coordinates are split into an integer
	 * part and hundredths: x = 12.347 is sent as 12 and 34. A RemoteException from one listener is
	 * ignored so the others still receive the dot, and finishBroadcast must pair with
	 * beginBroadcast.
	 */
	private void broadcastDot(Dot dot) {
		int N = mDotBroadcastReceivers.beginBroadcast();
		for (int i=0; i<N; i++) {
			try {
				mDotBroadcastReceivers.getBroadcastItem(i)
					.onDotReceived(dot.sectionId, dot.ownerId, dot.noteId, dot.pageId,
							(int) dot.x, (int) dot.y, (int) ((dot.x - (int)dot.x)*100),(int) ((dot.y - (int)dot.y)*100), dot.pressure, dot.timestamp, dot.dotType);
			} catch (RemoteException e) {
			}
		}
		mDotBroadcastReceivers.finishBroadcast();
	}

	/**
	 * Also re-allows offline data. Unless DEBUG_NOTE_ALL is set, only section 3, owner 27 and the
	 * note types from Constants.NoteInfo are registered with the pen.
	 */
	private void requestAddUsingNotes() {
        mPenCtrl.setAllowOfflineData(true);
		if (Constant.DEBUG_NOTE_ALL) {
			mPenCtrl.reqAddUsingNoteAll();
		} else {
			mPenCtrl.reqAddUsingNote(3, 27, Constants.NoteInfo.getMoleskineNoteTypes());
		}
	}
	
	private void requestOfflineDataList() {
    	mPenCtrl.reqOfflineDataList();
    }

	/** PenComm(IPenMsgListener) handling region start **/
	private PenCtrl mPenCtrl;

	private OfflineCtrl mOfflineCtrl;
	/**
	 * Handles each live dot: rewrites NeoPDF note ids, stamps the current color, stores it, and
	 * then, unless an offline transfer dialog is showing, feeds thumbnails, page-change detection,
	 * paper-command and calendar recognition, the forwarding queue and the sync timers.
	 */
	private IPenDotListener mPenDotListener = new IPenDotListener() {

		@Override
		public void onReceiveDot(String macAddress, Dot dot) {
			// For section 3 dots that belong to a NeoPDF owner and note, the note id is replaced
			// before storage, so every later step sees the rewritten id.
			if (dot.sectionId == 3
					&& Constants.NoteInfo.NeoPDF.isNeoPDF(dot.ownerId, dot.noteId)) {
				dot.noteId = Constants.NoteInfo.NeoPDF.makeNeoPDFNotebookType(dot.ownerId, dot.noteId);
			}
			// Each live dot takes the global pen color at the moment it arrives, not the color it
			// was drawn with.
			dot.color = GlobalValue.getInstance().gColor;
			NLog.d("onReceiveDot dot sectionId="+dot.sectionId
					+",ownerId"+dot.ownerId
					+",getDotType"+dot.getDotType()
					+",getX"+dot.getX()
					+",getY"+dot.getY()
					+",getPressure"+dot.getPressure());
			// In calibration mode dots are neither stored nor drawn on the thumbnail; the later
			// steps still run.
			if(!Constant.isCalibrationOn) {
				enqueueDot(dot);
			}
			// While an offline transfer dialog is showing, only the database path above receives
			// the dot.
			if(!isOfflineDialogShow) {
				if(!Constant.isCalibrationOn) {
					mThumbManager.onDot(dot);
				}
				// Section 4 dots trigger only a seal-checked broadcast on pen-down and skip every
				// step below, including page tracking and sync timers.
				if (dot.sectionId == 4) {
					if (DotType.isPenActionDown(dot.dotType)) {
						broadcastSealChecked();
					}
				} else {
					// Runs before both recognizers so their collected strokes can be flushed when
					// the page changes.
					boolean isPageChange = sendBroadcastIfPageChanged(dot.noteId, dot.pageId, dot.timestamp);
                    makePaperCommandRecognizeStroke(dot, isPageChange);

					// Calendar handling applies to planner note types with Google or Outlook
					// calendar enabled, or to N planner types with Google calendar enabled;
					// curNoteType has just been updated by sendBroadcastIfPageChanged.
					if((PrefHelper.getInstance(context).getUseGoogleCalendar() || PrefHelper.getInstance(context).getUseOutlookCalendar())
							&& CommonUtils.isMoleskinePlannerType(curNoteType)
							|| PrefHelper.getInstance(context).getUseGoogleCalendar() && CommonUtils.isNPlannerType(curNoteType)) {

                        boolean changeSymbol = false;

						// Symbols are looked up only on pen-down, so the region a stroke starts in
						// decides where the whole stroke goes.
						if(DotType.isPenActionDown(dot.dotType)) {
							Symbol[] plannerSymbols;
						    // For notes whose metadata kind is 2, dot coordinates are shifted by
						    // the note's left and top offsets before the symbol lookup.
						    if (MetadataCtrl.getInstance().getKind(dot.noteId) == 2) {
								float offsetLeft = MetadataCtrl.getInstance().getNoteOffsetLeft(dot.noteId);
								float offsetTop = MetadataCtrl.getInstance().getNoteOffsetTop(dot.noteId);
								plannerSymbols = MetadataCtrl.getInstance().findApplicableSymbols(
										curNoteType, curPageNumber, dot.getX() + offsetLeft, dot.getY() + offsetTop);
							} else {
								plannerSymbols = MetadataCtrl.getInstance().findApplicableSymbols(
										curNoteType, curPageNumber, dot.getX(), dot.getY());
							}


							// Both flags are cleared at every pen-down and set again only if the
							// symbols under this dot qualify, so a stroke outside any calendar
							// symbol stops calendar collection.
							isCalendarRecognizing = false;
							isPlannerScheduleUploadCheckStart = false;

							// When the matched parameter differs from calendarSymbolPara, the old
							// value moves to prevCalendarSymbolPara and changeSymbol is set, which
							// later flushes strokes gathered for the previous region.
							if (plannerSymbols != null && plannerSymbols.length > 0) {
								String firstPara = plannerSymbols[0].getParam();

								String lastPara = plannerSymbols[plannerSymbols.length - 1].getParam();

								if(lastPara.startsWith("")) {
									String tempStr = lastPara.replace("","");
									if(!lastPara.equals(calendarSymbolPara) && tempStr.equals(calendarSymbolPara)) {
										prevCalendarSymbolPara = calendarSymbolPara;
										calendarSymbolPara = lastPara;
										changeSymbol = true;
										isPlannerScheduleUploadCheckStart = true;
									}
								} else if(firstPara.startsWith("") || firstPara.startsWith("")) {
									if(!calendarSymbolPara.equals(plannerSymbols[0].getParam())) {
										prevCalendarSymbolPara = calendarSymbolPara;
										calendarSymbolPara = plannerSymbols[0].getParam();
										changeSymbol = true;
									}
									isCalendarRecognizing = true;
								}
							}

						}

						// Planner types collect strokes through makeCalendarRecognizeStroke, which
						// also recognizes the previous region at once when the page or symbol
						// changes, and restart the 5 second recognition timer.
						if(CommonUtils.isMoleskinePlannerType(curNoteType)) {

                            if(isCalendarRecognizing) {
								makeCalendarRecognizeStroke(dot,isPageChange || changeSymbol);
								updateCalendarRecognizeTimer(dot, calendarSymbolPara);
							}

						} else if(CommonUtils.isNPlannerType(curNoteType)) {

                            NLog.d("N_Planner isPlannerScheduleUploadCheckStart" + isPlannerScheduleUploadCheckStart + ",isCalendarRecognizing=" + isCalendarRecognizing);
							// In the upload check the pen-up position is looked up again; lifting
							// the pen inside the same symbol recognizes the strokes at once
							// against the previous symbol's parameter, and lifting it outside
							// every symbol ends the check.
							if(isPlannerScheduleUploadCheckStart) {
								if (DotType.isPenActionUp(dot.dotType)) {
									Symbol[] plannerSymbols = MetadataCtrl.getInstance().findApplicableSymbols(
											curNoteType, curPageNumber, dot.getX(), dot.getY());
									if(plannerSymbols != null && plannerSymbols.length > 0) {
										String para = plannerSymbols[plannerSymbols.length - 1].getParam();
										if(para.equals(calendarSymbolPara)) {
											NLog.d("N_Planner upload calendarSymbolPara" + calendarSymbolPara + ",prevCalendarSymbolPara="+prevCalendarSymbolPara);
											setCalendarRecognizeTimer(dot, prevCalendarSymbolPara, true);
										}
									} else {
										isPlannerScheduleUploadCheckStart = false;
									}

								}
							} else if (isCalendarRecognizing) {
								// N planner strokes from the previous page or symbol are discarded
								// rather than recognized.
								if(isPageChange || changeSymbol) {
									calendarStroke = null;
									calendarStrokeList.clear();
									NLog.d("N_Planner CalendarRecognizeStroke clear");
								}

								addDotCalendarStroke(dot);
								updateCalendarRecognizeTimer(dot, calendarSymbolPara);
							}
						}
					}
					// Runs for every dot outside section 4, so each pen-up arms the paper-command
					// timer and each pen-down cancels it.
					updatePaperCommandRecognizeTimer(dot);

					if(DotType.isPenActionUp(dot.dotType)) {
						NLog.d("Moo Service mPenMsgListener ");
					}

					// Forwarded after all local processing, so remote listeners receive the dot
					// already rewritten and colored.
					enqueueDotForBroadcast(dot);

					// Only the first enabled target in this chain gets its timer: Adobe, then
					// Evernote, then OneNote, then Google Drive. With Adobe auto-save on, the
					// Evernote timer is never armed from here.
					if (PrefHelper.getInstance(context).getAutoSaveAdobe()) {
						updateAdobeSyncTimer(dot.dotType);
					} else if(PrefHelper.getInstance(context).getEvernoteSync()) {
						updateEvernoteSyncTimer(dot.dotType);
					} else if(PrefHelper.getInstance(context).getAutoSaveOneNote()) {
						updateOneNoteUploadTimer(dot.dotType);
					} else if(PrefHelper.getInstance(context).getAutoSaveGoogleDrive()) {
						updateGoogleDriveUploadTimer(dot.dotType);
					}


					// The DI sync timer is armed on every pen-up regardless of the preferences
					// above.
					updateDISyncTimer(dot.dotType);
				}
			}
		}
	};
	
	private IPenMsgListener mPenMsgListener = new IPenMsgListener() {

		@Override
		public void onReceiveMessage(String macAddress, PenMsg msg) {
			notifyPenMsg(msg);
		}
	};
	
	/**
	 * Offline strokes are processed on a new thread per batch. Empty strokes are dropped and the
	 * rest take the current global color; in both outcomes the download is finished and an
	 * offline_data result of 51 is broadcast, the same value notifyPenMsg passes on for type 51.
	 */
	private IOfflineDataListener mOfflineDataListener = new IOfflineDataListener() {
		@Override
		public void onReceiveOfflineStrokes(String macAddress, final Stroke[] strokes, final int sectionId, final int ownerId, final int noteId) {
			
			NLog.d("onReceiveOfflineStrokes ==================" +
                    "sectionId="+sectionId+" ownerId="+ownerId+" noteId="+noteId);

            Thread saveThread = new Thread(new Runnable() {
					@Override
					public void run() {                
						ArrayList<Stroke> newArrayList = new ArrayList<Stroke>();
						for(Stroke s : strokes) {
							if(s.size() > 0){
								NLog.d("onReceiveOfflineStrokes s sectionId="+s.sectionId+" ownerId="+s.ownerId+" noteId="+s.noteId+" pageId="+s.pageId);
								s.color = GlobalValue.getInstance().gColor;
								newArrayList.add(s);
							} else {
								NLog.e("onReceiveOfflineStrokes Dot size =0!!");
							}
						}

						// If every stroke was empty, processDataProtocol2 is skipped but listeners
						// still get the finish result.
						if(newArrayList.size() == 0) {
							mOfflineCtrl.onFinishDownload();

							Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.offline_data");
							i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_result", 51);
							NeoNoteService.this.sendBroadcast(i);
							NLog.e("onReceiveOfflineStrokes null !!");
						} else {
							Stroke[] strokesArr = newArrayList.toArray(new Stroke[newArrayList.size()]);
							int section_id = sectionId;
							int owner_id = ownerId;
							int note_id = noteId;
							
							mOfflineCtrl.processDataProtocol2(strokesArr, section_id, owner_id, note_id);
							mOfflineCtrl.onFinishDownload();
						
							Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.offline_data");
							i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_result", 51);
							NeoNoteService.this.sendBroadcast(i);
							NLog.d("onReceiveOfflineStrokes ="+strokes.length);
						}
					}
			});
			saveThread.start();
		}
	};

	/**
	 * Routes each pen message by its numeric type to a handler that updates state, sends a
	 * broadcast or forwards to mOfflineCtrl. Types without a case are only logged.
	 */
	private void notifyPenMsg(PenMsg msg) {
		NLog.w("notifyPenMsg msg: " + msg.penMsgType);
		switch (msg.penMsgType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 84:
			// A pen whose sub-name is rejected by the Kumon or connect-limit checks, or any
			// protocol 2 pen that is not a Moleskine2 device, is disconnected and the break skips
			// the status update and broadcast, so listeners never see this connection.
			if(msg.penMsgType == 2) {

				if(mPenSubName != null && CommonUtils.isKumonPen(mPenSubName)) {
					mPenCtrl.disconnect();
					NLog.w("[KumonPen] Device mPenSubName: " + mPenSubName);
					break;
				}
				
				if(mPenSubName != null && CommonUtils.isConnectLimitPen(mPenSubName)) {
					mPenCtrl.disconnect();
					NLog.w("[ConnectLimitPen] Device: " + mPenSubName);
					break;
				}

				if(mPenCtrl.getProtocolVersion() == 2 && mPenSubName != null && !CommonUtils.isMoleskine2PenDevice(mPenSubName) ) {
					mPenCtrl.disconnect();
					NLog.w("[Pen+ Ellipse] Device mPenSubName: " + mPenSubName);
					break;
				}

				Map<String, String> eventparams = new HashMap<String, String>();
				eventparams.put("Connect", mPenCtrl.getConnectedDevice()); //event value
				FlurryAgent.logEvent("PenAction", eventparams); // log event
			} else if(msg.penMsgType == 4){
				Map<String, String> eventparams = new HashMap<String, String>();
				eventparams.put("DisConnect", ""); //event value
				FlurryAgent.logEvent("PenAction", eventparams); // log event
			}

			// State is updated before the broadcast so receivers that call back through mBinder
			// already see the new connection state.
			updatePenConnectionStatus(msg);
			notifyPenConnectionStatus(msg);
			break;
		case 16:
			updatePenFWVersion(msg);
			notifyPenFWVersion(msg);
			break;
		case 17:
			notifyPenStatus(msg);
			break;
		case 18:
		case 19:
			notifyPenSetupResult(msg);
			break;
		case 20:
			notifyPenAutoShutdownTimeResult(msg);
			break;
		case 21:
			notifyPenSensitivityResult(msg);
			break;
		// For these two types the only action is to request fresh pen status, which arrives later
		// as type 17.
		case 22:
		case 23:
			mPenCtrl.reqPenStatus();
			break;
		case 25:
			notifyPenSensitivityResultFSC(msg);
			break;
		case 32:
		case 33:
			notifyPenCalibrationStatus(msg);
			break;
		case 34:
		case 35:
		case 36:
		case 37:
			notifyPenFWUpgradeStatus(msg);
			break;
		case 38:
			notifyPasswordIllegal(msg);
			break;
		case 48:
			notifyOfflineDataNoteList(msg);
			break;
		// The result broadcast goes out before mOfflineCtrl is told the download started.
		case 49:
			notifyPenOfflineDataResult(msg);
			mOfflineCtrl.onDownloadStart();
			break;
		case 50:
			notifyPenOfflineDataStatus(msg);
			break;
		// The download is finished before listeners get the result; type 52 is additionally logged
		// to Flurry as a transfer failure.
		case 51:
		case 52:
			mOfflineCtrl.onFinishDownload();
			if(msg.penMsgType == 52) {
				Map<String, String> eventparams = new HashMap<String, String>();
				eventparams.put("OfflineTransfer_Failure", ""); //event value
				FlurryAgent.logEvent("PenAction", eventparams); // log event
			}
			notifyPenOfflineDataResult(msg);
			break;
		// The file details come from the message JSON; if any field is missing the JSONException
		// is printed and onCreateFile is not called.
		case 53:
			
			JSONObject job = msg.getContentByJSONObject();
			try {
			   
				int sectionId = job.getInt("section_id");
				int ownerId = job.getInt("owner_id");
				int noteId = job.getInt("note_id");
				String filePath = job.getString("file_path");
				mOfflineCtrl.onCreateFile(sectionId, ownerId, noteId , filePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 81:
			notifyPasswordRequest(msg);
			break;
		case 82:
		case 83:
			notifyPasswordSetupResult(msg);
			break;
		default:
			Log.e(TAG, "Uncovered case: PenMsg type "
					+ msg.penMsgType + ""
					+ Integer.toHexString(msg.penMsgType) + ")");
			break;
		}
	}

	/**
	 * Any stale sticky password request is removed first for every connection-type message; then
	 * types 2, 4 and 5 reach their handlers and the rest only pass through.
	 */
	private void updatePenConnectionStatus(PenMsg msg) {
		removePasswordRequestBroadcast();
		switch (msg.penMsgType) {
		case 2:
			onPenConnected();
			break;
		case 4:
			onPenDisconnected();
			break;
		case 5:
			onPenConnectionAuthorized(msg);
			break;
		}
	}

	/**
	 * Connected here means authorized and with a known device address; onPenConnectionAuthorized
	 * sets both and onPenDisconnected clears both.
	 */
	private boolean isPenConnected(){
		return mPenAuth && !TextUtils.isEmpty(mConnectedDevice);
	}

	/**
	 * A fresh connection is not yet authorized, so mPenAuth and mOnlineAvailable are cleared and
	 * the next password request will try the stored password first. This dereferences mDBThread,
	 * which lazyInit's worker thread creates.
	 */
	private void onPenConnected() {
		Log.d(TAG, "onPenConnected");
		mFirstTryPassword = true;
		mPenAuth = false;
		mOnlineAvailable = false;
		Log.d("mOnlineAvailable","onPenConnected mOnlineAvailable "+ mOnlineAvailable);

		mDBThread.resetHelper();
	}

	/**
	 * Clears the device address, firmware version and authorization, and stops status polling;
	 * this dereferences mThumbManager and mOfflineCtrl.
	 */
	private void onPenDisconnected() {
		mThumbManager.dismiss();
		
		unregisterRequestPenStatus();

		mConnectedDevice = null;
		mPenFWVersion = null;
		mPenAuth = false;
		mOfflineCtrl.reset();
	}

	/**
	 * Completes an authorized connection in order: records the device, inserts or updates its pen
	 * row, saves the protocol version and any password in the message, stores device type, name
	 * and OCR flag, applies the saved calibration, registers notes, asks for offline data, sets
	 * the tip color and starts status polling.
	 */
	private void onPenConnectionAuthorized(PenMsg msg) {
		Log.d(TAG, "onPenConnectionAuthorized");
		mPenAuth = true;
		mOfflineCtrl.reset();
		mConnectedDevice = mPenCtrl.getConnectedDevice();
		// A known address only has its row refreshed; a new one is added with the pen's sub-name
		// for protocol 2 or the Bluetooth name for earlier protocols.
		boolean exist = NoteStore.Pens.existPen(getContentResolver(),
				mConnectedDevice);
		if (exist) {
			NoteStore.Pens.updatePen(getContentResolver(), this,
					mConnectedDevice);
		} else {
			if (mPenCtrl.getProtocolVersion() == 2) {
				// Proto 2.0
				NoteStore.Pens.addPen(getContentResolver(), mConnectedDevice, mPenSubName);
			} else {
				NoteStore.Pens.addPen(getContentResolver(), mConnectedDevice,
						CommonUtils.getConnectedBTName(this, mConnectedDevice));
			}
		}
		// Stored per device address so later code can read the protocol version of a pen without
		// it being connected.
		PrefHelper.getInstance(this).setFWProtocolVersion(mConnectedDevice, mPenCtrl.getProtocolVersion());


		// check for pen password saved
		JSONObject job = msg.getContentByJSONObject();
		// getString throws when pen_password is absent; the exception is printed, password stays
		// null and the stored password is left unchanged.
		String password = null;
		try {
			password = job.getString("pen_password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (password != null) {
			NoteStore.Pens.updatePenPassword(getContentResolver(),
					getBaseContext(), mConnectedDevice, password);
		}

		// The type found by MAC address is kept unless the pen uses protocol 2 and a sub-name is
		// known; then the sub-name decides it, with any name other than the two listed becoming
		// type_dravevel.
		String deviceType = CommonUtils.getConnectedDeviceTypeByMac(this,
				mConnectedDevice);

		String subName = ServiceBindingHelper.getConnectedDeviceSubName();

		if (PenCtrl.getInstance().getProtocolVersion() == 2 && subName != null) {
			if (subName.equals("Pen+ Ellipse")) {
				deviceType = "type_moleskine_2";
			} else if (subName.equals("NeosmartpenLINE")) {
				deviceType = "type_line";
			} else {
				deviceType = "type_dravevel";
			}
		}

		// For protocol 2 mPenName is stored as it is; otherwise a null or empty name is stored as
		// an empty string.
		if (PenCtrl.getInstance().getProtocolVersion() == 2) {
			PrefHelper.getInstance(this).setConnectedDeviceName(mPenName);
		} else {
			if(mPenName == null || mPenName.length() == 0) {
				PrefHelper.getInstance(this).setConnectedDeviceName("");
			} else {
				PrefHelper.getInstance(this).setConnectedDeviceName(mPenName);
			}
		}

		if (mPenName != null && mPenName.equals("")) {
			NeoNoteApplication.DEFAULT_CONTROL_POINT = "";
			String[] arrStr = NeoNoteApplication.DEFAULT_CONTROL_POINT.split(",");
			float[] factor = CommonUtils.getCalibrateFactor(
					Integer.parseInt(arrStr[0]), Integer.parseInt(arrStr[1]),
					Integer.parseInt(arrStr[2]), Integer.parseInt(arrStr[3]),
					Integer.parseInt(arrStr[4]), Integer.parseInt(arrStr[5]));
			NeoNoteApplication.DEFAULT_FACTOR = "";
			for (int i = 0; i < factor.length; i++) {
				float f = factor[i];
				if (i == factor.length - 1) {
					NeoNoteApplication.DEFAULT_FACTOR += f + "";
				} else {
					NeoNoteApplication.DEFAULT_FACTOR += f + "";
				}
			}
		} else if (mPenName != null && mPenName.equals("")) {
			NeoNoteApplication.DEFAULT_CONTROL_POINT = "";
			String[] arrStr = NeoNoteApplication.DEFAULT_CONTROL_POINT.split(",");
			float[] factor = CommonUtils.getCalibrateFactor(
					Integer.parseInt(arrStr[0]), Integer.parseInt(arrStr[1]),
					Integer.parseInt(arrStr[2]), Integer.parseInt(arrStr[3]),
					Integer.parseInt(arrStr[4]), Integer.parseInt(arrStr[5]));
			NeoNoteApplication.DEFAULT_FACTOR = "";
			for (int i = 0; i < factor.length; i++) {
				float f = factor[i];
				if (i == factor.length - 1) {
					NeoNoteApplication.DEFAULT_FACTOR += f + "";
				} else {
					NeoNoteApplication.DEFAULT_FACTOR += f + "";
				}
			}
		} else {
			NeoNoteApplication.DEFAULT_CONTROL_POINT = "";
			NeoNoteApplication.DEFAULT_FACTOR = "";
		}

		// The OCR flag is saved and the pen_ocr_use_change broadcast is sent so listeners can
		// reread the new value.
		boolean isOCRUser = CommonUtils.getIsOCRUserByMac(this);

		PrefHelper.getInstance(this).setConnectedPenDeviceType(deviceType);
		PrefHelper.getInstance(this).setOCRUser(isOCRUser);

		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change");
		sendBroadcast(intent);

		setPenFWVersion(mPenFWVersion);

		// The per-device calibration factor saved in preferences is pushed to the pen controller
		// on every authorized connection.
		float[] factor = PrefHelper.getInstance(context).getCalibrateFactor(mConnectedDevice);
		PenCtrl.getInstance().setCalibrate2(factor);

		// re-register using notes
		requestAddUsingNotes();
		// Answered by a type 48 message, which notifyOfflineDataNoteList uses to decide whether an
		// offline transfer starts.
		requestOfflineDataList();

	    // set pen tip color
        initPenTipColor();
        
        // Starts polling even if the app is not visible; mBroadcastReceiver stops it again on the
        // next screen-off or background broadcast.
        registerRequestPenStatus();
	}

	/**
	 * Expects a stored pen row, since info is dereferenced without a check. The saved color index
	 * picks a paint color from the pen color history, which is mapped to the pen's LED color and
	 * also written to GlobalValue together with the saved thickness.
	 */
	private void initPenTipColor() {
		PenInfo info = NoteStore.Pens.getPenInfo(getContentResolver());
		int colorIndex = CommonUtils.getNeoPenColorIndex(info.colorIndex);

		int[][] tempHistory = CommonUtils.getColorHistory(this, true);
		NColor nColor = NColor.getNColorFromPaintColor(tempHistory[colorIndex][0]);

		// A paint color with no NColor match falls back to black for the LED, while GlobalValue
		// still gets the paint color.
		if (nColor == null) {
			nColor = NColor.BLACK;
		}

		mPenCtrl.reqSetupPenTipColor(nColor.getLedColor());
		GlobalValue.getInstance().gColor = tempHistory[colorIndex][0];

		GlobalValue.getInstance().gPenThickness = info.size;
	}

	/**
	 * Each field is read in its own try so a missing field does not block the others; a missing
	 * sub-name or device name becomes null.
	 */
	private void updatePenFWVersion(PenMsg msg) {
		JSONObject job = msg.getContentByJSONObject();
		try {
			mPenFWVersion = job.getString("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mPenSubName = job.getString("sub_name");
		} catch (JSONException e) {
			mPenSubName = null;
			e.printStackTrace();
		}
		try {
			mPenName = job.getString("device_name");
		} catch (JSONException e) {
			mPenName = null;
			e.printStackTrace();
		}
		
		// Pens whose message has no press_sensor_type are treated as FSR.
		try {
			mPressSensorType  = job.getInt("press_sensor_type");
		} catch (JSONException e) {
			mPressSensorType = PRESS_SENSOR_TYPE_FSR;	//sensorType not exist in result , so this devices FSR 
			e.printStackTrace();
		}
	}

	/**
	 * Saved only while a device address is known, since the preference is keyed by address.
	 */
	private void setPenFWVersion(String version) {
		if (!TextUtils.isEmpty(mConnectedDevice)) {
			PrefHelper.getInstance(this).setPenFWVersion(mConnectedDevice, version);
		}
	}

	/**
	 * The thumbnail is shown only when asked and a pen is authorized; any other call hides it.
	 */
	private void setRenderingThumbShown(boolean show) {
		if (mThumbManager != null) {
			if (show && isPenConnected()) {
				mThumbManager.show();
			} else {
				mThumbManager.hide();
			}
		}
	}
	
	private boolean isRenderingThumbShown() {
		if (mThumbManager == null) {
			return false;
		} else {
			return mThumbManager.isShown();
		}
	}
	
	/**
	 * The indicator is changed only while a pen is connected, so a hide request with no pen leaves
	 * it as it is.
	 */
	private void setRecordingIndicator(boolean show) {
		if (mThumbManager != null && isPenConnected()) {
			mThumbManager.setRecordingIndicatorShown(show);
		}
	}

	/**
	 * Sent as a normal broadcast; on disconnect an extra sticky status broadcast marks the pen
	 * status as empty.
	 */
	private void notifyPenConnectionStatus(PenMsg msg) {
		Log.d(TAG, "notifyPenConnectionStatus: " + msg.penMsgType);
		mPenConnectionStatus = msg.penMsgType;
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.connection");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", msg.penMsgType);
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.content", msg.content);
		sendBroadcast(i);
		if (msg.penMsgType == 4) {
			notifyEmptyPenStatus();
		}
	}

	/**
	 * Sticky, so it replaces the last sticky status and a receiver registering later learns there
	 * is no pen status.
	 */
	private void notifyEmptyPenStatus() {
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.status");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.data_status", false);
		sendStickyBroadcast(i);
	}

	/**
	 * Copies the pen status JSON into a sticky status broadcast. If a field is missing, the extras
	 * added before it stay, the rest are skipped, and the partial intent is still sent.
	 */
	private void notifyPenStatus(PenMsg msg) {
		Log.d(TAG, "notifyPenStatus");
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.status");
		JSONObject object = msg.getContentByJSONObject();
		try {
		    i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.data_status", true);
		    String serverReceiveProtocolVer = object.getString("protocol_version");
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.time_tick", object.getLong("timetick"));
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.force_max", object.getInt("force_max"));
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.battery", object.getInt("battery"));
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.mem_used", object.getInt("used_memory"));

			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.auto_power_onoff", object.getBoolean("auto_power_onoff"));
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.hover_mode", object.getBoolean("hover_mode"));
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.beep", object.getBoolean("beep"));
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.auto_power_off_time", object.getInt("auto_power_off_time"));
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.sensitivity", object.getInt("sensitivity"));

			// The extra fields are read only when the protocol_version string starts with 1.
			if (serverReceiveProtocolVer.startsWith("1")) {
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.acc_sensor_onoff", object.getBoolean("acceleration_sensor_onoff"));
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.pen_status", object.getString("status"));
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.timezone", object.getInt("timezone"));
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.pentip_color", object.getInt(""));
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendStickyBroadcast(i); 
	}
	
	private void notifyPenCalibrationStatus(PenMsg msg) {
		Log.d(TAG, "notifyPenCalibarationStatus: " + msg.penMsgType);
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.calibration");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", msg.penMsgType);
		sendBroadcast(i);
	}
	
	private void notifyPenFWVersion(PenMsg msg) {
		Log.d(TAG, "notifyPenFWVersion");
		JSONObject job = msg.getContentByJSONObject();
		String fwVersion = "";
		try {
			fwVersion = job.getString("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.fw_version");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.text", fwVersion);
		sendBroadcast(i);
	}
	
	/**
	 * Progress for type 34 carries total and sent sizes and is a normal broadcast; types 35, 36
	 * and 37 are sticky, so a screen that attaches after the upgrade ends still gets the final
	 * outcome.
	 */
	private void notifyPenFWUpgradeStatus(PenMsg msg) {
		Log.d(TAG, "notifyPenFWUpgradeStatus: " + msg.penMsgType);
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.fw_upgrade");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", msg.penMsgType);
		if (msg.penMsgType == 34) {
			Log.d(TAG, "upgrading...");
			try {
				JSONObject job = msg.getContentByJSONObject();
				int total = job.getInt("total_size");
	            int sent = job.getInt("sent_size");
	            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.arg1", total);
	            i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.arg2", sent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBroadcast(i);
		} else if (msg.penMsgType == 36) {
			Log.d(TAG, "upgrade failure");
			sendStickyBroadcast(i);
		} else if (msg.penMsgType == 35) {
			Log.d(TAG, "upgrade success!!!");
			sendStickyBroadcast(i);
		} else if (msg.penMsgType == 37) {
			Log.d(TAG, "upgrade suspend!!!");
			sendStickyBroadcast(i);
		}
	}
	
	/**
	 * True from the start of an offline transfer until offline_data_transfer_finish arrives; while
	 * true, live dots are only stored.
	 */
	private boolean isOfflineDialogShow = false; 
	/**
	 * Builds the list of offline notes to fetch from the pen's JSON array. A non-empty accepted
	 * list sets isOfflineDialogShow, announces the count and starts mOfflineCtrl with it; an empty
	 * or missing array marks online use available and starts mOfflineCtrl with no notes.
	 */
	private void notifyOfflineDataNoteList(PenMsg msg) {
		Log.d(TAG, "notifyOfflineDataNoteList ");
		JSONArray array = msg.getContentByJSONArray();
		if(array != null && array.length() > 0) {

			ArrayList<OfflineNote> notes = new ArrayList<OfflineNote>();
			ArrayList<Integer> tempMoleskineNoteTypes = new ArrayList<>();
			for (int s: Constants.NoteInfo.getMoleskineNoteTypes()) {
				tempMoleskineNoteTypes.add(s);
			}

			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject jobj = array.getJSONObject(i);
					int sectionId = jobj.getInt("section_id");
					int ownerId = jobj.getInt("owner_id");
					int noteId = jobj.getInt("note_id");
					NLog.d("sectionId : " + sectionId + "ownerId : " + ownerId + "noteId : " + noteId);

					if (Constant.DEBUG_NOTE_ALL){
						notes.add(new OfflineNote(sectionId, ownerId, noteId));
					} else {
						// Outside DEBUG_NOTE_ALL, a note is accepted only for section 0, 3 or 14,
						// owner 27 and a note type in the Moleskine list. An entry missing a field
						// is skipped.
						if ((sectionId == 0 ||
								sectionId == 3 ||
								sectionId == 14)
								&& ownerId == 27
								&& tempMoleskineNoteTypes.contains(noteId)) {
							notes.add(new OfflineNote(sectionId, ownerId, noteId));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// If the array had entries but every one was filtered out, neither start call runs and
			// mOnlineAvailable is left unchanged.
			if(!notes.isEmpty()) {

				isOfflineDialogShow = true;
				Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.offline_data_transfer_start");
				intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_count", notes.size());
				sendBroadcast(intent);

				mOfflineCtrl.start(notes);
			}
		} else {
			mOnlineAvailable = true;
			Log.d("mOnlineAvailable","notifyOfflineDataNoteList mOnlineAvailable "+ mOnlineAvailable);
			mOfflineCtrl.start();
		}
	}

	private void notifyPenOfflineDataStatus(PenMsg msg) {
		Log.d(TAG, "notifyPenOfflineDataStatus: " + msg.penMsgType);

		try {
			JSONObject job = msg.getContentByJSONObject();
			int total = job.getInt("total_size");
			int received = job.getInt("received_size");
			mOfflineCtrl.onChangeDownloadStatus(total, received);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void notifyPenOfflineDataResult(PenMsg msg) {
		Log.d(TAG, "notifyPenOfflineDataResult: " + msg.penMsgType);
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.offline_data");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_result", msg.penMsgType);
		sendBroadcast(i);
	}
	
	private void notifyPenSetupResult(PenMsg msg) {
		Log.d(TAG, "notifyPenSetupResult: " + msg.penMsgType);
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.autopower_onoff_result");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", msg.penMsgType);
		sendBroadcast(i);
	}
	
	private void notifyPasswordIllegal(PenMsg msg) {
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.password_illegal");
		sendBroadcast(i);
	}
	
	/**
	 * mFirstTryPassword is set true by onPenConnected, so the first password request of each
	 * connection may use the stored password; mPasswordRequestIntent keeps the last sticky request
	 * so it can be removed.
	 */
	private boolean mFirstTryPassword = true;
	private Intent mPasswordRequestIntent = null;

	/**
	 * Retry and reset counts default to 0 if missing. On the first request a stored password is
	 * sent to the pen automatically; the user is asked through a sticky password_request broadcast
	 * on later requests, or on the first one when no password is stored and the pen uses protocol
	 * 2.
	 */
	private void notifyPasswordRequest(PenMsg msg) {
		JSONObject json = msg.getContentByJSONObject();
		int retryCount = 0;
		int resetCount = 0;
		try {
			retryCount = json.getInt("retry_count");
			resetCount = json.getInt("reset_count");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (mFirstTryPassword) {
		    PenInfo info = NoteStore.Pens.getPenInfo(getContentResolver(), mPenCtrl.getConnectingDevice());
            String password = "";
		    if (info != null) {
		        password = info.password;
		    }
			
			// With an empty stored password and a protocol other than 2, the else branch still
			// sends the empty password and marks the first try used.
			if (password.length() == 0 && mPenCtrl != null && mPenCtrl.getProtocolVersion() == 2) {
				Log.d(TAG, "notifyPasswordRequest");
				Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.password_request");
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.arg1", retryCount);
				i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.arg2", resetCount);
				sendStickyBroadcast(i);	
				mPasswordRequestIntent = i;
			} else {
			    mFirstTryPassword = false;
				mPenCtrl.inputPassword(password);
			}
		} else {
			// A later request means the automatic attempt was refused, so the user is always asked
			// here.
			Log.d(TAG, "notifyPasswordRequest");
			Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.password_request");
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.arg1", retryCount);
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.arg2", resetCount);
			sendStickyBroadcast(i);	
			mPasswordRequestIntent = i;
		}
	}

	/**
	 * Sticky broadcasts persist until removed, so this stops a password prompt from reappearing
	 * after the connection state changes.
	 */
	private void removePasswordRequestBroadcast() {
		if (mPasswordRequestIntent != null) {
			removeStickyBroadcast(mPasswordRequestIntent);
			mPasswordRequestIntent = null;
		}
	}
	
	/**
	 * Type 82 is reported as success and 83 as failure.
	 */
	private void notifyPasswordSetupResult(PenMsg msg) {
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.password_setup_result");
		if (82 == msg.penMsgType) {
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", true);
		} else {
			i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
		}
		sendBroadcast(i);
	}

	/**
	 * This and the two sensitivity handlers below share one pattern: read the boolean result from
	 * the message JSON, default to false when it is missing, and send it in a normal broadcast.
	 */
	private void notifyPenAutoShutdownTimeResult(PenMsg msg) {
		JSONObject json = msg.getContentByJSONObject();
		boolean result = false;
		try {
			result = json.getBoolean("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.auto_shutdown_time_result");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", result);
		sendBroadcast(i);
	}

	private void notifyPenSensitivityResult(PenMsg msg) {
		JSONObject json = msg.getContentByJSONObject();
		boolean result = false;
		try {
			result = json.getBoolean("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.sensitivity_result");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", result);
		sendBroadcast(i);
	}

	private void notifyPenSensitivityResultFSC(PenMsg msg) {
		JSONObject json = msg.getContentByJSONObject();
		boolean result = false;
		try {
			result = json.getBoolean("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.sensitivity_fsc_result");
		i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", result);
		sendBroadcast(i);
	}

	/**
	 * Binder interface for bound clients; calls run on binder threads. Most methods check mPenCtrl
	 * for null because it is assigned in lazyInit after the service is created.
	 */
	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		@Override
		public void disconnectDevice() throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.disconnect();
			}
		}

		@Override
		public void connectDevice(String address) throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.connect(address);				
			}
		}

		@Override
		public boolean isPenConnectionAuthorized() throws RemoteException {
			return isPenConnected();
		}

		@Override
		public String getConnectedDevice() throws RemoteException {
			return (mPenCtrl == null) ? null : mPenCtrl.getConnectedDevice();
		}

		@Override
		public int getConnectedDeviceProtocolVer() throws RemoteException {
			return (mPenCtrl == null) ? -1 : mPenCtrl.getProtocolVersion();
		}

		@Override
		public int getConnectionStatus() throws RemoteException {
			// Connection status 84 is reported to clients as 3; every other stored value passes
			// through unchanged.
			return (mPenConnectionStatus == 84) ?
					3 : mPenConnectionStatus;
		}

		@Override
		public boolean registerPenDotReceiver(IPenDotReceiver listener)
				throws RemoteException {
			// A null listener is refused with false instead of being handed to RemoteCallbackList.
			if (listener == null) return false;
			return mDotBroadcastReceivers.register(listener);
		}

		@Override
		public boolean unregisterPenDotReceiver(IPenDotReceiver listener)
				throws RemoteException {
			if (listener == null) return false;
			return mDotBroadcastReceivers.unregister(listener);
		}

		@Override
		public void inputPassword(String password) throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.inputPassword(password);
			}
		}

		@Override
		public void reqSetupPassword(String oldPassword, String newPassword) throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.reqSetupPassword(oldPassword, newPassword);
			}
		}

		@Override
		public void reqAddUsingNote() throws RemoteException {
			requestAddUsingNotes();
		}

		@Override
		public void reqPenStatus() throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.reqPenStatus();
			}
		}

		@Override
		public void reqOfflineNoteList() throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.reqOfflineDataList();
			}
		}

		@Override
		public void reqOfflineData() throws RemoteException {
		}

		// ProtocolNotSupportedException from the pen controller is printed and not reported back
		// to the caller, so the client learns the result only from firmware-upgrade broadcasts.
		@Override
		public void reqFWUpgrade(String filepath) throws RemoteException {
			if (mPenCtrl != null) {
				File fwFile = new File(filepath);
				NLog.d("reqFWUpgrade "+fwFile.length());
				try {
					mPenCtrl.upgradePen(fwFile);
				} catch (ProtocolNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void reqFWUpgrade2(String fwFilePath, String fwVersion) throws RemoteException {
			if (mPenCtrl != null) {
				File fwFile = new File(fwFilePath);
				try {
					mPenCtrl.upgradePen2(fwFile, fwVersion);
				} catch (ProtocolNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void reqSuspendFWUpgrade() throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.suspendPenUpgrade();
			}
		}

		@Override
		public void reqSetupAutoPowerOnOff(boolean setOn)
				throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.reqSetupAutoPowerOnOff(setOn);
			}
		}

		@Override
		public void reqSetupPenBeepOnOff(boolean setOn)
				throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.reqSetupPenBeepOnOff(setOn);
			}
		}

		@Override
		public void reqSetupPenTipColor(int color)
				throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.reqSetupPenTipColor(color);
			}
		}

		@Override
		public void reqSetupAutoShutdownTime(int min) throws RemoteException {
			if (mPenCtrl != null) {
				// The int minutes and sensitivity levels are narrowed to short; values outside the
				// short range wrap.
				mPenCtrl.reqSetupAutoShutdownTime((short)min);
			}
		}

		@Override
		public void reqSetupPenSensitivity(int level) throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.reqSetupPenSensitivity((short)level);
			}
		}

		@Override
		public void reqSetupPenSensitivityFSC(int level) throws RemoteException {
			if (mPenCtrl != null) {
				try {
					mPenCtrl.reqSetupPenSensitivityFSC((short)level);
				} catch (ProtocolNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void calibratePen() throws RemoteException {
			if (mPenCtrl != null) {
				mPenCtrl.calibratePen();
			}
		}

		@Override
		public void showRenderingThumbnail() throws RemoteException {
			setRenderingThumbShown(true);
		}

		@Override
		public void hideRenderingThumbnail() throws RemoteException {
			setRenderingThumbShown(false);
		}

		@Override
		public boolean isRenderingThumbnailShown() throws RemoteException {
			return isRenderingThumbShown();
		}

		@Override
		public void setRecordingIndicatorShown(boolean show) throws RemoteException {
			setRecordingIndicator(show);
		}

		@Override
		public boolean isOfflineWorking() throws RemoteException {
			return mOfflineCtrl != null && mOfflineCtrl.isWorking();
		}

		@Override
		public String getConnectedDeviceSubName() throws RemoteException {
			return mPenSubName == null ? null : mPenSubName;
		}

		@Override
		public String getConnectedDeviceName() throws RemoteException {
			return mPenName == null ? null : mPenName;
		}

		@Override
		public int getPressSensorType() throws RemoteException {
			return mPressSensorType;
		}
	};

	@Override
	public void onSealComplete() {
		// Called by OfflineCtrl through OfflineListener; marks online use available.
		mOnlineAvailable = true;
		Log.d("mOnlineAvailable","notifyOfflineDataNoteList mOnlineAvailable "+ mOnlineAvailable);
	}

	private Handler mHandler;

	/** PenComm(IPenMsgListener) handling region end **/
	private int curPageNumber;
	/**
	 * The note type and page of the last live dot, maintained by sendBroadcastIfPageChanged and
	 * used for symbol lookup, tagging and the page-changed broadcast.
	 */
	private int curNoteType;

	/**
	 * Placed in curNoteType after a seal status change so the next dot of any note type counts as
	 * a note change and its page-changed broadcast is flagged as seal activated.
	 */
	private static final int NOTE_SEAL_CHANGED_TYPE_IDENTIFIER = -2;
	
	/**
	 * Posted 2 seconds after a pen-up. If no recognition is running it submits a snapshot of the
	 * collected strokes; otherwise it sets reqContinueRecognizing so the running job's callback
	 * starts the next pass.
	 */
	private class PaperCommandRecognizeRunnable implements Runnable {

        @Override
        public void run() {
        	NLog.d("PaperCommandRecognizeRunnable run isRecognizing="+isRecognizing);

            // Do recognize!!!
            if (!isRecognizing) {
            	// The snapshot is taken under the list's lock because
            	// makePaperCommandRecognizeStroke adds strokes to it from the dot path.
            	synchronized (recognizeStrokeList) {
            		isRecognizing = true;
                	reqContinueRecognizing = false;
                	ArrayList<Stroke> tempList = new ArrayList<Stroke>(recognizeStrokeList);
                	Collections.copy(tempList, recognizeStrokeList);
                	HwrCtrl.getInstance().recognizePaperCommand(NeoNoteService.this,tempList, NeoNoteService.this);
				}
            } else {
            	// Stored for next work!!!
            	reqContinueRecognizing = true;
            }
            
            // Clearing the field lets clear and set calls tell that no timer is pending.
            mPaperCommandRecognizeRunnable = null;
        }
    }
	
	private PaperCommandRecognizeRunnable mPaperCommandRecognizeRunnable = null;
	
	private Stroke recognizeStroke; 						//recognize stroke
	/**
	 * Completed strokes waiting for paper-command recognition; strokes are removed only by
	 * onSuccess or by a page change.
	 */
	private ArrayList<Stroke> recognizeStrokeList = new ArrayList<Stroke>();
	/**
	 * isRecognizing marks a job in flight; reqContinueRecognizing records that the timer fired
	 * during that job so its callback runs another pass.
	 */
	private boolean isRecognizing = false;
	private boolean reqContinueRecognizing = false;
	
	// Handles RenderingNoteActivity's broadcast receiever status.
	// Broadcast Dot event to RenderingNoteActivity if status is true.
	private ConcurrentHashMap<Integer, Integer> mDotReceiverReadyPageMap = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Gate for DotConsumerForBroadcastThread: when false, dots stamped at or after blockTimestamp
	 * are held in the queue instead of being forwarded.
	 */
	private AtomicBoolean mIsRenderPageDotReceiverReady = new AtomicBoolean(false);
	/**
	 * Timestamp of the first dot on a page that was not ready; dots older than this still flow
	 * while the gate is closed.
	 */
	private long blockTimestamp = 0;
	/**
	 * Dispatches the three local actions registered in registerLocalBroadcastReceiver.
	 */
	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.rendering_page_ready".equals(action)) {
				onRenderingPageReadyStatus(intent);
			} else if ("kr.dravevel.moleskinenote.broadcast.action.seal_activate_status".equals(action)) {
				onNoteSealActivateStatus(intent);
			} else if ("kr.dravevel.moleskinenote.broadcast.action.note_deleted".equals(action)) {
				onNotebookDeleted(intent);
			} 
		}
	};

	/**
	 * Clears isOfflineDialogShow when the offline dialog reports the transfer finished.
	 */
	private BroadcastReceiver mOfflineDialogBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.offline_data_transfer_finish".equals(action)) {
				isOfflineDialogShow = false;
			} 
		}
	};
	
	/**
	 * Updates which pages report a ready renderer. Ready pages are stored as page number to note
	 * type; the gate opens when the current page is among them or when force_ready is set. While
	 * the service is not fully set up the intent is parked for lazyInit to replay.
	 */
	private void onRenderingPageReadyStatus(Intent intent) {
		boolean forceReady = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.force_ready", false);
		NLog.d("onRenderingPageReadyStatus forceReady="+forceReady);
		// force_ready opens the gate and wakes the forwarding thread without recording a page.
		if (forceReady) {
    		if (mThumbManager != null && mDotQueueForBroadcast != null) {
    			NLog.d("mIsRenderPageDotReceiverReady true onRenderingPageReadyStatus forceReady="+forceReady);
    			mIsRenderPageDotReceiverReady.set(true);
    			mThumbManager.setRenderingPageReadyState(true);
    			synchronized (mDotQueueForBroadcast) {
    				mDotQueueForBroadcast.notifyAll();
    			}
    		} else {
    			// Parked because mThumbManager or the broadcast queue does not exist yet.
    			synchronized(tempQueueLock) {
                    mIntentTempQueue.add(intent);
                }
    		}

		} else {
    		boolean isReady = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
    		int pageNumber = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.page_number", -1);
    		int noteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
    		NLog.d("mIsRenderPageDotReceiverReady nRenderingPageReadyStatus noteType="+noteType+"pageNumber="+pageNumber+"isReady="+isReady+"curPageNumber="+curPageNumber);
    		if (isReady) {
    			if (mThumbManager != null && mDotQueueForBroadcast != null) {
    			    // Example: pages 5 and 6 ready while curPageNumber is 6 opens the gate; with
    			    // curPageNumber 7 the pages are recorded but the gate stays closed until page
    			    // 7 reports ready.
    			    mDotReceiverReadyPageMap.put(pageNumber, noteType);
    				if (!mIsRenderPageDotReceiverReady.get() && mDotReceiverReadyPageMap.containsKey(curPageNumber)) {
    					NLog.d("mIsRenderPageDotReceiverReady true onRenderingPageReadyStatus 2");
    					mIsRenderPageDotReceiverReady.set(true);
    					synchronized (mDotQueueForBroadcast) {
                            mDotQueueForBroadcast.notifyAll();
                        }
    				}
    				mThumbManager.setRenderingPageReadyState(true);
    			} else {
    				synchronized(tempQueueLock) {
                        mIntentTempQueue.add(intent);
                    }
    			}
    		} else {
    			if (mThumbManager == null) {
    				synchronized(tempQueueLock) {
						mIntentTempQueue.add(intent);
					}
    			} else {
    				// When the last ready page goes away the thumbnail manager is told nothing is
    				// ready; the gate itself is not closed here.
    				mDotReceiverReadyPageMap.remove(pageNumber);
    				if (mDotReceiverReadyPageMap.size() == 0) {
    					mThumbManager.setRenderingPageReadyState(false);
    				}
    			}
    			
    		}
		}
	}

	/**
	 * Called while check moleskine seal
	 */
	private void onNoteSealActivateStatus(Intent intent) {
		boolean isActivated = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
		int noteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
		// Acts only when the status is for the current positive note type; resetting curNoteType
		// makes the next dot send a page-changed broadcast flagged as a seal change, and the DB
		// helper reset and thumbnail dismiss drop state for the old note.
		if (curNoteType > 0 && curNoteType == noteType) {
			NLog.d("[NeoNoteService/onNoteSealActivateStatus] " +
					noteType + " note " +
					(isActivated? "activated" : "deactivated"));
			curNoteType = NOTE_SEAL_CHANGED_TYPE_IDENTIFIER;
			mDBThread.resetHelper();
			mThumbManager.dismiss();
		}
	}
	
	/**
	 * Only positive notebook ids are passed to the DB helper and the thumbnail manager.
	 */
	private void onNotebookDeleted(Intent intent) {
		long notebookId = intent.getLongExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_id", -1);
		if (notebookId > 0) {
			mDBThread.notebookDeleted(notebookId);
			mThumbManager.notebookDeleted(notebookId);
		}
	}

	// This method only called when pen was worked in handwriting mode and
	// dot received
	private boolean sendBroadcastIfPageChanged(int noteType, int pageNumber, long timestamp) {
	    // Returns true when the page changes, after updating curNoteType and curPageNumber and
	    // sending the page-changed broadcast.
	    boolean changed = false;
	    boolean isSealChecked = false;
		if (curNoteType != noteType) {
			// ConcurrentHashMap.contains tests values, and the values are note types, so this asks
			// whether any ready page belongs to the new note type; if none does, all ready pages
			// are forgotten and curPageNumber is reset so the page test below always fires.
			isSealChecked = (curNoteType == NOTE_SEAL_CHANGED_TYPE_IDENTIFIER);
			// Reset the ready state unless the new note type belongs to
			// one of the pages already marked ready
			if (!mDotReceiverReadyPageMap.contains(noteType)) {
				NLog.d("mIsRenderPageDotReceiverReady false sendBroadcastIfPageChanged 1");
				mIsRenderPageDotReceiverReady.set(false);
				mDotReceiverReadyPageMap.clear();
				curPageNumber = -1;
			}
			curNoteType = noteType;
		}
		// A new page that has not reported ready closes the gate and sets blockTimestamp to this
		// dot's time, so the dots from this one on wait for that page.
		if (curPageNumber != pageNumber) {
			curPageNumber = pageNumber;
			changed = true;
			if (!mDotReceiverReadyPageMap.containsKey(pageNumber)) {
				NLog.d("mIsRenderPageDotReceiverReady false sendBroadcastIfPageChanged 2");
				mIsRenderPageDotReceiverReady.set(false);
				blockTimestamp = timestamp;
			}
			sendPageChangedBroadcast(isSealChecked);
		}
		return changed;
	}
	
	/**
	 * Groups dots into strokes for paper-command recognition: a page change drops all collected
	 * strokes, pen-down starts a new stroke, and pen-up moves the stroke into recognizeStrokeList.
	 */
	private void makePaperCommandRecognizeStroke(Dot dot, boolean isPageChange) {
		if (isPageChange) {
			// page changed, flush
			recognizeStroke = null;
			recognizeStrokeList.clear();
		}
		
		if(DotType.isPenActionDown(dot.dotType)) {//pendown
			recognizeStroke = null;
		}
		
		if (recognizeStroke == null) {
			recognizeStroke = new Stroke(dot.sectionId, dot.ownerId, dot.noteId, dot.pageId);
		}
		
		recognizeStroke.add(dot);
		
		if(DotType.isPenActionUp(dot.dotType)) {//penup
			synchronized (recognizeStrokeList) {
				recognizeStrokeList.add(recognizeStroke);
			}
			
			recognizeStroke = null;
		}
	}

    /**
     * When the page or symbol region changes and strokes were collected, it recognizes them
     * against prevCalendarSymbolPara on the main looper and clears the list, then adds the current
     * dot so it starts the new region's strokes.
     */
    private void makeCalendarRecognizeStroke(Dot dot, boolean isChange) {
        if (isChange && calendarStrokeList.size() > 0) {
        	final ArrayList<Stroke> tempList = new ArrayList<Stroke>(calendarStrokeList);
			Collections.copy(tempList, calendarStrokeList);
			NLog.d("makeCalendarRecognizeStroke calendarStrokeList="+calendarStrokeList.size());
			String para = prevCalendarSymbolPara.replace("", "").replace("", "").replace("", "").replace("", "");
			final String symbolPara = para;

			// tempList and symbolPara are copies, so clearing calendarStrokeList right after
			// posting does not affect the posted recognition.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					NLog.d("makeCalendarRecognizeStroke isChange Run");
					HwrResult result = null;
					try {
						result = HwrCtrl.getInstance().analyzeSync(context, tempList);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(result != null){
						String calendarText = result.getResultPlainText();
						NLog.d("calendarText=" + calendarText+"symbolPara=" + symbolPara);

						if(calendarText.length() > 0 && (symbolPara.length() > 0) ) {

							// The parameter's first six characters give a two-digit year, month
							// and day; 240315 becomes year 2024, month 03 and day 15. A parameter
							// shorter than six characters throws here.
							String year = "20" + symbolPara.substring(0, 2);
							String month = symbolPara.substring(2, 4);
							String day = symbolPara.substring(4,6);

							final String outlookText = calendarText;
							String s = calendarText + " " +year+"/"+month+"/"+day;

							if(PrefHelper.getInstance(context).getUseGoogleCalendar()) {
								QuickAddControl.getInstance(context).calenderQuickAdd(outlookText,year,month,day);
							} else if(PrefHelper.getInstance(context).getUseOutlookCalendar()) {
								Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.outlook_calendar");

								intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_text",  outlookText);
								intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_year",  year);
								intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_month", month);
								intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_day",   day);
								context.sendBroadcast(intent);
							}
						}

					}
				}
			});
			
			// Cleared on the caller's thread while the posted runnable works from its own copy.
			calendarStroke = null;
			calendarStrokeList.clear();
			NLog.d("makeCalendarRecognizeStroke clear");
        }
		
		addDotCalendarStroke(dot);
    }
    
    /**
     * Same stroke grouping as makePaperCommandRecognizeStroke, for the calendar list: pen-down
     * starts a stroke and pen-up appends it to calendarStrokeList.
     */
    private void addDotCalendarStroke(Dot dot) {    
    	if(DotType.isPenActionDown(dot.dotType)) {//pendown
    		calendarStroke = null;
		}
		
		if (calendarStroke == null) {
			calendarStroke = new Stroke(dot.sectionId, dot.ownerId, dot.noteId, dot.pageId);
		}
		
		calendarStroke.add(dot);
    	
		if(DotType.isPenActionUp(dot.dotType)) {//penup
			synchronized (calendarStrokeList) {
				calendarStrokeList.add(calendarStroke);
				NLog.d("makeCalendarRecognizeStroke add ="+calendarStrokeList.size());
			}
			
			calendarStroke = null;
		}
    }

	/**
	 * Recognition callback: when the timer fired during the cancelled job, another pass starts on
	 * the current list; otherwise the in-flight flag is cleared.
	 */
	@Override
	public void onCancelled() {
		if (reqContinueRecognizing) {
			synchronized (recognizeStrokeList) {
				isRecognizing = true;
    			reqContinueRecognizing = false;
				ArrayList<Stroke> tempList = new ArrayList<Stroke>(recognizeStrokeList);
            	Collections.copy(tempList, recognizeStrokeList);
            	HwrCtrl.getInstance().recognizePaperCommand(NeoNoteService.this, tempList, NeoNoteService.this);
			}
    	} else {
    		isRecognizing = false;
    	}
	}

	/**
	 * Applies recognized commands, with # adding a tag to the current page, then removes the
	 * handled strokes from recognizeStrokeList and starts another pass when one was requested
	 * while this job ran.
	 */
	@Override
	public void onSuccess(ArrayList<PaperCommandResult> list,
			ArrayList<Stroke> source) {
		
		NLog.d("PaperCommandRecognizeRunnable onSuccess");
        
        String toast_txt = "";

        int findInCompleteIndex = -1;

        for(PaperCommandResult result : list) {
        	
        	// A result whose word is empty marks an incomplete command; the index of the last such
        	// result is kept so its strokes stay for the next pass.
        	if(result.paperCommandWord.equals("")){
        		toast_txt += ",ICOC:" + result.paperCommand;
        		findInCompleteIndex = result.paperCommandIndex;
        	} else {
        		toast_txt += "" + result.paperCommand + "" + result.paperCommandWord;

        		if(result.paperCommand.equals("#")){ // 바로 태그 붙이기
        			addTag(result.paperCommandWord);	
        		}
        	}
        }
        
        NLog.d("PaperCommandRecognizeRunnable onSuccess result:" + toast_txt);
        
        // Example: with 5 source strokes and an incomplete command at index 3, strokes 4 and 3 are
        // dropped from source, so removeAll below removes only strokes 0 to 2 and strokes 3 and 4
        // wait for more writing.
        if(findInCompleteIndex != -1){
        	for(int i=source.size()-1;i>=findInCompleteIndex;i--){
        		source.remove(i);
        	}
        }

		// removeAll matches strokes by equals; strokes added after the snapshot are not in source
		// and remain.
		synchronized (recognizeStrokeList) {
        	recognizeStrokeList.removeAll(source);

        	if (reqContinueRecognizing) {
				isRecognizing = true;
        		reqContinueRecognizing = false;
				ArrayList<Stroke> tempList = new ArrayList<Stroke>(recognizeStrokeList);
        		Collections.copy(tempList, recognizeStrokeList);
        		HwrCtrl.getInstance().recognizePaperCommand(NeoNoteService.this, tempList, NeoNoteService.this);
        	} else {
        		isRecognizing = false;
        	}
		}
	}

	/**
	 * Same continuation logic as onCancelled: strokes are kept and another pass runs only if one
	 * was requested.
	 */
	@Override
	public void onFailure() {
		NLog.d("PaperCommandRecognizeRunnable onFailure");
		if (reqContinueRecognizing) {
			synchronized (recognizeStrokeList) {
				isRecognizing = true;
	    		reqContinueRecognizing = false;
	    		ArrayList<Stroke> tempList = new ArrayList<Stroke>(recognizeStrokeList);
	    		Collections.copy(tempList, recognizeStrokeList);
	    		HwrCtrl.getInstance().recognizePaperCommand(NeoNoteService.this, tempList, NeoNoteService.this);
			}
    	} else {
    		isRecognizing = false;
    	}
	}
	
	/**
	 * Pen-down cancels the pending recognition and pen-up restarts its 2 second delay, so
	 * recognition runs only after 2 seconds with no new stroke.
	 */
	private void updatePaperCommandRecognizeTimer(Dot dot) {
		if (DotType.isPenActionDown(dot.dotType)) {
			// Clear recognize timer
			clearPaperCommandRecognizeTimer();
		} else if (DotType.isPenActionUp(dot.dotType)) {
			// Set recognize timer after 2 seconds for collecting all strokes 
			setPaperCommandRecognizeTimer();
		}
	}
	
	private void clearPaperCommandRecognizeTimer() {
		if (mPaperCommandRecognizeRunnable != null) {
			mHandler.removeCallbacks(mPaperCommandRecognizeRunnable);
			mPaperCommandRecognizeRunnable = null;
		}
	}

	/**
	 * Any pending runnable is removed before a new one is posted, so only one recognition timer is
	 * ever pending.
	 */
	private void setPaperCommandRecognizeTimer() {
		if (mPaperCommandRecognizeRunnable != null) {
			mHandler.removeCallbacks(mPaperCommandRecognizeRunnable);
		}

		mPaperCommandRecognizeRunnable = new PaperCommandRecognizeRunnable();
		mHandler.postDelayed(mPaperCommandRecognizeRunnable, 2000);
	}
	
	private void broadcastSealChecked() {
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.seal_checked");
		sendBroadcast(intent);
	}
	
	/**
	 * Sent through LocalBroadcastManager with the values sendBroadcastIfPageChanged has just
	 * stored.
	 */
	private void sendPageChangedBroadcast(boolean isSealChanged) {
		Log.i(TAG, "Page Changed: " + curNoteType + " " + curPageNumber + " page" +
				(isSealChanged ? " (SEAL activated)" : ""));
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.write_page_changed");
		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.status", isSealChanged);
		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", curNoteType);
		intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.page_number", curPageNumber);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Requests pen status and reposts itself every 150000 ms until unregisterRequestPenStatus
	 * removes it.
	 */
	private class RequestPenStatusRunnable implements Runnable {
		@Override
		public void run() {
			mPenCtrl.reqPenStatus();
			mHandler.postDelayed(this, 150000);
		}
	}

	private RequestPenStatusRunnable mReqPenStatusRunnable = null;

	/**
	 * A second registration while one is pending does nothing, so polling never doubles up.
	 */
	private void registerRequestPenStatus() {
		if (mReqPenStatusRunnable == null) {
			mReqPenStatusRunnable = new RequestPenStatusRunnable();
			mHandler.postDelayed(mReqPenStatusRunnable, 150000);
		}
	}

	private void unregisterRequestPenStatus() {
		if (mReqPenStatusRunnable != null) {
			mHandler.removeCallbacks(mReqPenStatusRunnable);
			mReqPenStatusRunnable = null;
		}
	}

	/**
	 * Delay passed to the next LocationChecker; the first run uses the delay given to
	 * registerRequestLocation and every later run uses 1800000 ms.
	 */
	private int locationDelay = 0;
	
	/**
	 * Creates a new LocationChecker on each run and reposts itself every 1800000 ms.
	 */
	private class RequestLocationRunnable implements Runnable {
		@Override
		public void run() {
			mLocationChecker = new LocationChecker(NeoNoteService.this, locationDelay);
			mLocationChecker.getLocation();
			locationDelay = 1800000;
			mHandler.postDelayed(this, locationDelay);
		}
	}

	private RequestLocationRunnable mReqLocationRunnable = null;
	private LocationChecker mLocationChecker;

	/**
	 * Reuses the existing runnable and removes any pending post first, so calling this again
	 * restarts the countdown instead of adding a second chain.
	 */
	private void registerRequestLocation(int delay) {
		if (mReqLocationRunnable == null) {
			mReqLocationRunnable = new RequestLocationRunnable();
		}
		mHandler.removeCallbacks(mReqLocationRunnable);
		locationDelay = delay;
		mHandler.postDelayed(mReqLocationRunnable, delay);
	}

	private void unregisterRequestLocation() {
		if (mReqLocationRunnable != null) {
			mHandler.removeCallbacks(mReqLocationRunnable);
			mReqLocationRunnable = null;
		}
	}

	/**
	 * Consumes mDotQueueForDB and stores each dot with DotStoreHelper, passing whether an offline
	 * dialog is showing. notebookDeleted and resetHelper are called from other threads and act
	 * directly on the helper.
	 */
	final private class DotConsumerForDBThread extends Thread {		
		DotStoreHelper mDotStoreHelper;
		public DotConsumerForDBThread(Context context) {
			mDotStoreHelper = new DotStoreHelper(context);
		}
		
		public void notebookDeleted(long notebookId) {
			mDotStoreHelper.notebookDeleted(notebookId);
		}
		public void resetHelper() {
			mDotStoreHelper.reset();
		}
		@Override
		public void run() {			
			setName(getClass().getSimpleName());
			while (true) {
				if (!mDotQueueForDB.isEmpty()) {
					Dot dot = mDotQueueForDB.poll();
					if (dot != null) {
						mDotStoreHelper.insert(dot, isOfflineDialogShow);
					}
				}else{
					try {
						// The emptiness check is repeated under the monitor that enqueueDot
						// notifies on; without it a dot offered between the outer check and wait
						// would sit until the next dot arrives.
						synchronized (mDotQueueForDB) {
							if (mDotQueueForDB.isEmpty()) {
								mDotQueueForDB.wait();
							}
						}
					} catch (InterruptedException e) {
						Log.d(TAG, "DotConsumerThread Interrupted!!" + e);
					}
				}
			}
		}
	}
	
	/**
	 * Forwards queued dots to remote listeners. While the ready gate is open it polls freely;
	 * while closed it forwards only dots older than blockTimestamp and waits on the queue for the
	 * rest.
	 */
	final private class DotConsumerForBroadcastThread extends Thread {
		@Override
		public void run() {			
			setName(getClass().getSimpleName());
			while (true) {
				if (!mDotQueueForBroadcast.isEmpty()) {
					Dot dot;
					if (!mIsRenderPageDotReceiverReady.get()) {
					    dot = mDotQueueForBroadcast.peek();
						// Example: with blockTimestamp 5000, a head dot at 4990 is removed and
						// forwarded, while one at 5000 keeps the thread waiting until a ready
						// intent or a visible-app enqueue calls notifyAll.
						if (dot == null || dot.timestamp >= blockTimestamp) {
							// Hold dots of a page that is not ready yet until notified
							waitForDot();
							continue;
						}
						dot = mDotQueueForBroadcast.remove();
					} else {
						dot = mDotQueueForBroadcast.poll();
					}
					if (dot != null) {
						broadcastDot(dot);
					}
				}else{
					waitForDot();
				}
			}
		}

		/**
		 * Waits without rechecking the queue, so the thread sleeps until the next notifyAll even
		 * if a dot is already queued.
		 */
		private void waitForDot() {
			try {
				synchronized (mDotQueueForBroadcast) {
					mDotQueueForBroadcast.wait();
				}
			} catch (InterruptedException e) {
				Log.d(TAG, "DotConsumerThread Interrupted!!" + e);
			}
		}
	}

	/**
	 * Runs only when the database version is above 105. Selects every notebook whose name appears
	 * more than once ignoring case, ordered by name, and renames each with the name and a counter
	 * that restarts at 1 for each group of equal names.
	 */
	private void renameDuplicatedNotebooks() {
		int dbVersion = NoteSQLiteHelper.DATABASE_VERSION;

		if (dbVersion <= 105) {
			return;
		}

		ContentResolver res = getContentResolver();
		Uri uri = NoteStore.Notebooks.getContentUri();
		String selection = "_name COLLATE NOCASE IN (SELECT _name FROM notebooks GROUP BY _name COLLATE NOCASE HAVING (COUNT(0) > 1))";
		String sortOrder = "_name COLLATE NOCASE";
		Cursor c = null;
		try {
			c = res.query(uri, null, selection, null, sortOrder);
			if (c != null) {
				String dupName = null;
				int cnt = 1;
				while (c.moveToNext()) {
					long id = c.getLong(c.getColumnIndexOrThrow(""));
					String name = c.getString(c.getColumnIndexOrThrow("_name"));
					int cnt1 = cnt;
					// A new group starts when the name differs from dupName ignoring case; within
					// a group the counter goes 1, 2, 3 as rows are visited.
					if (TextUtils.isEmpty(dupName) || !dupName.equalsIgnoreCase(name)) {
						cnt1 = cnt = 1;
						dupName = name;
					}
					String newName = String.format(Locale.getDefault(), "", name, cnt1++);
					ContentValues value = new ContentValues();
					value.put("_name", newName);
					res.update(uri, value, "" + id, null);
					cnt = cnt1;
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void updateDigitalNotebookSealActivate() {
		int dbVersion = NoteSQLiteHelper.DATABASE_VERSION;

		if (dbVersion >= 105) {
			return;
		}

		ContentResolver res = getContentResolver();
		Uri uri = NoteStore.Notebooks.getContentUri();
		String selection = "_type=0";
		ContentValues values = new ContentValues();
		values.put("seal_activated", 1);
		res.update(uri, values, selection, null);
	}

	/**
	 * Pending sync runnables; each clears its own field when it runs, so a non-null field means a
	 * post is pending.
	 */
	private EvernoteSyncTriggerRunnable mEvernoteSyncTriggerRunnable = null;
	private OneNoteUploadTriggerRunnable mOneNoteUploadTriggerRunnable = null;
	private GoogleDriveUploadTriggerRunnable mGoogleDriveUploadTriggerRunnable = null;
	private DISyncTriggerRunnable mDISyncTriggerRunnable = null;
	private AdobeSyncTriggerRunnable mAdobeSyncTriggerRunnable = null;

	/**
	 * All five update methods share one debounce: pen-down cancels the pending trigger and pen-up
	 * reposts it, so a sync starts only after a quiet period with no new stroke.
	 */
	private void updateEvernoteSyncTimer(int type) {
		if (DotType.isPenActionDown(type)) {
			clearEvernoteSyncTimer();
		} else if (DotType.isPenActionUp(type)) {
			setEvernoteSyncTimer();
		}
	}

	private void updateOneNoteUploadTimer(int type) {
		if (DotType.isPenActionDown(type)) {
			clearOneNoteUploadTimer();
		} else if (DotType.isPenActionUp(type)) {
			setOneNoteUploadTimer();
		}
	}

	private void updateGoogleDriveUploadTimer(int type) {
		if (DotType.isPenActionDown(type)) {
			clearGoogleDriveUploadTimer();
		} else if (DotType.isPenActionUp(type)) {
			setGoogleDriveUploadTimer();
		}
	}

	private void updateDISyncTimer(int type) {
		if (DotType.isPenActionDown(type)) {
			clearDISyncTimer();
		} else if (DotType.isPenActionUp(type)) {
			setDISyncTimer(false);
		}
	}

	private void updateAdobeSyncTimer(int type) {
		if (DotType.isPenActionDown(type)) {
			clearAdobeSyncTimer();
		} else if (DotType.isPenActionUp(type)) {
			setAdobeSyncTimer(false);
		}
	}
	
	private void clearEvernoteSyncTimer() {
		if (mEvernoteSyncTriggerRunnable != null) {
			mHandler.removeCallbacks(mEvernoteSyncTriggerRunnable);
			mEvernoteSyncTriggerRunnable = null;
		}
	}

	/**
	 * Replaces any pending Evernote trigger with one due in 180000 ms; the OneNote, Google Drive
	 * and Adobe setters use the same delay.
	 */
	private void setEvernoteSyncTimer() {
		if (mEvernoteSyncTriggerRunnable != null) {
			mHandler.removeCallbacks(mEvernoteSyncTriggerRunnable);
		}

		mEvernoteSyncTriggerRunnable = new EvernoteSyncTriggerRunnable();
		mHandler.postDelayed(mEvernoteSyncTriggerRunnable, 180000);
	}

	private void clearOneNoteUploadTimer(){
		if(mOneNoteUploadTriggerRunnable != null){
			mHandler.removeCallbacks(mOneNoteUploadTriggerRunnable);
			mOneNoteUploadTriggerRunnable = null;
		}

	}

	private void setOneNoteUploadTimer(){
		if( mOneNoteUploadTriggerRunnable !=null){
			mHandler.removeCallbacks(mOneNoteUploadTriggerRunnable);
		}
		mOneNoteUploadTriggerRunnable = new OneNoteUploadTriggerRunnable();
		mHandler.postDelayed(mOneNoteUploadTriggerRunnable, 180000);
	}

	private void clearGoogleDriveUploadTimer(){
		if(mGoogleDriveUploadTriggerRunnable != null){
			mHandler.removeCallbacks(mGoogleDriveUploadTriggerRunnable);
			mGoogleDriveUploadTriggerRunnable = null;
		}

	}

	private void setGoogleDriveUploadTimer(){
		if( mGoogleDriveUploadTriggerRunnable !=null){
			mHandler.removeCallbacks(mGoogleDriveUploadTriggerRunnable);
		}
		mGoogleDriveUploadTriggerRunnable = new GoogleDriveUploadTriggerRunnable();
		mHandler.postDelayed(mGoogleDriveUploadTriggerRunnable, 180000);
	}

	private void clearDISyncTimer() {
		if (mDISyncTriggerRunnable != null) {
			mHandler.removeCallbacks(mDISyncTriggerRunnable);
			mDISyncTriggerRunnable = null;
		}
	}
	
	/**
	 * DI sync waits 600000 ms after the last pen-up, or runs at the next main-loop turn when
	 * immediately is true.
	 */
	private void setDISyncTimer(boolean immediately) {
		if (mDISyncTriggerRunnable != null) {
			mHandler.removeCallbacks(mDISyncTriggerRunnable);
		}

		mDISyncTriggerRunnable = new DISyncTriggerRunnable();
		if (immediately) {
			mHandler.post(mDISyncTriggerRunnable);
		} else {
			mHandler.postDelayed(mDISyncTriggerRunnable, 600000);
		}
	}

	private void clearAdobeSyncTimer(){
		if(mAdobeSyncTriggerRunnable != null){
			mHandler.removeCallbacks(mAdobeSyncTriggerRunnable);
			mAdobeSyncTriggerRunnable = null;
		}
	}

	private void setAdobeSyncTimer(boolean immediately){
		if(mAdobeSyncTriggerRunnable != null){
			mHandler.removeCallbacks(mAdobeSyncTriggerRunnable);
		}

		mAdobeSyncTriggerRunnable = new AdobeSyncTriggerRunnable();
		if(immediately){
			mHandler.post(mAdobeSyncTriggerRunnable);
		}else{
			mHandler.postDelayed(mAdobeSyncTriggerRunnable, 180000);
		}
	}

	/**
	 * Each trigger rechecks its preference when it fires, so disabling a target during the delay
	 * cancels the upload in effect.
	 */
	private class EvernoteSyncTriggerRunnable implements Runnable {
		@Override
		public void run() {
			if (PrefHelper.getInstance(context).getEvernoteSync()) {
				EvernoteSynchronizationCtrl.getInstance().startEvernoteSync();
			}
			mEvernoteSyncTriggerRunnable = null;
		}
	}

	/**
	 * OneNote also needs MSA authorization, and the work is handed off as a broadcast instead of
	 * being started here.
	 */
	private class OneNoteUploadTriggerRunnable implements Runnable {
		@Override
		public void run() {
			if (PrefHelper.getInstance(context).getAutoSaveOneNote()
					&& PrefHelper.getInstance(context).getAuthMsa())
			{
				Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_command");
				NeoNoteService.this.sendBroadcast(i);
			}

			mOneNoteUploadTriggerRunnable = null;
		}
	}

	private class GoogleDriveUploadTriggerRunnable implements Runnable {
		@Override
		public void run() {
			if (PrefHelper.getInstance(context).getAutoSaveGoogleDrive()
					&& PrefHelper.getInstance(context).getAuthGoogle())
			{
				DriveUploadCtrl.getInstance(context).syncDrive();
			}

			mGoogleDriveUploadTriggerRunnable = null;
		}
	}

	/**
	 * Unlike the other triggers, DI sync starts without any preference check.
	 */
	private class DISyncTriggerRunnable implements Runnable {
		@Override
		public void run() {
			DISynchronizationCtrl.getInstance(context).startDISync();
			mDISyncTriggerRunnable = null;
		}
	}

	private class AdobeSyncTriggerRunnable implements Runnable {
		@Override
		public void run() {
			if (PrefHelper.getInstance(context).getAutoSaveAdobe()) {
				AdobeSynchronizationCtrl.getInstance(context).startAdobeSync();
			}

			mAdobeSyncTriggerRunnable = null;
		}
	}

	/**
	 * Runs calendar recognition for the collected strokes after the timer. It captures the note
	 * type and symbol parameter when created, so later changes to the fields of the same name do
	 * not affect a pending run.
	 */
	private class CalendarRecognizeRunnable implements Runnable {
		private String calendarSymbolPara = "";
		private int noteId;
		private boolean immediately;

		public CalendarRecognizeRunnable(int noteId, String calendarSymbolPara,boolean immediately) {
			this.calendarSymbolPara = calendarSymbolPara;
			this.noteId = noteId;
			this.immediately = immediately;
		}

		@Override
		public void run() {
			// A delayed run for an N planner note discards the strokes without recognizing them; N
			// planner strokes are recognized only when posted immediately from the upload check.
			if(CommonUtils.isNPlannerType(noteId) && !immediately) {
				calendarStrokeList.clear();
				mCalendarRecognizeRunnable = null;
				isCalendarRecognizing = false;
			} else if(CommonUtils.isMoleskinePlannerType(noteId) || (CommonUtils.isNPlannerType(noteId) && immediately)) {

                // analyzeSync runs on the main looper here, since the runnable is posted to
                // mHandler.
                final ArrayList<Stroke> tempList = new ArrayList<Stroke>(calendarStrokeList);
                Collections.copy(tempList, calendarStrokeList);
                NLog.d("calendarStrokeList="+calendarStrokeList.size());

				HwrResult result = null;
				try {
					result = HwrCtrl.getInstance().analyzeSync(context, tempList);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(result != null){
					String calendarText = result.getResultPlainText();
					NLog.d("calendarText=" + calendarText+"calendarSymbolPara=" + calendarSymbolPara);

					if(calendarText.length() > 0 && (calendarSymbolPara.length() > 0) ) {
						calendarSymbolPara =   calendarSymbolPara.replace("", "");
						calendarSymbolPara =   calendarSymbolPara.replace("", "");
						calendarSymbolPara =   calendarSymbolPara.replace("", "");
						calendarSymbolPara =   calendarSymbolPara.replace("", "");

						// Same six-character date layout as in makeCalendarRecognizeStroke; Google
						// Calendar takes priority over the Outlook broadcast when both are
						// enabled.
						String year = "20" + calendarSymbolPara.substring(0, 2);
						String month = calendarSymbolPara.substring(2, 4);
						String day = calendarSymbolPara.substring(4,6);

						final String outlookText = calendarText;
						String s = calendarText + " " +year+"/"+month+"/"+day;

						if (PrefHelper.getInstance(context).getUseGoogleCalendar()) {
							QuickAddControl.getInstance(context).calenderQuickAdd(outlookText,year,month, day);
						} else if (PrefHelper.getInstance(context).getUseOutlookCalendar()) {
							Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.outlook_calendar");
							i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_text",  outlookText);
							i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_year",  year);
							i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_month", month);
							i.putExtra("kr.dravevel.moleskinenote.broadcast.extra.outlook_day",   day);
							sendBroadcast(i);
						}
					}

				}
                // Strokes and state are cleared whether or not recognition produced text, so each
                // region is submitted once.
                calendarStrokeList.clear();
				mCalendarRecognizeRunnable = null;

                isCalendarRecognizing = false;
			}
		}
	}

	/**
	 * Adds a tag recognized from a # paper command to the current page. Invalid tags show a toast;
	 * the tag is added only when both an active notebook for curNoteType and the page for
	 * curPageNumber are found, and success or duplicate toasts show only when
	 * PAPER_COMMAND_SHOW_TOAST is set.
	 */
	private void addTag(String tag) {
		tag = tag.trim();
		if (TextUtils.isEmpty(tag) || !validTag(tag)) {
			CommonUtils.showToast(context, getString(R.string.t_invalid_tag));
			return;
		}

		long noteId = NoteStore.Notebooks.getActiveNotebookId(context, curNoteType, false, false);
		if (noteId != -1) {
			long pageId = NoteStore.Pages.getPageId(context.getContentResolver(), noteId, curNoteType, curPageNumber);
			if (pageId != -1) {
				if (NoteStore.Tags.addTagToPage(context.getContentResolver(), pageId, tag)) {
					if(Constant.PAPER_COMMAND_SHOW_TOAST) {
						CommonUtils.showToast(context, getString(R.string.t_tag_created, tag));
					}
				} else {
					if(Constant.PAPER_COMMAND_SHOW_TOAST) {
						CommonUtils.showToast(context, getString(R.string.t_tag_already_exists));
					}
				}
			}
		}
	}
	
	/**
	 * Tests each character on its own against the pattern and rejects the tag at the first
	 * character that matches.
	 */
	private boolean validTag(String source){
		boolean flag = true;
        Pattern ps = Pattern.compile("");
        char[] chars = source.toString().toCharArray();
        for(int i=0; i<chars.length; i++){
        	Matcher pm= ps.matcher(String.valueOf(chars[i]));
        	if(pm.matches()){
        		flag = false;
        		return flag;
        	}
        }
		return flag;
	}

	private CalendarRecognizeRunnable mCalendarRecognizeRunnable = null;

	/**
	 * True while strokes in the current region are being collected for calendar recognition;
	 * cleared at each pen-down outside a qualifying symbol and after each recognition run.
	 */
	private boolean isCalendarRecognizing = false;
	private ArrayList<Stroke> calendarStrokeList = new ArrayList<Stroke>();

	/**
	 * Symbol parameter of the current calendar region and of the region before it; recognition
	 * after a region change uses the previous one.
	 */
	private String calendarSymbolPara = "";
	private String prevCalendarSymbolPara = "";

	/**
	 * Set on pen-down in an N planner when the matched symbol changes; while true the pen-up
	 * position decides whether to recognize at once.
	 */
	private boolean isPlannerScheduleUploadCheckStart = false;

	/**
	 * Same debounce as the paper-command timer but with 5 seconds, so the strokes written in a
	 * calendar region are recognized together.
	 */
	private void updateCalendarRecognizeTimer(Dot dot, String calendarSymbolPara) {

		if (DotType.isPenActionDown(dot.dotType)) {
			// Clear recognize timer
			clearCalendarRecognizeTimer();
		} else if (DotType.isPenActionUp(dot.dotType)) {
			// Set recognize timer after 5 seconds for collecting all strokes 
			setCalendarRecognizeTimer(dot, calendarSymbolPara,false);
		}
	}
	
	private void clearCalendarRecognizeTimer() {
		if (mCalendarRecognizeRunnable != null) {
			mHandler.removeCallbacks(mCalendarRecognizeRunnable);
			mCalendarRecognizeRunnable = null;
		}
	}

	/**
	 * Any pending calendar run is replaced; an immediate run is posted to the next main-loop turn
	 * instead of after 5000 ms.
	 */
	private void setCalendarRecognizeTimer(Dot dot, String calendarSymbolPara, boolean immediately) {
		if (mCalendarRecognizeRunnable != null) {
			mHandler.removeCallbacks(mCalendarRecognizeRunnable);
		}
        mCalendarRecognizeRunnable = new CalendarRecognizeRunnable(dot.noteId, calendarSymbolPara,immediately);
		if(immediately) {
            mHandler.post(mCalendarRecognizeRunnable);
        } else {
            mHandler.postDelayed(mCalendarRecognizeRunnable, 5000);
        }
	}
}
