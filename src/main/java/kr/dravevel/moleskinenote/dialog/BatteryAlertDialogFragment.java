/*
 * Shows a dialog warning that the pen battery is low. showDlg stores the level in the fragment
 * arguments, and onCreate reads it back, so it survives re-creation. onCreateView picks a
 * final-warning message at 5 or below, and otherwise a message formatted with the level.
 */
package kr.dravevel.moleskinenote.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;

public class BatteryAlertDialogFragment extends DialogFragment {

    private int         battery         = 0;

    public static void showDlg(FragmentManager fm, int battery) {
        final BatteryAlertDialogFragment dlg = new BatteryAlertDialogFragment();
        Bundle b = new Bundle();
        b.putInt("battery", battery);
        dlg.setArguments(b);

        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(dlg, "battery_alert_dlg");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit() would throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument defaults to 0, which selects the final-warning message.
        battery = getArguments().getInt("battery", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_pen_battery_alert, container, false);

        TextView        batteryStatusView       = (TextView)v.findViewById(R.id.pen_battery_alert);
        String baText;
        // Example: a battery of 5 shows the last-warning text with no number; 6 shows the regular
        // message with 6 filled in.
        if ( battery <= 5) {
            baText = String.format(getString(R.string.d_battery_low_alert_message_last));
        } else {
            baText = String.format(getString(R.string.d_battery_low_alert_message), battery);
        }

        batteryStatusView.setText(baText);

        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Window features must be requested before the dialog's content is set, which is why this
        // runs while the view is built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }
}
