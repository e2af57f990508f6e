/*
 * Gets one location fix, turns it into an address and then fetches weather for it, saving each
 * result in PrefHelper. getLocation registers this object for location updates. The first
 * onLocationChanged starts a reverse-geocoding task and unregisters the listener. A successful
 * geocode starts a weather task that reads the saved coordinates back from preferences.
 * onProviderDisabled and onStatusChanged also stop updates, so a fix may never arrive; a missing
 * location permission shows up as a SecurityException that is caught and printed.
 */
package kr.dravevel.moleskinenote.service;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.weather.JSONWeatherParser;
import kr.dravevel.moleskinenote.weather.Weather;
import kr.dravevel.moleskinenote.weather.WeatherHttpClient;
import kr.dravevel.sdk.util.NLog;

import org.json.JSONException;

public class LocationChecker implements LocationListener {

	/**
	 * Minimum distance in meters between updates, passed to requestLocationUpdates.
	 */
	private final static int LOCATION_CHECK_DISTANCE_METER = 10000;
	
	Context mContext;
	
	LocationManager manager = null; 

	/**
	 * Minimum time between updates in milliseconds, passed to requestLocationUpdates.
	 */
	int locationDelay = 0;
	public LocationChecker( Context context, int delay )
	{
		this.mContext = context;
		this.locationDelay = delay;
		
	}

	public void getLocation()
	{ 
		
		//초기화
		manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		
		// provider status check
		boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isGPSEnabled     = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		Criteria criteria = new Criteria();

		// 고도 필요
		criteria.setAltitudeRequired(true);

		// 속도 필요
		criteria.setSpeedRequired(true);
		
		
		// Only enabled providers are considered; the result is null when none fits the criteria.
		String bestProvider = manager.getBestProvider(criteria, true);

		try {

			// The same listener may also be registered again below for network or GPS;
			// removeUpdates(this) later drops every registration at once.
			if(null != bestProvider)
			{
				// 위치기반 갱신 신청
				manager.requestLocationUpdates(bestProvider,locationDelay, LOCATION_CHECK_DISTANCE_METER, this);
			}

			// provider가 enable이 되어있는지 확인
			if(isNetworkEnabled) // 사용가능 할 경우
			{
				// Network is preferred over GPS, and at most one of the two is requested here.
				getNetworkLocation();
			}

			else if(isGPSEnabled)
			{
				getGPSLocation();
			}

			else // 둘다 enable off.
			{
				Log.i("address", "Network, GPS disable");
			}
			NLog.d("LocationChecker locationDelay="+locationDelay);
		} catch( SecurityException e ) {
			e.printStackTrace();
		}
	}

