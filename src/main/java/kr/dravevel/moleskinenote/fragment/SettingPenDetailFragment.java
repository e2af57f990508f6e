/*
 * Shows one pen's name, model and MAC address, found by the "address" argument, and lets the user
 * rename it. The name field is capped at 24 characters and accepts only letters, digits, hyphen
 * and underscore. Pressing Done saves a non-empty name that no stored pen already uses; an empty
 * field reverts to the stored name. While the screen is resumed it listens for pen connection
 * broadcasts. A connected pen, whether reported by broadcast or found on resume, pops this screen
 * off the back stack.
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
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Pattern;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class SettingPenDetailFragment extends Fragment {

	public static String TAG = "setting_penDetail";

	private TextView setting_pen_detail_penname;

	private TextView setting_pen_model;
	private TextView setting_pen_address;

	private ImageButton btnDeleteWord;

	private boolean popbackstack = false;

	private EditText setting_edit_pen_name;

	public com.google.android.gms.analytics.Tracker mTracker;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FlurryAgent.logEvent(SettingPenDetailFragment.class.getSimpleName());
		((BaseActivity) getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_pen_detail, container, false);

		init(v);

		return v;
	}

	private void init(View v) {
		// An arguments bundle with an "address" string is required; the same MAC address is used
		// for the lookup here and for the rename.
		String address = getArguments().getString("address");

		setting_pen_detail_penname = (TextView) v.findViewById(R.id.setting_pen_detail_penname);

		setting_pen_model = (TextView) v.findViewById(R.id.setting_pen_model);
		setting_pen_address = (TextView) v.findViewById(R.id.setting_pen_address);
		
		setting_edit_pen_name = (EditText) v.findViewById(R.id.setting_edit_pen_name);
		
		btnDeleteWord = (ImageButton) v.findViewById(R.id.btnDeleteWord);
		btnDeleteWord.setOnClickListener(mClickListener);

		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver(), address);
		// With no matching pen record, the views keep their layout defaults.
		if (p != null) {
			setting_pen_detail_penname.setText(p.penName);
			setting_edit_pen_name.setText(p.penName);
			setting_pen_model.setText(p.modelName);
			setting_pen_address.setText(p.macAddress);
		}

		// The length filter caps the name at 24 characters; CustomInputFilter then drops inserted
		// text containing disallowed characters.
		InputFilter[] filterArray = new InputFilter[] { new InputFilter.LengthFilter(24), new CustomInputFilter() };

		setting_edit_pen_name.setFilters(filterArray);
		setting_edit_pen_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (i == EditorInfo.IME_ACTION_DONE) {
					if (textView.getText().length() > 0) {
						// On a duplicate, nothing is saved and the field keeps the typed text
						// until the user changes it.
						if (NoteStore.Pens.isSamePenName(getContext().getContentResolver(), textView.getText().toString())) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setTitle(getString(R.string.set_pen_dialog_duplication_title));
							builder.setMessage(getResources().getString(R.string.set_pen_dialog_duplication_msg, textView.getText().toString()))
									.setCancelable(true)
									.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});

							AlertDialog alert = builder.create();
							alert.setCanceledOnTouchOutside(true);
							alert.show();
						} else {
							NoteStore.Pens.updatePenName(getContext().getContentResolver(), getContext(), address, textView.getText().toString());
							setting_pen_detail_penname.setText(textView.getText());
						}
					} else {
						// 빈칸일 경우 원래의 펜유저네임으로 돌아가도록 복구
						PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver(), address);
						if (p != null) {
							setting_edit_pen_name.setText(p.penName);
						}
					}
				}
				// Returning false leaves the event unconsumed, so the editor's default Done
				// handling still runs.
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Broadcast Receiver Register
		IntentFilter Ifilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
		// Paired with the unregister in onPause, so broadcasts are handled only while resumed. A
		// connection made while paused is caught by the isDeviceConnected check below.
		getActivity().registerReceiver(mReceiverPenStatus, Ifilter);
		
		boolean PenConnected = ServiceBindingHelper.isDeviceConnected();
		setPenConnectionStatus(PenConnected);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Broadcast Receive UnRegister
		getActivity().unregisterReceiver(mReceiverPenStatus);
	}

	private BroadcastReceiver mReceiverPenStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
				// 4: disconnected, 5: connected
				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
				// Only status 5 counts as connected; every other status leaves the screen as it
				// is.
				setPenConnectionStatus(status == 5);
			}
		}
	};

	/**
	 * Only a connected pen acts here, by popping this screen; a disconnect changes nothing.
	 */
	private void setPenConnectionStatus(boolean connected) {
		if (connected) {
			getFragmentManager().popBackStack();
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int getID = v.getId();
			switch (getID) {
			case R.id.btnDeleteWord:
				// Clearing does not save anything; pressing Done on the empty field restores the
				// stored name.
				setting_edit_pen_name.setText("");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	protected class CustomInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Allows hyphen, underscore, Korean jamo and syllables, ASCII letters and digits;
			// spaces are not in the class.
			Pattern ps = Pattern.compile("^[-_ㄱ-ㅎ가-힣a-zA-Z0-9]+$");
			if (!source.equals("") && !ps.matcher(source).matches()) {
				return "";
			}
			return source;
		}
	}

}
