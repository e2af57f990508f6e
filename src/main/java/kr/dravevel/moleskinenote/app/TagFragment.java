/*
 * Hosts a tag list fragment under a search box and turns what the user types into tag searches on
 * it. Typing schedules a search 500 ms after the last change, the keyboard search action runs one
 * at once, and the delete button clears the box, which in turn triggers a search with no filter.
 * The current filter lives in mCurFilter, which the one shared Runnable reads when it finally
 * runs, so only the latest text is searched.
 */
package kr.dravevel.moleskinenote.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.fragment.TagListFragment;

public class TagFragment extends Fragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener{

	/**
	 * Created once in onCreate and placed into the container in onActivityCreated; all searches
	 * are sent to it.
	 */
	TagListFragment mTagListFragment = null;
	
	private EditText mSearchView;
	
	private Handler          mHandler;
    /**
     * Current search text, or null when the box is empty; read by mSearchDelayRunnable at run
     * time, not when it is posted.
     */
    private String           mCurFilter                 = null;	
	
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if( mTagListFragment == null ) {
            mTagListFragment = new TagListFragment();
        }
        mHandler = new Handler();
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View v = inflater.inflate( R.layout.fragment_tag_list, container, false );

        mSearchView = (EditText) v.findViewById( R.id.taglist_keyWord );
        mSearchView.addTextChangedListener( this );
        mSearchView.setOnEditorActionListener( this );
        v.findViewById( R.id.btn_taglist_del ).setOnClickListener( this );
        return v;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // Uses the parent fragment manager, not a child one, to put the list into
        // R.id.fragment_container.
        getFragmentManager().beginTransaction().replace( R.id.fragment_container, mTagListFragment ).commitAllowingStateLoss();
    }
    
    @Override
	public void onClick( View view ) {
		switch( view.getId() ) {
		case R.id.btn_taglist_del:
			// Setting empty text fires onTextChanged, so clearing also schedules a search with a
			// null filter.
			mSearchView.setText( "" );
			break;
		default:
			break;
		}
	}

    @Override
    public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
        boolean handled = false;
        // Only the search action is consumed; returning false for others leaves them to default
        // handling.
        if( actionId == EditorInfo.IME_ACTION_SEARCH ) {
            queryKeyword( v.getText().toString(), true );
            handled = true;
        }
        return handled;
    }
    

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
	    queryKeyword( s.toString(), false );
	}

	@Override
	public void afterTextChanged( Editable s ) {
	}

    /**
     * One instance is reused so removeCallbacks in queryKeyword can cancel a pending search.
     */
    private Runnable mSearchDelayRunnable = new Runnable() {
        public void run() {
            mTagListFragment.searchTag( mCurFilter );
        }
    };
    
    private void queryKeyword( String keyword, boolean instant) {
        // Cancelling first keeps at most one search pending; each keystroke restarts the wait, so
        // typing "a", "ab", "abc" quickly searches only "abc".
        mHandler.removeCallbacks( mSearchDelayRunnable );

        String newFilter = !TextUtils.isEmpty(keyword) ? keyword : null;
        // Don't do anything if the filter hasn't actually changed.
        if( mCurFilter != null || newFilter != null ) {
            if( instant ) {
                mCurFilter = newFilter;
                mHandler.post( mSearchDelayRunnable );
            } else {
                // A typed change runs only when the filter differs; going from "ab" to empty also
                // counts, since "ab" does not equal null.
                if( mCurFilter == null || !mCurFilter.equals( newFilter ) ) {
                    mCurFilter = newFilter;
                    mHandler.postDelayed( mSearchDelayRunnable, 500 );
                }
            }
        }
        return;
    }
	
}
