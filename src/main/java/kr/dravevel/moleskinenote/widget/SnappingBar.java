package kr.dravevel.moleskinenote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The shared part of SnappingSeekBar and SnappingVerticalSeekBar: a track with ITEM_COUNT evenly
 * spaced stops (one per pen thickness level). The thumb follows the finger and snaps to the
 * nearest stop when it is let go; only then is the choice reported. Setting the index from code
 * reports nothing.
 */
abstract class SnappingBar extends View {

	static final int ITEM_COUNT = 5;

	private static final int TRACK_COLOR = 0xffc8c8c8;
	private static final float TRACK_WIDTH_DP = 3f;
	private static final float STOP_RADIUS_DP = 4f;
	private static final float THUMB_RADIUS_DP = 10f;

	private final boolean mVertical;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	private int mIndicatorColor = 0xff000000;
	private int mProgressColor = 0xff000000;
	private int mThumbColor = 0xff000000;

	private int mIndex = 0;
	/** Thumb position along the track, 0 (first stop) to 1 (last stop). */
	private float mThumbFraction = 0f;
	private boolean mDragging = false;

	SnappingBar(Context context, AttributeSet attrs, boolean vertical) {
		super(context, attrs);
		mVertical = vertical;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/** Called when the user lets the thumb go at a stop. */
	abstract void onItemChosen(int index, String item);

	public void setProgressToIndex(int index) {
		mIndex = Math.max(0, Math.min(ITEM_COUNT - 1, index));
		mThumbFraction = (float) mIndex / (ITEM_COUNT - 1);
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	public void setProgressColor(int color) {
		mProgressColor = color;
		invalidate();
	}

	public void setThumbnailColor(int color) {
		mThumbColor = color;
		invalidate();
	}

	private float inset() {
		return THUMB_RADIUS_DP * mDensity;
	}

	private float trackLength() {
		float length = mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
				: getWidth() - getPaddingLeft() - getPaddingRight();
		return Math.max(0f, length - 2 * inset());
	}

	/** x (or y) of a fraction along the track; on the vertical bar the first stop is at the bottom. */
	private float along(float fraction) {
		if (mVertical) {
			return getHeight() - getPaddingBottom() - inset() - fraction * trackLength();
		}
		return getPaddingLeft() + inset() + fraction * trackLength();
	}

	private float across() {
		return mVertical ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
				: getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private void line(Canvas canvas, float from, float to) {
		if (mVertical) {
			canvas.drawLine(across(), from, across(), to, mPaint);
		} else {
			canvas.drawLine(from, across(), to, across(), mPaint);
		}
	}

	private void circle(Canvas canvas, float at, float radius) {
		if (mVertical) {
			canvas.drawCircle(across(), at, radius, mPaint);
		} else {
			canvas.drawCircle(at, across(), radius, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int thickness = (int) (2 * (THUMB_RADIUS_DP + 4) * mDensity);
		int length = (int) (ITEM_COUNT * 4 * THUMB_RADIUS_DP * mDensity);
		int w = mVertical ? thickness : length;
		int h = mVertical ? length : thickness;
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(TRACK_WIDTH_DP * mDensity);
		mPaint.setColor(TRACK_COLOR);
		line(canvas, along(0f), along(1f));
		mPaint.setColor(mProgressColor);
		line(canvas, along(0f), along(mThumbFraction));

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mIndicatorColor);
		for (int i = 0; i < ITEM_COUNT; i++) {
			circle(canvas, along((float) i / (ITEM_COUNT - 1)), STOP_RADIUS_DP * mDensity);
		}
		mPaint.setColor(mThumbColor);
		circle(canvas, along(mThumbFraction), THUMB_RADIUS_DP * mDensity);
		// a ring keeps a white or clear thumb visible on the track
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mDensity);
		mPaint.setColor(TRACK_COLOR);
		circle(canvas, along(mThumbFraction), THUMB_RADIUS_DP * mDensity);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || trackLength() <= 0) {
			return false;
		}
		float position = mVertical ? event.getY() : event.getX();
		float fraction = mVertical ? (getHeight() - getPaddingBottom() - inset() - position) / trackLength()
				: (position - getPaddingLeft() - inset()) / trackLength();
		fraction = Math.max(0f, Math.min(1f, fraction));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				// fall through
			case MotionEvent.ACTION_MOVE:
				mThumbFraction = fraction;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mDragging = false;
					setProgressToIndex(Math.round(fraction * (ITEM_COUNT - 1)));
					onItemChosen(mIndex, String.valueOf(mIndex + 1));
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				setProgressToIndex(mIndex);
				return true;
			default:
				return true;
		}
	}
}
