package kr.dravevel.moleskinenote.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import kr.dravevel.moleskinenote.R;

/**
 * A layout of two children: the first is the main content, the second a panel that slides up over
 * it from the bottom. Collapsed, the panel shows its top PANEL_HEIGHT_DP; expanded, its top is at
 * the top of the layout (or as high as its own height reaches); hidden, it is out of sight. The
 * user drags the panel by its drag view (the whole panel when none is set) while sliding is
 * enabled; expandPanel and collapsePanel animate it, and also need sliding enabled.
 * Slide offsets run from 0 (collapsed) to 1 (expanded). The panel starts collapsed, or expanded
 * with the startExpanded attribute.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	private static final int PANEL_HEIGHT_DP = 68;
	private static final int MIN_FLING_VELOCITY_DP = 400;
	private static final long ANIMATION_MS = 300;

	private enum SlideState { EXPANDED, COLLAPSED, HIDDEN, DRAGGING }

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private final int mPanelHeight;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private View mMainView;
	private View mSlideableView;
	private View mDragView;
	private PanelSlideListener mListener;

	private SlideState mSlideState = SlideState.COLLAPSED;
	/** 0 collapsed, 1 expanded; below 0 while hiding (-1 is hidden). */
	private float mSlideOffset = 0f;
	private boolean mSlidingEnabled = true;
	private boolean mDragViewTouchEvents = false;
	private boolean mOverlayed = false;
	private boolean mFirstLayout = true;

	private ValueAnimator mAnimator;
	private VelocityTracker mVelocityTracker;
	private float mInitialX;
	private float mInitialY;
	private float mInitialOffset;
	private boolean mIsDragging;
	private boolean mTouchOnDragView;

	private final Rect mTmpRect = new Rect();

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		mPanelHeight = (int) (PANEL_HEIGHT_DP * density + 0.5f);
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
		if (a.getBoolean(R.styleable.SlidingUpPanelLayout_startExpanded, false)) {
			mSlideState = SlideState.EXPANDED;
			mSlideOffset = 1f;
		}
		a.recycle();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	/** The view that starts a drag; null makes the whole panel one. */
	public void setDragView(View dragView) {
		mDragView = dragView;
	}

	/** With true, children of the drag view still get their taps; a drag still moves the panel. */
	public void setEnableDragViewTouchEvents(boolean enabled) {
		mDragViewTouchEvents = enabled;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** With true, the main content fills the whole layout under the collapsed panel. */
	public void setOverlayed(boolean overlayed) {
		mOverlayed = overlayed;
		requestLayout();
	}

	public boolean isPanelExpanded() {
		return mSlideState == SlideState.EXPANDED;
	}

	/** Animates to expanded; false when sliding is disabled or the panel is already expanded. */
	public boolean expandPanel() {
		if (mSlideState == SlideState.EXPANDED || !canSlide()) {
			return false;
		}
		mSlideableView.setVisibility(View.VISIBLE);
		smoothSlideTo(1f);
		return true;
	}

	/** Animates to collapsed; false when sliding is disabled or the panel is already collapsed. */
	public boolean collapsePanel() {
		if (mSlideState == SlideState.COLLAPSED || !canSlide()) {
			return false;
		}
		mSlideableView.setVisibility(View.VISIBLE);
		smoothSlideTo(0f);
		return true;
	}

	/** Slides the panel out of sight. */
	public void hidePanel() {
		if (mSlideableView == null || mSlideState == SlideState.HIDDEN) {
			return;
		}
		smoothSlideTo(-1f);
	}

	/** Brings a hidden panel back, collapsed. */
	public void showPanel() {
		if (mSlideableView == null || mSlideState != SlideState.HIDDEN) {
			return;
		}
		mSlideableView.setVisibility(View.VISIBLE);
		smoothSlideTo(0f);
	}

	private boolean canSlide() {
		return mSlidingEnabled && mSlideableView != null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindChildren();
	}

	private void bindChildren() {
		mMainView = getChildCount() > 0 ? getChildAt(0) : null;
		mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		bindChildren();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFirstLayout = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null && mAnimator.isStarted()) {
			mAnimator.end();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		int innerHeight = height - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childHeight = innerHeight;
			if (child == mMainView && !mOverlayed && mSlideState != SlideState.HIDDEN) {
				childHeight -= mPanelHeight;
			}
			LayoutParams lp = child.getLayoutParams();
			int widthSpec = lp.width == LayoutParams.WRAP_CONTENT
					? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
					: lp.width == LayoutParams.MATCH_PARENT
					? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			int heightSpec = lp.height == LayoutParams.WRAP_CONTENT
					? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
					: lp.height == LayoutParams.MATCH_PARENT
					? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(Math.min(lp.height, childHeight), MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		if (mMainView != null && mMainView.getVisibility() != GONE) {
			mMainView.layout(left, getPaddingTop(), left + mMainView.getMeasuredWidth(),
					getPaddingTop() + mMainView.getMeasuredHeight());
		}
		if (mSlideableView != null && mSlideableView.getVisibility() != GONE) {
			int top = panelTopFor(mSlideOffset);
			mSlideableView.layout(left, top, left + mSlideableView.getMeasuredWidth(),
					top + mSlideableView.getMeasuredHeight());
		}
		mFirstLayout = false;
	}

	/** Panel top for an offset: collapsed at bottom minus the panel height, 1 as high as it goes. */
	private int panelTopFor(float offset) {
		int bottom = getMeasuredHeight() - getPaddingBottom();
		int collapsedTop = bottom - mPanelHeight;
		if (offset < 0) {
			return (int) (collapsedTop - offset * mPanelHeight);
		}
		return (int) (collapsedTop - offset * slideRange());
	}

	private int slideRange() {
		if (mSlideableView == null) {
			return 0;
		}
		int panelHeight = mSlideableView.getMeasuredHeight();
		return Math.max(0, Math.min(panelHeight, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) - mPanelHeight);
	}

	private void setSlideOffset(float offset) {
		mSlideOffset = offset;
		if (mSlideableView != null) {
			mSlideableView.offsetTopAndBottom(panelTopFor(offset) - mSlideableView.getTop());
			invalidate();
			if (mListener != null && offset >= 0) {
				mListener.onPanelSlide(mSlideableView, offset);
			}
		}
	}

	private void smoothSlideTo(final float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final boolean layoutChange = mSlideState == SlideState.HIDDEN || target < 0;
		if (mFirstLayout || getHeight() == 0) {
			mSlideOffset = target;
			settle(target, layoutChange);
			return;
		}
		mSlideState = SlideState.DRAGGING;
		mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
		mAnimator.setDuration(ANIMATION_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setSlideOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCanceled) {
					setSlideOffset(target);
					settle(target, layoutChange);
				}
			}
		});
		mAnimator.start();
	}

	/** Ends a slide at target and tells the listener the new state. */
	private void settle(float target, boolean relayout) {
		if (target >= 1f) {
			mSlideState = SlideState.EXPANDED;
			if (mListener != null) mListener.onPanelExpanded(mSlideableView);
		} else if (target < 0f) {
			mSlideState = SlideState.HIDDEN;
			mSlideableView.setVisibility(View.INVISIBLE);
			if (mListener != null) mListener.onPanelHidden(mSlideableView);
		} else {
			mSlideState = SlideState.COLLAPSED;
			if (mListener != null) mListener.onPanelCollapsed(mSlideableView);
		}
		if (relayout) {
			// the main content gives up or takes back the strip under the collapsed panel
			requestLayout();
		}
	}

	private boolean isDragViewUnder(float x, float y) {
		View dragView = mDragView != null ? mDragView : mSlideableView;
		if (dragView == null || !dragView.isShown()) {
			return false;
		}
		int[] viewLocation = new int[2];
		int[] parentLocation = new int[2];
		dragView.getLocationOnScreen(viewLocation);
		getLocationOnScreen(parentLocation);
		int screenX = parentLocation[0] + (int) x;
		int screenY = parentLocation[1] + (int) y;
		mTmpRect.set(viewLocation[0], viewLocation[1], viewLocation[0] + dragView.getWidth(),
				viewLocation[1] + dragView.getHeight());
		return mTmpRect.contains(screenX, screenY);
	}

	private boolean canDrag() {
		return canSlide() && (mSlideState == SlideState.EXPANDED || mSlideState == SlideState.COLLAPSED);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag() && !mIsDragging) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = ev.getX();
				mInitialY = ev.getY();
				mInitialOffset = mSlideOffset;
				mIsDragging = false;
				mTouchOnDragView = isDragViewUnder(mInitialX, mInitialY);
				// Without drag view touch events the drag view's children get nothing.
				return mTouchOnDragView && !mDragViewTouchEvents;
			case MotionEvent.ACTION_MOVE:
				if (!mTouchOnDragView) {
					return false;
				}
				float dx = ev.getX() - mInitialX;
				float dy = ev.getY() - mInitialY;
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
					mIsDragging = true;
					mInitialY = ev.getY();
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag() && !mIsDragging) {
			return super.onTouchEvent(ev);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = ev.getX();
				mInitialY = ev.getY();
				mInitialOffset = mSlideOffset;
				mTouchOnDragView = isDragViewUnder(mInitialX, mInitialY);
				mIsDragging = false;
				return mTouchOnDragView;
			case MotionEvent.ACTION_MOVE: {
				if (!mTouchOnDragView) {
					return false;
				}
				float dy = ev.getY() - mInitialY;
				if (!mIsDragging && Math.abs(dy) > mTouchSlop) {
					mIsDragging = true;
					mInitialY = ev.getY();
					dy = 0;
				}
				if (mIsDragging) {
					int range = slideRange();
					float offset = range == 0 ? mInitialOffset : mInitialOffset - dy / range;
					mSlideState = SlideState.DRAGGING;
					setSlideOffset(Math.max(0f, Math.min(1f, offset)));
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				boolean tap = !mIsDragging && mTouchOnDragView && ev.getActionMasked() == MotionEvent.ACTION_UP;
				float target;
				if (mIsDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocityY = mVelocityTracker.getYVelocity();
					if (velocityY < -mMinFlingVelocity) {
						target = 1f;
					} else if (velocityY > mMinFlingVelocity) {
						target = 0f;
					} else {
						target = mSlideOffset >= 0.5f ? 1f : 0f;
					}
				} else {
					// a tap on the drag view toggles the panel
					target = tap ? (mSlideOffset >= 1f ? 0f : 1f) : mSlideOffset;
				}
				mIsDragging = false;
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				if (tap || target != mSlideOffset || mSlideState == SlideState.DRAGGING) {
					mSlideState = SlideState.DRAGGING;
					smoothSlideTo(target);
				}
				return true;
			}
			default:
				return true;
		}
	}
}
