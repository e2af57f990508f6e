/*
 * Replaces the list view that ListFragment builds with a PinnedHeaderListView at the same child
 * index and with the same android.R.id.list id. ListFragment code that finds its list by that id
 * then works with the pinned-header list.
 */
package kr.dravevel.moleskinenote.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.listviewfilter.PinnedHeaderListView;

public class PinnedHeaderListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		View oldList = v.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup)oldList.getParent();
		int index = parent.indexOfChild(oldList);
		parent.removeView(oldList);

		PinnedHeaderListView pinnedListView = new PinnedHeaderListView(getActivity());
		pinnedListView.setId(android.R.id.list);
		pinnedListView.setDrawSelectorOnTop(false);
		parent.addView(pinnedListView, index, new FrameLayout.LayoutParams(
		        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
		        android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		return v;
	}

}
