/*
 * Drives the pen firmware upgrade screen. It compares the pen's stored firmware version with the
 * server version, downloads the firmware file, hands it to the pen through ServiceBindingHelper,
 * and shows progress and the result. A version check runs through mHandler at most once per 30
 * minutes. A daemon DownloadFirmThread is polled each second by mUpdateRunnable and answers
 * through the weak UI handler. Broadcast receivers carry download state, pen upgrade status and
 * pen connection changes back into the same views. The fields isDownloading, isCancleable, task,
 * location and size are shared by these paths and decide what the single button does.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import kr.dravevel.moleskinenote.Configuration;
import kr.dravevel.moleskinenote.DrawerMenu;
import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.ctrl.AsyncFirmDownload;
import kr.dravevel.moleskinenote.ctrl.DownloadFirmThread;
import kr.dravevel.moleskinenote.ctrl.FirmUpgradeCheckAsyncTask;
import kr.dravevel.moleskinenote.ctrl.WeakUIHandler;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.pen.bluetooth.lib.ProtocolNotSupportedException;
import kr.dravevel.sdk.util.NLog;

/**
 * Implements WeakUIHandlerListener so that status messages from DownloadFirmThread arrive in
 * weakUIHandleMessage, and OnMenuTimerUpdateListener so that onTimerUpdated can refresh the
 * version display.
 */
