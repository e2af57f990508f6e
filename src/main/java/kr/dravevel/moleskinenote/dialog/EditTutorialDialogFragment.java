/*
 * Shows a three-page editing tutorial as a full-screen translucent dialog. GuidePagerAdapter
 * inflates one layout per page, and the indicator relays page changes to mPageChangedListener. On
 * the last page that listener shows the checkbox, hides the dots and relabels the bottom button as
 * the start-editing action. The button advances one page at a time; on the last page it saves the
 * "don't show again" choice when checked, then dismisses. When the fragment is destroyed, the
 * activity is notified if it implements OnGuideDlgDismissListener, otherwise the target fragment.
 */
package kr.dravevel.moleskinenote.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class EditTutorialDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG    = "edit_tutorial_dialog_fragment";
    /**
     * Sets the adapter's page count, the last-page index (PAGE_COUNT-1 = 2) used by the listener
     * and click handler, and the offscreen limit.
     */
    private static final int PAGE_COUNT = 3;

    private GuidePagerAdapter mAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private TextView mBottomTextView;
    private CheckBox mCheckbox;
    private ViewPager mViewPager;

    /**
     * Attached through the indicator, which relays the pager's page changes. Page 0 is not
     * reported as selected when the dialog opens, so its starting state comes from the layout.
     */
    private ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // On the last page the checkbox appears and the button reads the start-editing text;
            // INVISIBLE keeps the dots' space so nothing moves.
            if (i == PAGE_COUNT-1) {
                mCheckbox.setVisibility(View.VISIBLE);
                mCirclePageIndicator.setVisibility(View.INVISIBLE);
                mBottomTextView.setText(R.string.edit_dlg_guide_edit_start);
            } else {
                mCheckbox.setVisibility(View.INVISIBLE);
                mCirclePageIndicator.setVisibility(View.VISIBLE);
                mBottomTextView.setText(R.string.next);
            }
        }
        @Override
        public void onPageScrolled(int i, float f, int i2) {}
        @Override
        public void onPageScrollStateChanged(int i) {}
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_edit_tutorial_edit, container, false);

        ViewPager vp = (ViewPager) v.findViewById(R.id.viewpager);
        mAdapter = new GuidePagerAdapter();
        // The adapter has to be set before setViewPager, because CirclePageIndicator refuses a
        // pager that has no adapter.
        vp.setAdapter(mAdapter);

        mCirclePageIndicator = (CirclePageIndicator) v.findViewById(R.id.vp_indicator);
        mCirclePageIndicator.setViewPager(vp);
        mCirclePageIndicator.setOnPageChangeListener(mPageChangedListener);
        // Light dots mark the other pages and a darker fill marks the current one; snap moves the
        // fill only when a page is selected.
        mCirclePageIndicator.setPageColor(Color.parseColor("#CCCCCC"));
        mCirclePageIndicator.setFillColor(Color.parseColor("#666666"));
        mCirclePageIndicator.setStrokeWidth(0f);
        mCirclePageIndicator.setSnap(true);

        mBottomTextView = (TextView) v.findViewById(R.id.bottom_view);
        mBottomTextView.setOnClickListener(this);
        mCheckbox = (CheckBox)v.findViewById(R.id.cb_never);
        mViewPager = vp;
        // With the limit equal to the page count, all three pages stay built while the user
        // swipes.
        mViewPager.setOffscreenPageLimit(PAGE_COUNT);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_view :
                onBottomViewClick();
                break;
        }
    }

    /**
     * Pages 0 and 1 scroll to the next page (0 goes to 1, 1 goes to 2). Page 2 turns the guide off
     * if the checkbox is visible and checked, then dismisses with state loss so a late tap after
     * the state is saved does not throw.
     */
    private void onBottomViewClick() {
        final int currPosition = mViewPager.getCurrentItem();

        if (currPosition == PAGE_COUNT-1) {
            if(mCheckbox.getVisibility()==View.VISIBLE) {
                if(mCheckbox.isChecked()==true){
                    PrefHelper.getInstance(getActivity()).setShowEditGuide(false);
                }
            }

            dismissAllowingStateLoss();
        } else {
            mViewPager.setCurrentItem(currPosition + 1, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifying here covers every close path, including back and the host being torn down.
        notifyDismiss();
    }

    /**
     * The activity wins over the target fragment; if neither implements the interface, the call is
     * skipped.
     */
    private void notifyDismiss() {
        OnGuideDlgDismissListener listener = null;
        if (getActivity() instanceof OnGuideDlgDismissListener) {
            listener = (OnGuideDlgDismissListener)getActivity();
        } else if (getTargetFragment() instanceof OnGuideDlgDismissListener) {
            listener = (OnGuideDlgDismissListener)getTargetFragment();
        }

        if (listener != null) {
            listener.onGuideDlgDismiss();
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions 0 to 2 pick a page layout; anything else throws.
            int resId = 0;

            if (position == 0) {
                resId = R.layout.item_edit_tutorial_01;
            } else if (position == 1) {
                resId = R.layout.item_edit_tutorial_02;
            } else if (position == 2) {
                resId = R.layout.item_edit_tutorial_03;
            } else {
                throw new IndexOutOfBoundsException("Unkown Archive guide page position: " + position);
            }
            // Inflated unattached and then added by hand, since the PagerAdapter contract makes
            // the adapter responsible for inserting the page.
            final View v = LayoutInflater.from(getActivity()).inflate(resId, container, false);
            container.addView(v);

            return v;
        }
    }

    public interface OnGuideDlgDismissListener {
        public void onGuideDlgDismiss();
    }
}
