/*
 * Collects a four-digit PIN on an on-screen keypad, sends it to the connected pen through
 * ServiceBindingHelper, and then waits for broadcasts to learn the result. onClick builds
 * mPassword. Once four digits are in, checkPasswordIfComplete sends them and sets
 * mIsWaitPasswordResult, which blocks further taps until a broadcast clears it. The receiver is
 * registered only between onResume and onPause. A success broadcast stores the PIN in NoteStore
 * and finishes. A password_request or password_illegal broadcast goes to invalidPassword, which
 * either clears the field or, when no attempts remain, offers a pen reset.
 */
package kr.dravevel.moleskinenote.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class PasswordInputActivity extends Activity implements View.OnClickListener {

	/**
	 * Attempts already used; the screen shows mResetCount - mRetryCount as the attempts remaining.
	 */
	private int mRetryCount;
	private String mPassword = "";
	/**
	 * True from the moment four digits are sent until a broadcast answers; onClick ignores every
	 * tap while it is set.
	 */
	private boolean mIsWaitPasswordResult = false;
	private ProgressDialog mSpinnerDialog;
	private TextView mRetryCountView;
	private ImageView [] mPasswordFieldViews;
	private int mResetCount;
	private LinearLayout set_password_except_layout;
	public Tracker mTracker;

	/**
	 * The two counts travel as intent extras and are read back in onCreate.
	 */
	public static void startPasswordInputActivity (Context c, int retry, int reset) {
		Intent i = new Intent(c, PasswordInputActivity.class);
		i.putExtra("retry_count", retry);
		i.putExtra("reset_count", reset);
		c.startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent( PasswordInputActivity.class.getSimpleName() );

		this.mRetryCount = getIntent().getIntExtra("retry_count", 0);
		// When the extras are absent the defaults are retry 0 and reset 11, so the screen shows 11
		// remaining.
		this.mResetCount = getIntent().getIntExtra("reset_count", 11);

		setContentView(R.layout.view_register_password);

		View regilater = this.findViewById(R.id.go_regi_later);
		regilater.setVisibility(View.INVISIBLE);
		
		mRetryCountView = (TextView)findViewById(R.id.itro_password_retry_count);
		
		set_password_except_layout = (LinearLayout)findViewById(R.id.set_password_except_layout);
		
		// register interaction
		findViewById(R.id.itro_0).setOnClickListener(this);
		findViewById(R.id.itro_1).setOnClickListener(this);
		findViewById(R.id.itro_2).setOnClickListener(this);
		findViewById(R.id.itro_3).setOnClickListener(this);
		findViewById(R.id.itro_4).setOnClickListener(this);
		findViewById(R.id.itro_5).setOnClickListener(this);
		findViewById(R.id.itro_6).setOnClickListener(this);
		findViewById(R.id.itro_7).setOnClickListener(this);
		findViewById(R.id.itro_8).setOnClickListener(this);
		findViewById(R.id.itro_9).setOnClickListener(this);
		findViewById(R.id.itro_backspace).setOnClickListener(this);

		// regi Password
		mPasswordFieldViews = new ImageView[4];

		mPasswordFieldViews[0] = (ImageView)findViewById(R.id.field_step_1);
		mPasswordFieldViews[1] = (ImageView)findViewById(R.id.field_step_2);
		mPasswordFieldViews[2] = (ImageView)findViewById(R.id.field_step_3);
		mPasswordFieldViews[3] = (ImageView)findViewById(R.id.field_step_4);


		// Draws the initial state before any tap: four empty fields and the remaining count.
		updatePasswordUI();

		initSpinner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// not authorize connection close
		if (ServiceBindingHelper.isDeviceConnectionAuthorized() == false) {
			ServiceBindingHelper.disconnectDevice();
		}
	}

	@Override
	public void onClick(View v) {
		// Ignoring taps here keeps mPassword fixed between sending it and storing it in
		// onFinishConnect.
		if (mIsWaitPasswordResult) {
			return;
		}
		// Backspace on an empty PIN falls into the else branch, where the switch has no backspace
		// case, so nothing is appended and nothing is sent.
		if (v.getId() == R.id.itro_backspace && mPassword.length() > 0) {
			mPassword = mPassword.substring(0, mPassword.length() - 1);
		} else if (mPassword.length() < 4) {
			switch (v.getId()) {
				case R.id.itro_1:
					mPassword = mPassword + "1";
					break;
				case R.id.itro_2:
					mPassword = mPassword + "2";
					break;
				case R.id.itro_3:
					mPassword = mPassword + "3";
					break;
				case R.id.itro_4:
					mPassword = mPassword + "4";
					break;
				case R.id.itro_5:
					mPassword = mPassword + "5";
					break;
				case R.id.itro_6:
					mPassword = mPassword + "6";
					break;
				case R.id.itro_7:
					mPassword = mPassword + "7";
					break;
				case R.id.itro_8:
					mPassword = mPassword + "8";
					break;
				case R.id.itro_9:
					mPassword = mPassword + "9";
					break;
				case R.id.itro_0:
					mPassword = mPassword + "0";
					break;
			}
			// A fourth digit triggers sending; for example "123" plus a tap on 4 gives "1234",
			// which goes to the pen.
			checkPasswordIfComplete();
		}
		updatePasswordUI();
	}

	private void updatePasswordUI() {
		if (this.mRetryCountView != null) {
			// Remaining attempts are reset minus retry; below 10 the text turns red, for example
			// 11 - 3 = 8, otherwise it uses the other colour.
			String str = getString(R.string.pr_register_description, (this.mResetCount - this.mRetryCount));
			this.mRetryCountView.setText(str);
			if ((this.mResetCount - this.mRetryCount) < 10) {
				this.mRetryCountView.setTextColor(0xffe60f0f);
			} else {
				this.mRetryCountView.setTextColor(0xffd2feb4);
			}
		}
		if (this.mPasswordFieldViews != null) {
			int i = 0;
			// i carries over between the loops, so "12" fills fields 0 and 1 and empties fields 2
			// and 3.
			for (; i < mPassword.length(); i++) {
				mPasswordFieldViews[i].setImageResource(R.drawable.field_step_fill);
			}
			for (; i < 4; i++) {
				mPasswordFieldViews[i].setImageResource(R.drawable.field_step_empty);
			}
		}
	}

	private void checkPasswordIfComplete() {
		// Sends only at exactly four digits; shorter input keeps waiting for taps.
		if (mPassword.length() == 4) {
			mIsWaitPasswordResult = true;
			ServiceBindingHelper.inputPassword(mPassword);
		}
	}

	private void invalidPassword() {
		int retry = this.mRetryCount;
		// No attempts remaining is detected per protocol: version 1 when retry has reached 0,
		// version 2 when retry equals the reset count. Any other protocol version always just
		// clears the field.
		if ((ServiceBindingHelper.getConnectedDeviceProtocolVer() == 1 && retry == 0) /*0 remain*/ ||
				(ServiceBindingHelper.getConnectedDeviceProtocolVer() == 2 && retry == this.mResetCount) /*0 remain*/) {
			resetPenData();
		} else {
			resetPasswordField();
		}
		// Cleared on both branches so the keypad accepts input again.
		mIsWaitPasswordResult = false;
	}

	private void resetPasswordField() {
		mPassword = "";
		updatePasswordUI();
	}

	private void resetPenData() {
		// The dialog cannot be cancelled, and its only button performs the reset.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.d_pen_reset_01);

		TextView txtRed = new TextView(this);
		txtRed.setText(R.string.d_pen_reset_02);
		txtRed.setTextColor(Color.RED);
		txtRed.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(txtRed);

		builder.setTitle(R.string.d_pen_reset_title);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.d_pen_reset_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, the flag is cleared and the device disconnected, then the stored
				// password for the pen's MAC is emptied and the Bluetooth settings screen is
				// opened.
				Configuration.DISCONNECT_DIALOG_SHOW = false;
				ServiceBindingHelper.disconnectDevice();

				PenInfo pen = NoteStore.Pens.getPenInfo(getContentResolver());
				NoteStore.Pens.updatePenPassword(getContentResolver(), PasswordInputActivity.this, pen.macAddress, "");

				startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0);
			}
		});
		builder.show();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {
				// A missing status extra defaults to 4 and so finishes the screen just as an
				// explicit 4 does.
				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
				if (status == 4) {
					finish();
				} else if (status == 5) {
					// Status 5 completes the login only when a PIN has actually been sent.
					if (mIsWaitPasswordResult) {
						mIsWaitPasswordResult = false;
						onFinishConnect();
					}
				}
			} else if ("kr.dravevel.moleskinenote.broadcast.action.password_request".equals(action)) {
				set_password_except_layout.setVisibility(View.INVISIBLE);
				Log.i("test", "Action password request");
				// Fresh counts come from the broadcast, defaulting to 0 and 11, before
				// invalidPassword decides between reset and retry.
				mRetryCount = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg1", 0);
				mResetCount = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg2", 11);
				Log.i("test", "Action password request (" + mRetryCount + " / " + mResetCount + ")");
				invalidPassword();
			} else if ("kr.dravevel.moleskinenote.broadcast.action.password_illegal".equals(action)) {
				// The exception layout is shown for an illegal password but hidden for a plain
				// password request.
				set_password_except_layout.setVisibility(View.VISIBLE);
				mIsWaitPasswordResult = false;
				invalidPassword();
			} else if ("kr.dravevel.moleskinenote.broadcast.action.status".equals(action)) {
				// Status broadcasts matter only while a result is awaited; a false or missing
				// data_status leaves the screen waiting.
				if (mIsWaitPasswordResult == false) {
					return;
				}
				boolean success = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.data_status", false);
				Log.i("test", "ACTION_PEN_STATUS : " + (success ? "success" : "failure"));
				if (success) {
					mIsWaitPasswordResult = false;
					onFinishConnect();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.connection");
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.password_request");
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.password_illegal");
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.status");
		// Broadcasts arriving while the activity is paused are never seen, because the receiver is
		// unregistered in onPause.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Created once in onCreate; showSpinnerDlg relies on it being non-null.
	 */
	private void initSpinner (){
		mSpinnerDialog   = new ProgressDialog( this );
		mSpinnerDialog.setCancelable(false);
		mSpinnerDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
	}

	private void showSpinnerDlg( boolean enableShow ){
		showSpinnerDlg( enableShow, getString( R.string.plz_wait ) );    
	}

	private void showSpinnerDlg( boolean enableShow, String message ){
		mSpinnerDialog.setMessage( message );
		if( enableShow ) mSpinnerDialog.show();
		else mSpinnerDialog.dismiss();
	}

	/**
	 * Saves the PIN that was just accepted against the pen's MAC address, then closes the screen.
	 */
	private void onFinishConnect() {
		showSpinnerDlg( false );
		PenInfo pen = NoteStore.Pens.getPenInfo(getContentResolver());
		NoteStore.Pens.updatePenPassword(getContentResolver(), PasswordInputActivity.this, pen.macAddress, mPassword);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default close animation with one that slides the screen out to the bottom.
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}
}
