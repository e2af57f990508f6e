/*
 * Sets up process-wide state when the app starts: it keeps the application context in a static
 * field for other classes, hands it to the pen controller and the Evernote settings, binds the pen
 * service once, configures the shared image loader with a page downloader, and starts the
 * analytics and Creative SDK libraries. The static fields outlive any activity, so callers read
 * them through getAppContext and getDefaultTracker and release the service through clear or
 * unbindFromService. getDefaultTracker depends on onCreate having set mAppContext first.
 */
package kr.dravevel.moleskinenote;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.dravevel.evernote.EvernoteSetting;
import kr.dravevel.moleskinenote.renderer.NeoPageDownloader;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.pen.PenCtrl;

public class NeoNoteApplication extends Application implements IAdobeAuthClientCredentials
{
	public static Context			mAppContext;

	public static String			DEFAULT_FACTOR			= "";
	public static String			DEFAULT_CONTROL_POINT	= "";

	private static ServiceBindingHelper.ServiceToken		mToken					= null;

	private final static String		CREATIVE_SDK_CLIENT_ID     = "YOUR_CREATIVE_SDK_CLIENT_ID";
	private final static String		CREATIVE_SDK_CLIENT_SECRET = "YOUR_CREATIVE_SDK_CLIENT_SECRET";

	public static Tracker mTracker	= null;

	@Override
	public void onCreate()
	{

		super.onCreate();
		// Must be set before anything below reads the static context, since getAppContext and
		// getDefaultTracker return or use it.
		mAppContext = getApplicationContext();

		PenCtrl.getInstance().setContext(getApplicationContext());
		// Paired with the unregister call in onTerminate.
		PenCtrl.getInstance().registerBroadcastBTDuplicate();

		EvernoteSetting.context = mAppContext;

		bindToService(getApplicationContext());
		initImageLoader(getApplicationContext());

		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

		/**
		 * Creative SDK 초기화하기
		 */
		AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());

	}

	/**
	 * Creates the tracker lazily on the first call; synchronized so that concurrent first calls
	 * build only one tracker. It reads mAppContext, so it relies on onCreate having run.
	 */
	synchronized public static Tracker getDefaultTracker()
	{
		if (mTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mAppContext);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}

		return mTracker;
	}

	@Override
	public void onTerminate()
	{
		PenCtrl.getInstance().unregisterBroadcastBTDuplicate();

		super.onTerminate();
	}
	/**
	 * application context를 돌려준다.
	 * 
	 * @return 만일 application에서 초기화가 되지 않았다면 null이 반환된다.
	 */
	public static Context getAppContext()
	{
		return mAppContext;
	}
	/**
	 * 사용하고 있는 리소스 반환 펜 서비스 바인딩 해제
	 */
	public static void clear()
	{
		unbindFromService();

	}
	
	private static void initImageLoader(Context context)
	{
		// Every image URI the shared loader handles goes through NeoPageDownloader, and the memory
		// cache is capped at 3 percent of the memory the library may use.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).imageDownloader(new NeoPageDownloader(context)).memoryCacheSizePercentage(3)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}


	/**
	 * android.os.Service 를 참조하여 Serivce를 bind 합니다.
	 * 
	 * @param context - cantext 객체
	 * 
	 * @see unbindFromService
	 */
	private static void bindToService(Context context)
	{
		// Binds at most once; the stored token is the handle unbindFromService later passes back.
		if (mToken == null)
			mToken = ServiceBindingHelper.bindToService(context);
	}
	/**
	 * bindToService 를 통하여 연결했던 Service를 해제합니다.
	 */
	public static void unbindFromService()
	{
		// Does nothing when no binding was made.
		if (mToken != null)
			ServiceBindingHelper.unbindFromService(mToken);
	}

	@Override
	public String getClientID() {
		return CREATIVE_SDK_CLIENT_ID;
	}

	@Override
	public String getClientSecret() {
		return CREATIVE_SDK_CLIENT_SECRET;
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);

		// Installing multidex in attachBaseContext, before onCreate, lets classes in secondary dex
		// files load during startup.
		MultiDex.install(this);
	}
}
