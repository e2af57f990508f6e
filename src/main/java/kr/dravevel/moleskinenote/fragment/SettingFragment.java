/*
 * Main settings menu: each row either opens a sub-settings fragment in R.id.setting_frame on the
 * back stack or starts another activity. Several rows depend on state. The transcribe row shows
 * only when the OCR-user preference is set. The Franklin alarm row shows only when the loader
 * finds notebooks of Franklin note types. The pen row's label depends on whether a pen is
 * registered. Three listeners keep this current: a connection receiver alive from onResume to
 * onPause, an OCR-use receiver alive from onCreate to onDestroy that closes an open transcribe
 * screen, and a back-stack listener that refreshes labels when the user returns here. The
 * rendering thumbnail is hidden while this page is visible and restored afterwards.
 */
package kr.dravevel.moleskinenote.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.IntroActivity;
import kr.dravevel.moleskinenote.app.NoticeActivity;
import kr.dravevel.moleskinenote.diary.AlarmSetter;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.EmailUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

public class SettingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Request code matched in onRequestPermissionsResult; on grant the email summary is rebuilt.
	 */
	public static final int REQ_ACCOUNT_PERMISSION = 0x20;
	/**
	 * Request code for the storage permission needed before the transcribe screen opens; on grant
	 * onRequestPermissionsResult opens that screen.
	 */
	public static final int REQ_EXTERNAL_TRANSCRIBE_PERMISSION = 0x21;

	private TextView tv_pen;
	private TextView tv_email;
	private LinearLayout appMenu;
	private TextView tv_app;
	private ImageView iv_app;
	private LinearLayout franklinMenu;
	private View transcribeLine;
	private View franklinLine;
	private LinearLayout transcribeMenu;
	private LinearLayout noticeMenu;
	private View noticeLine;
	private TextView tv_copyright;
	private LinearLayout authMenu;
	private LinearLayout autosaveMenu;
	private LinearLayout backupMenu;

	private BroadcastReceiver ocrUseReceiver;

	public Tracker mTracker;

	/**
	 * Whether the rendering thumbnail was visible when this page became visible, so it is shown
	 * again on hide only if it had been shown before.
	 */
	private boolean mRenderingThumbShown = false;

	private FragmentManager.OnBackStackChangedListener mBackStackListener;

	/**
	 * Dispatches clicks from the menu rows by view id; an id not listed does nothing.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.setting_pen:
				// Without a registered pen, the pen row starts the intro flow instead of the pen
				// info screen.
				if (isRegistedPen()) {
					showFragment(new SettingPenInfoFragment(), SettingPenInfoFragment.TAG);
				} else {
					IntroActivity.startIntroActivity(getActivity());
				}
				break;
			case R.id.setting_app:
				showFragment(new SettingAppInfoFragment(), "setting_appInfo");
				break;
			case R.id.setting_email:
				showFragment(new SettingEmailFragment(), "setting_email");
				break;
			case R.id.setting_franklin:
				showFragment(new SettingAlarmFragment(), "setting_alarm");
				break;
			case R.id.setting_transcribe:
				// On API 23 and later the storage permission must be granted at runtime; if it is
				// denied here, a request is made and onRequestPermissionsResult opens the screen
				// once it is granted. Earlier versions open it directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
						ArrayList<String> permissions = new ArrayList<>();
						permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_EXTERNAL_TRANSCRIBE_PERMISSION);
					} else {
						showFragment(new SettingTranscribeFragment(), "setting_transcribe");
					}
				} else {
					showFragment(new SettingTranscribeFragment(), "setting_transcribe");
				}
				break;
			case R.id.setting_share:
				showFragment(new SettingShareFragment(), "setting_share");
				break;
			case R.id.setting_auth:
				showFragment(new SettingAuthCenterFragment(), "setting_Auth");
				break;
			case R.id.setting_auto_save:
				showFragment(new SettingAutoSaveFragment(), "setting_autosave");
				break;
			case R.id.setting_backup_restore:
				showFragment(new SettingBackupRestoreFragment(), "setting_backup");
				break;
			case R.id.setting_notice:
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_customer_support:
				showFragment(new SettingSupportFragment(), "setting_support");
				break;
			}
		}
	};

	/**
	 * When set together with a non-null mGClient, onResume connects the client once and clears
	 * this flag; onDestroy disconnects a connected client.
	 */
	private boolean mTryingDriveConnect = false;
	private GoogleApiClient mGClient = null;

	BroadcastReceiver mReceiverStateChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
				// A missing status extra defaults to 2, which takes the same branch as a real
				// status 2 and refreshes the transcribe row from the OCR preference; other
				// statuses are ignored.
				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 2);
				switch (status) {
				case 2:
					updateTranscribeUI(PrefHelper.getInstance(getActivity()).getOCRUser());
					break;
				}
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			mRenderingThumbShown = ServiceBindingHelper.isRenderingThumbShown();
			ServiceBindingHelper.hideRenderingThumb();
			updateTranscribeUI(PrefHelper.getInstance(getActivity()).getOCRUser());
		} else {
			if(mRenderingThumbShown)
				ServiceBindingHelper.showRenderingThumb();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered on the activity here and unregistered in onDestroy, so it also runs while the
		// fragment is paused or has no view.
		ocrUseReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change")) {
					// ocr 이용권 변경이 발생하면 transcribe 화면을 나감.
					if(!PrefHelper.getInstance(getActivity()).getOCRUser()) { // 구매가 만료됨.
						if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) { // 이미 transcribe 탭에 진입하였다면
							if(getActivity().getSupportFragmentManager().findFragmentByTag("setting_transcribe") != null) {
								SettingTranscribeFragment stf = (SettingTranscribeFragment) getActivity().getSupportFragmentManager().findFragmentByTag("setting_transcribe");
								// The transcribe fragment handles its own back action first, then
								// it is removed; commitAllowingStateLoss lets the removal commit
								// even after state has been saved, and any exception is printed
								// and ignored.
								stf.doBackPressed();

								// back stack 제거
								try {
									getActivity().getSupportFragmentManager().beginTransaction().remove(stf).commitAllowingStateLoss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}



					}
				}
			}
		};
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change");
		getActivity().registerReceiver(ocrUseReceiver, intentFilter2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_main, container, false);
		setMainPage(v);

		ServiceBindingHelper.hideRenderingThumb();

		// An empty back stack means the user is back on this menu, so the pen label and email
		// summary are refreshed to pick up changes made in a sub-screen.
		mBackStackListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				FragmentManager manager = getFragmentManager();
				if (manager != null) {
					if (manager.getBackStackEntryCount() == 0) {
						updateUI();
					}
				}
			}
		};
		getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the listener added in onCreateView so no refresh is attempted for a view that
		// is gone; the null checks cover a fragment already detached from its manager.
		if (mBackStackListener != null && getFragmentManager() != null) {
			getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
			mBackStackListener = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the Franklin notebook query with loader id 0; onLoadFinished then shows or hides
		// the alarm row.
		getLoaderManager().initLoader(0, null, this);
	}

	private void setMainPage(View v) {
		tv_pen = (TextView) v.findViewById(R.id.setting_pen_textView);
		tv_email = (TextView) v.findViewById(R.id.setting_email_sum);
		appMenu = (LinearLayout) v.findViewById(R.id.setting_app);
		tv_app = (TextView) v.findViewById(R.id.setting_app_ver);
		iv_app = (ImageView) v.findViewById(R.id.setting_app_arrow);
		franklinMenu = (LinearLayout) v.findViewById(R.id.setting_franklin);
		franklinLine = v.findViewById(R.id.setting_franklin_line);
		transcribeMenu = (LinearLayout) v.findViewById(R.id.setting_transcribe);
		transcribeLine = v.findViewById(R.id.setting_transcribe_line);
		noticeMenu = (LinearLayout) v.findViewById(R.id.setting_notice);
		noticeLine = v.findViewById(R.id.setting_notice_bar);
		tv_copyright = (TextView) v.findViewById(R.id.setting_copyright);
		authMenu = (LinearLayout) v.findViewById(R.id.setting_auth);
		autosaveMenu = (LinearLayout) v.findViewById(R.id.setting_auto_save);
		backupMenu = (LinearLayout) v.findViewById(R.id.setting_backup_restore);

		franklinMenu.setOnClickListener(mClickListener);
		v.findViewById(R.id.setting_pen).setOnClickListener(mClickListener);
		v.findViewById(R.id.setting_email).setOnClickListener(mClickListener);
		transcribeMenu.setOnClickListener(mClickListener);
		v.findViewById(R.id.setting_share).setOnClickListener(mClickListener);
		v.findViewById(R.id.setting_customer_support).setOnClickListener(mClickListener);
		authMenu.setOnClickListener(mClickListener);
		autosaveMenu.setOnClickListener(mClickListener);
		backupMenu.setOnClickListener(mClickListener);

		noticeMenu.setVisibility(View.GONE);
		noticeLine.setVisibility(View.GONE);
		tv_copyright.setVisibility(View.VISIBLE);

		appMenu.setClickable(false);
		appMenu.setEnabled(false);
		iv_app.setVisibility(View.GONE);
		tv_app.setVisibility(View.VISIBLE);

		// The label is "v" plus the installed versionName; if the package lookup fails it falls
		// back to "v0.00".
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String vername = info.versionName;
			tv_app.setText("v" + vername);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("setting", "get appVer fail");
			tv_app.setText("v0.00");
		}

		updateTranscribeUI(PrefHelper.getInstance(getActivity()).getOCRUser());
	}

	/**
	 * Every sub-screen replaces the contents of R.id.setting_frame and is pushed on the back stack
	 * under "setting_main", so Back returns here and fires the back-stack listener. It slides in
	 * from the bottom on enter and slides out to the bottom on pop. commitAllowingStateLoss lets
	 * the transaction commit after state is saved, at the cost of losing it on restore.
	 */
	private void showFragment(Fragment f, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
		ft.replace(R.id.setting_frame, f, tag);
		ft.addToBackStack("setting_main");
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The connection receiver is live only while resumed and is unregistered in onPause.
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
		getActivity().registerReceiver(mReceiverStateChange, filter);
		if (mTryingDriveConnect && mGClient != null) {
			mGClient.connect();
			mTryingDriveConnect = false;
		}

		// Refreshing on every resume picks up changes made while away, e.g. a pen registered
		// through the intro activity.
		updateUI();

		updateTranscribeUI(PrefHelper.getInstance(getActivity()).getOCRUser());
	}



	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiverStateChange);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGClient != null && mGClient.isConnected()) {
			mGClient.disconnect();
		}

		// Pairs with the registration in onCreate, so this receiver lives as long as the fragment,
		// not its view.
		getActivity().unregisterReceiver(ocrUseReceiver);
	}

	private void updateUI() {
		// Null checks guard calls made before setMainPage has bound the views.
		if (tv_pen != null) {
			if (isRegistedPen()) {
				tv_pen.setText(getResources().getString(R.string.set_pen_info));
			} else {
				tv_pen.setText(getResources().getString(R.string.set_add_pen));
			}
		}
		if (tv_email != null) {
			tv_email.setText(getEmailFrom());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQ_ACCOUNT_PERMISSION) {
			// An empty grantResults array, as returned for a cancelled request, is treated as not
			// granted.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				tv_email.setText(getEmailFrom());
			}
		} else if (requestCode == REQ_EXTERNAL_TRANSCRIBE_PERMISSION) {
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showFragment(new SettingTranscribeFragment(), "setting_transcribe");
			} else {
				CommonUtils.showLongToast(getActivity(), R.string.permission_transcribe_external);
			}
		}
	}

	private Boolean isRegistedPen() {
		// A pen counts as registered when the pens table returns any PenInfo.
		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
		return p != null;
	}

	private String getEmailFrom() {
		// Builds the summary from the account names of the saved email app package, joined with ",
		// ", e.g. accounts a and b give "a, b"; with no package stored the summary is an empty
		// string.
		String packageName = PrefHelper.getInstance(getActivity()).getEmailPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return "";
		}

		ArrayList<String> accounts = EmailUtils.getPackageAccountNames(getActivity(), packageName);
		return TextUtils.join(", ", accounts.toArray(new String[] {}));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = NoteStore.Notebooks.getContentUri();

		// The query covers the union of the provider's Franklin list and the constant Franklin
		// types without duplicates, e.g. [1, 2] plus {2, 3} gives [1, 2, 3].
		ArrayList<Integer> list = PageSizeProvider.getInstance().getFranklinNoteList();
		Integer[] arr = Constants.NoteInfo.getFranklinNoteTypes();
		for(int type : arr) {
			if(!list.contains(type))
				list.add(type);
		}
		NLog.d("FranklinNoteTypes = " + list.toString());
		// Builds a "_type IN (...)" clause over the collected types for the notebooks query.
		String selection = "_type IN (" + NoteStore.makeWhereInPlaceHolders(list.toArray(new Integer[list.size()])) + ")";

		return new CursorLoader(getActivity(), uri, null, selection, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		updateFranklinUI(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void updateFranklinUI(Cursor c) {
		// The row is shown only when at least one matching notebook exists; a null or empty cursor
		// hides it.
		if (c != null && c.getCount() > 0) {
			franklinMenu.setVisibility(View.VISIBLE);
			franklinLine.setVisibility(View.VISIBLE);
			this.setFirstAlarm();
		} else {
			franklinMenu.setVisibility(View.GONE);
			franklinLine.setVisibility(View.GONE);
		}
	}

	private void updateTranscribeUI(boolean isUser) {
		// Null checks allow calls from receivers or from setUserVisibleHint before the view has
		// been created.
		if (transcribeMenu != null && transcribeLine != null) {
			if (isUser) {
				transcribeMenu.setVisibility(View.VISIBLE);
				transcribeLine.setVisibility(View.VISIBLE);
			} else {
				transcribeMenu.setVisibility(View.GONE);
				transcribeLine.setVisibility(View.GONE);
			}
		}
	}

	private void setFirstAlarm() {
		int hour = PrefHelper.getInstance(getActivity()).getFranklinHour();
		// When the stored hour equals 25 an alarm is scheduled for 08:00; any other stored hour
		// leaves the alarm untouched.
		if (hour == 25) {
			hour = 8;
			int minute = 0; // default set
			AlarmSetter.setAlarm(getActivity(), hour, minute);
		}
	}
}
