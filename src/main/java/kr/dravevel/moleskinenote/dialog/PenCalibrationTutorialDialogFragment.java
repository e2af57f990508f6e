/*
 * A full-screen calibration guide dialog with one dismiss button and a "don't show again"
 * checkbox. The caller passes a from_setting boolean argument. When the dialog is destroyed, that
 * value is handed back unchanged to whichever of the host activity or target fragment implements
 * OnPenCalibrationGuideDlgDismissListener.
 */
package kr.dravevel.moleskinenote.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class PenCalibrationTutorialDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "pen_calibration_dialog_fragment";
	private static final int PAGE_COUNT = 5;
	int mPrevPosition = -1;

	private TextView mBottomTextView;
	private CheckBox mBottomCheckbox;
	private boolean isFromSetting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Translucent_DialogStyle_Fullscreen);
		// Arguments must be set before the fragment is added. Otherwise getArguments() returns
		// null and this line throws.
		isFromSetting = getArguments().getBoolean("from_setting");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pen_calibration_guide, container, false);

        mBottomTextView = (TextView) v.findViewById(R.id.bottom_view);
        mBottomTextView.setOnClickListener(this);
        mBottomCheckbox = (CheckBox) v.findViewById(R.id.cb_never);

    	return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getActivity().getWindow();
		View decorView = window.getDecorView();
		View content = decorView.findViewById(android.R.id.content);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_view:
			onBottomViewClick();
			break;
		default :
			break;
		}

	}

	private void onBottomViewClick() {
		// The preference is turned off only when the box is ticked. Leaving it unticked keeps the
		// guide showing next time.
		dismissAllowingStateLoss();
		if(mBottomCheckbox.isChecked()){
		    PrefHelper.getInstance(getActivity()).setShowCalibrationDialg(false);
		}

	}




	@Override
	public void onDestroy() {
		super.onDestroy();
		// Notifying from onDestroy means the listener also hears about a back press or the host
		// being destroyed, not only about the button.
		notifyDismiss();
	}

	public interface OnPenCalibrationGuideDlgDismissListener {
		public void onGuideDlgDismiss(boolean isFromSetting);
	}

	private void notifyDismiss() {

		OnPenCalibrationGuideDlgDismissListener listener = null;
		// The activity takes priority, and the target fragment is asked only when the activity
		// does not implement the interface. If neither implements it, nobody is notified.
		if (getActivity() instanceof OnPenCalibrationGuideDlgDismissListener) {
			listener = (OnPenCalibrationGuideDlgDismissListener) getActivity();
		} else if (getTargetFragment() instanceof OnPenCalibrationGuideDlgDismissListener) {
			listener = (OnPenCalibrationGuideDlgDismissListener) getTargetFragment();
		}

		if ( listener != null )
			listener.onGuideDlgDismiss(isFromSetting);
	}
}
