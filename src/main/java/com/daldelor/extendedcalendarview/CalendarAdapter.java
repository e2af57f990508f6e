package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The cells of a month, weeks starting on Sunday: positions 0 to 6 are the weekday headings,
 * then one Day per cell, with filler Days (day 0) before the first and after the last day of the
 * month so that every week is whole.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int DAYS_OF_WEEK = 7;

	private final Context context;
	private final Calendar cal;
	private final ArrayList<Day> dayList = new ArrayList<Day>();

	public CalendarAdapter(Context context, Calendar cal) {
		this.context = context;
		this.cal = (Calendar) cal.clone();
		this.cal.set(Calendar.DAY_OF_MONTH, 1);
		refreshDays();
	}

	public Context getContext() {
		return context;
	}

	/** Shows another month (month 0-based). */
	public void setNewCalendar(int year, int month) {
		cal.set(year, month, 1);
		refreshDays();
		notifyDataSetChanged();
	}

	private void refreshDays() {
		dayList.clear();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int leading = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < leading; i++) {
			dayList.add(new Day(0, year, month));
		}
		for (int day = 1; day <= lastDay; day++) {
			dayList.add(new Day(day, year, month));
		}
		while (dayList.size() % DAYS_OF_WEEK != 0) {
			dayList.add(new Day(0, year, month));
		}
	}

	@Override
	public int getCount() {
		return DAYS_OF_WEEK + dayList.size();
	}

	/** The Day at a cell; null for a weekday heading. */
	@Override
	public Object getItem(int position) {
		return position < DAYS_OF_WEEK ? null : dayList.get(position - DAYS_OF_WEEK);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A plain cell: the weekday's short name, or the day's number (blank for a filler). */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		if (position < DAYS_OF_WEEK) {
			view.setText(new DateFormatSymbols().getShortWeekdays()[Calendar.SUNDAY + position]);
		} else {
			int day = ((Day) getItem(position)).getDay();
			view.setText(day == 0 ? "" : String.valueOf(day));
		}
		return view;
	}
}
