/*
 * ListFragment that builds its usual view and then puts an IndexableListView in place of the
 * standard list, so the fragment's list handling runs on the indexable widget.
 */
package kr.dravevel.moleskinenote.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.woozzu.android.widget.IndexableListView;

public class IndexableListFragment extends ListFragment {

	// Replaces the default list view with an IndexableListView at the same position.
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    View rootView = super.onCreateView( inflater, container, savedInstanceState);
	    
	    View listView = rootView.findViewById( android.R.id.list);
	    ViewGroup parent = (ViewGroup)listView.getParent();

	    int index = parent.indexOfChild( listView);
	    parent.removeView(listView);

	    IndexableListView indexableLV = new IndexableListView(getActivity());
	    // The id must stay android.R.id.list because ListFragment finds its list by that id.
	    indexableLV.setId( android.R.id.list);

	    // Reusing the old child index and layout params keeps the new list in the same place in
	    // the layout.
	    parent.addView(indexableLV, index, listView.getLayoutParams());
	    
	    return rootView;
	}
}
