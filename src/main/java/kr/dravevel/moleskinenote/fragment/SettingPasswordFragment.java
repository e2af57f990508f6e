/*
 * Lets the user set or change the pen's four-digit password by entering it twice on an on-screen
 * keypad. Each keypad tap goes through mClickListener, which edits `password` and calls
 * requestSetupPasswordIfPasswordFullfill. That method rejects "0000", parks a first entry in
 * passwordTemp, or sends a matching second entry to the pen through ServiceBindingHelper. The
 * pen's answer comes back as a broadcast. On success the new password is stored in NoteStore and
 * the screen closes; on failure the entry is cleared for another try. blockInput shuts off the
 * keypad while an entry is being handled and until a failure dialog is dismissed.
 */
package kr.dravevel.moleskinenote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.app.FirstPasswordActivity;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class SettingPasswordFragment extends Fragment {
	public Tracker mTracker;
	TextView pageTitle;
	TextView message;
	TextView exceptMessage;
	/**
	 * Four digit indicators; updatePasswordUI fills the first password.length() of them and
	 * empties the rest.
	 */
	ImageView[] field;
	ImageView backSpace;
	/**
	 * Indexed by digit, so btn[0] is the 0 key; every key shares mClickListener.
	 */
	LinearLayout[] btn;

	/**
	 * Digits typed so far, from zero to four characters. It is cleared in onCreateView after init
	 * and each time a full entry is consumed.
	 */
	String password;
	/**
	 * First accepted entry awaiting confirmation; while empty, the next four digits count as a
	 * first entry.
	 */
	private String passwordTemp = "";

	private View mProgBarContainer;

	/**
	 * True when the stored pen record already has a password, which picks the "change" rather than
	 * the "set" wording.
	 */
	boolean isPassword;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FlurryAgent.logEvent(SettingPasswordFragment.class.getSimpleName());
		((BaseActivity) getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_password, container, false);

		init(v);
		password = "";
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Broadcast Receiver Register
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.password_setup_result");
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.connection");
		// Paired with the unregister in onDestroy, so a result that arrives while the screen is
		// paused still stores the password and shows its dialog.
		getActivity().registerReceiver(mReceiverPasswordSetup, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Broadcast Receive UnRegister
		getActivity().unregisterReceiver(mReceiverPasswordSetup);
	}

	private BroadcastReceiver mReceiverPasswordSetup = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.password_setup_result".equals(action)) {
				// A missing status extra counts as a failure.
				boolean success = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
				if (success)
					onSuccessPasswordChange();
				else
					onFailurePasswordChange();
			} else if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
				// The default of 4 treats a missing status as a disconnect.
				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
				// pen disconnected: leave this screen, while resumed only, as the back stack cannot
				// change once the activity's state is saved
				if (status == 4 && isResumed()) {
					if (getFragmentManager().getBackStackEntryCount() > 0)
						getFragmentManager().popBackStack();
					else
						getActivity().finish();
				}
			}
		}
	};

	private void onSuccessPasswordChange() {
		// Saves the confirmed password under the current pen's MAC address, so the stored record
		// matches what the pen accepted.
		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
		NoteStore.Pens.updatePenPassword(getContext().getContentResolver(), getContext(), p.macAddress, password);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.set_password_d_success_message);
		builder.setTitle(R.string.set_password_d_success_title);
		// OK and cancel both leave the screen: they pop the back stack if it has entries,
		// otherwise they press back only when hosted by FirstPasswordActivity. The null checks
		// cover the dialog outliving the fragment's attachment.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0)
					getFragmentManager().popBackStack();
				else {
					if (getActivity() != null && getActivity().getClass() == FirstPasswordActivity.class)
						getActivity().onBackPressed();
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0)
					getFragmentManager().popBackStack();
				else {
					if (getActivity() != null && getActivity().getClass() == FirstPasswordActivity.class)
						getActivity().onBackPressed();
				}
			}
		});
		builder.show();

		setProgressBarShown(false);
	}

	private void onFailurePasswordChange() {
		setProgressBarShown(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.set_password_d_fail_title);
		builder.setMessage(R.string.set_password_d_fail);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
				// Acknowledging the failure clears the stored password for the pen and re-enables
				// the keypad; cancelling only re-enables the keypad.
				NoteStore.Pens.updatePenPassword(getContext().getContentResolver(), getContext(), p.macAddress, "");
				blockInput = false;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				blockInput = false;
			}
		});
		builder.show();
		// passwordTemp is kept, so after a failure the next four digits are compared against the
		// same first entry again.
		password = "";
		updatePasswordUI();
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While blockInput is set, every tap, backspace included, is ignored.
			if (!blockInput) {
				int id = v.getId();
				if (id == R.id.set_btn_backspace) {
					if (password.length() > 0) {
						password = password.substring(0, password.length() - 1);
						updatePasswordUI();
					}
				} else if (password.length() < 4) {
					switch (id) {
					case R.id.set_btn_1:
						password += "1";
						break;
					case R.id.set_btn_2:
						password += "2";
						break;
					case R.id.set_btn_3:
						password += "3";
						break;
					case R.id.set_btn_4:
						password += "4";
						break;
					case R.id.set_btn_5:
						password += "5";
						break;
					case R.id.set_btn_6:
						password += "6";
						break;
					case R.id.set_btn_7:
						password += "7";
						break;
					case R.id.set_btn_8:
						password += "8";
						break;
					case R.id.set_btn_9:
						password += "9";
						break;
					case R.id.set_btn_0:
						password += "0";
						break;
					}
				}
				// Runs after every accepted tap; the request step acts only at exactly four
				// digits.
				updatePasswordUI();
				requestSetupPasswordIfPasswordFullfill();
			}
		}
	};

	private void init(View v) {
		mProgBarContainer = v.findViewById(R.id.progress_container);

		// Getting Page Resource
		pageTitle = (TextView) v.findViewById(R.id.set_password_page_title);
		message = (TextView) v.findViewById(R.id.set_password_message);
		exceptMessage = (TextView) v.findViewById(R.id.set_password_except);

		field = new ImageView[4];
		field[0] = (ImageView) v.findViewById(R.id.field_set_1);
		field[1] = (ImageView) v.findViewById(R.id.field_set_2);
		field[2] = (ImageView) v.findViewById(R.id.field_set_3);
		field[3] = (ImageView) v.findViewById(R.id.field_set_4);

		btn = new LinearLayout[10];
		btn[0] = (LinearLayout) v.findViewById(R.id.set_btn_0);
		btn[1] = (LinearLayout) v.findViewById(R.id.set_btn_1);
		btn[2] = (LinearLayout) v.findViewById(R.id.set_btn_2);
		btn[3] = (LinearLayout) v.findViewById(R.id.set_btn_3);
		btn[4] = (LinearLayout) v.findViewById(R.id.set_btn_4);
		btn[5] = (LinearLayout) v.findViewById(R.id.set_btn_5);
		btn[6] = (LinearLayout) v.findViewById(R.id.set_btn_6);
		btn[7] = (LinearLayout) v.findViewById(R.id.set_btn_7);
		btn[8] = (LinearLayout) v.findViewById(R.id.set_btn_8);
		btn[9] = (LinearLayout) v.findViewById(R.id.set_btn_9);

		backSpace = (ImageView) v.findViewById(R.id.set_btn_backspace);

		// Setting OnClickListener

		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(mClickListener);
		}

		backSpace.setOnClickListener(mClickListener);

		// The title and message come from the stored password state first; updatePageMessage then
		// overrides the message only if a confirmation is pending.
		checkPasswordInitialiState();
		updatePageMessage();
	}

	private void checkPasswordInitialiState() {
		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
		// An empty stored password means none is set.
		isPassword = p.password.length() == 0 ? false : true;
		if (isPassword) {
			pageTitle.setText(R.string.set_password_change);
			message.setText(R.string.set_password_description_new);
		} else {
			pageTitle.setText(R.string.set_password_set);
			message.setText(R.string.set_password_description_first);
		}
	}

	private void updatePageMessage() {
		if (!TextUtils.isEmpty(passwordTemp)) {
			message.setText(R.string.set_password_description_again);
		}
	}

	private void updatePasswordUI() {
		if (field != null) {
			// Trimming to four keeps the loops below within the four-element field array.
			if (password.length() > 4)
				password = password.substring(0, 4);

			int i;
			for (i = 0; i < password.length(); i++) {
				field[i].setImageResource(R.drawable.field_settings_fill);
			}
			for (; i < 4; i++) {
				field[i].setImageResource(R.drawable.field_settings_empty);
			}
		}
	}

	private boolean blockInput = false;

	/**
	 * Example: the first "1234" is parked in passwordTemp and the keypad is re-enabled. Then
	 * "1234" again sends the request, with the keypad blocked until the result broadcast. If
	 * "5678" comes instead, passwordTemp is cleared and the user starts over. The old password is
	 * read from the stored pen record and sent along with the new one.
	 */
	private void requestSetupPasswordIfPasswordFullfill() {
		if (password.length() == 4) {
			blockInput = true;
			PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
			String oldPassword = p.password;

			if (TextUtils.isEmpty(passwordTemp)) {
				if (password.equals("0000")) { // 예외 처리
					// "0000" is refused only as a first entry: a notice appears, the entry is
					// cleared and the keypad is re-enabled.
					exceptMessage.setVisibility(View.VISIBLE);
					password = "";
					updatePasswordUI();
					blockInput = false;
				} else // 일치 불일치 확인
				{
					exceptMessage.setVisibility(View.INVISIBLE);
					passwordTemp = password; // 저장

					password = "";
					resetPasswordField();
				}
			}

			else {
				if (passwordTemp.equals(password)) // 비밀번호 설정
				{
					setProgressBarShown(true);
					// blockInput stays true here; only the failure dialog's buttons turn it off
					// again.
					ServiceBindingHelper.reqSetupPassword(oldPassword, password);
				}

				else { // 일치하지 않음.
					passwordTemp = "";
					resetPasswordField();
				}
			}
			updatePageMessage();
		}
	}

	private void resetPasswordField() {
		password = "";
		updatePasswordUI();
		// On the first-entry path, updatePageMessage replaces this "diff" text right away with the
		// "again" text, so the "diff" text stays only after a mismatch.
		message.setText(R.string.set_password_description_diff);
		blockInput = false;
	}

	private void setProgressBarShown(boolean show) {

		// The container is touched only when its visibility differs from the request, and hiding
		// uses GONE.
		if (show != (mProgBarContainer.getVisibility() == View.VISIBLE)) {
			if (show)
				mProgBarContainer.setVisibility(View.VISIBLE);
			else
				mProgBarContainer.setVisibility(View.GONE);
		}
	}

}
