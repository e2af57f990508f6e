/*
 * Shows the app's version and a push-notification switch, registering or unregistering with
 * Pushwoosh when the switch changes and storing the choice in PrefHelper. On API 23 and later a
 * change first needs READ_PHONE_STATE. If that is missing, the request code records whether the
 * user was turning push on or off, and onRequestPermissionsResult either completes the change
 * through registPush or flips the switch back. Each programmatic flip detaches mCheckListener
 * first, so a revert never starts another registration.
 */
package kr.dravevel.moleskinenote.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.pushwoosh.PushManager;

import java.util.ArrayList;
import java.util.List;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class SettingAppInfoFragment extends Fragment{

	public Tracker mTracker;
	private Switch pushSwitch;

	/**
	 * These codes tell the permission result which direction the pending change had, since the
	 * result does not carry the switch state.
	 */
	private static final int REQ_PUSH_ON_PERMISSION = 240;
	private static final int REQ_PUSH_OFF_PERMISSION = 241;

	private PushManager mPushManager;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FlurryAgent.logEvent(SettingAppInfoFragment.class.getSimpleName());

		((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_app, container, false);
		init(v);
		return v;
	}
	private void init(View v) {
		TextView tv_appVer = (TextView)v.findViewById(R.id.setting_app_ver);
		pushSwitch = (Switch)v.findViewById(R.id.set_push_switch);
		try {
			// Flags 0 are enough to read versionName; if the package is not found, the label falls
			// back to v0.00.
			PackageInfo manager = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String vername = manager.versionName;
			tv_appVer.setText("v"+vername);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("setting", "get appVer fail");
			tv_appVer.setText("v0.00");
		}

		// The stored state is applied before the listener is attached, so opening the screen does
		// not trigger a registration.
		pushSwitch.setChecked(PrefHelper.getInstance(getActivity()).getPushIsUse());
		pushSwitch.setOnCheckedChangeListener(mCheckListener);
	}

	CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int getID = buttonView.getId();
			switch(getID) {
				case R.id.set_push_switch: {
					setPushSwitch(isChecked);
					break;
				}
			}
		}
	};

	private void setPushSwitch(boolean isChecked) {
		if (Build.VERSION.SDK_INT>=23){
			int phonePermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
			ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE);
			// While the request is pending, nothing is saved and the switch keeps its new position
			// until the result completes or reverts it.
			if (phonePermissionCheck == PackageManager.PERMISSION_DENIED) {
				List<String> permissions = new ArrayList<String>();
				permissions.add(Manifest.permission.READ_PHONE_STATE);
				int reqCode;
				if( isChecked ) {
					reqCode = REQ_PUSH_ON_PERMISSION;
				} else {
					reqCode = REQ_PUSH_OFF_PERMISSION;
				}
				requestPermissions(permissions.toArray(new String[permissions.size()]), reqCode);
			} else {
				registPush(isChecked);
			}
		} else {
			registPush(isChecked);
		}

	}

	/**
	 * onStartup must succeed before any register call. If it throws, the switch is set back to its
	 * previous state and the preference is left unchanged. Only after the register or unregister
	 * call is the new choice saved.
	 */
	private void registPush(boolean isChecked) {
		mPushManager = PushManager.getInstance(getActivity());
		try {
			mPushManager.onStartup(getActivity());

		} catch (Exception e) {
			pushSwitch.setOnCheckedChangeListener(null);
			if(isChecked) pushSwitch.setChecked(false);
			else pushSwitch.setChecked(true);
			pushSwitch.setOnCheckedChangeListener(mCheckListener);
			e.printStackTrace();
			return;
		}

		if( isChecked ) {
			mPushManager.registerForPushNotifications();
		} else {
			mPushManager.unregisterForPushNotifications();
		}

		PrefHelper.getInstance(getActivity()).setPushIsUse(isChecked);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQ_PUSH_ON_PERMISSION) {
			// An empty result array, as when the request is dismissed, counts as denied, and the
			// switch goes back off.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				registPush(true);
			} else {
				pushSwitch.setOnCheckedChangeListener(null);
				pushSwitch.setChecked(false);
				pushSwitch.setOnCheckedChangeListener(mCheckListener);
			}
		} else if( requestCode == REQ_PUSH_OFF_PERMISSION ) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				registPush(false);
			} else {
				// Denied while turning off: the switch goes back on and the registration is not
				// touched.
				pushSwitch.setOnCheckedChangeListener(null);
				pushSwitch.setChecked(true);
				pushSwitch.setOnCheckedChangeListener(mCheckListener);
			}
		}
	}
}
