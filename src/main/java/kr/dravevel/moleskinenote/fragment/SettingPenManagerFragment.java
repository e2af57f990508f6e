/*
 * Shows the registered pens in a checkable list, newest first, and lets the user register a new
 * pen or unregister the checked ones. A CursorLoader started in onCreate queries the pens content
 * URI and hands its cursor to PensCursorAdapter through onLoadFinished. The adapter keeps the
 * checked pen addresses in chkList, which decides whether the delete button is enabled and is the
 * list the delete dialog acts on. While the fragment is resumed, a broadcast receiver watches pen
 * connection broadcasts. A connected pen, whether reported by broadcast or already connected on
 * resume, pops this fragment off the back stack.
 */
package kr.dravevel.moleskinenote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.SelectableCursorAdapter;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.app.IntroActivity;
import kr.dravevel.moleskinenote.dialog.PenManagerDialogFragment;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

public class SettingPenManagerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static String TAG = "setting_penManager";

	public Tracker mTracker;

	private TextView setting_btn_pen_register;
	private TextView setting_btn_pen_delete;
	private ListView setting_pen_list;
	private PensCursorAdapter mAdapter;

	private boolean popbackstack = false;

	/**
	 * Per-instance guard so the guide dialog is added at most once, even if the view, and so init,
	 * is built again.
	 */
	private boolean mShowGuide = true;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
        // Logs an analytics event named after this class each time the fragment is attached.
        FlurryAgent.logEvent(SettingPenManagerFragment.class.getSimpleName());
		((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// PREPARE THE LOADER //
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_pen_manager, container, false);
		init(v);
		return v;
	}

	private void init(View v) {

		setting_btn_pen_register = (TextView) v.findViewById(R.id.setting_btn_pen_register);
		setting_btn_pen_delete  = (TextView) v.findViewById(R.id.setting_btn_pen_delete);
		setting_pen_list 		= (ListView) v.findViewById(R.id.setting_pen_list);

		// The adapter starts with no cursor, and rows appear once onLoadFinished swaps in the
		// loader's cursor. A new adapter also brings an empty chkList, so the delete button starts
		// disabled.
		mAdapter = new PensCursorAdapter(getContext(), null);
		setting_pen_list.setAdapter(mAdapter);

		// Enable delete button only when pens are checked
		if(mAdapter.chkList.size() == 0){
			setting_btn_pen_delete.setEnabled(false);
		}else{
			setting_btn_pen_delete.setEnabled(true);
		}

		setting_btn_pen_register.setOnClickListener(mClickListener);
		setting_btn_pen_delete.setOnClickListener(mClickListener);


		// showGuide runs 200 ms after the view is built, on the thread that built it, rather than
		// inline.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuide();
			}
		}, 200);
	}

	/**
	 * Stops if this instance has already shown the guide or the preference turns it off. Otherwise
	 * it clears the flag before adding the dialog by tag, and commits with commitAllowingStateLoss
	 * so the commit does not throw if state was already saved.
	 */
	private void showGuide(){
		if (mShowGuide == false) {
			return;
		}

		if (PrefHelper.getInstance(getContext()).getShowPenManagerGuide()==false) {
			return;
		}
		mShowGuide = false;
		PenManagerDialogFragment dlg = new PenManagerDialogFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(dlg, "penmanager_dialog_fragment");
		ft.commitAllowingStateLoss();
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int getID = v.getId();
			switch (getID) {

			case R.id.setting_btn_pen_register:
				showPenRegisterDialog();
				break;
			case R.id.setting_btn_pen_delete:
				// The list is checked for entries here as well, so a click with nothing checked
				// opens no dialog.
				if(mAdapter.getChkAddressList().size() > 0){
					showUnregisterDialog(mAdapter.getChkAddressList());
				}
				break;

			}
		}
	};

	/**
	 * Only a connection broadcast whose status extra is exactly 5 counts as connected. A missing
	 * extra defaults to 4, which is treated as not connected and does nothing.
	 */
	private BroadcastReceiver mReceiverPenStatus = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action)) {

				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);

				setPenConnectionStatus(status == 5);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered here and unregistered in onPause, so it only runs while the
		// fragment is resumed. The two calls must stay paired, since unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		IntentFilter Ifilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");
		getActivity().registerReceiver(mReceiverPenStatus, Ifilter);

		// A broadcast sent while the fragment was paused was not received, so the current
		// connection is read directly on every resume.
		boolean PenConnected = ServiceBindingHelper.isDeviceConnected();

		setPenConnectionStatus(PenConnected);
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(mReceiverPenStatus);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Only true has an effect: it pops the top back stack entry. False leaves the screen as it is.
	 */
	private void setPenConnectionStatus(boolean connected) {
		if(connected){
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * On confirm, each address is unregistered through ServiceBindingHelper and logged as a
	 * PenAction event. The checked list is then cleared, the action bar pen icon refreshed, and
	 * the system Bluetooth settings opened for a result with request code 128.
	 */
	private void showUnregisterDialog(final ArrayList<String> macAddressList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(getResources().getString(R.string.set_pen_delete_message))
		.setCancelable(true)
		.setPositiveButton(getResources().getString(R.string.set_pen_delete_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				for (String mac : macAddressList) {
					ServiceBindingHelper.unregisterPenDevice(getActivity(), mac);

					Map<String, String> eventparams = new HashMap<String, String>();
					eventparams.put("PenUnregister", mac);
					FlurryAgent.logEvent("PenAction", eventparams);
				}

				// macAddressList is the adapter's own chkList, not a copy, so clearing it must
				// stay after the loop has finished iterating it.
				mAdapter.removeChkAddressAll();

				dialog.cancel();
				popbackstack = true;

				((BaseActivity) getActivity()).updateActionBarPenStatusIcon();
				startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 128);
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				popbackstack = false;
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Confirming dismisses the dialog and starts IntroActivity through its static helper. Cancel
	 * only closes the dialog.
	 */
	private void showPenRegisterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(getResources().getString(R.string.set_pen_register_message))
		.setCancelable(true)
		.setPositiveButton(getResources().getString(R.string.set_pen_register_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				IntroActivity.startIntroActivity(getActivity());
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Sorting by the time column descending puts the newest pen first.
		String sortOrder = "time DESC";

		return new CursorLoader(getActivity(),
				NoteStore.Pens.getContentUri(), null, null, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor, unlike changeCursor, does not close the previous cursor and leaves that to
		// the loader.
		mAdapter.swapCursor(data);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Checked state is tracked by pen address in chkList rather than by row position, so it
	 * survives view recycling and cursor reloads.
	 */
	public class PensCursorAdapter extends SelectableCursorAdapter {

		/**
		 * The contains checks in the checkbox listener keep each address here at most once.
		 */
		ArrayList<String> chkList = new ArrayList<String>();

		public PensCursorAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		private class ViewHolder {
			CheckBox checkBox;
			TextView nameView;
			TextView modelNameView;
			LinearLayout setting_pen_manager_arrow_layout;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_pen_manager, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.checkBox = (CheckBox) v.findViewById(R.id.setting_pen_manager_chk);
			holder.nameView = (TextView) v.findViewById(R.id.setting_pen_manager_pen_name);
			holder.modelNameView = (TextView) v.findViewById(R.id.setting_pen_manager_model_name);
			holder.setting_pen_manager_arrow_layout = (LinearLayout) v.findViewById(R.id.setting_pen_manager_arrow_layout);

			v.setTag(holder);
			return v;
		}

		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
			ViewHolder holder = (ViewHolder)view.getTag();

			String penName = cursor.getString(
					cursor.getColumnIndexOrThrow("pen_name")
					);
			holder.nameView.setText(penName);

			String modelName = cursor.getString(
					cursor.getColumnIndexOrThrow("pen_model_name")
					);
			holder.modelNameView.setText(modelName);

			// Final so the checkbox and arrow listeners created for this row capture this row's
			// address.
			final String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));

			// The listener is replaced before setChecked below, so that call runs this row's
			// listener. Otherwise a recycled view's old listener would add or remove the previous
			// row's address.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(
						CompoundButton compoundButton,
						boolean b) {

					if(b){
						if(!chkList.contains(address)){
							chkList.add(address);
						}
					} else {
						if(chkList.contains(address)){
							chkList.remove(address);
						}
					}

					// Delete is enabled exactly when at least one address is checked. For example,
					// checking two pens gives size 2 and enables it; unchecking both gives 0 and
					// disables it.
					if(chkList.size() == 0){
						setting_btn_pen_delete.setEnabled(false);
					}else{
						setting_btn_pen_delete.setEnabled(true);
					}
					NLog.d("chkList="+chkList.size());
				}
			});
			// A recycled or reloaded row shows whether its own address is in chkList.
			holder.checkBox.setChecked(chkList.contains(address));

			// The arrow opens SettingPenDetailFragment for this pen's address. It is added on top
			// in setting_frame and put on the back stack, so Back returns to this list.
			holder.setting_pen_manager_arrow_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
					Fragment f = new SettingPenDetailFragment();
					Bundle b = new Bundle();
					b.putString("address", address);
					f.setArguments(b);
					ft.add(R.id.setting_frame, f);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			});

		}

		/**
		 * Returns the live list, not a copy, so callers see later check changes and clearing.
		 */
		public ArrayList<String> getChkAddressList(){
			return chkList;
		}

		/**
		 * Empties the checked addresses and disables delete; rows show the cleared state when they
		 * are next bound.
		 */
		public void removeChkAddressAll(){
			chkList.clear();
			setting_btn_pen_delete.setEnabled(false);
		}
	}
}
