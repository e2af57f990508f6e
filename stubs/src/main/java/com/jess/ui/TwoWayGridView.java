/*
 * Stand-in for the TwoWayGridView library's TwoWayGridView (no registry serves that library as a
 * jar): a grid of a set number of rows that fills its items column by column (top to bottom,
 * then the next column) and scrolls sideways. Built on TwoWayAbsListView, with the members the
 * app calls.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TwoWayGridView extends TwoWayAbsListView {

	private int mNumRows = 1;
	private int mRowHeight = -1;
	private int mColumnWidth = -1;

	public TwoWayGridView(Context context) {
		super(context);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumRows(int numRows) {
		// Counts below one become a single row, unlike the library, where AUTO_FIT (-1) fits as
		// many rows as the height allows.
		mNumRows = Math.max(1, numRows);
		requestLayout();
	}

	public void setRowHeight(int rowHeight) {
		mRowHeight = rowHeight;
		requestLayout();
	}

	public void setColumnWidth(int columnWidth) {
		mColumnWidth = columnWidth;
		requestLayout();
	}

	private int rowHeight() {
		return mRowHeight > 0 ? mRowHeight : (getHeight() - getPaddingTop() - getPaddingBottom()) / mNumRows;
	}

	private int columnWidth() {
		return mColumnWidth > 0 ? mColumnWidth : rowHeight();
	}

	private int columnCount() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		return (count + mNumRows - 1) / mNumRows;
	}

	@Override
	protected int contentWidth() {
		return columnCount() * columnWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mRowHeight > 0) {
			int wanted = mNumRows * mRowHeight + getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void layoutChildren() {
		int count = mAdapter.getCount();
		int columnWidth = Math.max(1, columnWidth());
		int rowHeight = Math.max(1, rowHeight());
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// rows are centred in the height left over
		int spare = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - mNumRows * rowHeight);
		int top = getPaddingTop() + spare / 2;

		int firstColumn = mScrollPos / columnWidth;
		int lastColumn = Math.min(columnCount() - 1, (mScrollPos + Math.max(1, innerWidth) - 1) / columnWidth);
		mFirstPosition = Math.min(count, firstColumn * mNumRows);
		int lastPosition = Math.min(count - 1, (lastColumn + 1) * mNumRows - 1);
		for (int position = mFirstPosition; position <= lastPosition; position++) {
			View child = obtainView(position);
			int column = position / mNumRows;
			int row = position % mNumRows;
			int childWidth = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : columnWidth;
			int childHeight = child.getLayoutParams().height > 0 ? child.getLayoutParams().height : rowHeight;
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
			int left = getPaddingLeft() + column * columnWidth - mScrollPos + (columnWidth - childWidth) / 2;
			int childTop = top + row * rowHeight + (rowHeight - childHeight) / 2;
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.layout(left, childTop, left + childWidth, childTop + childHeight);
		}
	}
}
