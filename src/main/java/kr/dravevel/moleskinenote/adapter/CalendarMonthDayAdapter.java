/*
 * Month grid adapter for the calendar view: the first seven positions are weekday headers and the
 * rest are day cells. Each day cell reads per-day rows from a cursor (year, month, day_of_month,
 * reservation_count, activity_count) to draw a donut sized against mMaxActivityCount and a dot for
 * remaining reservations. It also caches each day's net activity count for getDayHistoryCount. The
 * cursor is walked forward across cells rather than searched from the start, so it relies on rows
 * sorted by day_of_month ascending, rewinding when day 1 is drawn. setNewCalendar drops the cursor
 * and cached counts, and swapCursor supplies new data.
 */
package kr.dravevel.moleskinenote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.extendedcalendarview.CalendarAdapter;
import com.daldelor.extendedcalendarview.Day;
import com.daldelor.extendedcalendarview.DonutChartView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;

public class CalendarMonthDayAdapter extends CalendarAdapter
{

	private static final int	VIEW_TYPE_DAY_OF_WEEK	= 0;
	private static final int	VIEW_TYPE_DAY			= 1;
	/**
	 * Its position advances as day cells bind and carries over from one cell to the next; see
	 * getView.
	 */
	Cursor	mCursor;
	private Context				mContext;
	/**
	 * Maps day of month to the activity count minus monthly and deleted alarms, filled only for
	 * days that getView has drawn.
	 */
	private SparseIntArray mDailyHistoryCount;
	/**
	 * Denominator for the donut percentage; zero or less hides every donut.
	 */
	private int mMaxActivityCount;
	
	public CalendarMonthDayAdapter(Context context, Calendar cal, int maxActivityCount)
	{
		super(context, cal);
		mContext = context;
		mMaxActivityCount = maxActivityCount;
		mDailyHistoryCount = new SparseIntArray();
	}
	
	public void updateMaxActivityCount(int maxActivityCount)
	{
		mMaxActivityCount = maxActivityCount;
	}

	/**
	 * Returns the previous cursor without closing it, or null if the same cursor is passed again.
	 * The new cursor is moved to its first row because getView reads forward from the current
	 * position.
	 */
	public Cursor swapCursor(Cursor cursor)
	{
		if (cursor == mCursor)
		{
			return null;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}

		notifyDataSetChanged();
		return oldCursor;
	}
	
	/**
	 * Returns 0 for days not yet drawn or with no row.
	 */
	public int getDayHistoryCount(int day)
	{
		return mDailyHistoryCount.get(day, 0);
	}

	@Override
	public void setNewCalendar(int year, int month) {
		// With the cursor dropped, the new month shows no activity until swapCursor provides data.
		mCursor = null;
		if (mDailyHistoryCount != null)
		{
			mDailyHistoryCount.clear();
		}
		super.setNewCalendar(year, month);
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Positions 0 to 6 are the header row.
		return (position >= 0 && position < 7) ? VIEW_TYPE_DAY_OF_WEEK
				: VIEW_TYPE_DAY;
	}

