/*
 * Presents a settings screen with four auto-save switches (Evernote, Adobe Creative Cloud,
 * OneNote, Google Drive) and a Wi-Fi-only checkbox. Each choice is stored through PrefHelper, and
 * the matching sync controller is started or cancelled. Every switch change goes through
 * mCheckListener, which may first show a notice and then calls the matching setUse method.
 * Enabling may detour through a login, a runtime permission request or an account picker; those
 * results come back through onActivityResult, onRequestPermissionsResult, the Evernote broadcast
 * receiver or the OneNote callback. Every successful enable unchecks the other three switches, and
 * each one that flips re-enters the listener and is turned off, so one target ends up active.
 */
package kr.dravevel.moleskinenote.fragment;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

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
import com.google.api.services.drive.Drive;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.evernote.EvernoteAccountCtrl;
import kr.dravevel.evernote.EvernoteSynchronizationCtrl;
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

public class SettingAutoSaveFragment extends Fragment {
	
	public static final String TAG = "setting_autosave";
	/**
	 * Their listener is attached only after init restores their state, so the restore does not
	 * start any login or sync.
	 */
	private Switch everNoteSwitch, adobeSwitch, onenoteSwitch, googledriveSwitch;
	TextView wifiTextView;
	/**
	 * Enabled only while at least one target is on; see setWifiView.
	 */
	CheckBox wifiCheckBox;
	/**
	 * Progress dialog shown during the OneNote login and the Google Drive token flow. It is
	 * cancellable, and the callback or activity result that ends the flow dismisses it.
	 */
	private ExProgressDialog mDialog;
    /**
     * In-memory mirror of the four stored auto-save choices. init loads them and every enable or
     * disable path updates them; only their OR is read, to drive setWifiView.
     */
    boolean mUseEvernote, mUseAdobe, mUseGoogle, mUseOneNote;
    /**
     * Shared Adobe auth manager taken in onCreateView; setUseAdobe asks it whether a login is
     * needed before syncing.
     */
    private AdobeUXAuthManager mUXAuthManager;
    public Tracker mTracker;

