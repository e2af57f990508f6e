package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter over the rows of a Cursor: one page per row, made by newView and filled by
 * bindView with the cursor moved to that row. Ids come from the "_id" column. With recyclePages
 * the views of destroyed pages are kept and handed to newer pages instead of new ones.
 */
public abstract class CursorPagerAdapter extends PagerAdapter {

	protected Context mContext;
	private Cursor mCursor;
	private final boolean mRecyclePages;
	private final ArrayList<View> mRecycledViews = new ArrayList<View>();

	public CursorPagerAdapter(Context context, Cursor cursor) {
		this(context, cursor, false);
	}

	public CursorPagerAdapter(Context context, Cursor cursor, boolean recyclePages) {
		mContext = context;
		mRecyclePages = recyclePages;
		swapCursor(cursor);
	}

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent, int position);

	public abstract void bindView(View convertView, Context context, Cursor cursor, int position);

	public Cursor getCursor() {
		return mCursor;
	}

	/** Puts in a new cursor and returns the old one, which is not closed. */
	public Cursor swapCursor(Cursor cursor) {
		if (cursor == mCursor) {
			return null;
		}
		Cursor old = mCursor;
		mCursor = cursor;
		notifyDataSetChanged();
		return old;
	}

	@Override
	public int getCount() {
		return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
	}

	/** The cursor, moved to the row at position; null when there is no such row. */
	public Object getItem(int position) {
		if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
			return mCursor;
		}
		return null;
	}

	public long getItemId(int position) {
		if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
			return mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCursor == null || !mCursor.moveToPosition(position)) {
			throw new IllegalStateException("no row at position " + position);
		}
		View v;
		if (mRecyclePages && !mRecycledViews.isEmpty()) {
			v = mRecycledViews.remove(mRecycledViews.size() - 1);
		} else {
			v = newView(mContext, mCursor, container, position);
		}
		mCursor.moveToPosition(position);
		bindView(v, mContext, mCursor, position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
		if (mRecyclePages) {
			mRecycledViews.add(v);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
