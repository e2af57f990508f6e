/*
 * Lists notebook resource packages described in a preferences string, showing each row as Install
 * or Delete, downloads a missing package as a zip through the system DownloadManager and unpacks
 * it off the UI thread. The constructor parses the list and fills the adapter, onStart registers a
 * download-complete receiver and dismiss unregisters it, so completion events are handled only
 * while the dialog is shown. A finished download's file name yields the book code, which
 * UnzipAsyncTask unpacks; on success it reparses the list and deletes the zip. Rows and
 * notebookList entries are matched by position, and each row button carries its position as a tag.
 */
package kr.dravevel.moleskinenote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Set;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.FileUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;

public class resourceDownloadDialog extends Dialog {

	Context mContext;

	/**
	 * Parsed entries in preference order; entry i matches adapter item i because the constructor
	 * adds name_eng in the same order, and getItemViewType and the click listener index into this
	 * list by position.
	 */
	private ArrayList<ResourceInfo> notebookList = new ArrayList<ResourceInfo>();

	private ResourceListAdabter mAdapter;
	private ListView list;
	private DownloadManager downloadManager;
	/**
	 * Handles completion of any download, looking up the finished one by id to read its status,
	 * local file and reason.
	 */
	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// get complete download id
			long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// to check current downloading status
			DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
			myDownloadQuery.setFilterById(reference);

			Cursor myDownload = downloadManager.query(myDownloadQuery);
			// When no row matches the id, the cursor is closed and the event is ignored.
			if (myDownload.moveToFirst() == false) {
				myDownload.close();
				return;
			}

			int status = myDownload.getInt(myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// status will be one of pause/ success/ error etc

			String savedFilePath = myDownload.getString(myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			// local file path where it has been saved

			int reason = myDownload.getInt(myDownload.getColumnIndex(DownloadManager.COLUMN_REASON));
			// The cursor is closed before handing on plain values, so completeDownload never
			// touches it.
			myDownload.close();

			completeDownload(context, status, savedFilePath, reason);
		}
	};

	public resourceDownloadDialog(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_resource_download);

		mContext = context;

		mAdapter = new ResourceListAdabter(context, R.layout.item_set_vo, R.id.vo_language);

		list = (ListView) findViewById(R.id.resource_list);
		list.setAdapter(mAdapter);
		list.setClickable(false);

		// Must run before the loop below, which copies each parsed name_eng into the adapter.
		initResource();

		for (ResourceInfo i : notebookList)
		{
			mAdapter.add(i.name_eng);
		}

		downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();

		refreshControlStatus();

		IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered on every start and paired with the unregister in dismiss.
		mContext.registerReceiver(completeReceiver, completeFilter);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		mContext.unregisterReceiver(completeReceiver);
	}

	/**
	 * 다운로드 완료 되었을때
	 */
	private void completeDownload(Context context, int status, String savedFilePath, int reason) {
		switch (status) {
		case DownloadManager.STATUS_PAUSED:
			Toast.makeText(context, "PAUSED: " + reason, Toast.LENGTH_SHORT).show();
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			File f = new File(savedFilePath);
			Toast.makeText(context, "SUCCESSFUL! \nsavedFilePath: " + savedFilePath, Toast.LENGTH_SHORT).show();

			// Strips the extension to get the book code, e.g. ".../bookResource/A1.zip" gives
			// "A1"; the name must contain a dot.
			String book_code = f.getName().substring(0, f.getName().lastIndexOf('.'));

			unzip(book_code);

			break;
		case DownloadManager.STATUS_FAILED:
			Toast.makeText(context, "FAILED: " + reason, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Parses key=value lines: "code" starts a new entry, "name_eng" and "name_kor" fill it, and
	 * "file" checks the disk and appends it. E.g. "code=A1\nname_eng=Note\nfile=A1.zip" yields one
	 * entry; other keys are ignored and a value keeps only text up to any further '='.
	 */
	private void initResource() {
		ResourceInfo resInfo = null;

		String in = PrefHelper.getInstance(mContext).getResourceInfo();
		// Cleared so that reparsing after a delete or unzip replaces entries instead of
		// duplicating them.
		notebookList.clear();

		if (TextUtils.isEmpty(in) == false) {
			Scanner scanner = new Scanner(in);
			while (scanner.hasNextLine()) {

				String[] split = scanner.nextLine().split("=");

				if (split[0].equals("code")) {
					resInfo = new ResourceInfo();
					resInfo.book_code = split[1];

				} else if (split[0].equals("name_eng")) {
					resInfo.name_eng = split[1];
					
				}else if (split[0].equals("name_kor")) {
					resInfo.name_kor = split[1];
										
				} else if (split[0].equals("file")) {
					resInfo.fileName = split[1];
					resInfo.existes = isExistsResource(resInfo);
					notebookList.add(resInfo);
				}

			}
			scanner.close();
		}

	}

	/**
	 * 리소스 여부 검사
	 * @param res
	 */
	private boolean isExistsResource(ResourceInfo res) {
		// Reports true only when the book's directory exists and holds at least one entry; a
		// missing root directory is created and counts as not present.
		boolean exists = false;

		File file = new File(getBookResourceRootPath());
		if (file.exists() == false) {
			file.mkdirs();
		} else {
			File dir = new File(getBookResourcePath(res.book_code));
			if (dir.isDirectory()) {
				if (dir.list().length >= 1) {
					exists = true;
				}
			}
		}

		return exists;
	}

	/**
	 * 언어 리소스 다운로드 시작
	 */
	private void startDownload(ResourceInfo res, boolean onlyWifi) {

		// Already unpacked: only the flag and the rows are updated, nothing is downloaded.
		if (isExistsResource(res)) {
			res.existes = true;
			refreshControlStatus();
		}
		else
		{
			res.existes = false;

			String resource = res.book_code;
			String zipfile = resource + ".zip";

			// Source is the URL system property plus "/resource/notebook/<code>.zip"; the
			// destination is "<root>/<code>.zip", the same path unzipProc and clearResource use.
			Uri downloadUri = Uri.parse(System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) + "/resource/notebook" + File.separator + zipfile);
			Uri zipPath = Uri.parse("file://" + getBookResourceRootPath() + File.separator + zipfile);

			File f = new File(getBookResourceRootPath());
			if (f.isDirectory() == false) {
				f.mkdirs();
			}

			File zipFile = new File(zipPath.getPath());
			// A zip left from an earlier download is unpacked directly instead of being fetched
			// again.
			if (zipFile.exists() == false) {
				// Without the URL property nothing is enqueued and no row status changes.
				if (System.getProperty(NoteChecker.RESOURCE_URL_PROPERTY) == null) return;
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				request.setTitle("Download Language Package");
				request.setDescription(this.mContext.getString(R.string.app_name));
				request.setDestinationUri(zipPath);

				// The click listener passes false, so downloads may use Wi-Fi or mobile data.
				if (onlyWifi) {
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
				}
				else
				{
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE);
				}
				
				downloadManager.enqueue(request);
			} else {
				unzip(res.book_code);
			}
		}

	}

	/**
	 * 리소스 압축 해제
	 */
	private void unzip(String book_code) {
		UnzipAsyncTask task = new UnzipAsyncTask();
		// From Honeycomb on, execute() is serial, so the thread pool executor is chosen to let
		// unzips run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book_code);
		}
		else
		{
			task.execute(book_code);
		}
	}

	/**
	 * 리소스 삭제 Dialog
	 */
	private void showDeleteDialog(final ResourceInfo res) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Confirmation prompt; only the positive button deletes the resource.
		builder.setMessage("삭제하시겠습니까?").setCancelable(true).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {

				clearResource(res);
				dialog.cancel();

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();

	}

	/**
	 * 리소스 삭제
	 */
	private void clearResource(ResourceInfo res) {

		// Removes both the unpacked directory and any leftover zip, then reparses so the existes
		// flags are recomputed from disk.
		FileUtils.deleteDir(getBookResourcePath(res.book_code));
		FileUtils.deleteFile(getBookResourceRootPath() + File.separator + res.book_code + ".zip");

		initResource();

		refreshControlStatus();

	}

	/**
	 * Adapter 에 데이터 설정
	 */
	void refreshControlStatus() {
		// Rebinding every row makes getView recompute each row's type from the current existes
		// flags.
		mAdapter.notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView Language;
		public TextView percent;
		public ProgressBar progress;
		public TextView setup;
	}

	/**
	 * Holds the English names only; per-row state comes from notebookList at the same position.
	 */
	private class ResourceListAdabter extends ArrayAdapter<String> {

		private static final int VT_FINISH = 0;
		private static final int VT_DOWNLOADING = VT_FINISH + 1;
		private static final int VT_READY = VT_DOWNLOADING + 1;

		public ResourceListAdabter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);

			View v = null;
			ViewHolder holder = null;
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.item_set_vo, parent, false);

				holder = new ViewHolder();

				holder.Language = (TextView) v.findViewById(R.id.vo_language);
				holder.Language.setText(getItem(position));

				holder.percent = (TextView) v.findViewById(R.id.vo_percent);
				holder.progress = (ProgressBar) v.findViewById(R.id.vo_progress);
				holder.setup = (TextView) v.findViewById(R.id.vo_setup);
				// One shared listener serves every row; it finds the entry through the position
				// tag set in setFinishView or setReadyView.
				holder.setup.setOnClickListener(mClickListener);

				v.findViewById(R.id.vo_size).setVisibility(View.GONE);
				v.findViewById(R.id.vo_switch).setVisibility(View.GONE);

				v.setTag(holder);

			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			// Recycled rows are fully reset here, since each branch sets visibility and text of
			// the controls it uses.
			int vt = this.getItemViewType(position);

			switch (vt) {
			case VT_FINISH: {
				setFinishView(holder, position);
			}
			break;
			case VT_DOWNLOADING: {
				setDownloadingView(holder);
			}
			break;
			case VT_READY: {
				setReadyView(holder, position);
			}
			break;
			}

			return v;
		}

		private void setFinishView(ViewHolder holder, int position) {
			holder.setup.setEnabled(true);
			holder.setup.setVisibility(View.VISIBLE);
			holder.setup.setText("Delete");
			holder.percent.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);

			// The Integer position is cast back in mClickListener to index notebookList.
			holder.setup.setTag(Integer.valueOf(position));
		}

		private void setDownloadingView(ViewHolder holder) {
			holder.setup.setVisibility(View.GONE);
			holder.percent.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
			holder.progress.setIndeterminate(true);
			holder.percent.setText(R.string.set_transcribe_doing);
		}

		private void setReadyView(ViewHolder holder, int position) {
			holder.progress.setVisibility(View.GONE);
			holder.percent.setVisibility(View.GONE);

			holder.setup.setVisibility(View.VISIBLE);
			holder.setup.setEnabled(true);
			holder.setup.setText("Install");

			holder.setup.setTag(Integer.valueOf(position));
		}

		@Override
		public int getItemViewType(int position) {
			// existes true gives the Delete row, false the Install row.
			return notebookList.get(position).existes ? VT_FINISH : VT_READY;
		}
	}

	/**
	 * 클릭 리스너 
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.vo_setup:
				// The tag is the row position stored while binding the view.
				ResourceInfo res = notebookList.get((Integer) v.getTag());
				if (res.existes) {
					showDeleteDialog(res);
				} else {
					// Disabled and hidden so the same package cannot be requested twice while it
					// downloads.
					v.setEnabled(false);
					v.setVisibility(View.INVISIBLE);
					startDownload(res, false);
				}
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * unzip Task Class
	 * 
	 */
	public class UnzipAsyncTask extends AsyncTask<String, Void, Boolean> {

		String mBookCode = null;

		@Override
		protected Boolean doInBackground(String... params) {

			Log.d("UnzipAsyncTask", "UnzipAsyncTask - start");

			// Only the first argument is used; mBookCode keeps it for onPostExecute, which runs on
			// the UI thread.
			String bookCode = params[0];
			mBookCode = bookCode;

			boolean success = false;

			Set<String> langs = PrefHelper.getInstance(mContext).getHwrSupportLang();

			// Codes already in the HWR supported set are skipped and success stays false, so
			// onPostExecute only refreshes the rows.
			if (langs.contains(bookCode) == false) {
				success = unzipProc(bookCode);

				Log.d("UnzipAsyncTask", "UnzipAsyncTask - complete: " + bookCode + " unzip " + (success ? "success" : "failed"));
			} else {
				Log.d("UnzipAsyncTask", "UnzipAsyncTask - complete: " + bookCode + "pass : already unzip ");
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			// On success the list is reparsed so the unpacked book turns into a Delete row, and
			// the zip is removed.
			if (success) {
				initResource();
				FileUtils.deleteFile(getBookResourceRootPath() + File.separator + mBookCode + ".zip");
			}

			refreshControlStatus();

		}

		private boolean unzipProc(String fileName) {
			String zipPath = getBookResourceRootPath() + File.separator + fileName + ".zip";
			String location = getBookResourcePath(fileName);

			boolean unzip;
			try {
				// An IOException is logged and reported as a failed unzip.
				unzip = CommonUtils.unzip(zipPath, location);
			} catch (IOException e) {
				e.printStackTrace();
				unzip = false;
			}

			return unzip;
		}

	}

	// ----------------------------------------------------------------------------------------
	
	
	/**
	 * 
	 * @return 북 리소스 가 있는 최상위 경로명 
	 */

	private String getBookResourceRootPath()
	{
		// All packages and zips live under "<app external files dir>/bookResource".
		return mContext.getExternalFilesDir(null) + File.separator + "bookResource";

	}
	/**
	 * 
	 * @return 해당 북의 리소스가 있는경로   
	 */
	private String getBookResourcePath(String bookCode)
	{
		// E.g. book code "A1" maps to "<root>/A1", the directory isExistsResource checks.
		return getBookResourceRootPath() + File.separator + bookCode;

	}

   /**
    *  kor-eng 리소스 파일 파싱을 위한 정보 클래스 
    */
	public class ResourceInfo
	{
		public String book_code;
		public String name_eng;
		public String name_kor;
		public String fileName;
		/**
		 * Set from the disk check; decides both the row type and whether a click deletes or
		 * installs.
		 */
		boolean existes;
	}
	

}
