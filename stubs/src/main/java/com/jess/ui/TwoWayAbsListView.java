/*
 * Stand-in for the TwoWayGridView library's TwoWayAbsListView (no registry serves that library
 * as a jar): an adapter view that scrolls sideways, keeps views only for the items in sight and
 * reuses the others, and turns taps and long presses into item clicks. Built on the platform's
 * ViewGroup, with the members the app calls.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal scrolling here is rebuilt on each layout: onLayout moves every child into a scrap
 * list keyed by its adapter view type, clamps mScrollPos to between 0 and contentWidth minus the
 * width inside the padding, and lets the subclass's layoutChildren refill the view through
 * obtainView, which takes scrapped views back. Drags and the Scroller fling both move the content
 * only through setScrollPos, which requests a new layout when the clamped position changes. A tap,
 * or the delayed long-press runnable, finds the child under the touch point and reports the
 * position mFirstPosition plus that child's index.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	/** Layout parameters of an item view. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	protected ListAdapter mAdapter;
	/** How far the content's left edge lies left of the view's. */
	protected int mScrollPos;
	protected boolean mDataChanged = true;

	private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			updateEmptyStatus();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;
	private boolean mLongPressed;

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setScrollPos(mScroller.getCurrX());
				if (!mScroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			View child = childAt(mDownX, mDownY);
			if (child != null && !mDragging) {
				int position = mFirstPosition + indexOfChild(child);
				mLongPressed = performItemLongClick(child, position, mAdapter.getItemId(position));
			}
		}
	};

	public TwoWayAbsListView(Context context) {
		this(context, null);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** Width of all the content, for the scroll range. */
	protected abstract int contentWidth();

	/** Adds and places the children for the items in sight at mScrollPos, from mFirstPosition. */
	protected abstract void layoutChildren();

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrapViews.clear();
		removeAllViewsInLayout();
		mDataChanged = true;
		updateEmptyStatus();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// every child goes to the scrap heap, then the subclass takes back what it shows
		for (int i = 0; i < getChildCount(); i++) {
			addScrap(mFirstPosition + i, getChildAt(i));
		}
		removeAllViewsInLayout();
		mScrollPos = clamp(mScrollPos);
		if (mAdapter != null && mAdapter.getCount() > 0) {
			layoutChildren();
		}
		mDataChanged = false;
	}

	/** A view for position, reusing a scrapped one of its type. */
	protected View obtainView(int position) {
		ArrayList<View> scrap = mScrapViews.get(mAdapter.getItemViewType(position));
		View convertView = (scrap == null || scrap.isEmpty()) ? null : scrap.remove(scrap.size() - 1);
		View child = mAdapter.getView(position, convertView, this);
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return child;
	}

	private void addScrap(int position, View view) {
		if (mAdapter == null || position >= mAdapter.getCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		ArrayList<View> scrap = mScrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrapViews.put(type, scrap);
		}
		scrap.add(view);
	}

	protected int maxScroll() {
		return Math.max(0, contentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	private void setScrollPos(int x) {
		int clamped = clamp(x);
		if (clamped != mScrollPos) {
			mScrollPos = clamped;
			requestLayout();
			invalidate();
		}
	}

	private View childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mDragging = !mScroller.isFinished();
				mScroller.forceFinished(true);
				return mDragging;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					mLastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return mDragging;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || !isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mLongPressed = false;
				mScroller.forceFinished(true);
				if (getOnItemLongClickListener() != null) {
					postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					removeCallbacks(mLongPress);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mDragging) {
					setScrollPos(mScrollPos + (int) (mLastX - ev.getX()));
				}
				mLastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
				removeCallbacks(mLongPress);
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					int velocity = (int) mVelocityTracker.getXVelocity();
					if (Math.abs(velocity) > mMinFlingVelocity) {
						mScroller.fling(mScrollPos, 0, -velocity, 0, 0, maxScroll(), 0, 0);
						postOnAnimation(mScrollStep);
					}
				} else if (!mLongPressed) {
					View child = childAt(ev.getX(), ev.getY());
					if (child != null) {
						int position = mFirstPosition + indexOfChild(child);
						performItemClick(child, position, mAdapter.getItemId(position));
					}
				}
				endTouch();
				return true;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(mLongPress);
				endTouch();
				return true;
			default:
				return true;
		}
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollStep);
		removeCallbacks(mLongPress);
		super.onDetachedFromWindow();
	}
}
