/*
 * Builds a vertical layout: a heading row holding the month title and a next-month button, above a
 * seven-column grid. The view keeps its own Calendar, pinned to day 1 of the shown month. The
 * button advances that Calendar, rewrites the title and, once setAdapter has been called, passes
 * the normalized year and month to the adapter. Grid taps come back through onItemClick, which
 * passes only real dates to the listener.
 */
package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A month calendar: a heading with the month's name and a next-month button, over a seven-column
 * grid filled by a CalendarAdapter. A tap on a date (not a heading or a filler) reaches the
 * OnDayClickListener with its Day.
 */
public class ExtendedCalendarView extends LinearLayout implements AdapterView.OnItemClickListener {

	public interface OnDayClickListener {
		void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}

	private final Calendar cal;
	private final TextView monthView;
	private final ImageView nextButton;
	private final GridView calendarGrid;
	private CalendarAdapter mAdapter;
	private OnDayClickListener dayListener;

	/** Shows month calendarMonth of this year (0-based; other values roll into other years). */
	public ExtendedCalendarView(Context context, int calendarMonth) {
		super(context);
		setOrientation(VERTICAL);

		cal = Calendar.getInstance();
		// Day 1 is set before the month so a short target month cannot overflow. For example, on
		// 31 January, setting month 1 with day 31 still in place would resolve to early March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, calendarMonth);

		LinearLayout heading = new LinearLayout(context);
		heading.setOrientation(HORIZONTAL);
		heading.setGravity(Gravity.CENTER_VERTICAL);
		monthView = new TextView(context);
		monthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		monthView.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the title take all the width the button leaves.
		heading.addView(monthView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		nextButton = new ImageView(context);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In December this passes month 12, which the lenient Calendar rolls into January
				// of the next year.
				showMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
			}
		});
		heading.addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(heading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		calendarGrid = new GridView(context);
		calendarGrid.setNumColumns(7);
		calendarGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		calendarGrid.setOnItemClickListener(this);
		// Zero height with weight 1 gives the grid all the height below the heading.
		addView(calendarGrid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshHeading();
	}

	public void setAdapter(CalendarAdapter adapter) {
		mAdapter = adapter;
		calendarGrid.setAdapter(adapter);
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		dayListener = listener;
	}

	public void setNextMonthButtonImageResource(int resId) {
		nextButton.setImageResource(resId);
	}

	private void showMonth(int year, int month) {
		cal.set(year, month, 1);
		refreshHeading();
		if (mAdapter != null) {
			// Reading the fields back hands the adapter the rolled values, such as next year and
			// 0, instead of 12.
			mAdapter.setNewCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		}
	}

	private void refreshHeading() {
		monthView.setText(DateFormat.format("MMMM yyyy", cal));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		// getItem returns null for the weekday headings, and filler cells have day 0, so neither
		// reaches the listener.
		if (item instanceof Day && ((Day) item).getDay() > 0 && dayListener != null) {
			dayListener.onDayClicked(parent, view, position, id, (Day) item);
		}
	}
}
