/*
 * Runs the pen pairing wizard as a sequence of pages in a ViewPager that cannot be swiped: intro,
 * pen ready, discovery in progress, password entry, success and not found. Page changes drive the
 * work: selecting the progress page starts Bluetooth discovery, and leaving it for most other
 * pages cancels discovery. Found devices are filtered and the first suitable one is connected
 * through ServiceBindingHelper. From then on, connection, status and password broadcasts from the
 * pen service move the wizard forward. The PIN typed on the keypad is sent to the pen and saved
 * with the pen once authorization arrives, and finish() reports back to the caller whether the
 * stored password is empty.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.DeviceListAdapter;
import kr.dravevel.moleskinenote.dialog.MnoteAcceptDialogFragment;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.widget.NonSwipeableViewPager;
import kr.dravevel.sdk.pen.PenCtrl;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be launched through startIntroActivity. It handles its own button clicks through onClick,
 * using the view-id constants and shared values from Constants.
 */
public class IntroActivity extends FragmentActivity implements Constants, View.OnClickListener {

    private final static int REQ_MANUAL_REGISTER        = 0;
    private final static int REQ_BLUETOOTH_ENABLE       = 1;
    private final static int REQ_PEN_REG_PERMISSION     = 2;

    /**
     * Evaluates to 32667, which keeps the request code inside the lower 16 bits that
     * FragmentActivity accepts for startActivityForResult. The same value also tags the launching
     * intent so checkRequestCode can recognize it.
     */
    public static final int REQ_DEFAULT_PASSWORD		= 0x8000 - 101;

    private NonSwipeableViewPager mViewPager;
    private RegisterPagerAdapter  mPagerAdapter;
    private ProgressDialog        mSpinnerDialog;

    private TextView text_sucess_press;
    private LinearLayout success_textbox;
    private LinearLayout success_textbox_moleskine;
    private Button finish_button;

    private View      successBg;
    public Tracker    mTracker;

    /**
     * Puts the marker extra on the intent and starts for a result, so the caller later receives
     * the default_password or go_press_modify extras set in finish().
     */
    public static void startIntroActivity(Activity activity){
        Intent intent = new Intent(activity, IntroActivity.class);
        intent.putExtra("requestCode", REQ_DEFAULT_PASSWORD);
        activity.startActivityForResult(intent, REQ_DEFAULT_PASSWORD);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop so each visible period of the screen counts as one
        // analytics session.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before anything else, so a launch that bypasses startIntroActivity throws at once
        // instead of building the wizard.
        checkRequestCode();                     // check using startIntroActivity static method
        // Runs before super.onCreate. When Bluetooth is missing it calls finish(), but the rest of
        // onCreate still runs afterwards.
        checkBluetoothEnabled();                // check bluetooth enabled

        FlurryAgent.logEvent(IntroActivity.class.getSimpleName());

        super.onCreate(savedInstanceState);
        getActionBar().hide();                  // hide default action bar

        // If a pen is already connected, the activity shows a toast and finishes instead of
        // pairing again.
        checkPenConnection();                   // check pen connection

        setContentView(R.layout.activity_intro);

        mViewPager = (kr.dravevel.moleskinenote.widget.NonSwipeableViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new RegisterPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChanged);

        initSpinner();
        // Shows the first page. Changing the page fires mOnPageChanged, which is what starts or
        // cancels discovery.
        routeRegisterStep();

        // commitAllowingStateLoss lets the non-cancelable dialog be added even if the state has
        // already been saved. The dialog is shown only while the preference still asks for it.
        if( PrefHelper.getInstance(this).getShowMnoteAcceptDialog() ) {
            MnoteAcceptDialogFragment dlg = new MnoteAcceptDialogFragment();
            dlg.setCancelable(false);
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.add(dlg, "mnote_accept_dialog_fragment");
            ft.commitAllowingStateLoss();
        }
    }

    private void checkRequestCode(){
        // Any other value, including the -1 default when the extra is absent, is treated as misuse
        // and raises an exception.
        if(getIntent().getIntExtra("requestCode", -1) !=  REQ_DEFAULT_PASSWORD){
            throw new IllegalArgumentException("Using startIntroActivity static method");
        }
    }

    /**
     * The ordinal of each constant is its ViewPager position, and a step extra is read as that
     * same position. Reordering or inserting constants therefore moves pages and changes what
     * incoming step values mean.
     */
    private enum RegisterViewType {
        Intro,
        PenReady,
        ConnectProgress,
        SetPassword,
        Success,
        NotFound
    }

