/*
 * Shows the support settings screen, whose legal and policies entries each open their page in
 * setting_frame. Each tap replaces the frame's content with a new fragment using a slide animation
 * and adds the transaction to the back stack under "setting_support", so Back returns here.
 * Attaching sets the action bar up button to the back icon, and detaching restores the drawer
 * icon.
 */
package kr.dravevel.moleskinenote.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;

public class SettingSupportFragment extends Fragment {

	public Tracker mTracker;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

        FlurryAgent.logEvent(SettingSupportFragment.class.getSimpleName());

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
		View v = inflater.inflate(R.layout.view_setting_support, container, false);
		init(v);
		return v;
	}

	/**
	 * Both entries share one listener, which tells them apart by view id.
	 */
	private void init(View v) {
		v.findViewById(R.id.setting_legal).setOnClickListener(mClickListener);
		v.findViewById(R.id.setting_policies).setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int getID = v.getId();
			switch (getID) {
			case R.id.setting_legal:
				{
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					// The four animations are enter, exit, pop enter and pop exit, so the page
					// slides in from the bottom on open and slides out on Back.
					ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
					ft.replace(R.id.setting_frame, new SettingLegalFragment());
					// Naming the entry lets the back stack be popped by that name as well as by
					// Back.
					ft.addToBackStack("setting_support");
					ft.commitAllowingStateLoss();
				break;
				}
			case R.id.setting_policies:
				{
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.none, R.anim.none, R.anim.slide_out_bottom);
					ft.replace(R.id.setting_frame, new SettingPoliciesFragment());
					ft.addToBackStack("setting_support");
					ft.commitAllowingStateLoss();
					break;
				}
			}
		}
	};
}
