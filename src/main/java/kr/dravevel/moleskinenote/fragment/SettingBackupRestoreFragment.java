/*
 * Runs the settings screen that turns Google Drive use on or off and sets a Wi-Fi-only option.
 * Turning Drive on goes through setGoogleDrive. It checks the GET_ACCOUNTS permission on Android M
 * and later, shows the progress dialog, builds an OAuth2 credential for the stored account and a
 * Drive client, and then either opens the account picker or fetches a token in the background.
 * Results from the account picker, the Play Services error dialog and the recoverable-auth screen
 * return through onActivityResult, keyed by request codes 12, 13 and 14. Every failure path calls
 * setUseDrive(false) and changeDrawMenu(false), which keep the preference, switch, checkbox and
 * drawer menu in step.
 */
package kr.dravevel.moleskinenote.fragment;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.util.Utils;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.dialog.ExProgressDialog;
import kr.dravevel.moleskinenote.drive.AsyncResultObject;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * 설정 - 백업 및 복원
 */
public class SettingBackupRestoreFragment extends Fragment {
    /**
     * Progress dialog shown while an account is picked or a token is fetched; most result paths
     * dismiss it before acting.
     */
    ExProgressDialog mDialog;

    public Tracker mTracker;

    public static final String TAG = "setting_backup";

    public static final int REQUEST_CODE_RESOLUTION = 12;
    public static final int REQUEST_CODE_ERROR = 13;
    private static final int REQUEST_CODE_AUTH_EXCEPTION = 14;

    protected final HttpTransport httpTransport = Utils.getDefaultTransport();
    protected final JsonFactory jsonFactory = Utils.getDefaultJsonFactory();

    private GoogleAccountCredential credential;
    private Drive service;

    CheckBox wifiCheckBox;
    /**
     * Set when the screen opens with Drive already on, so authentication re-runs at once; cleared
     * after a token is obtained.
     */
    boolean firstCheck = false;
    /**
     * Mirrors the stored "use Google Drive" preference; setUseDrive writes both together.
     */
    boolean useDrive;

    private Switch driveSwitch;
    private Activity mActivity;
    TextView wifiTextView;

    public final static int REQ_ACCOUNT_GD_PERMISSION  = 112;

