/*
 * A dialog showing the connected pen's name, battery level and free memory, with disconnect and OK
 * buttons. The name is read once from the pen table when the view is built, while battery and
 * memory arrive later by broadcast. onResume registers the status receiver and then asks the
 * service for status, and onPause unregisters the receiver, so every registration is paired with a
 * removal.
 */
package kr.dravevel.moleskinenote.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class PenStatusDialogFragment extends DialogFragment {

	private View mView;
	private TextView mBatteryView;
	private TextView mMemAvailableView;
	private TextView pen_info_name;

	public static void showPenStatusDlg(FragmentManager fm) {
		// Each call adds a new instance under the tag "pen_status_dialog". commitAllowingStateLoss
		// lets this run after the activity has saved its state, but the transaction may then be
		// lost if the activity is restored from that state.
		PenStatusDialogFragment dlg = new PenStatusDialogFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dlg, "pen_status_dialog");
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered before the status request because a reply broadcast sent
		// before registration would be missed.
		registerPenStatusReceiver();
		ServiceBindingHelper.reqPenStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterPenStatusReceiver();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pen_status, container, false);

        final PenInfo info = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
        mBatteryView = (TextView) v.findViewById(R.id.battery);
        mMemAvailableView = (TextView) v.findViewById(R.id.mem_available);
        pen_info_name = (TextView) v.findViewById(R.id.pen_info_name);

        // With no stored pen, the name row is hidden rather than left blank.
        if(info == null) {
            pen_info_name.setVisibility(View.GONE);
        }else {
            pen_info_name.setText(info.penName);
        }
        
        v.findViewById(R.id.pen_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the disconnect request, and then the dialog closes
                // itself.
                Configuration.DISCONNECT_DIALOG_SHOW = false;
                ServiceBindingHelper.disconnectDevice();
                dismissAllowingStateLoss();
            }
        });

        v.findViewById(R.id.ok).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();

            }
        });


	     getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    	return v;
	}

	private void updateUI(int battery, int memAvailable) {
		// Values above 100 are treated as charging. For example, 101 shows the charging text,
		// while 55 shows "55%".
		if (battery > 100) {
			mBatteryView.setText(R.string.pen_info_charging);
		} else {
			mBatteryView.setText(battery + "%");
		}
		mMemAvailableView.setText(memAvailable + "%");
	}

	private void registerPenStatusReceiver() {
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.status");
		getActivity().registerReceiver(mPenStatusReceiver, filter);
	}

	private void unregisterPenStatusReceiver() {
		getActivity().unregisterReceiver(mPenStatusReceiver);
	}

	private BroadcastReceiver mPenStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.status".equals(action)) {
				int battery = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.battery", 0);
				int memUsed = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.mem_used", 0);
				// The broadcast reports memory used, so available memory is 100 minus that value:
				// 35 used shows "65%". Missing extras default to 0, which shows 0% battery and
				// 100% memory.
				updateUI(battery, 100 - memUsed);
			}
		}
	};
}