    /**
     * Logs a Flurry event named after this class and swaps the host's up button to the back icon.
     * The cast requires the host activity to be a BaseActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        FlurryAgent.logEvent(SettingAutoSaveFragment.class.getSimpleName());
        
        // for back mechanism
        ((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
    }

    /**
     * Puts back the navigation-drawer icon that onAttach replaced, so the host's up button matches
     * again once this screen leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // for back mechanism
        ((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Listens on the activity for the Evernote auth result broadcast, so a login started by
        // setUseEvernote can finish here; onDestroy removes it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("kr.dravevel.moleskinenote.broadcast.action.evernote_auth_autosetting");
        getActivity().registerReceiver(evernoteLoginReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Pairs with the registration in onCreate. The anonymous receiver holds a reference to
        // this fragment, so leaving it registered would keep both tied to the activity.
        getActivity().unregisterReceiver(evernoteLoginReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_auto_save, container, false);
		mUXAuthManager = AdobeUXAuthManager.getSharedAuthManager();
		mDialog = new ExProgressDialog(getActivity());
		// Back can close the progress dialog, but the flow it covers keeps running and still ends
		// through its own callbacks.
		mDialog.setCancelable(true);
		init(v);
		return v;
	}
	
	/**
	 * Binds the views and loads the four stored choices. It restores each switch before attaching
	 * mCheckListener, so restoring a checked switch does not rerun its enable flow.
	 */
	private void init(View v){
		everNoteSwitch = (Switch) v.findViewById(R.id.set_as_evernote_switch);
		adobeSwitch = (Switch) v.findViewById(R.id.set_as_adobeCC_switch);
		onenoteSwitch = (Switch) v.findViewById(R.id.set_as_onenote_switch);
		googledriveSwitch = (Switch) v.findViewById(R.id.set_as_googledrive_switch);
		wifiTextView = (TextView) v.findViewById(R.id.setting_googledrive_text);
		wifiCheckBox = (CheckBox) v.findViewById(R.id.setting_googledrive_checkbox);

		mUseEvernote = PrefHelper.getInstance(getActivity()).getEvernoteSync();
		mUseAdobe = PrefHelper.getInstance(getActivity()).getAutoSaveAdobe();
		mUseOneNote = PrefHelper.getInstance(getActivity()).getAutoSaveOneNote();
		mUseGoogle = PrefHelper.getInstance(getActivity()).getAutoSaveGoogleDrive();
		
		everNoteSwitch.setChecked(mUseEvernote);
		everNoteSwitch.setOnCheckedChangeListener(mCheckListener);
		adobeSwitch.setChecked(mUseAdobe);
		adobeSwitch.setOnCheckedChangeListener(mCheckListener);
		onenoteSwitch.setChecked(mUseOneNote);
		onenoteSwitch.setOnCheckedChangeListener(mCheckListener);
		googledriveSwitch.setChecked(mUseGoogle);
		googledriveSwitch.setOnCheckedChangeListener(mCheckListener);
		
		// The Wi-Fi checkbox writes straight to preferences. It is wired before its state is
		// restored, so restoring a stored true fires it once and writes the same value back.
		wifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				PrefHelper.getInstance(getActivity()).setAutoSaveWifiOnly(isChecked);
			}
		});
		
		wifiCheckBox.setChecked(PrefHelper.getInstance(getActivity()).getAutoSaveWifiOnly());
		
		// The Wi-Fi option only matters while some target can upload, so it is enabled only when
		// at least one flag is on.
		setWifiView( mUseEvernote || mUseAdobe || mUseOneNote || mUseGoogle);
	}

	/**
	 * Greys the label by alpha instead of hiding it. The top byte 0xFF is fully opaque white,
	 * while 0x3F gives 63/255, about 25% opacity.
	 */
	private void setWifiView(boolean enable) {
		wifiCheckBox.setEnabled(enable);
		if(enable) {
			wifiTextView.setTextColor(0xFFFFFFFF);
		} else {
			wifiTextView.setTextColor(0x3FFFFFFF);
		}
	}

	/**
	 * Turning on requires an Evernote account. Without one, Login starts and nothing else happens
	 * here; evernoteLoginReceiver finishes the enable when the broadcast reports RESULT_OK. With
	 * an account on API 23 and up, write-storage permission is checked first. If it is denied, the
	 * answer arrives in onRequestPermissionsResult under REQ_EXTERNAL_EVERNOTE_PERMISSION, and the
	 * enable finishes there.
	 */
	private void setUseEvernote(boolean useEvernote) {
		if (useEvernote) {
			// evernote login
			if (EvernoteAccountCtrl.getInstance().CheckAccount()) {

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				{
					int PermissionCheckWriteExternal = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
					ArrayList<String> needRequestPermissions = new ArrayList<>();

					if( PermissionCheckWriteExternal == PackageManager.PERMISSION_DENIED ) {
						if( PermissionCheckWriteExternal == PackageManager.PERMISSION_DENIED )
						{
							needRequestPermissions.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
						}

						requestPermissions( needRequestPermissions.toArray( new String[needRequestPermissions.size()] ), REQ_EXTERNAL_EVERNOTE_PERMISSION );
					}
					else
					{
						// The flag is set before setWifiView and before the others are unchecked,
						// so each of their off callbacks recomputes the Wi-Fi view with this
						// target already counted.
						PrefHelper.getInstance(getActivity()).setEvernoteSync(true);
						EvernoteSynchronizationCtrl.getInstance().startEvernoteSync(); // evernote sync start!!!
						mUseEvernote = true;
						setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
						// Each switch that flips from on to off re-enters mCheckListener with
						// false and is disabled there. An already-off switch fires nothing,
						// because setChecked only notifies on a change.
						adobeSwitch.setChecked(false);
						onenoteSwitch.setChecked(false);
						googledriveSwitch.setChecked(false);
					}
				}
				else
				{
					// Below API 23 the storage permission is granted at install, so the enable
					// runs directly.
					PrefHelper.getInstance(getActivity()).setEvernoteSync(true);
					EvernoteSynchronizationCtrl.getInstance().startEvernoteSync();
					mUseEvernote = true;
					setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
					adobeSwitch.setChecked(false);
					onenoteSwitch.setChecked(false);
					googledriveSwitch.setChecked(false);
				}
			} else {
				// move to login page
				EvernoteAccountCtrl.getInstance().Login(getActivity(), false);
			}

		} else {
			// Turning off is immediate: the stored flag is cleared and any running Evernote sync
			// is cancelled.
			PrefHelper.getInstance(getActivity()).setEvernoteSync(false);
			EvernoteSynchronizationCtrl.getInstance().cancelSync(); // cancel
																	// evernote
																	// sync
			mUseEvernote = false;
			setWifiView(mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle);
		}
	}
	
	/**
	 * Follows the same shape as setUseEvernote. Login goes through AdobeAuthActivity, whose result
	 * returns to onActivityResult under REQUEST_CODE_ADOBE_AUTH. A denied storage permission
	 * returns under REQ_EXTERNAL_ADOBE_PERMISSION.
	 */
	private void setUseAdobe(boolean useAdobe) {
		if (useAdobe) {
			if(mUXAuthManager.isAuthenticated())
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				{
					int PermissionCheckWriteExternal = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
					ArrayList<String> needRequestPermissions = new ArrayList<>();

					if( PermissionCheckWriteExternal == PackageManager.PERMISSION_DENIED ) {
						if( PermissionCheckWriteExternal == PackageManager.PERMISSION_DENIED )
						{
							needRequestPermissions.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
						}

						requestPermissions( needRequestPermissions.toArray( new String[needRequestPermissions.size()] ), REQ_EXTERNAL_ADOBE_PERMISSION );
					}
					else
					{
						PrefHelper.getInstance(getActivity()).setAutoSaveAdobe(true);
						AdobeSynchronizationCtrl.getInstance(getActivity()).startAdobeSync();
						mUseAdobe = true;
						setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
						everNoteSwitch.setChecked(false);
						onenoteSwitch.setChecked(false);
						googledriveSwitch.setChecked(false);
					}
				}
				else
				{
					PrefHelper.getInstance(getActivity()).setAutoSaveAdobe(true);
					AdobeSynchronizationCtrl.getInstance(getActivity()).startAdobeSync();
					mUseAdobe = true;
					setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
					everNoteSwitch.setChecked(false);
					onenoteSwitch.setChecked(false);
					googledriveSwitch.setChecked(false);
				}
			}
			else
			{
				/*-**********************************************************************
				 * Login
				 */
				Intent myIntent = new Intent(getActivity(), AdobeAuthActivity.class);
				startActivityForResult( myIntent, REQUEST_CODE_ADOBE_AUTH );
				
			}
			

		} else {
			// Adobe sync is cancelled before the stored flag is cleared.
			AdobeSynchronizationCtrl.getInstance(getActivity()).cancel();
			PrefHelper.getInstance(getActivity()).setAutoSaveAdobe(false);
			mUseAdobe = false;
			setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle);
		}
	}
	/**
	 * Request codes that route returns to onActivityResult or onRequestPermissionsResult. They
	 * must stay distinct from each other and from the Google codes below, since the handlers tell
	 * flows apart only by these values.
	 */
	private static final int REQUEST_CODE_ADOBE_AUTH = 30;
	private static final int REQ_EXTERNAL_EVERNOTE_PERMISSION = 244;
	private static final int REQ_EXTERNAL_ADOBE_PERMISSION = 245;
	private static final int REQ_EXTERNAL_ONENOTE_PERMISSION = 246;
	
	/**
	 * Shows the progress dialog, then either relies on a stored Microsoft authorization or logs in
	 * through OneDriveAuthCtrl. On login success the client and access token are saved, OneNote
	 * auto-save is stored as on, the other switches are unchecked and OneNoteCtrl starts. On
	 * failure the token and auth flag are cleared and the switch is unchecked.
	 */
	private void setUseOneNote(boolean useOneNote) {
		if (useOneNote) {
			if( !mDialog.isShowing() )
				mDialog.show();
			// A stored auth flag skips the login and enables straight away in the else branch.
			if(!PrefHelper.getInstance(getContext()).getAuthMsa()) {
				boolean isLoginSilent = OneDriveAuthCtrl.getInstance().login(getActivity(), new ICallback<IOneDriveClient>() {
					@Override
					public void success (IOneDriveClient result){
						NLog.d("loginAndBuildClient success getAccessToken:" + result.getAuthenticator().getAccountInfo().getAccessToken() + ",");
						mDialog.dismiss();
						OneDriveAuthCtrl.getInstance().setOneDriveClient(result);
						// The token and auth flag are kept so a later enable can take the no-login
						// branch.
						PrefHelper.getInstance(getContext()).setMSAccessToken(result.getAuthenticator().getAccountInfo().getAccessToken());
						PrefHelper.getInstance(getContext()).setAuthMsa(true);

						PrefHelper.getInstance(getContext()).setAutoSaveOneNote(true);
						mUseOneNote = true;
						setWifiView(mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle);
						everNoteSwitch.setChecked(false);
						adobeSwitch.setChecked(false);
						googledriveSwitch.setChecked(false);

						OneNoteCtrl.getInstance().start(getActivity());
					}

					@Override
					public void failure(ClientException e) {
						mDialog.dismiss();
						PrefHelper.getInstance(getContext()).setMSAccessToken("");
						PrefHelper.getInstance(getContext()).setAuthMsa(false);

						PrefHelper.getInstance(getContext()).setAutoSaveOneNote(false);
						mUseOneNote = false;
						setWifiView(mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle);
						// If the switch is still on, unchecking re-enters the listener, which
						// calls setUseOneNote(false) and cancels OneNoteCtrl.
						onenoteSwitch.setChecked(false);
						NLog.d("loginAndBuildClient failure");
					}
				});

				// A true return from login dismisses the dialog at once. Otherwise the dialog
				// stays up until success or failure dismisses it.
				if(isLoginSilent) {
					mDialog.dismiss();
				}
			} else {
				mDialog.dismiss();
				PrefHelper.getInstance(getContext()).setAutoSaveOneNote(true);
				mUseOneNote = true;
				setWifiView(mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle);
				everNoteSwitch.setChecked(false);
				adobeSwitch.setChecked(false);
				googledriveSwitch.setChecked(false);
				OneNoteCtrl.getInstance().start(getActivity());
			}
		} else {
			// Disabling clears only the auto-save flag; the stored Microsoft token and auth flag
			// remain.
			mUseOneNote = false;
			OneNoteCtrl.getInstance().cancel(getContext());
			PrefHelper.getInstance(getContext()).setAutoSaveOneNote(false);
			setWifiView(mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle);
		}
	}

	/**
	 * Enabling needs GET_ACCOUNTS on API 23 and up. If it is denied, the request returns under
	 * REQ_ACCOUNT_GD_PERMISSION, and onRequestPermissionsResult repeats the setup below. The setup
	 * builds an OAuth2 credential for the Drive scope, with the stored account name and a Drive
	 * client. It then calls haveGooglePlayServices, which opens either the account picker or the
	 * token fetch. Drive is stored as on only when that token fetch succeeds.
	 */
	private void setUseGoogleDrive(boolean isOn) {
		if (isOn) {
			if(Build.VERSION.SDK_INT >= 23)
			{
				if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED )
				{
					ArrayList<String> needRequestPermissions = new ArrayList<>();
					needRequestPermissions.add( Manifest.permission.GET_ACCOUNTS );

					requestPermissions( needRequestPermissions.toArray( new String[needRequestPermissions.size()] ), REQ_ACCOUNT_GD_PERMISSION );
				}
				else
				{
					if( !mDialog.isShowing() )
						mDialog.show();
					credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton("https://www.googleapis.com/auth/drive"));
					// When the credential ends up with no selected account name,
					// haveGooglePlayServices sees null and opens the picker instead of fetching a
					// token.
					credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
					service = new Drive.Builder(httpTransport, jsonFactory, credential)
							.setApplicationName(getResources().getString(R.string.app_name))
							.build();
					haveGooglePlayServices();
				}
			}
			else
			{
				if( !mDialog.isShowing() )
					mDialog.show();
				credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton("https://www.googleapis.com/auth/drive"));
				credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
				service = new Drive.Builder(httpTransport, jsonFactory, credential)
						.setApplicationName(getResources().getString(R.string.app_name))
						.build();
				haveGooglePlayServices();
			}
		} else {
			// Disabling drops the credential and Drive client, cancels the upload controller's
			// sync and stores the choice as off. The stored account name is kept for the next
			// enable.
			credential = null;
			service = null;
			mUseGoogle = false;
			DriveUploadCtrl.getInstance(getContext()).cancelSync();
			PrefHelper.getInstance(getContext()).setAutoSaveGoogleDrive( false );
			setWifiView(mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle);
		}
	}

	/**
	 * One listener serves all four switches. Turning a target on while Wi-Fi-only is off first
	 * shows a notice, and setUse then runs only from the notice's click listener; otherwise setUse
	 * runs at once. Either way setUse is followed by setChecked with the same value, which
	 * normally fires nothing because the state already matches, and then by the auto_save_change
	 * broadcast. The Flurry event is logged when the listener returns, before any notice is
	 * answered.
	 */
	CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			String action = "", label = "";
			switch(buttonView.getId()) {
			case R.id.set_as_evernote_switch:

				// The action name becomes the key of the Flurry event logged at the end of this
				// method.
				action = isChecked ? "Evernote_On" : "Evernote_Off";

				if( isChecked && !PrefHelper.getInstance( getActivity() ).getAutoSaveWifiOnly() )
				{
					CommonUtils.showAlert( getContext(), getString( R.string.dialog_autosave_notice_msg ), getString( R.string.dialog_autosave_notice_title ), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialogInterface, int i )
						{
							setUseEvernote( isChecked );
							everNoteSwitch.setChecked( isChecked );

							// Announces the change as a broadcast with no extras, after the enable
							// or disable has been started.
							Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
							getActivity().sendBroadcast( intent );
						}
					} );
				}
				else
				{
					setUseEvernote( isChecked );
					everNoteSwitch.setChecked( isChecked );

					Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
					getActivity().sendBroadcast( intent );
				}
				break;
			case R.id.set_as_adobeCC_switch:

				action = isChecked ? "AdobeCC_On" : "AdobeCC_Off";

				if( isChecked && !PrefHelper.getInstance( getActivity() ).getAutoSaveWifiOnly() )
				{
					CommonUtils.showAlert( getContext(), getString( R.string.dialog_autosave_notice_msg ), getString( R.string.dialog_autosave_notice_title ), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialogInterface, int i )
						{
							setUseAdobe( isChecked );
							adobeSwitch.setChecked( isChecked );

							Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
							getActivity().sendBroadcast( intent );
						}
					} );
				}
				else
				{
					setUseAdobe( isChecked );
					adobeSwitch.setChecked( isChecked );

					Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
					getActivity().sendBroadcast( intent );
				}
				break;
			case R.id.set_as_onenote_switch:

				if( isChecked && !PrefHelper.getInstance( getActivity() ).getAutoSaveWifiOnly() )
				{
					CommonUtils.showAlert( getContext(), getString( R.string.dialog_autosave_notice_msg ), getString( R.string.dialog_autosave_notice_title ), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialogInterface, int i )
						{
							setUseOneNote( isChecked );
							onenoteSwitch.setChecked( isChecked );

							Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
							getActivity().sendBroadcast( intent );
						}
					} );
				}
				else
				{
					setUseOneNote( isChecked );
					onenoteSwitch.setChecked( isChecked );

					Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
					getActivity().sendBroadcast( intent );
				}
				break;
			case R.id.set_as_googledrive_switch:

				if( isChecked && !PrefHelper.getInstance( getActivity() ).getAutoSaveWifiOnly() )
				{
					CommonUtils.showAlert( getContext(), getString( R.string.dialog_autosave_notice_msg ), getString( R.string.dialog_autosave_notice_title ), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialogInterface, int i )
						{
							setUseGoogleDrive( isChecked );
							googledriveSwitch.setChecked( isChecked );

							Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
							getActivity().sendBroadcast( intent );
						}
					} );
				}
				else
				{
					setUseGoogleDrive( isChecked );
					googledriveSwitch.setChecked( isChecked );

					Intent intent = new Intent( "kr.dravevel.moleskinenote.broadcast.action.auto_save_change" );
					getActivity().sendBroadcast( intent );
				}
				break;
			}

			// The label names the connected device when ServiceBindingHelper reports one.
			if( ServiceBindingHelper.isDeviceConnected() )
			{
				label += ServiceBindingHelper.getConnectedDevice();
			}

			// A one-entry map, with the action as key and the label as value.
			Map<String, String> eventparams = new HashMap<String, String>();
			eventparams.put( action, label );
			FlurryAgent.logEvent( "Setting_Change", eventparams );

		}
	};
	
	private static final int REQUEST_CODE_RESOLUTION = 12;
	private static final int REQUEST_CODE_ERROR = 13;
	private static final int REQUEST_CODE_AUTH_EXCEPTION = 14;
	private static final int REQ_ACCOUNT_GD_PERMISSION = 112;
	/**
	 * Built each time Drive is enabled and set to null on disable. haveGooglePlayServices and the
	 * token task read it, so they may run only after a setup step has assigned it.
	 */
	private GoogleAccountCredential credential;
    /**
     * The Google API client's default HTTP transport and JSON factory, reused for every Drive
     * client built here.
     */
    protected final HttpTransport httpTransport = Utils.getDefaultTransport();
    protected final JsonFactory jsonFactory = Utils.getDefaultJsonFactory();
    private com.google.api.services.drive.Drive service;
    
    /**
     * Lets the user pick an account if none is selected yet, otherwise
     * fetches the auth token in the background.
     */
    private void haveGooglePlayServices() {
        // A null name means no usable account is selected, so the picker comes first. Its result
        // returns as REQUEST_CODE_RESOLUTION and then runs the token task.
        if (credential.getSelectedAccountName() == null) {
            // Start a dialog from which the user can choose an account
            chooseAccount();
        } else {
            getAndUseAuthTokenInAsyncTask();
        }
    }

    /**
     * Start a dialog from which the user can choose an account
     */
    private void chooseAccount() {
        // The picker's answer arrives in onActivityResult under REQUEST_CODE_RESOLUTION, with the
        // chosen name under KEY_ACCOUNT_NAME.
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_CODE_RESOLUTION);
    }

    /**
     * Called when an activity launched here (the Adobe login, the account
     * picker and authorization) exits, giving you the requestCode you started
     * it with, the resultCode it returned, and any additional data from it.
     * 
     * @param requestCode
     *            code indicating which activity result is incoming.
     * @param resultCode
     *            code indicating the result of the incoming activity result.
     * @param data
     *            Intent (containing result data) returned by incoming
     *            activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every Google case that ends in failure resets the same state: the dialog is dismissed,
		// mUseGoogle is false, the switch is unchecked, and both Google preferences are cleared.
		switch(requestCode) {
			case REQUEST_CODE_ADOBE_AUTH : {
				if(resultCode == Activity.RESULT_OK)
				{
					PrefHelper.getInstance(getActivity()).setAutoSaveAdobe(true);
					AdobeSynchronizationCtrl.getInstance(getActivity()).startAdobeSync();
					mUseAdobe = true;
					setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
					everNoteSwitch.setChecked(false);
					onenoteSwitch.setChecked(false);
					googledriveSwitch.setChecked(false);
				}
				else
				{
					PrefHelper.getInstance(getActivity()).setAutoSaveAdobe(false);
					mUseAdobe = false;
					setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
					// Unchecking re-enters the listener, which calls setUseAdobe(false) and
					// cancels Adobe sync.
					adobeSwitch.setChecked(false);
				}
			} break;
			case REQUEST_CODE_RESOLUTION: {
				if(resultCode == Activity.RESULT_OK) {
					// A RESULT_OK return is expected to carry extras with the chosen name. The
					// name is also stored, so the next enable skips the picker.
					String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
					credential.setSelectedAccountName(accountName);

					PrefHelper.getInstance(getActivity()).setDriveAccountName(accountName);

					if( mDialog != null && !mDialog.isShowing() )
						mDialog.show();

					// With an account now selected, the token is fetched directly rather than
					// through haveGooglePlayServices.
					getAndUseAuthTokenInAsyncTask();
				}
				else
				{
					if( mDialog != null && mDialog.isShowing() )
						mDialog.dismiss();

					mUseGoogle = false;
					setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
					googledriveSwitch.setChecked(false);

					PrefHelper.getInstance(getActivity()).setAuthGoogle( false );
					PrefHelper.getInstance(getActivity()).setAutoSaveGoogleDrive( false );
				}
			} break;
			case REQUEST_CODE_ERROR: {
				// 0 is Activity.RESULT_CANCELED. Only that result resets Drive; any other code
				// leaves the dialog and switch as they were.
				if(resultCode == 0)
				{
					if( mDialog != null && mDialog.isShowing() )
						mDialog.dismiss();

					mUseGoogle = false;
					setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
					googledriveSwitch.setChecked(false);

					PrefHelper.getInstance(getActivity()).setAuthGoogle( false );
					PrefHelper.getInstance(getActivity()).setAutoSaveGoogleDrive( false );
				}
			} break;
			case REQUEST_CODE_AUTH_EXCEPTION: {
				if(resultCode == Activity.RESULT_OK) {
					// After the user grants access the check reruns. The account is already
					// selected, so it goes straight to fetching the token again.
					haveGooglePlayServices();
				}
				else
				{
					if( mDialog != null && mDialog.isShowing() )
						mDialog.dismiss();

					mUseGoogle = false;
					setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
					googledriveSwitch.setChecked(false);

					PrefHelper.getInstance(getActivity()).setAuthGoogle( false );
					PrefHelper.getInstance(getActivity()).setAutoSaveGoogleDrive( false );
				}
			} break;
			default: {
				// Codes not started here fall through to the default handling.
				super.onActivityResult( requestCode, resultCode, data );
				break;
			}
		}
    }

    /**
     * Asynchronously load the task to authorize in the background.
     */
    private void getAndUseAuthTokenInAsyncTask() {
        // The blocking token call runs on a worker thread, and its result is applied on the UI
        // thread. Success and error are handled in separate posts. A result with neither set
        // changes nothing, which is the case when the worker has already started a recovery dialog
        // or activity.
        AsyncTask<Void, Void, AsyncResultObject> task = new AsyncTask<Void, Void, AsyncResultObject>() {
            @Override
            protected AsyncResultObject doInBackground(Void... params) {
                // If the fragment has lost its activity, no token call is made and null is
                // returned.
                return (getActivity() == null) ? null : getAndUseAuthTokenBlocking();
            }

            @Override
            protected void onPostExecute(AsyncResultObject o) {
                super.onPostExecute(o);

                final AsyncResultObject result = o;

                if( getActivity() != null )
                {
                    // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                    // runnable immediately.
                    getActivity().runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if( mDialog.isShowing() )
                                mDialog.dismiss();

                            // On success both preferences are stored, DriveUploadCtrl starts
                            // syncing, and the other three switches are unchecked, each
                            // re-entering the listener to turn its target off.
                            if( result.success == true )
                            {
                                if( firstCheck == true )
                                {
                                    firstCheck = false;
                                }

                                PrefHelper.getInstance( getActivity() ).setAuthGoogle( true );
                                PrefHelper.getInstance( getActivity() ).setAutoSaveGoogleDrive( true );

                                DriveUploadCtrl.getInstance( getContext() ).syncDrive();

                                mUseGoogle = true;
                                setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
                                everNoteSwitch.setChecked(false);
                                onenoteSwitch.setChecked(false);
                                adobeSwitch.setChecked(false);
                            }
                        }
                    } );

                    // An error message from an IOException or GoogleAuthException turns Drive back
                    // off and shows the message in an alert.
                    if( result.error != null )
                    {
                        getActivity().runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mUseGoogle = false;
                                setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
                                googledriveSwitch.setChecked(false);

                                PrefHelper.getInstance( getActivity() ).setAuthGoogle( false );
                                PrefHelper.getInstance( getActivity() ).setAutoSaveGoogleDrive( false );

                                CommonUtils.showAlert( getActivity(), result.error );
                            }
                        } );
                    }
                }
            }
        };

        // execute async task
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // The thread pool executor lets this run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
        }
        else
        {
            task.execute((Void)null);
        }
    }

    /**
     * Get an authentication token. If the error is not recoverable, the
     * message is stored in the result.
     */
    private AsyncResultObject getAndUseAuthTokenBlocking() {
        // The token itself is discarded; the call only confirms that the selected account can be
        // authorized for the Drive scope.
        AsyncResultObject resultObject = new AsyncResultObject();
        try {
            GoogleAuthUtil.getToken(getActivity(),  credential.getSelectedAccount(),  "oauth2: https://www.googleapis.com/auth/drive");
            resultObject.success = true;
        } catch (GooglePlayServicesAvailabilityException playEx) {
            // Neither recoverable case sets a field. Their outcome comes back through
            // onActivityResult: REQUEST_CODE_ERROR from the Play Services dialog, or
            // REQUEST_CODE_AUTH_EXCEPTION from the consent screen.
            showGooglePlayServicesAvailabilityErrorDialog(playEx.getConnectionStatusCode());
        } catch (UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            startActivityForResult(
                    userAuthEx.getIntent(),
                    REQUEST_CODE_AUTH_EXCEPTION);
        } catch (IOException transientEx) {
            // Failures the user cannot resolve are returned as a message for onPostExecute to
            // show.
            resultObject.error = transientEx.getMessage();
        } catch (GoogleAuthException authEx) {
            resultObject.error = authEx.getMessage();
        }
        
        return resultObject;
    }

    /**
     * Called from the worker thread, so the dialog is built and shown on the UI thread. Its
     * resolution result is tagged REQUEST_CODE_ERROR.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode,
                        getActivity(),
                        REQUEST_CODE_ERROR);
                dialog.show();
            }
        });

    }

    /**
     * Finishes an Evernote enable that had to log in first. A missing result extra defaults to
     * RESULT_CANCELED and counts as a failure, which clears the stored flag and unchecks the
     * switch.
     */
    private BroadcastReceiver evernoteLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result_code = intent.getIntExtra("evernote_login_result", getActivity().RESULT_CANCELED);
            if (result_code == getActivity().RESULT_OK) {
                PrefHelper.getInstance(getActivity()).setEvernoteSync(true);
                EvernoteSynchronizationCtrl.getInstance().startEvernoteSync(); // evernote sync start!!!
                mUseEvernote = true;
                setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
                adobeSwitch.setChecked(false);
                onenoteSwitch.setChecked(false);
                googledriveSwitch.setChecked(false);
			} else {
				PrefHelper.getInstance(getActivity()).setEvernoteSync(false);
				mUseEvernote = false;
				setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
				// If the switch is on, unchecking re-enters the listener and runs
				// setUseEvernote(false), which also cancels sync.
				everNoteSwitch.setChecked(false);
			}
		}
	};

	boolean firstCheck = false;

	@Override
	public void onResume() {
		super.onResume();

		// Recomputes the Wi-Fi view from the flags whenever the screen returns, for example after
		// a login activity or permission prompt.
		setWifiView(mUseEvernote || mUseAdobe  || mUseEvernote || mUseGoogle || mUseOneNote);
	}


	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		// Handles the three permission requests made here. A grant repeats the enable exactly as
		// the direct path does. A denial unchecks the switch, which re-enters the listener to turn
		// the target off, and shows a toast. An empty grantResults array counts as a denial.
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );

		if( requestCode == REQ_EXTERNAL_EVERNOTE_PERMISSION )
		{
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				PrefHelper.getInstance(getActivity()).setEvernoteSync(true);
				EvernoteSynchronizationCtrl.getInstance().startEvernoteSync(); // evernote sync start!!!
				mUseEvernote = true;
				setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
				adobeSwitch.setChecked(false);
				onenoteSwitch.setChecked(false);
				googledriveSwitch.setChecked(false);
			}
			else
			{
				// Unchecking re-enters the switch listener, turning Evernote off; a service already
				// on stays on, as the failed enable was not its own.
				everNoteSwitch.setChecked(false);
				CommonUtils.showLongToast(getActivity(), R.string.permission_evernote_external );
			}
		}
		else if( requestCode == REQ_EXTERNAL_ADOBE_PERMISSION )
		{
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				PrefHelper.getInstance(getActivity()).setAutoSaveAdobe(true);
				AdobeSynchronizationCtrl.getInstance(getActivity()).startAdobeSync();
				mUseAdobe = true;
				setWifiView( mUseOneNote || mUseEvernote || mUseAdobe || mUseGoogle );
				everNoteSwitch.setChecked(false);
				onenoteSwitch.setChecked(false);
				googledriveSwitch.setChecked(false);
			}
			else
			{
				// Unchecking runs setUseAdobe(false) through the listener, which cancels Adobe
				// sync and clears the flag.
				adobeSwitch.setChecked(false);
				CommonUtils.showLongToast(getActivity(), R.string.permission_evernote_external );
			}
		}
		else if( requestCode == REQ_ACCOUNT_GD_PERMISSION )
		{
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				if( !mDialog.isShowing() )
					mDialog.show();
				// Same credential and Drive client setup as setUseGoogleDrive, now that
				// GET_ACCOUNTS is granted.
				credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton("https://www.googleapis.com/auth/drive"));
				credential.setSelectedAccountName(PrefHelper.getInstance(getActivity()).getDriveAccountName());
				service = new Drive.Builder(httpTransport, jsonFactory, credential)
						.setApplicationName(getResources().getString(R.string.app_name))
						.build();
				haveGooglePlayServices();
			}
			else
			{
				// Only the dialog is handled here. The Drive preference is cleared by the
				// listener's off path when the switch flips.
				if( mDialog != null && mDialog.isShowing() )
					mDialog.dismiss();

				googledriveSwitch.setChecked(false);
				CommonUtils.showLongToast(getActivity(), R.string.permission_evernote_external );
			}
		}
	}
}
