/*
 * Keeps a section title drawn over the top of a list. The list registers itself as its own scroll
 * listener, and on every scroll or layout it finds the section of the first visible row and sets
 * the title text and a vertical offset. The header view is inflated but never added as a child, so
 * it is measured in onMeasure, laid out at 0,0 in onLayout, and painted in dispatchDraw after the
 * rows so that it sits on top. A listener passed to setOnScrollListener is stored and forwarded
 * to, instead of replacing the internal one.
 */
package com.example.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A ListView over a SectionIndexer adapter that keeps the title of the section in view pinned at
 * its top (a section_row_view). When the next section's first row comes up, it pushes the pinned
 * title out of the way.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	private View mHeaderView;
	private TextView mHeaderTitle;
	private boolean mHeaderVisible;
	private int mHeaderOffset;
	private OnScrollListener mClientScrollListener;

	public PinnedHeaderListView(Context context) {
		super(context);
		init(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.section_row_view, this, false);
		mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.row_title);
		// The super call is needed because the overridden setOnScrollListener only stores the
		// client listener and would not register this list.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mClientScrollListener = listener;
	}

	/**
	 * ListView wraps the adapter in a HeaderViewListAdapter when header or footer views are added,
	 * so this unwraps it first; the result is null when the adapter is not a SectionIndexer.
	 */
	private SectionIndexer indexer() {
		Adapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		updateHeader(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			int save = canvas.save();
			// mHeaderOffset is zero or negative, so a negative value draws the title partly above
			// the top edge while the next section pushes it out.
			canvas.translate(getPaddingLeft(), mHeaderOffset);
			mHeaderView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	private void updateHeader(int firstVisibleItem) {
		SectionIndexer indexer = indexer();
		// List positions count header views; subtracting them gives the adapter position that the
		// indexer expects, which is negative while a header view is at the top.
		int position = firstVisibleItem - getHeaderViewsCount();
		Object[] sections = indexer == null ? null : indexer.getSections();
		if (sections == null || sections.length == 0 || position < 0 || getChildCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		int section = indexer.getSectionForPosition(position);
		if (section < 0 || section >= sections.length) {
			mHeaderVisible = false;
			return;
		}
		mHeaderTitle.setText(String.valueOf(sections[section]));
		mHeaderVisible = true;
		mHeaderOffset = 0;
		int headerHeight = mHeaderView.getMeasuredHeight();
		// Example: a 40 px header, a top-row bottom at 25 px and the next section on the row below
		// give an offset of 25 − 40 = −15. With the bottom at 40 px or more, the offset stays 0.
		if (section + 1 < sections.length && indexer.getPositionForSection(section + 1) == position + 1) {
			// the next section starts on the row after the top one: the title is pushed up
			int topRowBottom = getChildAt(0).getBottom();
			if (topRowBottom < headerHeight) {
				mHeaderOffset = topRowBottom - headerHeight;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateHeader(firstVisibleItem);
		// Forces dispatchDraw to repaint the title with its new text and offset.
		invalidate();
		if (mClientScrollListener != null) {
			mClientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mClientScrollListener != null) {
			mClientScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
