/*
 * Stand-in for the SlidingMenu library's SlidingMenu (no registry serves that library as a jar):
 * a menu view lying behind the content, on the left, that shows when the content slides right.
 * The content slides by toggle/showMenu/showContent or, while sliding is enabled, by a drag that
 * starts at the left margin (or, with the menu open, anywhere on the content). Built on the platform's FrameLayout, with
 * the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final long ANIMATION_MS = 250;

	private View mMenu;
	private View mContent;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mMarginThreshold;
	private boolean mSlidingEnabled = true;

	/** 0 menu hidden, 1 menu shown. */
	private float mOpenFraction = 0f;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mDownFraction;
	private boolean mDragging;
	private boolean mTouchMayDrag;

	public SlidingMenu(Context context) {
		super(context);
		setWillNotDraw(false);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		mMarginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/** The view behind the content. */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyFraction();
	}

	/** The view in front, which slides aside to show the menu. */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyFraction();
	}

	public View getContent() {
		return mContent;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays in sight while the menu is shown. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the menu is while hidden, fading to clear as it opens (0 none .. 1 black). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** The width of the left strip where a drag opens the menu (TOUCHMODE_MARGIN). */
	public void setTouchmodeMarginThreshold(int touchmodeMarginThreshold) {
		mMarginThreshold = touchmodeMarginThreshold;
	}

	/** With false the user cannot drag the menu open or shut; showMenu and showContent still work. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mOpenFraction >= 1f;
	}

	public void showMenu() {
		animateTo(1f);
	}

	public void showContent() {
		animateTo(0f);
	}

	public void toggle() {
		if (mOpenFraction > 0f) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMenu != null) {
			int width = Math.max(0, getMeasuredWidth() - mBehindOffset);
			mMenu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyFraction();
	}

	private void setOpenFraction(float fraction) {
		mOpenFraction = Math.max(0f, Math.min(1f, fraction));
		applyFraction();
	}

	private void applyFraction() {
		if (mContent != null) {
			mContent.setTranslationX(mOpenFraction * menuWidth());
		}
		if (mMenu != null) {
			mMenu.setVisibility(mOpenFraction > 0f ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (getWidth() == 0 || !isAttachedToWindow()) {
			setOpenFraction(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpenFraction, target);
		mAnimator.setDuration(ANIMATION_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOpenFraction <= 0f || mContent == null) {
			return;
		}
		int contentLeft = (int) mContent.getTranslationX();
		if (mFadeDegree > 0f) {
			// dim the uncovered menu, less the further it is open
			int alpha = (int) (255 * mFadeDegree * (1f - mOpenFraction));
			canvas.save();
			canvas.clipRect(0, 0, contentLeft, getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownFraction = mOpenFraction;
				mDragging = false;
				mTouchMayDrag = canStartDrag(mDownX);
				// with the menu open, a touch on the content belongs to the menu's closing
				return mSlidingEnabled && mOpenFraction > 0f && mContent != null && mDownX >= mContent.getTranslationX();
			case MotionEvent.ACTION_MOVE:
				if (mTouchMayDrag && isHorizontalDrag(ev)) {
					mDragging = true;
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	private boolean canStartDrag(float x) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mOpenFraction > 0f) {
			return true;
		}
		switch (mTouchMode) {
			case TOUCHMODE_FULLSCREEN:
				return true;
			case TOUCHMODE_MARGIN:
				return x <= mMarginThreshold;
			default:
				return false;
		}
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownFraction = mOpenFraction;
				mTouchMayDrag = canStartDrag(mDownX);
				return mTouchMayDrag;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && mTouchMayDrag && isHorizontalDrag(ev)) {
					mDragging = true;
				}
				if (mDragging && menuWidth() > 0) {
					if (mAnimator != null) {
						mAnimator.cancel();
					}
					setOpenFraction(mDownFraction + (ev.getX() - mDownX) / menuWidth());
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = mVelocityTracker.getXVelocity();
					if (velocity > mMinFlingVelocity) {
						showMenu();
					} else if (velocity < -mMinFlingVelocity) {
						showContent();
					} else {
						animateTo(mOpenFraction >= 0.5f ? 1f : 0f);
					}
				} else if (mOpenFraction > 0f) {
					// a tap on the content closes the menu
					showContent();
				}
				endTouch();
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					animateTo(mOpenFraction >= 0.5f ? 1f : 0f);
				}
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
}
