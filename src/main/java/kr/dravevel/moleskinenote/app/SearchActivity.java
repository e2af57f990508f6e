/*
 * Lets the user search the recognized text of handwritten pages by keyword and rebuild that text
 * with handwriting recognition. A keyword sent with the keyboard's search action restarts loader
 * 0. The loader's cursor over the transcribe table is grouped by notebook into adapter items, and
 * clicking a page opens the result screen with the page ids of its group. Recognition runs in a
 * TranscribeTask on the thread pool: it first makes sure every page has a transcribe row, then
 * recognizes the candidate pages and writes their plain text back while an HwrDialog shows
 * progress. The hwrTask and hwrDialog fields are shared by the UI thread and the task. A run is
 * stopped through cancelTask, from the dialog's cancel, from onDestroy or when a new run starts.
 */
package kr.dravevel.moleskinenote.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.SearchResultAdapter;
import kr.dravevel.moleskinenote.dialog.HwrDialog;
import kr.dravevel.moleskinenote.hwr.HwrCore;
import kr.dravevel.moleskinenote.hwr.HwrCtrl;
import kr.dravevel.moleskinenote.hwr.HwrResult;
import kr.dravevel.moleskinenote.model.NNPage;
import kr.dravevel.moleskinenote.model.NNStroke;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.sdk.util.NLog;

/**
 * Serves as the page click listener of the result adapter, the cancel listener of the recognition
 * dialog and the callbacks of loader 0, which runs the keyword query.
 */
