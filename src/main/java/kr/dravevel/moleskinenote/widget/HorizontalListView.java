package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list that lays its items out in one row and scrolls sideways. Every item is as wide as the
 * first one; only the items in sight have views, and views that leave it are reused. Taps and
 * long presses on an item reach the AdapterView listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mScrollPos = 0;
			requestLayout();
			invalidate();
		}
	};

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	/** Scroll position: how far the row's left edge lies left of the view's content edge. */
	private int mScrollPos;
	private int mItemWidth;
	/** Position to bring to the left edge once the item width is known, or -1. */
	private int mPendingSelection = -1;
	private int mFirstPosition;
	private boolean mDataChanged = true;
	private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();

	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mLastX;
	private boolean mIsBeingDragged;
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
			View child = childAt(mDownX);
			if (child != null && !mIsBeingDragged) {
				int position = mFirstPosition + indexOfChild(child);
				OnItemLongClickListener listener = getOnItemLongClickListener();
				if (listener != null) {
					mLongPressed = listener.onItemLongClick(HorizontalListView.this, child, position,
							mAdapter.getItemId(position));
				}
			}
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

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
		mScroller.forceFinished(true);
		mScrollPos = 0;
		mFirstPosition = 0;
		mItemWidth = 0;
		mPendingSelection = -1;
		mDataChanged = true;
		mScrapViews.clear();
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Brings the item at position to the left edge. */
	@Override
	public void setSelection(int position) {
		if (mItemWidth == 0) {
			mPendingSelection = position;
			requestLayout();
			return;
		}
		mPendingSelection = -1;
		setScrollPos(position * mItemWidth);
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	/** Scrolls smoothly until the row's left edge is x pixels left of the view's. */
	public void scrollTo(int x) {
		scrollTo(x, 250);
	}

	/**
	 * The row scrolls only sideways, so the second value is the time the scroll takes (ms): the
	 * row moves smoothly until its left edge is x pixels left of the view's.
	 */
	@Override
	public void scrollTo(int x, int durationMs) {
		if (mScroller == null) {
			// View's constructor may set a scroll position before this view is set up
			return;
		}
		mScroller.forceFinished(true);
		int target = clamp(x);
		mScroller.startScroll(mScrollPos, 0, target - mScrollPos, 0, Math.max(0, durationMs));
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	private int maxScroll() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int content = count * mItemWidth;
		return Math.max(0, content - (getWidth() - getPaddingLeft() - getPaddingRight()));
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// wrap the row around its first item
			View child = obtainView(0);
			measureItem(child, MeasureSpec.getSize(heightMeasureSpec));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			addScrap(0, child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void measureItem(View child, int availableHeight) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.MATCH_PARENT && availableHeight > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
		} else {
			heightSpec = availableHeight > 0 ? MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutChildren();
	}

	private void layoutChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		// keep the views still in sight by position; the rest go to the scrap heap
		SparseArray<View> kept = new SparseArray<View>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = mFirstPosition + i;
			if (mDataChanged || position >= count) {
				addScrap(position, child);
			} else {
				kept.put(position, child);
			}
		}
		removeAllViewsInLayout();

		if (count == 0) {
			mFirstPosition = 0;
			mDataChanged = false;
			return;
		}
		if (mItemWidth == 0 || mDataChanged) {
			View first = kept.get(0);
			if (first == null) {
				first = obtainView(0);
				kept.put(0, first);
			}
			measureItem(first, innerHeight);
			mItemWidth = Math.max(1, first.getMeasuredWidth());
		}
		mDataChanged = false;
		if (mPendingSelection >= 0) {
			mScrollPos = mPendingSelection * mItemWidth;
			mPendingSelection = -1;
		}
		mScrollPos = clamp(mScrollPos);

		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int first = Math.min(count - 1, mScrollPos / mItemWidth);
		int last = Math.min(count - 1, (mScrollPos + Math.max(innerWidth, 1) - 1) / mItemWidth);
		for (int i = 0; i < kept.size(); i++) {
			int position = kept.keyAt(i);
			if (position < first || position > last) {
				addScrap(position, kept.valueAt(i));
			}
		}
		mFirstPosition = first;
		for (int position = first; position <= last; position++) {
			View child = kept.get(position);
			if (child == null) {
				child = obtainView(position);
			}
			measureItem(child, innerHeight);
			int childLeft = getPaddingLeft() + position * mItemWidth - mScrollPos;
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		ArrayList<View> scrap = mScrapViews.get(type);
		View convertView = (scrap == null || scrap.isEmpty()) ? null : scrap.remove(scrap.size() - 1);
		return mAdapter.getView(position, convertView, this);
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

	private View childAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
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
				mIsBeingDragged = !mScroller.isFinished();
				mScroller.forceFinished(true);
				return mIsBeingDragged;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mIsBeingDragged = true;
					mLastX = ev.getX();
					removeCallbacks(mLongPress);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return mIsBeingDragged;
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
				mLongPressed = false;
				mScroller.forceFinished(true);
				if (getOnItemLongClickListener() != null) {
					postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mIsBeingDragged = true;
					removeCallbacks(mLongPress);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mIsBeingDragged) {
					setScrollPos(mScrollPos + (int) (mLastX - ev.getX()));
				}
				mLastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
				removeCallbacks(mLongPress);
				if (mIsBeingDragged) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					int velocity = (int) mVelocityTracker.getXVelocity();
					if (Math.abs(velocity) > mMinFlingVelocity) {
						mScroller.fling(mScrollPos, 0, -velocity, 0, 0, maxScroll(), 0, 0);
						postOnAnimation(mScrollStep);
					}
				} else if (!mLongPressed) {
					View child = childAt(ev.getX());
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
		mIsBeingDragged = false;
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
