/*
 * Turns a line of note text plus a year, month and day into a calendar event and posts it as JSON
 * to the events endpoint. outlookCalenderAdd starts an AsyncTask whose background step builds a
 * Calendar for the date and passes it with the text to addEvent, which uses parseTime to find a
 * time range and derive the subject, start, end and all-day flag; connect then sends the result.
 * connect POSTs with the stored bearer token, signs in again through OneDriveAuthCtrl on 401 and
 * retries once on 401 or 503, then shows a toast on the main thread when the server accepts the
 * event. The singleton holds the Activity used for preferences, login and the toast.
 */
package kr.dravevel.moleskinenote.calendar;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.adobe.creativesdk.foundation.internal.utils.Util;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.SimpleWaiter;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.one.OneDriveAuthCtrl;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONObject;

public class OutlookCalendarCtrl {
    /**
     * Lazily created single instance; the first Activity passed to getInstance stays bound to it,
     * and later calls return that same instance whatever Activity they pass.
     */
    private static OutlookCalendarCtrl mOutlookCalendarCtrl;
    private Activity mActivity;
    /**
     * POSTing a JSON event body to this collection URL creates one event for the signed-in user.
     */
    private String outlookUrl = "https://outlook.office.com/api/v2.0/me/events";

    public OutlookCalendarCtrl(Activity activity) {
        this.mActivity = activity;
    }

    public static OutlookCalendarCtrl getInstance(Activity activity)
    {
        if(mOutlookCalendarCtrl == null)
        {
            mOutlookCalendarCtrl = new OutlookCalendarCtrl(activity);
        }
        return mOutlookCalendarCtrl;
    }

