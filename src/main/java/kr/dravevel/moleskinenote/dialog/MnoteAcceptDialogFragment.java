/*
 * A two-step agreement dialog. The terms page shows first with two checkboxes, and once both are
 * ticked it is replaced by the privacy page with two more. Ticking both privacy boxes stores a
 * preference so the dialog is not shown again, then dismisses it. All four boxes share one
 * listener, which checks the clicked box's id and then the combined state of that pair, so the
 * order of ticking within a pair does not matter.
 */
package kr.dravevel.moleskinenote.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

public class MnoteAcceptDialogFragment extends DialogFragment {

	public static final String TAG = "mnote_accept_dialog_fragment";

	private LinearLayout mLegalView;
	private CheckBox mcb_legal01;
	private CheckBox mcb_legal02;
	private WebView mWebView_leagal;

	private LinearLayout mPolicyView;
	private CheckBox mcb_policy01;
	private CheckBox mcb_policy02;
	private WebView mWebView_privacy;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_mnote_accept, container, false);
        
        // LEGAL
        mLegalView = (LinearLayout) v.findViewById(R.id.mnote_legal_view);
        mcb_legal01 = (CheckBox) v.findViewById(R.id.cb_legal01);
        mcb_legal02 = (CheckBox) v.findViewById(R.id.cb_legal02);
        mWebView_leagal = (WebView) v.findViewById(R.id.webview_legal);
        
        // POLICY
        mPolicyView = (LinearLayout) v.findViewById(R.id.mnote_policy_view);
        mcb_policy01 = (CheckBox) v.findViewById(R.id.cb_policy01);
        mcb_policy02 = (CheckBox) v.findViewById(R.id.cb_policy02);
        mWebView_privacy = (WebView) v.findViewById(R.id.webview_policy);


        mcb_legal01.setOnCheckedChangeListener(mCheckChangeListener);
        mcb_legal02.setOnCheckedChangeListener(mCheckChangeListener);
        mcb_policy01.setOnCheckedChangeListener(mCheckChangeListener);
        mcb_policy02.setOnCheckedChangeListener(mCheckChangeListener);
        
        
        String url;
        // The asset file name comes from a string resource, so each locale can point to its own
        // document.
        url = "file:///android_asset/eula/"+ getString(R.string.mnote_eula);
    	mWebView_leagal.getSettings();
    	// A transparent background lets the dialog's own background show behind the page text.
    	mWebView_leagal.setBackgroundColor(Color.TRANSPARENT);
    	mWebView_leagal.loadUrl(url);
        
        url = "file:///android_asset/privacy_policy/"+ getString(R.string.mnote_privacy_policy);
    	mWebView_privacy.getSettings();
    	mWebView_privacy.setBackgroundColor(Color.TRANSPARENT);
    	mWebView_privacy.loadUrl(url);

    	return v;


	}

	CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unticking does nothing, so a pair advances only when its second box is ticked. Once
			// the terms page is hidden, nothing shows it again.
			if ( isChecked ) {
				switch ( buttonView.getId() ) {
				case R.id.cb_legal01:
				case R.id.cb_legal02:

					if ( mcb_legal01.isChecked() && mcb_legal02.isChecked() ) {
						mLegalView.setVisibility(View.GONE);
						mPolicyView.setVisibility(View.VISIBLE);
					}

					break;

				case R.id.cb_policy01:
				case R.id.cb_policy02:

					if ( mcb_policy01.isChecked() && mcb_policy02.isChecked() ) {
						// dismissAllowingStateLoss avoids the exception that a plain dismiss
						// throws when the activity has already saved its state.
						PrefHelper.getInstance(getActivity()).setShowMnoteAcceptDialog(false);
						dismissAllowingStateLoss();
					}

					break;

				default :
					NLog.d("MnoteAcceptDialogFragment", "Unknown Checkbox checked.");
					break;
				}
			}
		}
	};


	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
