package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter over the rows of a Cursor: one fragment per row, made by
 * getItem(Context, Cursor) with the cursor moved to that row. Ids come from the "_id" column;
 * the fragment of the page in view is kept as the current one.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {

	protected Context mContext;
	private Cursor mCursor;
	private Fragment mCurrentFragment;

	public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		mContext = context;
		mCursor = cursor;
	}

	public abstract Fragment getItem(Context context, Cursor cursor);

	@Override
	public Fragment getItem(int position) {
		if (mCursor == null || !mCursor.moveToPosition(position)) {
			throw new IllegalStateException("no row at position " + position);
		}
		return getItem(mContext, mCursor);
	}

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

	public long getItemId(int position) {
		if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
			return mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
		}
		return 0;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		mCurrentFragment = (Fragment) object;
	}

	/** The fragment of the page in view; null before the pager has shown one. */
	public Fragment getCurrentFragment() {
		return mCurrentFragment;
	}
}
