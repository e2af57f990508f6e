/*
 * Adds an event to the user's primary Google Calendar from a text phrase and a year, month and day
 * given as strings. When no credential is held, calenderQuickAdd builds one and the Calendar
 * service, then fetches an auth token in a background task whose success callback, onSuccess,
 * starts the insert task. Once a credential is held, later calls go straight to the insert task.
 * The insert task reads the calendar's locale setting: for "en" it passes the text and date to the
 * server's quick-add, otherwise it parses a time range out of the text itself and inserts a timed
 * or all-day event. A toast posted to the main thread reports each created event.
 */
package kr.dravevel.moleskinenote.calendar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.util.Utils;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.Setting;
import com.google.api.services.calendar.model.Settings;

import java.io.IOException;
import java.util.Collections;
import java.util.TimeZone;

import kr.dravevel.evernote.EvernoteSetting;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.drive.AsyncResultObject;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

public class QuickAddControl implements CalendarAuthListener {

	private Context mContext;
	private static QuickAddControl mQuickAddControl = null;
	
	private static int AUTH_CODE_REQUEST_CODE = 128;
	private static int REQUEST_CODE_RESOLUTION = 129;
	
	/**
	 * Null means not yet set up; it is reset to null when no account is selected or Play services
	 * fail the check, so the next call tries again. Once kept, later calls skip the token fetch.
	 */
	private GoogleAccountCredential credential = null;
	private Calendar service;
	
	/** Global instance of the HTTP transport. */
	protected final HttpTransport httpTransport = Utils.getDefaultTransport();

	/** Global instance of the JSON factory. */
	protected final JsonFactory jsonFactory = Utils.getDefaultJsonFactory();
	
	public QuickAddControl(Context context){
		mContext = context;
	}
	
	/**
	 * Returns one shared instance; only the context passed on the first call is kept, and later
	 * contexts are ignored.
	 */
	public static QuickAddControl getInstance(Context context){
		if(mQuickAddControl == null)
			mQuickAddControl = new QuickAddControl(context);
		
		return mQuickAddControl;
	}
	
	/**
	 * Synchronized on the instance so that two calls cannot both see a null credential and build
	 * it twice.
	 */
	public synchronized void calenderQuickAdd(String text, String year, String month, String day){
		
		if(credential == null){
			//Create Google Calendar API
			credential = GoogleAccountCredential.usingOAuth2(mContext, Collections.singleton("https://www.googleapis.com/auth/calendar"));
			credential.setSelectedAccountName(PrefHelper.getInstance(mContext).getDriveAccountName());
			NLog.d("calenderQuickAdd credential try id="+PrefHelper.getInstance(mContext).getDriveAccountName());
			
			service = new Calendar.Builder(httpTransport, jsonFactory, credential).setApplicationName(mContext.getResources().getString(R.string.app_name))
			        .build();
			
			
			if (credential.getSelectedAccount() == null ||!checkGooglePlayServicesAvailable()) {
			      // No account selected or Google Play services unavailable
				NLog.d("calenderQuickAdd fail");
				credential = null;
		    } else {
		    	getAndUseAuthTokenInAsyncTask(text, year, month, day);
		    }
		}else{
			getQuickAddAsyncTask(text, year, month, day);
		}
		
	}
	
	 /**
	  * Returns false only for an error the user can resolve; success and errors that cannot be
	  * resolved both return true.
	  */
	 private boolean checkGooglePlayServicesAvailable() {
		 
		 int confirm = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(EvernoteSetting.context);
		 
		 if(GoogleApiAvailability.getInstance().isUserResolvableError(confirm))
			 return false;
		 else
			 return true;        
	  }

	 private void getAndUseAuthTokenInAsyncTask(String text, String year, String month, String day) {
		 AuthTokenAsyncTask task = new AuthTokenAsyncTask(this, text,year,month,day);
		 // On Honeycomb and later the thread pool executor lets this task run in parallel with
		 // other AsyncTasks instead of queuing behind them.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 else
			 task.execute();
	  }
	 
