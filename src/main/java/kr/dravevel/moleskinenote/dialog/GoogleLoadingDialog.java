package kr.dravevel.moleskinenote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;

/**
 * The Google Drive screen's busy dialog. In plain mode it shows a spinner; in progress mode a
 * label, a percentage bar and a cancel button (R.id.gd_cancel, handed to the screen's click
 * listener). After a transfer it can list the notebooks that failed, until it is closed.
 */
public class GoogleLoadingDialog extends Dialog {

	private final TextView mLabelView;
	private final ProgressBar mSpinner;
	private final ProgressBar mProgressBar;
	private final View mCancelButton;
	private final TextView mFailView;
	private final View mCloseButton;
	private final StringBuilder mFailText = new StringBuilder();

	public GoogleLoadingDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.Theme_Translucent_DialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.dialog_gd_loading);

		mLabelView = (TextView) findViewById(R.id.gd_loading_label);
		mSpinner = (ProgressBar) findViewById(R.id.gd_loading_spinner);
		mProgressBar = (ProgressBar) findViewById(R.id.gd_loading_progress);
		mCancelButton = findViewById(R.id.gd_cancel);
		mFailView = (TextView) findViewById(R.id.gd_loading_fail_list);
		mCloseButton = findViewById(R.id.gd_loading_close);

		mCancelButton.setOnClickListener(listener);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Back to the busy state: with showProgress, the label, the bar and the cancel button;
	 * otherwise only the spinner. Failures listed before are cleared.
	 */
	public void setMode(String label, boolean showProgress) {
		mFailText.setLength(0);
		mFailView.setVisibility(View.GONE);
		mCloseButton.setVisibility(View.GONE);
		mLabelView.setText(label);
		mLabelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		mSpinner.setVisibility(showProgress ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		mCancelButton.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}

	/** Percent done, 0 to 100. */
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	/** Lists the notebooks whose upload (isUpload) or download failed. */
	public void setFailList(ArrayList<String> titles, boolean isUpload) {
		showFailures(getContext().getString(isUpload ? R.string.gd_loading_fail_upload : R.string.gd_loading_fail_download), titles);
	}

	/** Lists the notebooks whose data file is missing on Drive. */
	public void setDataFileNotFoundList(ArrayList<String> titles) {
		showFailures(getContext().getString(R.string.gd_loading_file_not_found), titles);
	}

	private void showFailures(String heading, ArrayList<String> titles) {
		if (mFailText.length() > 0) {
			mFailText.append("\n\n");
		}
		mFailText.append(heading);
		for (String title : titles) {
			mFailText.append("\n").append(title);
		}
		mFailView.setText(mFailText);
		mFailView.setVisibility(View.VISIBLE);
		mCloseButton.setVisibility(View.VISIBLE);
		mLabelView.setVisibility(View.GONE);
		mSpinner.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mCancelButton.setVisibility(View.GONE);
		if (!isShowing()) {
			show();
		}
	}
}
