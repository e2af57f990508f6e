/*
 * Offers four pen auto-power-off values (10, 20, 40 or 60) as a single-choice list, stores the
 * pick in PrefHelper and sends it to the pen through ServiceBindingHelper. The pen's answer
 * arrives as an auto_shutdown_time_result broadcast. On success the stored value becomes the
 * confirmed mPreTime and the pen status is requested; on failure the preference and the checked
 * row roll back to mPreTime. The receiver is registered only between onResume and onPause.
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

public class SettingAutoOffFragment extends Fragment implements AdapterView.OnItemClickListener{

	ListView mListView;
	public Tracker mTracker;

	/**
	 * Last value the pen accepted, or the loaded one. It is read in onCreate before init checks
	 * its row, and it is the rollback target when the pen reports failure.
	 */
	private int mPreTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(SettingAutoOffFragment.class.getSimpleName());

		mPreTime = PrefHelper.getInstance(getActivity()).getAutoPowerOff();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_auto_off, container, false);
		init(v);
		return v;
	}
	private void init(View v) {
		String[] array = getResources().getStringArray(R.array.set_pen_auto_off_array);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(),R.layout.item_checklist,R.id.set_selectable_textView, array);
		mListView = (ListView)v.findViewById(R.id.autooff_list);
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setItem( mPreTime );
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions 0–3 map to 10, 20, 40 and 60 and any other position throws, so the string
		// array's order and length have to match these cases.
		switch( position ){
			case 0:
				setTime(10);
				break;
			case 1:
				setTime(20);
				break;
			case 2:
				setTime(40);
				break;
			case 3:
				setTime(60);
				break;
			default:
				throw new RuntimeException("Unknown Auto Power off Time: " + position);
		}
	}

	private void setTime( int time ) {
		// The preference is written before the pen confirms; the receiver writes mPreTime back if
		// the pen reports failure.
		PrefHelper.getInstance(getActivity()).setAutoPowerOff(time);
		ServiceBindingHelper.reqSetupPenAutoShutdownTime((short)time);
	}

	private void setItem( int time ) {
		switch( time ) {
			case 10:
				mListView.setItemChecked(0, true);
				break;
			case 20:
				mListView.setItemChecked(1, true);
				break;
			case 40:
				mListView.setItemChecked(2, true);
				break;
			case 60:
				mListView.setItemChecked(3, true);
				break;
			// An unrecognised stored value, for example 0 or 30, falls back to 20: row 1 is
			// checked, mPreTime becomes 20, and 20 is saved and sent to the pen.
			default:
				mListView.setItemChecked(1, true);
				mPreTime = 20;
				setTime(20);
				break;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();


			if("kr.dravevel.moleskinenote.broadcast.action.auto_shutdown_time_result".equals(action)){
				boolean success = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
				// Example: mPreTime is 20 and the user picks 60. Success makes 60 the new
				// mPreTime; failure writes 20 back and rechecks row 1.
				if( success ) {
					mPreTime = PrefHelper.getInstance(context).getAutoPowerOff();
					ServiceBindingHelper.reqPenStatus();
				} else {
					PrefHelper.getInstance(context).setAutoPowerOff(mPreTime);
					setItem(mPreTime);
				}
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.auto_shutdown_time_result");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(mReceiver);
	}
}
