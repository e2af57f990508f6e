/*
 * Settings screen that links and unlinks the app's cloud accounts (Adobe, Evernote, Google Drive,
 * Microsoft OneDrive, and the Google and Outlook calendars), with one Switch per service. Each
 * switch listener starts a login, or a logout after a confirmation dialog, and writes the outcome
 * to PrefHelper; onResume reads those flags back into the switches. Google linking runs as a
 * chain: a GET_ACCOUNTS permission check on M and up, then a GoogleAccountCredential, then an
 * account chooser through startActivityForResult, then a background token fetch whose recoverable
 * errors come back through onActivityResult request codes. The credential field is shared by the
 * Drive and calendar flows, so each new Google flow replaces the credential of the one before.
 */
package kr.dravevel.moleskinenote.fragment;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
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
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.dravevel.evernote.EvernoteAccountCtrl;
import kr.dravevel.evernote.EvernoteSynchronizationCtrl;
import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.AdobeAuthActivity;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.ctrl.AdobeSynchronizationCtrl;
import kr.dravevel.moleskinenote.dialog.ExProgressDialog;
import kr.dravevel.moleskinenote.drive.AsyncResultObject;
import kr.dravevel.moleskinenote.drive.DriveUploadCtrl;
import kr.dravevel.moleskinenote.one.OneDriveAuthCtrl;
import kr.dravevel.moleskinenote.one.OneNoteCtrl;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;


/**
 * Fragment holding the account switches. It must be hosted by a BaseActivity, because onAttach and
 * onDetach cast the host to swap the action bar up icon.
 */
public class SettingAuthCenterFragment extends Fragment {

    /**
     * Holds the Drive and calendar OAuth scopes and the chosen account. Each Google enable path
     * sets it; haveGooglePlayServices, onActivityResult and the token fetch read it; turning
     * either Google service off sets it to null.
     */
    private GoogleAccountCredential credential;
    /**
     * Drive client built on the credential when Drive is turned on, and set to null on sign-out.
     */
    private Drive service;
    /**
     * Default HTTP transport and JSON factory from the Google API client, shared by the Drive and
     * Calendar builders.
     */
    protected final HttpTransport httpTransport = Utils.getDefaultTransport();
    protected final JsonFactory jsonFactory = Utils.getDefaultJsonFactory();

    public static final String		TAG							=	"setting_Auth";
    private Activity mActivity;

    /**
     * Request codes for the Drive flow: 12 for the account chooser, 13 for the Play services error
     * dialog, 14 for the user-recoverable consent screen. The calendar flow uses 15, 16 and 17 for
     * the same steps, so onActivityResult can tell which service to continue or roll back.
     */
    public static final int            REQUEST_CODE_RESOLUTION = 12;
    public static final int            REQUEST_CODE_ERROR = 13;
    public static final int            REQUEST_CODE_AUTH_EXCEPTION = 14;
    /**
     * Runtime permission request codes that onRequestPermissionsResult uses to resume the Drive or
     * the calendar flow once GET_ACCOUNTS is answered.
     */
    public static final int            REQ_ACCOUNT_GD_PERMISSION = 112;
    public static final int            REQ_ACCOUNT_GOOGLE_CALENDAR_PERMISSION = 113;
    /**
     * Service type carried through the token chain. It picks the request codes, the flag to reset
     * on failure and the analytics event to log.
     */
    public static final int TYPE_GOOGLE_SERVICE_DRIVE = 0;
    public static final int TYPE_GOOGLE_SERVICE_CALENDAR = 1;

    public static final int            REQUEST_CODE_CALENDAR_RESOLUTION = 15;
    public static final int            REQUEST_CODE_CALENDAR_ERROR = 16;
    public static final int            REQUEST_CODE_CALENDAR_AUTH_EXCEPTION = 17;

    public Tracker mTracker;

    /**
     * Progress dialog shown while a login or token fetch is pending. It is cancelable, is
     * dismissed by the callbacks, and is dismissed again at the start of onActivityResult.
     */
    ExProgressDialog mDialog;


    private Switch adobeSwitch;
    private Switch evernoteSwitch;
    private Switch driveSwitch;
    private Switch microsoftSwitch;
    private Switch googleCalendarSwitch;

    /**
     * Calendar client built when the Google calendar is turned on, and set to null when it is
     * turned off.
     */
    private Calendar calendarService;
    private Switch outlookCalendarSwitch;

    private LinearLayout set_calendar_layout;


	/**
	 * Shared Adobe auth manager fetched in init. The Adobe switch uses it to log out, and onResume
	 * uses it to set that switch.
	 */
	private AdobeUXAuthManager		mUXAuthManager;
    /**
     * Google auth state loaded from PrefHelper in onCreateView, before init uses it to preset the
     * Drive switch; setGoogleAuth keeps it in step afterwards.
     */
    boolean useDrive;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Logs an event named after this class each time the fragment attaches, then shows a back
        // arrow in place of the drawer icon.
        FlurryAgent.logEvent(SettingAuthCenterFragment.class.getSimpleName());

