/*
 * Shows a five-page app-editing tutorial as a full-screen translucent dialog: GuidePagerAdapter
 * builds one layout per page, and the indicator relays page changes to mPageChangedListener, which
 * swaps the bottom button text and the checkbox and indicator visibility for the last page. The
 * bottom button steps forward one page at a time; on the last page it stores the "don't show
 * again" choice when checked, then dismisses. The adapter and the listener share mOCRImage, which
 * the adapter fills when it builds page index 2 and the listener may change later. When the
 * fragment is destroyed, one OnGuideDlgDismissListener is told: the activity if it implements it,
 * otherwise the target fragment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class EditAppTutorialDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG    = "edit_app_tutorial_dialog_fragment";
    /**
     * Sets the adapter's page count, the last-page index (PAGE_COUNT-1 = 4) checked by the
     * listener and click handler, and the offscreen page limit.
     */
    private static final int PAGE_COUNT = 5;

    private GuidePagerAdapter mAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private TextView mBottomTextView;
    private CheckBox mCheckbox;
    /**
     * Stays null until the adapter builds page index 2, so readers must check it.
     */
    private ImageView mOCRImage;
    private ViewPager mViewPager;

    /**
     * Attached through the indicator in onCreateView, which relays the pager's page changes here.
     * The pager does not report the first page (index 0) as selected when the dialog opens, so
     * page 0 keeps whatever state the layout gives it.
     */
    private ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // On the last page the checkbox appears and the button reads "close"; INVISIBLE hides
            // the dots but keeps their space, so the layout does not shift.
            if (i == PAGE_COUNT-1) {
                mCheckbox.setVisibility(View.VISIBLE);
                mCirclePageIndicator.setVisibility(View.INVISIBLE);
                mBottomTextView.setText(R.string.close);
            } else {
                mCheckbox.setVisibility(View.INVISIBLE);
                mCirclePageIndicator.setVisibility(View.VISIBLE);
                mBottomTextView.setText(R.string.next);
            }
            
            // Non-OCR users see a different image on the third page
            if(i==2) {
                // Runs each time index 2 is selected by a user who is not an OCR user, replacing
                // the image in that page's layout; the null check covers the page not having been
                // built yet.
                if(!PrefHelper.getInstance(getActivity()).getOCRUser()){
                    if(mOCRImage!=null)
                        mOCRImage.setImageResource(R.drawable.app_notify_03_mg);
                }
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
        // A full-screen translucent theme with no title bar lets the tutorial cover the screen
        // over the content behind it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_edit_tutorial_app, container, false);

        ViewPager vp = (ViewPager) v.findViewById(R.id.viewpager);
        mAdapter = new GuidePagerAdapter();
        // The adapter must be on the pager before the indicator is bound to it, since
        // CirclePageIndicator.setViewPager rejects a pager that has no adapter.
        vp.setAdapter(mAdapter);

        mCirclePageIndicator = (CirclePageIndicator) v.findViewById(R.id.vp_indicator);
        mCirclePageIndicator.setViewPager(vp);
        mCirclePageIndicator.setOnPageChangeListener(mPageChangedListener);
        // Grey dots for unselected pages and a darker fill for the current one; with snap on, the
        // fill jumps when the page changes rather than tracking the swipe.
        mCirclePageIndicator.setPageColor(Color.parseColor("#CCCCCC"));
        mCirclePageIndicator.setFillColor(Color.parseColor("#666666"));
        mCirclePageIndicator.setStrokeWidth(0f);
        mCirclePageIndicator.setSnap(true);

        mBottomTextView = (TextView) v.findViewById(R.id.bottom_view);
        mBottomTextView.setOnClickListener(this);
        mCheckbox = (CheckBox)v.findViewById(R.id.cb_never);
        mViewPager = vp;
        // A limit equal to the page count keeps every page built, so pages are not destroyed and
        // rebuilt while swiping, and the page-2 view held in mOCRImage stays attached.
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
     * On pages 0 to 3 the button scrolls to the next page (for example 1 goes to 2). On page 4 it
     * saves the preference only if the checkbox is both visible and checked, then closes.
     * Dismissing with state loss avoids an exception if the host has already saved its state.
     */
    private void onBottomViewClick() {
        final int currPosition = mViewPager.getCurrentItem();

        if (currPosition == PAGE_COUNT-1) {
            if(mCheckbox.getVisibility()==View.VISIBLE) {
                if(mCheckbox.isChecked()==true){
                    PrefHelper.getInstance(getActivity()).setShowEditAppGuide(false);
                }
            }

            dismissAllowingStateLoss();
        } else {
            mViewPager.setCurrentItem(currPosition + 1, true);
        }
    }

    /**
     * Notifying from onDestroy means the listener hears about every way the fragment ends,
     * including the back key and the host being destroyed, not just the button.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyDismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save state
    }

    /**
     * The activity takes priority; if neither the activity nor the target fragment implements the
     * interface, nothing is notified.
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
            // Each page is keyed by its own root view, which is exactly what instantiateItem
            // returns.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Maps positions 0 to 4 to their page layouts; any other position throws.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int resId = 0;

            if (position == 0) {
                resId = R.layout.item_edit_tutorial_app_01;
            } else if (position == 1) {
                resId = R.layout.item_edit_tutorial_app_02;
            } else if (position == 2) {
                resId = R.layout.item_edit_tutorial_app_03;
            } else if (position == 3) {
                resId = R.layout.item_edit_tutorial_app_04;
            } else if (position == 4) {
                resId = R.layout.item_edit_tutorial_app_05;
            } else {
                throw new IndexOutOfBoundsException("Unkown Archive guide page position: " + position);
            }
            // Inflating without attaching and then calling addView is the pattern PagerAdapter
            // needs: the adapter itself puts the page into the container.
            final View v = LayoutInflater.from(container.getContext()).inflate(resId, container, false);
            container.addView(v);
            
            // Keeps the page-2 image so the page listener can change it later.
            if(position==2) {
                mOCRImage = (ImageView)v.findViewById(R.id.tutorial_app_img03);
            }

            return v;
        }
    }

    public interface OnGuideDlgDismissListener {
        public void onGuideDlgDismiss();
    }
}
