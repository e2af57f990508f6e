/*
 * Shows a single-choice list of pen pressure sensitivity levels, saves the picked level and asks
 * the pen service to apply it, then keeps or undoes the change when the service broadcasts its
 * result. The sensor type from ServiceBindingHelper selects either the plain or the FSC
 * preference/request pair, both when reading the starting level and when setting a new one.
 * mPreLevel holds the last confirmed level and is the rollback target. List rows run in reverse
 * order of level, so row = 4 - level. The result receiver is registered only between onResume and
 * onPause, so results that arrive while paused are not handled.
 */
package kr.dravevel.moleskinenote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class SettingForceFragment extends Fragment implements AdapterView.OnItemClickListener{

	public Tracker mTracker;

	ListView mListView;

	/**
	 * Last level the service confirmed, read at creation from the preference that matches the
	 * sensor type; a failed result writes it back to the preference and re-checks its row.
	 */
	private int mPreLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(SettingForceFragment.class.getSimpleName());

		if(ServiceBindingHelper.getPressSensorType() == 0) {
			mPreLevel = PrefHelper.getInstance(getActivity()).getForce();
		} else {
			mPreLevel = PrefHelper.getInstance(getActivity()).getForceFSC();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_force, container, false);
		init(v);
		return v;
	}

	private void init(View v) {

		String[] array = getResources().getStringArray(R.array.set_force_array);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_checklist, R.id.set_selectable_textView, array);
		mListView = (ListView)v.findViewById(R.id.force_list);
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Rows are ordered from highest to lowest level, so a stored level of 3 checks row 1 and
		// level 0 checks row 4.
		mListView.setItemChecked(4 - mPreLevel, true);
		mListView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows 0 to 4 map to levels 4 to 0, e.g. tapping row 1 sets level 3; any other position
		// throws.
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			this.setLevel(4 - position);
			break;
		default:
			throw new RuntimeException("Unknown Pen Sensitivity Levle: " + position);
		}
	}

	/**
	 * The preference is written before the request is sent, so it already holds the new value; the
	 * receiver restores mPreLevel if the service reports failure.
	 */
	private void setLevel(int level) {
		if(ServiceBindingHelper.getPressSensorType() ==0) {
			PrefHelper.getInstance(this.getActivity()).setForce(level);
			ServiceBindingHelper.reqSetupPenSensitivity((short)level);
		} else {
			PrefHelper.getInstance(this.getActivity()).setForceFSC(level);
			ServiceBindingHelper.reqSetupPenSensitivityFSC((short)level);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.sensitivity_result".equals(action)) {
				// A missing status extra counts as failure and triggers the rollback.
				boolean success = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
				if (success) {
					// The newly stored value becomes the rollback baseline, and a fresh pen status
					// is requested.
					mPreLevel = PrefHelper.getInstance(context).getForce();
					ServiceBindingHelper.reqPenStatus();
				} else {
					// rollback to prev value
					PrefHelper.getInstance(context).setForce(mPreLevel);
					// The list still shows the unconfirmed pick, so the previous level's row is
					// checked again.
					mListView.setItemChecked(4 - mPreLevel, true);
				}
			} else if("kr.dravevel.moleskinenote.broadcast.action.sensitivity_fsc_result".equals(action)) {
				boolean success = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
				if (success) {
					mPreLevel = PrefHelper.getInstance(context).getForceFSC();
					ServiceBindingHelper.reqPenStatus();
				} else {
					// rollback to prev value
					PrefHelper.getInstance(context).setForceFSC(mPreLevel);
					mListView.setItemChecked(4 - mPreLevel, true);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	    IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.sensitivity_result");
	    filter.addAction("kr.dravevel.moleskinenote.broadcast.action.sensitivity_fsc_result");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}
}