public class FirmUpgradeFragment extends Fragment
	implements Constants,
		View.OnClickListener,
		WeakUIHandler.WeakUIHandlerListener,
		DrawerMenu.OnMenuTimerUpdateListener
{

	private TextView ver_pen;
	private TextView ver_new;
	private TextView down_mb;
	private TextView down_pst;
	private TextView warning_text;

	private ProgressBar progress;

	private Button btn;

	/* download value */
	private String myVer;
	/**
	 * Firmware file name that is appended both to the server URL prefix and to firmDir.
	 * getDwonloadInfo fills it from the connected model's server metadata, and doUpgrade, transfer
	 * and initDownload all build their paths from it.
	 */
	private String location;

	/**
	 * Expected firmware size in bytes from the same metadata. It is the divisor for the download
	 * percentage and the total shown next to the downloaded bytes.
	 */
	private int size;
	/**
	 * True from the start of a download until failure, stop or initDownload. onClick reads it to
	 * choose between the stop dialog and starting an upgrade.
	 */
	private boolean isDownloading = false;
	private boolean isCancleable = false;
	/**
	 * Created as a daemon thread so it does not keep the process alive. mUpdateRunnable asks it
	 * once a second for the DownloadManager status, and it answers through mWeakHandler.
	 */
	private DownloadFirmThread mThread = null;
	private DownloadManager downloadManager;
	/**
	 * Evaluated once when the fragment is constructed, from the external storage root.
	 */
	private final String firmDir = Environment.getExternalStorageDirectory() + "/dravevel/firmware";

	/**
	 * Plain handler for the version-check runnable and the delayed transfer. onPause removes any
	 * queued check.
	 */
	private Handler mHandler;
	/**
	 * Replaced by a new instance each time mRunnable runs, because an AsyncTask instance can
	 * execute only once. fetchData reads its status to avoid scheduling a second check.
	 */
	private FirmUpgradeCheckAsyncTask mCheckAsyncTask;
	private DrawerMenu.OnMenuTimerUpdateListener mListener;

	// 30분. 현재 시간에서 마지막 확인 시간을 뺀 값이
	// 이 시간 이상이면 FirmUpgradeCheckAsyncTask를 실행한다.
	private static final long FW_CHECK_INTERVAL_MIN = 1000 * 60 * 30;

	/**
	 * Delivers DownloadFirmThread messages to weakUIHandleMessage and also runs the repeating
	 * mUpdateRunnable.
	 */
	private WeakUIHandler<FirmUpgradeFragment> mWeakHandler = new WeakUIHandler<FirmUpgradeFragment>(this);

	// 파일 쓰기 읽기 권한 체크.
	private final static int REQ_EXTERNAL_FW_PERMISSION = 224;
	/**
	 * Set when the storage permission is granted, so that the next onResume starts doUpgrade once.
	 */
	private boolean mPermissionRequestOn = false;

	/**
	 * Protocol version of the pen, taken when transfer runs. showFinishDialog picks its message
	 * from it, and it stays 1 if no transfer has run in this instance.
	 */
	private int connectedDeviceProtocolVer = 1;

	/**
	 * Turns download-state broadcasts into UI updates. State 2 ends the download and starts the
	 * pen transfer, and 3 or 4 is a failure. Any other value, including a missing extra read as 0,
	 * updates the progress display.
	 */
	private BroadcastReceiver firmDownReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int state = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", 0);
			int percent = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_percent", 0);
			long bytes = intent.getLongExtra("kr.dravevel.moleskinenote.broadcast.extra.download_byte", 0);
			if(state == 2)
			{
				progress.setIndeterminate(true);
				// Clearing task marks the end of the download phase, so from now on the stop
				// dialog suspends the pen transfer instead of cancelling a download.
				task = null;
				transfer();
			}
			else if(state == 4 || state == 3)
			{
				NLog.d("Update Download Fail");
				isDownloading = false;
				task = null;
				onPenUpgradeFailed();
			}
			else
			{
				showProgress(true);
				// Only values strictly between 0 and 100 are drawn. For example, percent 40 with
				// size 800000 shows the byte count over 800000 and "40%", while 0 and 100 leave
				// the previous display.
				if (percent > 0 && percent < 100)
				{
					progress.setProgress(percent);
					down_mb.setText(bytes + "/" + size);
					down_pst.setText(percent + "%");
				}
			}
			NLog.d("firmDownReceiver state=" + state + ",percent=" + percent);
		}
	};


	/**
	 * Polls the download thread once per second by posting itself again, and keeps running until
	 * onPause removes it.
	 */
	private Runnable mUpdateRunnable = new Runnable()
	{

		@Override
		public void run()
		{

			mThread.updateDownloadStatus();

			mWeakHandler.postDelayed(this, 1000);

		}
	};

	/**
	 * Runs a fresh server version check with the current pen protocol version, passing this
	 * fragment as the timer listener.
	 */
	private Runnable mRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			mCheckAsyncTask = new FirmUpgradeCheckAsyncTask(getActivity(), mListener,
					ServiceBindingHelper.getConnectedDeviceProtocolVer());

			// THREAD_POOL_EXECUTOR lets the check run in parallel, because from Honeycomb on plain
			// execute() shares one serial executor with all other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mCheckAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
			{
				mCheckAsyncTask.execute();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The download thread is started once here; fetchData creates it again only if the field
		// is null.
		downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		mThread = new DownloadFirmThread(getActivity(), mWeakHandler,
				downloadManager);
		mThread.setDaemon(true);
		mThread.start();

		// The first check task is created here so that fetchData can query its status before
		// mRunnable has ever run.
		mCheckAsyncTask = new FirmUpgradeCheckAsyncTask(getActivity(), this, ServiceBindingHelper.getConnectedDeviceProtocolVer());
		mListener = this;

		mHandler = new Handler();

		// firmware 다운로드 중 UI 표시를 위한 BroadcastReceiver
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.firm_download_state");
		// Stays registered for the whole fragment lifetime and is matched by the
		// unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(firmDownReceiver, filter);

		// Firmware 업그레이드 결과 수신을 위해 BroadcastReceiver 등록.
		registerUpgradeReceiver();
	}

	/**
	 * Removes the two receivers registered in onCreate; the connection receiver is handled by
	 * onPause and setUserVisibleHint instead.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterUpgradeReceiver();
		getActivity().unregisterReceiver(firmDownReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_firm_upgrade, container, false);
		initView(v);
		return v;
	}

	private void initView(View v)
	{
		ver_pen = (TextView) v.findViewById(R.id.firm_ver_now);
		ver_new = (TextView) v.findViewById(R.id.firm_ver_new);
		down_mb = (TextView) v.findViewById(R.id.firm_mb);
		down_pst = (TextView) v.findViewById(R.id.firm_pst);
		progress = (ProgressBar) v.findViewById(R.id.firm_progress);
		warning_text = (TextView) v.findViewById(R.id.warning_text);
		btn = (Button) v.findViewById(R.id.btn_firm);
		// All clicks on the single action button go to onClick, which decides between starting and
		// stopping by isDownloading.
		btn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The refresh runs only while the fragment is marked visible; a hidden fragment is
		// refreshed later by setUserVisibleHint(true).
		if (getUserVisibleHint()) {
			fetchData();
		}
		// A grant recorded by onRequestPermissionsResult is used once here to start the download.
		if(mPermissionRequestOn){
			mPermissionRequestOn = false;
			doUpgrade();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes the polling runnable and any queued version check so that neither keeps running
		// while paused; fetchData posts them again.
		mWeakHandler.removeCallbacks(mUpdateRunnable);
		mHandler.removeCallbacks(mRunnable);

		// Unregisters only when visible, matching the visible paths on which fetchData registered
		// the connection receiver.
		if (getUserVisibleHint()) {
			unregisterConnectionReceiver();

			showProgress(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible refreshes everything. Becoming hidden while resumed removes the
		// connection receiver and hides progress; when not resumed, nothing is undone here.
		if (isVisibleToUser) {
			fetchData();
		} else {
			if (isResumed()) {
				unregisterConnectionReceiver();
				showProgress(false);
			}
		}
	}

	/**
	 * Brings the screen up to date. It makes sure the download thread exists, schedules a server
	 * check if one is due, listens for connection changes, shows the pen version if a pen is
	 * connected, and resumes polling when a download id is stored.
	 */
	private void fetchData() {
		if (mThread == null) {
			downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
			mThread = new DownloadFirmThread(getActivity(), mWeakHandler,
					downloadManager);
			mThread.setDaemon(true);
			mThread.start();
		}

		// While a check is RUNNING nothing new is scheduled. Otherwise any queued check is dropped
		// before deciding again, so at most one is pending.
		if (mCheckAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mHandler.removeCallbacks(mRunnable);

			long check_time = PrefHelper.getInstance(getActivity()).getFWCheckTime();

			Calendar now_time = Calendar.getInstance();
			long t1 = now_time.getTime().getTime();
			long t2 = now_time.getTimeInMillis();
			long term = t2 - check_time;

			// A check runs when at least 1,800,000 ms have passed or the stored time is not in the
			// past. For example, after onPenUpgradeSuccess stores 0, term equals the current epoch
			// millis and the next call checks at once.
			if (term <= 0 || term >= FW_CHECK_INTERVAL_MIN) {
				mHandler.post(mRunnable);
			}
		}

		registerConnectionReceiver();

		if (ServiceBindingHelper.isDeviceConnected()) {
			setFirmVer();
		}

		long dl_frmware_id = PrefHelper.getInstance(getActivity()).getDownloadID_FW();
		// -1 means no download is tracked, and initDownload and a successful download both reset
		// it to -1. Any other id restarts the one-second polling.
		if (dl_frmware_id != -1) {
			mWeakHandler.post(mUpdateRunnable);
		}
	}

	/**
	 * Reads the firmware version stored for the registered pen's MAC address, decides whether a
	 * download may be stopped, shows the version and then compares it with the server version.
	 * With no pen or no stored version, nothing on screen changes.
	 */
	private void setFirmVer()
	{

		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
		myVer = p != null ? PrefHelper.getInstance(getActivity()).getPenFWVersion(p.macAddress) : null;
		// Only version "1.00" on protocol 1 or lower is not cancellable. For example, "1.00" on
		// protocol 2, or "1.02" on protocol 1, stays cancellable.
		if ("1.00".equals(myVer) && ServiceBindingHelper.getConnectedDeviceProtocolVer() <= 1)
		{
			isCancleable = false;
		} else
		{
			isCancleable = true;
		}


		if (!TextUtils.isEmpty(myVer))
		{
			// Guards against a missing view or a detached fragment, because this runs from
			// broadcasts and timer callbacks as well as from the view lifecycle.
			if (ver_pen != null && isAdded()) {
				ver_pen.setText(getResources().getString(R.string.fu_pen_ver) + myVer);
				checkFirmVer();
			}
		}
	}

	/**
	 * Sets up one of three screens: upgrade available, server version unknown, or already up to
	 * date.
	 */
	private void checkFirmVer()
	{
		// "0000" is kept when no pen is registered, and the later branches treat it as an unknown
		// server version.
		String latestVer = "0000";
		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
		if(p!=null)
		{
			String modelName = PrefHelper.getInstance(getContext()).getConnectedDeviceName();
			latestVer = CommonUtils.getServerFWVersion(getContext(), modelName);
		}
		showProgress(false);
		if (isUpgrade())
		{
			getDwonloadInfo();
			// download 여부 판단

			ver_new.setText(getResources().getString(R.string.fu_new_ver) + latestVer);
			btn.setEnabled(true);

			// A running cancellable download keeps its state and the button reads stop. Every
			// other case clears any previous file and stored download id before offering the
			// update.
			if (isDownloading && isCancleable) // 취소 가능한 download 중이면
			{
				btn.setText(getResources().getString(R.string.fu_stop));
			} else
			{

				initDownload();
				btn.setText(getResources().getString(R.string.fu_update_now));
			}
		} else if (latestVer.equals("0000"))
		{
			ver_new.setText(getResources().getString(R.string.fu_ver_unknown));
			btn.setText(getResources().getString(R.string.fu_check_internet));
			btn.setEnabled(false);

		} else
		{
			// 이미 최신 버전인 경우
			ver_new.setText(getResources().getString(R.string.fu_new_ver) + latestVer);
			btn.setText(getResources().getString(R.string.fu_no_update));
			btn.setEnabled(false);
		}
	}

	// 펜 펌웨어 버전이 서버 버전보다 낮은지 확인
	private boolean isUpgrade()
	{
		boolean ret = false;
		String myVer = null;
		String latestVer = "0000";
		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
		if(p!=null)
		{
			myVer = PrefHelper.getInstance(getContext()).getPenFWVersion(p.macAddress);
			String modelName = PrefHelper.getInstance(getContext()).getConnectedDeviceName();
			latestVer = CommonUtils.getServerFWVersion(getContext(), modelName);
		}

		// Reports an upgrade only when both versions are non-empty and the server version is not
		// the "0000" placeholder; every other case returns false.
		if ((!TextUtils.isEmpty(latestVer) && !TextUtils.isEmpty(myVer)) && !latestVer.equals("0000"))
		{
			if (isUpgrade(myVer, latestVer))
			{
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * True when v1 sorts strictly before v2 after padding, so equal versions give false.
	 */
	private boolean isUpgrade(String v1, String v2)
	{
		v1 = normalisedVersion(v1);
		v2 = normalisedVersion(v2);
		int cmp = v1.compareTo(v2);
		return cmp < 0 ? true : false;
	}

	private String normalisedVersion(String version)
	{
		return normalisedVersion(version, ".", 4);
	}

	private String normalisedVersion(String version, String sep, int maxWidth)
	{
		// Pads each dot-separated part to width 4 so that string comparison follows numeric order.
		// "1.5" becomes "   1   5" and "1.10" becomes "   1  10"; at the seventh character a space
		// sorts before '1', so 1.5 is lower. Parts wider than 4 characters keep their full width.
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split)
		{
			sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}

	/**
	 * Without a registered pen, location and size keep their previous values.
	 */
	private void getDwonloadInfo()
	{
		PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
		if(p!=null)
		{
			String modelName = PrefHelper.getInstance(getContext()).getConnectedDeviceName();
			location = CommonUtils.getFWLocation(getContext(), modelName);
			size = CommonUtils.getFWSize(getContext(), modelName);
		}
	}

	/**
	 * Resets the download: it removes the local file for location, stores -1 as the download id
	 * and clears isDownloading. It runs before an update is offered and after success or failure.
	 */
	private void initDownload()
	{
		FileUtils.deleteFile(firmDir + "/" + location);
		PrefHelper.getInstance(getActivity()).setDownloadID_FW(-1);
		isDownloading = false;
	}

	private AsyncFirmDownload task;

	/**
	 * While a download runs, a click only opens the stop dialog, and only if the download is
	 * cancellable; otherwise the click starts an upgrade.
	 */
	@Override
	public void onClick(View v) {
		if(isDownloading)
		{
			if (isCancleable)
			{
				showStopDialog();
			}
		} else
		{
			// From API 23 on, storage access is a runtime permission. When it is denied, the
			// result comes back in onRequestPermissionsResult, and the upgrade then waits for
			// onResume.
			if (Build.VERSION.SDK_INT >= 23) {
				int isExternalStorageRead = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (isExternalStorageRead == PackageManager.PERMISSION_DENIED) {
					ArrayList<String> request = new ArrayList<>();
					if (isExternalStorageRead == PackageManager.PERMISSION_DENIED) {
						request.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
					requestPermissions(request.toArray(new String[request.size()]), REQ_EXTERNAL_FW_PERMISSION);
				} else {
					doUpgrade();
				}
			} else {
				doUpgrade();
			}
		}
	}

	/**
	 * Starts the download of location from the server base URL held in a system property into
	 * firmDir, marks the download as running and starts the one-second polling. The stop label
	 * appears only for cancellable upgrades.
	 */
	private void doUpgrade() {
		NLog.d("doUpgrade");

		final String urlStr = System.getProperty(FirmUpgradeCheckAsyncTask.FW_SERVER_PROPERTY) + location;

		File f = new File(firmDir + "/files/");
		// mkdirs also creates firmDir itself when it is missing.
		if (!f.exists())
		{
			f.mkdirs();
		}

		task = new AsyncFirmDownload(getContext(), urlStr, firmDir + location);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else
		{
			task.execute();    // Execute task
		}
		// Download start

		isDownloading = true;
		mWeakHandler.post(mUpdateRunnable);
		if (isCancleable)
		{
			btn.setText(getResources().getString(R.string.fu_stop));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		switch (requestCode) {
			case REQ_EXTERNAL_FW_PERMISSION:
				// Only the first result is checked because only one permission is requested. A
				// denial shows a toast and leaves no pending upgrade.
				if(!(grantResult != null && grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED)) {
					CommonUtils.showLongToast(getActivity(), R.string.permission_firmware_external);
					mPermissionRequestOn = false;
				}
				else {
					mPermissionRequestOn = true;
				}
				break;
		}
	}

	@Override
	public void weakUIHandleMessage(Message msg)
	{
		// Only message 1313 is handled; its object is a DownloadStatus from DownloadFirmThread.
		if (msg.what == 1313)
		{
			DownloadFirmThread.DownloadStatus ds = (DownloadFirmThread.DownloadStatus) msg.obj;

			// Success clears the stored id and starts transfer after 1000 ms. Failure resets and
			// redraws the version, and any other status updates progress.
			if (ds.downloadStatus == DownloadManager.STATUS_SUCCESSFUL)
			{
				PrefHelper.getInstance(getActivity()).setDownloadID_FW(-1);

				progress.setIndeterminate(true);
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						transfer();
					}
				}, 1000);

			} else if (ds.downloadStatus == DownloadManager.STATUS_FAILED)
			{
				CommonUtils.showToast(getActivity(), "Update Fail");
				initDownload();
				setFirmVer();
			} else
			{
				// Integer percentage of the expected size. For example, 300000 of 1200000 bytes
				// gives 25; 0 and 100 are not drawn.
				int dl_progress = (ds.downloaded_bytes * 100) / size;
				showProgress(true);
				if (dl_progress > 0 && dl_progress < 100)
				{

					progress.setProgress(dl_progress);
					down_mb.setText(ds.downloaded_bytes + "/" + size);
					down_pst.setText(dl_progress + "%");
				}
			}
		}
	}

	/**
	 * Sends the downloaded file to the pen. Protocol 2 pens get reqFWUpgrade2 with the server
	 * version, and all others get reqFWUpgrade with just the path. Afterwards isDownloading stays
	 * true so the button still acts as stop, and the bar turns determinate for the pen progress
	 * broadcasts.
	 */
	private void transfer()
	{
		String filepath = firmDir + location;
		File f = new File(filepath);
		filepath = f.getAbsolutePath();
		long fileSize = f.length();

		// Stored so that showFinishDialog can choose its message after the pen reports success.
		connectedDeviceProtocolVer = ServiceBindingHelper.getConnectedDeviceProtocolVer();
		if ( connectedDeviceProtocolVer == 2 )
		{
			try{
				String latestVer = "0000";
				PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
				if(p!=null)
				{
					String modelName = PrefHelper.getInstance(getContext()).getConnectedDeviceName();
					latestVer = CommonUtils.getServerFWVersion(getContext(), modelName);
				}
				ServiceBindingHelper.reqFWUpgrade2(filepath, latestVer);
			}catch (ProtocolNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try{
				ServiceBindingHelper.reqFWUpgrade(filepath);
			}catch (ProtocolNotSupportedException e)
			{
				e.printStackTrace();
			}
		}

		isDownloading = true;
		progress.setIndeterminate(false);
		showProgress(true);
	}


	private void showProgress(boolean show)
	{
		if (show)
		{
			String latestVer = "0000";
			PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
			if(p!=null)
			{
				String modelName = PrefHelper.getInstance(getContext()).getConnectedDeviceName();
				latestVer = CommonUtils.getServerFWVersion(getContext(), modelName);
			}

			// The warning appears only for server versions starting with FW_WARNING_VER, such as
			// "1.05"; hiding always hides it.
			if (latestVer.startsWith(FW_WARNING_VER)) {
				warning_text.setVisibility(View.VISIBLE);
			}

			progress.setVisibility(View.VISIBLE);
			down_mb.setVisibility(View.VISIBLE);
			down_pst.setVisibility(View.VISIBLE);

		} else
		{

			warning_text.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			down_mb.setVisibility(View.GONE);
			down_pst.setVisibility(View.GONE);
		}

	}


	// ======================================================================================
	// Firmware 업그레이드 결과 이벤트 수신
	// ======================================================================================
	private final static String FW_WARNING_VER = "1.05";

	/**
	 * Handles pen upgrade status broadcasts: 35 is success, 36 and 37 are failure, 34 is progress,
	 * and anything else throws a RuntimeException from onReceive.
	 */
	private BroadcastReceiver mReceiverFWUpgrade = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.fw_upgrade".equals(action))
			{
				// A missing status extra defaults to 36 and is handled as a failure.
				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 36);
				switch (status)
				{
					case 35:
						PenInfo p = NoteStore.Pens.getPenInfo(getContext().getContentResolver());
						String latestVer = "0000";
						if( p != null) {
							String modelName = PrefHelper.getInstance(getContext()).getConnectedDeviceName();
							latestVer = CommonUtils.getServerFWVersion(getContext(), modelName);
						}

						// 1.05 버전으로 업데이트 된 경우, 1.00으로 업데이트 된 경우 처럼 BluetoothDevice의 bond 정보가 삭제되어야 함.
						if(p != null && PrefHelper.getInstance(getActivity()).getFWProtocolVersion(p.macAddress) == 1 && latestVer.startsWith(FW_WARNING_VER)){
							ServiceBindingHelper.unregisterPenDevice(context, p.macAddress);
						}

						onPenUpgradeSuccess();
						// Removing the sticky broadcast after a final result keeps a later
						// registerUpgradeReceiver from receiving the same result again.
						getActivity().removeStickyBroadcast(intent);
						break;

					case 36:
						// 업데이트 실패
					case 37:
						onPenUpgradeFailed();
						getActivity().removeStickyBroadcast(intent);
						break;

					case 34:
						int total_file_size = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg1", 0);
						int total_progress = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.arg2", 0);
						// arg1 is the total and arg2 the progress, so they are passed in (current,
						// max) order.
						onPenUpgradeProgress(total_progress, total_file_size);
						break;

					default:
						throw new RuntimeException("Unknown PEN FW UPGRADE STATUS" + status);

				}
			}
		}
	};

	private BroadcastReceiver mReceiverConnection = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.connection".equals(action))
			{
				// A missing status defaults to 4, the value treated as disconnected.
				int status = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.status", 4);
				boolean isPenDisconnected = (status == 4);

				setPenDisconnected(isPenDisconnected);
			}
		}
	};

	private void registerUpgradeReceiver()
	{
		// Sticky
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.fw_upgrade");

		getActivity().registerReceiver(mReceiverFWUpgrade, filter);
	}

	private void unregisterUpgradeReceiver()
	{
		getActivity().unregisterReceiver(mReceiverFWUpgrade);
	}

	private void registerConnectionReceiver()
	{
		IntentFilter filter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.connection");

		getActivity().registerReceiver(mReceiverConnection, filter);
	}

	private void unregisterConnectionReceiver()
	{
		getActivity().unregisterReceiver(mReceiverConnection);
	}

	/**
	 * Sets the shared Configuration.DISCONNECT_DIALOG_SHOW flag to false, re-enables the button,
	 * shows the finish dialog and deletes the file. It then stores 0 as the check time so the next
	 * fetchData checks the server at once.
	 */
	private void onPenUpgradeSuccess()
	{

		// 다운로드 파일삭제 처리
		NLog.d("Firmware Upgrade success. dlelte file: " + firmDir + location);
		Configuration.DISCONNECT_DIALOG_SHOW = false;

		btn.setEnabled(true);

		showFinishDialog();

		initDownload();

		PrefHelper.getInstance(getActivity()).setFWCheckTime(0);

	}

	/**
	 * Restores the update-now button and calls setFirmVer, which runs the version comparison
	 * again.
	 */
	private void onPenUpgradeFailed()
	{
		btn.setText(getResources().getString(R.string.fu_update_now));
		btn.setEnabled(true);
		NLog.d("Firmware Upgrade failed");
		isDownloading = false;
		initDownload();
		setFirmVer();

	}

	private void onPenUpgradeProgress(int current, int max)
	{
		btn.setText(getResources().getString(R.string.fu_stop));

		isDownloading = true;
		showProgress(true);
		updateProgress(current, max);
	}

	private void updateProgress(int current, int max)
	{
		down_mb.setText(current + "/" + max);
		// For example, current 512 of max 2048 gives 25.0, cast to 25%. The bar's max is reset to
		// 100 each time.
		int pst = (int) (current * 100.0f / max);
		progress.setMax(100);
		progress.setProgress(pst);
		down_pst.setText(pst + "%");
	}

	private void showFinishDialog()
	{

		String msg;

		// Protocol 1 or lower, which is also the default when no transfer ran here, gets
		// fu_finish_message; higher versions get the v2 message.
		if(connectedDeviceProtocolVer <= 1){
			msg = getString(R.string.fu_finish_message);
		}else{
			msg = getString(R.string.fu_finish_message_v2);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.fu_finish_title);
		builder.setMessage(msg).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

	private void setPenDisconnected(boolean isPenDisconnected)
	{

		NLog.d("setPenDisconnected : " + isPenDisconnected + ",getUserVisibleHint()=" + getUserVisibleHint() + ",getFragmentManager().getBackStackEntryCount()=" + getFragmentManager().getBackStackEntryCount());
		// Acts only on a disconnect while visible. It pops the back stack when more than one entry
		// exists and otherwise lets the activity handle back.
		if (isPenDisconnected && getUserVisibleHint())
		{
			if (getFragmentManager().getBackStackEntryCount() > 1)
			{
				getFragmentManager().popBackStack();
			} else
			{
				getActivity().onBackPressed();
			}
		}
	}

	private void showStopDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.d_firm_upgrade_cancel_message)).setCancelable(true).setPositiveButton(getResources().getString(R.string.stop), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				NLog.d("fshowStopDialog onClick ");
				// In this class, onPenUpgradeFailed, onPenUpgradeSuccess and checkFirmVer turn the
				// button back on.
				btn.setEnabled(false);	// 중복 클릭 방지
				isDownloading = false;

				// task is non-null only during the download phase, because firmDownReceiver clears
				// it when the download ends. After that, stopping asks the service to suspend the
				// pen transfer.
				if (task != null)
				{
					// 펜 전송시작 전.
					task.setCancel();
				} else
				{
					ServiceBindingHelper.reqSuspendFWUpgrade();
				}

				dialog.cancel();

			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	@Override
	public void onTimerUpdated() {
		// Refreshes the version only while attached, since setFirmVer reads resources and the
		// content resolver.
		if( isAdded() ) {
			setFirmVer();
		}
	}
}
