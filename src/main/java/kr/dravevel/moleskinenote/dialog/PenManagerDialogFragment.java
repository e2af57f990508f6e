/*
 * A five-page swipeable guide for the pen manager, with a circle indicator under the pager.
 * GuidePagerAdapter inflates one layout per page, and play fills each page's title from formatted
 * string resources. The bottom button and the "don't show again" checkbox appear only on the last
 * page, where the button saves the checkbox choice and dismisses the dialog. The page change
 * listener keeps that visibility in step with the current page. On destroy, the host activity or
 * target fragment is notified through OnGuideDlgDismissListener.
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
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class PenManagerDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "penmanager_dialog_fragment";
	private static final int PAGE_COUNT = 5;
	int mPrevPosition = -1;
	private ImageView mBgBlurredView;
	private TextView mBottomTextView;
	private CheckBox mBottomCheckbox;
	private ViewPager mViewPager;
	private GuidePagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Translucent_DialogStyle_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_penmanager_guide, container, false);
        mBgBlurredView = (ImageView) v.findViewById(R.id.bg_blurred);
        ViewPager vp = (ViewPager) v.findViewById(R.id.viewpager);
        mAdapter = new GuidePagerAdapter();
        vp.setAdapter(mAdapter);

        CirclePageIndicator cpi = (CirclePageIndicator) v.findViewById(R.id.vp_indicator);
        cpi.setViewPager(vp);
        // setViewPager makes the indicator the pager's page change listener. The dialog's own
        // listener is therefore registered on the indicator, which forwards page events to it.
        cpi.setOnPageChangeListener(mPageChangedListener);
        cpi.setPageColor(Color.parseColor(""));
        cpi.setFillColor(Color.parseColor(""));
        cpi.setStrokeWidth(0);
        // With snap on, the filled circle jumps to a page when it is selected instead of sliding
        // along during the swipe.
        cpi.setSnap(true);

        mBottomTextView = (TextView) v.findViewById(R.id.bottom_view);
        mBottomTextView.setOnClickListener(this);
        mBottomCheckbox = (CheckBox) v.findViewById(R.id.cb_never);
        mViewPager = vp;
        // A limit of 5 keeps all five pages alive once created, so pages are not destroyed and
        // reinflated while swiping.
        mViewPager.setOffscreenPageLimit(5);
    	return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getActivity().getWindow();
		View decorView = window.getDecorView();
		View content = decorView.findViewById(android.R.id.content);
		mBgBlurredView.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_view:
			onBottomViewClick();
			break;
		default :
			break;
		}

	}

	private void onBottomViewClick() {
		// Position 4 is the last page (PAGE_COUNT - 1). On that page the button saves the checkbox
		// choice and closes the dialog. On any earlier page it scrolls to the next one, for
		// example from page 2 to page 3.
		int currPosition = mViewPager.getCurrentItem();
		if (currPosition == 4) {
			// The visibility test matches what the page listener shows, so a tick counts only
			// while the box is on screen.
			if (mBottomCheckbox.getVisibility() == View.VISIBLE
					&& mBottomCheckbox.isChecked()) {
				PrefHelper.getInstance(getActivity()).setShowPenManagerGuide(false);
			}
			dismissAllowingStateLoss();
		} else {
			mViewPager.setCurrentItem(currPosition + 1, true);
		}

	}

	private ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			if (position == 4) {
				mBottomCheckbox.setVisibility(View.VISIBLE);
				mBottomTextView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the bottom area's size fixed while moving
				// between pages.
				mBottomCheckbox.setVisibility(View.INVISIBLE);
				mBottomTextView.setVisibility(View.INVISIBLE);
			}
			// This re-applies the title text to the pager child at this index when one exists.
			// play only sets text, so repeating it changes nothing else.
			View v = mViewPager.getChildAt(position);

			if (v != null) {
				play(v, position);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This runs on every destruction of the fragment, so the listener also hears about back
		// presses, not only the last-page button.
		notifyDismiss();
	}

	public interface OnGuideDlgDismissListener {
		public void onGuideDlgDismiss();
	}

	private void notifyDismiss() {

		OnGuideDlgDismissListener listener = null;
		// The activity is preferred over the target fragment. If neither implements the interface,
		// no one is told.
		if (getActivity() instanceof OnGuideDlgDismissListener) {
			listener = (OnGuideDlgDismissListener) getActivity();
		} else if (getTargetFragment() instanceof OnGuideDlgDismissListener) {
			listener = (OnGuideDlgDismissListener) getTargetFragment();
		}

		if ( listener != null )
			listener.onGuideDlgDismiss();
	}

	/**
	 * Pages are plain views. instantiateItem adds the inflated view to the container and returns
	 * it as the key, isViewFromObject compares by identity, and destroyItem removes that same
	 * view.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int resId;
			if (position == 0) {
				resId = R.layout.item_guide_penmanager_01;
			} else if (position == 1) {
				resId = R.layout.item_guide_penmanager_02;
			} else if (position == 2) {
				resId = R.layout.item_guide_penmanager_03;
			}else if (position == 3) {
				resId = R.layout.item_guide_penmanager_04;
			}else if (position == 4) {
				resId = R.layout.item_guide_penmanager_05;
			} else {
				// Only positions 0 to 4 have layouts, and getCount keeps the pager inside that
				// range.
				throw new IndexOutOfBoundsException("Unkown Archive guide page position: " + position);
			}
			View v = LayoutInflater.from(container.getContext()).inflate(resId, container, false);
			// The title is filled before the view is attached, so each page has its text from the
			// moment it appears.
			play(v, position);
			container.addView(v);
			return v;
		}
	}

	/**
	 * Sets tv_title for a page. Pages 0 to 2 pass other string resources into their format strings
	 * as arguments, and a position outside 0 to 4 leaves the title empty.
	 */
	private void play(View v, int position) {
		TextView textView = (TextView) v.findViewById(R.id.tv_title);

		String text = "";
		switch (position) {
		case 0 :
			text = getString(R.string.guide_penmanager_text_01, getString(R.string.set_pen_manager), getString(R.string.set_pen_list));
			break;
		case 1 :
			text = getString(R.string.guide_penmanager_text_02, getString(R.string.guide_penmanager_text_02_1));
			break;
		case 2 :
			text = getString(R.string.guide_penmanager_text_03, getString(R.string.set_pen_manager));
			break;
		case 3 :
			text = getString(R.string.guide_penmanager_text_04);
			break;
		case 4 :
			text = getString(R.string.guide_penmanager_text_05);
			break;
		}


		textView.setText(text);
	}
}