        ((BaseActivity) getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
    }

    /**
     * Puts back the drawer icon that onAttach replaced with the back arrow.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((BaseActivity) getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so the dialogs built later inside listeners have an activity to use.
        mActivity = getActivity();
        View v				=	inflater.inflate(R.layout.view_setting_auth_center, container, false);
        mDialog = new ExProgressDialog(getActivity());
        mDialog.setCancelable(true);
        // When Google auth was already on, the Drive flow reruns here to refresh the token.
        // firstCheck makes that first successful fetch skip changeDrawMenu(true).
        useDrive = PrefHelper.getInstance(getActivity()).getAuthGoogle();
        if(useDrive){
            firstCheck = true;
            setGoogleDrive(true);
        }

        // init runs after the Drive check, so driveSwitch starts from useDrive. Any result of that
        // check arrives later on the UI thread, after the switches exist.
        init(v);
        return v;
    }

    /**
     * Stores the Google auth state and mirrors it on driveSwitch. Turning it off also clears the
     * Drive-in-use and Drive auto-save flags.
     */
    private void setGoogleAuth(boolean use)
    {
        useDrive = use;
        // Written before the switch changes. The driveSwitch listener shows its sign-out dialog
        // only while getAuthGoogle is true, so unchecking from here shows no dialog.
        PrefHelper.getInstance(getActivity()).setAuthGoogle(useDrive);
        driveSwitch.setChecked(useDrive);

        if(!use)
        {
            PrefHelper.getInstance(getActivity()).setGoogleDriveIsUse(false);
            PrefHelper.getInstance(getActivity()).setAutoSaveGoogleDrive(false);
        }
    }

