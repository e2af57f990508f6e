/*
 * Stand-in for the IndexableListView library's IndexableListView (no registry serves that
 * library as a jar): a ListView with an index bar down its right edge, listing the sections of an
 * adapter that is a SectionIndexer. Touching or sliding along the bar jumps to a section and
 * shows its letter large in the middle. setFastScrollEnabled turns the bar on instead of the
 * platform's fast scroller. Built on the platform's ListView, with the members the app calls.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {

	private static final float BAR_WIDTH_DP = 24f;
	private static final float BAR_MARGIN_DP = 4f;
	private static final float PREVIEW_SIZE_DP = 64f;

	private final float mDensity;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBarRect = new RectF();

	private boolean mIndexBarEnabled = false;
	private boolean mIndexing = false;
	private int mCurrentSection = -1;

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mBarPaint.setColor(Color.argb(64, 0, 0, 0));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Turns the index bar on or off (the platform's fast scroller stays off). */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexBarEnabled = enabled;
		invalidate();
	}

	private SectionIndexer indexer() {
		Adapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] sections() {
		SectionIndexer indexer = indexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		return sections == null ? new Object[0] : sections;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = BAR_MARGIN_DP * mDensity;
		mBarRect.set(w - margin - BAR_WIDTH_DP * mDensity, margin, w - margin, h - margin);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = sections();
		if (!mIndexBarEnabled || sections.length == 0) {
			return;
		}
		canvas.drawRoundRect(mBarRect, 5 * mDensity, 5 * mDensity, mBarPaint);
		float slot = mBarRect.height() / sections.length;
		mTextPaint.setTextSize(Math.min(slot * 0.8f, 12 * mDensity));
		for (int i = 0; i < sections.length; i++) {
			float y = mBarRect.top + slot * i + (slot - mTextPaint.ascent() - mTextPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), mBarRect.centerX(), y, mTextPaint);
		}
		if (mIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float size = PREVIEW_SIZE_DP * mDensity;
			RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
					(getWidth() + size) / 2, (getHeight() + size) / 2);
			canvas.drawRoundRect(preview, 5 * mDensity, 5 * mDensity, mBarPaint);
			mTextPaint.setTextSize(size * 0.6f);
			canvas.drawText(String.valueOf(sections[mCurrentSection]), preview.centerX(),
					preview.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
	}

	private boolean onIndexBar(float x, float y) {
		return mIndexBarEnabled && sections().length > 0 && mBarRect.contains(x, y);
	}

	private void jumpToSectionAt(float y) {
		SectionIndexer indexer = indexer();
		Object[] sections = sections();
		if (indexer == null || sections.length == 0) {
			return;
		}
		int section = (int) ((y - mBarRect.top) / (mBarRect.height() / sections.length));
		section = Math.max(0, Math.min(sections.length - 1, section));
		mCurrentSection = section;
		setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && onIndexBar(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (onIndexBar(ev.getX(), ev.getY())) {
					mIndexing = true;
					jumpToSectionAt(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIndexing) {
					jumpToSectionAt(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIndexing) {
					mIndexing = false;
					mCurrentSection = -1;
					invalidate();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
