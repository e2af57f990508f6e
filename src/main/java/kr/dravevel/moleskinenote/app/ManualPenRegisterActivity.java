/*
 * Lets the user pick a pen from a list of bonded and newly discovered Bluetooth devices, then asks
 * the connection service to connect to it. initDeviceList fills the adapter with bonded addresses
 * that pass the CommonUtils pen filters. The discovery menu action first checks location
 * permission on API 23 and up, then resets the lists, registers mReceiverDiscovery and starts a
 * scan whose results flow through onFoundDevice into the same adapter. A row's register button
 * calls ServiceBindingHelper.connectDevice behind a spinner, and mReceiverConnectState closes the
 * screen with RESULT_OK on success.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Set;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.DeviceListAdapter;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualPenRegisterActivity extends FragmentActivity {

    public Tracker mTracker;

    private ProgressDialog mSpinnerDialog;

    /**
     * Both lists hold address strings, not device objects; onFoundDevice checks both before
     * adding, so an address reaches the adapter at most once per list reset.
     */
    private ArrayList<String> mPairedDevices; // paired devices
    private ArrayList<String> mFoundDevices; // found devices

    /* paired + found */
    private DeviceListAdapter mAdapter;
    private ListView mListView = null;

    /**
     * Matched in onRequestPermissionsResult to tell this screen's location request apart from
     * others delivered to the activity.
     */
    final private static int REQ_PEN_REG_PERMISSION = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(ManualPenRegisterActivity.class.getSimpleName());
        setContentView(R.layout.activity_manual_register);

        initActionBar();
        initSpinner();

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(mOnListItemClickListener);
        mListView.setDivider(null);

        // Must run after mListView is assigned, because initDeviceList ends by calling setAdapter
        // on it.
        initDeviceList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manual_pen_register, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQ_PEN_REG_PERMISSION){
            boolean isCheckSfinePermission = false;

            // Only the first result is read because exactly one permission is requested; an empty
            // array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isCheckSfinePermission = true;
            } else {
                isCheckSfinePermission = false;
            }

            // A grant does not start discovery here; it opens IntroActivity instead.
            if(isCheckSfinePermission) {
                IntroActivity.startIntroActivity(ManualPenRegisterActivity.this);
            }else {
                // The message is three concatenated strings, the last formatted with the location
                // permission's display name.
                String message = getString(R.string.permission_popup_msg);
                message += getString(R.string.permission_splash_gps);
                message += getString(R.string.permission_popup_msg2, getString(R.string.permission_location));

                // Confirming the denial dialog closes this screen.
                CommonUtils.showAlertPermission(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null, message);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.action_discovery_devices) {
            // Runtime permission checks only exist from API 23 (M); on older releases the
            // permission is granted at install, so discovery starts at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int locationPermissionCheck = ContextCompat.checkSelfPermission(ManualPenRegisterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean shouldShowRequestLocationPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(ManualPenRegisterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

                if (locationPermissionCheck == PackageManager.PERMISSION_DENIED) {
                    ArrayList<String> requestPermissions = new ArrayList<String>();

                    if (locationPermissionCheck == PackageManager.PERMISSION_DENIED) {
                        requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    String permissions[] = requestPermissions.toArray(new String[requestPermissions.size()]);
                    // The outcome arrives asynchronously in onRequestPermissionsResult with
                    // REQ_PEN_REG_PERMISSION.
                    requestPermissions(permissions, REQ_PEN_REG_PERMISSION);
                }else{
                    discoveryDevices();
                }
            } else {
                discoveryDevices();
            }
        } else if (id == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (ServiceBindingHelper.isDeviceConnected()) {
            finish(); // 혹시 모르니 ... 이 화면이 호출될 때 펜이 연결된상태면 종료
        } else {
            FlurryAgent.onStartSession(this);
            // Status broadcasts from the connection service are only received while the activity
            // is started; onStop removes the receiver.
            IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
            registerReceiver(mReceiverConnectState, filter);
            mIsReceiverRegistered = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The flag is needed because onStart skips registration when a pen is already connected,
        // and unregistering a receiver that was never registered throws IllegalArgumentException.
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiverConnectState);
            mIsReceiverRegistered = false;
        }

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        // The discovery receiver is still registered if the activity is destroyed mid-scan, before
        // ACTION_DISCOVERY_FINISHED arrived to remove it.
        if (mIsDiscoveryReceiverRegistered) {
            unregisterReceiver(mReceiverDiscovery);
            mIsDiscoveryReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * private methods can be placed in below.
     */
    private void initActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        // The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Each call builds fresh lists and a fresh adapter, so starting a new scan drops every device
     * found by an earlier one.
     */
    private void initDeviceList() {
        mPairedDevices = new ArrayList<String>();
        mFoundDevices = new ArrayList<String>();

        mAdapter = new DeviceListAdapter(this, mOnClickRegisterListener);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> deivces = adapter.getBondedDevices();

        for (BluetoothDevice device : deivces) {

            // The checks run in order and the first match skips the device: not a pen of this
            // family, then two name-based exclusions, then a model check; only devices passing all
            // four are listed.
            if (!CommonUtils.isNeoPenDevice(device)) {
                continue;
            } else if (CommonUtils.isKumonPen(device.getName())){
                NLog.w("[KumonPen] Device: " + device.getName() + ", "
                        + device.getAddress());
                continue;
            } else if ( CommonUtils.isConnectLimitPen( device.getName() )){ // 지정한 펜이면
                NLog.w( "[ConnectLimitPen] Device: " + device.getName() + ", "
                        + device.getAddress() );
                continue;
            } else if (!CommonUtils.isMoleskinePenDevice(device)) {
                NLog.w("[Moleskine Notes]IS NOT Moleskine Device: " + device.getName() + ", " + device.getAddress());
                continue;
            }
            mPairedDevices.add(device.getAddress());
        }
        mAdapter.addAll(mPairedDevices);
        mListView.setAdapter(mAdapter);
    }
    private void initSpinner() {
        mSpinnerDialog = new ProgressDialog(this);
        // Not cancelable, so only the receivers' callbacks dismiss it, once discovery finishes or
        // a connection result arrives.
        mSpinnerDialog.setCancelable(false);
        mSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
    /**
     * Uses the generic wait message; the two-argument form lets callers show scan- or
     * connect-specific text.
     */
    private void showSpinnerDlg(boolean isShow) {
        showSpinnerDlg(isShow, getString(R.string.plz_wait));
    }
    private void showSpinnerDlg(boolean isShow, String msg) {
        if (isShow) {
            mSpinnerDialog.setMessage(msg);
            mSpinnerDialog.show();
        } else {
            mSpinnerDialog.dismiss();
        }
    }

    private void discoveryDevices() {
        // Skips the call entirely while a scan runs, which avoids resetting the list and
        // registering the receiver a second time.
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            initDeviceList();

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            // Connection state changes are received but only logged by mReceiverDiscovery.
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            registerReceiver(mReceiverDiscovery, filter);
            mIsDiscoveryReceiverRegistered = true;

            // startDiscovery returns immediately; the spinner appears when
            // ACTION_DISCOVERY_STARTED is delivered, not here.
            BluetoothAdapter.getDefaultAdapter().startDiscovery();

        }
    }

    private void cancelDiscoveryDevices() {
        showSpinnerDlg(false);
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }
    /**
     * The connection result is not returned; it arrives later as a broadcast handled by
     * mReceiverConnectState.
     */
    private void connectDevice(String address) {
        NLog.d("try to connect device: " + address);
        showSpinnerDlg(true, getString(R.string.wait_for_connect_pen));

        ServiceBindingHelper.connectDevice(address);
    }

    private void onConnectionSuccess() {
        showSpinnerDlg(false);

        // RESULT_OK tells the launching activity that a pen is now connected.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only the spinner is dismissed, leaving the list in place so the user can retry.
     */
    private void onConnectionFailed() {
        showSpinnerDlg(false);
    }
    private boolean mIsReceiverRegistered = false;
    private boolean mIsDiscoveryReceiverRegistered = false;

    /**
     * Applies the same four-step filter as initDeviceList but logs each rejection, then drops pens
     * already stored in NoteStore and addresses that are empty or already listed.
     */
    private void onFoundDevice(BluetoothDevice device) {

        if( !CommonUtils.isNeoPenDevice(device) ) {
            NLog.w( "IS NOT NeoPen Device: " + device.getName() + ", "
                    + device.getAddress() );
        } else if (CommonUtils.isKumonPen(device.getName())){
            NLog.w("[KumonPen] Device: " + device.getName() + ", "
                    + device.getAddress());
        } else if ( CommonUtils.isConnectLimitPen( device.getName() )){ // 지정한 펜이면
            // 연결 제한펜일경우 무시한다 리스트에 제한펜이 나오지 않도록..
            NLog.w( "[ConnectLimitPen] Device: " + device.getName() + ", "
                    + device.getAddress() );
        } else if (!CommonUtils.isMoleskinePenDevice(device)) {
            NLog.w("[Moleskine Notes]IS NOT Moleskine Device: " + device.getName() + ", " + device.getAddress());
        } else {
            String address = device.getAddress();
            // This check precedes the duplicate check, so every ACTION_FOUND for an
            // already-registered pen shows the toast again, e.g. twice if the scan reports it
            // twice.
            if (NoteStore.Pens.existPen(getContentResolver(), device.getAddress())) {
                Toast.makeText(this, R.string.set_pen_already_registered, Toast.LENGTH_LONG).show();
            } else if (!TextUtils.isEmpty(address)
                    && !mPairedDevices.contains(address)
                    && !mFoundDevices.contains(address)) {
                mFoundDevices.add(address);
                mAdapter.add(address);
            }
        }
    }
    /**
     * private receivers and listeners
     */
    private View.OnClickListener mOnClickRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            // The button sits inside a row, so its parent is the row view, which
            // getPositionForView maps to the row index; the adapter item at that index is the
            // address string.
            int position = mListView.getPositionForView((View) button.getParent());
            String address = (String) mListView.getAdapter().getItem(position);
            connectDevice(address);
        }
    };

    private AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A plain row tap only marks the selection; connecting requires the row's register
            // button.
            mAdapter.setSelection(position, view);
        }
    };

    private BroadcastReceiver mReceiverDiscovery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE is the fallback when the broadcast carries no signal strength;
                // the value is only logged.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                NLog.i("DeviceInfo:  " + device.getName() + "/" + device.getAddress() + "/" + rssi);
                onFoundDevice(device);

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                NLog.d("Broadcast Pen Discovery started");
                showSpinnerDlg(true, getString(R.string.wait_for_discovery_pen));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                NLog.d("Broadcast Pen Discovery finished");
                // Unregistering here lets the next discovery register again, and clearing the flag
                // stops onDestroy from unregistering a second time.
                unregisterReceiver(mReceiverDiscovery);
                mIsDiscoveryReceiverRegistered = false;
                showSpinnerDlg(false);
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                NLog.d("Broadcast Bluetooth connection state changed: ");
            }
        }
    };

    private BroadcastReceiver mReceiverConnectState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
                // A missing status extra yields -1, which matches no case, so the broadcast is
                // ignored.
                int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", -1);

                switch (status) {
                    case 2: // pen connected
                        NLog.d("Broadcast Pen connection success");
                        onConnectionSuccess();
                        break;
                    case 3: // pen failed to connect
                        NLog.e("Broadcast Pen connection failure");
                        onConnectionFailed();
                        break;
                    case 84: { // pen already connected to another app
                        String content = intent.getStringExtra("kr.dravevel.moleskinenote.broadcast.extra.content");
                        // If parsing throws JSONException the alert is still shown, with an empty
                        // app name.
                        String connected_Appname = "";
                        try {
                            JSONObject json = new JSONObject(content);
                            connected_Appname = json.getString("packageName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        CommonUtils.showBTAlertGoApp(context, connected_Appname);
                    }
                }
            }
        }
    };
}