    /**
     * Starts linking Google Drive when isOn is true. On M and up without GET_ACCOUNTS it only
     * requests the permission, and the flow resumes in onRequestPermissionsResult. Otherwise it
     * shows the progress dialog, builds a two-scope credential with the stored account name,
     * builds the Drive client and moves on to haveGooglePlayServices. When isOn is false it
     * forgets the stored account and drops the credential and the client.
     */
    private void setGoogleDrive(boolean isOn) {

        if(isOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED) {
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.GET_ACCOUNTS);
                    // Request code 112 routes the answer to the Drive branch of
                    // onRequestPermissionsResult.
                    requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_ACCOUNT_GD_PERMISSION);
                } else {


                    if (!mDialog.isShowing())
                        mDialog.show();

                    List<String> list = new ArrayList<>();
                    // The list holds both the Drive and calendar scopes, the same pair the
                    // blocking token fetch requests.
                    list.add(DriveScopes.DRIVE);
                    list.add(CalendarScopes.CALENDAR);
                    credential = GoogleAccountCredential.usingOAuth2(this.getActivity(),
                            list);
                    // A null stored name leaves no account selected, which sends
                    // haveGooglePlayServices to the account chooser.
                    credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
                    service = new Drive.Builder(httpTransport, jsonFactory, credential)
                            .setApplicationName(getResources().getString(R.string.app_name))
                            .build();

                    haveGooglePlayServices(TYPE_GOOGLE_SERVICE_DRIVE);
                }
            } else {

                // Below M, GET_ACCOUNTS is granted at install time, so the flow goes straight on.
                if (!mDialog.isShowing())
                    mDialog.show();

                List<String> list = new ArrayList<>();
                list.add(DriveScopes.DRIVE);
                list.add(CalendarScopes.CALENDAR);
                credential = GoogleAccountCredential.usingOAuth2(this.getActivity(),
                        list);
                credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
                service = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName(getResources().getString(R.string.app_name))
                        .build();

                haveGooglePlayServices(TYPE_GOOGLE_SERVICE_DRIVE);
            }
        }
        else
        {
            // With the stored name cleared, the next enable opens the account chooser again.
            PrefHelper.getInstance(getActivity()).setDriveAccountName(null);
            credential = null;
            service = null;
        }
    }

    /**
     * Stores the Google calendar flag and mirrors it on googleCalendarSwitch. The flag is written
     * first; the switch listener confirms only while the flag is true, so unchecking from here
     * shows no dialog.
     */
    private void setUseGoogleCalendar(boolean use){

        PrefHelper.getInstance(getActivity()).setUseGoogleCalendar(use);
        googleCalendarSwitch.setChecked(use);
    }

    /**
     * Stores the Outlook calendar flag and mirrors it on its switch. The Outlook listener acts on
     * unchecking only while the flag is true, so writing false first keeps it from logging an off
     * event.
     */
    private void setUseOutlookCalendar(boolean use){

        PrefHelper.getInstance(getActivity()).setUseOutlookCalendar(use);
        outlookCalendarSwitch.setChecked(use);
    }

    /**
     * Mirrors setGoogleDrive for the calendar: the same permission check (request code 113) and
     * the same two-scope credential. It builds the Calendar client instead and passes
     * TYPE_GOOGLE_SERVICE_CALENDAR, so the chooser, error and consent steps use the calendar
     * request codes. Turning it off drops the credential and client but keeps the stored account
     * name.
     */
    private void setGoogleCalendar(boolean isOn){
        if(isOn) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED) {
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.GET_ACCOUNTS);
                    requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_ACCOUNT_GOOGLE_CALENDAR_PERMISSION);
                } else {


                    if (!mDialog.isShowing())
                        mDialog.show();

                    List<String> list = new ArrayList<>();
                    list.add(DriveScopes.DRIVE);
                    list.add(CalendarScopes.CALENDAR);
                    credential = GoogleAccountCredential.usingOAuth2(this.getActivity(),
                            list);
                    // Reuses the account name stored by the Drive flow, so an already chosen
                    // account skips the chooser.
                    credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
                    calendarService = new Calendar.Builder(httpTransport, jsonFactory, credential)
                            .setApplicationName(getResources().getString(R.string.app_name))
                            .build();

                    haveGooglePlayServices(TYPE_GOOGLE_SERVICE_CALENDAR);
                }
            } else {

                if (!mDialog.isShowing())
                    mDialog.show();

                List<String> list = new ArrayList<>();
                list.add(DriveScopes.DRIVE);
                list.add(CalendarScopes.CALENDAR);
                credential = GoogleAccountCredential.usingOAuth2(this.getActivity(),
                        list);
                credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
                calendarService = new Calendar.Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(getResources().getString(R.string.app_name))
                        .build();

                haveGooglePlayServices(TYPE_GOOGLE_SERVICE_CALENDAR);
            }
        }
        else
        {
            credential = null;
            calendarService = null;
        }
    }

    /**
     * Resumes a Google flow after the GET_ACCOUNTS prompt: 112 continues Drive and 113 continues
     * the calendar, each repeating the credential setup of setGoogleDrive or setGoogleCalendar. A
     * denied, empty or null result shows a toast and turns the matching flag and switch off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == REQ_ACCOUNT_GD_PERMISSION) {
            // An empty result, as when the prompt is interrupted, is treated as a denial.
            if(grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.showToast(getActivity(),R.string.permission_gd_account);
                setGoogleAuth(false);
            }
            else {

                if (!mDialog.isShowing())
                    mDialog.show();

                List<String> list = new ArrayList<>();
                list.add(DriveScopes.DRIVE);
                list.add(CalendarScopes.CALENDAR);
                credential = GoogleAccountCredential.usingOAuth2(this.getActivity(),
                        list);
                credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
                service = new Drive.Builder(httpTransport, jsonFactory, credential).setApplicationName(getResources().getString(R.string.app_name))
                        .build();

                haveGooglePlayServices(TYPE_GOOGLE_SERVICE_DRIVE);
            }
        }
        else if(requestCode == REQ_ACCOUNT_GOOGLE_CALENDAR_PERMISSION){

            if(grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){

                CommonUtils.showToast(getActivity(), R.string.permission_google_calendar_account);
                // Only the calendar flag is reset here; the Drive state stays as it was.
                setUseGoogleCalendar(false);
            }
            else{

                if (!mDialog.isShowing())
                    mDialog.show();

                List<String> list = new ArrayList<>();
                list.add(DriveScopes.DRIVE);
                list.add(CalendarScopes.CALENDAR);
                credential = GoogleAccountCredential.usingOAuth2(this.getActivity(),
                        list);
                credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
                calendarService = new Calendar.Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(getResources().getString(R.string.app_name))
                        .build();

                haveGooglePlayServices(TYPE_GOOGLE_SERVICE_CALENDAR);
            }
        }

    }

    /**
     * Binds the six switches and attaches a listener to each. The listeners also fire on any
     * setChecked that changes a switch, including those in onResume, the set* helpers and the
     * callbacks below, so several listeners check stored flags before acting.
     */
    private void init(View v) {
        driveSwitch = (Switch) v.findViewById(R.id.set_drive_switch);
        adobeSwitch = (Switch) v.findViewById(R.id.set_adobe_switch);
        evernoteSwitch = (Switch) v.findViewById(R.id.set_evernote_switch);
        microsoftSwitch = (Switch) v.findViewById(R.id.set_microsoft_switch);
        googleCalendarSwitch = (Switch)v.findViewById(R.id.set_google_calendar_switch);
        outlookCalendarSwitch = (Switch)v.findViewById(R.id.set_outlook_calendar_switch);

        set_calendar_layout = (LinearLayout)v.findViewById(R.id.set_calendar_layout);

        mUXAuthManager = AdobeUXAuthManager.getSharedAuthManager();

        // Checking opens AdobeAuthActivity to sign in. Unchecking logs out and, if Adobe auto-save
        // was on, cancels its sync, clears the flag and broadcasts the auto_save_change action.
        adobeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                {
                    Intent myIntent		= new Intent(getActivity(), AdobeAuthActivity.class);
                    getActivity().startActivity(myIntent);
                }
                else
                {

                    mUXAuthManager.logout();
                    if(PrefHelper.getInstance(getContext()).getAutoSaveAdobe())
                    {
                            AdobeSynchronizationCtrl.getInstance(getActivity()).cancel();
                            PrefHelper.getInstance(getContext()).setAutoSaveAdobe(false);
                            Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.auto_save_change");
                            getActivity().sendBroadcast(i);
                    }
                }
            }
        });



        // Preset before the listener is attached, so this call never starts a flow.
        driveSwitch.setChecked(useDrive);
        driveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                NLog.d("driveSwitch setOnCheckedChangeListener b="+b);
                // The auth flag is stored as true before any token exists. The denial, cancel and
                // error paths reset it later through setGoogleAuth(false).
                if (b){
                    PrefHelper.getInstance(getActivity()).setAuthGoogle(true);
                    setGoogleDrive(true);
                } else {

                    // A confirmation appears only while the stored flag is true. That tells a
                    // user's uncheck apart from setGoogleAuth(false), which clears the flag before
                    // unchecking.
                    if(PrefHelper.getInstance(getActivity()).getAuthGoogle()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.gd_logout_title);
                        String msg = "";
                        // If the Google calendar is in use, the message warns that it goes too;
                        // otherwise the message names the stored account.
                        if(PrefHelper.getInstance(getActivity()).getUseGoogleCalendar()){
                            msg = getString(R.string.gd_logout_with_calendar_msg);
                        }
                        else{

                            msg = getString(R.string.gd_logout_msg, PrefHelper.getInstance(mActivity).getDriveAccountName());;
                        }
                        builder.setMessage(msg);

                        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // On confirm, any Drive auto-save sync is cancelled first. Then
                                // Drive, Google auth and the calendar are cleared, the Google
                                // drawer entry is removed, and GoogleDrive_Off is logged with the
                                // connected device.
                                if(PrefHelper.getInstance(getContext()).getAutoSaveGoogleDrive())
                                {
                                    DriveUploadCtrl.getInstance(getContext()).cancelSync();
                                    PrefHelper.getInstance(getContext()).setAutoSaveGoogleDrive(false);
                                    Intent i = new Intent("kr.dravevel.moleskinenote.broadcast.action.auto_save_change");
                                    getActivity().sendBroadcast(i);
                                }
                                setGoogleDrive(false);
                                setGoogleAuth(false);
                                setGoogleCalendar(false);
                                setUseGoogleCalendar(false);
                                googleCalendarSwitch.setChecked(false);

                                changeDrawMenu(false);

                                // value stays empty when no device is connected; the event is
                                // still logged with that empty value.
                                String value = "";
                                if (ServiceBindingHelper.isDeviceConnected()) {
                                    value += ServiceBindingHelper.getConnectedDevice();
                                }

                                Map<String, String> eventparams = new HashMap<String, String>();
                                eventparams.put("GoogleDrive_Off", value);
                                FlurryAgent.logEvent("Setting_Change", eventparams);
                            }

                        });
                        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Cancelling checks the switch again. The listener then sees true
                                // and calls setGoogleDrive(true), which starts a new token flow.
                                driveSwitch.setChecked(true);
                            }

                        });
                        // The dialog cannot be dismissed by back or outside touch, so one of the
                        // two buttons always settles the switch.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });

        // Checking starts the Evernote login. Unchecking first stops any running auto-sync and
        // broadcasts the change, then logs out and clears the stored user name.
        evernoteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    EvernoteAccountCtrl.getInstance().Login(getActivity());
                else {
                    // if autoSync is set turn it off, let the rest of the app know
                    if (PrefHelper.getInstance(getContext()).getEvernoteSync()) {
                        EvernoteSynchronizationCtrl.getInstance().cancelSync();
                        PrefHelper.getInstance(getActivity()).setEvernoteSync(false);
                        Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.auto_save_change");
                        getActivity().sendBroadcast(intent);
                    }
                    EvernoteAccountCtrl.getInstance().Logout();
                    PrefHelper.getInstance(getActivity()).setEvernoteUserName(null);
                }
            }
        });


        microsoftSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The progress dialog is shown for every change. Each branch below dismisses it,
                // either directly or in a callback.
                if (!mDialog.isShowing())
                    mDialog.show();
                if (isChecked) {
                    // If the MS auth flag is already stored there is nothing to do, as when
                    // onResume checks the switch from preferences.
                    if (!PrefHelper.getInstance(getContext()).getAuthMsa()) {
                        // When login returns true, the dialog is dismissed right after the call.
                        // Otherwise it waits for success or failure.
                        boolean isLoginSilent = OneDriveAuthCtrl.getInstance().login(getActivity(), new ICallback<IOneDriveClient>() {


                            @Override
                            public void success(final IOneDriveClient iOneDriveClient) {
                                // UI interactions go here.
                                mDialog.dismiss();
                                NLog.d("loginAndBuildClient success getAccessToken:" +iOneDriveClient.getAuthenticator().getAccountInfo().getAccessToken());
                                OneDriveAuthCtrl.getInstance().setOneDriveClient(iOneDriveClient);
                                // The token and auth flag are stored, so onResume checks this
                                // switch from now on.
                                PrefHelper.getInstance(getContext()).setMSAccessToken(iOneDriveClient.getAuthenticator().getAccountInfo().getAccessToken());
                                PrefHelper.getInstance(getContext()).setAuthMsa(true);
                            }




                            @Override
                            public void failure(ClientException fail) {
                                mDialog.dismiss();
                                // Rolls the switch back, which runs this listener's unchecked
                                // branch.
                                microsoftSwitch.setChecked(false);
                                fail.printStackTrace();
                                NLog.d("loginAndBuildClient failure ex=" + fail.getMessage());
                            }
                        });

                        if (isLoginSilent)
                            mDialog.dismiss();
                    }else
                        mDialog.dismiss();
                } else {
                    // With the Outlook calendar in use, logout asks first because the calendar is
                    // turned off with it. Without the calendar, logout runs at once.
                    if (PrefHelper.getInstance(getActivity()).getUseOutlookCalendar()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.microsoft_logout_title);
                        String msg = "";
                        if(PrefHelper.getInstance(getActivity()).getUseOutlookCalendar()){
                            msg = getString(R.string.microsoft_logout_with_calendar_msg);
                        }
                        builder.setMessage(msg);

                        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                OneDriveAuthCtrl.getInstance().logout(getActivity(), new ICallback<Void>() {
                                    @Override
                                    public void success(Void aVoid) {
                                        // When logout succeeds, OneNote auto-save is cancelled if
                                        // it was set. Then the client, token and auth flag are
                                        // cleared and the Outlook calendar is turned off.
                                        if(PrefHelper.getInstance(getContext()).getAutoSaveOneNote())
                                        {
                                            OneNoteCtrl.getInstance().cancel(getContext());
                                            PrefHelper.getInstance(getContext()).setAutoSaveOneNote(false);
                                            Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.auto_save_change");
                                            getActivity().sendBroadcast(intent);
                                        }

                                        mDialog.dismiss();
                                        OneDriveAuthCtrl.getInstance().setOneDriveClient(null);
                                        PrefHelper.getInstance(getContext()).setMSAccessToken("");
                                        PrefHelper.getInstance(getContext()).setAuthMsa(false);
                                        NLog.d("logout success");
                                        setUseOutlookCalendar(false);
                                    }

                                    @Override
                                    public void failure(ClientException ex) {
                                        mDialog.dismiss();
                                        // After a failed logout the switch is checked again. The
                                        // listener finds the auth flag still set and only
                                        // dismisses the dialog.
                                        microsoftSwitch.setChecked(true);
                                        NLog.d("logout failure");
                                    }
                                });

                            }

                        });
                        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                mDialog.dismiss();

                                // Cancelling keeps the account. Checking the switch again runs the
                                // listener, which finds the auth flag set and only dismisses the
                                // progress dialog.
                                microsoftSwitch.setChecked(true);
                            }

                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {

                        // Same logout handling as the confirmed path, without the dialog.
                        OneDriveAuthCtrl.getInstance().logout(getActivity(), new ICallback<Void>() {
                            @Override
                            public void success(Void aVoid) {
                                if (PrefHelper.getInstance(getContext()).getAutoSaveOneNote()) {
                                    OneNoteCtrl.getInstance().cancel(getContext());
                                    PrefHelper.getInstance(getContext()).setAutoSaveOneNote(false);
                                    Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.auto_save_change");
                                    getActivity().sendBroadcast(intent);
                                }
                                mDialog.dismiss();
                                OneDriveAuthCtrl.getInstance().setOneDriveClient(null);
                                PrefHelper.getInstance(getContext()).setMSAccessToken("");
                                PrefHelper.getInstance(getContext()).setAuthMsa(false);
                                NLog.d("logout success");
                                setUseOutlookCalendar(false);
                            }

                            @Override
                            public void failure(ClientException ex) {
                                mDialog.dismiss();
                                microsoftSwitch.setChecked(true);
                                NLog.d("logout failure");
                            }
                        });
                    }
                }
            }
        });

        // Checking stores the flag at once and starts the calendar token flow; the failure paths
        // reset the flag. Unchecking asks for confirmation only while the flag is true, so
        // setUseGoogleCalendar(false) unchecks without a dialog.
        googleCalendarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                NLog.d("googleCalendarSwitch setOnCheckedChangeListener isChecked="+isChecked);
                if(isChecked){
                    setUseGoogleCalendar(true);
                    setGoogleCalendar(true);
                }
                else {

                    if (PrefHelper.getInstance(getActivity()).getUseGoogleCalendar()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.google_calendar_logout_title);
                        String msg = "";
                        msg = getString(R.string.google_calendar_logout_msg, PrefHelper.getInstance(mActivity).getDriveAccountName());

                        builder.setMessage(msg);

                        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            // Confirming drops the calendar client and flag but leaves Drive
                            // linked, then logs GoogleCalendar_Off.
                            setGoogleCalendar(false);
                            setUseGoogleCalendar(false);

                            String value = "";
                            if (ServiceBindingHelper.isDeviceConnected()) {
                                value += ServiceBindingHelper.getConnectedDevice();
                            }

                            Map<String, String> eventparams = new HashMap<String, String>();
                            eventparams.put("GoogleCalendar_Off", value);
                            FlurryAgent.logEvent("Setting_Change", eventparams);

                            }

                        });
                        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Cancelling checks the switch again, which runs the checked
                                // branch and starts the calendar token flow again.
                                googleCalendarSwitch.setChecked(true);
                            }

                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });

        // Only one calendar stays active: enabling Outlook clears the Google calendar flag, and a
        // Google calendar success clears the Outlook flag.
        outlookCalendarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NLog.d("outlookCalendarSwitch setOnCheckedChangeListener isChecked="+isChecked);

                if(isChecked){

                    // With Microsoft already linked, the flags switch immediately. Otherwise a
                    // Microsoft login runs first and the flags switch in its success callback.
                    if(PrefHelper.getInstance(getContext()).getAuthMsa()){

                        setUseOutlookCalendar(true);

                        setUseGoogleCalendar(false);
                    }
                    else{

                        if (!mDialog.isShowing())
                            mDialog.show();

                        boolean isLoginSilent = OneDriveAuthCtrl.getInstance().login(getActivity(), new ICallback<IOneDriveClient>() {


                            @Override
                            public void success(final IOneDriveClient iOneDriveClient) {
                                // UI interactions go here.
                                NLog.d("loginAndBuildClient success getAccessToken:" +iOneDriveClient.getAuthenticator().getAccountInfo().getAccessToken());
                                mDialog.dismiss();
                                OneDriveAuthCtrl.getInstance().setOneDriveClient(iOneDriveClient);
                                PrefHelper.getInstance(getContext()).setMSAccessToken(iOneDriveClient.getAuthenticator().getAccountInfo().getAccessToken());
                                PrefHelper.getInstance(getContext()).setAuthMsa(true);

                                // This login also links the Microsoft account, so its switch is
                                // checked. That listener sees the auth flag just set and only
                                // dismisses the progress dialog.
                                microsoftSwitch.setChecked(true);

                                setUseOutlookCalendar(true);

                                setUseGoogleCalendar(false);

                                String value = "";
                                if (ServiceBindingHelper.isDeviceConnected()) {
                                    value += ServiceBindingHelper.getConnectedDevice();
                                }

                                Map<String, String> eventparams = new HashMap<String, String>();
                                eventparams.put("OutlookCalendar_On", value);
                                FlurryAgent.logEvent("Setting_Change", eventparams);

                            }




                            @Override
                            public void failure(ClientException fail) {
                                mDialog.dismiss();
                                // Both switches are rolled back after a failed login.
                                microsoftSwitch.setChecked(false);
                                outlookCalendarSwitch.setChecked(false);
                                fail.printStackTrace();
                                NLog.d("loginAndBuildClient failure ex=" + fail.getMessage());
                            }
                        });

                        if (isLoginSilent)
                            mDialog.dismiss();
                    }
                }
                else{

                    // Acts only while the flag is true, so setUseOutlookCalendar(false) from other
                    // paths does not log an off event.
                    if(PrefHelper.getInstance(getActivity()).getUseOutlookCalendar()){
                        setUseOutlookCalendar(false);

                        String value = "";
                        if (ServiceBindingHelper.isDeviceConnected()) {
                            value += ServiceBindingHelper.getConnectedDevice();
                        }

                        Map<String, String> eventparams = new HashMap<String, String>();
                        eventparams.put("OutlookCalendar_Off", value);
                        FlurryAgent.logEvent("Setting_Change", eventparams);
                    }
                }
            }
        });

    }


    /**
     * Receives the result of each step started with startActivityForResult and routes it by
     * request code. A chosen account is stored and goes on to the token fetch. A cancelled
     * chooser, error dialog or consent screen turns the matching Google flag off. An approved
     * consent screen retries from haveGooglePlayServices.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The progress dialog is dismissed first; the chooser branches show it again for the token
        // fetch.
        if (mDialog.isShowing())
            mDialog.dismiss();

        if (requestCode == REQUEST_CODE_RESOLUTION) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from the account chooser carries the picked name under
                // KEY_ACCOUNT_NAME.
                String accountName = data.getExtras().getString(
                        AccountManager.KEY_ACCOUNT_NAME);
                credential.setSelectedAccountName(accountName);
                PrefHelper.getInstance(getActivity()).setDriveAccountName(accountName);
                if (mDialog != null && !mDialog.isShowing())
                    mDialog.show();
                getAndUseAuthTokenInAsyncTask(TYPE_GOOGLE_SERVICE_DRIVE);
            } else {
                setGoogleAuth(false);

            }
        }
        else if (requestCode == REQUEST_CODE_CALENDAR_RESOLUTION) {
            if (resultCode == Activity.RESULT_OK) {
                String accountName = data.getExtras().getString(
                        AccountManager.KEY_ACCOUNT_NAME);
                // The calendar chooser writes the same shared account name preference as the Drive
                // flow.
                credential.setSelectedAccountName(accountName);
                PrefHelper.getInstance(getActivity()).setDriveAccountName(accountName);
                if (mDialog != null && !mDialog.isShowing())
                    mDialog.show();
                getAndUseAuthTokenInAsyncTask(TYPE_GOOGLE_SERVICE_CALENDAR);
            } else {

                setUseGoogleCalendar(false);
            }
        }
        else if (requestCode == REQUEST_CODE_ERROR) {
            // Only RESULT_CANCELED from the error dialog resets the flag; other results leave it
            // as it was.
            if (resultCode == Activity.RESULT_CANCELED) {
                setGoogleAuth(false);

            }
        }
        else if (requestCode == REQUEST_CODE_CALENDAR_ERROR) {
            if (resultCode == Activity.RESULT_CANCELED) {

                setUseGoogleCalendar(false);
            }
        }
        else if (requestCode == REQUEST_CODE_AUTH_EXCEPTION) {
            if (resultCode == Activity.RESULT_OK) {
                haveGooglePlayServices(TYPE_GOOGLE_SERVICE_DRIVE);
            } else {
                setGoogleAuth(false);

            }
        }
        else if (requestCode == REQUEST_CODE_CALENDAR_AUTH_EXCEPTION){

            if (resultCode == Activity.RESULT_OK) {
                haveGooglePlayServices(TYPE_GOOGLE_SERVICE_CALENDAR);
            } else {
                setUseGoogleCalendar(false);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        NLog.d("SettingAuthCenterFragment requestCode=" + requestCode + "resultCode=" + resultCode);
    }

    /**
     * Picks the next step of a Google flow: the account chooser when the credential has no account
     * yet, otherwise the token fetch. The credential must already be built, as every caller does
     * beforehand.
     */
    private void haveGooglePlayServices(int type) {
        // check if there is already an account selected
        if (credential.getSelectedAccountName() == null) {
            // ask user to choose account
            chooseAccount(type);
        } else {
            getAndUseAuthTokenInAsyncTask(type);
        }
    }
    /**
     * Opens the credential's account chooser with the request code for the given service, so
     * onActivityResult resumes the right flow.
     */
    private void chooseAccount(int type) {


        if(type == TYPE_GOOGLE_SERVICE_DRIVE)
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_CODE_RESOLUTION);
        else
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_CODE_CALENDAR_RESOLUTION);
    }

    /**
     * Set only in onCreateView when Google auth was already on. The next successful fetch clears
     * it and skips changeDrawMenu(true) that one time.
     */
    boolean firstCheck = false;

    /**
     * Fetches the Google token on a background thread and applies the result on the UI thread. On
     * success it stores the service flag and logs GoogleDrive_On or GoogleCalendar_On. A Drive
     * success also adds the drawer entry unless firstCheck is set; a calendar success also checks
     * the Drive switch if auth is off and turns Outlook off. An error message resets the flag and
     * shows an alert.
     */
    private void getAndUseAuthTokenInAsyncTask(int type) {
        AsyncTask<Void, Boolean, Object> task = new AsyncTask<Void, Boolean, Object>() {
            @Override
            protected Object doInBackground(Void... params) {

                // Skips the fetch once the fragment is no longer attached to an activity.
                return getActivity() == null ? null : getAndUseAuthTokenBlocking(type);
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                final AsyncResultObject resultObject = (AsyncResultObject) obj;
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mDialog.isShowing())
                                mDialog.dismiss();

                            // A result with neither success nor error, as after a Play services or
                            // consent exception, changes nothing here; that flow continues through
                            // onActivityResult.
                            if (resultObject.success) {

                                if(firstCheck)
                                    firstCheck = false;
                                else if (type == TYPE_GOOGLE_SERVICE_DRIVE)
                                    changeDrawMenu(true);

                                if (type == TYPE_GOOGLE_SERVICE_DRIVE) {
                                    setGoogleAuth(true);
                                } else {
                                    setUseGoogleCalendar(true);

                                    // When Google auth is off, the Drive switch is checked. That
                                    // runs the Drive listener, which stores the auth flag and
                                    // starts the Drive token flow.
                                    if(!PrefHelper.getInstance(getActivity()).getAuthGoogle())
                                        driveSwitch.setChecked(true);

                                    setUseOutlookCalendar(false);
                                }

                                String value = "";
                                if (ServiceBindingHelper.isDeviceConnected()) {
                                    value += ServiceBindingHelper.getConnectedDevice();
                                }

                                Map<String, String> eventparams = new HashMap<String, String>();
                                if (type == TYPE_GOOGLE_SERVICE_DRIVE)
                                    eventparams.put("GoogleDrive_On", value);
                                else
                                    eventparams.put("GoogleCalendar_On", value);
                                FlurryAgent.logEvent("Setting_Change", eventparams);
                            }
                        }
                    });
                    if (resultObject.error != null)
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (type == TYPE_GOOGLE_SERVICE_DRIVE)
                                        setGoogleAuth(false);
                                    else
                                        setUseGoogleCalendar(false);
                                    CommonUtils.showAlert(getActivity(), resultObject.error);
                                }
                            });
                        }
                }

            }
        }; // end of AsyncTask


        // From Honeycomb on, the task runs on the thread pool, so it is not queued behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
            task.execute((Void) null);
    }

    /**
     * Adds or removes the Google Drive drawer entry, then broadcasts the google_drive_use action
     * with no extras.
     */
    private void changeDrawMenu(boolean isUse) {
        NLog.d("changeDrawMenu isUse="+isUse);
        if(isUse)
            DrawerMenu.addGoogleMenu();
        else
            DrawerMenu.removeMenuByTag("googleDrive");

        Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.google_drive_use");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Blocking token request for the selected account; it runs on the background thread. Success
     * sets success. IOException and GoogleAuthException put their message in error. The Play
     * services and user-recoverable exceptions start a dialog or activity instead and leave both
     * fields unset.
     */
    private AsyncResultObject getAndUseAuthTokenBlocking(int type) {
        AsyncResultObject ret = new AsyncResultObject();
        try {


            // The scope string names the same two scopes as the credential's list.
            if(type == TYPE_GOOGLE_SERVICE_DRIVE)
                GoogleAuthUtil.getToken(getActivity(), credential.getSelectedAccount(), "oauth2: " +
                    "https://www.googleapis.com/auth/drive" + " " +
                    "https://www.googleapis.com/auth/calendar");
            else
                GoogleAuthUtil.getToken(getActivity(), credential.getSelectedAccount(), "oauth2: " +
                        "https://www.googleapis.com/auth/drive" + " " +
                        "https://www.googleapis.com/auth/calendar");
            ret.success = true;

        } catch (final GooglePlayServicesAvailabilityException playEx) {
            // Caught before its superclasses UserRecoverableAuthException and GoogleAuthException,
            // so the Play services error dialog takes priority over the generic paths.
            showGooglePlayServicesAvailabilityErrorDialog(playEx.getConnectionStatusCode(), type);
        } catch (final UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()

            if(type == TYPE_GOOGLE_SERVICE_DRIVE)
                startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_AUTH_EXCEPTION);
            else
                startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_CALENDAR_AUTH_EXCEPTION);
        } catch (final IOException transientEx) {
            // A network or I/O failure becomes an error message, which the caller shows in an
            // alert and uses to reset the flag.
            ret.error = transientEx.getMessage();
        } catch (final GoogleAuthException authEx) {
            ret.error = authEx.getMessage();
        }
        return ret;
    }




    /**
     * Shows the Play services error dialog on the UI thread, because it is called from the
     * background fetch. Its request code, 13 or 16, sends a cancel back to onActivityResult for
     * the matching service.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode, final int type) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(type == TYPE_GOOGLE_SERVICE_DRIVE) {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, getActivity(), REQUEST_CODE_ERROR);
                    dialog.show();
                }
                else{

                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, getActivity(), REQUEST_CODE_CALENDAR_ERROR);
                    dialog.show();
                }
            }

        });
    }

    /**
     * Syncs the switches from stored auth state each time the screen returns, for example after
     * AdobeAuthActivity or the Evernote login. Each change here fires that switch's listener. The
     * Drive switch is not set here; it comes from useDrive in init and from setGoogleAuth.
     */
    @Override
    public void onResume() {
        super.onResume();
        adobeSwitch.setChecked(mUXAuthManager.isAuthenticated());
        evernoteSwitch.setChecked(EvernoteAccountCtrl.getInstance().CheckAccount());
        microsoftSwitch.setChecked(PrefHelper.getInstance(getContext()).getAuthMsa());
        googleCalendarSwitch.setChecked(PrefHelper.getInstance(getContext()).getUseGoogleCalendar());
        outlookCalendarSwitch.setChecked(PrefHelper.getInstance(getContext()).getUseOutlookCalendar());
    }

}
