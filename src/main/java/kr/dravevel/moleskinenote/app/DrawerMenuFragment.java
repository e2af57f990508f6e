/*
 * Builds the navigation drawer: a list of menu items taken from DrawerMenu is fed into the inner
 * DrawerMenuAdapter, which hides pen-only items while no pen is connected, and row clicks are
 * forwarded to the host activity as OnMenuItemSelectedListener. A footer label shows how long ago
 * the enabled auto-save service last ran. A handler runnable refreshes it every minute between
 * onResume and onPause, and broadcasts also refresh it. Clicking the label starts that service's
 * upload after the storage-permission and Wi-Fi-only checks. Five receivers are registered in
 * onCreate and unregistered in onDestroy; they rebuild the list when Drive or OCR settings change,
 * feed upload and pen-transfer progress into seekbars, and drop the Drive menu when its account
 * vanishes. The pen-connection receiver lives only between onResume and onPause. Row height is
 * computed in onAttach into static fields that the adapter reads, and the host must be a
 * MainActivity because onCreate casts to it.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import kr.dravevel.evernote.EvernoteAccountCtrl;
import kr.dravevel.evernote.EvernoteSynchronizationCtrl;
import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.DrawerMenu.ContentsCountChangeListener;
import kr.dravevel.moleskinenote.DrawerMenu.ContentsCountable;
import kr.dravevel.moleskinenote.DrawerMenu.Item;
import kr.dravevel.moleskinenote.DrawerMenu.OnMenuTimerUpdateListener;
import kr.dravevel.moleskinenote.DrawerMenu.ProgressUpdatable;
import kr.dravevel.moleskinenote.DrawerMenu.TimerRunnable;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.ctrl.AdobeSynchronizationCtrl;
import kr.dravevel.moleskinenote.drive.DriveUploadCtrl;
import kr.dravevel.moleskinenote.one.OneNoteCtrl;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

public class DrawerMenuFragment extends Fragment implements Callback {

    /**
     * These request codes tell onRequestPermissionsResult which upload to resume once the storage
     * permission is granted.
     */
    private static final int REQ_EXTERNAL_EVERNOTE_PERMISSION = 244;
    private static final int REQ_EXTERNAL_ADOBE_PERMISSION = 245;
    /**
     * Holds the visible-list position of the item tagged "firmUpgrade" at its last click; 0 is the
     * default, so setPenConnectionStatus only acts when it is greater than 0.
     */
    private int firmUpPosition = 0;  // 펌업 항목 체크용
	/**
	 * The host activity must implement this; onAttach throws ClassCastException otherwise, which
	 * is what lets the click listener cast getActivity() without checking.
	 */
	public interface OnMenuItemSelectedListener {
		void onMenuItemSelected(Item item);
	}

	/**
	 * Optional callback, fired from onActivityCreated right after the list adapter has been set.
	 */
	public interface OnMenuCreateListener {
		void onMenuCreate();
	}

    /**
     * Last clicked position, compared with firmUpPosition when the pen disconnects.
     */
    private int mOldSelectedItem;
	private ListView mListView;
	private OnMenuCreateListener menuCreateListener;
	private TextView mLastSyncDateView;
    private SeekBar evernoteSeekBar;
    private View topView;
    private FrameLayout topBg;
    private ImageView topTitle;
    private ImageView topTitle_Moleskine;

    /**
     * These sizing fields are static, so they are shared by every instance and by the adapter.
     * onAttach sets them: orgItemDp is the base row height in dp, itemDp the possibly reduced
     * height, and maxDp the screen height in dp.
     */
    private static int orgItemDp;
    private static int itemDp;
    private static int maxDp;
    private static DisplayMetrics metrics;

    /**
     * The position comes from the row's tag, set in bindView or performMenuClick. It goes through
     * getItemAtPosition, and so through the adapter's getItem, which means it counts only the
     * currently visible rows.
     */
    public OnClickListener mOnItemClickListItem = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) ((Integer) v.getTag());
            Log.d("test", "Menu Item Click: " + position);
            Item item = (Item) mListView.getItemAtPosition(position);
            // Remembering where the firmware item sits lets setPenConnectionStatus move away from
            // that screen when the pen disconnects.
            if ( item.mTag.equals("firmUpgrade") ) {
                firmUpPosition = position;
            }
            mOldSelectedItem = position;
            OnMenuItemSelectedListener listener = (OnMenuItemSelectedListener) getActivity();
            listener.onMenuItemSelected(item);
        }
    };
    /**
     * Created in onCreate on the main thread. It drives the minute-by-minute label refresh and the
     * UI updates posted by the progress receivers.
     */
    private Handler mHandler;

    /**
     * Services are checked in the same order as in updateLastSyncDateUI (Evernote, Adobe, OneNote,
     * Google Drive), so the click acts on the service the label shows. With no account or no
     * enabled service it opens AutoSaveOptionsActivity; for Adobe without authentication the click
     * does nothing.
     */
    private OnClickListener mOnClickLastSyncDate = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(PrefHelper.getInstance(getActivity()).getEvernoteSync()){
                if(EvernoteAccountCtrl.getInstance().CheckAccount()){
                    // From Android M on, the storage permission must be granted at runtime. A
                    // request finishes in onRequestPermissionsResult, which calls
                    // startEvernoteSynchronization only if the permission was granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int evernotePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        List<String> permissions = new ArrayList<String>();

                        if (evernotePermissionCheck == PackageManager.PERMISSION_DENIED) {
                            if (evernotePermissionCheck == PackageManager.PERMISSION_DENIED)
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            // The array holds just the write-storage permission, so the result
                            // handler reads only grantResults[0].
                            requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_EXTERNAL_EVERNOTE_PERMISSION);

                        }
                        else {
                            startEvernoteSynchronization();
                        }
                    }else {
                        startEvernoteSynchronization();
                    }

                }
                else{
                    Intent intent = new Intent(getActivity(), AutoSaveOptionsActivity.class);
                    startActivity(intent);
                }
            }else if(PrefHelper.getInstance(getActivity()).getAutoSaveAdobe()){
                AdobeUXAuthManager mUXAuthManager = AdobeUXAuthManager.getSharedAuthManager();
                if(mUXAuthManager.isAuthenticated()){

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        List<String> permissions = new ArrayList<String>();

                        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                            if (permissionCheck == PackageManager.PERMISSION_DENIED)
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            // On grant, onRequestPermissionsResult matches
                            // REQ_EXTERNAL_ADOBE_PERMISSION and calls startAdobeAutoSave.
                            requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_EXTERNAL_ADOBE_PERMISSION);

                        }
                        else {
                            startAdobeAutoSave();
                        }
                    }else {
                        startAdobeAutoSave();
                    }

                }
            }else if(PrefHelper.getInstance(getActivity()).getAutoSaveOneNote()){
                startOneNoteAutoSave();
            }else if(PrefHelper.getInstance(getActivity()).getAutoSaveGoogleDrive()){
                startGoogleDriveAutoSave();
            }else {
                Intent intent = new Intent(getActivity(), AutoSaveOptionsActivity.class);
                startActivity(intent);
            }
        }

    };

    /**
     * All four start methods share the same gate: with the Wi-Fi-only preference on and a network
     * state other than NETWORK_STATE_WIFI, they show an alert and start nothing.
     */
    private void startEvernoteSynchronization() {
        if (PrefHelper.getInstance(getActivity()).getAutoSaveWifiOnly() && !CommonUtils.checkNetworkStatus(getActivity()).equals(CommonUtils.NETWORK_STATE_WIFI)) {
            CommonUtils.showAlert(getActivity(), R.string.gd_alert_wifi);
        } else {
            EvernoteSynchronizationCtrl.getInstance().startEvernoteSync();
        }
    }

    private void startAdobeAutoSave() {
        if (PrefHelper.getInstance(getActivity()).getAutoSaveWifiOnly() && !CommonUtils.checkNetworkStatus(getActivity()).equals(CommonUtils.NETWORK_STATE_WIFI)) {
            CommonUtils.showAlert(getActivity(), R.string.gd_alert_wifi);
        } else {
            AdobeSynchronizationCtrl.getInstance(getActivity().getApplicationContext()).startAdobeSync();
        }
    }

    private void startOneNoteAutoSave() {
        if (PrefHelper.getInstance(getActivity()).getAutoSaveWifiOnly() && !CommonUtils.checkNetworkStatus(getActivity()).equals(CommonUtils.NETWORK_STATE_WIFI)) {
            CommonUtils.showAlert(getActivity(), R.string.gd_alert_wifi);
        } else {
            OneNoteCtrl.getInstance().start(getActivity());
        }
    }

    private void startGoogleDriveAutoSave() {
        if (PrefHelper.getInstance(getActivity()).getAutoSaveWifiOnly() && !CommonUtils.checkNetworkStatus(getActivity()).equals(CommonUtils.NETWORK_STATE_WIFI)) {
            CommonUtils.showAlert(getActivity(), R.string.gd_alert_wifi);
        } else {
            DriveUploadCtrl.getInstance(getActivity()).syncDrive();
        }
    }

    /**
     * Only the first grant result is checked, since each request asks for one permission. An empty
     * result array counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQ_EXTERNAL_EVERNOTE_PERMISSION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startEvernoteSynchronization();
            } else {
                CommonUtils.showLongToast(getActivity(), R.string.permission_evernote_external);
            }
        }else if(requestCode == REQ_EXTERNAL_ADOBE_PERMISSION){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAdobeAutoSave();
            } else {
                CommonUtils.showLongToast(getActivity(), R.string.permission_evernote_external);
            }
        }
    }

    /**
     * Runs on LOGIN_ACCOUNTS_CHANGED. If reading the accounts throws SecurityException, the list
     * stays null and this is handled like a removed account: the Drive menu is removed, the stored
     * name cleared, Drive use switched off, and google_drive_use broadcast so
     * mReceiverGoogleMenuUse rebuilds the list.
     */
    private BroadcastReceiver mAccountBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            Account[] list = null;
            try {
                list = AccountManager.get(context).getAccounts();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (list == null) {
                DrawerMenu.removeMenuByTag("googleDrive");
                PrefHelper.getInstance(context).setDriveAccountName(null);
                PrefHelper.getInstance(getActivity()).setGoogleDriveIsUse(false);
                Intent intent2 = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_drive_use");
                getActivity().sendBroadcast(intent2);
            } else {
                String account = PrefHelper.getInstance(context).getDriveAccountName();
                // With no stored Drive account there is nothing to invalidate, so the device
                // accounts are not searched.
                if (account == null || account.length() <= 0) {
                    return;
                }
                boolean isFind = false;
                for (Account a : list) {
                    NLog.d("getDriveAccountName =" + account + ";account=" + a.name);
                    if (account.equals(a.name)) {
                        isFind = true;
                        break;
                    }
                }
                // The stored name matched none of the device accounts, so the Drive entry is torn
                // down exactly as in the null-list case.
                if (!isFind) {
                    DrawerMenu.removeMenuByTag("googleDrive");
                    PrefHelper.getInstance(getActivity()).setGoogleDriveIsUse(false);
                    PrefHelper.getInstance(context).setDriveAccountName(null);
                    Intent intent2 = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_drive_use");
                    getActivity().sendBroadcast(intent2);
                }
            }
        }
    };

	/**
	 * Besides checking the listener, this shrinks the row height when the screen is short. For
	 * example, at 640 dp tall, 640-48-49 = 543, which is not above 49*12 = 588. The loop then
	 * descends from 49 to the first x with 543 > 12x, which is 45 (540), so itemDp = 45. At 800
	 * dp, 703 > 588 and itemDp stays 49.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        if (!(activity instanceof OnMenuItemSelectedListener)) {
            throw new ClassCastException(activity.toString() + " must implement " + OnMenuItemSelectedListener.class.getSimpleName());
        }

        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        maxDp = (int) (metrics.heightPixels / metrics.density);

        orgItemDp = 49;  // default : 49
        itemDp = orgItemDp;
        if( maxDp - 48 - orgItemDp <= orgItemDp * 12 ){
            // If maxDp - 97 is not positive, no x passes, even 0, and itemDp stays at 49.
            for(int x=orgItemDp; x >= 0; x--){
                if( maxDp - 48 - 49 > x * 12 ){
                    itemDp = x;
                    break;
                }
            }
        }
	}

	/**
	 * The search menu is added or removed from the OCR preference here, before onActivityCreated
	 * builds the adapter from DrawerMenu, so the first list already matches the setting.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A Handler built without a Looper binds to the current thread's looper, which is the main
        // thread in onCreate.
        mHandler = new Handler();
        if(PrefHelper.getInstance(getActivity()).getOCRUser()){
            DrawerMenu.addSearchMenu();
        }else{
            DrawerMenu.removeMenuByTag("search");
        }
        if (((MainActivity)getActivity()).mAdapter != null){
            ((MainActivity)getActivity()).mAdapter.notifyDataSetChanged();
        }
        // Each receiver registered from here on must be matched by an unregister in onDestroy;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.google_drive_use");
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change");
        getActivity().registerReceiver(mReceiverGoogleMenuUse, filter);

        IntentFilter TransferFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.offline_data");
        getActivity().registerReceiver(mReceiverPenDataTransfer, TransferFilter);

        // All four upload-progress actions share one receiver and one seekbar, evernoteSeekBar.
        IntentFilter EvernoteIfilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.evernote_sync");
        EvernoteIfilter.addAction("kr.dravevel.moleskinenote.broadcast.action.adobecc_sync");
        EvernoteIfilter.addAction("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_progress");
        EvernoteIfilter.addAction("kr.dravevel.moleskinenote.broadcast.action.google_autosave_progress");

        getActivity().registerReceiver(mReceiverEvernoteSync, EvernoteIfilter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        getActivity().registerReceiver(mAccountBroadcastReceiver, filter2);
        IntentFilter autoSaveFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.auto_save_change");
        getActivity().registerReceiver(mReceiverAutoSaveChange, autoSaveFilter);
	}

    /**
     * Mirrors the five registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiverGoogleMenuUse);
        getActivity().unregisterReceiver(mReceiverPenDataTransfer);
        getActivity().unregisterReceiver(mReceiverEvernoteSync);
        getActivity().unregisterReceiver(mAccountBroadcastReceiver);
        getActivity().unregisterReceiver(mReceiverAutoSaveChange);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NLog.d("onCreateView ");
        // initLayout must run before the seekbar lookup and before onActivityCreated, because both
        // the adapter setup and setPenConnectionStatus use mListView.
        topView = inflater.inflate(R.layout.fragment_menu, container, false);
		initLayout(topView);
        evernoteSeekBar = (SeekBar)topView.findViewById(R.id.seekBarEvernote);
		return topView;
	}

	/**
	 * The pen receiver exists only while resumed, so the current state is read directly here to
	 * catch changes missed while paused. Posting the runnable starts the one-minute refresh loop
	 * at once.
	 */
	@Override
	public void onResume() {
		Log.e("SlidingMenu", "onResume()");
		super.onResume();
        IntentFilter Ifilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
        getActivity().registerReceiver(mReceiverPenConnection, Ifilter);
        boolean PenConnected = ServiceBindingHelper.isDeviceConnected();
        // The list adapter is already set by now, since onActivityCreated runs before onResume.
        setPenConnectionStatus(PenConnected);
        mHandler.post(mEvernoteLastSyncCheckRunnable);
	}

	/**
	 * removeCallbacks cancels the pending postDelayed, ending the refresh loop until the next
	 * onResume.
	 */
	@Override
	public void onPause() {
		Log.e("SlidingMenu", "onPause()");
		super.onPause();
        getActivity().unregisterReceiver(mReceiverPenConnection);
        mHandler.removeCallbacks(mEvernoteLastSyncCheckRunnable);
    }

	/**
	 * The adapter is created only here, after the view exists, and the create listener is notified
	 * only once the menu is populated.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMenuAdapter();
		if (menuCreateListener != null) {
			menuCreateListener.onMenuCreate();
		}
	}

    /**
     * mHandler is constructed without this callback, and returning false leaves any message
     * unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    /**
     * When itemDp was reduced, the footer is resized like the rows. For example, with itemDp 45
     * the text size becomes 45*18/49 = 16 by integer division, and the int passes to setTextSize
     * as sp.
     */
    private void initLayout(View v) {
        mListView = (ListView) v.findViewById(R.id.list_view);
        mLastSyncDateView = (TextView)v.findViewById(R.id.last_sync_date);
        mLastSyncDateView.setOnClickListener(mOnClickLastSyncDate);

        if( orgItemDp != itemDp ){
            int height = (int) (metrics.density * itemDp);
            View layout = v.findViewById(R.id.last_sync_layout);
            layout.getLayoutParams().height = height;
            mLastSyncDateView.setTextSize(itemDp * 18/orgItemDp);
        }

        topBg = (FrameLayout)v.findViewById(R.id.drawer_top_bg);
        topTitle = (ImageView)v.findViewById(R.id.drawer_top_title);
        topTitle_Moleskine = (ImageView)v.findViewById(R.id.drawer_top_title_moleskine);

        // Called here because the background and title views have just been looked up.
        setDrawerBg();

        updateLastSyncDateUI();
    }

	/**
	 * The Google Drive entry is added to the shared DrawerMenu list before it is read, so the
	 * adapter's row order follows DrawerMenu.getDrawerMenus().
	 */
	private void initMenuAdapter() {
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(getActivity(), getLoaderManager(), mHandler);
        if (PrefHelper.getInstance(getActivity()).getGoogleDriveIsUse()) {
            DrawerMenu.addGoogleMenu();
        }
        Collection<Item> items = DrawerMenu.getDrawerMenus();
        adapter.addItems(items);
        mListView.setAdapter(adapter);
	}

    /**
     * Evernote has its own sync time and icon, while Adobe, OneNote and Drive share
     * getAutosaveTime and show no icon. A stored time of 0 means never synced and shows
     * nm_no_sync. With no service enabled, the label becomes a prompt to set up auto-save.
     */
    private void updateLastSyncDateUI() {
        if(PrefHelper.getInstance(getActivity()).getEvernoteSync()){
            mLastSyncDateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_evernote_sync, 0, 0, 0);

            if(PrefHelper.getInstance(getActivity()).getEvernoteSyncTime() == 0L){
                mLastSyncDateView.setText(getResources().getString(R.string.nm_no_sync));
            }else{
                mLastSyncDateView.setText(getResources().getString(R.string.nm_last_sync_date)+"  " + calcTerm(PrefHelper.getInstance(getActivity()).getEvernoteSyncTime()));
            }
        }else if(PrefHelper.getInstance(getActivity()).getAutoSaveAdobe()){
            mLastSyncDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if(PrefHelper.getInstance(getActivity()).getAutosaveTime() == 0L){
                mLastSyncDateView.setText(getResources().getString(R.string.nm_no_sync));
            }else{
                mLastSyncDateView.setText(getResources().getString(R.string.adobe_cc) + "  " + getResources().getString(R.string.nm_last_sync_date) + "  " + calcTerm(PrefHelper.getInstance(getActivity()).getAutosaveTime()));
            }
        }else if(PrefHelper.getInstance(getActivity()).getAutoSaveOneNote()){
            mLastSyncDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if(PrefHelper.getInstance(getActivity()).getAutosaveTime() == 0L){
                mLastSyncDateView.setText(getResources().getString(R.string.nm_no_sync));
            }else{
                mLastSyncDateView.setText(getResources().getString(R.string.microsoft_onenote) + "  " + getResources().getString(R.string.nm_last_sync_date) + "  " + calcTerm(PrefHelper.getInstance(getActivity()).getAutosaveTime()));
            }
        }else if(PrefHelper.getInstance(getActivity()).getAutoSaveGoogleDrive()){
            mLastSyncDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if(PrefHelper.getInstance(getActivity()).getAutosaveTime() == 0L){
                mLastSyncDateView.setText(getResources().getString(R.string.nm_no_sync));
            }else{
                mLastSyncDateView.setText(getResources().getString(R.string.gd_set_use_drive) + "  " + getResources().getString(R.string.nm_last_sync_date) + "  " + calcTerm(PrefHelper.getInstance(getActivity()).getAutosaveTime()));
            }
        }
        else{
            mLastSyncDateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_setting_autosave, 0, 0, 0);
            mLastSyncDateView.setText(getResources().getString(R.string.nm_auto_save));
        }
    }

	/**
	 * 시간 계산.
	 * @param last_time : 최근 싱크 일시
	 * @return String working_date_time : 마지막 싱크 이후 경과 시간 텍스트
	 */
	private String calcTerm( long last_time ){
        // Elapsed time is cut into the largest unit below its threshold: seconds under 60, minutes
        // under 60, hours under 24, days under 30.
        final Calendar now_time = Calendar.getInstance();
        now_time.getTime();

        // 현재 시간 차감
        long term = now_time.getTimeInMillis() - last_time;
        String working_date_time = "";

        if (term > 0) { // 시간이 정상적으로 들어온 경우에만 처리함
            // 경과 시간 파싱
            long sec = term / 1000;

            // For example, a gap of 125000 ms gives sec 125, then min 2, and formats nm_min with
            // 2. A gap of 3 days gives nm_day with 3. A gap of zero or less, such as a time in the
            // future, returns the empty string.
            if (sec < 60) {
                working_date_time = getString(R.string.nm_now);
            } else {
                long min = sec / 60;

                if (min < 60) {
                    working_date_time = getString(R.string.nm_min, min);
                } else {
                    long hour = min / 60;
                    if (hour < 24) {
                        working_date_time = getString(R.string.nm_hour, hour);
                    } else {
                        long day = hour / 24;
                        if (day < 30) {
                            working_date_time = getString(R.string.nm_day, day);
                        } else {
                            // From 30 days on, the absolute date of last_time is shown instead,
                            // prefixed with ": ".
                            working_date_time = ": " + DateUtils.formatDateTime(getActivity(),last_time,DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                }
            }
        }
        return working_date_time;
	}

    /**
     * Keeps every item in mItems. Items flagged mVisibleWhenPenConnected are also indexed in a
     * SparseArray by their index in mItems; without a pen, getCount leaves them out and getItem
     * skips them. Counter items get this adapter as their change listener, and progress values are
     * stored by progress id and applied in bindView.
     */
    public class DrawerMenuAdapter extends BaseAdapter implements ContentsCountChangeListener, OnMenuTimerUpdateListener {
        /**
         * Set by addItem from the last TimerRunnable item. When the pen connects,
         * setPenConnectionStatus calls initTimer on it, so the item list must contain one.
         */
        public TimerRunnable mTimer;
        private Context mContext;
        private ArrayList<Item> mItems;
        private boolean mIsPenConnected;
        /**
         * Keys are indexes into mItems, valid only while items are appended in order after a
         * resetItems.
         */
        private SparseArray<Item> mVisibleItemsWhenPenConnected;
        private SparseIntArray mProgressValues;

        private LoaderManager mLoaderManager;
        private Handler mHandler;

        public DrawerMenuAdapter(Context context, LoaderManager loaderManager, Handler h) {
            mContext = context;
            mItems = new ArrayList<Item>();
            mIsPenConnected = false;
            mVisibleItemsWhenPenConnected = new SparseArray<Item>();
            mProgressValues = new SparseIntArray();

            mLoaderManager = loaderManager;
            mHandler = h;
        }

        /**
         * Acts only on a real change. On connect it starts the timer, and notifyDataSetChanged
         * makes the ListView re-query getCount and getItem so pen-only rows appear or vanish.
         */
        public void setPenConnectionStatus(boolean connected) {
            if (mIsPenConnected != connected) {
                mIsPenConnected = connected;
                if (connected) {
                    mTimer.initTimer(mContext, this, mHandler );
                }
                notifyDataSetChanged();
            }
        }

        /**
         * The value persists by id until overwritten; resetItems does not clear it.
         */
        public void setProgressUpdate(int progressId, int progress) {
            mProgressValues.put(progressId, progress);
            notifyDataSetChanged();
        }

        /**
         * The key mItems.size() - 1 is the index the item just took, which is what getItem's skip
         * counting expects. An item that is both ContentsCountable and TimerRunnable is treated
         * only as a counter.
         */
        public void addItem(Item item) {
            mItems.add(item);
            if (item.mVisibleWhenPenConnected) {
                mVisibleItemsWhenPenConnected.put(mItems.size() - 1, item);
            }

            if (item instanceof ContentsCountable) {
                ContentsCountable cc = (ContentsCountable) item;
                cc.initCounter(mContext, mLoaderManager, this);
            }else if(item instanceof TimerRunnable){
                mTimer = (TimerRunnable) item;
            }
        }

        public void addItems(Collection<Item> items) {

            for (Item item : items) {
                addItem(item);
            }
        }

        /**
         * Leaves mProgressValues and mTimer untouched. Callers refill with addItems, which
         * initializes counters again.
         */
        public void resetItems() {
            mItems.clear();
            mVisibleItemsWhenPenConnected.clear();
        }

        @Override
        public int getCount() {
            // For example, 10 items with 2 pen-only give 8 rows while disconnected and 10 while
            // connected.
            return !mIsPenConnected ? mItems.size() - mVisibleItemsWhenPenConnected.size() : mItems.size();
        }

        @Override
        public Item getItem(int position) {
            Item item;
            // This maps a visible position to an mItems index by counting the hidden indexes at or
            // below position+skip, and the bound grows each time one is counted. With items 0 to
            // 5, hidden 1 and 3, and position 2: 1 is hidden (skip 1, bound 3), 3 is hidden (skip
            // 2, bound 4), 4 is not, so the result is mItems[4], the third visible row after 0 and
            // 2.
            if (!mIsPenConnected && mVisibleItemsWhenPenConnected.size() > 0) {
                int skip = 0;
                for (int i = 0, cnt = mItems.size(); i < cnt && i <= position + skip; i++) {
                    if (mVisibleItemsWhenPenConnected.get(i) != null) {
                        skip++;
                    }
                }
                item = mItems.get(position + skip);
            } else {
                item = mItems.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Always inflates a fresh row instead of reusing convertView, so progress items can use
         * their own layout with no view-type handling.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = newView(position, parent);
            bindView(position, v);
            return v;
        }

        private View newView(int position, ViewGroup parent) {
            final Item item = getItem(position);
            View v;
            if (item instanceof ProgressUpdatable) {
                ProgressUpdatable pu = (ProgressUpdatable) item;
                v = LayoutInflater.from(mContext).inflate(pu.getLayoutId(), parent, false);
            } else {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_menu_plain, parent, false);
            }

            // Inflating with the parent gives the root layout params, so the height can be set
            // directly. For example, 45 dp at density 2.0 is 90 px.
            if( orgItemDp != itemDp ){
                int height = (int) (metrics.density * itemDp);
                View layout = v;
                layout.getLayoutParams().height = height;
            }
            return v;
        }

        @SuppressLint("NewApi")
        private void bindView(int position, View convertView) {
            final Item item = getItem(position);
            // The position tag is what mOnItemClickListItem reads back to find the item.
            convertView.setTag(position);
            convertView.setOnClickListener(mOnItemClickListItem);
            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            TextView updateIndicatorView = (TextView) convertView.findViewById(R.id.update_indicator);
            titleView.setCompoundDrawablesWithIntrinsicBounds(item.mIconRes, 0, 0, 0);
            titleView.setText(item.mTitleRes);

            // Text scales in proportion to the row. With itemDp 45, the title gets 45*20/49 = 18
            // and the indicator 45*16/49 = 14.
            if( orgItemDp != itemDp ) {
                titleView.setTextSize(itemDp * 20/ orgItemDp);
                updateIndicatorView.setTextSize(itemDp * 16 / orgItemDp);
            }

            if (item instanceof ContentsCountable) {
                ContentsCountable cc = (ContentsCountable) item;
                String val = cc.getCountValue();
                updateIndicatorView.setVisibility(View.VISIBLE);
                updateIndicatorView.setText(val);
                // The notice item shows the "new" badge background when its count value is "N".
                // Every other counter value clears the background and keeps only its text.
                if (item.mTag.equals("notice") && !TextUtils.isEmpty(val) && val.equals("N")) {
                    updateIndicatorView.setBackgroundResource(R.drawable.icon_new_bg);
                } else {
                    // View.setBackground exists only from API 16, so older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        updateIndicatorView.setBackground(null);
                    } else {
                        updateIndicatorView.setBackgroundDrawable(null);
                    }
                }
            } else if( item instanceof  TimerRunnable ){
                TimerRunnable tr = (TimerRunnable) item;
                String val = tr.getTimerValue();
                // The timer item shows its indicator only for the value "N" and hides it
                // otherwise.
                if ( !TextUtils.isEmpty(val) && val.equals("N")) {
                    updateIndicatorView.setVisibility(View.VISIBLE);
                    updateIndicatorView.setText(val);
                    updateIndicatorView.setBackgroundResource(R.drawable.icon_new_bg);
                } else {
                    updateIndicatorView.setVisibility(View.GONE);
                }
            }else {
                updateIndicatorView.setVisibility(View.GONE);
            }

            if (item instanceof ProgressUpdatable) {
                updateProgressItem(convertView, item);
            }
        }

        /**
         * Counter and timer callbacks just trigger a redraw; bindView reads the new values again.
         */
        @Override
        public void onContentsCountChanged(int loaderId) {
            notifyDataSetChanged();
        }

        @Override
        public void onTimerUpdated() {
            notifyDataSetChanged();
        }

        /**
         * -1 is passed when no progress has been recorded for the item's id.
         */
        private void updateProgressItem(View view, Item item) {
            try {
                ProgressUpdatable pu = (ProgressUpdatable) item;
                int progress = mProgressValues.get(pu.getProgressId(), -1);
                    pu.setProgress(view, progress);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reschedules itself, so one post keeps the label refreshed every minute. onPause and the
     * auto-save receiver remove it with removeCallbacks.
     */
    private Runnable mEvernoteLastSyncCheckRunnable = new Runnable() {

        @Override
        public void run() {
            updateLastSyncDateUI();
            mHandler.postDelayed(this, EVERNOTE_LAST_SYNC_DATE_CHECK_INTERVAL);
        }
    };

    private static final int EVERNOTE_LAST_SYNC_DATE_CHECK_INTERVAL = 60 * 1000;

    /**
     * Only a status extra of 5 counts as connected; a missing extra defaults to 4 and so counts as
     * disconnected.
     */
    private BroadcastReceiver mReceiverPenConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
                int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
                setPenConnectionStatus(status == 5);

            }
        }
    };

    /**
     * Work is posted to mHandler so the seekbar and label update together after the broadcast
     * returns. For Adobe, OneNote and Drive, a progress of 100 resets the bar to 0, while
     * Evernote's value is shown as sent.
     */
    private BroadcastReceiver mReceiverEvernoteSync = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kr.dravevel.moleskinenote.broadcast.action.evernote_sync".equals(action)) {
                final int evernote_sync_progress = intent.getIntExtra("EvernoteSync",0);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        evernoteSeekBar.setProgress(evernote_sync_progress);
                        updateLastSyncDateUI();
                    }
                });
            }else if("kr.dravevel.moleskinenote.broadcast.action.adobecc_sync".equals(action)){
                final int progress = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.adobecc_progress",0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progress == 100) evernoteSeekBar.setProgress(0);
                        else evernoteSeekBar.setProgress(progress);

                        updateLastSyncDateUI();
                    }
                });
            }else if("kr.dravevel.moleskinenote.broadcast.action.onenote_autosave_progress".equals(action)){
                final int progress = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.onenote_progress",0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progress == 100) evernoteSeekBar.setProgress(0);
                        else evernoteSeekBar.setProgress(progress);

                        updateLastSyncDateUI();
                    }
                });
            }else if("kr.dravevel.moleskinenote.broadcast.action.google_autosave_progress".equals(action)){
                final int progress = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.google_progress",0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progress == 100) evernoteSeekBar.setProgress(0);
                        else evernoteSeekBar.setProgress(progress);

                        updateLastSyncDateUI();
                    }
                });
            }
        }
    };

    /**
     * Resets the bar, then restarts the refresh loop so the label shows the newly chosen service
     * at once. Removing the pending post first keeps two postDelayed chains from running side by
     * side.
     */
    private BroadcastReceiver mReceiverAutoSaveChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            evernoteSeekBar.setProgress(0);
            String action = intent.getAction();
            if ("kr.dravevel.moleskinenote.broadcast.action.auto_save_change".equals(action)) {
                if(mEvernoteLastSyncCheckRunnable != null){
                    mHandler.removeCallbacks(mEvernoteLastSyncCheckRunnable);
                }
                mHandler.post(mEvernoteLastSyncCheckRunnable);
            }

        }
    };

    /**
     * State for the transfer receiver: the last progress seen, and the notebook types of the
     * latest completed and latest reported transfers.
     */
    private int lastProgress = 0;
    private int completeDataTransferNoteType = -1;
    private int currentDataTransferNoteType = -1;
    /**
     * Each broadcast pushes its progress into the item with id seekBarDataTransfer.
     */
    private BroadcastReceiver mReceiverPenDataTransfer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kr.dravevel.moleskinenote.broadcast.action.offline_data".equals(action)) {
                int notebookType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
                int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_result", -1);
                int progress = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.offline_progress", 0);

                Log.d("test","notebookType "+ notebookType + " OffLineDATA" + progress +"status="+status);
                currentDataTransferNoteType = notebookType;
                final DrawerMenuAdapter adapter = (DrawerMenuAdapter) mListView.getAdapter();
                NLog.d("offline data send start");
                adapter.setProgressUpdate(R.id.seekBarDataTransfer, progress);
                // On status 51, if the last progress was not already 100, the bar is forced to 100
                // and reset to 0 after 50 ms. The reset is skipped if a broadcast for another
                // notebook type arrived in between; for example, type 2 completes, type 3 reports
                // within 50 ms, and the bar keeps type 3's progress.
                if (status == 51) {
                    if (lastProgress != 100) {
                        completeDataTransferNoteType = notebookType;
                        adapter.setProgressUpdate(R.id.seekBarDataTransfer, 100);
                        // A receiver registered without a handler runs on the main thread, so this
                        // Handler posts to the main looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentDataTransferNoteType == completeDataTransferNoteType) {
                                    adapter.setProgressUpdate(R.id.seekBarDataTransfer, 0);   // set 0 for init, not hiding seekbar
                                }
                            }
                        }, 50);
                    }
                    // Setting -1 means a later status-51 broadcast forces 100 again instead of
                    // being skipped.
                    progress = -1;
                }
                lastProgress = progress;
            }
        }
    };

    /**
     * Both actions rebuild the adapter from DrawerMenu. For the OCR change, the search menu is
     * added or removed first so the rebuilt list includes the change.
     */
    private BroadcastReceiver mReceiverGoogleMenuUse = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NLog.d("mReceiverGoogleMenuUse action=" + action);
            if ("kr.dravevel.moleskinenote.broadcast.action.google_drive_use".equals(action)) {  //Google계정 추가, 삭제
                if (mListView != null) {
                    ((DrawerMenuAdapter) mListView.getAdapter()).resetItems();
                    Collection<Item> items = DrawerMenu.getDrawerMenus();
                    ((DrawerMenuAdapter) mListView.getAdapter()).addItems(items);
                    ((DrawerMenuAdapter) mListView.getAdapter()).notifyDataSetChanged();
                }
            }else if ("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change".equals(action)) {
                if(PrefHelper.getInstance(getActivity()).getOCRUser()){
                    DrawerMenu.addSearchMenu();
                }else{
                    DrawerMenu.removeMenuByTag("search");
                }
                if (((MainActivity)getActivity()).mAdapter != null) {
                    ((MainActivity)getActivity()).mAdapter.notifyDataSetChanged();
                }
                ((DrawerMenuAdapter) mListView.getAdapter()).resetItems();
                Collection<Item> items = DrawerMenu.getDrawerMenus();
                ((DrawerMenuAdapter) mListView.getAdapter()).addItems(items);
                ((DrawerMenuAdapter) mListView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    /**
     * Set this before onActivityCreated for it to fire.
     */
    public void setMenuICreateListener(OnMenuCreateListener listener) {
        menuCreateListener = listener;
    }

    /**
     * Simulates a row click with a bare view tagged with the position. The position counts only
     * rows visible at that moment.
     */
    public void performMenuClick(int position) {
        if (mListView != null) {
            View v = new View(getActivity());
            v.setTag(position);
            mOnItemClickListItem.onClick(v);
        }
    }

    /**
     * Also called on every pen connection to set the same background again. It hides the generic
     * title and shows the Moleskine one.
     */
    public void setDrawerBg(){
        topView.setBackgroundResource(R.drawable.bg_navidrawer540_moleskine);

        topBg.setBackgroundColor(Color.TRANSPARENT);

        topTitle.setVisibility(View.INVISIBLE);
        topTitle_Moleskine.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the state to the adapter. On disconnect, if the firmware item was the last one
     * selected, it resets the firmware check time to 0 and selects visible row 0 instead.
     */
    private void setPenConnectionStatus(boolean connected){
        final DrawerMenuAdapter adapter = (DrawerMenuAdapter) mListView.getAdapter();
        adapter.setPenConnectionStatus(connected);

        if(connected){
            setDrawerBg();
        }

        if( !connected ) {
            // Requiring firmUpPosition > 0 means the default 0 never counts as the firmware
            // screen.
            if (mOldSelectedItem == firmUpPosition && firmUpPosition > 0) {
                // 펌웨어 업데이트 화면일 경우 > 나의노트로 이동
                Log.d("test", "Firm update page > my Library (BT OFF)");
                PrefHelper.getInstance(getActivity()).setFWCheckTime(0L);
                // The adapter has already hidden pen-only rows by now, so position 0 is read from
                // the filtered list.
                Item item = (Item) mListView.getItemAtPosition(0);
                OnMenuItemSelectedListener listener = (OnMenuItemSelectedListener) getActivity();
                listener.onMenuItemSelected(item);
                mOldSelectedItem = 0;
            }
        }
    }
}
