/*
 * Lets the user pick an app to share content with. onCreate resolves the listener and request code
 * and builds a send intent whose action and MIME type come from the arguments. onCreateDialog then
 * fills a grid with the activities that can handle that intent. Tapping an app logs a Flurry
 * "Share" event, hands the ResolveInfo to the listener and closes the dialog. onCreate must run
 * before onCreateDialog, since the app query uses mSendIntent.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class ShareDialogFragment extends DialogFragment implements Constants.Share {

	private ShareAppAdapter mAdapter;
	private GridView mGridView;
	/**
	 * Request code passed back with the chosen app; onCreate sets it from the target fragment or
	 * from the arguments.
	 */
	private int mReqCode = -1;
	private Intent mSendIntent;

	private OnShareAppSelectedListener mListener = null;

	public interface OnShareAppSelectedListener {
		public void onSharedAppSelected(int requestCode, ResolveInfo info);
	}
	
	/**
	 * Set per share type in onCreate and used as the parameter key of the logged Share event.
	 */
	private String trackerAction = "";

	/**
	 * Stores the request code in the arguments; onCreate reads it back only when no target
	 * fragment implements the listener and the activity does.
	 */
	public static void showShareAppsDlg(FragmentManager fm, int shareType, boolean isMultiple, int reqCode) {
		ShareDialogFragment dlg = new ShareDialogFragment();
		Bundle args = new Bundle();
		args.putInt("request_code", reqCode);
		args.putBoolean("multiple", isMultiple);
		args.putInt("share_type", shareType);

		dlg.setArguments(args);

		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dlg, "ShareDialogFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Carries the request code as the target request code instead of an argument. If the target
	 * fragment doesn't implement the listener, onCreate falls back to the activity and reads the
	 * absent "request_code", for which getInt returns 0.
	 */
	public static void showShareAppsDlg(FragmentManager fm, int shareType, boolean isMultiple,
			Fragment targetFragment, int reqCode) {
		ShareDialogFragment dlg = new ShareDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("multiple", isMultiple);
		args.putInt("share_type", shareType);
		dlg.setTargetFragment(targetFragment, reqCode);

		dlg.setArguments(args);

		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dlg, "ShareDialogFragment");
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The target fragment takes precedence over the activity; if neither implements the
		// listener, creation fails with a RuntimeException rather than showing a dialog with no
		// receiver.
		if (getTargetFragment() instanceof OnShareAppSelectedListener) {
			mListener = (OnShareAppSelectedListener) getTargetFragment();
			mReqCode = getTargetRequestCode();
		} else if (getActivity() instanceof OnShareAppSelectedListener) {
			mListener = (OnShareAppSelectedListener) getActivity();
			mReqCode = getArguments().getInt("request_code");
		} else
			throw new RuntimeException(
					"Activity or Fragment must implement OnShareAppSelectedListener for ShareDialogFragment");

		int shareType = getArguments().getInt("share_type");
		mSendIntent = new Intent();
		// A true flag selects ACTION_SEND_MULTIPLE; the flag defaults to false when absent.
		boolean isMultiple = getArguments().getBoolean("multiple", false);
		if (isMultiple)
			mSendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		else
			mSendIntent.setAction(Intent.ACTION_SEND);

		// share types: 1 image, 2 pdf, 4 text, 8 svg
		switch (shareType) {
		case 1:
			trackerAction = "Share_Img";
			mSendIntent.setType("image/png");
			break;
		case 2:
			trackerAction = "Share_Pdf";
			mSendIntent.setType("application/pdf");
			break;
		case 4:
			trackerAction = "Share_Txt";
			mSendIntent.setType("text/plain");
			break;
		case 8:
			trackerAction = "Share_Svg";
			mSendIntent.setType("image/svg+xml");
			break;
			// Any other value stops creation, so combined values are rejected; for example, 3 (1
			// plus 2) throws.
			default:
				throw new RuntimeException("Unknown share type: "+shareType);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The adapter must exist before it is attached to the grid below.
		initAppList();

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_app, null);
		mGridView = (GridView) v.findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog has no title or buttons, so tapping an app is the only way to share, and
		// cancelling never calls the listener.
		builder.setView(v);

		return builder.create();
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			doShare(position);
		}
	};

	private void doShare(int position) {
		ResolveInfo info = mAdapter.getItem(position);
		
		// Builds the event label as screen;app;device. For example, screen MainActivity and
		// package a.b with no device connected gives "MainActivity;a.b;".
		String fromScreen = "";
		if (getTargetFragment() != null) {
			fromScreen = getTargetFragment().getClass().getSimpleName();
		} else if (getActivity() != null) {
			fromScreen = getActivity().getClass().getSimpleName();
		}
		String label = "";
		label+= fromScreen+";";
		
		// Falls back to the app's visible label when no package name is available.
		if (info.activityInfo != null && info.activityInfo.packageName != null) {
			label += info.activityInfo.packageName+";";
		} else {
			label += info.loadLabel(getActivity().getPackageManager())+";";
		}
		
		// The device name is appended only while a device is connected, so the label otherwise
		// ends with the semicolon.
		if (ServiceBindingHelper.isDeviceConnected()) {
			label += ServiceBindingHelper.getConnectedDevice();
		}
		
		Map<String, String> eventparams = new HashMap<String, String>();
		eventparams.put(trackerAction, label);
		FlurryAgent.logEvent("Share", eventparams);
		
		// The listener is notified before the dialog closes; mListener cannot be null here because
		// onCreate throws otherwise.
		mListener.onSharedAppSelected(mReqCode, info);
		dismissAllowingStateLoss();
	}


	private void initAppList() {
		// Flags 0 apply no extra filtering to the query; an empty result leaves the grid empty.
		List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(mSendIntent, 0);
		mAdapter = new ShareAppAdapter(getActivity());
		mAdapter.addAll(activities);
	}

	private class ShareAppAdapter extends ArrayAdapter<ResolveInfo> {

		/**
		 * Rows come from getView, so the resource id 0 is never inflated.
		 */
		public ShareAppAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			ViewHolder holder;
			if (convertView == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.item_share_app, parent, false);
				holder = new ViewHolder();
				holder.labelView = (TextView) v.findViewById(R.id.app_label);
				holder.iconView = (ImageView) v.findViewById(R.id.app_icon);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			ResolveInfo info = getItem(position);
			holder.labelView.setText(info.loadLabel(getContext().getPackageManager()));
			Drawable icon = info.loadIcon(getContext().getPackageManager());
			holder.iconView.setImageDrawable(icon);

			return v;
		}

		private class ViewHolder {
			public TextView labelView;
			public ImageView iconView;
		}
	}
}
