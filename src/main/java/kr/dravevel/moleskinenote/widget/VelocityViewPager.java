package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * A ViewPager whose fling travels as many pages as its speed carries it, and that reports taps
 * and long presses on its pages, by page position, including pages shown beside the current one.
 */
public class VelocityViewPager extends ViewPager {

	public interface OnItemClickListener {
		/** Returns whether the tap was used. */
		boolean onItemClick(int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(int position);
	}

	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private GestureDetector mGestureDetector;
	private Scroller mFlingScroller;
	private int mFlingTarget = -1;
	private int mScrollXOffset = 0;
	/** The page that the pager lays out at scroll 0: the one current when it last laid its pages out anew. */
	private int mPageAtZero = 0;

	public VelocityViewPager(Context context) {
		super(context);
		init(context);
	}

	public VelocityViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFlingScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = positionAt(e.getX());
				return position >= 0 && mOnItemClickListener != null && mOnItemClickListener.onItemClick(position);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = positionAt(e.getX());
				if (position >= 0 && mOnItemLongClickListener != null) {
					mOnItemLongClickListener.onItemLongClick(position);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mFlingTarget = flingTarget(velocityX);
				return false;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	private int pageSpan() {
		return getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
	}

	/** The page under x (view coordinates), -1 when there is none. */
	private int positionAt(float x) {
		if (getAdapter() == null || pageSpan() <= 0) {
			return -1;
		}
		int position = (int) Math.floor((x + getScrollX() - getPaddingLeft()) / pageSpan()) + mPageAtZero;
		return position >= 0 && position < getAdapter().getCount() ? position : -1;
	}

	/** The page where a fling of this speed comes to rest. */
	private int flingTarget(float velocityX) {
		if (getAdapter() == null || pageSpan() <= 0) {
			return -1;
		}
		mFlingScroller.fling(getScrollX(), 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		int restX = mFlingScroller.getFinalX();
		mFlingScroller.forceFinished(true);
		int target = Math.round((float) restX / pageSpan()) + mPageAtZero;
		return Math.max(0, Math.min(getAdapter().getCount() - 1, target));
	}

	/** The scroll position at which the current page is in place. */
	public int getCurrentItemScrollPosition() {
		return (getCurrentItem() - mPageAtZero) * pageSpan();
	}

	/** The pager tells which of its laid-out pages is at the scroll position, and how far in: so which one is at 0. */
	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (pageSpan() > 0) {
			mPageAtZero = position - Math.round((float) (getScrollX() - offsetPixels) / pageSpan());
		}
	}

	public int getScrollXOffset() {
		return mScrollXOffset;
	}

	/** Scrolls the pages to x and remembers it as the offset. */
	public void setScrollXOffset(int x) {
		mScrollXOffset = x;
		scrollTo(x, getScrollY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mFlingTarget = -1;
		mGestureDetector.onTouchEvent(ev);
		boolean handled = super.onTouchEvent(ev);
		if (mFlingTarget >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && mFlingTarget != getCurrentItem()) {
			setCurrentItem(mFlingTarget, true);
		}
		return handled;
	}
}
