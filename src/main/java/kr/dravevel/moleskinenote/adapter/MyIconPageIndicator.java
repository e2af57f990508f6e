package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.IconPagerAdapter;

/**
 * A row of page icons for a ViewPager whose adapter is an IconPagerAdapter. Pages are shown in
 * groups of ten: the row holds at most ten icons, the icon of the current page within its group
 * is selected, and setIndicatorsWithCount shows only the first icons of a shorter last group.
 * The owner tells it the current page.
 */
public class MyIconPageIndicator extends LinearLayout {

	private static final int GROUP_SIZE = 10;
	private static final float UNSELECTED_ALPHA = 0.4f;

	private ViewPager mViewPager;
	private int mSelectedIndex = 0;
	private int mShownCount = GROUP_SIZE;

	public MyIconPageIndicator(Context context) {
		super(context);
		init();
	}

	public MyIconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		notifyDataSetChanged();
	}

	/** Rebuilds the icons from the pager's adapter. */
	public void notifyDataSetChanged() {
		removeAllViews();
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (!(adapter instanceof IconPagerAdapter)) {
			return;
		}
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
		int count = Math.min(GROUP_SIZE, iconAdapter.getCount());
		int margin = (int) (2 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(iconAdapter.getIconResId(i));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(icon, lp);
		}
		setCurrentItem(mViewPager.getCurrentItem());
		applyShownCount();
	}

	public void setCurrentItem(int item) {
		mSelectedIndex = item % GROUP_SIZE;
		for (int i = 0; i < getChildCount(); i++) {
			boolean selected = i == mSelectedIndex;
			getChildAt(i).setSelected(selected);
			getChildAt(i).setAlpha(selected ? 1f : UNSELECTED_ALPHA);
		}
	}

	/** Shows the first count icons only. */
	public void setIndicatorsWithCount(int count) {
		mShownCount = count;
		applyShownCount();
	}

	private void applyShownCount() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i < mShownCount ? VISIBLE : GONE);
		}
	}
}
