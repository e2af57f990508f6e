/*
 * Shows one calendar day: a formatted date, the stored city, temperature and weather icon, the
 * day's counters, a list of history entries and a block of alarm entries. newInstance packs the
 * date and page flags into arguments, and onCreate reads and checks them before any view exists.
 * When the day has history, three loaders query the note provider. onLoadFinished sends each
 * cursor to its own consumer: the list adapter, the counter views or the alarm block. Tapping a
 * history row opens the matching notebook page, and the arrow buttons ask a listener to move to
 * the previous or next day.
 */
package kr.dravevel.moleskinenote.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class CalendarDayFragment extends Fragment implements Constants, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Loader ids; onLoadFinished and onLoaderReset use them to tell the three queries apart.
	 */
	private static final int LOADER_FOR_HISTORY		= 1000;
	private static final int LOADER_FOR_SUMMARY		= 1001;
	private static final int LOADER_FOR_RESERVATION	= 1002;
	
	/**
	 * Read from the fragment arguments in onCreate and used as the key for every provider query.
	 */
	private int mYear, mMonth, mDay;
	private boolean mHasHistory, isFirstPage, isLastPage;
	
	private ImageButton mPrevBtn, mNextBtn;
	private TextView mPageCountView, mShareCountView, mLocationCountView;
	private ScrollView mAlarmScrollView;
	
	/**
	 * format_from parses the slash-joined numeric date and format_to renders it with the localized
	 * pattern from resources.
	 */
	SimpleDateFormat format_from, format_to;
	
	/**
	 * Stays null when the day has no history, so every use must check for null.
	 */
	HistoryDailyAdapter mAdapter	= null;
	
	/**
	 * Request code 0 is passed with the target fragment; onClick later checks that fragment as one
	 * source of the day-change listener.
	 */
	public static CalendarDayFragment newInstance(int year, int month, int day, Fragment targetFragment, boolean hasHistory, boolean isFirstPage, boolean isLastPage) {
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		args.putBoolean("has_history", hasHistory);
		args.putBoolean("is_first", isFirstPage);
		args.putBoolean("is_last", isLastPage);
		CalendarDayFragment f = new CalendarDayFragment();
		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		mYear		= args.getInt("year", -1);
		mMonth		= args.getInt("month", -1);
		mDay		= args.getInt("day", -1);
		mHasHistory	= args.getBoolean("has_history", false);
		isFirstPage = args.getBoolean("is_first", false);
		isLastPage = args.getBoolean("is_last", false);
		
		// Only ranges are checked, so day 31 passes for any month; out-of-range values fail here,
		// before any view or loader is created.
		if (mYear <= 0 || mMonth <= 0 || mMonth > 12 || mDay <= 0 || mDay > 31) {
			throw new IllegalArgumentException("Invalid date value: year(" + mYear + "), month(" + mMonth + "), day(" + mDay + ")");
		}
		
		format_from = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
		// Created in onCreate, so it needs the fragment attached, because getString reads from
		// resources.
		format_to = new SimpleDateFormat( getString(R.string.cal_date_format),Locale.getDefault());
		
		if (mHasHistory) {
			mAdapter = new HistoryDailyAdapter(getActivity(), null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_calendar_day, container, false);
		mAlarmScrollView = (ScrollView)v.findViewById(R.id.history_alarm_container);
		
		// The arrows and the list are wired only for days with history; otherwise the layout's
		// default state is left unchanged.
		if (mHasHistory) {
			mPrevBtn = (ImageButton)v.findViewById(R.id.btn_calendar_date_pre);
			mNextBtn = (ImageButton)v.findViewById(R.id.btn_calendar_date_next);
			if (isFirstPage) {
				// INVISIBLE rather than GONE keeps the button's space, so the date label does not
				// shift on the first or last page.
				mPrevBtn.setVisibility(View.INVISIBLE);
			} else {
				mPrevBtn.setVisibility(View.VISIBLE);
				mPrevBtn.setOnClickListener(this);
			}
			if (isLastPage) {
				mNextBtn.setVisibility(View.INVISIBLE);
			} else {
				mNextBtn.setVisibility(View.VISIBLE);
				mNextBtn.setOnClickListener(this);
			}
			
			ListView lv_History = (ListView)v.findViewById(R.id.listView_history);
			lv_History.setAdapter(mAdapter);
			lv_History.setOnItemClickListener(mOnItemClickListener);
		}
		setDate(v);
		// Counters start at "0" here; the summary loader overwrites them once its cursor arrives.
		setSummury(v);
		return v;
	}
	
	/**
	 * Restarts all three loaders even when the day has no history; the history cursor then has no
	 * adapter to go to, and onLoadFinished drops it.
	 */
	public void refreshFragment(){
		getLoaderManager().restartLoader(LOADER_FOR_HISTORY, null, this);
		getLoaderManager().restartLoader(LOADER_FOR_SUMMARY, null, this);
		getLoaderManager().restartLoader(LOADER_FOR_RESERVATION, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader and its last result across configuration changes,
		// so cursors are not queried again.
		if (mHasHistory) {
			getLoaderManager().initLoader(LOADER_FOR_HISTORY, null, this);
			getLoaderManager().initLoader(LOADER_FOR_SUMMARY, null, this);
			getLoaderManager().initLoader(LOADER_FOR_RESERVATION, null, this);
		}
	}
	
	private void setDate(View v){
		TextView tv_SelectDay = (TextView)v.findViewById(R.id.textView_calendar_day);
		
		// Month 3 and day 5 give "3" and "5" without padding; the MM and dd parse patterns still
		// accept them, since SimpleDateFormat parsing does not require the full digit count.
		String strDate = mYear + "/"+ mMonth + "/"+ mDay;
		
		try {
			Date date = format_from.parse(strDate);
			String outString = format_to.format(date);
			tv_SelectDay.setText(outString);
		} catch (ParseException e) {
			// On a parse failure the exception text itself is shown as the date label.
			tv_SelectDay.setText(e.toString());
			e.printStackTrace();
		}
	}
	
	
	private void setSummury(View v){

		TextView tv_Location = (TextView)v.findViewById(R.id.textView_calendar_location );
		TextView tv_Degree = (TextView)v.findViewById(R.id.textView_dalendar_degree);
		mPageCountView = (TextView)v.findViewById(R.id.textView_calendar_pages_num);
		mShareCountView = (TextView)v.findViewById(R.id.textView_calendar_share_num);
		mLocationCountView = (TextView)v.findViewById(R.id.textView_calendar_location_num);
		
		String tempForm = null;

		String locallity = PrefHelper.getInstance(getActivity()).getLocality();
		float temperature = PrefHelper.getInstance(getActivity()).getWeatherTemerature();
		// The stored temperature is treated as Kelvin and converted to either Fahrenheit or
		// Celsius by a resource flag, then shown with one decimal place.
		if (getResources().getBoolean(R.bool.use_fahrenheit)) {
			tempForm = String.format(Locale.getDefault(), "%.1f℉", CommonUtils.KelvinToFahrenheit(temperature));
		} else {
			tempForm = String.format(Locale.getDefault(), "%.1f℃", CommonUtils.KelvinToCelsius(temperature));
		}
		
		String city = locallity;
		int weather = getWeather();

		// A temperature of exactly 0.0 is treated like a missing city, and both labels are hidden.
		if (city == null || temperature == 0.0f) {
			tv_Location.setVisibility(View.INVISIBLE);
			tv_Degree.setVisibility(View.INVISIBLE);
		} else {
			tv_Location.setVisibility(View.VISIBLE);
			tv_Location.setText(city);
			// The weather icon is placed at the right end of the city label.
			tv_Location.setCompoundDrawablesWithIntrinsicBounds(0, 0, weather, 0); 
			tv_Degree.setVisibility(View.VISIBLE);
			tv_Degree.setText(tempForm);
		}
		
		mPageCountView.setText("0");
		mShareCountView.setText("0");
		mLocationCountView.setText("0");
		
	}

	/**
	 * Returns a drawable id for the stored weather. The numeric code is checked first and the icon
	 * string after it. For example, code 800 with icon "03" skips the two numeric tests and gives
	 * the cloudy drawable, while code 611 gives sleet whatever the icon is.
	 */
	private int getWeather(){
		int weather ;

		int id = PrefHelper.getInstance(getActivity()).getWeatherCode();
		String icon = PrefHelper.getInstance(getActivity()).getWeatherIcon();
	
		if (id >= 900){
			weather = R.drawable.icon_activity_weather_12_windy; 
		} else if (id ==  611 || id ==  612) {
			weather = R.drawable.icon_activity_weather_11_sleet;
		} else if (icon.equals("02")) {
			weather = R.drawable.icon_activity_weather_03_mostly_sunny;
		} else if (icon.equals("03") ||icon.equals("04") ) {
			weather = R.drawable.icon_activity_weather_02_cloudy;
		} else if (icon.equals("09")) {
			weather = R.drawable.icon_activity_weather_06_shower;
		} else if (icon.equals("10")) {
			weather = R.drawable.icon_activity_weather_08_heavy_rain;
		} else if (icon.equals("11")) {
			weather = R.drawable.icon_activity_weather_04_thunderstorm;
		} else if (icon.equals("13")) {
			weather = R.drawable.icon_activity_weather_10_heavy_snow;
		} else if (icon.equals("50")) {
			weather = R.drawable.icon_activity_weather_13_foggy;
		}else {
			weather = R.drawable.icon_activity_weather_01_sunny; //기본값 맑음
		}

		return	weather;
	}
	
	/**
	 * Reads only the first row of the summary cursor; a null or empty cursor resets all three
	 * counters to "0".
	 */
	private void setDailySummary(Cursor c){
		if(c != null && c.getCount() > 0 && c.moveToFirst()){
			int shareCount = c.getInt(c.getColumnIndexOrThrow("share_count"));
			int pageCount = c.getInt(c.getColumnIndexOrThrow("write_count"));
			int locationCount = c.getInt(c.getColumnIndexOrThrow("location_count"));
			int shareMailCount = c.getInt(c.getColumnIndexOrThrow("mail_count"));			
			// The expression runs left to right, so the two ints are added before the string is
			// joined: share 2 and mail 1 show "3".
			mShareCountView.setText(shareCount+shareMailCount + "");
			mPageCountView.setText(pageCount + "");
			mLocationCountView.setText(locationCount + "");
		}else{
			mShareCountView.setText("0");
			mPageCountView.setText("0");
			mLocationCountView.setText("0");
		}
	}
	
	/**
	 * Rebuilds the alarm block from scratch on each load. A ScrollView holds only one direct
	 * child, so the old layout is removed before a new vertical LinearLayout is added.
	 */
	private void setAlarmScroll(Cursor c){
		if(c != null && c.getCount() > 0 && c.moveToFirst()){
			mAlarmScrollView.setVisibility(View.VISIBLE);
			mAlarmScrollView.removeAllViews();
			LinearLayout ll = new LinearLayout(getActivity());
			LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(params);
			
			mAlarmScrollView.addView(ll);
			
			// Every row shows the same time, taken from preferences rather than from the cursor; a
			// stored hour of 25 is displayed as 08.
			int hour = PrefHelper.getInstance(getActivity()).getFranklinHour();
			if(hour == 25){
				hour = 8;
			}
			String time = String.format("%02d",hour) + ":" +String.format("%02d", PrefHelper.getInstance(getActivity()).getFranklinMin());
			
			// Resolves the theme's selectable background once; each row takes its own drawable
			// from it, and the array is recycled after the loop.
			int[] attrs = new int[] { android.R.attr.selectableItemBackground };
			TypedArray ta = getActivity().obtainStyledAttributes(attrs);
			
			while(c.isAfterLast()==false){
				final long notebookId = c.getLong(c.getColumnIndexOrThrow("notebook_id"));
				final long pageId = c.getLong(c.getColumnIndexOrThrow("page_id"));
				
				// Rows whose page is deleted are skipped. If every row is skipped, the block stays
				// visible but holds an empty layout.
				if(NoteStore.Pages.isPageDeleted(getActivity().getContentResolver(),notebookId, pageId)){
					c.moveToNext();
					continue;
				}
				
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_calendar_history, null, false);
				TextView timeView = (TextView)v.findViewById(R.id.textView_time);
				TextView descriptionView = (TextView)v.findViewById(R.id.textView_history_detail);
				ImageView iconView = (ImageView)v.findViewById(R.id.activity_icon);
				View lineView =  v.findViewById(R.id.history_alarm_line);
				lineView.setVisibility(View.VISIBLE);
				
				String description = NoteStore.History.getHistoryCursorToString(getActivity().getResources(), c);
				timeView.setText(time);
				descriptionView.setText(description);
				iconView.setImageResource(R.drawable.icon_activity_history_alarm);
				
				// setBackground exists from API 16; older versions need the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackground(ta.getDrawable(0));
                }
                else {
                	v.setBackgroundDrawable(ta.getDrawable(0));
                }
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The ids are final locals so the click handler keeps this row's values
						// after the cursor moves on.
						if(SearchResultActivity.startSearchResultActivity(getActivity(), notebookId, new long[]{pageId})==false){
							CommonUtils.showToast(getActivity(), R.string.t_page_deleted);
						}
					}
				});
				
				ll.addView(v);
				c.moveToNext();
			}
			ta.recycle();
			
		}else{
			mAlarmScrollView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds history rows to views from item_calendar_history, caching child views in a ViewHolder
	 * stored as the row's tag.
	 */
	private class HistoryDailyAdapter extends CursorAdapter {
		
		private class ViewHolder {
			TextView timeView;
			TextView descriptionView;
			ImageView iconView;
			LinearLayout topMargin;
		}

		/**
		 * Holds the time passed to the previous calcHeight call; 0 means no earlier call.
		 */
		private long lastTime = 0;
		private SimpleDateFormat sf = new SimpleDateFormat("hh:mm");

		public HistoryDailyAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int activity = cursor.getInt(cursor.getColumnIndexOrThrow("activity"));
			String time = cursor.getString(cursor.getColumnIndexOrThrow("_time"));
			String description = NoteStore.History.getHistoryCursorToString(context.getResources(), cursor);

			// Drops everything from the last colon on, so "13:45:10" becomes "13:45".
			time = time.substring(0, time.lastIndexOf(":"));

			// The tag is set in newView, so a view passed in here must have been created by
			// newView.
			ViewHolder holder = (ViewHolder)view.getTag();

			sf.parse(time, new ParsePosition(0));

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.topMargin.getLayoutParams();

			// Activity 5 rows show no time. The history loader's selection excludes activity 5, so
			// these rows come only from another cursor given to this adapter.
			if(activity == 5){
				holder.timeView.setText("");
			}else{
				holder.timeView.setText(time);
			}
			holder.descriptionView.setText(description);
			switch (activity) {
			case 0:
			case 1:
				holder.iconView.setImageResource(R.drawable.icon_activity_history_s);
				break;
			case 2:
				holder.iconView.setImageResource(R.drawable.icon_activity_history_r);
				break;
			case 3:
			case 4:
				holder.iconView.setImageResource(R.drawable.icon_activity_history_w);
				break;
			case 5:
				holder.iconView.setImageResource(R.drawable.icon_activity_history_alarm);
				break;
			case 6:
				holder.iconView.setImageResource(R.drawable.icon_activity_history_m);
				break;
			// Any activity code outside 0–6 stops binding with an exception instead of showing a
			// row without an icon.
			default:
				throw new RuntimeException("Unknown activity type: " + activity);
			}
		}

		/**
		 * Maps the gap between the previous time and this one to a height. The first call gives
		 * 36. Later calls give 24 if the gap is at most 3,600,000 ms (one hour), else 100. For
		 * example, last 10,000,000 and this 7,000,000 give a gap of 3,000,000 and so a height of
		 * 24.
		 */
		private int calcHeight(long secondTime){
			long timeDiff;
			int height;

			if(lastTime == 0){
				height = 36;
				lastTime = secondTime;
			}else{
				timeDiff = lastTime - secondTime;
				lastTime = secondTime;
				//Time Scale for heigth 
				if(timeDiff <= 3600000){ //1hours
					height = 24;
				}else{
					height = 100;
				}
			}

			return height;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View v = LayoutInflater.from(context).inflate(R.layout.item_calendar_history, parent, false);
			holder.timeView = (TextView)v.findViewById(R.id.textView_time);
			holder.descriptionView = (TextView)v.findViewById(R.id.textView_history_detail);
			holder.iconView = (ImageView)v.findViewById(R.id.activity_icon);
			holder.topMargin = (LinearLayout)v.findViewById(R.id.history_top_margin);
			v.setTag(holder);
			return v;
		}

	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showNotebookPage(position);
		}
	};

	/**
	 * CursorAdapter.getItem returns the shared cursor moved to the position, so the ids are read
	 * from the tapped row.
	 */
	private void showNotebookPage(int position) {
		Cursor c = (Cursor)mAdapter.getItem(position);
		long notebookId = c.getLong(c.getColumnIndexOrThrow("notebook_id"));
		long pageId = c.getLong(c.getColumnIndexOrThrow("page_id"));
		// A false return means the page could not be opened, and a deleted-page toast is shown
		// instead.
		if(SearchResultActivity.startSearchResultActivity(getActivity(), notebookId, new long[]{pageId})==false){
			CommonUtils.showToast(getActivity(), R.string.t_page_deleted);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		CursorLoader loader = null;
		Uri uri = null;
		String selection = null;
		String sortOrder = null;

		if (loaderId == LOADER_FOR_HISTORY) {
			uri = NoteStore.History.getContentUriForDay(mYear, mMonth, mDay);
			sortOrder = "_time DESC";
			// History rows exclude activity 5; those entries are loaded separately by the
			// reservation loader and drawn in the alarm block.
			selection = "activity!=5";
			loader = new CursorLoader(getActivity(), uri, null, selection, null, sortOrder);
		} else if (loaderId == LOADER_FOR_SUMMARY) {
			uri = NoteStore.History.DailySummary.getContentUriForDay(mYear, mMonth, mDay);
			loader = new CursorLoader(getActivity(), uri, null, null, null, null);
		}else if(loaderId == LOADER_FOR_RESERVATION){
			uri = NoteStore.History.getContentUriForDay(mYear, mMonth, mDay);
			sortOrder = "_id DESC";
			// Selects activity 5 rows whose extra is 'notify', newest id first; the text closes
			// and reopens a parenthesis between the two conditions.
			selection = "activity=5) AND (extra= 'notify'";
			loader = new CursorLoader(getActivity(), uri, null, selection, null, sortOrder);
		}
		
		// Null for an unknown id.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The list cursor is swapped, not changed, so CursorAdapter leaves the old cursor to the
		// loader that owns it.
		if (loader.getId() == LOADER_FOR_HISTORY) {
			if (mAdapter != null) mAdapter.swapCursor(cursor);
		} else if (loader.getId() == LOADER_FOR_SUMMARY) {
			setDailySummary(cursor);
		} else if(loader.getId() == LOADER_FOR_RESERVATION){
			setAlarmScroll(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the adapter gives up its cursor here; the counters and alarm views keep the text
		// and rows they already show.
		if (loader.getId() == LOADER_FOR_HISTORY) {
			if (mAdapter != null) mAdapter.swapCursor(null);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is looked for in this order: the activity, the target fragment, then
		// MainActivity's current view; the first match wins, and if none matches the click does
		// nothing.
		CalendarMonthFragment.OnDaySelectedListener listener = null;
		switch (v.getId()) {
		case R.id.btn_calendar_date_pre:
			if (getActivity() instanceof CalendarMonthFragment.OnDaySelectedListener) {
				listener = (CalendarMonthFragment.OnDaySelectedListener)getActivity();
			} else if (getTargetFragment() instanceof CalendarMonthFragment.OnDaySelectedListener) {
				listener = (CalendarMonthFragment.OnDaySelectedListener)getTargetFragment();
			} else if (getActivity() instanceof MainActivity) {
				Fragment f = ((MainActivity)getActivity()).getCurrentView();
				if (f instanceof CalendarMonthFragment.OnDaySelectedListener)
					listener = (CalendarMonthFragment.OnDaySelectedListener)f;
			}
			
			if (listener != null) {
				listener.onPrevDay();
			}
			break;
		// Same lookup as the previous-day case, but it ends in onNextDay.
		case R.id.btn_calendar_date_next:
			if (getActivity() instanceof CalendarMonthFragment.OnDaySelectedListener) {
				listener = (CalendarMonthFragment.OnDaySelectedListener)getActivity();
			} else if (getTargetFragment() instanceof CalendarMonthFragment.OnDaySelectedListener) {
				listener = (CalendarMonthFragment.OnDaySelectedListener)getTargetFragment();
			} else if (getActivity() instanceof MainActivity) {
				Fragment f = ((MainActivity)getActivity()).getCurrentView();
				if (f instanceof CalendarMonthFragment.OnDaySelectedListener)
					listener = (CalendarMonthFragment.OnDaySelectedListener)f;
			}
			
			if (listener != null) {
				listener.onNextDay();
			}
			break;
		}
	}
	
}
