/*
 * Shows the splash screen while startup work finishes, then opens MainActivity and finishes
 * itself. onCreate moves pen settings from shared preferences into the pen provider and builds a
 * settings summary that onStop sends to Flurry. After a short delay, initialize starts a 200 ms
 * polling loop, the database optimization task and the permission checks. Three flags gate the
 * loop: the static mPageSizeProviderLoaded; mHwrCtrlLoadedOrSkip, set once handwriting resources
 * are prepared or skipped at the end of the permission and overlay flow; and mDbOptProcComplete,
 * set by the optimization callback. Permission results arrive through onRequestPermissionsResult
 * and onActivityResult, whose dialogs retry the request, send the user to system settings or
 * finish the activity.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.Constant;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.audio.AudioSetting;
import kr.dravevel.moleskinenote.ctrl.DatabaseOptimizationAsyncTask;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.hwr.HwrFileUtil;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.NeoNoteService;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * Implements the optimization listener so the task started in dbOptimization reports its progress
 * and completion back to this screen.
 */
public class SplashActivity extends Activity implements DatabaseOptimizationAsyncTask.OnDatabaseOptimizationListener
{
	private ImageView bg;

	/**
	 * Becomes true when initHwrCtrl has copied the handwriting resources, or when the overlay path
	 * marks that step as skipped; the polling loop in initialize waits for it.
	 */
	private boolean mHwrCtrlLoadedOrSkip = false;
	/**
	 * Set immediately when an earlier launch already finished the optimization, otherwise by
	 * onDatabaseOptimizationComplete; the splash is not left until it is true.
	 */
	private boolean mDbOptProcComplete = false;

	private TextView progressTitle;
	private TextView progressPercent;
	private Handler mHandler;
	/**
	 * Request codes that route results: the overlay and settings codes come back through
	 * onActivityResult, the runtime permission code through onRequestPermissionsResult.
	 */
	public static final int REQ_OVERLAY_PERMISSION = 4097;
	public static final int REQ_GPS_EXTERNAL_PHONE_TRANSCRIBE_PERMISSION = 4098;
	public static final int REQ_SETTING_PERMISSION = 4099; 
	/**
	 * This class only reads the flag, in the polling loop, and never assigns it.
	 */
	public static boolean mPageSizeProviderLoaded = false;// page 사이즈 프로바이더가 로드되었는지 다른 컨트롤보다 우선함.
	
	public Tracker mTracker;
	/**
	 * Carries the argument of chkWindowOverlayPermission across the trip to the overlay settings
	 * screen, so onActivityResult knows whether to call initHwrCtrl or only mark the step as
	 * skipped.
	 */
	public boolean mWritePermission = false;
	/**
	 * Set after the first runtime permission result; the retry dialog for the settings request
	 * code in onActivityResult is only shown once this is true.
	 */
	private boolean isRequestPermission = false;
	/**
	 * Timestamps around the splash; goMainActivity uses their difference to keep the screen up for
	 * at least one second.
	 */
	private long enterTime = 0;
	private long exitTime = 0;
	/**
	 * Semicolon-separated KEY:value summary of settings, built in onCreate and sent as the
	 * set_info parameter in onStop.
	 */
	private String settingLabel = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("ServiceBindingHelper","onCreate SplashActivity");
		super.onCreate(savedInstanceState);
		
		NoteStore.Pens.deleteNullAddress(getContentResolver());
		
