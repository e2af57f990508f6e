/*
 * Fetches firmware_all.json from a server named by a system property and caches it in preferences
 * together with the time of the check. doInBackground first reads the stored firmware version of
 * the registered pen. It then downloads and parses the JSON, and either stores the JSON with the
 * current time or clears both cached values. onPostExecute then notifies an optional listener on
 * the UI thread.
 */
package kr.dravevel.moleskinenote.ctrl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONObject;

public class FirmUpgradeCheckAsyncTask extends AsyncTask<Void, Integer, Void>{
	/** The firmware server, a setting (e.g. "http://127.0.0.1:8080/resource/fw20"); without it nothing is asked. */
	public static final String FW_SERVER_PROPERTY = "moleskinenote.firmware.url";
    private int protocolVer;

	private Context mContext;
	/**
	 * This is set only by the second constructor, so the first constructor's tasks finish
	 * silently.
	 */
	private DrawerMenu.OnMenuTimerUpdateListener mTimeListener = null;
	
	
	public FirmUpgradeCheckAsyncTask(Context context, int ver) {
		this.mContext = context;
		this.mTimeListener = null;
		this.protocolVer = ver;
	}
	
	public FirmUpgradeCheckAsyncTask(Context context, DrawerMenu.OnMenuTimerUpdateListener listener, int ver){
		this.mContext = context;
		this.mTimeListener = listener;
		this.protocolVer = ver;
	}
	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params){
		String latestVer = "";
		String myVer = "";
		
        PenInfo penInfo = NoteStore.Pens.getPenInfo(mContext.getContentResolver());
        if (penInfo != null)
        {
        	myVer = PrefHelper.getInstance(mContext).getPenFWVersion(penInfo.macAddress);
        }
		
		JSONObject obj = null;
		try {
			// With the property unset, this IOException is caught below and leaves obj null, which
			// clears the cache.
			if (System.getProperty(FW_SERVER_PROPERTY) == null) throw new java.io.IOException("no firmware server set");
			// On Android File.separator is "/", so a property value P gives the URL P +
			// "/firmware_all.json".
			String strUrl = System.getProperty(FW_SERVER_PROPERTY)+ File.separator+
					"firmware_all.json";
			
			
	        URL url = new URL(strUrl);
	        StringBuffer buffer = new StringBuffer(); 
	        BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
	        String temp;
	        
	        try {
	        // Lines are joined without newlines, which JSONObject parsing does not need.
	        while ((temp = br.readLine()) != null){
	            buffer.append(temp);
	        }
	        } finally {
	        br.close();
	        }
	        String result = buffer.toString();
			obj = new JSONObject(result);
			NLog.d("protocol2.0_firmware_all.json = "+obj.toString());
	     
		} catch (Exception e) { // 예외처리   
			e.printStackTrace();
		}
		
		Log.i("FW", "Checking...latestVer="+latestVer);
		
		// Both an unknown pen version and a failed fetch or parse store an empty JSON string and a
		// check time of 0.
		if(TextUtils.isEmpty(myVer) || obj == null){
			PrefHelper.getInstance(mContext).setFWJson("");
			PrefHelper.getInstance(mContext).setFWCheckTime(0l);
		}
		else{
			PrefHelper.getInstance(mContext).setFWJson(obj.toString());
			
			Calendar now_time = Calendar.getInstance();
			now_time.getTime();
			// Stores the check time as epoch milliseconds.
			PrefHelper.getInstance(mContext).setFWCheckTime(now_time.getTimeInMillis());
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		
		if(mTimeListener != null)
			mTimeListener.onTimerUpdated();
	}
	
	        
}