public class SearchActivity extends BaseActivity 
							implements SearchResultAdapter.OnPageItemClickListener,
										DialogInterface.OnCancelListener,
										LoaderManager.LoaderCallbacks<Cursor>
{

	private LinearLayout mainLayout;
	private EditText keyWordBox;
	private ListView lvResult = null;
	private FrameLayout layerInst = null;
	private TextView instruction = null;
	private SearchResultAdapter mAdapter;
	
	/**
	 * Progress dialog of the current recognition run; a new one is made for each run, and the
	 * task's callbacks and failRun read it.
	 */
	private HwrDialog hwrDialog;
	
	/**
	 * Latest recognition task, kept so that onDestroy, onCancel and a new run can stop it.
	 */
	private TranscribeTask hwrTask;
    
	/**
	 * Finishes this screen when the OCR setting is turned off while it is open; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver ocrUseReceiver;
	/**
	 * Non-cancelable dialog shown in onCreateLoader and dismissed in onLoadFinished.
	 */
	private ProgressDialog mSearchDialog = null;
	
	private View.OnClickListener mOnBottomViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestTranscribeAll();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		FlurryAgent.logEvent(SearchActivity.class.getSimpleName());
        mAdapter = new SearchResultAdapter(this, this);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        keyWordBox = (EditText) findViewById(R.id.keyWord);
        keyWordBox.requestFocus();
        keyWordBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a query, and the keyboard is hidden only when
				// doSearch accepted a non-empty keyword; returning false leaves other actions to
				// the system.
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(doSearch(v.getText().toString())) {
						toggleSoftKeyboard(false);
						handled = true;
					}
				}
				return handled;
			}
        });
        findViewById(R.id.btnIndexing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestTranscribeAll();
			}
		});
		findViewById(R.id.btnDeleteWord).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyWordBox.setText("");
				
				// Destroying loader 0 can call onLoaderReset, which shows the no-result layout, so
				// showLayoutReady must come after it to restore the ready instruction.
				if(getSupportLoaderManager().getLoader(0) != null) {
					getSupportLoaderManager().destroyLoader(0);
				}
				
				showLayoutReady();
			}
		});
 	 
		lvResult = (ListView) findViewById(R.id.listview_search_result);
		layerInst = (FrameLayout) findViewById(R.id.instruction);
		instruction = (TextView) findViewById(R.id.instruction_text);
        lvResult.setAdapter(mAdapter);
        
        ocrUseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change")) {
					if(!PrefHelper.getInstance(SearchActivity.this).getOCRUser()) {
						finish();
					}
				}
			}
		};
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change");
		registerReceiver(ocrUseReceiver, intentFilter2);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(ocrUseReceiver);
		
		if(hwrTask != null) {
			hwrTask.cancelTask();
		}
		if(hwrDialog != null && hwrDialog.isShowing()) {
			hwrDialog.dismiss();
		}
	}
	
	private void requestTranscribeAll() {
		// A recognition language must be chosen first; a null or empty setting only shows a
		// failure toast.
		if(PrefHelper.getInstance(getApplicationContext()).getHwrUsingLang() == null || PrefHelper.getInstance(getApplicationContext()).getHwrUsingLang().equals("")) {
			CommonUtils.showToast(this, getResources().getString(R.string.vo_fail_hwr));
			return;
		}
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// The stored language must name a HwrCore.ResourceType constant, because valueOf throws
		// IllegalArgumentException for any other string.
		String title = getString(R.string.vo_dlg_title, CommonUtils.getResourceNameFromType(this, HwrCore.ResourceType.valueOf(PrefHelper.getInstance(this).getHwrUsingLang())));
		String message = getString(R.string.vo_dlg_msg);
		ab.setTitle(title);
		ab.setMessage(message);
		// Positive runs only new or modified pages (isAll false), neutral runs every page (isAll
		// true), negative just closes the dialog.
		ab.setPositiveButton(R.string.vo_dlg_btn_modified, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				doHwrTask(false);
			}
		});
		ab.setNeutralButton(R.string.vo_dlg_btn_all, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				doHwrTask(true);
			}
		});
		ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		ab.show();
		
	}
	
	private void doHwrTask(boolean isAll) {
		
		// A running task is cancelled and its dialog closed before the new run replaces both
		// fields.
		if(hwrTask != null && hwrTask.isRun) {
			NLog.d("[SearchActivity] doHwrTask - hwrTask != null. cancleTask ");
			if(hwrDialog != null && hwrDialog.isShowing()) {
				hwrDialog.dismiss();
			}
			
			hwrTask.cancelTask();
			hwrTask = null;
		} 
	
		hwrDialog = new HwrDialog(this);
		// Cancelling the dialog reaches onCancel, which stops the task.
		hwrDialog.setOnCancelListener(this);
		hwrDialog.show();
		
		hwrTask = new TranscribeTask(isAll);
		// The thread pool is used so this run does not wait behind other AsyncTasks on the default
		// serial executor.
		hwrTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	public class TranscribeTask extends AsyncTask<Void,Integer,Void> {
		/**
		 * Cleared by cancelTask; the page loop checks it before each page, so the page being
		 * recognized still finishes.
		 */
		private boolean isRun = true;
		private boolean isAll = true;
		/**
		 * Number of candidate pages, used as the progress maximum.
		 */
		private int total = 0;
		
		public TranscribeTask(boolean isAll) {
			this.isAll = isAll;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setName(SearchActivity.class.getSimpleName());

			//이 쓰레드의 이름을 변경한다.
			Cursor cursor = null;
			isRun = true;
			try
			{
				// The queue starts with every page id, and each id already found in the transcribe
				// table is removed from it. Empty rows are then inserted for the rest, so the
				// candidate query can see those pages. Example: with pages 1, 2 and 3 and rows for
				// 1 and 3, one empty row is inserted for page 2.
				Queue<Long> queue = NoteStore.Pages.getAllPageIds(getContentResolver());
				Long[] ids = queue.toArray(new Long[queue.size()]);
				String selection = NoteStore.makeWhereInClause("page_id", ids);
				
				cursor = getContentResolver().query(NoteStore.Transcribe.getContentUri(), 
						null, 
						selection, 
						null, 
						"page_id ASC");
				if(cursor != null) {
					final int pageIdCol = cursor.getColumnIndexOrThrow("page_id");
					while(cursor.moveToNext()) {
						final long pageId = cursor.getLong(pageIdCol);
						queue.remove(pageId);						
					}
				}
				// pages without a transcribe row get an empty one
				for(Long id : queue.toArray(new Long[queue.size()])) {
					NoteStore.Transcribe.insertTranscribeEmptyContents(getContentResolver(), id);
				}
				if(cursor != null) {
					cursor.close();
				}
				cursor = null;
				// The candidate pages are all transcribe rows when isAll is set, otherwise only
				// stale ones; see getHwrCandidatePage.
				cursor = getHwrCandidatePage(isAll);
				total = cursor.getCount();
				int processNum=0;
				NLog.d("[TranscribeTask] analyzeSync Start isAll="+isAll+"total = " +total);
				if(cursor != null && cursor.getCount() > 0) {
					final int pageIdCol = cursor.getColumnIndexOrThrow("page_id");
					// The loop ends early once cancelTask or failRun clears isRun.
					while(cursor.moveToNext() && isRun) {
						final long pageId = cursor.getLong(pageIdCol);

						NNPage page = NoteStore.Pages.getPage(getContentResolver(), pageId);
						ArrayList<NNStroke>  ss = page.getStrokes();
						ArrayList<NNStroke>  ss_noHightlight = new ArrayList<NNStroke>();
						// highlighter strokes (type 2) are left out of recognition
						if( ss != null ) for( NNStroke stroke : ss ){
							if( stroke.type != 2 ) ss_noHightlight.add( stroke );
						}
						// Pages with no strokes, or with only highlighter strokes, are skipped and
						// do not count toward progress. The count can therefore end below total,
						// and onPostExecute fills the bar.
						if (ss != null && ss.size() > 0 && ss_noHightlight.size()>0 ) {
							try {
								NLog.d("[TranscribeTask] analyzeSync Page ID="+pageId + "Stroke count="+ss_noHightlight.size());
								HwrResult result = HwrCtrl.getInstance().analyzeSync(getApplicationContext(), PrefHelper.getInstance(SearchActivity.this).getHwrUsingLang(), ss_noHightlight);
								String resultText = result.getResultPlainText();
								NoteStore.Transcribe.updateTranscribeContents(getContentResolver(), pageId, resultText);
								NLog.d("[TranscribeTask] analyzeSync Page ID="+pageId+ " => complete");
							} catch (Exception e) {
								
								// A failed recognition stops the whole run through failRun instead
								// of moving on to the next page.
								failRun();
							}
							
							// The count includes a page whose recognition threw; for example, the
							// third handled page of ten publishes 3 and 10.
							publishProgress(new Integer[]{++processNum,total});
						} else {
							NLog.w("[TranscribeTask] pageId : " + pageId + " => skip");
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				failRun();
			}
			finally
			{
				if(cursor != null) {
					cursor.close();
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			NLog.d("[TranscribeTask] onCancelled");
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			
			NLog.d("[TranscribeTask] isAll="+isAll+"processNum = "+progress[0] + "total = " + progress[1]);
			// Runs on the UI thread; it updates the dialog only while it is still shown, since
			// failRun or a cancel may have closed it.
			if(hwrDialog != null && hwrDialog.isShowing()) {
				hwrDialog.setProgress(progress[0], progress[1]);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
				
			if(hwrDialog != null  && hwrDialog.isShowing()) {
				hwrDialog.setProgress(total, total);
				hwrDialog.dismiss();
				if(total == 0) {
					runOnUiThread(new Runnable () {
						@Override
						public void run() {
							CommonUtils.showToast(SearchActivity.this, getResources().getString(R.string.vo_search_hwr_fail_no_candidate));
						}
					});
				}
			}
			
			// Builds a label such as "SearchActivity;<language>;isAll:false;", with the connected
			// device added when there is one.
			String label = "";
			
			label += SearchActivity.class.getSimpleName()+";";
			label += PrefHelper.getInstance(SearchActivity.this).getHwrUsingLang()+";";
			if(isAll) {
				label += "isAll:true" + ";";
			} else {
				label += "isAll:false" + ";";
			}
			
			if(ServiceBindingHelper.isDeviceConnected()) {
				label += ServiceBindingHelper.getConnectedDevice();
			}
			Map<String, String> eventparams = new HashMap<String, String>(); 
			eventparams.put("TranscribeRun", label);
			FlurryAgent.logEvent("Transcribe", eventparams);
		}
		
		public void cancelTask() {
			NLog.d("[TranscribeTask] cancelTask");
			// isRun stops the loop at the next page, and cancel(true) interrupts the worker and
			// makes onCancelled run instead of onPostExecute.
			isRun = false;
			cancel(true);
		}
		
		// Shows the failure, closes the progress dialog and cancels the run.
		private void failRun() {
			// Called from the worker thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable () {
				@Override
				public void run() {
					CommonUtils.showToast(SearchActivity.this, getResources().getString(R.string.vo_search_hwr_fail_etc));
				}
			});
			if(hwrDialog != null && hwrDialog.isShowing()) {
				hwrDialog.dismiss();
			}
			cancelTask();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Posted to the UI thread and run 200 ms later, after the screen has resumed.
		keyWordBox.postDelayed(new Runnable() {
			@Override
			public void run() {
				toggleSoftKeyboard(true);
			}
		}, 200);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		toggleSoftKeyboard(false);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	private void toggleSoftKeyboard(boolean isShown) {
		// Showing targets the keyword box; hiding uses the box's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isShown) {
			imm.showSoftInput(keyWordBox, 0);

		} else {
			imm.hideSoftInputFromWindow(keyWordBox.getWindowToken(), 0);
		}
	}
	
	 /**
	  * The result list and the instruction layer are shown one at a time.
	  */
	 private void showLayoutResult() {
		 lvResult.setVisibility(View.VISIBLE);
		 layerInst.setVisibility(View.GONE);
	}
	 
	 /**
	  * The no-result layout and the ready layout differ only in the instruction text.
	  */
	 private void showLayoutNoResult() {
		 lvResult.setVisibility(View.GONE);
		 layerInst.setVisibility(View.VISIBLE);
		 instruction.setText(getResources().getString(R.string.vo_search_no_result_inst));
	}

	 private void showLayoutReady() {
		 lvResult.setVisibility(View.GONE);
		 layerInst.setVisibility(View.VISIBLE);
		 instruction.setText(getResources().getString(R.string.vo_search_inst));
	}
	 
	private void displayResult() {
		// An adapter with no items shows the no-result instruction.
		if (mAdapter.getCount() <= 0) {
			showLayoutNoResult();
		} else {
			showLayoutResult();
		}
	}
	
	private boolean doSearch(String keyword) {
		// A null or empty keyword does nothing and returns false. Otherwise restartLoader drops
		// the previous query and builds a new one in onCreateLoader from the "keyword" bundle
		// entry.
		boolean handled = false;
		if(!TextUtils.isEmpty(keyword)) {
			Bundle b = new Bundle();
			b.putString("keyword", keyword);
			getSupportLoaderManager().restartLoader(0, b, this);
			handled = true;
		}
		return handled;
	}
	
	private void setCursorToAdapter(Cursor cursor) {
		// The adapter is always cleared; a null cursor leaves it empty, and displayResult then
		// shows the no-result layout.
		mAdapter.clear();
		if (cursor != null) {
			ArrayList<SearchResultAdapter.SearchFoundItem> items = new ArrayList<SearchResultAdapter.SearchFoundItem>();
			SearchResultAdapter.SearchFoundItem item = null;
			// rows are sorted by notebook, so consecutive rows of one notebook form one item
			while (cursor.moveToNext()) {
				final long notebookId = cursor.getLong(cursor.getColumnIndexOrThrow("notebook_id"));
				// A new item starts whenever the notebook id changes. Example: rows (notebook 5,
				// page 1), (5, page 2), (7, page 1) give two items, notebook 5 with two pages and
				// notebook 7 with one.
				if (item == null || item.notebookId != notebookId) {
					item = new SearchResultAdapter.SearchFoundItem();
					items.add(item);
					item.notebookId = notebookId;
					item.notebookName = cursor.getString(cursor.getColumnIndexOrThrow("notebook_name"));
					item.notebookType = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_type"));
				}
				final long pageId = cursor.getLong(cursor.getColumnIndexOrThrow("page_id"));
				final int pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("page_number"));
				final long modified = cursor.getLong(cursor.getColumnIndexOrThrow("page_modified"));
				SearchResultAdapter.SearchFoundItem.PageInfo p = new SearchResultAdapter.SearchFoundItem.PageInfo();
				p.pageId = pageId;
				p.pageNumber = pageNumber;
				p.modified = modified;
				// Each page copies its notebook's fields, so a click needs only the page to open
				// the result screen.
				p.notebookId = item.notebookId;
				p.notebookName = item.notebookName;
				p.notebookType = item.notebookType;
				item.pages.add(p);
			}
			mAdapter.addAll(items);
		}
		displayResult();
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle data) {
		// Each new loader shows its own dialog, so a fast second search replaces the field while
		// the first dialog may still be shown.
		mSearchDialog = new ProgressDialog(this);
		mSearchDialog.setMessage(getString(R.string.wait_for_loading));
		mSearchDialog.setCancelable(false);
		mSearchDialog.show();
		
		String keyword = data.getString("keyword");
		Uri uri = NoteStore.Transcribe.getContentUri();
		
		String selection = null;
		String[] selectionArgs = null;
		// With no keyword the selection is null and every transcribe row is returned. Otherwise
		// LIKE with % on both sides matches anywhere in the text, so "pen" matches "open pen"; %
		// or _ typed by the user also act as wildcards.
		if(!(keyword == null || keyword.equals(""))) {
			selection = "contents like ?";
			selectionArgs = new String[] { "%" + keyword + "%" };
		}
		// This order keeps each notebook's rows together, as setCursorToAdapter needs; notebook_id
		// after the name keeps two notebooks with the same name apart.
		String sortingKey = "notebook_name COLLATE LOCALIZED ASC, notebook_id ASC, page_number ASC";
		CursorLoader loader = new CursorLoader(
				this, 
				uri, 
				null, 
				selection, 
				selectionArgs, 
				sortingKey);
		return loader;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
		// The adapter is filled before the dialog is dismissed.
		setCursorToAdapter(cursor);
		
		if(mSearchDialog != null && mSearchDialog.isShowing()) {
			mSearchDialog.dismiss();
		}
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		// The adapter is emptied when the loader's cursor is no longer to be used.
		setCursorToAdapter(null);
	}

	@Override
	public void onPageItemClick(
			SearchResultAdapter.SearchResultPagesAdapter adapter,
			View view,
			final int position,
			final long id) {
		NLog.d("SearchFragment => " + adapter + ", view : " + view + ", position : " + position + ", id : " + id);

		// ignore clicks within one second of the previous one
		if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
			return;
		}
	    mLastClickTime = SystemClock.elapsedRealtime();
		
		// The page ids of the clicked notebook's group are collected in list order, and the result
		// screen opens at the clicked page.
		final int cnt = adapter.getCount();
		final long[] pageIds = new long[cnt];
		for (int i=0 ; i<cnt ; ++i) {
			pageIds[i] = adapter.getItemId(i);
		}
		final SearchResultAdapter.SearchFoundItem.PageInfo p = adapter.getItem(position);
        SearchResultActivity.startSearchResultActivity(
        		SearchActivity.this, 
        		p.notebookId, 
        		pageIds, 
        		p.pageId);
	}
	/**
	 * Time of the last accepted click, from elapsedRealtime; it starts at 0, so the first click
	 * passes.
	 */
	private long mLastClickTime = 0L;
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(hwrTask != null) {
			NLog.d("[SearchActivity] onCancel");
			hwrTask.cancelTask();
		}
	}
	
	private Cursor getHwrCandidatePage(boolean isAll) {
		String selection = null;
		if(isAll) {
			selection = null;
		} else {
			// only pages never transcribed or modified since the last transcription
			selection = "(uptime_long is null) OR (page_modified>uptime_long)";
		}
		return getContentResolver().query(
				NoteStore.Transcribe.getContentUri(), 
				null, 
				selection, 
				null, 
				"page_id ASC");
	}
	
}