		String newMac = "";
		String password = "";
		PenInfo penInfo = NoteStore.Pens.getPenInfo(getContentResolver());
		// Legacy single-pen settings are read from this preferences file; its mac key stays
		// non-empty only until the migration below has run once.
		SharedPreferences pref = getSharedPreferences("kr.dravevel.moleskinenote.pref",4);
		if (penInfo == null) { newMac = pref.getString("mac", ""); }
		// Migration: when there is no pen row yet but a stored MAC exists, a pen row is created
		// and each stored setting that differs from its default is copied to it. Defaults are
		// skipped: password 0000, color index -1, an empty color history and pen size 2.
		if (penInfo == null && newMac.length() > 0) {
			NoteStore.Pens.addPen(getContentResolver(), newMac, CommonUtils.getConnectedBTName(this, newMac));
			
			String pw = pref.getString("pen_password", "0000");
			if (!pw.equals("0000") && pw.length() > 0) { NoteStore.Pens.updatePenPassword(getContentResolver(), this, newMac, pw); }
			// The password is kept even when it is the default, because the PEN_PASSWORD entry
			// below reports false for 0000 or an empty value.
			password = pw;
			
			int colorIndex = pref.getInt("pen_color_index",  -1);
			if (colorIndex != -1) { NoteStore.Pens.updatePenColorIndex(getContentResolver(), this, newMac, colorIndex); }
			
			String colorHistory = PrefHelper.getInstance(this).getColorPickerHistory();
			if (colorHistory != null && colorHistory.length() > 0) NoteStore.Pens.updatePenColorHistory(getContentResolver(), this, newMac, colorHistory);
			
			int penSize = pref.getInt("pen_size", 2);
			if (penSize != 2) { NoteStore.Pens.updatePenSize(getContentResolver(), this, newMac, penSize); }
			
			// Clearing mac makes the migration run only once; commit writes synchronously before
			// the screen continues.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("mac", "");
			editor.commit();
		}
		// When a pen row already exists, its own password feeds the summary instead.
		if (penInfo != null) { password = penInfo.password; }
		// Read again so that the summary uses the row the migration just created, if any.
		penInfo = NoteStore.Pens.getPenInfo(getContentResolver());
		//google
		if (!PrefHelper.getInstance(this).getGoogleAuthInit()) {
			PrefHelper.getInstance(this).setAuthGoogle(PrefHelper.getInstance(this).getGoogleDriveIsUse());
			PrefHelper.getInstance(this).setGoogleAuthInit(true);
		}
		
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter, the address entry stays empty.
		String deviceMAC = (mBluetoothAdapter != null) ? mBluetoothAdapter.getAddress() : "";
		String appVersion = "";
		String locationCountry = PrefHelper.getInstance(this).getLocationCountryCode();
		// If the package lookup throws, the exception is swallowed and APP_VER is sent empty.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			appVersion = packageInfo.versionName;
		} catch (Exception e) {}
		// Each entry is appended as KEY:value followed by a semicolon, for example EMAIL:false;
		// when no email target is set. The email and password entries only report whether a value
		// is set, never the value itself.
		settingLabel = "";
		settingLabel += "LOCALE:" + getResources().getConfiguration().locale.getCountry() + ";";
		settingLabel += "LOCATION_COUNTRY:" + locationCountry + ";";
		settingLabel += "PEN_AUTO_POWER_OFF:" + PrefHelper.getInstance(this).getAutoPowerOff() + ";";
		settingLabel += "PEN_FORCE:" + PrefHelper.getInstance(this).getForce() + ";";
		settingLabel += "EMAIL:" + (TextUtils.isEmpty(PrefHelper.getInstance(this).getEmailTo()) ? "false" : "true") + ";";
		settingLabel += "FRANKLIN:" + PrefHelper.getInstance(this).getFranklinAlarm().toString() + ";";
		settingLabel += "TRANSCRIBE_LANGUAGE:" + PrefHelper.getInstance(this).getHwrUsingLang() + ";";
		settingLabel += "EVERNOTE_SYNC:" + PrefHelper.getInstance(this).getEvernoteSync().toString() + ";";
		settingLabel += "GOOGLE_DRIVE:" + PrefHelper.getInstance(this).getGoogleDriveIsUse().toString() + ";";
		settingLabel += "PEN_PASSWORD:" + ((password.equals("0000") || password.length() == 0) ? "false" : "true") + ";";
		// The firmware version is looked up by the pen's address and left empty when no pen row
		// exists.
		settingLabel += "FIRM_VERSION:" + ((penInfo != null) ? PrefHelper.getInstance(this).getPenFWVersion(penInfo.macAddress) : "") + ";";
		settingLabel += "DEVICE_MAC_ADDR:" + deviceMAC + ";";
		settingLabel += "APP_VER:" + appVersion + ";";
		
		NLog.d("settingLabel =" + settingLabel);
		
		Constant.clearCachedBitmaps();

		setContentView(R.layout.activity_splash);

		bg = (ImageView)findViewById(R.id.splash_bg);
		progressTitle = (TextView)findViewById(R.id.progress_title);
		progressPercent = (TextView)findViewById(R.id.progress_percent);
		
		mHandler = new Handler();

		// initialize runs on this handler 100 ms after onCreate, not inside onCreate.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				initialize();
			}
		}, 100);

		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Starts the analytics session that onStop ends after logging the settings summary.
		FlurryAgent.onStartSession(this);
		NLog.d(SplashActivity.class.getSimpleName() + " : onStart");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		NLog.d("onRestart SplashActivity");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The splash image and the black background are applied on every resume, not only once in
		// onCreate.
		bg.setImageResource(R.drawable.bg_intro_mnote);
		bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bg.setBackgroundColor(0xFF000000);
	}

	private void initialize()
	{
		// Start of the minimum-display window that goMainActivity measures against.
		enterTime = System.currentTimeMillis();
		
		//splash화면을 띄우는 시간을 주기 위해 딜레이를 줌
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// Stops polling once the activity is finishing, for example after a permission
				// dialog's cancel button called finish.
				if (isFinishing()) return;
				// Polls every 200 ms. All three flags must be true before goMainActivity runs, and
				// that call is the only path that stops the reposting, so a flag that stays false
				// keeps the splash up.
				if (mPageSizeProviderLoaded && mHwrCtrlLoadedOrSkip)
				{
					if (!mDbOptProcComplete)
					{
						mHandler.postDelayed(this, 200);
					}
					else
					{
						goMainActivity();
					}

				}
				else
				{
					mHandler.postDelayed(this, 200);
				}
			}
		}, 200);


		// Optimization, permission checks and the audio reset start right after the loop is
		// queued; the loop's first check comes 200 ms later.
		dbOptimization();
		
		chkPermissions();
		
		clearRecordBroadcast();//녹음과 재생 초기화.

	}

	private void registPush() {
	}
	
	/**
	 * Runs the task only until it has once reported completion; on later launches the flag is set
	 * at once.
	 */
	private void dbOptimization()
	{
		if (!PrefHelper.getInstance(this).getOptimizeDone())
		{
			DatabaseOptimizationAsyncTask optimizationAsyncTask = new DatabaseOptimizationAsyncTask(this, this,false);
			// From Honeycomb on, the thread pool executor lets the task run beside other
			// AsyncTasks instead of queueing on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				optimizationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				optimizationAsyncTask.execute();
		}
		else { mDbOptProcComplete = true; }
	}

	@Override
	public void onProgress(int type, int count, int total)
	{		
		// The progress views are revealed on the first progress call; both become visible if
		// either one is gone.
		if (progressTitle.getVisibility() == View.GONE || progressPercent.getVisibility() == View.GONE) {
			progressTitle.setVisibility(View.VISIBLE);
			progressPercent.setVisibility(View.VISIBLE);
		}
		// Types 1 to 3 select a stage label and any other type the generic title; the counter
		// shows (3/10) for count 3 of total 10.
		if (type == 1) { progressTitle.setText(getResources().getString(R.string.d_db_loading_1)); }
		else if (type == 2) { progressTitle.setText(getResources().getString(R.string.d_db_loading_2)); }
		else if (type == 3) { progressTitle.setText(getResources().getString(R.string.d_db_loading_3)); }
		else { progressTitle.setText(getResources().getString(R.string.d_db_title)); }
		progressPercent.setText("(" + count + "/" + total + ")");
	}

	@Override
	public void onDatabaseOptimizationComplete()
	{
		// Persisting the flag makes dbOptimization skip the task on later launches.
		PrefHelper.getInstance(this).setOptimizeDone(true);
		mDbOptProcComplete = true;
	}

	@Override
	public void onBackPressed()
	{
		// 인트로 중에 백버튼을 통해서 빠져나가지 못하도록
	}
	
	private void clearRecordBroadcast() {
		// Because the broadcast is sticky, receivers that register after this call still receive
		// the AUDIO_STATUS value -1.
		Intent Recordinit = new Intent(AudioSetting.AUDIO_ACTION);
		Recordinit.putExtra("AUDIO_STATUS", -1L);
		sendStickyBroadcast(Recordinit);
	}
	            
	private void chkPermissions()
	{
		// Runtime permissions exist from Marshmallow on. On older versions, services start and the
		// handwriting resources are prepared directly, without the overlay check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int gpsCheck  = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			// The rationale flags are only logged here.
			boolean isLocationCheck = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
			int storageCheck  = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			boolean isWriteCheck = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// READ_PHONE_STATE is not checked here and counts as granted
			int phoneCheck  = PackageManager.PERMISSION_GRANTED;
			
			NLog.d("chkPermissions gps=" + isLocationCheck + ";storage=" + isWriteCheck);
			// Only denied permissions are requested; since phoneCheck is fixed to granted, the
			// request holds location, storage or both.
			if(gpsCheck == PackageManager.PERMISSION_DENIED || storageCheck == PackageManager.PERMISSION_DENIED || phoneCheck == PackageManager.PERMISSION_DENIED) {
				ArrayList<String> some_array = new ArrayList<>();
				if (gpsCheck == PackageManager.PERMISSION_DENIED) {
					some_array.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}
				if (storageCheck == PackageManager.PERMISSION_DENIED) {
					some_array.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (phoneCheck == PackageManager.PERMISSION_DENIED) {
					some_array.add(Manifest.permission.READ_PHONE_STATE);
				}
				
				requestPermissions(some_array.toArray(new String[(some_array.size())]),REQ_GPS_EXTERNAL_PHONE_TRANSCRIBE_PERMISSION);
			} else {
				// All granted: service type 0 starts, the overlay check decides whether
				// initHwrCtrl runs, then service type 2 starts.
				registPush();
				startService(0);
				//그리기 체크
				chkWindowOverlayPermission(true);
				startService(2);
			}
		} else {
			registPush();
			startService(2);
			initHwrCtrl();
		}
	}
	
    /**
     * Gatekeeper for the handwriting step. With overlay permission, or before Marshmallow, it
     * prepares the resources when the flag is true and otherwise only marks the step as skipped.
     * Without overlay permission it shows a dialog whose button opens the overlay settings, and
     * the flow continues in onActivityResult.
     */
    private void chkWindowOverlayPermission(final boolean isWritePermission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!Settings.canDrawOverlays(this)){
				// The message joins three resources, the last one formatted with the draw
				// permission label.
				String alertMsg = getString(R.string.permission_popup_msg) + getString(R.string.permission_splash_draw_before) + getString(R.string.permission_popup_msg2,getString(R.string.permission_draw));
				CommonUtils.showAlertPermission(this,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved to a field because the same decision is needed again when the
						// result comes back in onActivityResult.
						mWritePermission = isWritePermission;
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, REQ_OVERLAY_PERMISSION);
					}
				},null,alertMsg);
			} else {
				if (isWritePermission) {
					initHwrCtrl();
				}
				else {
					mHwrCtrlLoadedOrSkip = true;
				}
			}
		} else {
        	if (isWritePermission) initHwrCtrl();
        	else {
				mHwrCtrlLoadedOrSkip = true;
			}
		}
    }
	
	private void goMainActivity()
	{
		exitTime = System.currentTimeMillis();
		NLog.d("Moo exitTime=" + exitTime + ";enterTime=" + enterTime + "exitTime - enterTime=" + (exitTime - enterTime));
		long timediff = exitTime - enterTime;
		
		// Keeps the splash up for at least one second. With 400 ms elapsed, MainActivity starts
		// after 600 ms and finish runs after 1600 ms; with 1500 ms elapsed, MainActivity starts
		// now and finish runs after 2000 ms.
		if (timediff < 1000) {
			mHandler.postDelayed(new Runnable(){
					@Override
					public void run()
					{
						NLog.d("Moo goMainActivity ");
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}, 1000 - timediff);
		} else {
			// Zeroed so that the finish delay below becomes a full 2000 ms.
			timediff = 0;
			NLog.d("Moo goMainActivity ");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);	
		}
		// finish runs 1000 ms after a delayed start of MainActivity, or 2000 ms after an immediate
		// one.
		mHandler.postDelayed(new Runnable(){@Override public void run(){ finish(); }}, 2000 - timediff);
	}
	
	/**
	 * Starts NeoNoteService with an int type extra; this class passes the types 0, 1 and 2 at
	 * different points of the permission flow.
	 */
	private void startService(int type) {
		Intent oIntent = new Intent();
		oIntent.setClass(this, NeoNoteService.class);
		oIntent.putExtra("type", type);
		startService(oIntent);
	}
	
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
   		NLog.d("SplashActivity onActivityResult requestCode="+requestCode+";resultCode="+resultCode);
    	
        // Results that arrive while the activity is finishing are ignored.
        if (!isFinishing()) {
        	super.onActivityResult(requestCode, resultCode, data);

        	if (requestCode == REQ_OVERLAY_PERMISSION) {

	            // Overlay granted: service type 1 starts, and the handwriting step runs or is
	            // skipped according to mWritePermission.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
	                startService(1);
					if (mWritePermission) initHwrCtrl();
					else {
						mHwrCtrlLoadedOrSkip = true;
					}
	            } else {
	               	String alertMsg1 = getString(R.string.permission_splash_draw_after);
	               	CommonUtils.showAlertPermission(this,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mWritePermission) initHwrCtrl();
							else {
								mHwrCtrlLoadedOrSkip = true;
							}
						}
					},null,alertMsg1);
	            }
        	} else if (requestCode == this.REQ_SETTING_PERMISSION) {
    			
        		boolean isGPSCheck = false;
        		boolean isStorageCheck = false;
	        	// Phone state counts as granted whatever the check below returns, just as in
	        	// chkPermissions.
	        	boolean isPhoneCheck = true;
	        	int permissionCheck  = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
	        	if (permissionCheck == PackageManager.PERMISSION_GRANTED) isGPSCheck = true;
	        	permissionCheck  = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        	if (permissionCheck == PackageManager.PERMISSION_GRANTED) isStorageCheck = true;
	        	permissionCheck  = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
	        	if (permissionCheck == PackageManager.PERMISSION_GRANTED) isPhoneCheck = true;
	        	
	        	// Grant states saved by onRequestPermissionsResult just before the settings screen
	        	// was opened.
	        	boolean bGrantedExternal = PrefHelper.getInstance(this).getPermissionExternalTemp(); 
	        	boolean bGrantedPush = PrefHelper.getInstance(this).getPermissionPhoneStateTemp();
	        	boolean bGrantedGPS = PrefHelper.getInstance(this).getPermissionLocationTemp();
	        	
	        	String alertMsg1 = "";
	        	// All granted: the same start sequence as after a granted runtime request.
	        	if (isGPSCheck && isStorageCheck && isPhoneCheck) {
					startService(0);
					startService(2);
					registPush();
	        		chkWindowOverlayPermission(isStorageCheck);
	        	} else {

	        		boolean isSetPermission = false;
	        		NLog.d("");

					// A permission whose state changed in settings has its denied flag cleared. If
					// that permission was revoked there, isSetPermission is raised and the dialog
					// below is skipped.
					if (isGPSCheck != bGrantedGPS) {
						PrefHelper.getInstance(this).setDeniedPermissionLocation(false);
						if (!isGPSCheck) isSetPermission = true;
					}
	        		if (isStorageCheck != bGrantedExternal) { 
	        			PrefHelper.getInstance(this).setDeniedPermissionExternal(false);
	        			if (!isStorageCheck) isSetPermission = true;
	        		}
					if (isPhoneCheck != bGrantedPush) {
						PrefHelper.getInstance(this).setDeniedPermissionPhoneState(false);
						if (!isPhoneCheck) isSetPermission = true;
					}
	        		// The dialog lists each permission still missing; for example, missing storage
	        		// and location give their two labels joined by a comma. Its buttons reopen
	        		// settings with the same request code or finish the splash.
	        		if (!isSetPermission && isRequestPermission) {
	        			bGrantedGPS = isGPSCheck; bGrantedExternal = isStorageCheck; bGrantedPush = isPhoneCheck;
	        			alertMsg1 = getString(R.string.permission_popup_msg);
	            		String permissionInfo = "";
	        			if (!bGrantedExternal) { 
	        				alertMsg1 += getString(R.string.permission_splash_external); 
	        				if (permissionInfo.length() == 0) permissionInfo = getString(R.string.permission_external);
	        				else permissionInfo += "," + getString(R.string.permission_external);
	        			}
	        			if (!bGrantedGPS) { 
	        				alertMsg1 += getString(R.string.permission_splash_gps);
	        				if (permissionInfo.length() == 0) permissionInfo = getString(R.string.permission_location);
	        				else permissionInfo += "," + getString(R.string.permission_location);
	        			}
	        			if (!bGrantedPush) { 
	        				alertMsg1 += getString(R.string.permission_splash_push);
	        				if (permissionInfo.length() == 0) permissionInfo = getString(R.string.permission_phone);
	        				else permissionInfo += "," + getString(R.string.permission_phone);
	        			}
	            		alertMsg1 += getString(R.string.permission_popup_msg2,permissionInfo);
						
						CommonUtils.showAlertPermission(this,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent, REQ_SETTING_PERMISSION);
							}
						},new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						},alertMsg1);
	        		}
	        		
	        	}
        	}
        }
    }
    
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		NLog.d("SplashActivity onRequestPermissionsResult");
		
		if (requestCode == REQ_GPS_EXTERNAL_PHONE_TRANSCRIBE_PERMISSION)
		{
			boolean bGrantedExternal = false;
			boolean bGrantedPush = false;
			boolean bGrantedGPS = false;
			
			// Grant flags are matched by permission name; permissions that were not requested stay
			// false at this point.
			for (int i=0;i<permissions.length;i++) {
				if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						// Permission is granted
						bGrantedExternal = true;
					}
				} else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						// Permission is granted
						bGrantedGPS = true;
					}
				} else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						// Permission is granted
						bGrantedPush = true;
					}
				}
			}
			
			// permissions that were not requested count as already granted
			if (permissions.length == 1 && (bGrantedExternal || bGrantedGPS || bGrantedPush)) {
				bGrantedExternal = true; bGrantedGPS = true; bGrantedPush = true;
			} else if (permissions.length == 2 && 
					((bGrantedExternal && bGrantedGPS) || (bGrantedExternal && bGrantedPush) || (bGrantedGPS && bGrantedPush))) {
				bGrantedExternal = true; bGrantedGPS = true; bGrantedPush = true;
			}

			// Same start sequence as chkPermissions when everything is already granted.
			if (bGrantedExternal && bGrantedGPS && bGrantedPush) {
				startService(0);
				startService(2);
				registPush();
				chkWindowOverlayPermission(bGrantedExternal);
			} else {
				
				boolean isExplainLocation = true;
				boolean isExplainStorage = true;
				boolean isExplainPhone = true;
				isExplainLocation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
				isExplainStorage = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				isExplainPhone  = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
				String alertMsg1 = getString(R.string.permission_popup_msg);
        		String permissionInfo = "";
        		// A permission needs the retry dialog unless the system gives no rationale and the
        		// permission was already marked denied on an earlier result. The mark is written
        		// only after this check, so a denial whose mark was not yet set gets the retry
        		// path.
        		isExplainLocation = (isExplainLocation ? true : (PrefHelper.getInstance(this).getDeniedPermissionLocation()) ? false : true);
        		isExplainStorage = (isExplainStorage ? true : (PrefHelper.getInstance(this).getDeniedPermissionExternal()) ? false : true);
        		isExplainPhone = (isExplainPhone ? true : (PrefHelper.getInstance(this).getDeniedPermissionPhoneState()) ? false : true); 
				// Granted permissions drop out of the explain decision; each denied one is marked
				// and added to the message.
				if (!bGrantedExternal) {
					alertMsg1 += getString(R.string.permission_splash_external); 
					PrefHelper.getInstance(this).setDeniedPermissionExternal(true);
    				if (permissionInfo.length() == 0) permissionInfo = getString(R.string.permission_external);
    				else permissionInfo += "," + getString(R.string.permission_external);
    			} else { isExplainStorage = false; }
				if (!bGrantedGPS) { 
					alertMsg1 += getString(R.string.permission_splash_gps); 
					PrefHelper.getInstance(this).setDeniedPermissionLocation(true);
	    			if (permissionInfo.length() == 0) permissionInfo = getString(R.string.permission_location);
	    			else permissionInfo += "," + getString(R.string.permission_location);
	    		} else { isExplainLocation = false; }
				if (!bGrantedPush) { 
					alertMsg1 += getString(R.string.permission_splash_push); 
					PrefHelper.getInstance(this).setDeniedPermissionPhoneState(true);
	    			if (permissionInfo.length() == 0) permissionInfo = getString(R.string.permission_phone);
	    			else permissionInfo += "," + getString(R.string.permission_phone);
	    		} else { isExplainPhone = false; }
				
        		alertMsg1 += getString(R.string.permission_popup_msg2,permissionInfo);
        		// When no denied permission can be explained any more, the current grants are
        		// saved for comparison on return from settings, and the dialog leads to the app
        		// details screen.
        		if (!isExplainLocation && !isExplainStorage && !isExplainPhone) {
					PrefHelper.getInstance(this).setPermissionExternalTemp(bGrantedExternal);
					PrefHelper.getInstance(this).setPermissionLocationTemp(bGrantedGPS);
					PrefHelper.getInstance(this).setPermissionPhoneStateTemp(bGrantedPush);
					
		        	CommonUtils.showAlertPermission(this,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		    				startActivityForResult(intent, REQ_SETTING_PERMISSION);
						}
					},new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					},alertMsg1);
				} else {
					CommonUtils.showAlertPermission(this,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chkPermissions();
						}
					},new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					},alertMsg1);
				}
			}
			// Enables the retry dialog in onActivityResult for later returns from settings.
			isRequestPermission = true;
		}
	}

	/**
	 * Copies the analyzer resources and the en_US language resources, then opens the polling
	 * loop's handwriting gate. It runs on the calling thread, which is the main thread in every
	 * call from this class.
	 */
	private void initHwrCtrl()
	{
		NLog.d("START initHwrCtrl");

		// copy analyze resource
		HwrFileUtil.prepareAnalyzerResource(this);

		// copy front language resource
		HwrFileUtil.prepareDefaultLangResource(this, HwrCore.ResourceType.en_US);

		mHwrCtrlLoadedOrSkip = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		NLog.d(SplashActivity.class.getSimpleName() + " Moleskine note FlurryAgent. sent Log");
		// The settings summary is sent as the set_info parameter of an Info event, after an event
		// named for this class, before the session opened in onStart ends.
		Map<String, String> eventparams = new HashMap<String, String>();
		eventparams.put("set_info", settingLabel);
		FlurryAgent.logEvent(SplashActivity.class.getSimpleName());
		FlurryAgent.logEvent("Info", eventparams);
		FlurryAgent.onEndSession(this);
	}
}
