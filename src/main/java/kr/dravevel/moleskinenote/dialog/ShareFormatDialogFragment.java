/*
 * Shows a share-format picker and reports the chosen format code to whichever host implements
 * OnShareFormatSelectedListener. The static show methods store a request code and a bit-mask
 * filter in the arguments, and onCreate reads them back. onCreateDialog shows one button for each
 * enabled bit. A click sends a fixed format code (1, 2, 4, 8 or 17) with the request code, and the
 * dialog then dismisses itself. On Android M and later, text sharing may first go through a
 * storage permission request that onRequestPermissionsResult completes.
 */
package kr.dravevel.moleskinenote.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class ShareFormatDialogFragment extends DialogFragment implements Constants.Share, View.OnClickListener {

	/**
	 * Request code for the storage permission asked for in shareText; onRequestPermissionsResult
	 * reports a format only for this value.
	 */
	public static final int REQ_EXTERNAL_TRANSCRIBE_SHARE_PERMISSION = 80;
	/**
	 * Bit mask of the formats to offer: 1 image, 2 PDF, 4 text and 8 SVG, so 15 enables all four;
	 * onCreate replaces it from the "format_filter" argument.
	 */
	private int mFormatFilter = 15;
	/**
	 * Caller's request code, passed back unchanged in every onShareFormatSelected call so one host
	 * can tell several pickers apart.
	 */
	private int mReqCode = -1;
	private OnShareFormatSelectedListener mListener = null;
	private OnShareDetachListener mDetachListener = null;

	public interface OnShareFormatSelectedListener {
		void onShareFormatSelected(int reqCode, final int extension);
	}

	public interface OnShareDetachListener {
		void onShareDetach();
	}

	/**
	 * No target fragment is set here, so the activity must implement the listener.
	 */
	public static void showShareFormatDlg(FragmentManager fm, int reqCode) {
		showShareFormatDlg(15, fm, reqCode);
	}

	public static void showShareFormatDlg(int formatFilter, final FragmentManager fm, int reqCode) {

		final ShareFormatDialogFragment dlg = new ShareFormatDialogFragment();
		Bundle args = new Bundle();
		args.putInt("request_code", reqCode);
		args.putInt("format_filter", formatFilter);

		dlg.setArguments(args);

		// Adds the dialog by tag instead of calling show(); commitAllowingStateLoss does not throw
		// when the host has already saved its state.
		final FragmentTransaction ft = fm.beginTransaction();
		ft.add(dlg, "ShareFormatDialogFragment");
		ft.commitAllowingStateLoss();

	}

	public static void showShareFormatDlg(FragmentManager fm, Fragment targetFragment, int reqCode) {
		showShareFormatDlg(15, fm, targetFragment, reqCode);
	}

	public static void showShareFormatDlg(int formatFilter, final FragmentManager fm, Fragment targetFragment, int reqCode) {

		Bundle args = new Bundle();
		args.putInt("request_code", reqCode);
		args.putInt("format_filter", formatFilter);

		final ShareFormatDialogFragment dlg = new ShareFormatDialogFragment();
		dlg.setTargetFragment(targetFragment, reqCode);
		dlg.setArguments(args);

		final FragmentTransaction ft = fm.beginTransaction();
		ft.add(dlg, "ShareFormatDialogFragment");
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The target fragment is checked before the activity. If neither implements the listener,
		// creation fails with a RuntimeException, so later callbacks always have a listener.
		if (getTargetFragment()instanceof OnShareFormatSelectedListener) {
			mListener = (OnShareFormatSelectedListener) getTargetFragment();
		} else if (getActivity()instanceof OnShareFormatSelectedListener) {
			mListener = (OnShareFormatSelectedListener) getActivity();
		} else {
			throw new RuntimeException("Activity or Fragment must implement OnSharedFormatSelectedListener for ShareFormatDialogFragment");
		}

		// The detach listener is optional; when it is null, onDetach notifies no one.
		if (getTargetFragment() instanceof OnShareDetachListener) {
			mDetachListener = (OnShareDetachListener) getTargetFragment();
		} else if (getActivity() instanceof OnShareDetachListener) {
			mDetachListener = (OnShareDetachListener) getActivity();
		} else {
			mDetachListener = null;
		}


		mReqCode = getArguments().getInt("request_code");
		// A missing filter falls back to 15, the same default the shorter show methods pass.
		mFormatFilter = getArguments().getInt("format_filter", 15);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_format, null);

		// Each button is wired to onClick only when its bit is set; otherwise it is removed from
		// the layout with GONE.
		if ((mFormatFilter & 1) > 0) {
			v.findViewById(R.id.share_image).setOnClickListener(this);
		} else {
			v.findViewById(R.id.share_image).setVisibility(View.GONE);
		}

		if ((mFormatFilter & 2) > 0) {
			v.findViewById(R.id.share_pdf).setOnClickListener(this);
		} else {
			v.findViewById(R.id.share_pdf).setVisibility(View.GONE);
		}

		// Text also needs a non-empty handwriting language and the OCR-user flag from PrefHelper;
		// its divider line is shown or hidden along with it.
		if ((mFormatFilter & 4) > 0 && PrefHelper.getInstance(getActivity()).getHwrUsingLang() != null &&
				!PrefHelper.getInstance(getActivity()).getHwrUsingLang().equals("") &&
				PrefHelper.getInstance(getActivity()).getOCRUser()) {
			v.findViewById(R.id.share_text).setOnClickListener(this);
			v.findViewById(R.id.share_text_line).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.share_text).setVisibility(View.GONE);
			v.findViewById(R.id.share_text_line).setVisibility(View.GONE);
		}

		if ((mFormatFilter & 8) > 0) {
			v.findViewById(R.id.share_svg).setOnClickListener(this);
		} else {
			v.findViewById(R.id.share_svg).setVisibility(View.GONE);
		}

		AdobeUXAuthManager mUXAuthManager = AdobeUXAuthManager.getSharedAuthManager();
		// 0x11 tests bits 1 and 16, so the Adobe button appears when either bit is set and the
		// Adobe account is signed in. With the default 15, bit 1 alone qualifies. An Adobe pick
		// reports 17, which equals 0x11.
		if ((mFormatFilter & 0x11) > 0 && mUXAuthManager.isAuthenticated()) {
			v.findViewById(R.id.share_adobe).setOnClickListener(this);
		} else {
			v.findViewById(R.id.share_adobe).setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(v);

		final Dialog dialog = builder.create();

		return dialog;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.share_image:
			shareImage();
			break;
		case R.id.share_pdf:
			sharePDF();
			break;
		case R.id.share_text:
			shareText();
			break;
		case R.id.share_svg:
			shareSVG();
			break;
		case R.id.share_adobe:
			shareAdobe();
			break;
		default:
			break;
		}


	}

	private void shareImage() {
		mListener.onShareFormatSelected(mReqCode, 1);
		dismissAllowingStateLoss();
	}

	private void sharePDF() {

		// Below Android M, a PDF pick closes the picker and only shows an alert with the PDF limit
		// message; the listener is not called.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			dismissAllowingStateLoss();
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getContext());
			alert_confirm.setMessage(R.string.share_pdf_limit).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
					null);
			AlertDialog alert = alert_confirm.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		} else {
			mListener.onShareFormatSelected(mReqCode, 2);
			dismissAllowingStateLoss();
		}
	}

	private void shareText() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// When storage write is denied, the picker stays open and asks with code 80; the
			// format is reported later from onRequestPermissionsResult.
			if (permissionCheck == PackageManager.PERMISSION_DENIED) {

				ArrayList<String> permissions = new ArrayList<String>();
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

				requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_EXTERNAL_TRANSCRIBE_SHARE_PERMISSION);
			} else {
				mListener.onShareFormatSelected(mReqCode, 4);
				dismissAllowingStateLoss();
			}
		} else {
			mListener.onShareFormatSelected(mReqCode, 4);
			dismissAllowingStateLoss();
		}

	}

	private void shareSVG() {
		mListener.onShareFormatSelected(mReqCode, 8);
		dismissAllowingStateLoss();
	}

	private void shareAdobe() {
		mListener.onShareFormatSelected(mReqCode, 17);
		dismissAllowingStateLoss();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mDetachListener != null) {
			mDetachListener.onShareDetach();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQ_EXTERNAL_TRANSCRIBE_SHARE_PERMISSION) {
			// A grant reports format 4, just as a direct pick does; a denial or an empty result
			// shows a toast instead.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mListener.onShareFormatSelected(mReqCode, 4);
			} else {
				CommonUtils.showLongToast(getActivity(), R.string.permission_sharetext_external);
			}
		}
		// Runs for every request code, so the picker closes after any permission result.
		dismissAllowingStateLoss();
	}
}
