package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager narrower than itself so that the pages beside the current one show at the
 * sides. Touches on those sides are handed to the pager in its own coordinates, and the pager's
 * page changes are passed on to one listener.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	private ViewPager mPager;
	private OnPageChangeListener mListener;
	private boolean mNeedsRedraw = false;

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// the side pages are drawn outside the pager's bounds
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ViewPager) {
				mPager = (ViewPager) child;
				mPager.addOnPageChangeListener(this);
				break;
			}
		}
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	public void setPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Lets go of the listener and stops following the pager. */
	public void clear() {
		if (mPager != null) {
			mPager.removeOnPageChangeListener(this);
		}
		mListener = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPager == null) {
			return super.onTouchEvent(ev);
		}
		// a touch beside the pager goes to it, moved into its coordinates
		ev.offsetLocation(-mPager.getLeft(), -mPager.getTop());
		boolean handled = mPager.dispatchTouchEvent(ev);
		ev.offsetLocation(mPager.getLeft(), mPager.getTop());
		return handled;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// the side pages lie outside the pager, so this view redraws them while it scrolls
		if (mNeedsRedraw) {
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
