/*
 * Shows a dialog for choosing an email app from EmailUtils.getEmailPackageList, or a plain notice
 * when that list is null or empty. The chooser grid tracks one selected position in
 * mSelectedItemPosition. Each item click toggles that position, enables or disables the two dialog
 * buttons, and refreshes the adapter so getView highlights the chosen row. The positive button
 * reports the chosen ResolveInfo through onSendEmailAppAlways and the negative one through
 * onSendEmailAppOnce, both with the target request code. The dismiss, dismissAllowingStateLoss and
 * onCancel overrides report onSendEmailAppDissmiss to whichever listener getValidListener
 * resolves.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.EmailUtils;

public class SendEmailAppDialogFragment extends DialogFragment {

	private SendEmailAppAdapter mAdapter;
	private GridView mGridView;
	/**
	 * Index into mAdapter of the chosen app, or -1 for none; both button handlers skip their
	 * callback while it is -1, and getView compares against it to decide which row to highlight.
	 */
	private int mSelectedItemPosition = -1;

	/**
	 * Filled in from the dialog's positive and negative buttons once the dialog is shown; they are
	 * null before that, which is why the item click listener checks them for null.
	 */
	private View mOnceBtn, mAlwaysBtn;

	/**
	 * Optional explicit listener; when it is null, getValidListener falls back to the target
	 * fragment and then to the activity.
	 */
	private OnSendEmailAppListener mListener;

	public interface OnSendEmailAppListener {
		public void onSendEmailAppAlways(int requestCode, ResolveInfo info);

		public void onSendEmailAppOnce(int requestCode, ResolveInfo info);

		public void onSendEmailAppDissmiss();
	}

	/**
	 * No target fragment is set here, so getTargetRequestCode later returns 0.
	 * commitAllowingStateLoss lets the add go through even after the host's state has been saved.
	 */
	public static void show(FragmentManager fm) {
		SendEmailAppDialogFragment dlg = new SendEmailAppDialogFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dlg, "SendEmailAppDialogFragment");
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This list decides which of the two dialogs is built, and it is queried again each time
		// the dialog is created.
		List<ResolveInfo> list = EmailUtils.getEmailPackageList(getActivity());
		Dialog dialog;
		if (list == null || list.size() == 0)
			dialog = buildNoEmailAppDlg();
		else
			dialog = buildAppSelectDlg(list);

		return dialog;
	}

	private Dialog buildAppSelectDlg(List<ResolveInfo> list) {

		mAdapter = new SendEmailAppAdapter(getActivity(), list);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_app, null);
		mGridView = (GridView) v.findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		// Single choice mode plus the transparent selector below leave the highlight entirely to
		// getView, which paints the row matching mSelectedItemPosition.
		mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		mGridView.setDrawSelectorOnTop(true);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.set_email_select_title);
		builder.setView(v);

		builder.setPositiveButton(R.string.set_email_select_always, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The selection is read at click time; with position -1 no callback fires and the
				// button only closes the dialog.
				OnSendEmailAppListener listener = getValidListener();
				if (listener != null) {
					int position = mSelectedItemPosition;
					if (position > -1) {
						ResolveInfo info = mAdapter.getItem(position);
						int reqCode = getTargetRequestCode();
						listener.onSendEmailAppAlways(reqCode, info);
					}
				}

			}
		});
		builder.setNegativeButton(R.string.set_email_select_once, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				OnSendEmailAppListener listener = getValidListener();
				if (listener != null) {
					int position = mSelectedItemPosition;
					if (position > -1) {
						ResolveInfo info = mAdapter.getItem(position);
						int reqCode = getTargetRequestCode();
						listener.onSendEmailAppOnce(reqCode, info);
					}
				}
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismissAllowingStateLoss();
			}
		});
		// Returning true consumes every key event, so the dialog's default key handling never runs
		// and back works only through the explicit dismissAllowingStateLoss call.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					dismissAllowingStateLoss();
				}

				return true;
			}
		});

		final AlertDialog alertDialog = builder.create();
		// The buttons only exist once the dialog is shown, so they are fetched and styled here
		// rather than on the builder; mOnceBtn holds the positive button and mAlwaysBtn the
		// negative one.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// buttons stay disabled until an app is selected
				mOnceBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				mAlwaysBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (mOnceBtn != null) {
					mOnceBtn.setEnabled(false);
					mOnceBtn.setBackgroundResource(R.drawable.bg_default_selector);
				}
				if (mAlwaysBtn != null) {
					mAlwaysBtn.setEnabled(false);
					mAlwaysBtn.setBackgroundResource(R.drawable.bg_default_selector);
				}
			}
		});
		return alertDialog;
	}

	/**
	 * Used when no email app is found; its single button has no handler and only closes the
	 * dialog.
	 */
	private Dialog buildNoEmailAppDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.set_email_no_app_title).setMessage(R.string.set_email_no_app_msg)
				.setPositiveButton(R.string.ok, null).setCancelable(true);
		return builder.create();
	}

	/**
	 * Each closing override lets the framework close the dialog first, then notifies the resolved
	 * listener if there is one.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		OnSendEmailAppListener listener = getValidListener();
		if (listener != null) {
			listener.onSendEmailAppDissmiss();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
		OnSendEmailAppListener listener = getValidListener();
		if (listener != null) {
			listener.onSendEmailAppDissmiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		OnSendEmailAppListener listener = getValidListener();
		if (listener != null) {
			listener.onSendEmailAppDissmiss();
		}
	}

	/**
	 * Lookup order is the explicit listener, then the target fragment, then the activity; it
	 * returns null when none of them implements the interface, and every caller checks for that.
	 */
	private OnSendEmailAppListener getValidListener() {
		if (mListener != null) {
			return mListener;
		} else if (getTargetFragment() instanceof OnSendEmailAppListener) {
			return (OnSendEmailAppListener) getTargetFragment();
		} else if (getActivity() instanceof OnSendEmailAppListener) {
			return (OnSendEmailAppListener) getActivity();
		}

		return null;
	}

	public void setOnEmailAppSelectedListener(OnSendEmailAppListener listener) {
		mListener = listener;
	}

	private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// clicking the selected item again clears the selection
			if (mSelectedItemPosition == position) {
				mSelectedItemPosition = -1;
			} else
				mSelectedItemPosition = position;

			// Buttons are enabled exactly when a position is selected: clicking item 2 enables
			// them, and clicking item 2 again sets -1 and disables them.
			if (mOnceBtn != null) {
				mOnceBtn.setEnabled(mSelectedItemPosition != -1);
			}
			if (mAlwaysBtn != null)
				mAlwaysBtn.setEnabled(mSelectedItemPosition != -1);

			// Makes getView run again so the old highlight is cleared and the new one is painted.
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Rows are built in getView, so the resource id 0 passed to ArrayAdapter is never inflated.
	 */
	private class SendEmailAppAdapter extends ArrayAdapter<ResolveInfo> {

		public SendEmailAppAdapter(Context context, List<ResolveInfo> objects) {
			super(context, 0, objects);
		}

		public SendEmailAppAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeating the
			// findViewById lookups.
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

			// Every row sets its background, because a recycled view may still carry the highlight
			// of another position.
			if (mSelectedItemPosition == position) {
				v.setBackgroundResource(R.color.default_pressed_color);
			} else
				v.setBackgroundColor(Color.TRANSPARENT);

			return v;
		}

		private class ViewHolder {
			public TextView labelView;
			public ImageView iconView;
		}
	}

}