	private void getNetworkLocation(){
		try {
			// 위치기반 갱신 신청
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationDelay,LOCATION_CHECK_DISTANCE_METER, this);
		} catch( SecurityException e ) {
			e.printStackTrace();
		}
	}

	private void getGPSLocation(){
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationDelay, LOCATION_CHECK_DISTANCE_METER , this);
		} catch( SecurityException e ) {
			e.printStackTrace();
		}
	}


	@Override
	public void onLocationChanged(Location loc) {

		// Coordinates are narrowed to float for the task and the PrefHelper setters.
		float latitude = (float) (loc.getLatitude());
		float longitude = (float) (loc.getLongitude());

		LocationInfoAsyncTask task = new LocationInfoAsyncTask(latitude, longitude);
		// From Honeycomb on, plain execute runs tasks one after another; the thread pool executor
		// lets this task run alongside others.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
		{
			task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , new Void[0] );
		}
		else
		{
			task.execute( new Void []{} );
		}
		
		try {
			// Removing updates after the first fix makes each getLocation call a single lookup.
			manager.removeUpdates(this);
		} catch( SecurityException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		try {
			// A disabled provider ends all updates for this listener, not just that provider's.
			manager.removeUpdates(this);
		} catch( SecurityException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		try {
			// Any status change also stops updates.
			manager.removeUpdates(this);
		} catch( SecurityException e ) {
			e.printStackTrace();
		}
	}
	
	
	private class LocationInfoAsyncTask extends AsyncTask<Void, Void, Boolean>{
		private float lat;
		private float lon;

		public LocationInfoAsyncTask(float latitude, float longitude){
			this.lat = latitude;
			this.lon = longitude;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			// Reverse geocoding
			Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
			try {
				// Asks for at most one address match.
				List<Address> addr = geoCoder.getFromLocation(lat, lon, 1);
				if(null != addr && addr.size() > 0){
					Address result = addr.get(0);
					
					String locality = result.getLocality();
					String fullAddress = "";

					// Joins admin area, locality and thoroughfare with spaces and skips null
					// parts; with no admin area and locality "A", the result is " A" with a
					// leading space.
					if(result.getAdminArea() != null)
						fullAddress += result.getAdminArea();
					if(locality != null)
						fullAddress += (" " + locality);
					if(result.getThoroughfare() != null)
						fullAddress += (" " + result.getThoroughfare());

					// The coordinates are saved before returning true because JSONWeatherTask
					// reads them from PrefHelper, not from this task.
					PrefHelper.getInstance(mContext).setLatitude(lat);
					PrefHelper.getInstance(mContext).setLongitude(lon);
					PrefHelper.getInstance(mContext).setLocality(locality);
					PrefHelper.getInstance(mContext).setLocationCountryCode(result.getCountryCode());
					PrefHelper.getInstance(mContext).setFullAddress(fullAddress);
					NLog.d("LocationInfoAsyncTask fullAddr="+fullAddress+",locallity="+locality+",getCountryCode="+result.getCountryCode() );
					
					return true;
				}
				
			} catch (IOException e) {

				e.printStackTrace();
			}
			// No address or an I/O error returns false, and onPostExecute then starts no weather
			// fetch.
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean isOk) {
			if( isOk) {
				JSONWeatherTask task = new JSONWeatherTask();
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				{
					task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , new Integer[0] );
				}
				else
				{
					task.execute( new Integer[]{} );
				}
			}
		}
	}
	
	
	public class JSONWeatherTask extends AsyncTask<Integer, Void, Weather> {
		
		
		@Override
		protected Weather doInBackground(Integer... arg0) {
			Weather weather = new Weather();
			
			// These are the values the geocoding task just stored.
			float lat = PrefHelper.getInstance(mContext).getLatitude();
			float lon = PrefHelper.getInstance(mContext).getLongitude();

			WeatherHttpClient whc = new WeatherHttpClient();
			String data = whc.getWeatherData(lat, lon);

			// A null response and a JSON parse error both give a null Weather.
			if(null == data) {
				weather = null;
			} else {
				try {
					weather = JSONWeatherParser.getWeather(data);
				} catch (JSONException e) {
					weather = null;

					e.printStackTrace();
				}
			}
			return weather;
		}

		@Override
		protected void onPostExecute(Weather weather) {
			super.onPostExecute(weather);
			
			// On failure, fixed default values overwrite any earlier weather in preferences.
			if( weather == null )
			{
				PrefHelper.getInstance(mContext).setWeatherTemperature( (float)0.0);
				PrefHelper.getInstance(mContext).setWeatherCode( 800);
				PrefHelper.getInstance(mContext).setWeatherIcon("01");
				Log.i("address", "fail. set sunny day");
			}
			else
			{
				String iconCode = weather.currentCondition.getIcon();
				// An empty icon code falls back to "01"; otherwise only its first two characters
				// are kept.
				if( TextUtils.isEmpty(iconCode))
					iconCode = "01";
				else
					iconCode = iconCode.substring( 0 , 2);
				
				int weatherCode = weather.currentCondition.getWeatherId();
				
				float temp =  weather.temperature.getTemp();
				
				PrefHelper.getInstance(mContext).setWeatherTemperature( temp);
				PrefHelper.getInstance(mContext).setWeatherCode( weatherCode);
				PrefHelper.getInstance(mContext).setWeatherIcon( iconCode );
				
				
			}
		}

	}
}