	private class DayViewHolder
	{
		TextView		dayTextView;
		DonutChartView donutView;
		ImageView	franklinDot;
		View 		todayView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		if (position >= 0 && position < 7)
		{
			if (convertView == null)
			{
					v = vi.inflate(R.layout.day_of_week, parent, false);
			}

			TextView day = (TextView) v;

			if (position == 0)
			{
				day.setText(R.string.sunday);
			}
			else if (position == 1)
			{
				day.setText(R.string.monday);
			}
			else if (position == 2)
			{
				day.setText(R.string.tuesday);
			}
			else if (position == 3)
			{
				day.setText(R.string.wednesday);
			}
			else if (position == 4)
			{
				day.setText(R.string.thursday);
			}
			else if (position == 5)
			{
				day.setText(R.string.friday);
			}
			else if (position == 6)
			{
				day.setText(R.string.saturday);
			}

		}
		else
		{
			DayViewHolder holder;
			if (convertView == null)
			{

				v = vi.inflate(R.layout.day_view, parent, false);
				holder = new DayViewHolder();
				holder.todayView = v.findViewById(R.id.today_frame);
				holder.dayTextView = (TextView) v.findViewById(R.id.textView1);
				holder.donutView = (DonutChartView) v.findViewById(R.id.donutChart);
				holder.franklinDot = (ImageView) v.findViewById(R.id.day_franklin_dot);
				v.setTag(holder);
			}
			else
			{
				holder = (DayViewHolder) v.getTag();
			}

			Calendar cal = Calendar.getInstance(TimeZone.getDefault(),
					Locale.getDefault());

			Day day = (Day) getItem(position);

			int dayOfMonth = day.getDay();

			// Day 1 rewinds the shared cursor, since binding later days left it past the earlier
			// rows.
			if (dayOfMonth == 1 && mCursor != null)
			{
				mCursor.moveToFirst();
			}

			int cal_year = cal.get(Calendar.YEAR);
			int cal_mon = cal.get(Calendar.MONTH);
			int cal_day = cal.get(Calendar.DATE);
			
			if(day.getYear() == cal_year && day.getMonth() == cal_mon && day.getDay() == cal_day) {
				holder.todayView.setVisibility(View.VISIBLE);
			} else {
				holder.todayView.setVisibility(View.GONE);
			}

			int reservationCount=0;
			int numOfEvents=0;
			int deletedAlarm=0;
			int monthlyAlarm=0;
			if (mCursor != null && mCursor.getCount() > 0)
			{
				int cur_year;
				int cur_month;
				int cur_dayOfMonth;

				// Advances until it reaches the row for this day or a later day, and leaves the
				// cursor on that row so the next cell can match it without rescanning. Example:
				// with rows for days 3 and 7, drawing day 5 stops at the day 7 row, and drawing
				// day 7 then matches it at once.
				while (!mCursor.isAfterLast())
				{
					cur_year = mCursor.getInt(mCursor
							.getColumnIndexOrThrow("year"));
					cur_month = mCursor.getInt(mCursor
							.getColumnIndexOrThrow("month"));
					cur_dayOfMonth = mCursor.getInt(mCursor
							.getColumnIndexOrThrow("day_of_month"));

					if (cur_dayOfMonth == dayOfMonth)
					{
						reservationCount = mCursor.getInt(mCursor
								.getColumnIndexOrThrow("reservation_count"));
						numOfEvents = mCursor.getInt(mCursor
								.getColumnIndexOrThrow("activity_count"));
						deletedAlarm = NoteStore.History.getDeletedAlarmCountbyDate(mContext.getContentResolver(), cur_year, cur_month, cur_dayOfMonth);
						monthlyAlarm = NoteStore.History.getMonthlyAlarm(mContext.getContentResolver(), cur_year, cur_month, cur_dayOfMonth);
						mDailyHistoryCount.put(cur_dayOfMonth, numOfEvents-monthlyAlarm-deletedAlarm);
						break;
					}
					else if (cur_dayOfMonth > dayOfMonth)
					{
						break;
					}

					mCursor.moveToNext();
				}
			}
			// Reservations are taken out of the activity count before the donut is sized.
			numOfEvents = numOfEvents - reservationCount;
			
			if (mMaxActivityCount > 0 && numOfEvents>0) {
				// Integer percent of the maximum, raised to 1 so any activity still shows: 3
				// events against a maximum of 400 gives 0, raised to 1, while 30 of 40 gives 75.
				int percentage = (numOfEvents * 100) / mMaxActivityCount;
				if(percentage == 0)
					percentage = 1;
				//Will draw the donut chart depending on what percentage is passed to it
				holder.donutView.setPercent(percentage);
				holder.donutView.setVisibility(View.VISIBLE);
			} else {
				holder.donutView.setVisibility(View.INVISIBLE);
			}
			
			// The dot shows only when reservations exceed the deleted and monthly alarms for that
			// day.
			if((reservationCount - deletedAlarm - monthlyAlarm) > 0) {
				holder.franklinDot.setVisibility(View.VISIBLE);
			} else {
				holder.franklinDot.setVisibility(View.INVISIBLE);
			}
			
			// A day value of 0 marks a padding cell outside the month, which is hidden.
			if (day.getDay() == 0) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
				holder.dayTextView.setVisibility(View.VISIBLE);
				holder.dayTextView.setText(String.valueOf(day.getDay()));
			}
		}
		return v;
	}

}
