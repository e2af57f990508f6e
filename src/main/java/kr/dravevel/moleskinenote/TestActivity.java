/*
 * A debug launcher screen that lists app screens and opens the tapped one. It loads page-size data
 * on a background thread and polls every 500 ms until the pen service interface exists, then
 * connects the registered pen. Its options menu sends a pen password change through the service. A
 * broadcast receiver, registered between onResume and onPause, stores the new password when the
 * pen reports success, unless the no-save item was chosen. mPassword and mNotSavePW carry the
 * requested value from the menu to that receiver, and Back must be pressed twice within two
 * seconds to exit.
 */
package kr.dravevel.moleskinenote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.app.IntroActivity;
import kr.dravevel.moleskinenote.app.MainActivity;
import kr.dravevel.moleskinenote.app.NoticeActivity;
import kr.dravevel.moleskinenote.app.ReplayPageActivity;
import kr.dravevel.moleskinenote.app.SplashActivity;
import kr.dravevel.moleskinenote.app.TagPageListActivity;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;

public class TestActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private Handler	mHandler	= new Handler();
	/**
	 * Re-posts itself every 500 ms while the bound service has no interface yet, so
	 * connectRegisteredPen runs only once the binding is live.
	 */
	private Runnable	mPenConnRunnable	= new Runnable()
	{

		@Override
		public void run()
		{
			if(ServiceBindingHelper.getServiceInterface() == null)
			{
				mHandler.postDelayed(this, 500);
			}
			else
			{
				connectRegisteredPen();
			}
		}
	};

	/**
	 * Password last requested from the menu; the receiver writes it to the pen record when the
	 * change succeeds.
	 */
	private String mPassword = "0000";
	/**
	 * When true, a successful change is not written to the stored pen record.
	 */
	private boolean mNotSavePW = false;

	/**
	 * List row pairing a visible title with the activity class to launch; toString supplies the
	 * text the ArrayAdapter shows.
	 */
	private class ActivityInfo
	{
		public String	mTitle;
		public Class<?>	mClz;
		public ActivityInfo(String title, Class<?> clz)
		{
			mTitle = title;
			mClz = clz;
		}

		@Override
		public String toString()
		{
			return mTitle;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.activity_test);

		ListView lv = (ListView) findViewById(R.id.list);
		ArrayAdapter<ActivityInfo> adapter = new ArrayAdapter<ActivityInfo>(this, android.R.layout.simple_list_item_1);
		adapter.add(new ActivityInfo(getString(R.string.splash_title), SplashActivity.class));
		adapter.add(new ActivityInfo(getString(R.string.intro_title), IntroActivity.class));
		adapter.add(new ActivityInfo(getString(R.string.main_title), MainActivity.class));
		adapter.add(new ActivityInfo(getString(R.string.notice), NoticeActivity.class));
		adapter.add(new ActivityInfo("Replay View Activity", ReplayPageActivity.class));
		adapter.add(new ActivityInfo("Test Search Result", TagPageListActivity.class));
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(this);

		// 페이지 사이즈 정보를 백그라운드에서 로드한다.
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				PageSizeProvider.getInstance().load(NeoNoteApplication.getAppContext());
				return null;
			}
		};

		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
		// load run beside other tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();

		// Starts the poll that waits for the pen service.
		mHandler.postDelayed(mPenConnRunnable,500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ActivityInfo item = (ActivityInfo) parent.getItemAtPosition(position);

		// The intro screen is opened through its own static starter instead of a plain intent.
		if(item.mClz.equals(IntroActivity.class))
		{
			IntroActivity.startIntroActivity(this);
		}
		else
		{
			Intent i = new Intent(this, item.mClz);
			startActivity(i);
		}
	}

	private boolean mBackPressed = false;
	@Override
	public void onBackPressed()
	{
		// A second press inside the window unbinds the pen service and closes the screen.
		if(mBackPressed)
		{
			super.onBackPressed();

			NeoNoteApplication.clear();
			finish();
		}
		else
		{
			// The first press arms the flag and posts a reset after 2000 ms.
			mBackPressed = true;
			CommonUtils.showToast(this, "2초안에 한번 더 BACK 키 누르면 종료");
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mBackPressed = false;
				}
			},2000);
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,1,0,"pw_1234");
		menu.add(0,2,0,"pw_0000");
		menu.add(0,3,0,"pw_5678_no_save_pref");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows one of items 1 and 2 based on the stored pen password, which defaults to "0000" when
	 * no pen is stored. With "0000" only the "1234" item shows, and with "1234" only the "0000"
	 * item shows. Any other password leaves both visible, and item 3 is never hidden.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		PenInfo pi = NoteStore.Pens.getPenInfo(getContentResolver());
		String password = "0000";
		if(pi != null)
		{
			password = pi.password;
		}

		if(password.equals("0000"))
		{
			MenuItem m2 = menu.findItem(2);
			m2.setVisible(false);
			MenuItem m1 = menu.findItem(1);
			m1.setVisible(true);
		}
		else if(password.equals("1234"))
		{
			MenuItem m1 = menu.findItem(1);
			m1.setVisible(false);
			MenuItem m2 = menu.findItem(2);
			m2.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// The stored password, or "0000" with no pen record, is sent as the old password with each
		// request.
		PenInfo pi = NoteStore.Pens.getPenInfo(getContentResolver());
		String password = "0000";
		if(pi != null){
			password = pi.password;
		}
		switch(item.getItemId()) {
			case 1:
				mNotSavePW = false;
				mPassword = "1234";
				ServiceBindingHelper.reqSetupPassword(password, mPassword);
				return true;
            case 2:
				mNotSavePW = false;
				mPassword = "0000";
				ServiceBindingHelper.reqSetupPassword(password, mPassword);
				return true;
			// Item 3 requests "5678" but marks it not to be saved, so a success leaves the stored
			// record unchanged.
			case 3:
				mPassword = "5678";
				mNotSavePW = true;
				ServiceBindingHelper.reqSetupPassword(password, mPassword);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			final String action = intent.getAction();
			// Only the setup-result action is handled; a missing status extra counts as failure.
			if ("kr.dravevel.moleskinenote.broadcast.action.password_setup_result".equals(action))
			{
				boolean isSuccess = intent.getBooleanExtra("kr.dravevel.moleskinenote.broadcast.extra.status", false);
				if(isSuccess)
				{
					Log.i("test", "pen password set success");
					if(!mNotSavePW) {
						PenInfo pi = NoteStore.Pens.getPenInfo(getContentResolver());
						// With no pen record (the menu sent "0000" as the old password) there is no
						// address to store it under.
						if(pi != null)
							NoteStore.Pens.updatePenPassword(getContentResolver(), TestActivity.this, pi.macAddress, mPassword);
					}
				}
				else
				{
					Log.i("test", "pen password set failure");
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Registered only while the screen is in the foreground; onPause unregisters it, so
		// results that arrive while paused are not seen.
		IntentFilter intentFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.password_setup_result");
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("test", "TestActivity - onDestroy");
		// Ends the whole process once the screen finishes (not when a configuration change such as
		// rotation recreates it), so static state such as the application context, the tracker and
		// the service token starts fresh on the next launch.
		if(isFinishing())
			android.os.Process.killProcess(android.os.Process.myPid());
	}

}
