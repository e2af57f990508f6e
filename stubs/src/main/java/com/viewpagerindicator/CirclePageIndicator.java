/*
 * Stand-in for the ViewPagerIndicator library's CirclePageIndicator (no registry serves that
 * library as a jar): a row of dots under a ViewPager, one per page, the current one filled. Built
 * on the platform's View and the support library's ViewPager, with the members the app calls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final float RADIUS_DP = 4f;

	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		// The attributes go only to View and no styled attributes are read, so the radius and
		// colors stay at the fixed values below, unlike the library, which takes them from its
		// styled attributes.
		super(context, attrs);
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
		mPagePaint.setStyle(Paint.Style.FILL);
		mPagePaint.setColor(0x80ffffff);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(0xffdddddd);
		mStrokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(0xffffffff);
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		// The pager's adapter is not checked here, so a pager without one just shows no dots,
		// unlike the library, which throws an IllegalStateException when the pager has no adapter.
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	/** The listener that gets the pager's page changes through this indicator. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setPageColor(int pageColor) {
		mPagePaint.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mFillPaint.setColor(fillColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mStrokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/** With snap the filled dot jumps when a page is selected instead of following the drag. */
	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	private int pageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float spacing = 3 * mRadius;
		float rowWidth = count * 2 * mRadius + (count - 1) * mRadius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			canvas.drawCircle(cx, cy, mRadius, mPagePaint);
			if (mStrokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mStrokePaint);
			}
		}
		float filled = mSnap ? mCurrentPage : mCurrentPage + mPageOffset;
		canvas.drawCircle(left + filled * spacing, cy, mRadius, mFillPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mSnap) {
			mCurrentPage = position;
			mPageOffset = positionOffset;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mSnap) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
