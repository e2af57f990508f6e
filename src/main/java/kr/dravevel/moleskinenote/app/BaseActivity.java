/*
 * Acts as the shared base for the app's screens, tying each screen to the pen connection service,
 * the audio recording state and app foreground/background tracking. Broadcast receivers feed
 * connection, battery, password, seal, download and audio events into handlers. These handlers
 * refresh the action-bar pen icon, show dialogs and toasts, and drive automatic reconnect retries
 * through static counters in Configuration. Taps on the pen icon lead to register, connect,
 * choose-pen or status flows, and results from the Bluetooth-enable, password and calibration
 * screens return through onActivityResult. Static flags shared by every instance decide when app
 * foreground and background broadcasts go out.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.audio.AudioSetting;
import kr.dravevel.moleskinenote.audio.RecorderCtrlService;
import kr.dravevel.moleskinenote.dialog.BatteryAlertDialogFragment;
import kr.dravevel.moleskinenote.dialog.PenCalibrationTutorialDialogFragment;
import kr.dravevel.moleskinenote.dialog.PenStatusDialogFragment;
import kr.dravevel.moleskinenote.fragment.SettingAuthCenterFragment;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.NeoNoteService;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class BaseActivity extends FragmentActivity implements Constants, PenCalibrationTutorialDialogFragment.OnPenCalibrationGuideDlgDismissListener {
	
	// Stays null until onCreateOptionsMenu runs, so updateActionBarPenStatusIcon does nothing
	// before the menu exists.
	public Menu mMenu;
	
	// Set by mAMPBroadcastReceiver when an audio status above zero arrives, and cleared by
	// mVmBroadcastReceiver on status -1; while set, a pen disconnect stops RecorderCtrlService.
	public boolean 	mIsVmRun = false;
	// True only between onResume and onPause; toasts and the disconnect dialog check it so they
	// appear only on the visible screen.
	private boolean 	mIsActivityResumed = false;
	
	// These four flags are static, so every BaseActivity instance reads and writes the same values
	// across screen changes.
	public static boolean isAppWentToBg = false;
	public static boolean isWindowFocused = false;
	public static boolean isRenderingThumbShown = false;
	public static boolean isBackPressed = false;
	
	// Created while the activity is constructed, so the delayed reconnect runnables run on that
	// thread's looper.
	private Handler mHandler = new Handler();
	
	// Kept newest-first: addOnBackPressedListener inserts at index 0, so the most recently added
	// listener is asked first.
	private ArrayList<OnBackPressedListener> mBackPressedListeners = new ArrayList<OnBackPressedListener>();
	public Tracker mTracker;
	private boolean mEnableActionBarPadding = false;
	

    // Short.MAX_VALUE (32767) fits within the lower 16 bits that FragmentActivity allows for
    // request codes.
    private static final int BLUETOOTH_ENABLE_REQUEST = Short.MAX_VALUE;
    private static final int REQ_FORCE_MODIFY = 31657;
    private static final int REQ_RESOURCEDOWNLOAD_PERMISSION = 31757;
    
	// Registered from onCreate to onDestroy, so download results are recorded even while paused;
	// toasts still need the screen to be resumed.
	private BroadcastReceiver mDownloadStateChange = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if ( intent != null && intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.note_download_state") )
			{
				int state = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", -1);
				String name = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.download_notename");
				
				// State 3 is handled as success: the current time is stored under the notebook id
				// in NeoNoteService.downloadNoteTimeMap, unless the id extra is absent (-1).
				// States 4 and 5 only produce the failure toast.
				if ( state == 3 )
				{
					int noteId = intent.getIntExtra( "kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1 );
					if ( noteId != -1 ) {
						NeoNoteService.downloadNoteTimeMap.put( noteId, System.currentTimeMillis() );
					}
					if ( mIsActivityResumed ) Toast.makeText( context, context.getString(R.string.noteserver_download_success, name), Toast.LENGTH_SHORT).show();
				}
				else if ( state == 4 || state == 5 )
				{
					if ( mIsActivityResumed ) Toast.makeText( context, context.getString(R.string.noteserver_download_fail, name), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
    // Registered only between onResume and onPause. For the connection action it shares the
    // broadcast with mReceiverPenDisconnection, which handles status 4, so while resumed the pen
    // icon is refreshed twice per connection broadcast.
    private BroadcastReceiver mReceiverStateChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

	        if("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
	        	
			// A missing status extra defaults to 4, which this switch ignores and the
			// disconnection receiver treats as a disconnect.
			final int state = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
			updateActionBarPenStatusIcon();
			switch(state) {
				case 2:
					// On status 2 a forced retry sequence ends and the try count resets; the
					// success toast appears only if CONNECTION_TOAST_SHOW was set, and that flag
					// is cleared so the toast shows once.
					Configuration.CONNECTION_FORCE_RETRY = false;
					onPenConnected();
					Configuration.CONNECT_TRY_COUNT = 0;
					if ( Configuration.CONNECTION_TOAST_SHOW ) CommonUtils.showToast(context, R.string.t_pen_connect_success);
					Configuration.CONNECTION_TOAST_SHOW = false;
					break;
				case 3:
					// During a forced retry (started by an irregular disconnect), each failure
					// schedules another connectRegisteredPen one second later while
					// CONNECT_TRY_COUNT is below 3. At 3 the retry stops and both the flag and the
					// count reset. The count is also raised inside connectRegisteredPen when the
					// status is 4.
					if ( Configuration.CONNECTION_FORCE_RETRY )
					{
						if ( Configuration.CONNECT_TRY_COUNT < 3 )
						{
							CommonUtils.showToast( context, "Force reconnect count=" + Configuration.CONNECT_TRY_COUNT );
							mHandler.postDelayed( new Runnable() {
								
								@Override
								public void run() {
									Configuration.CONNECT_TRY_COUNT++;
									connectRegisteredPen();
								}
							}, 1000 );
						}
						else
						{
							Configuration.CONNECTION_FORCE_RETRY = false;
							Configuration.CONNECT_TRY_COUNT = 0;
						}
					}
					else
					{
						// Outside forced retries, the failure toast appears only when the count
						// has reached 2 or a toast was requested, and the count then drops back to
						// 1.
						if( Configuration.CONNECT_TRY_COUNT  == 2 || Configuration.CONNECTION_TOAST_SHOW ){
							
							CommonUtils.showToast(context, R.string.t_pen_connect_fail);
							Configuration.CONNECT_TRY_COUNT = 1;
						}
					}
					Configuration.CONNECTION_TOAST_SHOW = false;
					break;
				// Status 84 ends any forced retry and reads "packageName" from the JSON content
				// extra; if parsing fails, an empty name is passed to showBTAlertGoApp.
				case 84: {
					    Configuration.CONNECTION_FORCE_RETRY = false;
						String content = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.content");
						String connected_Appname = "";
						try {
							connected_Appname = new JSONObject(content).getString("packageName");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CommonUtils.showBTAlertGoApp(context, connected_Appname);
					}
					break;
				}
			} else if ( "kr.dravevel.moleskinenote.broadcast.action.status".equals(action)) {

			// Battery readings are checked only once the connection is authorized; a missing
			// battery extra reads as 0.
			if ( ServiceBindingHelper.isDeviceConnectionAuthorized() ) 
			{
				final int battery = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.battery",0);
				checkBatteryStatus( battery );
				
			}

	        } else if("kr.dravevel.moleskinenote.broadcast.action.password_request".equals(action)) {
	        	// Password requests are acted on only while a device is connected.
	        	if ( ServiceBindingHelper.isDeviceConnected() )
	        	{
	        		inputPasswordIfNotIntro(intent);
	        	}
	        } else if("kr.dravevel.moleskinenote.broadcast.action.seal_checked".equals(action)) {
	        	onSealChecked();
	        }
		}
    };
    
	// Looks at the top activity of the most recent running task and opens PasswordInputActivity
	// unless IntroActivity is on top. The retry count defaults to 0 and the reset count to 11 when
	// the extras are absent.
	private void inputPasswordIfNotIntro( Intent intent )
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
    	if( !taskInfo.get(0).topActivity.getClassName().equals(IntroActivity.class.getName()) ){
    		int retryCount = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg1",0);
    		int resetCount = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg2",11);
    		
    		PasswordInputActivity.startPasswordInputActivity( BaseActivity.this, retryCount, resetCount );
    	}
	}
	
	private void onSealChecked()
	{
		showSealDlg();
	}
	
	// Static, so at most one seal dialog built here is showing at a time across all instances; a
	// new one is built only when none exists or the previous one was dismissed.
	private static Dialog sealCheckedDialog;
	
	public void showSealDlg()
	{
		if( sealCheckedDialog == null || !sealCheckedDialog.isShowing() )
		{
			AlertDialog.Builder bld = new AlertDialog.Builder( this );
			bld.setTitle( getResources().getString(R.string.d_note_seal_checked_title) );
			bld.setMessage( getResources().getString(R.string.d_note_seal_checked_message) );
			bld.setNeutralButton( getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			sealCheckedDialog = bld.create();
			sealCheckedDialog.show();
			
		}
	}

	// Set by BaseActivity.onPenDisconnected when the screen is resumed; the disconnection receiver
	// checks it and clears it to enforce that overrides call through to super.
	private boolean mCalled = false;
    
    // Registered from onCreate to onDestroy, so disconnects are handled even while the screen is
    // paused.
    private BroadcastReceiver mReceiverPenDisconnection = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ( "kr.dravevel.moleskinenote.broadcast.action.connection".equals(action) ) {
				int state = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
				
				updateActionBarPenStatusIcon();
				switch(state) {
					case 4:
						// onPenDisconnected runs before the content is parsed, so subclasses react
						// first and the reconnect is scheduled afterwards.
						onPenDisconnected();
						String content = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.content");
						NLog.d( "PEN_DISCONNECTED content=" + content );
						if ( content != null ) {
							try {
								// A content JSON whose "regular" flag is false schedules a forced
								// reconnect one second later. A missing key or bad JSON is caught,
								// and no reconnect follows.
								boolean isRegularDisconnect = new JSONObject(content).getBoolean( "regular" );
								NLog.d( "PEN_DISCONNECTED isRegularDisconnect=" + isRegularDisconnect );
								if ( !isRegularDisconnect ) {
									Toast.makeText(BaseActivity.this, "illegal disconnect!! retry connect..", Toast.LENGTH_LONG ).show();
									mHandler.postDelayed( new Runnable() {
										
										@Override
										public void run() {
											Configuration.CONNECTION_FORCE_RETRY = true;
											connectRegisteredPen();
										}
									}, 1000 );
								}
							} catch ( JSONException e ) {
								e.printStackTrace();
							}
							
						}
						
						// 화면이 떠 있는 경우에만
						if ( mIsActivityResumed ) 
						{ 
							// While resumed, BaseActivity.onPenDisconnected sets mCalled, so a
							// missing flag here means a subclass override skipped super; the flag
							// is cleared after each check.
							if (!mCalled) {
								throw new RuntimeException(
										"BaseActivity.onPenDisconnected() did not call through to super.onPenDisconnected()");
							} else {
								mCalled = false;
							}
						}
						break;
				}
			}
		}
	};
	
	// Closes the disconnect dialog on reconnect and drops the reference so onPenDisconnected can
	// build a fresh one next time.
	public void onPenConnected()
	{
		if ( disconnectAlertDialog != null && disconnectAlertDialog.isShowing() ) {
			disconnectAlertDialog.dismiss();
			disconnectAlertDialog = null;
		}
	}
	
	public void onPenDisconnected()
	{		
		if ( mIsActivityResumed ) {
			
			// reset battery alert thresholds
			mShownThreshold = new SparseBooleanArray();
			
			mCalled = true;
			
			if ( Configuration.DISCONNECT_DIALOG_SHOW )
			{
				// Returns early if the dialog is already up, so repeated disconnects never stack
				// dialogs; mCalled has already been set, so the super-call check still passes.
				if ( disconnectAlertDialog != null && disconnectAlertDialog.isShowing() ) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				builder.setMessage( R.string.d_pen_disconnect );
				builder.setPositiveButton( getResources().getString(R.string.ok), null );
				builder.setCancelable( false );
				disconnectAlertDialog = builder.create();
				disconnectAlertDialog.show();
			}
		}
		
		// This runs whether or not the screen is resumed, so a disconnect stops recording even
		// from a paused screen.
		if ( mIsVmRun )
		{
			stopService( new Intent( this, RecorderCtrlService.class ) );
		}
	}
	
	// Picks the pen icon layout from the stored pen and the connection status: no pen gives the
	// non-registered icon, 5 connected, 4 or 3 disconnected, and 1 connecting with its frame
	// animation started. Any other status leaves actionView null, so the item keeps its previous
	// view. Tap and long-press on the new view go to the two connection-option handlers.
	@SuppressLint("InflateParams") 
	public void updateActionBarPenStatusIcon() 
	{	
		if ( mMenu != null )
		{
			MenuItem item = mMenu.findItem(R.id.action_pen);
			if ( item != null )
			{
				View actionView = null;
	
				PenInfo p = NoteStore.Pens.getPenInfo( getContentResolver() );
				if ( p == null )
				{
					actionView = getLayoutInflater().inflate(R.layout.view_ic_pen_nonregistered, null);
				}
				else
				{
					int status = ServiceBindingHelper.getConnectionStatus();
					if ( status == 5 )
					{
						actionView = getLayoutInflater().inflate(R.layout.view_ic_pen_connected, null);
					}
					else if ( status == 4 )
					{
						actionView = getLayoutInflater().inflate(R.layout.view_ic_pen_disconnected, null);
					}
					else if ( status == 3 )
					{
						actionView = getLayoutInflater().inflate(R.layout.view_ic_pen_disconnected, null);
					}
					else if ( status == 1 )
					{
						actionView = getLayoutInflater().inflate(R.layout.view_ic_pen_connecting, null);
						try {
							// Casts the inflated root to ImageView to start its animation; any
							// cast or drawable failure is caught and only logged.
							AnimationDrawable frameAnimation = (AnimationDrawable)((ImageView) actionView).getDrawable();
							frameAnimation.start();
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				
				if ( actionView != null )
				{
					actionView.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onConnectionOptionSelected();
						}
					});
					
					actionView.setLongClickable( true );
					actionView.setOnLongClickListener( new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							onLongClickConnectionOptionSelected();
							return true;
						}
					});
					
					item.setActionView(actionView);
				}
			}
		}
	}

	// Looks up the platform's "up" view id by name and, when found, replaces its image. The view
	// must exist in the current layout once the id resolves.
	public void setActionBarUpButton( int resId )
	{
		int upId = Resources.getSystem().getIdentifier("up", "id", "android");       
		if (upId > 0){       
		    ImageView up = (ImageView) findViewById(upId);
		    up.setImageResource(resId);
		} 
	}
	
	protected void showHideActionBar( boolean isShow )
	{
		if ( isShow )
		{
			getActionBar().show();
		}
		else
		{
			getActionBar().hide();
		}
	}
	
	// Must be called before onPostCreate, for example in a subclass's onCreate, because
	// setActionBarTopPadding reads the flag only once there.
	protected void setEnableActionBarPadding( boolean enable )
	{
		mEnableActionBarPadding = enable;
	}
	
	
	// Static and keyed by threshold (20, 10, 0), recording which low-battery alerts have already
	// been shown. It is shared by every instance and replaced on recovery above 20 or on
	// disconnect.
	private static SparseBooleanArray mShownThreshold = new SparseBooleanArray();
	
	// Example sequence: a reading of 18 sets 20 and alerts with alertTime 0. Then 9 sets 20 and
	// 10, alerts, and stores the current time. A reading of 8 five or more minutes later sets 0
	// and repeats the alert at 10. Further readings at or below 10 fall through silently. A direct
	// first reading of 9 also alerts once via the third branch.
	private void checkBatteryStatus( int batteryStatus )
	{
		synchronized( mShownThreshold ) 
		{
			if ( batteryStatus > 20 )
			{
				if ( mShownThreshold.size() > 0 )
				{
					mShownThreshold = new SparseBooleanArray();
				}
				
				alertTime = 0;
			}
			else if ( batteryStatus <= 10 && mShownThreshold.get( 10, false ) && !mShownThreshold.get( 0, false ))
			{
				Calendar cal = Calendar.getInstance();
				long term = cal.getTimeInMillis() - alertTime;
				
				// repeat the low battery alert once, at least 5 minutes after the first one
				if ( alertTime > 0 && (term >= 1000*60*5) ) 
				{
					mShownThreshold.put( 20, true );
					mShownThreshold.put( 10, true );
					mShownThreshold.put( 0, true );
					showBatteryAlert( 10 );
				}
			}
			else if ( batteryStatus <= 10 && !mShownThreshold.get( 10, false ))
			{
				mShownThreshold.put( 20, true );
				mShownThreshold.put( 10, true );
				showBatteryAlert( batteryStatus );
				Calendar cal = Calendar.getInstance();
				alertTime = cal.getTimeInMillis();
			}
			else if ( batteryStatus <= 20 && !mShownThreshold.get( 20, false ) )
			{
				mShownThreshold.put( 20, true );
				showBatteryAlert( batteryStatus );
				alertTime = 0;
			}
			else
			{
				// Readings between the thresholds re-arm the lower alerts. For example, 15 clears
				// the flags for 10 and 0 and the timer, while the flag for 20 stays set.
				if ( batteryStatus > 10 ) 
				{
					mShownThreshold.put( 10, false );
					mShownThreshold.put( 0, false );
					
					alertTime = 0;
				}
				if ( batteryStatus > 20 ) mShownThreshold.put( 20, false );
			}
	
	        Log.i("BaseActivity", "Battery: "+batteryStatus+"%");
		}
	}
	private void showBatteryAlert( int battery )
	{
		BatteryAlertDialogFragment.showDlg( getSupportFragmentManager(), battery );
		vibrator( this );
	}
	
	// Vibrates for 100 ms alongside each battery alert dialog.
	private void vibrator( Context context )
	{
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100);
	}
	
	// getActionBar must return non-null, so subclasses need a theme with an action bar. The three
	// receivers registered here stay until onDestroy.
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
		registerReceiver( mReceiverPenDisconnection, filter);
		
		filter = new IntentFilter(AudioSetting.AUDIO_ACTION);
		registerReceiver( mVmBroadcastReceiver, filter);
		
		filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
		registerReceiver( mDownloadStateChange, filter );
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		setActionBarTopPadding();
	}
	
	// Pushes the first child of the content view down by the theme's actionBarSize. For example,
	// if that resolves to 168 px, a top margin of 0 becomes 168. It applies only when the child's
	// layout params support margins.
	private void setActionBarTopPadding()
	{
		if ( mEnableActionBarPadding )
		{
			ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
			View v = vg.getChildAt( 0 );

			if ( v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams )
			{
				TypedArray styledAttributes = getTheme().obtainStyledAttributes(
						new int[] { android.R.attr.actionBarSize });
				int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
				styledAttributes.recycle();
				
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				p.topMargin += actionBarHeight;
			}
		}

	}
	
	// Uses setBackground on Jelly Bean and later, and setBackgroundDrawable on older releases.
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void setBackground( Drawable background )
	{
		ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		if ( vg != null )
		{
			if ( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN )
			{
				vg.setBackground(background);
			}
			else
			{
				vg.setBackgroundDrawable(background);
			}
		}
	}
	
	protected void setBackgroundColor( int color )
	{
		ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		if ( vg != null )
		{
			vg.setBackgroundColor(color);
		}
	}
	
	protected void setBackgroundResource( int resId )
	{
		ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		if ( vg != null )
		{
			vg.setBackgroundResource(resId);
		}
	}
	
	// Stores the menu so that later status broadcasts can refresh the pen icon in it.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		mMenu = menu;

		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_base, menu);
	    
	    updateActionBarPenStatusIcon();
	    
		return true;
	}	
	
	// This runs each time the menu is prepared, so each developer item is added only when findItem
	// shows it missing, which prevents duplicates.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		if ( Configuration.DEVELOPER_MODE )
		{
			if ( menu.findItem(R.id.action_dev_export_db) == null ) menu.add(0, R.id.action_dev_export_db, 0, "DB EXPORT");
			if ( menu.findItem(R.id.action_dev_import_db) == null ) menu.add(0, R.id.action_dev_import_db, 0, "DB IMPORT");
			if ( menu.findItem(R.id.action_dev_clear_cache_bitmap) == null ) menu.add(0, R.id.action_dev_clear_cache_bitmap, 0, "Bitmap Cache clear");
			if ( menu.findItem(R.id.action_dev_init_data_opt_tag) == null ) menu.add(0, R.id.action_dev_init_data_opt_tag, 0, "Init Data Optimize TAG");
			if ( menu.findItem(R.id.action_dev_backup) == null ) menu.add(0, R.id.action_dev_backup, 0, "EXPORT BACKUP");
			if ( menu.findItem(R.id.action_dev_restore) == null ) menu.add(0, R.id.action_dev_restore, 0, "RESTORE BACKUP");
			if ( menu.findItem(R.id.action_dev_guide_dlg) == null ) menu.add(0, R.id.action_dev_guide_dlg, 0, "Guide Dialog");
			if ( menu.findItem(R.id.action_data_optimize) == null ) menu.add(0, R.id.action_data_optimize, 0, "Data Optimize");
			if ( menu.findItem(R.id.action_dev_resource_update) == null ) menu.add(0, R.id.action_dev_resource_update, 0, "Resource Update");
			
			if ( menu.findItem(R.id.action_dev_noteserver) == null ) menu.add(0, R.id.action_dev_noteserver, 0, "Note Server Dev Mode");
			if ( menu.findItem(R.id.action_dev_draw) == null ) menu.add(0, R.id.action_dev_draw, 0, "Dev Draw");
			if ( menu.findItem(R.id.action_dev_gd_super_user) == null ) menu.add(0, R.id.action_dev_gd_super_user, 0, "Google Drive Super User");
			if ( menu.findItem(R.id.action_dev_sentence_spliter) == null ) menu.add(0, R.id.action_dev_sentence_spliter, 0, "Sentence Spliter Mode On");
			if ( menu.findItem(R.id.action_dev_noteall) == null ) menu.add(0, R.id.action_dev_noteall, 0, "Set UseNoteAll");
			if ( menu.findItem(R.id.action_cal_stroke_len) == null ) menu.add(0, R.id.action_cal_stroke_len, 0, "Calculate Stroke Length");
			if ( menu.findItem(R.id.action_draw_symbols) == null ) menu.add(0, R.id.action_draw_symbols, 0, "Draw Symbol");
			if ( menu.findItem(R.id.action_papercommand_show_toast) == null ) menu.add(0, R.id.action_papercommand_show_toast, 0, "PaperCommand Show Toast");
			if ( menu.findItem(R.id.action_test_calendar) == null ) menu.add(0, R.id.action_test_calendar, 0, "Test Calendar");
			if ( menu.findItem(R.id.action_request_offlinedata) == null ) menu.add(0, R.id.action_request_offlinedata, 0, "Request OfflineData");

		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	// Handled items return true. The home button goes through onBackPressed so back listeners and
	// the isBackPressed flag apply, and unknown ids fall to the superclass.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.action_pen :
			onConnectionOptionSelected();
			break;
		case R.id.action_cal_stroke_len :
			startActivity(new Intent(this, TempStrokeDistanceActivity.class));
			break;
		case R.id.action_dev_export_db :
			Constant.exportDB(this);
			break;
		case R.id.action_dev_import_db :
			Constant.importDB(this);
			break;
		case R.id.action_dev_clear_cache_bitmap :
			Constant.clearCachedBitmaps();
			break;
		case R.id.action_dev_init_data_opt_tag :
			PrefHelper.getInstance(this).setOptimizeDone(false);
			break;
		case R.id.action_dev_backup :
			Constant.exportBackup(this);
			break;
		case R.id.action_dev_restore :
			Constant.restoreDB(this);
			break;	
		case R.id.action_dev_guide_dlg :
			Constant.guideDialogShow(getSupportFragmentManager());
			break;
		case R.id.action_data_optimize :
			Constant.dataOptimize(this);
			break;
		case R.id.action_dev_resource_update :
			Constant.updateResource(this);
			break;
		case R.id.action_dev_noteserver:
			Constant.setNoteserverDevMode(this);
			break;
		case R.id.action_dev_draw:
			Constant.DEBUG_DRAW = true;
			break;
		case R.id.action_dev_gd_super_user:
			Constant.setGoogleDriveSuperUser(this);
			break;
		case R.id.action_dev_noteall:
			Constant.setUseNoteAll(this);
			break;
		case R.id.action_draw_symbols:
			Constant.TEST_SYMBOLS = true;
			break;
		case R.id.action_papercommand_show_toast:
			Constant.PAPER_COMMAND_SHOW_TOAST = true;
			break;
		case R.id.action_request_offlinedata:
			ServiceBindingHelper.reqOfflineNoteList();
			break;
		case R.id.action_test_calendar:
			Constant.TEST_CALENDAR = true;
			break;
		case android.R.id.home :
			onBackPressed();
			break;
		default :
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// On API 23 and later, asks for external storage write permission before showing the resource
	// download dialog. The answer arrives in onRequestPermissionsResult; older releases show the
	// dialog directly.
	private void chkResourceDownloadPermission ()
    {
    	if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_DENIED) {
				ArrayList< String> permissions = new ArrayList<String>();
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_RESOURCEDOWNLOAD_PERMISSION);
			}
			else {
				Constant.resourceDownloadDialogShow(this);
			}
		}
		else {
    		Constant.resourceDownloadDialogShow(this);
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	if (requestCode == REQ_RESOURCEDOWNLOAD_PERMISSION) {
			// The dialog opens only when the first result is granted; a denial or an empty result
			// does nothing.
			if( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED  ) {
				Constant.resourceDownloadDialogShow(this);
			}
		}
	}

	
	// With no stored pen the user is sent to registration; with a connected pen the status dialog
	// opens; otherwise the stored pen is connected.
	protected void onConnectionOptionSelected()
	{	
		PenInfo p = NoteStore.Pens.getPenInfo( getContentResolver() );
		
		if ( p == null )
		{
			onOptionPenRegister();
		}
		else if ( ServiceBindingHelper.isDeviceConnected() )
		{
			PenStatusDialogFragment.showPenStatusDlg( getSupportFragmentManager() );
		}
		else
		{
			onOptionConnect();
		}
	}
	
	// Differs from the tap handler only when a pen is stored but not connected: it lets the user
	// choose among all stored pens instead.
	protected void onLongClickConnectionOptionSelected()
	{
		PenInfo p = NoteStore.Pens.getPenInfo( getContentResolver() );
		
		if ( p == null )
		{
			onOptionPenRegister();
		}
		else if ( ServiceBindingHelper.isDeviceConnected() )
		{
			PenStatusDialogFragment.showPenStatusDlg( getSupportFragmentManager() );
		}
		else
		{
			showPenChoiceDialog();
		}
	}

	// Holds the list that the choice dialog's click listener indexes into, so it must stay in step
	// with the names shown.
	private ArrayList<PenInfo> connectedList;
	private String mPendingPenAddress;
	private AlertDialog disconnectAlertDialog;

	class test extends  ArrayAdapter<PenInfo>{

		public test(@NonNull Context context, @LayoutRes int resource) {
			super(context, resource);
		}
	}

	// When Bluetooth is off, the chosen address is held in mPendingPenAddress until
	// onActivityResult learns whether the user enabled Bluetooth.
	private void showPenChoiceDialog() {
		connectedList = NoteStore.Pens.getPenInfoList( getContentResolver() );
		String[] penNames = new String[connectedList.size()];
		for(int i = 0; i < connectedList.size(); i++) {
			penNames[i] = connectedList.get(i).penName;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_pen_choice_title);
		builder.setSingleChoiceItems(penNames, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String address = connectedList.get(i).macAddress;
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if(!adapter.isEnabled()) {
					mPendingPenAddress = address;
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, BLUETOOTH_ENABLE_REQUEST);
				} else {
					ServiceBindingHelper.connectDevice(address);
				}
				dialogInterface.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	// Clears the forced-retry flag first, so a failure of this user-started attempt takes the
	// plain failure path in mReceiverStateChange.
	private void onOptionConnect()
	{
		Configuration.CONNECTION_FORCE_RETRY = false;
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if ( adapter == null ) CommonUtils.showToast( this, R.string.pr_toast_bluetooth_not_available );
		else connectRegisteredPen();
	}
	
	private void onOptionDisconnect()
	{
		ServiceBindingHelper.disconnectDevice();
	}
	
	private void onOptionPenRegister()
	{
		IntroActivity.startIntroActivity( this );
	}
	
	// Returns false only when no pen is stored; it still returns true when it must first ask the
	// user to enable Bluetooth.
	protected boolean connectRegisteredPen()
	{
		boolean rc = true;
		PenInfo p = NoteStore.Pens.getPenInfo( getContentResolver() );
		
		if ( p == null ) rc = false;
		else
		{
			if ( Configuration.CONNECT_TRY_COUNT < 3 && ServiceBindingHelper.getConnectionStatus() == 4 ) Configuration.CONNECT_TRY_COUNT++;
			
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if ( !adapter.isEnabled() ) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, BLUETOOTH_ENABLE_REQUEST);
			} else {
				ServiceBindingHelper.connectDevice( p.macAddress );
			}
		}
		
		return rc;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		NLog.d( "BaseActivity onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode );
		
		if ( requestCode == BLUETOOTH_ENABLE_REQUEST )
		{
			// The pending address is cleared before the result is checked, so a refused Bluetooth
			// request drops the chosen pen. Without a pending address, the stored pen is
			// connected.
			String pendingAddress = mPendingPenAddress;
			mPendingPenAddress = null;
			if ( resultCode == RESULT_OK )
			{
				if ( pendingAddress != null ) ServiceBindingHelper.connectDevice( pendingAddress );
				else connectRegisteredPen();
			}
		}
		
		else if(32667 == requestCode) {
			// The flow continues from here: "go_press_modify" opens the calibration tutorial with
			// from_setting false, and its dismissal reaches onGuideDlgDismiss, which starts
			// SettingForceModifyActivity for REQ_FORCE_MODIFY.
			if(resultCode == RESULT_OK) {
				if ( ServiceBindingHelper.isDeviceConnectionAuthorized() )
				{
	
					boolean isDefaultPassword = data.getBooleanExtra("default_password",false);//initial setting password
					boolean isGoPressModify = data.getBooleanExtra("go_press_modify",false);
	
					if(isGoPressModify) {
						PenCalibrationTutorialDialogFragment dlg = new PenCalibrationTutorialDialogFragment();
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						Bundle args = new Bundle();
						args.putBoolean( "from_setting", false );
						dlg.setArguments( args );
						ft.add(dlg, "pen_calibration_dialog_fragment");
						// commitAllowingStateLoss avoids an exception if the activity's state has
						// already been saved when the result arrives.
						ft.commitAllowingStateLoss();
					} else if (isDefaultPassword) {
						defaultPasswordWarningDialogShow();
					}
				}
			}
		}
				
		else if(REQ_FORCE_MODIFY == requestCode)
		{
			// After the force-modify screen returns, an empty stored pen password brings up the
			// default-password warning.
			if ( ServiceBindingHelper.isDeviceConnectionAuthorized() )
			{
				PenInfo info = NoteStore.Pens.getPenInfo(getContentResolver());
				String password = info.password;
				if(TextUtils.isEmpty(password)){
					defaultPasswordWarningDialogShow();
				}
			}
		}
		else if(requestCode == 12 || requestCode == 13
				|| requestCode == 15 || requestCode == 16) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("setting_Auth" );
			if( fragment != null) {
				((SettingAuthCenterFragment) fragment).onActivityResult( requestCode, resultCode, data );
			}
		}
		else if(requestCode == 14389) {
			// Passes the raw result code on as a broadcast, so receivers elsewhere handle this
			// login outcome.
			Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.evernote_auth_autosetting");
			i.putExtra("evernote_login_result", resultCode);
			sendBroadcast(i);
		}
	}

	private void defaultPasswordWarningDialogShow() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.d_pen_password_first)
				.setTitle(R.string.d_pen_password_title)
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.d_pen_password_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showFirstPasswordActivity();
							}
						}).setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	private void showFirstPasswordActivity() {
		Intent intent = new Intent(BaseActivity.this, FirstPasswordActivity.class);
		startActivity(intent);
	}

	// Called when the calibration tutorial closes. When it came from settings, force-modify starts
	// with no result; otherwise it starts for REQ_FORCE_MODIFY so the password check runs
	// afterwards.
	@Override
	public void onGuideDlgDismiss(boolean isFromSetting) {
		if ( ServiceBindingHelper.isDeviceConnectionAuthorized() )
		{
			Intent i = new Intent( this, SettingForceModifyActivity.class );
			if(isFromSetting)
	        	startActivity( i );
			else {
				startActivityForResult(i,REQ_FORCE_MODIFY);
			}
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this);
		applicationWillEnterForeground();
	}
	
	// Acts only after a matching background transition, so the foreground broadcast goes out once
	// per return. It restores the rendering thumbnail if one was hidden.
	public void applicationWillEnterForeground() {
		
		if ( isAppWentToBg )
		{
			isAppWentToBg = false;
			appWillEnterForegroundBroadcast();
			if ( isRenderingThumbShown ) {
				ServiceBindingHelper.showRenderingThumb();
			}
		}
	}
	
	private void appWillEnterForegroundBroadcast() {
		
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.app_will_enter_foreground");
		sendBroadcast(intent);			
	}
	
	// Acts only when no window has focus. It marks the app as backgrounded, broadcasts, and hides
	// the rendering thumbnail after remembering whether it was showing.
	public void applicationDidEnterBackground() {
		
		if (!isWindowFocused) {
			isAppWentToBg = true;
			appDidEnterBackgroundBroadcast();
			isRenderingThumbShown = ServiceBindingHelper.isRenderingThumbShown();
			if ( isRenderingThumbShown ) {
				ServiceBindingHelper.hideRenderingThumb();
			}
		}
	}
	
	private void appDidEnterBackgroundBroadcast() {
		
		Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.app_did_enter_background");		
		sendBroadcast(intent);			
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// onRestart, onStop and onWindowFocusChanged all run this same foreground check, so
		// whichever fires first sends the transition and the flags suppress the repeats.
		if (CommonUtils.isForegroundNeoNotes(this)) 
    	{
    		applicationWillEnterForeground();
    	} 
    	else 
    	{
    		applicationDidEnterBackground();
    	}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (CommonUtils.isForegroundNeoNotes(this)) 
    	{
    		applicationWillEnterForeground();
    	} 
    	else 
    	{
    		applicationDidEnterBackground();
    	}
		
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}	
	
	// The state and amplitude receivers registered here must stay paired with the unregister calls
	// in onPause.
	@Override
	protected void onResume() {
		super.onResume();
		
		mIsActivityResumed = true;

	    IntentFilter filter = new IntentFilter( "kr.dravevel.moleskinenote.broadcast.action.connection" );
	    filter.addAction( "kr.dravevel.moleskinenote.broadcast.action.password_request" );
		filter.addAction( "kr.dravevel.moleskinenote.broadcast.action.status" );
		filter.addAction( "kr.dravevel.moleskinenote.broadcast.action.seal_checked" );
        registerReceiver( mReceiverStateChange, filter );
        
		filter = new IntentFilter(AudioSetting.AUDIO_AMP);
		registerReceiver( mAMPBroadcastReceiver, filter);
        
        updateActionBarPenStatusIcon();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mIsActivityResumed = false;
        
		// Unregistering a receiver that was never registered throws, so these calls rely on
		// onResume having run first.
		unregisterReceiver(mReceiverStateChange);
		unregisterReceiver(mAMPBroadcastReceiver);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		unregisterReceiver(mReceiverPenDisconnection);
		unregisterReceiver(mVmBroadcastReceiver);
		unregisterReceiver( mDownloadStateChange );
	}
	
	@Override
	public void onBackPressed() {
		
		// The default back handling, which may finish the activity, runs only when no listener
		// consumed the press.
		if ( !procBackPressedListener() )
		{
			isBackPressed = true;
			super.onBackPressed();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// The foreground check runs before the back-press reset below, so losing focus after a
		// back press can still send the background broadcast here.
		isWindowFocused = hasFocus;
		
		if (CommonUtils.isForegroundNeoNotes(this)) 
    	{
    		applicationWillEnterForeground();
    	} 
    	else 
    	{
    		applicationDidEnterBackground();
    	}
		
		// After a back press, isWindowFocused is forced back to true, so the checks in the
		// following onStop and onRestart skip applicationDidEnterBackground.
		if ( isBackPressed && !hasFocus )
		{
			isBackPressed = false;
			isWindowFocused = true;
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	// Stops at the first listener that returns true, so later listeners never see a consumed
	// press.
	protected boolean procBackPressedListener()
	{
		if ( mBackPressedListeners.size() > 0 )
		{
			Iterator<OnBackPressedListener> iter = mBackPressedListeners.iterator();
			OnBackPressedListener listener = null;
			while( iter.hasNext() )
			{
				listener = iter.next();
				if ( listener.doBackPressed() )
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	// A listener already in the list is ignored; a new one goes to the front.
	public void addOnBackPressedListener( OnBackPressedListener listener )
	{
		if ( !mBackPressedListeners.contains( listener ) )
		{
			mBackPressedListeners.add( 0, listener );
		}
	}
	
	public void removeOnBackPressedListener( OnBackPressedListener listener )
	{
		if ( mBackPressedListeners.contains( listener ) )
		{
			mBackPressedListeners.remove( listener );
		}
	}
	
	// Every result-based launch from these screens, including the Bluetooth-enable request, gets
	// the slide-in-from-bottom transition.
	@Override
	public void startActivityForResult(Intent intent, int requestCode) 
	{
		super.startActivityForResult(intent, requestCode);
		
		overridePendingTransition( R.anim.slide_in_bottom, R.anim.none );
	}

	@Override
	public void finish() 
	{
		super.finish();

		// isBackPressed is the static flag set in onBackPressed, so a finish that did not come
		// from a back press logs a warning.
		if ( !isBackPressed ) NLog.w("[BaseActivity] Call onBackPressed() instead of 'finish()' for BaseActivity");
		
		overridePendingTransition( R.anim.none, R.anim.slide_out_bottom );
	}
	
	// The time of the first at-or-below-10 battery alert, or 0 when no repeat is pending; the
	// repeat alert needs at least five minutes since this value.
	private long alertTime = 0;
    
	private BroadcastReceiver mVmBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// A missing extra reads as -1, the same value that clears mIsVmRun.
			long vm_status = intent.getLongExtra( "AUDIO_STATUS", -1 );
			if(mIsVmRun && vm_status == -1) {
				mIsVmRun =false;
			} else if( vm_status == -2) {
				CommonUtils.showToast(context, "STORAGE IS FULL!!!!!");
			}
		}
	};
	
	
	private BroadcastReceiver mAMPBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Once recording is marked as running, amplitude broadcasts are ignored; only
			// mVmBroadcastReceiver's -1 status clears the flag.
			if ( mIsVmRun ) return;
			
			long vm_status = intent.getLongExtra( "AUDIO_STATUS", -1 );
			mIsVmRun = vm_status > 0;
		}
		
	};

	/**
	 * Back press handler; returns true when it consumed the back press.
	 */
	public interface OnBackPressedListener {
		/**
		 * Listeners are asked newest-first, and a true result also stops the activity's default
		 * back handling.
		 */
		boolean doBackPressed();
	}
}