    /**
     * Logs the screen view and swaps the action bar up button to a back icon; onDetach restores
     * the drawer icon.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        FlurryAgent.logEvent(SettingBackupRestoreFragment.class.getSimpleName());
        ((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
    }

    @Override public void onDetach() {
        super.onDetach();
        ((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View v = inflater.inflate(R.layout.view_setting_backup_restore, container, false);

        mDialog = new ExProgressDialog(getActivity());
        mDialog.setCancelable(true);

        // Read before init so the switch and checkbox start in the stored state.
        useDrive = PrefHelper.getInstance(getActivity()).getGoogleDriveIsUse();

        // Authentication starts here, before init has looked up the views; setGoogleDrive itself
        // does not touch them.
        if(useDrive){
            firstCheck = true;
            setGoogleDrive(true);
        }

        init(v);
        return v;
    }

    /**
     * Only a true argument does anything; turning Drive off goes through setUseDrive and
     * changeDrawMenu instead.
     */
    private void setGoogleDrive(boolean setOn){
        if(setOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without GET_ACCOUNTS the flow stops here and resumes from
                // onRequestPermissionsResult, which calls this method again once permission is
                // granted.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS)== PackageManager.PERMISSION_DENIED) {
                    // 계정 권한 없음
                    ArrayList<String> permissions = new ArrayList<String>();
                    permissions.add(Manifest.permission.GET_ACCOUNTS);
                    requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQ_ACCOUNT_GD_PERMISSION);
                }else {
                    if (!mDialog.isShowing())
                        mDialog.show();

                    // The credential needs the Drive scope; the account name stored in preferences
                    // may be null, and haveGooglePlayServices then opens the chooser.
                    credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton(DriveScopes.DRIVE));
                    credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());

                    service = new com.google.api.services.drive.Drive.Builder(
                            httpTransport, jsonFactory, credential).setApplicationName(
                            getResources().getString(R.string.app_name)).build();
                    haveGooglePlayServices();

                }
            }else {
                if (!mDialog.isShowing())
                    mDialog.show();

                credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton(DriveScopes.DRIVE));
                credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());

                service = new com.google.api.services.drive.Drive.Builder(
                        httpTransport, jsonFactory, credential).setApplicationName(
                        getResources().getString(R.string.app_name)).build();
                haveGooglePlayServices();
            }
        }
    }

    /**
     * Handles only the Drive permission request; a grant repeats setGoogleDrive(true), which now
     * passes the permission check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode ==REQ_ACCOUNT_GD_PERMISSION){
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setGoogleDrive(true);
                setUseDrive(true);
                changeDrawMenu(true);

                // The event value is the connected device name, or an empty string when no device
                // is connected.
                String device = "";
                if(ServiceBindingHelper.isDeviceConnected()) device += ServiceBindingHelper.getConnectedDevice();
                Map<String, String> eventparams = new HashMap<>();
                eventparams.put("GoogleDrive_On", device);
                FlurryAgent.logEvent("Setting_Change", eventparams);
            }else {
                CommonUtils.showToast(getActivity(),R.string.permission_gd_account);
                setUseDrive(false);
                changeDrawMenu(false);
            }
        }
    }



    private void init(View v) {
        driveSwitch = (Switch)v.findViewById(R.id.set_drive_switch);
        wifiTextView = (TextView)v.findViewById(R.id.setting_googledrive_text);

        wifiCheckBox = (CheckBox)v.findViewById(R.id.setting_googledrive_checkbox);

        driveSwitch.setChecked(useDrive);
        // Runs both for user taps and for setChecked calls from setUseDrive. That method saves the
        // preference before changing the switch, so a forced switch-off finds the preference
        // already false and logs no "GoogleDrive_Off" event.
        driveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                NLog.d("driveSwitch setOnCheckedChangeListener b="+b);
                // drive 버튼 - OFF / ON
                if(b) {
                    // The preference is written before authentication starts; setUseDrive(false)
                    // clears it again if authentication fails.
                    PrefHelper.getInstance(getActivity()).setGoogleDriveIsUse(true);

                    setGoogleDrive(true);
                    setUseDrive(true);
                    changeDrawMenu(true);
                }else{
                    if(PrefHelper.getInstance(getActivity()).getGoogleDriveIsUse()){
                        setGoogleDrive(false);
                        setUseDrive(false);
                        changeDrawMenu(false);

                        String device = "";
                        if(ServiceBindingHelper.isDeviceConnected()) device += ServiceBindingHelper.getConnectedDevice();
                        Map<String, String> eventparams = new HashMap<>();
                        eventparams.put("GoogleDrive_Off", device);
                        FlurryAgent.logEvent("Setting_Change", eventparams);
                    }

                }
            }
        });

        // The listener is attached before setChecked, so restoring the stored value writes it back
        // to preferences when the value differs from the current state.
        wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                PrefHelper.getInstance(getActivity()).setGoogleDriveWifiOnly(b);
            }
        });
        wifiCheckBox.setChecked(PrefHelper.getInstance(getActivity()).getGoogleDriveWifiOnly());
        wifiCheckBox.setEnabled(useDrive);
        if(useDrive)
            wifiTextView.setTextColor(Color.WHITE);
        else
            wifiTextView.setTextColor(Color.WHITE & 0x3FFFFFFF);
    }

    /**
     * The dialog is dismissed first; a path that keeps working shows it again.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDialog.isShowing())
            mDialog.dismiss();

        if (requestCode == REQUEST_CODE_RESOLUTION) {
            if (resultCode == Activity.RESULT_OK) {
                // The account picker returns the chosen name under KEY_ACCOUNT_NAME; it is set on
                // the credential and persisted, so later openings skip the picker.
                String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                credential.setSelectedAccountName(accountName);

                PrefHelper.getInstance(getActivity()).setDriveAccountName(accountName);


                if (mDialog !=null && !mDialog.isShowing())
                    mDialog.show();
                getAndUseAuthTokenInAsyncTask();
            }else {
                // 계정 선택 실패
                PrefHelper.getInstance(getActivity()).setAuthGoogle(false);
                setUseDrive(false);
                changeDrawMenu(false);
            }
        }else if(requestCode == REQUEST_CODE_ERROR){ // GooglePlayServices 에러
            // Only a cancel is handled here; any other result code leaves the state as it is.
            if (resultCode == Activity.RESULT_CANCELED) {
                   // 구글 플레이 서비스 업데이트 취소
                PrefHelper.getInstance(getActivity()).setAuthGoogle(false);
                setUseDrive(false);
                changeDrawMenu(false);
            }
        }else if(requestCode == REQUEST_CODE_AUTH_EXCEPTION){ // 인증 실패
            // After a successful recovery the account name is already set, so
            // haveGooglePlayServices goes straight to fetching the token again.
            if (resultCode == Activity.RESULT_OK) {
                // Recover (with e.getIntent()) 완료
                haveGooglePlayServices();
            }else {
                // 인증 실패
                PrefHelper.getInstance(getActivity()).setAuthGoogle(false);
                setUseDrive(false);
                changeDrawMenu(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        NLog.d("SettingBackupRestoreFragment requestCode="+requestCode+"resultCode="+resultCode);
    }


    /**
     * Chooses the next step from the credential: with no selected account it opens the picker,
     * whose result arrives as REQUEST_CODE_RESOLUTION; otherwise it fetches a token.
     */
    private void haveGooglePlayServices() {
        if (credential.getSelectedAccountName() == null) {
            chooseAccount();
        } else {
            getAndUseAuthTokenInAsyncTask();
        }
    }
    private void chooseAccount() {
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_CODE_RESOLUTION);
    }


    /**
     * Fetches the token off the main thread, because the token call blocks. A null activity means
     * the fragment was detached, so no work is done.
     */
    private void getAndUseAuthTokenInAsyncTask() {
        AsyncTask<Void, Void, AsyncResultObject> task = new AsyncTask<Void, Void, AsyncResultObject>() {
            @Override
            protected AsyncResultObject doInBackground(Void... params) {
                if (getActivity() == null) {
                    return null;
                } else {
                    return getAndUseAuthTokenBlocking();
                }
            }

            @Override
            protected void onPostExecute(AsyncResultObject o) {
                super.onPostExecute(o);
                final AsyncResultObject result = o;

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (mDialog.isShowing()) mDialog.dismiss();

                            // When the token call raised a Play Services or recoverable-auth
                            // exception, neither success nor error is set. Only the dialog is
                            // dismissed, and the outcome comes later through onActivityResult.
                            if(result.success) {
                                if (firstCheck) {
                                    firstCheck = false;
                                }

                                PrefHelper.getInstance(getActivity()).setAuthGoogle(true);

                                String device = "";
                                if(ServiceBindingHelper.isDeviceConnected()) device += ServiceBindingHelper.getConnectedDevice();
                                Map<String, String> eventparams = new HashMap<>();
                                eventparams.put("GoogleDrive_On", device);
                                FlurryAgent.logEvent("Setting_Change", eventparams);
                            }
                        }
                    });
                    // A non-null error carries the exception message from an IO or auth failure;
                    // Drive is turned off and the message is shown in an alert.
                    if (result.error != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                PrefHelper.getInstance(getActivity()).setAuthGoogle(false);
                                setUseDrive(false);
                                changeDrawMenu(false);
                                CommonUtils.showAlert(getActivity(), result.error);
                            }
                        });
                    }
                }
            }
        };
        // From Honeycomb on, the thread pool executor is passed explicitly so this task can run
        // alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            task.execute((Void)null);
        }
    }



    /**
     * Keeps the field, the stored preference, the switch, the label colour and the Wi-Fi
     * checkbox's enabled state in agreement; each on/off path calls it.
     */
    private void setUseDrive(boolean use) {
        useDrive = use;
        PrefHelper.getInstance(getActivity()).setGoogleDriveIsUse(useDrive);
        driveSwitch.setChecked(useDrive);

        if(useDrive)
            wifiTextView.setTextColor(Color.WHITE);
        else
            wifiTextView.setTextColor(Color.WHITE & 0x3FFFFFFF);

        wifiCheckBox.setEnabled(useDrive);
    }

    /**
     * Adds or removes the drawer entry tagged "googleDrive", then broadcasts the Drive-use action
     * to receivers that listen for it.
     */
    private void changeDrawMenu(boolean isUse){
        NLog.d("changeDrawMenu isUse="+isUse);
        if(isUse)
            DrawerMenu.addGoogleMenu();
        else
            DrawerMenu.removeMenuByTag("googleDrive");

        final Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_drive_use");
        getActivity().sendBroadcast(intent);

    }

    /**
     * Runs on the background thread; the token string itself is discarded and only success is
     * recorded. The catch order matters: GooglePlayServicesAvailabilityException extends
     * UserRecoverableAuthException, which extends GoogleAuthException, so the more specific
     * handlers must come first.
     */
    private AsyncResultObject getAndUseAuthTokenBlocking() {
        AsyncResultObject authResult = new AsyncResultObject();
        try {
            GoogleAuthUtil.getToken(getActivity(), credential.getSelectedAccountName(), "oauth2: https://www.googleapis.com/auth/drive");
            authResult.success = true;

        } catch (GooglePlayServicesAvailabilityException playEx) {
            // GooglePlayServices is not available
            showGooglePlayServicesAvailabilityErrorDialog(playEx.getConnectionStatusCode());
        } catch (UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_AUTH_EXCEPTION);
        } catch (IOException transientEx) {
            // network or server error
            authResult.error = transientEx.getMessage();
        } catch (GoogleAuthException authEx) {
            // authentication failure
            authResult.error = authEx.getMessage();
        }
        return authResult;

    }

    /**
     * Called from the background thread, so the dialog is built and shown on the UI thread; its
     * result returns as REQUEST_CODE_ERROR.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
                getActivity(), REQUEST_CODE_ERROR);
                dialog.show();
            }
        });
    }

}