    private void initSpinner(){
        mSpinnerDialog = new ProgressDialog(this);
        mSpinnerDialog.setCancelable(false);
        mSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    private void showSpinnerDlg(boolean show){
        showSpinnerDlg(show, getString(R.string.plz_wait));
    }
    /**
     * Posts to the UI thread, so receivers and AsyncTask callbacks can call this directly. A show
     * while the dialog is already showing only replaces the message.
     */
    private void showSpinnerDlg(final boolean show, final String message){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show){
                    mSpinnerDialog.setMessage(message);
                    mSpinnerDialog.show();
                }else{
                    mSpinnerDialog.dismiss();
                }
            }
        });
    }

    private void routeRegisterStep(){
        // A non-zero step is used as a raw page position. Zero, which is also the default when the
        // extra is missing, falls back to the Intro page.
        int step = getIntent().getIntExtra("step", 0); // view type define
        if(step != 0){
            goViewPage(step);
        }else{
            goViewPage(RegisterViewType.Intro);
        }
    }

    private void checkBluetoothEnabled(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, so there is nothing to
        // pair with.
        if(bluetoothAdapter == null){
            CommonUtils.showToast(this, R.string.pr_toast_bluetooth_not_available);
            finish();
            return;
        }
        if(!bluetoothAdapter.isEnabled()){
            // Asks the user to turn Bluetooth on. The answer comes back in onActivityResult under
            // REQ_BLUETOOTH_ENABLE.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQ_BLUETOOTH_ENABLE);
        }
    }

    private void checkPenConnection(){
        if(ServiceBindingHelper.isDeviceConnected()){
            CommonUtils.showToast(this, R.string.pr_toast_pen_already_connected);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After manual registration returns OK, only a waiting spinner is shown. The actual
        // connection result arrives later through mReceiverConnectState.
        if(requestCode == REQ_MANUAL_REGISTER) {
            if (resultCode == Activity.RESULT_OK) {
                showSpinnerDlg(true, getString(R.string.wait_for_connect_pen));
            }
        }else if(requestCode == REQ_BLUETOOTH_ENABLE){
            if(resultCode == Activity.RESULT_OK){
                goViewPage(RegisterViewType.Intro);
            }else{
                CommonUtils.showToast(this, R.string.pr_toast_bluetooth_not_enabled);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The connection-state receiver listens only while the activity is in the foreground,
        // matching the unregister in onPause. Password actions may arrive as sticky broadcasts and
        // be replayed on registration, which is why the receiver removes stale ones.
        IntentFilter intentFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
        intentFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.status");
        intentFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.password_request");
        intentFilter.addAction("kr.dravevel.moleskinenote.broadcast.action.password_illegal");
        registerReceiver(mReceiverConnectState, intentFilter);

        // Covers authorization that finished while the activity was paused, when its broadcast
        // could not be received.
        if(ServiceBindingHelper.isDeviceConnectionAuthorized()){
            goViewPage(RegisterViewType.Success);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiverConnectState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A connection that never reached authorization is dropped on leaving, so a half-paired
        // pen does not stay connected.
        if(!ServiceBindingHelper.isDeviceConnectionAuthorized()){
            ServiceBindingHelper.disconnectDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiverDiscovery is registered only while a discovery round runs and unregisters
        // itself when the round finishes, so it may already be unregistered here. Android throws
        // IllegalArgumentException in that case.
        try {
            unregisterReceiver(mReceiverDiscovery);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
        if(!ServiceBindingHelper.isDeviceConnectionAuthorized()){
            ServiceBindingHelper.disconnectDevice();
        }
    }

    /**
     * Addresses whose connection failed during this pass. onFoundDevice skips them unless forced,
     * and retryRegisterProcess clears the list.
     */
    private ArrayList<String>       mFailedDeviceAddresses= new ArrayList<String>();
    /**
     * Address of the connection in progress. An empty string means no connection attempt is
     * pending, so onFailedConnect ignores the failure.
     */
    private String                  mTryingDeviceAddress = "";
    /**
     * Set by stopPenDiscovery so that the discovery-finished broadcast caused by cancelling does
     * not start another round or show NotFound.
     */
    private boolean                 mDiscoveryInterrupted  = false;
    /**
     * Counts discovery rounds in the current search. It is incremented in startPenDiscovery and
     * reset to 0 when discovery is cancelled or when NotFound is reached.
     */
    private int                     mDiscoveryCount = 0;
    /**
     * True while connecting to a pen chosen from the registered list. A failure then clears only
     * this flag, without marking the address failed or restarting discovery.
     */
    private boolean                 mIsRegisteredDeviceConnection = false;

    private BroadcastReceiver mReceiverDiscovery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing RSSI defaults to Short.MIN_VALUE and so fails the strength check
                // below.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                NLog.i("DeviceInfo:  " + device.getName() +
                        "/" + device.getAddress() + "/" + rssi);
                // RSSI is in dBm, so only devices with a stronger signal than -70 dBm, such as
                // -60, are considered. Weaker or more distant devices are ignored.
                if(rssi > -70){
                    onFoundDevice(device);
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                NLog.d("Broadcast Pen Discovery started");

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                NLog.d("Broadcast Pen Discovery finished");
                // The receiver is registered again by each startPenDiscovery call, so every round
                // registers and unregisters it once.
                unregisterReceiver(mReceiverDiscovery);

                if (!mDiscoveryInterrupted) {
                    // Trace: the first round raises the count to 1 and restarts; the second raises
                    // it to 2; when that round finishes, the count is 2, so it is reset to 0 and
                    // NotFound is shown. This gives two full rounds before giving up.
                    if (mDiscoveryCount >= 2) {
                        mDiscoveryCount = 0;
                        goViewPage(RegisterViewType.NotFound);
                    } else {
                        startPenDiscovery();
                    }
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                NLog.d("Broadcast Bluetooth connection state changed: ");
            }
        }
    };

    private void startPenDiscovery(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Does nothing while a scan is already running. In that case the count is not incremented
        // and the receiver is not registered a second time.
        if( !adapter.isDiscovering() ) {
            mDiscoveryInterrupted = false;
            mDiscoveryCount++;

            IntentFilter filter = new IntentFilter();
            filter.addAction( BluetoothDevice.ACTION_FOUND);
            filter.addAction( BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            registerReceiver(mReceiverDiscovery, filter);
            // Results arrive asynchronously through mReceiverDiscovery as ACTION_FOUND and
            // ACTION_DISCOVERY_FINISHED broadcasts.
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
        }
    }

    private void stopPenDiscovery(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only an active scan is cancelled and flagged as interrupted. When no scan is running the
        // flag and the count stay as they are.
        if(adapter.isDiscovering()){
            mDiscoveryInterrupted = true;
            mDiscoveryCount = 0;
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    /**
     * Applies the filters in order, and only a device that passes all of them is connected. It
     * must be a NeoPen device, not one of the name-excluded pens, and of the expected family; it
     * must not be in the failed list unless force is true; and it must not be already stored in
     * NoteStore. A pen that is already registered only shows a toast while discovery continues.
     */
    private void onFoundDevice(BluetoothDevice device, boolean force){
        if(!CommonUtils.isNeoPenDevice(device)){
            NLog.w("IS NOT NeoPen Device: "
                    + device.getName()
                    + ", "
                    + device.getAddress());
        }else if( CommonUtils.isKumonPen(device.getName()) ) {
            NLog.w("[KumonPen] Device: "
                    + device.getName()
                    + ", "
                    + device.getAddress());
        }else if( CommonUtils.isConnectLimitPen(device.getName())) {
            NLog.w("[ConnectLimitPen] Device: "
                    + device.getName()
                    + ", "
                    + device.getAddress());
        }else if( !CommonUtils.isMoleskinePenDevice(device) ) {
            NLog.w("[Moleskine Notes]IS NOT Moleskine Device: "
                    + device.getName()
                    + ", "
                    + device.getAddress());
        }else if(!force && mFailedDeviceAddresses.contains(device.getAddress())){
            NLog.w("CONNECTION FAILED DEVICE: "
                    + device.getAddress()
                    + ", skp connection try");
        }else if (NoteStore.Pens.existPen(getContentResolver(), device.getAddress())) {
            Toast.makeText(this, R.string.set_pen_already_registered, Toast.LENGTH_LONG).show();

        }else{
            NLog.i("CONNECTION TRY: "
                    + device.getName()
                    + " / "
                    + device.getAddress());
            // Discovery is stopped before connecting. That sets mDiscoveryInterrupted, so the
            // resulting finished broadcast starts no new round while the connection is attempted.
            stopPenDiscovery();
            connectDevice(device.getAddress());
        }
    }

    private void onFoundDevice(BluetoothDevice device){
        onFoundDevice(device, false);
    }

    private void tryConnectToPenDevice(){
            startPenDiscovery();
    }

    /**
     * The flag is set before connecting so that a failure broadcast is handled as a
     * registered-device failure in onFailedConnect.
     */
    private void tryConnectRegisteredDevice(String macAddress){
        mIsRegisteredDeviceConnection = true;
        connectDevice(macAddress);
        showSpinnerDlg(true, getString(R.string.wait_for_connect_pen));
    }

    private void cancelConnectToPenDevice(){
        stopPenDiscovery();
    }

    /**
     * For a pen found by discovery, its address is added to the failed list and discovery
     * restarts. The next match is then a different pen, or the search ends on NotFound after the
     * round limit. stopPenDiscovery reset the count to 0 before connecting, so this restart counts
     * as round 1.
     */
    private void onFailedConnect(){
        showSpinnerDlg(false);
        if(!TextUtils.isEmpty(mTryingDeviceAddress)){
            if(mIsRegisteredDeviceConnection){
                mIsRegisteredDeviceConnection = false;
            } else  {
                mFailedDeviceAddresses.add(mTryingDeviceAddress);
                mTryingDeviceAddress = "";
                tryConnectToPenDevice();
            }
        }
    }

    private void onSuccessConnect(){
        // Clears any earlier PIN so that only digits typed after this connection are stored in
        // onFinishConnect.
        mPassword ="";
    }

    private void onDisconnected(){
        NLog.d("onDisconnected getCurrentItem" + mViewPager.getCurrentItem());
        // A disconnect after pairing succeeded leaves the Success page in place. Any other page
        // sends the wizard back to Intro.
        if(mViewPager.getCurrentItem() != RegisterViewType.Success.ordinal()){
            goViewPage(RegisterViewType.Intro);
        }
    }

    private void connectDevice(String macAddress){
        // Recording the address first lets onFailedConnect tell whether a failure broadcast
        // belongs to an attempt made here.
        mTryingDeviceAddress = macAddress;
        ServiceBindingHelper.connectDevice(macAddress);
    }

    /**
     * Clearing the failed list gives every nearby pen another chance in the new search.
     */
    private void retryRegisterProcess(){
        mFailedDeviceAddresses.clear();
        goViewPage(RegisterViewType.PenReady);
    }

    /**
     * Runs on the authorized status. It enables automatic power on/off, saves the typed PIN as the
     * password of the stored pen, and shows Success. If no PIN was typed, the saved password is
     * the empty string.
     */
    private void onFinishConnect(){
        showSpinnerDlg(false);
        ServiceBindingHelper.reqSetupAutoPowerOnOff(true);

        PenInfo p = NoteStore.Pens.getPenInfo(getContentResolver());
        NoteStore.Pens.updatePenPassword(getContentResolver(), this, p.macAddress, mPassword);

        goViewPage(RegisterViewType.Success);
    }


    /**
     * Both values are filled from password_request extras. updatePasswordUI shows their difference
     * as the number of attempts left, and invalidPassword compares them to decide on a reset.
     */
    private int     mRetryCount = 0;
    private int     mResetCount = 0;

    private BroadcastReceiver mReceiverConnectState = new BroadcastReceiver() {
        @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    if("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)){
                        int status
                                = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", -1);
                        // Status codes are taken as given by the pen service; the log line in each
                        // case names what the code means here.
                        switch (status){
                            case 1:          //system connection try
                                NLog.d("Broadcast Pen connection try");
                                break;
                            case 2:
                                NLog.d("Broadcast Pen connection success");
                                onSuccessConnect();
                                break;
                            case 3:
                                NLog.e("Broadcast Pen connection failure");
                                onFailedConnect();
                                break;
                            case 4:
                                NLog.w("Broadcast Pen connection disconnected");
                                onDisconnected();
                                break;
                            case 5:
                                NLog.d("Broadcast Pen connection Authorized");
                                Map<String, String> eventparams = new HashMap<String, String>();
                                eventparams.put( "PenRegister", ServiceBindingHelper.getConnectedDevice());
                                FlurryAgent.logEvent("PenAction", eventparams);
                                onFinishConnect();
                                break;
                            // Another app holds the pen connection. Its package name is read from
                            // the JSON content and passed to the alert. If parsing fails, the
                            // alert gets an empty name.
                            case 84:
                                String content = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.content");
                                String connected_Appname = "";
                                try {
                                    JSONObject j = new JSONObject(content);
                                    connected_Appname = j.getString("packageName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                CommonUtils.showBTAlertGoApp(context, connected_Appname);
                                break;
                        }
                    }else if("kr.dravevel.moleskinenote.broadcast.action.password_illegal".equals(action)) {//wrong password
                        // With no pen connected the sticky broadcast is stale, so it is removed
                        // rather than acted on, which keeps it from being replayed later.
                        if(!ServiceBindingHelper.isDeviceConnected()){
                            removeStickyBroadcast(intent);
                        } else {
                            set_password_except_layout.setVisibility(View.VISIBLE);
                            resetPasswordField();
                        }
                    }else if("kr.dravevel.moleskinenote.broadcast.action.password_request".equals(action)) {
                        if(!ServiceBindingHelper.isDeviceConnected()){
                            removeStickyBroadcast(intent);
                        } else {
                            set_password_except_layout.setVisibility(View.INVISIBLE);
                            mRetryCount = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg1", 0);
                            // If the extras are missing, the counts default to 0 and 11.
                            mResetCount = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg2", 11);
                            NLog.d("Action password request (" + mRetryCount + " / " + mResetCount + ")");
                            // A request with no failed tries while already authorized is only
                            // logged. Every other request goes to invalidPassword.
                            if (mRetryCount == 0 && ServiceBindingHelper.isDeviceConnectionAuthorized()) {
                                NLog.w("Pen Already Authorized");
                            } else {
                                invalidPassword();
                            }
                        }
                    }
                }
    };



    private ViewPager.OnPageChangeListener mOnPageChanged = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Hides the spinner on every page change so a wait message never stays over a new
            // page.
            showSpinnerDlg(false);
            RegisterViewType type = RegisterViewType.values()[position];
            if(type == RegisterViewType.ConnectProgress){
                tryConnectToPenDevice();
            }else if(type == RegisterViewType.SetPassword){
                resetPasswordField();
            }else if(type == RegisterViewType.Success){
                // Reads the stored pen to find its device type by MAC address. For protocol
                // version 2, two known sub-names replace that type with fixed strings, and the
                // result is saved to preferences after the success view is restyled.
                PenInfo p = NoteStore.Pens.getPenInfo(getContentResolver());
                String deviceType = CommonUtils.getConnectedDeviceTypeByMac(IntroActivity.this, p.macAddress);

                String subName = ServiceBindingHelper.getConnectedDeviceSubName();
                if (PenCtrl.getInstance().getProtocolVersion() == 2) {
                    if (subName != null) {
                        if(subName.equals("Pen+ Ellipse")) {
                            deviceType = "type_moleskine_2";
                        } else if(subName.equals("NeosmartpenLINE")) {
                            deviceType = "type_line";
                        }
                    }
                }

                success_textbox.setVisibility(View.INVISIBLE);
                successBg.setBackgroundResource(R.drawable.bg_navidrawer_moleskine);
                success_textbox_moleskine.setVisibility(View.VISIBLE);
                finish_button.setBackgroundColor(getResources().getColor(R.color.black_opacity_18));
                finish_button.setTextColor(0xfff2f0e6);
                finish_button.setText(R.string.pr_moleskine_start);
                text_sucess_press.setTextColor( 0xffff9646 );
                PrefHelper.getInstance(IntroActivity.this).setConnectedPenDeviceType(deviceType);
            }else{
                cancelConnectToPenDevice();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Provides one page per RegisterViewType constant, built on demand by instantiateItem. The
     * page view itself is the key object, so isViewFromObject compares identity and destroyItem
     * removes that same view.
     */
    private class RegisterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return RegisterViewType.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == (View)obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            RegisterViewType viewType = RegisterViewType.values()[position];
            switch (viewType){
                case Intro:
                    v = instantiateIntroView(container);
                    break;
                case PenReady:
                    v = instantiatePenReadyView(container);
                    break;
                case ConnectProgress:
                    v = instantiateConnectProgressView(container);
                    break;
                case SetPassword:
                    v = instantiateSetPasswordView(container);
                    break;
                case Success:
                    v = instantiateSuccessView(container);
                    break;
                case NotFound:
                    v = instantiateNotFoundView(container);
                    break;
            }
            container.addView(v);
            return v;
        }
    }

    private ListView mListView = null;
    private DeviceListAdapter mAdapter = null;
    /**
     * Forwards a row tap to the adapter, which tracks the selected row together with its view.
     */
    private AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAdapter.setSelection(position, view);
        }
    };

    private View.OnClickListener mOnRegistedDeviceConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view sits inside a list row, so the row's position is found through its
            // parent. The adapter item at that position is the pen's MAC address.
            int position = mListView.getPositionForView((View)v.getParent());
            String macAddress = (String) mListView.getAdapter().getItem(position);
            tryConnectRegisteredDevice(macAddress);
        }
    };

    private void goRegisterPage(){
        goViewPage(RegisterViewType.PenReady);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_PEN_REG_PERMISSION) {
            // Only the first result is checked, because the request below asks for a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                retryRegisterProcess();
            } else {
                // The alert's button closes the activity, since automatic registration cannot go
                // on without the permission.
                String msg = getString( R.string.permission_popup_msg );
                msg += getString( R.string.permission_splash_gps );
                msg += getString( R.string.permission_popup_msg2, getString( R.string.permission_location) );

                CommonUtils.showAlertPermission(
                        this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null, msg );
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.go_register:
                goRegisterPage();
                break;
            case R.id.register_later:
                finish();
                break;
            case R.id.finish:
                finish();
                break;
            case R.id.go_connect_progress:
                goViewPage(RegisterViewType.ConnectProgress);
                break;
            case R.id.cancel_connection_progress:
                goViewPage(RegisterViewType.NotFound);
                break;
            case R.id.auto_register:
                // permission check
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    int locationPermissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION );
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION );

                    if (locationPermissionCheck == PackageManager.PERMISSION_DENIED) {
                        ArrayList<String> reqPermissions = new ArrayList<String>();
                        reqPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        requestPermissions(reqPermissions.toArray(new String[reqPermissions.size()]), REQ_PEN_REG_PERMISSION);
                    } else {
                        retryRegisterProcess();
                    }
                } else {
                    retryRegisterProcess();
                }
                break;
            case R.id.manual_register:
                goManualRegisterActivity();
                break;
            case R.id.go_regi_later:
                finish();
                break;
            case R.id.register_another_pen:
                goViewPage(RegisterViewType.PenReady);
                break;
        }
    }

    private String mPassword = "";
    private TextView mPasswordRetryCountView;
    private ImageView[] mPasswordViews;
    private LinearLayout set_password_except_layout;

    private View.OnClickListener mOnClickPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Backspace removes the last digit. Any other key adds one digit, only while fewer
            // than 4 are entered, and reaching 4 digits sends the PIN right away.
            if(v.getId() == R.id.itro_backspace && mPassword.length() > 0 ){
                mPassword = mPassword.substring(0, mPassword.length() - 1);
            }else if(mPassword.length() < 4){
                switch(v.getId()){
                    case R.id.itro_1: mPassword += "1"; break;
                    case R.id.itro_2: mPassword += "2"; break;
                    case R.id.itro_3: mPassword += "3"; break;
                    case R.id.itro_4: mPassword += "4"; break;
                    case R.id.itro_5: mPassword += "5"; break;
                    case R.id.itro_6: mPassword += "6"; break;
                    case R.id.itro_7: mPassword += "7"; break;
                    case R.id.itro_8: mPassword += "8"; break;
                    case R.id.itro_9: mPassword += "9"; break;
                    case R.id.itro_0: mPassword += "0"; break;
                }
                checkPasswordIfComplete();
            }
            updatePasswordUI();
        }
    };

    private void updatePasswordUI(){
        if(mPasswordRetryCountView != null){
            // Shows attempts left as mResetCount minus mRetryCount. For example, 11 and 3 give 8,
            // and because that is below 10 a warning color is used.
            String retryMsg = getString(R.string.pr_register_description, mResetCount - mRetryCount);
            mPasswordRetryCountView.setText(retryMsg);
            if(mResetCount - mRetryCount < 10){
                mPasswordRetryCountView.setTextColor(0xffe60f0f);
            }else{
                mPasswordRetryCountView.setTextColor(0xffffffff);
            }
        }
        if(mPasswordViews != null){
            int i = 0;
            // Filled indicators for each digit typed and empty ones for the rest. For example,
            // "12" gives 2 filled and 2 empty of the 4.
            for(; i < mPassword.length(); i++){
                mPasswordViews[i].setImageResource(R.drawable.field_step_fill);
            }
            for(; i < 4; i++){
                mPasswordViews[i].setImageResource(R.drawable.field_step_empty);
            }
        }
    }

    private void checkPasswordIfComplete(){
        if(mPassword.length() == 4){
            // The pen's reply arrives later as a password_request or password_illegal broadcast,
            // not as a return value.
            ServiceBindingHelper.inputPassword(mPassword);
        }
    }

    /**
     * A reset is offered when protocol 1 reports 0 tries left, or when protocol 2 reports the
     * retry count equal to the reset count. Otherwise an error is shown only if a full 4-digit PIN
     * was rejected; an initial request with no digits typed just clears the field and opens the
     * password page.
     */
    private void invalidPassword(){
        int retryCnt = mRetryCount;
        if((ServiceBindingHelper.getConnectedDeviceProtocolVer() == 1 && retryCnt == 0) ||
                (ServiceBindingHelper.getConnectedDeviceProtocolVer() == 2 && retryCnt == mResetCount)){
            showResetProgress();

        }else{
            if(mPassword.length() == 4){
                showPasswordErrorDialog();
            }
            resetPasswordField();
            goViewPage(RegisterViewType.SetPassword);
        }
    }

    private void showPasswordErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pr_register_error_title);
        builder.setMessage(R.string.pr_register_error_msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void resetPasswordField(){
        mPassword = "";
        updatePasswordUI();
    }

    /**
     * The Intro page offers a register button and a later button, both handled by onClick, and
     * shows a fitted background image.
     */
    private View instantiateIntroView(ViewGroup container){
        View v = LayoutInflater.from(this).inflate(R.layout.view_register_intro, container, false);
        v.findViewById(R.id.go_register).setOnClickListener(this);
        v.findViewById(R.id.register_later).setOnClickListener(this);

        ImageView bg = (ImageView)v.findViewById(R.id.register_bg);
            bg.setImageResource(R.drawable.bg_intro_mnote);
            bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bg.setBackgroundColor(0xff000000);
        return v;
    }

    private View instantiatePenReadyView(ViewGroup container){
        View v = LayoutInflater.from(this).inflate(R.layout.view_register_pen_ready, container, false);
        v.findViewById(R.id.go_connect_progress).setOnClickListener(this);

        // The indicator's background must be an AnimationDrawable. A null background throws the
        // NullPointerException below, and a different drawable type fails at the cast.
        AnimationDrawable ad = (AnimationDrawable) v.findViewById(R.id.pen_power_progres).getBackground();
        if( ad == null ) {
            throw new NullPointerException( "Pen Power indicator drawable is null. View must set background for animation drawable" );
        } else {
            ad.start();
        }
        return v;
    }

    private View instantiateConnectProgressView(ViewGroup container){
        View v = LayoutInflater.from(this).inflate(R.layout.view_register_connect_progress, container, false);
        v.findViewById(R.id.cancel_connection_progress).setOnClickListener(this);

        AnimationDrawable ad = (AnimationDrawable) v.findViewById(R.id.pen_discovery_progress).getBackground();
        if( ad == null ) {
            throw new NullPointerException( "Pen Power indicator drawable is null. View must set background for animation drawable" );
        } else {
            ad.start();
        }

        return v;
    }

     /**
      * Fills the fields the keypad and receiver rely on: the retry text, the warning layout and
      * the 4 indicators. updatePasswordUI null-checks the text and indicators because they stay
      * null until this page is built.
      */
     private View instantiateSetPasswordView(ViewGroup container){
        View v = LayoutInflater.from(this).inflate(R.layout.view_register_password, container, false);
        v.findViewById(R.id.go_regi_later).setOnClickListener(this);
        mPasswordRetryCountView = (TextView)v.findViewById(R.id.itro_password_retry_count);
        set_password_except_layout = (LinearLayout)v.findViewById(R.id.set_password_except_layout);

        v.findViewById(R.id.itro_0).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_1).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_2).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_3).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_4).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_5).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_6).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_7).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_8).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_9).setOnClickListener(mOnClickPassword);
        v.findViewById(R.id.itro_backspace).setOnClickListener(mOnClickPassword);

        mPasswordViews = new ImageView[4];
        mPasswordViews[0] = (ImageView)v.findViewById(R.id.field_step_1);
        mPasswordViews[1] = (ImageView)v.findViewById(R.id.field_step_2);
        mPasswordViews[2] = (ImageView)v.findViewById(R.id.field_step_3);
        mPasswordViews[3] = (ImageView)v.findViewById(R.id.field_step_4);
        updatePasswordUI();
        return v;
    }

    private View instantiateSuccessView(ViewGroup container){
        // Kept in fields because onPageSelected restyles this page when Success is selected. Until
        // then the first text box shows and the second stays hidden.
        successBg = LayoutInflater.from(this).inflate(R.layout.view_register_success, container, false);
        finish_button = (Button)successBg.findViewById(R.id.finish);
        finish_button.setOnClickListener(this);

        success_textbox = (LinearLayout)successBg.findViewById(R.id.pre_success_textbox);
        success_textbox.setVisibility(View.VISIBLE);

        success_textbox_moleskine = (LinearLayout)successBg.findViewById(R.id.pre_success_textbox_moleskine);
        success_textbox_moleskine.setVisibility(View.INVISIBLE);

        text_sucess_press = (TextView)successBg.findViewById(R.id.text_sucess_press);
        return successBg;
    }

    /**
     * Offers another automatic search, manual registration, or finishing for later.
     */
    private View instantiateNotFoundView(ViewGroup container){
        View v = LayoutInflater.from(this).inflate(R.layout.view_register_not_found, container, false);
        v.findViewById(R.id.auto_register).setOnClickListener(this);
        v.findViewById(R.id.manual_register).setOnClickListener(this);
        v.findViewById(R.id.register_later).setOnClickListener(this);
        return v;
    }

    /**
     * Returns the ordinal, the same index the pager and adapter use. -1 is returned only if
     * nothing matches, which cannot happen for a non-null constant.
     */
    private int viewTypeToPosition(RegisterViewType viewType) {
        RegisterViewType[] types = RegisterViewType.values();
        for(int i = 0; i < types.length; i++) {
            if(types[i] == viewType) {
                return i;
            }
        }

        return -1;
    }

    private RegisterViewType positionToViewtype(int position) {
        return RegisterViewType.values()[position];
    }

    private void goViewPage(int page) {
        // smoothScroll is false, so the page changes at once and onPageSelected runs the page's
        // action immediately.
        mViewPager.setCurrentItem(page, false);
    }

    private void goViewPage(RegisterViewType type) {
        int position = viewTypeToPosition(type);
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * The PIN is cleared so that no earlier entry is saved once the manually registered pen
     * connects.
     */
    private void goManualRegisterActivity(){
        mPassword = "";
        Intent i = new Intent(this, ManualPenRegisterActivity.class);
        startActivityForResult(i, REQ_MANUAL_REGISTER);
    }

    private void showResetProgress(){
        // The background task only sleeps 2 seconds while the spinner shows the init message; then
        // the reset dialog opens on the UI thread.
        AsyncTask t = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showSpinnerDlg(true, getResources().getString(R.string.pr_register_init));
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                showSpinnerDlg(false);
                resetPenData();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // On Honeycomb and later the thread pool is used, so the delay does not wait behind other
        // AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        else
            t.execute((Void)null);
    }

    private void resetPenData(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.d_pen_reset_01);

        TextView tv = new TextView(this);
        tv.setText(R.string.d_pen_reset_02);
        tv.setTextColor(0xffff0000);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(tv);

        builder.setTitle(R.string.d_pen_reset_title);
        builder.setCancelable(false);
        // The only way out of this non-cancelable dialog. It clears the disconnect-dialog flag
        // before disconnecting, returns to Intro, and opens the system Bluetooth settings under
        // REQ_MANUAL_REGISTER.
        builder.setPositiveButton(R.string.d_pen_reset_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Configuration.DISCONNECT_DIALOG_SHOW = false;

                ServiceBindingHelper.disconnectDevice();

                goViewPage(RegisterViewType.Intro);

                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), REQ_MANUAL_REGISTER);

            }
        });
        builder.show();
    }

    @Override
    public void finish() {
        // -1 is the value of Activity.RESULT_OK, so the caller gets a successful result asking to
        // go on to pressure adjustment. Otherwise the password result is used.
        if( PrefHelper.getInstance(this).getShowCalibrationDialg() ) {
            Intent intent = new Intent();
            intent.putExtra("go_press_modify", true);
            setResult(-1, intent);
        } else {
            setPasswordResult();
        }
        super.finish();
        // Applied right after super.finish so the screen slides out downward instead of using the
        // default exit animation.
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    private void setPasswordResult(){
        // A result is set only for an authorized pen. Otherwise the caller keeps the default
        // canceled result.
        if(ServiceBindingHelper.isDeviceConnectionAuthorized()){
            boolean isDefaultPassword = false;
            Intent intent = new Intent();
            PenInfo info = NoteStore.Pens.getPenInfo(getContentResolver());
            String password = info.password;
            // An empty stored password, as saved when no PIN was typed, is reported as
            // default_password true.
            if(TextUtils.isEmpty(password)) {
                isDefaultPassword = true;
            }
            intent.putExtra("default_password", isDefaultPassword);
            setResult(Activity.RESULT_OK, intent);
        }
    }

}
