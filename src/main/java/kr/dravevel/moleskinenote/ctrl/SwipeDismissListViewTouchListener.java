/*
 * Tracks one gesture at a time in the down fields. ACTION_DOWN picks the row under the finger and
 * starts a VelocityTracker only when the callbacks allow that row. MOVE turns into a swipe once
 * the drag is clearly sideways. UP either dismisses or slides the row back, and CANCEL slides it
 * back. reset clears the gesture state after UP or CANCEL. mAnimating blocks new gestures from the
 * start of a slide-out until the fold has ended.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Lets the user swipe a row of a ListView sideways to dismiss it. A row swiped past half its
 * width, or flung, slides out and folds up; then the callbacks get its position to remove it,
 * and the row's view is set back for reuse. A row that may not be dismissed, or a short swipe,
 * slides back. While disabled the list behaves as usual.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * Used for the slide-out, the fold and the slide back alike.
	 */
	private static final long ANIMATION_MS = 200;

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		/** Positions are sorted from last to first, so removing them in turn keeps the rest valid. */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	private final int mSlop;
	/**
	 * Sixteen times the system minimum, so only a fast flick counts as a fling.
	 */
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	/**
	 * Checked only on DOWN and MOVE; a gesture already under way still finishes on UP.
	 */
	private boolean mEnabled = true;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	/**
	 * INVALID_POSITION between gestures, or when no row is under the touch.
	 */
	private int mDownPosition = ListView.INVALID_POSITION;
	private View mDownView;
	/**
	 * Set in dismissRow and cleared only when foldRow ends; reset leaves it alone, so only one row
	 * animates at a time.
	 */
	private boolean mAnimating;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mListView = listView;
		mCallbacks = callbacks;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (!mEnabled || mAnimating) {
					return false;
				}
				mDownView = rowAt((int) event.getX(), (int) event.getY());
				if (mDownView != null) {
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mDownPosition = mListView.getPositionForView(mDownView);
					// A row that may not be dismissed gets no tracker, and MOVE and UP then ignore
					// the whole gesture.
					if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
						mVelocityTracker = VelocityTracker.obtain();
						mVelocityTracker.addMovement(event);
					} else {
						mDownView = null;
					}
				}
				// the list still gets the touch for its own scrolling and clicks
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mVelocityTracker == null || !mEnabled) {
					break;
				}
				mVelocityTracker.addMovement(event);
				float deltaX = event.getRawX() - mDownX;
				float deltaY = event.getRawY() - mDownY;
				// Becomes a swipe when the sideways travel passes the slop and the vertical travel
				// stays under half of it; with slop 16, dx 20 and dy 9 start a swipe, while dy 11
				// does not.
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					mSwiping = true;
					// Asks the list's parents not to intercept the rest of this gesture.
					mListView.requestDisallowInterceptTouchEvent(true);
					// the list stops tracking this touch as a scroll or a click
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}
				if (mSwiping) {
					mDownView.setTranslationX(deltaX);
					// Fades linearly to 0 at half the list width, clamped to 0..1; with width
					// 1000, a drag of 250 gives alpha 0.5.
					mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth())));
					// Consumed, so the list does not scroll while the row follows the finger.
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (mVelocityTracker == null) {
					break;
				}
				float deltaX = event.getRawX() - mDownX;
				mVelocityTracker.addMovement(event);
				// Units of 1000 give pixels per second, capped at the system maximum.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				float velocityX = mVelocityTracker.getXVelocity();
				float velocityY = Math.abs(mVelocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// A drag past half the width dismisses toward the drag's side, whatever the speed.
				if (mSwiping && Math.abs(deltaX) > mListView.getWidth() / 2) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if (mSwiping && Math.abs(velocityX) >= mMinFlingVelocity && velocityY < Math.abs(velocityX)
						&& (velocityX < 0) == (deltaX < 0)) {
					dismiss = true;
					dismissRight = velocityX > 0;
				}
				if (dismiss) {
					dismissRow(mDownView, mDownPosition, dismissRight);
				} else if (mSwiping) {
					// Clearing the listener keeps a listener left on the view's animator from
					// running at the end of this slide back.
					mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_MS).setListener(null);
				}
				// Read before reset clears mSwiping, so the UP of a swipe is consumed while a
				// plain tap reaches the list.
				boolean swiped = mSwiping;
				reset();
				if (swiped) {
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (mVelocityTracker == null) {
					break;
				}
				if (mDownView != null && mSwiping) {
					mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_MS).setListener(null);
				}
				reset();
				break;
			}
			default:
				break;
		}
		return false;
	}

	private void reset() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		mDownX = 0;
		mDownY = 0;
		mDownView = null;
		mDownPosition = ListView.INVALID_POSITION;
		mSwiping = false;
	}

	private View rowAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	/** Slides the row out, folds it up, then reports it and restores the view for reuse. */
	private void dismissRow(final View row, final int position, boolean toRight) {
		// The row and position arrive as parameters because reset clears mDownView and
		// mDownPosition right after this call.
		mAnimating = true;
		row.animate().translationX(toRight ? mListView.getWidth() : -mListView.getWidth()).alpha(0)
				.setDuration(ANIMATION_MS).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Clears the listener so later animations on this view, once it is reused,
						// do not fold it again.
						row.animate().setListener(null);
						foldRow(row, position);
					}
				});
	}

	private void foldRow(final View row, final int position) {
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		final int originalHeight = row.getHeight();
		final int originalLayoutHeight = lp.height;
		// Folds the row from its measured height down to 1 pixel by rewriting its layout height on
		// each frame.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The row is reported only after the fold. Then its alpha, translation and
				// original layout height (which may be a constant such as WRAP_CONTENT rather than
				// pixels) are restored, so the view comes back at normal size when reused.
				mCallbacks.onDismiss(mListView, new int[] { position });
				row.setAlpha(1f);
				row.setTranslationX(0);
				lp.height = originalLayoutHeight;
				row.setLayoutParams(lp);
				// New gestures may start again.
				mAnimating = false;
			}
		});
		animator.start();
	}
}
