/*
 * Hosts two child fragments, a page carousel and a notebook archive, inside a
 * SlidingUpPanelLayout, and keeps the panel locked against dragging except while code expands or
 * collapses it. The children are created in onCreate, placed in their frames in onActivityCreated,
 * and handed a SlidingUpPanelDelegator when they implement ISlidingLayoutChild so they can reach
 * the panel. Sliding is enabled just before each expand or collapse done in code and disabled
 * again in the expanded and collapsed callbacks. A switch broadcast collapses an expanded panel,
 * and the back key, through BaseActivity's listener list, expands a collapsed one.
 */
package kr.dravevel.moleskinenote.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;
import kr.dravevel.sdk.util.NLog;

public class MyLibraryFragment extends Fragment implements BaseActivity.OnBackPressedListener{

    private SlidingUpPanelLayout mSlidingPanel;

    private PageCarouselFragment mNoteListFragment = null;
    private NotebookArchivesFragment mArchiveFragment = null;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        NLog.d("MyLibrary onAttatch");

        // Registers for back presses; if the host is not a BaseActivity the cast failure is only
        // printed, and the fragment runs without back handling.
        try {
            BaseActivity ba = (BaseActivity) activity;
            ba.addOnBackPressedListener(this);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDetach() {
        // Mirrors onAttach so the activity holds no listener for a detached fragment.
        try {
            BaseActivity ba = (BaseActivity) getActivity();
            ba.removeOnBackPressedListener(this);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NLog.d("MyLibrary onCreate");

        // Created once per fragment instance, so the same objects are used by the transaction and
        // by the delegator setup in onActivityCreated.
        mNoteListFragment = new PageCarouselFragment();
        mArchiveFragment = new NotebookArchivesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        NLog.d("MyLibrary onCreateView");


        View v = inflater.inflate(R.layout.fragment_mylibrary, container, false);

        mSlidingPanel = (SlidingUpPanelLayout) v.findViewById( R.id.sliding_panel );
        View dragView = v.findViewById( R.id.carousel_drag_view );
        mSlidingPanel.setDragView( dragView );
        mSlidingPanel.setOverlayed(true);
        mSlidingPanel.setEnableDragViewTouchEvents( true );
        // Starts locked so the user cannot drag it; expandPanel, doBackPressed and the switch
        // receiver unlock it before moving it.
        mSlidingPanel.setSlidingEnabled( false );

        mSlidingPanel.setPanelSlideListener( new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The action bar hides while the offset is below one half and shows from one half
                // up, e.g. 0.3 hides it and 0.7 shows it; the isShowing checks avoid repeated
                // calls on every slide frame.
                if ( slideOffset < 0.5f ) {
                    if ( getActivity().getActionBar().isShowing() ) getActivity().getActionBar().hide();
                } else {
                    if ( !getActivity().getActionBar().isShowing() ) getActivity().getActionBar().show();
                }
            }

            @Override
            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                // Relocks once the motion completes, undoing the unlock done before the expand or
                // collapse.
                mSlidingPanel.setSlidingEnabled( false );
                mSlidingPanel.setEnableDragViewTouchEvents( false );
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mSlidingPanel.setSlidingEnabled( false );
                mSlidingPanel.setEnableDragViewTouchEvents( false );
            }

            @Override
            public void onPanelAnchored(View panel) {

            }
        } );

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NLog.d("MyLibrary onActivityCreated");


        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.replace( R.id.archive_contents_frame, mArchiveFragment );
        ft.replace( R.id.notebook_contents_frame, mNoteListFragment );
        // commitAllowingStateLoss commits even after the activity has saved its state, at the cost
        // of the change being lost if that state is restored.
        ft.commitAllowingStateLoss();

        // Each delegator reads mSlidingPanel at call time, so children always get the panel from
        // the current view.
        if (mNoteListFragment instanceof ISlidingLayoutChild) {
            ((ISlidingLayoutChild) mNoteListFragment).setSlidingUpPanelDelegator(new SlidingUpPanelDelegator());
        }
        if (mArchiveFragment instanceof ISlidingLayoutChild) {
            ((ISlidingLayoutChild) mArchiveFragment).setSlidingUpPanelDelegator(new SlidingUpPanelDelegator());
        }
    }

    public boolean isPanelExpanded(){
        boolean result;

        // With no view yet, the panel is reported as expanded.
        if(mSlidingPanel ==null){
            result = true;
            NLog.d(getClass().getSimpleName() + " / expandPanel : myLibrary mSlidingPanel==null");
        }else{
            result = mSlidingPanel.isPanelExpanded();
        }

        return result;
    }

    public void expandPanel(){
        if(mSlidingPanel!=null) {
            if (!mSlidingPanel.isPanelExpanded()) {
                // Sliding must be unlocked first because the panel stays locked between moves;
                // onPanelExpanded locks it again.
                mSlidingPanel.setSlidingEnabled(true);
                mSlidingPanel.expandPanel();
            }
        }else{
            NLog.d(getClass().getSimpleName() + " / expandPanel : myLibrary mSlidingPanel==null");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        NLog.d("MyLibrary onStart");

        // Registered only while the fragment is started, paired with the unregister in onStop.
        IntentFilter filter = new IntentFilter( "kr.dravevel.moleskinenote.broadcast.action.switch_mylibrary" );
        getActivity().registerReceiver( mReceiverSwitchFragment, filter );
    }

    @Override
    public void onStop() {
        super.onStop();

        NLog.d("MyLibrary onStop");

        getActivity().unregisterReceiver( mReceiverSwitchFragment );
    }

    private BroadcastReceiver mReceiverSwitchFragment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ( "kr.dravevel.moleskinenote.broadcast.action.switch_mylibrary".equals( action ) ) {

                Log.i("test","Switch Fragment!!");
                NLog.d( "mReceiverSwitchFragment : myLibrary mSlidingPanel != null" +(mSlidingPanel != null));

                // Acts only on an expanded panel; after collapsing it hides the panel while the
                // archive is in edit mode and shows it otherwise.
                if( mSlidingPanel.isPanelExpanded() ) {
                    mSlidingPanel.setSlidingEnabled( true );
                    mSlidingPanel.collapsePanel();

                    if ( mArchiveFragment.getEditMode() ){
                        mSlidingPanel.hidePanel();
                    } else {
                        mSlidingPanel.showPanel();
                    }
                }
            }
        }
    };

    public interface ISlidingLayoutChild {
        void setSlidingUpPanelDelegator(SlidingUpPanelDelegator delegator);
    }

    /**
     * A non-static inner class, so it reads the enclosing fragment's current mSlidingPanel on each
     * call.
     */
    public class SlidingUpPanelDelegator {
        public SlidingUpPanelLayout getSlidingUpPanel() {
            return mSlidingPanel;
        }
    }

    @Override
    public boolean doBackPressed() {
        NLog.d( "doBackPRessed : myLibrary mSlidingPanel != null" + (mSlidingPanel != null));

        // Returns false, meaning the back press is not consumed, when the fragment is not resumed,
        // its panel is already expanded, or it is not visible to the user.
        if ( !isResumed() || mSlidingPanel.isPanelExpanded() )
            return false;

        if ( ! getUserVisibleHint() )
            return false;

        mSlidingPanel.setSlidingEnabled( true );
        // The return value of expandPanel becomes the handled flag reported to the activity.
        return mSlidingPanel.expandPanel();
    }
}
