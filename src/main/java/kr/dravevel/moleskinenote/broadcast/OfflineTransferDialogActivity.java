/*
 * Shows a horizontal progress dialog while the pen transfers stored offline notes, driven entirely
 * by broadcasts. onCreate registers two receivers, reads the expected note count and opens the
 * dialog. Offline-data broadcasts update per-note progress and the note counter, and connection
 * broadcasts close the screen on disconnect. Once the counter passes the expected total, a dialog
 * or toast reports success or failure, and onDestroy unregisters both receivers and broadcasts
 * that the transfer screen is finished.
 */
package kr.dravevel.moleskinenote.broadcast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

public class OfflineTransferDialogActivity extends FragmentActivity {

	private ProgressDialog offlineDialog;
	/**
	 * Expected number of notes from the intent; set to 0 once the finish report is shown so later
	 * completion broadcasts cannot trigger it again.
	 */
	private int notesSize = 0;
	/**
	 * Last progress value received for the current note, used to avoid setting 100 twice and reset
	 * to 0 when a note starts.
	 */
	private int lastProgress = 0;
	/**
	 * One-based index of the note in transfer, incremented on each finished or failed note; after
	 * N notes it is N+1, which exceeds notesSize and ends the run.
	 */
	private int noteCount = 1;
	/**
	 * Set on any failed note and never cleared, so one failure makes the whole run report an
	 * error.
	 */
	private boolean offlineDataFail = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// keep screen light on (wake lock light)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		NLog.d("offlineDialog onCreate");
		
		//!< register receiver.
		IntentFilter offlineTransferFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.offline_data");
		registerReceiver(mReceiverPenDataTransfer, offlineTransferFilter);		
		
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
		registerReceiver(mReceiverConnectionChange, filter);
		
		Bundle args = getIntent().getExtras();

		if (args != null) {
			notesSize = args.getInt("kr.dravevel.moleskinenote.broadcast.extra.offline_count", 0);
			
		}
		
		// nothing to transfer without a connected pen or without notes
		if(!ServiceBindingHelper.isDeviceConnected() |  notesSize==0 ) {
			// finish does not return from onCreate, so the receivers stay registered and the
			// dialog below is still built and shown; onDestroy dismisses it and unregisters them.
			finish();		
		}	
		
        offlineDialog = new ProgressDialog(OfflineTransferDialogActivity.this);
        