    /**
     * strYear, strMonth and strDay are decimal strings with a 1-based month; parsing and the
     * network call both happen on the task's background thread, so this returns at once.
     */
    public void outlookCalenderAdd(String text, String strYear, String strMonth, String strDay)
    {
        OutlookAddAsyncTask outlookAddAsyncTask = new OutlookAddAsyncTask(text, strYear, strMonth, strDay);
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
        // lets several adds run in parallel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outlookAddAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            outlookAddAsyncTask.execute();
        }
    }

    /**
     * Returns the matched time range from the lowercased text, or an empty string when none is
     * found; addEvent treats the empty string as an all-day event.
     */
    public static String parseTime(String source){
        return parseTime2(source);
    }

    private static String parseTime2(String source)
    {
        String lower = source.toLowerCase();

        String time = "";
        // Patterns are tried from most to least specific: both ends marked ("10am-11am"), only the
        // end marked ("3-5pm"), only the start marked ("9am-11"), then a single time ("3pm"); "-"
        // or "_" separates the ends and ":minutes" is optional.
        Pattern patternType1 = Pattern.compile("(([0-9]{1,2}):|)([0-9]{1,2})" +
                "(\\s|)(am|pm)" +
                "(\\s|)(-|_)(\\s|)" +
                "(([0-9]{1,2}):|)([0-9]{1,2})" +
                "(\\s|)(am|pm)" );
        Pattern patternType2 = Pattern.compile("((\\s|)([0-9]{1,2}):|)([0-9]{1,2})" +
                "(\\s|)(-|_)(\\s|)" +
                "(([0-9]{1,2}):|)([0-9]{1,2})" +
                "(\\s|)(am|pm)" );
        Pattern patternType3 = Pattern.compile("(([0-9]{1,2}):|)([0-9]{1,2})" +
                "(\\s|)(am|pm)" +
                "(\\s|)(-|_)(\\s|)" +
                "(([0-9]{1,2}):|)([0-9]{1,2})" );
        Pattern patternType4 = Pattern.compile("(([0-9]{1,2}):|)([0-9]{1,2})" +
                "(\\s|)(am|pm)" );
        Matcher matcher;
        // Each loop keeps overwriting time, so when a pattern matches several times the last match
        // in the text wins; a later pattern is tried only while nothing has matched.
        matcher = patternType1.matcher(lower);
        while (matcher.find())
            time = matcher.group();
        if(time.length()==0) {time = "";
            matcher = patternType2.matcher(lower);
            while (matcher.find())
                time = matcher.group();
            if(time.length()==0) {time = "";
                matcher = patternType3.matcher(lower);
                while (matcher.find())
                    time = matcher.group();
                if(time.length()==0) {time = "";
                    matcher = patternType4.matcher(lower);
                    while (matcher.find())
                        time = matcher.group();
                    if(time.length()==0) {time = "";

                    }
                }
            }
        }


        return time;
    }

    /**
     * Builds the request body with Subject, Start and End (each a local DateTime string plus the
     * default time zone ID) and IsAllDay; startCal must already hold the event date and is
     * modified in place.
     */
    private JSONObject addEvent(String eventText, Calendar startCal)
    {
        boolean IsAllDay = false;
        String time = parseTime(eventText);
        int startHour = 0;
        int startMin = 0;
        int endHour = 0;
        int endMin = 0;
        int startAMPM = 0; // 0:없음 1:am 2: pm
        int endAMPM = 0; // 0:없음 1:am 2: pm

        String endTime = "";
        String title = "";
        // Starts as a copy of the event date, so the end stays on the same day unless moved below.
        Calendar endCal = Calendar.getInstance(TimeZone.getDefault());
        endCal.setTimeInMillis(startCal.getTimeInMillis());

        // No time found means an all-day event whose subject is the whole text.
        if(time.length() == 0)
        {
            IsAllDay = true;
        }
        else
        {
            String lower = eventText.toLowerCase(); // am,pm이 대문자일때도 처리가 되도록
            if(lower.contains(time))
            {
                // Indices come from the lowercase copy but cut the original text, keeping its
                // case, and replace then drops every occurrence, so "Lunch 11:30AM-1PM" gives the
                // subject "Lunch ".
                title = eventText.substring(lower.indexOf(time),lower.indexOf(time) + time.length());
                title = eventText.replace(title,"");
            }
            //공백을 지우고 구분자(_,-)를 "?"로 만들기
            time = time.replaceAll("\\s","");
            time = time.replaceAll("(_|-)","?");
            if(time.contains("?"))
            {
                // After the two replaces, "11:30am - 1pm" becomes "11:30am?1pm", split here into
                // time "11:30am" and endTime "1pm".
                endTime = time.substring(time.indexOf("?")+1,time.length());
                time = time.substring(0,time.indexOf("?"));
            }
            if(time.contains("pm")) { startAMPM = 2;}
            else if(time.contains("am")) { startAMPM = 1;}
            if(endTime.contains("pm")) { endAMPM = 2;}
            else if(endTime.contains("am")) { endAMPM = 1;}
            // A marker on one end applies to both, so "3-5pm" becomes 15:00 to 17:00.
            if(startAMPM == 0 && endAMPM != 0) startAMPM = endAMPM;
            if(endAMPM == 0 && startAMPM != 0) endAMPM = startAMPM;
            time = time.replaceAll("(am|pm)","");
            endTime = endTime.replaceAll("(am|pm)","");
            try {
                // Minutes are optional: "11:30" gives 11 and 30, "3" gives hour 3 and minute 0; a
                // NumberFormatException jumps to the catch and skips the rest of the try block.
                if(time.contains(":")) {
                    startHour = Integer.parseInt(time.substring(0, time.indexOf(":")));
                    startMin = Integer.parseInt(time.substring(time.indexOf(":")+1, time.length()));
                } else {
                    startHour = Integer.parseInt(time);
                }

                // Converts 12-hour to 24-hour: 3pm gives 15, 12pm stays 12, 12am gives 0; a value
                // without a marker is taken as already 24-hour.
                if (startAMPM == 2 && startHour != 12) {
                    startHour += 12;
                } /*am */ else if (startAMPM == 1 && startHour == 12) {
                    startHour = 0;
                }

                if(endTime.length()>0) {
                    if(endTime.contains(":")) {
                        endHour = Integer.parseInt(endTime.substring(0, endTime.indexOf(":")));
                        endMin = Integer.parseInt(endTime.substring(endTime.indexOf(":") + 1, endTime.length()));

                    } else {
                        endHour = Integer.parseInt(endTime);
                    }
                }

                // With a single time endTime is empty and endHour is 0, yet a pm marker makes it
                // 12 here; that value is discarded when endCal is reset from startCal below.
                if (endAMPM == 2 && endHour != 12) {
                    endHour += 12;
                } /*am */ else if (endAMPM == 1 && endHour == 12) {
                    endHour = 0;
                }

                // An hour such as "13pm" becomes 25 and fails this check, so the event becomes
                // all-day with the full text as subject.
                if(startHour<24 && endHour<24 && startMin<60 && endMin<60)//범위체크
                {
                    startCal.set(Calendar.HOUR_OF_DAY,startHour);
                    startCal.set(Calendar.MINUTE,startMin);
                    endCal.set(Calendar.HOUR_OF_DAY,endHour);
                    endCal.set(Calendar.MINUTE,endMin);

                    // An end earlier than the start means the event ends the next day: "11pm-1am"
                    // gives 23:00 to 01:00 on the following date.
                    if(endTime.length()>0)
                        if(startHour>endHour || (startHour==endHour && startMin>endMin))
                            endCal.add(Calendar.DATE, 1);
                }
                else//범위체크
                {
                    IsAllDay = true;
                }
            }catch (Exception e)
            {
                // On a parse failure IsAllDay stays false and startCal keeps the time of day it
                // had when created, since the task only set its date.
                e.printStackTrace();
            }


            // For a single time the end is copied from the start and moved one hour later below.
            if(endTime.length() == 0)
                endCal.setTimeInMillis(startCal.getTimeInMillis());

        }
        JSONObject obj = new JSONObject();
        try{
            if(IsAllDay) {
                startCal.set(Calendar.HOUR_OF_DAY,0);
                startCal.set(Calendar.MINUTE,0);
                startCal.set(Calendar.SECOND,0);
                startCal.set(Calendar.MILLISECOND,0);
                // Calendar is lenient by default, so hour 24 rolls endCal to midnight at the start
                // of the next day, giving a one-day all-day span.
                endCal.set(Calendar.HOUR_OF_DAY,24);
                endCal.set(Calendar.MINUTE,0);
                endCal.set(Calendar.SECOND,0);
                endCal.set(Calendar.MILLISECOND,0);
                obj.put("Subject", eventText);
            }
            else
                obj.put("Subject", title);

            JSONObject start = new JSONObject();
            // The pattern carries no zone offset; the zone is sent separately as the ID of the
            // default zone the calendars were created in.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String str = dateFormat.format(startCal.getTime());
            start.put("DateTime", str);
            start.put("TimeZone", startCal.getTimeZone().getID());

            obj.put("Start", start);

            // no end time given: default to a one hour event
            if(!IsAllDay && endTime.length() == 0) {
                // Sets the hour field instead of adding to it, so a 23:00 start gives hour 24,
                // which rolls over to midnight of the next day.
                endCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) + 1);
            }

            JSONObject end = new JSONObject();
            String str2 = dateFormat.format(endCal.getTime());
            end.put("DateTime", str2);
            end.put("TimeZone", endCal.getTimeZone().getID());

            obj.put("End", end);

            obj.put("IsAllDay",IsAllDay);

        }catch (Exception e){e.printStackTrace();}
        return obj;

    }


    /**
     * Holds the raw date strings and text; the whole parse, build and send chain runs in
     * doInBackground off the UI thread, and nothing is published back to it.
     */
    private class OutlookAddAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String text;
        private String strYear, strMonth, strDay;


        public OutlookAddAsyncTask(String text,String strYear, String strMonth, String strDay) {
            this.text = text;
            this.strYear = strYear;
            this.strMonth = strMonth;
            this.strDay = strDay;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int nYear = 0, nMonth = 0, nDay = 0;
            try {

                nYear = Integer.parseInt(strYear);
                nMonth = Integer.parseInt(strMonth);
                nDay = Integer.parseInt(strDay);

            } catch (Exception e) {
                e.printStackTrace();
            }

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            // Calendar months are 0-based, hence the minus one; the time fields keep the current
            // time of day until addEvent sets them. Any field that fails to parse, and any after
            // it, stays 0.
            calendar.set(nYear, nMonth - 1, nDay);
            JSONObject obj = addEvent(text, calendar);

            NLog.d("OutlookAddAsyncTask obj="+obj.toString());
            // getBytes() encodes the JSON in the platform default charset.
            connect(outlookUrl, obj.toString().getBytes());
            return null;
        }
    }

    /**
     * Runs on the background thread; every exception is caught and printed, so a failed upload
     * shows only as the absence of the toast.
     */
    private void connect(String url, byte[] body) {
        try {
            HttpsURLConnection mUrlConnection = (HttpsURLConnection) new URL(url).openConnection();
            mUrlConnection.setRequestMethod("POST");
            mUrlConnection.setDoOutput(true);

            if(body != null) {
                mUrlConnection.setRequestProperty("Content-Type", "application/json");
            }
            // The token is read from preferences on each request, so one saved by the login
            // callback is picked up by the retry.
            mUrlConnection.setRequestProperty("Authorization", "Bearer " + PrefHelper.getInstance(mActivity).getMSAccessToken());
            mUrlConnection.connect();
            OutputStream mOutputStream;
            if(body != null) {
                mOutputStream = mUrlConnection.getOutputStream();
                mOutputStream.write(body);
                mOutputStream.flush();
                mOutputStream.close();
            }
            // getResponseCode blocks until the server replies to the body already written.
            int responseCode = mUrlConnection.getResponseCode();

            NLog.d("OneNoteAsync connect url=" + url + ",responseCode=" + responseCode);

            mUrlConnection.getResponseMessage();
            mUrlConnection.disconnect();


            // retry is local to each call and shared only with that call's login callback, so it
            // starts cleared before the response is checked.
            final AtomicBoolean retry = new AtomicBoolean(false);

            // 401 means the stored token was rejected, so sign in again through OneDriveAuthCtrl
            // before the single retry.
            if (responseCode == 401) {
                final SimpleWaiter loginSilentWaiter = new SimpleWaiter();
                if (mActivity != null) {

                    // login's return value decides the wait: false means sign-in is pending and
                    // this thread blocks on loginSilentWaiter until a callback signals; true
                    // retries at once with whatever token is stored.
                    boolean isLoginSucc = OneDriveAuthCtrl.getInstance().login(mActivity, new ICallback<IOneDriveClient>(){

                        @Override
                        public void success(IOneDriveClient iOneDriveClient) {
                            NLog.d("loginAndBuildClient success");
                            OneDriveAuthCtrl.getInstance().setOneDriveClient(iOneDriveClient);
                            // Saving the new access token here is what gives the retry below its
                            // new Authorization header.
                            PrefHelper.getInstance(Util.getContext()).setMSAccessToken(iOneDriveClient.getAuthenticator().getAccountInfo().getAccessToken());
                            retry.set(true);
                            loginSilentWaiter.signal();

                        }

                        @Override
                        public void failure(ClientException ex) {
                            NLog.d("loginAndBuildClient failure ");
                            ex.printStackTrace();
                            // Signals without setting retry, so the 401 code stands and no toast
                            // is shown.
                            loginSilentWaiter.signal();
                        }
                    });

                    if(!isLoginSucc) {
                        loginSilentWaiter.waitForSignal();
                    } else {
                        retry.set(true);
                    }
                } else {
                    NLog.d("loginAndBuildClient failure mActivity = null!! ");
                    retry.set(false);
                }

            } else if(responseCode == 503) {
                // 503 is retried once straight away with the same token and body.
                retry.set(true);
            }

            // At most one retry; its status code replaces the first one for the success check
            // below.
            if(retry.get()) {
                NLog.d("OneNoteAsync retry connect url=" + url);
                mUrlConnection.disconnect();
                HttpsURLConnection mRetryUrlConnection = (HttpsURLConnection) new URL(url).openConnection();
                mRetryUrlConnection.setDoOutput(true);
                mRetryUrlConnection.setRequestMethod("POST");
                if(body != null) {
                    mRetryUrlConnection.setRequestProperty("Content-Type", "application/json");
                }

                mRetryUrlConnection.setRequestProperty("Authorization", "Bearer " + PrefHelper.getInstance(mActivity).getMSAccessToken());
                mRetryUrlConnection.connect();

                if(body != null) {
                    mOutputStream = mRetryUrlConnection.getOutputStream();
                    mOutputStream.write(body);
                    mOutputStream.flush();
                    mOutputStream.close();
                }

                responseCode = mRetryUrlConnection.getResponseCode();
                mRetryUrlConnection.disconnect();
            }

            // 200, 201 and 202 count as success; the toast is posted to the main looper because
            // this code runs on the task's background thread, which has no Looper for a Toast.
            if(responseCode == 200 || responseCode == 201 || responseCode == 202) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity,mActivity.getString(R.string.calender_upload_schedule), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            NLog.d("OneNoteAsync responseCode :" + responseCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
