/*
 * Shows a full-screen, four-page Google Drive guide over a blurred snapshot of the activity behind
 * it. A ViewPager with a circle indicator holds the pages, and play starts each page's staggered
 * entrance animations whenever that page is built or selected. The bottom text button moves
 * forward one page. On the last page it becomes a close button that can also turn off the guide
 * preference through PrefHelper. On destroy, the activity or else the target fragment is told
 * through OnGuideDlgDismissListener.
 */
package kr.dravevel.moleskinenote.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class SyncToGoogleDriveDialogFragment extends DialogFragment implements View.OnClickListener {
	public static final String TAG = "sync_to_google_drive_dialog_fragment";

	/**
	 * Implemented by the activity or target fragment that wants to know when the guide has gone;
	 * the activity is checked first.
	 */
	public static interface OnGuideDlgDismissListener {
		public void onGuideDlgDismiss();
	}

	private static final int PAGE_COUNT = 4;
	private GuidePagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ImageView mBgBlurredView;
	private TextView mBottomTextView;
	private CheckBox mBottomCheckbox;
	/**
	 * Set through setIsOwner; when true, the last page never shows the checkbox, so closing cannot
	 * change the preference.
	 */
	private boolean mIsOwnerMain = false;
	int mPrevPosition = -1;
	public void setIsOwner(){ mIsOwnerMain = true;}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen translucent theme without a title bar for the guide window.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// create view
		View v = inflater.inflate(R.layout.dialog_gd_guide, container, false);
		mBgBlurredView = (ImageView) v.findViewById(R.id.bg_blurred);

		// set pager adapter
		ViewPager vp = (ViewPager) v.findViewById(R.id.viewpager);
		mAdapter = new GuidePagerAdapter();
		vp.setAdapter(mAdapter);

		// set page indicator
		CirclePageIndicator cpi = (CirclePageIndicator) v
				.findViewById(R.id.vp_indicator);
		cpi.setViewPager(vp);
		// Page changes arrive through the indicator, which passes on events from the pager it is
		// bound to.
		cpi.setOnPageChangeListener(mPageChangedListener);
		cpi.setPageColor(Color.parseColor("#4B4B4A"));
		cpi.setFillColor(Color.parseColor("#FFFFFF"));
		cpi.setStrokeWidth(0.f);
		cpi.setSnap(true);

		// set bottom view
		mBottomTextView = (TextView) v.findViewById(R.id.bottom_view);
		mBottomTextView.setOnClickListener(this);

		mBottomCheckbox = (CheckBox) v.findViewById(R.id.cb_never);
		// fields
		mViewPager = vp;
		// A limit of PAGE_COUNT keeps every built page alive, so onPageSelected can still find and
		// replay a page's view.
		mViewPager.setOffscreenPageLimit(PAGE_COUNT);
		return v;
	}

	private ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float offset, int offPixel) {
		}

		@Override
		public void onPageSelected(int position) {
			// diff bottom area
			if (position == PAGE_COUNT - 1) {
				if(!mIsOwnerMain) {
					mBottomCheckbox.setVisibility(View.VISIBLE);
				}
				mBottomTextView.setText(R.string.close);
				mBottomTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.btn_gd_guide_close, 0);
			} else {
				mBottomCheckbox.setVisibility(View.INVISIBLE);
				mBottomTextView.setText(R.string.next);
				mBottomTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.btn_gd_guide_next, 0);
			}

			// play anim
			View v = mViewPager.getChildAt(position);
			if (v != null)
				play(v, position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Takes a bitmap of the activity's content view, blurs it with ImageLoaderUtils and 15.f,
		// and shows it as the guide's background.
		Bitmap bm = ImageLoaderUtils.getBitmapFromView(v);
		Bitmap bmBlur = ImageLoaderUtils.createBlurBitmap(getActivity(), bm,
				15.f);
		mBgBlurredView.setImageBitmap(bmBlur);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_view:
			onBottomViewClick();
			break;

		}
	}

	private void onBottomViewClick() {
		// get current position
		int currPosition = mViewPager.getCurrentItem();

		// close or next
		if (currPosition == PAGE_COUNT - 1) {
			// update preference
			if (mBottomCheckbox.getVisibility() == View.VISIBLE
					&& mBottomCheckbox.isChecked()) {
				// check preference
				PrefHelper.getInstance(getActivity()).setShowGdGuide(false);
			}

			// close
			this.dismissAllowingStateLoss();

		} else {
			// Scrolls smoothly to the next page; onPageSelected then updates the button and
			// replays that page's animation.
			mViewPager.setCurrentItem(currPosition + 1, true);
		}
	}

	/**
	 * Notifies from onDestroy rather than from a dismiss callback, so the listener also hears when
	 * the fragment is destroyed without the close button.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// if there is a dismissListener, call onGuideDlgDismiss
		notifyDismiss();
	}

	private void notifyDismiss() {
		// check listener
		OnGuideDlgDismissListener listener = null;

		// At most one listener is called; if both implement the interface, the activity is
		// notified.
		if (getActivity()instanceof OnGuideDlgDismissListener) {
			listener = (OnGuideDlgDismissListener) getActivity();
		} else if (getTargetFragment()instanceof OnGuideDlgDismissListener) {
			listener = (OnGuideDlgDismissListener) getTargetFragment();
		}

		// call onDismiss event
		if (listener != null) {
			listener.onGuideDlgDismiss();
		}

	}

	/**
	 * Each page is a plain inflated view, so the view itself is the page key in isViewFromObject
	 * and is removed directly in destroyItem.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			int resId = -1;
			// Positions 0 to 3 map to the four guide layouts; any other position throws, so
			// getCount must match the number of branches.
			if (position == 0) {
				resId = R.layout.item_guide_googledrive_01;
			} else if (position == 1) {
				resId = R.layout.item_guide_googledrive_02;
			} else if (position == 2) {
				resId = R.layout.item_guide_googledrive_03;
			} else if (position == 3) {
				resId = R.layout.item_guide_googledrive_04;
			} else {
				throw new IndexOutOfBoundsException(
						"Unkown Archive guide page position: " + position);
			}

			View v = LayoutInflater.from(container.getContext()).inflate(resId,
					container, false);
			// Animations start as soon as a page is built, including neighbouring pages built
			// before they are shown.
			play(v, position);
			container.addView(v);
			return v;
		}

	}

	private void play(View v, int position) {

		// Page 0 slides five text rows in from alternating sides, starting at 1000 ms and spaced
		// 500 ms apart (1000, 1500, 2000, 2500, 3000).
		if (position == 0) {
			LinearLayout llText1 = (LinearLayout) v.findViewById(R.id.ll_text_1);
			LinearLayout llText2 = (LinearLayout) v.findViewById(R.id.ll_text_2);
			LinearLayout llText3 = (LinearLayout) v.findViewById(R.id.ll_text_3);
			LinearLayout llText4 = (LinearLayout) v.findViewById(R.id.ll_text_4);
			LinearLayout llText5 = (LinearLayout) v.findViewById(R.id.ll_text_5);

			animate(R.anim.slide_in_left, llText1, 1000, false);
			animate(R.anim.slide_in_right, llText2, 1500, false);
			animate(R.anim.slide_in_left, llText3, 2000, false);
			animate(R.anim.slide_in_right, llText4, 2500, false);
			animate(R.anim.slide_in_left, llText5, 3000, false);

		} else if (position == 1) {
			ImageView ivAnim1 = (ImageView) v.findViewById(R.id.iv_anim);
			ImageView ivAnim2 = (ImageView) v.findViewById(R.id.iv_anim2);

			// The first image starts at 300 ms and is hidden when it ends; the second starts at
			// 2000 ms. Pages 2 and 3 animate a single image from 300 ms.
			animate(R.anim.fade_and_shake, ivAnim1, 300, true);
			animate(R.anim.fadein_and_shake, ivAnim2, 2000, false);
		} else if (position == 2 || position == 3) {
			ImageView ivAnim = (ImageView) v.findViewById(R.id.iv_anim);
			animate(R.anim.fadein_and_shake, ivAnim, 300, false);
		}
	}

	private final boolean animate(int resource_animation, final View v,
			long startTimeOffset, final boolean afterHide) {
		// A missing view, such as an id absent from the page layout, is skipped and the method
		// returns false.
		if (v == null)
			return false;

		final Animation anim = AnimationUtils.loadAnimation(getActivity(),
				resource_animation);
		// The view is made visible only in onAnimationStart, so a view that starts hidden appears
		// once its start offset has passed.
		anim.setStartOffset(startTimeOffset);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With afterHide set, the view is removed from the layout once its animation
				// finishes.
				if (afterHide)
					v.setVisibility(View.GONE);
			}

		});
		v.startAnimation(anim);
		return true;
	}
}