	/**
	 * Carries the quick-add arguments through the token fetch so the listener can resume the same
	 * request on success.
	 */
	private class AuthTokenAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		
		CalendarAuthListener listener;
		String text;
		String year,month,day;
		
		public AuthTokenAsyncTask(CalendarAuthListener listener, String text, String year,String month,String day) {
			this.listener = listener;
			this.text = text;
			this.year = year;
			this.month = month;
			this.day = day;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			AsyncResultObject ret = getAndUseAuthTokenBlocking();
			// A null result, which means user recovery is needed, is passed on as null rather than
			// false.
			return ret == null ? null : ret.success;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// A null result calls neither callback, so the request is dropped while the credential
			// stays set.
			if(result != null){
				if(result){
					listener.onSuccess(text, year, month, day);
				}else{
					listener.onFail();
				}
			}
			
		}
	}
	
	/**
	   * Attempts to obtain an authentication token for the calendar scope. This method must be called
	   * from a worker thread (not from the UI thread). Returns null if user recovery is required.
	   */
	private AsyncResultObject getAndUseAuthTokenBlocking() {
		
		AsyncResultObject result = new AsyncResultObject();
		
		try {
			// The token itself is discarded; the call only proves a token can be obtained for the
			// selected account.
			GoogleAuthUtil.getToken(EvernoteSetting.context, credential.getSelectedAccount(), "oauth2: https://www.googleapis.com/auth/calendar");
			result.success = true;
			
	    } catch (GooglePlayServicesAvailabilityException playEx) {
	    } catch (UserRecoverableAuthException userAuthEx) {
	    	
	    	// The Play services exception above also ends up here in effect: success is not set,
	    	// so the listener's onFail runs.
	    	return null;
	        
	    } catch (IOException transientEx) {
	    	result.error = transientEx.getMessage();
	    	
	    } catch (GoogleAuthException authEx) {
	    	result.error = authEx.getMessage();
	    	
	    }
		
		return result;
		
	  }
	
	
	@Override
	public void onSuccess(String text, String year, String month, String day) {
		getQuickAddAsyncTask(text, year, month, day);
	}

	@Override
	public void onFail() {
		
	}
	
	private QuickAddAsyncTask getQuickAddAsyncTask(String text, String year, String month, String day){
		QuickAddAsyncTask task = new QuickAddAsyncTask(text,year,month,day);
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		 else
			 task.execute();
		 return task;
    }
	
	private class QuickAddAsyncTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * If a string fails to parse, the fields after it stay 0; for a month of "x" the year is
		 * kept but month and day are both 0.
		 */
		private int year,month,day =0;
		private String text;
		public QuickAddAsyncTask(String text, String year,String month,String day){
			this.text = text;
			
			try{
				this.year = Integer.parseInt(year);
				this.month = Integer.parseInt(month);
				this.day = Integer.parseInt(day);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			NLog.d("QuickAddAsyncTask text="+text);
			
			try {
				
				// locale check
				Settings settings = service.settings().list().execute();
				boolean findSettingEng = false;
				// The loop stops at the first "locale" setting; only the exact value "en" chooses
				// the server quick-add path.
				for (Setting setting : settings.getItems()) {
					if (setting.getId().equals("locale")) {
						if(setting.getValue().equals("en"))
							findSettingEng = true;
						break;
					}
					System.out.println(setting.getId() + ": " + setting.getValue());
				}
				
				// 영어로 되어 있으면 Google 자동입력 사용
				if(findSettingEng){
					// Sends the text followed by a space and the date as year/month/day with no
					// zero padding.
					Event createEvent = service.events().quickAdd("primary", text + " " + year +"/"+month+"/"+day).execute();
					if(createEvent != null){
						NLog.d("QuickAddAsyncTask createEvent="+createEvent.getId());
						
						new Handler(Looper.getMainLooper()).post(new Runnable(){
							@Override
							public void run(){
								Toast.makeText(mContext, mContext.getString(R.string.calender_upload_schedule), Toast.LENGTH_SHORT).show();		
							}
						});
					}
					// Returns here even when no event came back, so the manual path never runs for
					// an English locale.
					return null;
				}
				
				// 영어가 아닌경우 직접 처리
				java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getDefault());
				// Calendar months are zero-based, hence month-1; the current time of day, seconds
				// and milliseconds stay in cal until they are overwritten.
				cal.set(year, month-1, day);
				java.util.Calendar endCal = java.util.Calendar.getInstance(TimeZone.getDefault());
				endCal.setTimeInMillis(cal.getTimeInMillis());
				
				boolean IsAllDay = false;
				String timeText = OutlookCalendarCtrl.parseTime(text);
				NLog.d("QuickAddAsyncTask parseTime="+timeText);
				
				int startHour = 0, startMin = 0, endHour = 0, endMin = 0, startAMPM = 0, endAMPM = 0;
				String endTimeText = "";
				String title = "";

				// An empty result from parseTime means no time was found, so the event becomes
				// all-day.
				if (timeText.length() == 0) {
					IsAllDay = true;
				} else {
					String temp = text.toLowerCase();
					if (temp.contains(timeText)) {
						// The time span is found in the lowercased copy and cut from the original
						// at the same positions, keeping the case of the rest; replace then
						// removes every occurrence of that span. If the span is not found, title
						// stays empty.
						title = text.substring(temp.indexOf(timeText),temp.indexOf(timeText) + timeText.length());
						title = text.replace(title, "");
					}

					// Whitespace is removed and either '_' or '-' becomes '?' to mark the range;
					// "3 - 5pm" becomes "3?5pm", splitting into start "3" and end "5pm".
					timeText = timeText.replaceAll("\\s", "");
					timeText = timeText.replaceAll("(_|-)", "?");

					if (timeText.contains("?")) {
						endTimeText = timeText.substring(timeText.indexOf("?") + 1, timeText.length());
						timeText = timeText.substring(0, timeText.indexOf("?"));
					}

					// Marker values: 2 is pm, 1 is am, 0 is none.
					if (timeText.contains("pm")) {
						startAMPM = 2;
					} else if (timeText.contains("am")) {
						startAMPM = 1;
					}
					if (endTimeText.contains("pm")) {
						endAMPM = 2;
					} else if (endTimeText.contains("am")) {
						endAMPM = 1;
					}

					// A side with no marker borrows the other side's, so "3?5pm" runs from 15:00
					// to 17:00.
					if (startAMPM == 0) {
						if (endAMPM != 0) {
							startAMPM = endAMPM;
						}
					}
					if (endAMPM == 0) {
						if (startAMPM != 0) {
							endAMPM = startAMPM;
						}
					}

					timeText = timeText.replaceAll("(am|pm)", "");
					endTimeText = endTimeText.replaceAll("(am|pm)", "");

					try {
						if (timeText.contains(":")) {
							startHour = Integer.parseInt(timeText.substring(0,timeText.indexOf(":")));
							startMin = Integer.parseInt(timeText.substring(timeText.indexOf(":") + 1,timeText.length()));
						} else {
							startHour = Integer.parseInt(timeText);
							startMin = 0;
						}
						// Twelve-hour conversion: "3pm" gives 15, "12pm" stays 12, "12am" gives 0.
						if (startAMPM == 2 && startHour != 12) {
							startHour = startHour + 12;
						} else if (startAMPM == 1 && startHour == 12) {
							startHour = 0;
						}

						if (endTimeText.length() > 0) {
							if (endTimeText.contains(":")) {
								endHour = Integer.parseInt(endTimeText.substring(0,endTimeText.indexOf(":")));
								endMin = Integer.parseInt(endTimeText.substring(endTimeText.indexOf(":") + 1,endTimeText.length()));
							} else {
								endHour = Integer.parseInt(endTimeText);
								endMin = 0;
							}
						} else {
							endHour = 0;
							endMin = 0;
						}
						if (endAMPM == 2 && endHour != 12) {
							endHour = endHour + 12;
						} else if (endAMPM == 1 && endHour == 12) {
							endHour = 0;
						}

						// Hours above 24 or minutes above 60 on either side turn the event into an
						// all-day one instead of setting times.
						if (startHour > 24 || endHour > 24 || startMin > 60 || endMin > 60) IsAllDay = true;
						else {
							cal.set(java.util.Calendar.HOUR_OF_DAY, startHour);
							cal.set(java.util.Calendar.MINUTE, startMin);
							endCal.set(java.util.Calendar.HOUR_OF_DAY, endHour);
							endCal.set(java.util.Calendar.MINUTE, endMin);

							if (endTimeText.length() > 0) {
								// An end earlier than the start is taken to cross midnight:
								// "11pm-1am" runs from 23:00 to 01:00 on the next day.
								if (startHour > endHour || (startHour == endHour && startMin > endMin)) {
									endCal.add(java.util.Calendar.DAY_OF_MONTH, 1);
								}
							}
						}
					} catch (Exception e) {
						// If parsing fails, cal keeps the current time of day and the event stays
						// timed.
						e.printStackTrace();
					}

					// With no end time the end starts equal to the start; the timed branch below
					// then adds an hour.
					if (endTimeText.length() == 0) {
						endCal.setTimeInMillis(cal.getTimeInMillis());
					}
				}
				
				Event createEvent;
				if(IsAllDay){
					
					createEvent = new Event();
					EventDateTime start = new EventDateTime();
					
					// The true flag makes this a date-only value in the local zone. The end is the
					// day after the start, as the end date is exclusive.
					DateTime startTime = new DateTime(true, cal.getTimeInMillis(), cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 60000);
					start.setDate(startTime);
					start.setTimeZone(TimeZone.getDefault().getID());
					createEvent.setStart(start);
					
					EventDateTime end = new EventDateTime();
					// The end is rebuilt from the start so any end time parsed earlier is ignored
					// for all-day events.
					endCal.setTimeInMillis(cal.getTimeInMillis());
					endCal.add(java.util.Calendar.DAY_OF_MONTH, 1);
					DateTime endTime = new DateTime(true, endCal.getTimeInMillis(), endCal.getTimeZone().getOffset(endCal.getTimeInMillis()) / 60000);
					end.setDate(endTime);
					end.setTimeZone(TimeZone.getDefault().getID());
					createEvent.setEnd(end);
					
					createEvent.setSummary(text);
					
					cal.getTime().toString();
				}else{
					
					createEvent = new Event();
					EventDateTime start = new EventDateTime();
					// The start carries the seconds and milliseconds left over from the current
					// time, since only hour and minute were set.
					DateTime startTime = new DateTime(cal.getTime());
					start.setDateTime(startTime);
					start.setTimeZone(TimeZone.getDefault().getID());
					createEvent.setStart(start);
					
					if (endTimeText.length() == 0) {
						// Default length is one hour; a start at 23:00 gives hour 24, which the
						// lenient Calendar rolls to 00:00 the next day.
						endCal.set(java.util.Calendar.HOUR_OF_DAY, cal.get(java.util.Calendar.HOUR_OF_DAY)+ 1);
					}

					EventDateTime end = new EventDateTime();
					DateTime endTime = new DateTime(endCal.getTime());
					end.setDateTime(endTime);
					end.setTimeZone(TimeZone.getDefault().getID());
					createEvent.setEnd(end);
					
					// The summary is the text with the time span removed, unlike the all-day case,
					// which uses the full text.
					createEvent.setSummary(title);
				}
				
				// A null result triggers one more insert; an IOException from any request skips
				// that retry and only prints the stack trace.
				Event insertEvent = service.events().insert("primary", createEvent).execute();
				
				if(insertEvent != null){
					NLog.d("QuickAddAsyncTask insertEvent="+insertEvent.toString());
					
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run(){
							Toast.makeText(mContext, mContext.getString(R.string.calender_upload_schedule), Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					insertEvent = service.events().insert("primary", createEvent).execute();
					if(insertEvent != null){
						NLog.d("QuickAddAsyncTask insertEvent retry="+insertEvent.toString());
					
						new Handler(Looper.getMainLooper()).post(new Runnable(){
							@Override
							public void run(){
								Toast.makeText(mContext, mContext.getString(R.string.calender_upload_schedule), Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						NLog.d("QuickAddAsyncTask insertEvent retry Fail !!!");
					}
				}

				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
			
		}
	}

	
}