        //!< 스타일 설정
        offlineDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);         
        //!< 메시지 설정   
        offlineDialog.setMessage(getResources().getString(R.string.d_pen_data_transfer));  
       
 		offlineDialog.setCancelable(false);//back 버튼으로 dismiss되기 방지 
 		// The counter starts as "1/N", e.g. "1/3" for three notes.
 		offlineDialog.setProgressNumberFormat(noteCount+"/"+notesSize);	
        offlineDialog.show();
        
		
	}
	
    private BroadcastReceiver mReceiverPenDataTransfer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("kr.dravevel.moleskinenote.broadcast.action.offline_data".equals(action)) {
				int notebookType = intent.getIntExtra(
						"kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
				int status = intent.getIntExtra(
						"kr.dravevel.moleskinenote.broadcast.extra.offline_result", -1);
				int progress = intent.getIntExtra(
						"kr.dravevel.moleskinenote.broadcast.extra.offline_progress", 0);
				
				NLog.d("OfflineDialog notebookType " + notebookType
						+ " OffLineDATA " + progress + "status= " + status);
				
				if (status == 0x31) {
					if (!offlineDialog.isShowing()) {
						offlineDialog.show();
					}
					lastProgress = 0;					
				} else if (status == 0x33) {		
					if(lastProgress!=100) {
						offlineDialog.setProgress(100);
					}			
					noteCount++;	
					
					//!< if multiple offline data
					if(notesSize!=0 && notesSize < noteCount) {
						// hide keeps the dialog object, so onDestroy can still dismiss it.
						if(offlineDialog.isShowing()) offlineDialog.hide();
						showOfflineFinishDialog(!offlineDataFail);
						notesSize = 0;
					}	
					else {
						offlineDialog.setProgressNumberFormat(noteCount+"/"+notesSize);					
					}
									
				} else if (status == 0x34) {
					// A failed note advances the counter exactly like a finished one.
					offlineDataFail = true;
					noteCount++;
					if(notesSize!=0 && notesSize < noteCount) {
						if(offlineDialog.isShowing()) offlineDialog.hide();
						showOfflineFinishDialog(!offlineDataFail);
						notesSize = 0;
					}
					else {
						offlineDialog.setProgressNumberFormat(noteCount+"/"+notesSize);					
					}
					
				} else {
					// Any other status, including the -1 default, is treated as a progress update
					// for the current note.
					offlineDialog.setProgress(progress);
					lastProgress = progress;
				}
			}
		}
	};
	
	/**
	 * When the preference allows it, success shows a message with a "don't show again" box and
	 * failure shows an error dialog; otherwise a toast is used. Both failure paths disconnect the
	 * pen, and every path ends in finish, the dialogs only after OK.
	 */
	private void showOfflineFinishDialog(boolean offlineResult) {
		if (PrefHelper.getInstance(
				OfflineTransferDialogActivity.this)
				.getShowOfflineDataDeleteDialog()) {
			
			if (offlineResult) {
				View cbLayout = getLayoutInflater().inflate(
						R.layout.item_not_show_again, null);
				final CheckBox checkBox = (CheckBox) cbLayout
						.findViewById(R.id.chk_not_show_again);
				TextView msgBlack = (TextView) cbLayout
						.findViewById(R.id.dialog_msg_black);
				TextView msgRed = (TextView) cbLayout
						.findViewById(R.id.dialog_msg_red);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						OfflineTransferDialogActivity.this);

				builder.setTitle(R.string.d_pen_data_finish_title);				
				msgBlack.setVisibility(View.VISIBLE);
				msgBlack.setText(R.string.d_pen_data_finish_msg_01);
				msgRed.setVisibility(View.VISIBLE);
				msgRed.setText(R.string.d_pen_data_finish_msg_02);				
				builder.setView(cbLayout);

				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// A checked box turns the preference off, so later runs report
								// with a toast instead.
								if (checkBox.isChecked()) {
									PrefHelper
											.getInstance(
													OfflineTransferDialogActivity.this)
											.setShowOfflineDataDeleteDialog(
													false);
								}
								finish();
							}

						});

				// The dialog cannot be cancelled, so the activity only closes through OK.
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OfflineTransferDialogActivity.this);
				builder.setTitle(R.string.d_pen_data_error_title);
				builder.setMessage(R.string.d_pen_data_error_msg);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ServiceBindingHelper.disconnectDevice();
								finish();
							}

						});

				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else {
			if (offlineResult) {
				CommonUtils.showToast(OfflineTransferDialogActivity.this,
						R.string.d_pen_data_finish_title);
				finish();
			} else { 
				CommonUtils.showToast(OfflineTransferDialogActivity.this,
						R.string.d_pen_data_error_msg);

				ServiceBindingHelper.disconnectDevice();

				finish();
			}

		}
	}

	BroadcastReceiver mReceiverConnectionChange = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action))
			{
				// The default of 4 makes a connection broadcast without a status extra count as a
				// disconnect.
				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
				switch (status)
				{

					// disconnected
					case 4:
						onPenDisconnected();
						break;
				}
	
			}
		}
	};

	
	/**
	 * Called when pen is disconnected from app.
	 */
	public void onPenDisconnected()
	{
		// The progress is reset before hiding; finish runs whether or not the dialog was showing.
		if(offlineDialog.isShowing()) {
    		offlineDialog.setProgress(0);
    		offlineDialog.hide();
	    }
		
		finish();
	}
	
	@Override
	protected void onDestroy() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		
		// The dialog is dismissed here so its window does not outlive the activity.
		if (offlineDialog != null) {
			offlineDialog.dismiss();
		}
		
		super.onDestroy();
		
		NLog.d("offlineDialog onDestroy");
		// Both receivers were registered in onCreate before any early finish, so both are
		// registered at this point.
		unregisterReceiver(mReceiverPenDataTransfer);
		
		unregisterReceiver(mReceiverConnectionChange);
		

		//!< announce that the offline data transfer screen is finished
		Intent intent = new Intent(
				"kr.dravevel.moleskinenote.broadcast.action.offline_data_transfer_finish"); 
		// Sent every time the activity is destroyed, whether the transfer completed, failed or was
		// cut off by a disconnect.
		sendBroadcast(intent);		
	}
	
}
