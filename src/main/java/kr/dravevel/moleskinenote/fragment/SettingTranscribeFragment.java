/*
 * Shows the handwriting-recognition language packs and lets the user download, install, select and
 * delete them. onCreate starts a daemon DownloadTranscribeThread and orders the offered types. The
 * setup button either unzips a zip already on disk or queues a DownloadManager request and stores
 * its id per type. mUpdateRunnable then asks the thread for status once a second; each reply
 * reaches updateDownloadStatus, which updates row progress and runs UnzipAsyncTask when a download
 * succeeds. PrefHelper holds the installed set, the selected language and the download ids, while
 * installingList and the adapter's mProgress hold in-flight state; refreshControlStatus rebuilds
 * the row order and redraws.
 */
package kr.dravevel.moleskinenote.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.app.BaseActivity;
import kr.dravevel.moleskinenote.ctrl.DownloadTranscribeThread;
import kr.dravevel.moleskinenote.ctrl.DownloadTranscribeThread.DownloadStatus;
import kr.dravevel.moleskinenote.ctrl.WeakUIHandler;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.hwr.HwrCore.ResourceType;
import kr.dravevel.moleskinenote.hwr.HwrCtrl;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * Implements WeakUIHandlerListener so that status messages the download thread sends through
 * mWeakHandler arrive in weakUIHandleMessage on the UI thread.
 */
public class SettingTranscribeFragment extends Fragment implements WeakUIHandler.WeakUIHandlerListener {

	/**
	 * Request code passed to requestPermissions in the setup click path and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int	REQ_EXTERNAL_TRANSCRIBE_DOWNLOAD_PERMISSION = 96;
	
	/**
	 * Number of taps on the title that triggers clearAllResources; each tap adds one to
	 * devModeAttack.
	 */
	private static final int DeveloperMode = 10;
	public static final String TAG = SettingTranscribeFragment.class.getSimpleName();

	/**
	 * When true, getCount returns only the number of installed packs and every row is drawn as a
	 * finished row with a delete button.
	 */
	private boolean editMode = false;
	private TextView edit;
	private TextView title;
	private ListView list;
	private LanguageListAdapter mAdapter;
	/**
	 * Types whose UnzipAsyncTask is running. unzip adds the type and onPostExecute removes it, so
	 * a row keeps its progress view after its download id has been cleared and before the pack is
	 * marked installed.
	 */
	private ArrayList<HwrCore.ResourceType> installingList;
	/**
	 * Languages this screen offers, in the order fixed by onCreate; every loop over all packs
	 * walks this array.
	 */
	private HwrCore.ResourceType[] types;
	DownloadTranscribeThread mThread;
	public Tracker mTracker;
	/**
	 * Display order of the rows: installed types first, then the rest. Row positions and the
	 * position tags on row buttons index into this list.
	 */
	private ArrayList<HwrCore.ResourceType> typeList;
	WeakUIHandler<SettingTranscribeFragment> mWeakHandler = new WeakUIHandler<>(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The up button is swapped to a back arrow while attached and restored in onDetach.
		FlurryAgent.logEvent(SettingTranscribeFragment.class.getSimpleName()); // log event

		( (BaseActivity) getActivity() ).setActionBarUpButton(R.drawable.btn_back_down);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		( (BaseActivity) getActivity() ).setActionBarUpButton(R.drawable.ic_navigation_drawer);
	}
	
	// state is intentionally not saved
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadManager downloadManager = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
		// The thread lives as long as the fragment and is interrupted in onDestroy; as a daemon
		// thread it does not keep the process alive.
		mThread = new DownloadTranscribeThread(getActivity(), mWeakHandler, downloadManager);
		mThread.setDaemon(true);
		mThread.start();
		installingList = new ArrayList<HwrCore.ResourceType>();
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		NLog.d("language="+language+"language639-2="+locale.getISO3Language()+"getCountry:"+locale.getCountry());
		// Outside a Korean locale every enum value is offered in declaration order; under Korean,
		// a fixed list of fifteen types in the order below is used.
		if(language.equals(Locale.KOREA.getLanguage()) == false) {
			types = ResourceType.values();}
		else {
			types = new ResourceType[] { ResourceType.nl_NL, ResourceType.de_DE, ResourceType.ru_RU, ResourceType.sv_SE, 
										 ResourceType.es_ES, ResourceType.en_US, ResourceType.it_IT, ResourceType.ja_JP,
										 ResourceType.zh_CN, ResourceType.zh_TW, ResourceType.th_TH, ResourceType.tr_TR,
										 ResourceType.pt_PT, ResourceType.fr_FR, ResourceType.ko_KR };
		}
		

