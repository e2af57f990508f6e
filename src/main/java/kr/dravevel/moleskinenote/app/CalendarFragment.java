/*
 * Shows a calendar screen with a pager of month grids and, in a sliding-up panel, a pager of day
 * pages built from the daily history table. The loader delivers history rows sorted by date to
 * DailyViewPagerAdapter, which lays out every date from the first to the last history day and
 * records where the history days sit. When a swipe lands on a date without history, the day pager
 * jumps to the nearest history day. Month grids report day taps and month picks back through the
 * listener interfaces: a tapped day moves the day pager and expands the panel, and a picked month
 * moves the month pager. mMaxActivityCount is queried here and handed to every month grid, and
 * refreshFragment reloads both pagers.
 */
package kr.dravevel.moleskinenote.app;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;

public class CalendarFragment extends Fragment implements CalendarMonthFragment.OnDaySelectedListener,
		CalendarMonthFragment.OnDateSelectedListener, BaseActivity.OnBackPressedListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The month pager has this many pages and starts at HALF_RANGE, so it reaches 500 months back
	 * from the current month and 499 months past it.
	 */
	final static private int RANGE = 1000;
	final static private int HALF_RANGE = RANGE / 2;

	private SlidingUpPanelLayout mSlidingPanel;
	private BaseActivity baseActivity = null ;
	
	private ViewPager mDailyVP;
	private DailyViewPagerAdapter mDailyAdapter;
	private ViewPager mMonthVP;
	private MonthlyViewPagerAdapter mMonthAdapter;
	/**
	 * Largest activity_count over all daily history rows, read by initMaxActivityCount and handed
	 * to the month grids; it stays 0 when the query returns no row.
	 */
	private int mMaxActivityCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = (BaseActivity) getActivity() ;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
		try {
			baseActivity = (BaseActivity) activity;		
			baseActivity.addOnBackPressedListener(this);				
		} catch (ClassCastException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Reloads the history cursor and the max count, then pushes the new count into the month
	 * adapter for grids it creates later and into month grids that already exist. Day pages are
	 * searched in getFragmentManager() because the daily adapter is built on that manager, while
	 * month grids live in the child manager. Does nothing until the fragment is added to an
	 * activity.
	 */
	public void refreshFragment() {
		
		if( baseActivity!=null && isAdded() && getActivity() != null) {			
			getLoaderManager().restartLoader(0, null, this);
			initMaxActivityCount();
			if (mMonthAdapter != null)
				mMonthAdapter.mMaxActivityCount = mMaxActivityCount;

			List<Fragment> list = getFragmentManager().getFragments();
			for (Fragment f : list) {
				if (f != null && f instanceof CalendarDayFragment) {
					((CalendarDayFragment) f).refreshFragment();
				}
			}

			List<Fragment> list2 = getChildFragmentManager().getFragments();
			for (Fragment f : list2) {
				if (f != null && f instanceof CalendarMonthFragment)
					((CalendarMonthFragment) f).refreshFragment(mMaxActivityCount);
			}
			
		}
	}
	
	@Override
	public void onDetach() {
		try {			
			baseActivity.removeOnBackPressedListener(this);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onDetach();
		baseActivity = null ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_calendar, container, false);

		mSlidingPanel = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_panel_cal);

		mMonthVP = (ViewPager) v.findViewById(R.id.pager_month);
		mDailyVP = (ViewPager) v.findViewById(R.id.pager_day);

		View dragView = v.findViewById(R.id.drag_view);
		mSlidingPanel.setEnableDragViewTouchEvents(true);
		mSlidingPanel.setDragView(dragView);
		mSlidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Below half open, the up button shows the drawer icon; from half open on, it
				// shows the collapse icon.
				if (slideOffset < 0.5f)
					baseActivity.setActionBarUpButton(R.drawable.ic_navigation_drawer);
				else
					baseActivity.setActionBarUpButton(R.drawable.btn_back_down);
			}

			@Override
			public void onPanelExpanded(View panel) {
			}

			@Override
			public void onPanelCollapsed(View panel) {
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}
		});

		// The max must be read before the month adapter is built, because the adapter passes it
		// into each month grid it creates.
		initMaxActivityCount();

		mMonthAdapter = new MonthlyViewPagerAdapter(getChildFragmentManager(), mMaxActivityCount);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Makes page HALF_RANGE show the current month; MonthlyViewPagerAdapter explains how the
		// other pages map.
		mMonthAdapter.setCenterDay(year, month);
		mMonthVP.setAdapter(mMonthAdapter);
		mMonthVP.setCurrentItem(HALF_RANGE);

		mDailyAdapter = new DailyViewPagerAdapter(getFragmentManager(), this);
		mDailyVP.setAdapter(mDailyAdapter);

		mDailyVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Page of the last history day selected; it tells whether a jump onto a gap day went
			// backward or forward.
			private int prevPosition = 0;

			@Override
			public void onPageSelected(int position) {
				// A day without history is never left showing: the pager is sent to the nearest
				// history day in the direction of travel, and that second selection passes this
				// check and updates prevPosition. Example: history days at pages 0, 3 and 7,
				// prevPosition 3, and a swipe to 4 gives findHistoryDayPosition(4, false) = 7.
				if (!mDailyAdapter.hasHistory(position)) {
					int newPos = 0;
					if (position < prevPosition) {
						newPos = mDailyAdapter.findHistoryDayPosition(position, true);
					} else if (position > prevPosition) {
						newPos = mDailyAdapter.findHistoryDayPosition(position, false);
					}
					mDailyVP.setCurrentItem(newPos);
				} else {
					prevPosition = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Default background; setBackground replaces it only for the code ranges it handles.
		mSlidingPanel.setBackgroundResource(R.drawable.bg_activity_sunny);
		setBackground();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the full daily history; until onLoadFinished runs, the day adapter has no pages.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Runs a synchronous query on the calling thread and leaves mMaxActivityCount unchanged when
	 * the cursor is null or empty.
	 */
	private void initMaxActivityCount() {
		Uri uri = NoteStore.History.Daily.getContentUri();
		String[] projection = { "max(activity_count)" };
		Cursor c = null;
		try {
			c = getActivity().getContentResolver().query(uri, projection, null, null, null);
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst())
					mMaxActivityCount = c.getInt(0);
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	private void setBackground() {

		int code = PrefHelper.getInstance(getActivity()).getWeatherCode();

		// -1 means no range matched, as for codes below 200, 400-499, 530-599, 800 and 801, and
		// keeps the sunny default set in onCreateView.
		int res = -1;
		if (code >= 200 && code < 400)
			res = R.drawable.bg_calendar_cloudy;
		else if (code >= 500 && code < 530)
			res = R.drawable.bg_calendar_rain;
		else if (code >= 600 && code < 700)
			res = R.drawable.bg_calendar_snow;
		else if (code >= 700 && code < 800)
			res = R.drawable.bg_calendar_cloudy;
		else if (code > 801 && code < 900)
			res = R.drawable.bg_calendar_cloudy;
		else if (code >= 900)
			res = R.drawable.bg_calendar_cloudy;

		if (res != -1) {
			// The chosen drawables must be TransitionDrawables for this cast to succeed; the fade
			// runs over 1000 ms.
			mSlidingPanel.setBackgroundResource(res);
			((TransitionDrawable) mSlidingPanel.getBackground()).startTransition(1000);
		}
	}

	@Override
	public void onDaySelected(int julDay) {
		int position = this.mDailyAdapter.getItemPositionFromJulday(julDay);

		// Jumps without animation so the pager does not scroll through every day in between.
		mDailyVP.setCurrentItem(position, false);
		mSlidingPanel.expandPanel();
	}

	@Override
	public void onPrevDay() {
		int position = mDailyVP.getCurrentItem();
		// Steps to the previous history day, skipping gap days; it stays put on the first history
		// day.
		int newPos = mDailyAdapter.getPrevHistoryDayPosition(position);
		mDailyVP.setCurrentItem(newPos);
	}

	@Override
	public void onNextDay() {
		int position = mDailyVP.getCurrentItem();
		int newPos = mDailyAdapter.getNextHistoryDayPosition(position);
		mDailyVP.setCurrentItem(newPos);
	}

	@Override
	public void onDateSelected(int year, int month) {
		setSelectMonth(year, month);
	}

	/**
	 * The page index is HALF_RANGE plus the distance from the current month, counting 12 per year.
	 * Example: with current month index 5, picking month 2 of next year gives 2 - 5 + 500 + 12 =
	 * 509.
	 */
	public void setSelectMonth(int year, int month) {
		int yearDif = year - Calendar.getInstance().get(Calendar.YEAR);
		int monthDif = month - Calendar.getInstance().get(Calendar.MONTH);

		mMonthVP.setCurrentItem(monthDif + HALF_RANGE + yearDif * 12);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = NoteStore.History.Daily.getContentUri();
		// Ascending date order is required by initDateItems, which fills gaps forward from the
		// previous row.
		String sortOrder = "year, month, day_of_month";
		CursorLoader loader = new CursorLoader(getActivity(), uri, null, null, null, sortOrder);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mDailyAdapter.setCursor(cursor);
	}

	/**
	 * The day adapter reads the cursor once into its own lists and keeps no reference to it, so a
	 * reset needs no action.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private class DailyViewPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * Every date key from the first to the last history day, in order and including gap days;
		 * the list index is the pager position.
		 */
		private ArrayList<Integer> mDateList;
		/**
		 * Maps each history day's date key to its position in mDateList; keys and values both
		 * ascend, so an entry's index is that day's rank among history days.
		 */
		private SparseIntArray mDatePositionMap;
		private Fragment mTargetFragment;

		public DailyViewPagerAdapter(FragmentManager fm, Fragment targetFragment) {
			super(fm);

			mTargetFragment = targetFragment;
		}

		public void setCursor(Cursor newCursor) {
			initDateItems(newCursor);
			
			notifyDataSetChanged();
		}

		/**
		 * True when the position belongs to a history day rather than a filled-in gap day.
		 */
		public boolean hasHistory(int position) {
			return mDatePositionMap.indexOfValue(position) >= 0;
		}

		/**
		 * Returns -1 when there are no history days, and the given position when it is already the
		 * first history day; otherwise it returns the position of the history day ranked just
		 * before it.
		 */
		public int getPrevHistoryDayPosition(int position) {
			int newPos;
			int historyDays = mDatePositionMap.size();
			if (historyDays == 0)
				newPos = -1;
			else {
				int index = mDatePositionMap.indexOfValue(position);

				if (index == 0)
					newPos = position;
				else
					newPos = mDatePositionMap.valueAt(index - 1);
			}

			return newPos;
		}

		public int getNextHistoryDayPosition(int position) {
			int newPos;
			int historyDays = mDatePositionMap.size();
			if (historyDays == 0)
				newPos = -1;
			else {
				int index = mDatePositionMap.indexOfValue(position);

				if (index == historyDays - 1)
					newPos = position;
				else
					newPos = mDatePositionMap.valueAt(index + 1);
			}

			return newPos;
		}

		/**
		 * Accepts any position; returns the nearest history-day position before or after it, or
		 * the same position if there is none in that direction.
		 */
		private int findHistoryDayPosition(int position, boolean before) {
			// With before set, the loop keeps overwriting result and ends on the largest history
			// position below the given one; otherwise it returns the first one above. Example:
			// history at 0, 3 and 7 with position 5 gives 3 backward and 7 forward.
			int result = position;
			for (int i = 0; i < mDatePositionMap.size(); i++) {
				int value = mDatePositionMap.valueAt(i);
				if (before && value < position)
					result = value;
				else if (!before && value > position)
					return value;
			}
			return result;
		}

		private void initDateItems(Cursor c) {
			// Both structures are rebuilt from scratch; a null or empty cursor leaves zero pages.
			mDateList = new ArrayList<Integer>();
			mDatePositionMap = new SparseIntArray();

			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				Calendar lastCal = null;
				while (!c.isAfterLast()) {
					int year = c.getInt(c.getColumnIndexOrThrow("year"));
					int month = c.getInt(c.getColumnIndexOrThrow("month"));
					int day = c.getInt(c.getColumnIndexOrThrow("day_of_month"));
					Calendar cal = getDatePart(year, month, day);

					// skip dates whose only activities are monthly or deleted alarms
					int monthlyAlarm = NoteStore.History.getMonthlyAlarm(getActivity().getContentResolver(), year, month, day);
					int deletedAlarm = NoteStore.History.getDeletedAlarmCountbyDate(getActivity().getContentResolver(), year, month, day) ;
					// A row is dropped when its activity_count consists solely of monthly alarms
					// plus deleted alarms; each row costs two extra provider queries.
					if (monthlyAlarm > 0 || deletedAlarm > 0 ) {
						int ActivityCount = c.getInt(c.getColumnIndexOrThrow("activity_count"));
						if (ActivityCount - monthlyAlarm - deletedAlarm == 0) {
							c.moveToNext();
							continue;
						}
					}

					// lastCal starts as the first kept day and is then advanced in place to each
					// later kept day.
					if (lastCal == null) {
						lastCal = cal;
					} else if (lastCal.before(cal)) {
						// fill in the days between the previous history date and this one
						while (lastCal.before(cal)) {
							lastCal.add(Calendar.DAY_OF_MONTH, 1);
							mDateList.add(dateToInteger(lastCal));
						}
						mDateList.remove(mDateList.size() - 1);
					}

					mDateList.add(dateToInteger(cal));
					mDatePositionMap.put(dateToInteger(cal), mDateList.size() - 1);

					c.moveToNext();
				}
			}
		}

		private Calendar getDatePart(int year, int month, int day) {
			Calendar cal = Calendar.getInstance();

			cal.set(Calendar.YEAR, year);
			// Provider months are 1-based while Calendar.MONTH is 0-based; dateToInteger adds the
			// 1 back.
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);

			// Zeroing the time fields makes before() compare whole days only.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			return cal;
		}

		/**
		 * Converts the Julian day to a date key and returns its page, or -1 when the date falls
		 * before the first or after the last history day.
		 */
		public int getItemPositionFromJulday(int julDay) {
			int[] calDay = CommonUtils.fromJulian(julDay);
			int key = dateToInteger(calDay);
			
			SparseIntArray map = mDatePositionMap;
			int position;
			position = map.get(key, -1);

			// For a date that is not a history day, the binary search ends with end on the largest
			// smaller key and start on the smallest larger key, and the scan then covers only the
			// pages between those two history days. The key is known to be absent here, so every
			// step moves start or end and the loop finishes.
			if (position < 0) {
				int start = 0;
				int	end = map.size() - 1;
				int i;
				while (start <= end) {
					i = (start + end) / 2;
					if (map.keyAt(i) > key) {
						end = i - 1;
					} else if (map.keyAt(i) < key) {
						start = i + 1;
					} 
				}

				int minPos = end >= 0 ? map.valueAt(end) : 0;
				int maxPos = start < map.size() ? map.valueAt(start) : -1;

				position = -1;
				for (int j = minPos; j <= maxPos; j++) {
					if (mDateList.get(j) == key) {
						position = j;
						break;
					}
				}
			}

			return position;
		}

		private int dateToInteger(int[] date) {
			return dateToInteger(date[0], date[1], date[2]);
		}

		private int dateToInteger(Calendar cal) {
			return dateToInteger(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		}

		/**
		 * Packs a date as year*10000 + month*100 + day, so keys sort in date order; for example,
		 * month 3, day 7 of year Y gives Y*10000 + 307. getItem unpacks it with division and
		 * remainder.
		 */
		private int dateToInteger(int year, int month, int day) {
			return year * 10000 + month * 100 + day;
		}

		@Override
		public int getCount() {
			return mDateList == null ? 0 : mDateList.size();
		}

		@Override
		public Fragment getItem(int position) {
			int key = mDateList.get(position);
			int year = (key / 10000);
			int month = (key / 100) % 100;
			int day = key % 100;
			// Gap days get a page too, marked by hasHistory being false.
			boolean hasHistory = mDatePositionMap.get(key, -1) != -1;
			boolean isFirstPage = false, isLastPage = false;
			if (position == 0)
				isFirstPage = true;
			// The last history day is always the last list entry, so this marks the final page.
			if (mDatePositionMap.indexOfValue(position) == mDatePositionMap.size() - 1)
				isLastPage = true;

			return CalendarDayFragment.newInstance(year, month, day, mTargetFragment,  hasHistory, isFirstPage, isLastPage);
		}
	}

	private class MonthlyViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Added to a page index to give the month value passed to CalendarMonthFragment, which
		 * treats it as a Calendar.MONTH that may be out of range.
		 */
		private int mOffset = 0;
		/**
		 * Updated directly by refreshFragment so that month grids created after a refresh receive
		 * the new max.
		 */
		private int mMaxActivityCount = 0;

		public MonthlyViewPagerAdapter(FragmentManager fm, int maxActivityCount) {
			super(fm);
			mMaxActivityCount = maxActivityCount;
		}

		public void setCenterDay(int year, int month) {
			// Example: with current month index 3, mOffset is -497, so page 500 yields 3 and page
			// 512 yields 15, which is month index 3 of the next year.
			mOffset = month - HALF_RANGE;
		}

		@Override
		public Fragment getItem(int position) {
			return CalendarMonthFragment.newInstance(position + mOffset, mMaxActivityCount);
		}

		@Override
		public int getCount() {
			return RANGE;
		}
	}

	@Override
	public boolean doBackPressed() {
		// Only a resumed, visible calendar with an open panel consumes the back press, by
		// collapsing the panel; otherwise false leaves the press to the activity.
		if( isResumed() && mSlidingPanel.isPanelExpanded() && getUserVisibleHint()) {
			return  mSlidingPanel.collapsePanel();
		} else {
			return false ;
		}
	}
	
}
