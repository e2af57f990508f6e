/*
 * Lets the user choose one of three share background options from a single-choice list. Selecting
 * one stores its position through PrefHelper and logs a Setting_Change analytics event. Titles and
 * descriptions are parallel lists indexed by position: ArrayAdapter fills the title, and the
 * getView override fills the matching description. Attaching sets the action bar up button to the
 * back icon, and detaching restores the drawer icon.
 */
package kr.dravevel.moleskinenote.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class SettingShareFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ArrayList<String> titles;
	private ArrayList<String> descriptions;
	private ListView mListView;

	public Tracker mTracker;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
        FlurryAgent.logEvent(SettingShareFragment.class.getSimpleName());
		((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.btn_back_down);
	}

	@Override
	public void onDetach(){
		super.onDetach();
		((BaseActivity)getActivity()).setActionBarUpButton(R.drawable.ic_navigation_drawer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_share, container, false);
		init(v);
		return v;
	}

	private void init(View v) {
		titles = new ArrayList<String>();
		titles.add(getResources().getString(R.string.set_share_option_bg));
		titles.add(getResources().getString(R.string.set_share_option_bg_white));
		titles.add(getResources().getString(R.string.set_share_option_bg_transparent));

		descriptions = new ArrayList<String>();
		descriptions.add(getResources().getString(R.string.set_share_description_option_bg));
		descriptions.add(getResources().getString(R.string.set_share_description_option_bg_white));
		descriptions.add(getResources().getString(R.string.set_share_description_option_bg_transparent));

		// ArrayAdapter writes each title into set_selectable_textView, and getView adds the
		// description at the same position. titles and descriptions must therefore keep the same
		// length and order.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
				getActivity(),
				R.layout.item_checklist_share,
				R.id.set_selectable_textView,
				titles)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				TextView text2 = (TextView) view.findViewById(R.id.set_selectable_textView_description);
				text2.setText(descriptions.get(position));

				return view;
			}
		};

		mListView = (ListView) v.findViewById(R.id.share_option_list);
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The stored option is used directly as the list position, so it is expected to be 0, 1 or
		// 2. setItemChecked restores that row's checked state.
		int option = PrefHelper.getInstance(getActivity()).getShareBGOption();
		mListView.setItemChecked(option, true);

		mListView.setOnItemClickListener(this);
	}

	/**
	 * The clicked position becomes the saved option and also selects the analytics action. The
	 * label is the connected device when a pen is connected, or empty otherwise. For example,
	 * position 1 with no pen connected logs {"ShareOption_White": ""}. A position outside 0 to 2
	 * would log an empty action key.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		mListView.setItemChecked(position, true);
		PrefHelper.getInstance(getActivity()).setShareBGOption(position);


		String label = "";
		String action = "";
		if(ServiceBindingHelper.isDeviceConnected()){
			label += ServiceBindingHelper.getConnectedDevice();
		}
		if(position == 0){
			action = "ShareOption_Note";
		}else if(position == 1){
			action = "ShareOption_White";
		}else if(position == 2){
			action = "ShareOption_Transparent";
		}


		Map<String, String> eventparams = new HashMap<String, String>();
		eventparams.put(action, label);
		FlurryAgent.logEvent("Setting_Change", eventparams);
	}
}