		// typeList must exist before the adapter is built, because the adapter's getView and
		// getItemViewType read it.
		typeList = new ArrayList<ResourceType>();
		refreshTypeList();
        mAdapter = new LanguageListAdapter(getActivity(), R.layout.item_set_vo, R.id.vo_language );

    }
	
	/**
	 * Two passes keep both groups in types order. Example: types [nl_NL, de_DE, en_US] with only
	 * en_US installed gives [en_US, nl_NL, de_DE]. Because installed types come first, the first N
	 * rows are the N installed packs, which edit mode relies on.
	 */
	private void refreshTypeList(){
		   typeList.clear();
		Set<String> supportLangs = PrefHelper.getInstance(getActivity()).getHwrSupportLang();

		   for (ResourceType type: types) {
			   if(supportLangs.contains(type.toString()) ) 
					   typeList.add(type);
		   }
		   for (ResourceType type: types) {
			   if(  (typeList.contains(type)==false) )
				   typeList.add(type);
		   }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_setting_transcribe, container, false);
        findViewById(v);
		return v;
	}
	
	/**
	 * Adds one string per type to the adapter; those items set the row count, but getView labels
	 * each row from typeList, so reordering typeList relabels rows without changing the adapter
	 * items.
	 */
	private void findViewById(View v){
		list = (ListView)v.findViewById(R.id.set_vo_list);

		list.setAdapter(mAdapter);
		list.setClickable(false);

		for (ResourceType type : typeList) {
			mAdapter.add(type.toString());
		}

		edit = (TextView)v.findViewById(R.id.set_vo_edit);
		edit.setOnClickListener(mClickListener);
		title = (TextView)v.findViewById(R.id.set_vo_title);
		title.setOnClickListener(mClickListener);
		
		// With the action bar hidden, the spacer under it is removed and the background is
		// cleared.
		if(getActivity().getActionBar() != null && getActivity().getActionBar().isShowing() == false ) {
			View actionbarPadding = v.findViewById(R.id.actionbar_padding);
			if(actionbarPadding != null) {
				actionbarPadding.setVisibility(View.GONE);
			}
			v.setBackgroundResource(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Syncs the preferences with the files on disk before redrawing, then resumes polling if
		// any type still has a stored download id, for example a download that kept running while
		// the screen was paused.
		checkLangPacks();
		refreshControlStatus();
				
		if(IsDownloadFinish()==false){
			mWeakHandler.post(mUpdateRunnable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Only the polling stops; the download thread and any queued downloads keep going.
		mWeakHandler.removeCallbacks(mUpdateRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWeakHandler.removeCallbacks(mUpdateRunnable);
		mThread.interrupt();
	}
	
	/**
	 * True when no type has a stored download id above zero; ids are reset to -1 when a download
	 * succeeds or fails.
	 */
	private boolean IsDownloadFinish(){
		boolean isFinish = true;
		for(ResourceType type : types ){
			if( getDownloadID(type) > 0){
				isFinish = false;
				break;
			}
		}
		return isFinish;
	}
	
	private long getDownloadID(ResourceType type){
		return PrefHelper.getInstance(getActivity()).getResourceDownloadID(type);
	}


	/**
	 * The setup button that was tapped when the permission request went out; its tag holds the row
	 * position, so the grant handler can resume the same install.
	 */
	private View tempPermissionView = null;
	// 다운로드 권한 있는지 확인
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQ_EXTERNAL_TRANSCRIBE_DOWNLOAD_PERMISSION) {
			// On grant this repeats the click path: hide the button, then unzip an existing zip or
			// start a download. On denial only a toast is shown and the button stays visible.
			if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(tempPermissionView != null) {

					tempPermissionView.setEnabled(false);
					tempPermissionView.setVisibility(View.INVISIBLE);

					// 이미 존재하는 파일 다시 다운로드 받는 경우를 검사함.
					if(loadResourceIfZipExistsBeforeDownload(typeList.get((Integer) tempPermissionView.getTag()))==false) {
						startDownload(typeList.get((Integer) tempPermissionView.getTag()), false);
					}
					tempPermissionView = null;
				}
			} else {

				CommonUtils.showLongToast(getActivity(), R.string.permission_transcribe_external);
			}
		}
	}
	
	/**
	 * Returns true when the final zip is already on disk. The row is then shown as installing and
	 * unzipped without downloading, and callers skip startDownload.
	 */
	private boolean loadResourceIfZipExistsBeforeDownload(HwrCore.ResourceType type){
		boolean ret = false;
		String path = HwrCore.getResourceZipPath(getActivity(), type);
		File file = new File(path);
		if(file.exists() == false ){}
		else{
			mAdapter.showInstall(typeList.indexOf(type));
			unzip(type);
			refreshControlStatus();
			ret= true;
		}
		return ret;
	}
	
	private DownloadManager.Request request;
	/**
	 * If the pack's files already exist it is only marked installed. Otherwise the old temp file
	 * is deleted, the resource folder is created and a request is queued for the URL made of the
	 * system property, a fixed path and type.toString() plus ".zip", saved to the temp path. A
	 * null base property ends the method before anything is queued.
	 */
	private void startDownload(HwrCore.ResourceType type, boolean onlyWifi) {
		
		boolean isExsitsResource = HwrCtrl.getInstance().isExistsResource(getActivity().getApplicationContext(), type);
		if(isExsitsResource == true) {
			AddHwrSupportLang(type);
		}
		else {
			removeResourceTempFile(type);
			String resource = type.toString();
			String zipfile = resource + ".zip";
			Uri uri = Uri.parse(System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) + "/resource/res_7_3_5/" + zipfile);
			Uri uri2 = Uri.parse("file://"+HwrCore.getResourceDownloadTempPath(getActivity(), type));
			File file = new File(HwrCore.getResourcePath(getActivity(), type));
			if(file.isDirectory() == false){
				file.mkdirs();
			}
			if (System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) == null) return;
			request = new DownloadManager.Request(uri);
			request.setTitle("Download Language Package");
			request.setDescription(getResources().getString(R.string.app_name));
			request.setDestinationUri(uri2);
			// onlyWifi limits the download to Wi-Fi; otherwise mobile data is allowed too.
			if(onlyWifi){
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			} else {
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			}
			
			DownloadManager downloadManager = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
			long downloadID = downloadManager.enqueue(request);
			// The id is stored per type so that polling and getResourceTypeFromDownloadId can map
			// status replies back to a row. Removing before posting leaves a single chain of the
			// runnable running.
			if(downloadID > 0){
				PrefHelper.getInstance(getActivity()).setResourceDownloadID(type, downloadID);
				mWeakHandler.removeCallbacks(mUpdateRunnable);
				mWeakHandler.post(mUpdateRunnable);
			}
		}
	}
	
	private void removeResourceTempFile(ResourceType type){
		String path = HwrCore.getResourceDownloadTempPath(getActivity(), type);
		FileUtils.deleteFile(path);
	}
	
	private void AddHwrSupportLang(ResourceType type){
		PrefHelper.getInstance(getActivity()).addHwrSupportLang(type);
		refreshControlStatus();
	}
	
	/**
	 * Polling stops when no other download is pending. The type goes into installingList before
	 * the task starts, so its row keeps the progress view. On API 11 and above the thread-pool
	 * executor lets several unzips run at once.
	 */
	private void unzip(ResourceType type) {
		if(IsDownloadFinish()) {
			mWeakHandler.removeCallbacks(mUpdateRunnable);
		}
		setResourceInstallStatus(type, true);
		UnzipAsyncTask task = new UnzipAsyncTask();
		if(Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ResourceType[] { type });
		}
		else {
			task.execute(new ResourceType[] { type });
		}
	}
	
	// unzip
	public class UnzipAsyncTask extends AsyncTask<ResourceType, Void, Boolean>
	{
		/**
		 * Saved in doInBackground so onPostExecute knows which row to update.
		 */
		ResourceType mType = null;
		@Override
		protected Boolean doInBackground(ResourceType... params) 
		{
            Log.d("UnzipAsyncTask","UnzipAsyncTask - start");
			ResourceType type = params[0];
			mType =type;
			boolean isResult = false;
			Set<String> langs = PrefHelper.getInstance(getActivity()).getHwrSupportLang();
			if(langs.contains(type.toString()) == false) {
				isResult = unzipProc(type);
                Log.d("UnzipAsyncTask","UnzipAsyncTask - complete: " +type.toString()+" unzip "+(isResult?"success":"failed"));
            }
			else {
                Log.d("UnzipAsyncTask","UnzipAsyncTask - complete: "+type.toString()+"pass : already unzip ");
            }
			return isResult;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// The installing flag is cleared whatever the result. On failure the download id is
			// already -1, so getItemViewType turns the row back into a ready row with its setup
			// button.
			setResourceInstallStatus(mType, false);
			if(result) {
				AddHwrSupportLang(mType);
			}
		}

		private boolean unzipProc(ResourceType type) {
			boolean isResult = false;
			// 임시 다운로드 zip 파일 경로
			String zipTempPath = HwrCore.getResourceDownloadTempPath(getActivity(), type);
			// 정식 존재위치
			String zipPath = HwrCore.getResourceZipPath(getActivity(), type);
			File file = new File(zipTempPath);
			// A temp zip is first moved to the final zip path; if the rename fails nothing is
			// extracted. With no temp zip the final zip is taken to exist already, as on the path
			// from loadResourceIfZipExistsBeforeDownload.
			if(file.exists() == false || FileUtils.renameFile(zipTempPath, zipPath)) {
				String location = HwrCore.getResourcePath(getActivity(), type);

				try {
					// An IOException leaves the result false, so the pack is not marked installed.
					isResult = CommonUtils.unzip(zipPath, location);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			return isResult;
		}
	}
	
	private void setResourceInstallStatus(HwrCore.ResourceType type, boolean add) {
		if(add) {
			installingList.add(type);
		}
		else {
			installingList.remove(type);
		}
	}
	
	/**
	 * Saves the chosen language, then redraws so the new row's switch becomes checked and disabled
	 * and the old one unchecked.
	 */
	private void initHwrCtrl(HwrCore.ResourceType type) {
		PrefHelper.getInstance(getActivity()).setHwrUsingLang(type);
		refreshControlStatus();
	}
	
	// 설치된 사전을 구분한다.
	private void checkLangPacks(){
		String usingLang = PrefHelper.getInstance(getActivity()).getHwrUsingLang();
		for (ResourceType type : types) {
			boolean isResource = HwrCtrl.getInstance().isExistsResource(getActivity(), type);
			if(isResource) {
				PrefHelper.getInstance(getActivity()).addHwrSupportLang(type);
			}
			else {
				if(TextUtils.isEmpty(usingLang) == false && usingLang.compareTo(type.toString()) == 0) {
					PrefHelper.getInstance(getActivity()).setHwrUsingLang(null);
					usingLang = "";
				}
				PrefHelper.getInstance(getActivity()).removeHwrSupportLang(type);
			}
		}
		// Using lang PrefReference 가 비어있으면 
		Set<String> langs = PrefHelper.getInstance(getActivity()).getHwrSupportLang();
		if(TextUtils.isEmpty(usingLang) && langs.contains( ResourceType.en_US.toString())) {
			PrefHelper.getInstance(getActivity()).setHwrUsingLang(ResourceType.en_US);
		}
	}
	
	/**
	 * Builds each row from the installed set, the stored download ids, installingList and
	 * mProgress, using one of three view types.
	 */
	private class LanguageListAdapter extends ArrayAdapter<String>
	{
		/**
		 * Indexed by enum ordinal, not by row position in typeList. It is sized to all enum
		 * values, so every ordinal fits.
		 */
		private int mProgress[] = new int[HwrCore.ResourceType.values().length];
		private final static int VT_FINISH = 0;
		private final static int VT_DOWNLOADING = 1;
		private final static int VT_READY = 2;
		/**
		 * Sentinel values outside 0 to 100 in mProgress: installing shows an indeterminate bar
		 * with the installing text, pending shows an indeterminate bar with no text.
		 */
		private final static int READY_INSTALL = 200;
		private final static int READY_PENDING = 300;
		/**
		 * Scratch outputs of getResourceIdFromType, read right after each call; they hold the most
		 * recently looked-up type.
		 */
		private int resourceId = R.string.set_transcribe_english;
		private String fileSize = "0";

		// One item layout
		public LanguageListAdapter(Context context, int resource, int textViewResourceId)
		{
			super(context, resource, textViewResourceId);
		}
		// Item have array
		public LanguageListAdapter(Context context, int resource, int textViewResourceId, List<String> objects)
		{
			super(context, resource, textViewResourceId, objects);
		}
		// Item have array
		public LanguageListAdapter(Context context, int resource, int textViewResourceId, String[] objects)
		{
			super(context, resource, textViewResourceId, objects);
		}

		// item count
		@Override
		public int getCount() {
			// In edit mode the count is the number of installed packs; since refreshTypeList puts
			// those first, positions 0 to count-1 are exactly the installed rows.
			return	 ( editMode ? getFinishCount() : super.getCount() );
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			super.getView(position, convertView, parent);
			View v = convertView;
			ViewHolder holder;
			// Views are recycled. Listeners are attached once per inflated row, while the position
			// tags on the buttons are set again on every bind in the set*View methods.
			if(v == null) 
			{
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.item_set_vo, parent, false);

				holder = new ViewHolder();
				holder.Language = (TextView)v.findViewById(R.id.vo_language);
				holder.size = (TextView)v.findViewById(R.id.vo_size);
				holder.swch = (Switch)v.findViewById(R.id.vo_switch);
				holder.percent = (TextView)v.findViewById(R.id.vo_percent);
				holder.progress = (ProgressBar)v.findViewById(R.id.vo_progress);
				holder.btn_del = (ImageView)v.findViewById(R.id.vo_del);
				holder.setup = (TextView)v.findViewById(R.id.vo_setup);
				holder.setup.setOnClickListener(mClickListener);
				holder.btn_del.setOnClickListener(mClickListener);
				holder.swch.setOnCheckedChangeListener(mCheckListener);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)v.getTag();
			}
            getResourceIdFromType(typeList.get(position));
            holder.Language.setText(resourceId);
			holder.size.setText(fileSize);

			holder.Language.setTextColor(Color.parseColor("#ffffff"));
			int vt = getItemViewType(position);
			switch(vt)
			{
				case VT_FINISH:
					setFinishView(holder, position);
					break;
				case VT_DOWNLOADING:
					setDownloadingView(holder, position);
					break;
				case VT_READY:
					setReadyView(holder, position);
					break;
			}
			return v;
		}
		
		/**
		 * In edit mode the delete button carries the row position; en_US gets INVISIBLE rather
		 * than GONE, so it cannot be deleted but its space stays. In normal mode the selected
		 * language's switch is checked and disabled, and isUserChange is false while the switches
		 * are set so mCheckListener ignores those changes.
		 */
		private void setFinishView(ViewHolder holder, int position) {
			holder.setup.setVisibility(View.GONE);
			holder.percent.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			if(editMode) {
				getResourceIdFromType(typeList.get(position));
                holder.Language.setText(resourceId);
				holder.size.setText(fileSize);
				holder.swch.setVisibility(View.GONE);
				holder.btn_del.setVisibility(View.VISIBLE);
				holder.btn_del.setTag(position);
				if(typeList.get(position).equals(ResourceType.en_US)) holder.btn_del.setVisibility(View.INVISIBLE);
			}
			else {
				holder.swch.setVisibility(View.VISIBLE);
				holder.swch.setTag(position);
				holder.btn_del.setVisibility(View.GONE);
				isUserChange = false;
				String selectedLang = PrefHelper.getInstance(getActivity()).getHwrUsingLang();
				if(selectedLang.equals( typeList.get(position).toString() ) ) {
					holder.swch.setChecked(true);
					holder.swch.setEnabled(false);
				}
				else {
					holder.swch.setChecked(false);
					holder.swch.setEnabled(true);
				}
				isUserChange = true;
			}
		}
		
		private void setDownloadingView(ViewHolder holder, int position) {
			holder.swch.setVisibility(View.GONE);
			holder.setup.setVisibility(View.GONE);
			holder.percent.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
			// From here on position is the enum ordinal, because mProgress is indexed by ordinal
			// rather than by row.
			position = typeList.get(position).ordinal();
		
			// 0 to 100 gives a determinate bar with a percent label; a new slot starts at 0 and
			// shows 0%. Any value not matched below leaves the bar and label as they were.
			if(mProgress[position] >= 0 && mProgress[position] <= 100)
			{
				holder.progress.setIndeterminate(false);
	  			holder.progress.setProgress(mProgress[position]);
	  			holder.percent.setText(mProgress[position]+"%");
			}
			else if(mProgress[position] == READY_INSTALL)
			{
				holder.progress.setIndeterminate(true);
				holder.percent.setText(R.string.set_transcribe_doing);
			}
			else if(mProgress[position] == READY_PENDING)
			{
				holder.progress.setIndeterminate(true);
				holder.percent.setText("");
			}
		}
		
		/**
		 * The setup button is shown and enabled again here because the click handler disables and
		 * hides it; its tag gives the click handler the row position.
		 */
		private void setReadyView(ViewHolder holder, int position) {
			holder.swch.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.percent.setVisibility(View.GONE);
			holder.setup.setVisibility(View.VISIBLE);
			holder.setup.setTag(position);
			holder.setup.setEnabled(true);
		}

		// 다운로드 중인 progress 기록
		public void setProgress(int position, int per) {
			// Takes a row position and converts it to the enum ordinal before storing.
			this.mProgress[typeList.get(position).ordinal()] = per;
		}
		
		public void showInstall(int position) {
			this.mProgress[typeList.get(position).ordinal()] = READY_INSTALL;
		}
		
		public void showPendingProgress(int position) 
		{
			this.mProgress[typeList.get(position).ordinal()] = READY_PENDING;
		}

		// item type
		@Override
		public int getItemViewType(int position) {
			Set<String> langs = PrefHelper.getInstance(getActivity()).getHwrSupportLang(); 
			// Edit mode draws every row as finished. Otherwise: installed gives finished; a stored
			// download id above zero or a running unzip gives downloading; anything else gives
			// ready. Example: a type whose download just succeeded has id -1 but is in
			// installingList, so it stays downloading until its unzip ends.
			return  editMode ? VT_FINISH : ( langs.contains(typeList.get(position).toString()) ? VT_FINISH : ( getDownloadID(typeList.get(position)) > 0 || installingList.contains(typeList.get(position)) ? VT_DOWNLOADING : VT_READY ) );
		}
		@Override
		public int getViewTypeCount() {
			// Must match the three VT_ constants, which getItemViewType returns as 0, 1 and 2.
			return 3;
		}
		
		private int getFinishCount() {
			int count = 0;
			Set<String> langs = PrefHelper.getInstance(getActivity()).getHwrSupportLang();
			for ( ResourceType type : types  ) {
				if(langs.contains(type.toString())) count++;
			}
		
			return count;
		}
		
		/**
		 * Sets the label string and the displayed size text for the type; a type not listed leaves
		 * the previous values in place.
		 */
		private void getResourceIdFromType(HwrCore.ResourceType type){
			 switch(type){
			 case ko_KR:
				 resourceId = R.string.set_transcribe_korean;
                 fileSize = "82.90MB";
				 break;
			 case en_US:
				 resourceId = R.string.set_transcribe_english;
                 fileSize = "50.07MB";
                 break;
			 case zh_CN:
				 resourceId = R.string.set_transcribe_chinese;
                 fileSize = "114MB";
                 break;
			 case ja_JP:
				 resourceId = R.string.set_transcribe_japanese;
                 fileSize = "91.50MB";
                 break;
			 case de_DE:
				 resourceId = R.string.set_transcribe_german;
                 fileSize = "40.02MB";
                 break;
			 case nl_NL:
				 resourceId = R.string.set_transcribe_dutch;
                 fileSize = "44.90MB";
                 break;
			 case zh_TW:
			 	 resourceId = R.string.set_transcribe_taiwan;
                 fileSize = "111MB";
                 break;
			 case th_TH:
			 	 resourceId = R.string.set_transcribe_thailand;
                 fileSize = "24.40MB";
                  break;
			 case pt_PT:
			  resourceId = R.string.set_transcribe_portuguese;
              fileSize = "47.30MB";
               break;
			 case ru_RU:
			 	 resourceId = R.string.set_transcribe_russian;
                 fileSize = "36.70MB";
                 break;
			 case tr_TR:
			 	 resourceId = R.string.set_transcribe_trukish;
                 fileSize = "34.70MB";
                 break;
			 case it_IT:
			 	 resourceId = R.string.set_transcribe_italian;
                 fileSize = "37.80MB";
                 break;
			 case sv_SE:
			 	 resourceId = R.string.set_transcribe_swedish;
                 fileSize = "42.60MB";
                 break;
			 case es_ES:
			 	 resourceId = R.string.set_transcribe_spanish;
                 fileSize = "35.55MB";
                 break;
			 case fr_FR:
			 	 resourceId = R.string.set_transcribe_french;
                 fileSize = "56.40MB";
                 break;
			 }
		}
		
		// view holder
		private class ViewHolder
		{
			public TextView Language;
			public TextView size;
			public Switch swch;
			public TextView percent;
			public ProgressBar progress;
			public ImageView btn_del;
			public TextView setup;
		}
	}
	
	/**
	 * Asks the download thread for status every 1000 ms and reposts itself. It stops on onPause,
	 * on DOWNLOAD_STATUS_EMPTY, or when unzip finds no active downloads.
	 */
	private Runnable mUpdateRunnable = new Runnable(){
		
		@Override
		public void run() {
			mThread.updateDownloadStatus();
			// Reposting itself gives the one-second polling cadence; callers remove pending posts
			// first so only one chain runs.
			mWeakHandler.postDelayed(this, 1000);
		}
	};
	
	@Override
	public void weakUIHandleMessage(Message msg) {
		// DOWNLOAD_STATUS_UPDATED carries a DownloadStatus in obj. DOWNLOAD_STATUS_EMPTY stops polling.
		if(msg.what == DownloadTranscribeThread.DOWNLOAD_STATUS_UPDATED){
			DownloadStatus status = (DownloadStatus)msg.obj;
			updateDownloadStatus(status);
		} else if(msg.what == DownloadTranscribeThread.DOWNLOAD_STATUS_EMPTY){
			mWeakHandler.removeCallbacks(mUpdateRunnable);
		}
	}
	
	private void updateDownloadStatus(DownloadStatus status){
		// Maps the DownloadManager id back to a type through the ids stored in PrefHelper.
		ResourceType type = getResourceTypeFromDownloadId(status.downloadId);
		
		switch(status.downloadStatus){
		case DownloadManager.STATUS_PENDING :
			mAdapter.showPendingProgress(typeList.indexOf(type));
			break;
		case DownloadManager.STATUS_RUNNING :
			// Integer percentage. Example: 25,000,000 of 50,000,000 bytes gives 50; out-of-range
			// results are not stored.
			int dl_progress = (status.downloaded_bytes*100)/status.total_bytes;
			if(dl_progress >= 0 && dl_progress <= 100 )
			mAdapter.setProgress(typeList.indexOf(type),dl_progress);
			break;
		case DownloadManager.STATUS_SUCCESSFUL :
			// The id is cleared before unzip, so IsDownloadFinish inside unzip ignores this type
			// and the row stays in progress through installingList.
			PrefHelper.getInstance(getActivity()).setResourceDownloadID(type, -1);
			mAdapter.showInstall(typeList.indexOf(type));
			unzip(type);
			break;
		case DownloadManager.STATUS_FAILED :
			// Clearing the id and the partial file sends the row back to the ready state with its
			// setup button.
			PrefHelper.getInstance(getActivity()).setResourceDownloadID(type, -1);
			removeResourceTempFile(type);
			break;
		default:
			break;
		}
		// Redraws after every status reply so rows that changed state are rebuilt in the new
		// order.
		refreshControlStatus();
	}
	
	/**
	 * Linear search over the stored ids; returns null when no type holds the given id.
	 */
	private ResourceType getResourceTypeFromDownloadId(long downloadId){
		ResourceType type = null;
		for (ResourceType t : types) {
			long id= PrefHelper.getInstance(getActivity()).getResourceDownloadID(t);
			if(id == downloadId){
				type = t;
				break;
			}
		}
		
		return type;
	}
	
	/**
	 * Leaving edit mode checks the packs again, since deletions there may have removed the
	 * selected language.
	 */
	public void changeEditMode() {
		if(editMode) {
			editMode = false;
			checkLangPacks();
			refreshControlStatus();
			edit.setText(R.string.edit);
		}
		else {
			editMode = true;
			refreshControlStatus();
			edit.setText(R.string.done);
		}
	}
	
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.set_transcribe_delete_title).setMessage(R.string.set_transcribe_delete_msg).setCancelable(true)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// position comes from the delete button's tag and indexes typeList as it stands
				// when the button is pressed.
				clearResource(typeList.get(position));
				dialog.cancel();
				refreshControlStatus();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();

		alert.setCanceledOnTouchOutside(true);
		alert.show(); 
	}
	
	/**
	 * Resets every download id, the installed set and the selection, deletes the whole resource
	 * root folder, then resets the tap counter so another ten taps are needed.
	 */
	private void clearAllResources(){
		for (ResourceType type : types) {
			PrefHelper.getInstance(getActivity()).setResourceDownloadID(type, -1);
		}
		PrefHelper.getInstance(getActivity()).clearHwrSupportLang();
		PrefHelper.getInstance(getActivity()).setHwrUsingLang(null);
		FileUtils.deleteDir(HwrCore.getResourceRootPath(getActivity()));
		refreshControlStatus();
		CommonUtils.showToast(getActivity(), "개발자 모드 : Transcribe 리소스 초기화 ");
		devModeAttack = 0;
	}
	
	/**
	 * Deletes the extracted folder, the final zip and any temp zip; checkLangPacks then clears the
	 * selection if it pointed here and may fall back to en_US.
	 */
	private void clearResource(ResourceType type) {
		FileUtils.deleteDir(HwrCore.getResourcePath(getActivity(), type));
		FileUtils.deleteFile(HwrCore.getResourceZipPath(getActivity(), type));
		FileUtils.deleteFile(HwrCore.getResourceDownloadTempPath(getActivity(), type));
		PrefHelper.getInstance(getActivity()).removeHwrSupportLang(type);
		checkLangPacks();
		refreshControlStatus();
	}
	
	/**
	 * False while setFinishView sets switch states, so those programmatic changes are not handled
	 * as user selections.
	 */
	private boolean isUserChange = false;

	/**
	 * Counts title taps; only clearAllResources sets it back to zero.
	 */
	private int devModeAttack = 0;
	View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			switch(id) 
			{
			case R.id.set_vo_title :
				devModeAttack++;
				if(devModeAttack >= DeveloperMode) {
					// dev
					clearAllResources();
				}
				break;
			case R.id.set_vo_edit :
				changeEditMode();
				break;
			case R.id.vo_del :
				if(editMode) {
					showDeleteDialog((Integer)v.getTag());
				}
				break;
			case R.id.vo_setup :

				// On API 23 and above, WRITE_EXTERNAL_STORAGE is requested first if denied, and
				// the tapped button is kept so onRequestPermissionsResult can resume. Otherwise
				// the button is hidden and disabled at once so it cannot start the same pack
				// twice.
				if (Build.VERSION.SDK_INT >= 23) {

					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
						tempPermissionView = v;
						ArrayList<String> permission = new ArrayList<>();
						permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						requestPermissions(permission.toArray(new String[permission.size()]), REQ_EXTERNAL_TRANSCRIBE_DOWNLOAD_PERMISSION);

					}
					else {

						v.setEnabled(false);
						v.setVisibility(View.INVISIBLE);

						// 이미 존재하는 파일 다시 다운로드 받는 경우를 검사함.
						if (loadResourceIfZipExistsBeforeDownload(typeList.get((Integer) v.getTag())) == false) {
							startDownload(typeList.get((Integer) v.getTag()), false);
						}
					}
				} else {
					v.setEnabled(false);
					v.setVisibility(View.INVISIBLE);

					// 이미 존재하는 파일 다시 다운로드 받는 경우를 검사함.
					if (loadResourceIfZipExistsBeforeDownload(typeList.get((Integer) v.getTag())) == false) {
						startDownload(typeList.get((Integer) v.getTag()), false);
					}
				}
				break;
			}
		}
	};
	
	CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) 
		{
			// Checking a switch logs an analytics event holding the type and, if a device is
			// connected, its name after a semicolon, then makes that type the selected language.
			if(isUserChange) 
			{
				if(isChecked == false) 
				{
					PrefHelper.getInstance(getActivity()).setHwrUsingLang(null);
				}
				else 
				{
					String eventValue="";
					eventValue += String.valueOf( typeList.get((Integer)v.getTag()));
		   			eventValue +=";";
		   			if(ServiceBindingHelper.isDeviceConnected()){
		   				eventValue += ServiceBindingHelper.getConnectedDevice();
		   			}
		   			Map<String, String> changeLang = new HashMap<String, String>();
		   			changeLang.put("Transcribe_Change_Language", eventValue);
		   			FlurryAgent.logEvent("Transcribe", changeLang);
					initHwrCtrl( typeList.get((Integer) v.getTag()));
				}
			}
		}
	};
	
	/**
	 * typeList is rebuilt before notifying, so row positions match the current installed set when
	 * the views are rebound.
	 */
	void refreshControlStatus()	{
		refreshTypeList();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns true when Back was used to leave edit mode, and false when the caller should handle
	 * Back itself.
	 */
	public boolean doBackPressed() {
		boolean backprocessed = false;
		if(editMode) {
			changeEditMode();
			backprocessed = true;
		}
		return backprocessed;
	}

}
