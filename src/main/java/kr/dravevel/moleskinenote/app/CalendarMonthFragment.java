/*
 * Shows one month as an ExtendedCalendarView filled by CalendarMonthDayAdapter, whose cursor comes
 * from a loader over that month's daily history. Taps on days with history, and months chosen from
 * a date picker, go to the first of the activity, target fragment or parent fragment that
 * implements the matching listener. The month argument is a raw Calendar.MONTH value that can run
 * past 0..11. onCreate turns it into mYear and a 1-based mMonth, and it must run before
 * onCreateView and the loader use them.
 */
package kr.dravevel.moleskinenote.app;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldelor.extendedcalendarview.Day;
import com.daldelor.extendedcalendarview.ExtendedCalendarView;

import java.lang.reflect.Field;
import java.util.Calendar;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.CalendarMonthDayAdapter;
import kr.dravevel.moleskinenote.provider.NoteStore;

public class CalendarMonthFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private ExtendedCalendarView mCalendar;
	private CalendarMonthDayAdapter mAdapter;
	private int mYear, mMonth;
	private ImageView selectMonth ;
	/**
	 * Month index as passed to newInstance, relative to the current year; it goes unchanged to
	 * ExtendedCalendarView.
	 */
	private int calendarMonth;

	/**
	 * Implemented by CalendarFragment, which receives these calls as the parent of the month
	 * grids.
	 */
	public interface OnDaySelectedListener {
		void onDaySelected(int julDay);

		void onPrevDay();

		void onNextDay();
	}

	public interface OnDateSelectedListener {
		void onDateSelected(int year, int month);
	}

	public static CalendarMonthFragment newInstance(int calendarMonth, int maxActivities) {
		Bundle args = new Bundle();
		args.putInt("month", calendarMonth);
		args.putInt("max_activities", maxActivities);
		
		CalendarMonthFragment f = new CalendarMonthFragment();
		f.setArguments(args);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		this.calendarMonth = args.getInt("month");
		 int mMaxActivityCount = args.getInt("max_activities");
		
		 // Day 1 keeps a short target month from overflowing into the next one when today is late
		 // in the month. The lenient Calendar then normalizes the month; for example, 14 becomes
		 // month index 2 of the following year.
		 Calendar cal = Calendar.getInstance();
		 cal.set(Calendar.DAY_OF_MONTH, 1);
		 cal.set(Calendar.MONTH, calendarMonth);
		
		 mYear = cal.get(Calendar.YEAR);
		 // Stored 1-based to match the provider's month column.
		 mMonth = cal.get(Calendar.MONTH) + 1;
		
		mAdapter = new CalendarMonthDayAdapter(getActivity(), cal, mMaxActivityCount);
	}
	
	/**
	 * Called by CalendarFragment after data changes; it reloads this month's rows and rescales the
	 * adapter to the new max.
	 */
	public void refreshFragment(int maxActivityCount ) {
		getLoaderManager().restartLoader(0, null, this) ;
		mAdapter.updateMaxActivityCount(maxActivityCount);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_calendar_month, container, false);

		mCalendar = new ExtendedCalendarView(getActivity(),calendarMonth );
		
		mCalendar.setNextMonthButtonImageResource( R.drawable.btn_activity_calendar);
		FrameLayout toplayout = (FrameLayout) v.findViewById(R.id.calendar_month_top);
		toplayout.addView(mCalendar);
		selectMonth = (ImageView) v.findViewById(R.id.calendar_select_month);

		init();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
		
	}

	private void init() {
		mCalendar.setAdapter(mAdapter);
		mCalendar.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {

			@Override
			public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
				// Taps on days without history are ignored.
				int historyCount = mAdapter.getDayHistoryCount(day.getDay());
				if (historyCount > 0) {

					OnDaySelectedListener listener = null;
					if (getActivity() instanceof OnDaySelectedListener) {
						listener = (OnDaySelectedListener) getActivity();
					} else if (getTargetFragment() instanceof OnDaySelectedListener) {
						listener = (OnDaySelectedListener) getTargetFragment();
					} else if (getParentFragment() instanceof OnDaySelectedListener) {
						listener = (OnDaySelectedListener) getParentFragment();
					}

					if (listener != null) {
						// Passes the day's Julian day, which CalendarFragment converts back to a
						// date key.
						int julDay = day.getStartDay();
						listener.onDaySelected(julDay);
					}
				}
			}
		});

		selectMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts on the first of the shown month; DatePickerDialog takes a
				// 0-based month.
				DatePickerDialog DatePicker1 = new DatePickerDialog(getActivity(), dateSetListener, mYear, mMonth - 1, 1);
				// Show only month and year
				try {
					// Uses reflection to reach the dialog's private mDatePicker field and then the
					// picker's private mDaySpinner. If these fields are not found or cannot be
					// accessed, the day spinner stays visible and the dialog still opens.
					Field[] DatePickerfields = DatePicker1.getClass().getDeclaredFields();

					for (Field datePickerDialogField : DatePickerfields) {
						if (datePickerDialogField.getName().equals("mDatePicker")) {
							datePickerDialogField.setAccessible(true);
							DatePicker dp = (DatePicker) datePickerDialogField.get(DatePicker1);
							Field[] datePickerfields = datePickerDialogField.getType().getDeclaredFields();
							for (Field datePickerField : datePickerfields) {
								 if ("mDaySpinner".equals(datePickerField.getName())) {
					                     datePickerField.setAccessible(true);
					                     Object dayPicker = new Object();
					                     dayPicker = datePickerField.get(dp);
					                     ((View) dayPicker).setVisibility(View.GONE);
					              }
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				DatePicker1.setCanceledOnTouchOutside(true);
				DatePicker1.getDatePicker().setCalendarViewShown(false);
				DatePicker1.show();

			}
		});
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			OnDateSelectedListener listener = null;
			if (getActivity() instanceof OnDateSelectedListener) {
				listener = (OnDateSelectedListener) getActivity();
			} else if (getTargetFragment() instanceof OnDateSelectedListener) {
				listener = (OnDateSelectedListener) getTargetFragment();
			} else if (getParentFragment() instanceof OnDateSelectedListener) {
				listener = (OnDateSelectedListener) getParentFragment();
			}

			if (listener != null)
				listener.onDateSelected(year, monthOfYear);
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Requests only this month's rows, using mYear and the 1-based mMonth, ordered by day.
		Uri uri = NoteStore.History.Daily.getContentUri(mYear, mMonth);
		String sortOrder = "day_of_month ASC";
		CursorLoader loader = new CursorLoader(getActivity(), uri, null, null, null, sortOrder);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (mAdapter != null)
			mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter stops reading it once the loader releases it.
		if (mAdapter != null)
			mAdapter.swapCursor(null);
	}

}
