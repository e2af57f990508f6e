/*
 * Lists the notebooks that are stored locally but have no page-0 image, and lets the user download
 * them while tracking progress live. onCreate builds the dialogs, binds the list to mDownloadList
 * through DownloadArrayAdapter, asks NoteChecker for the server's downloadable notes, and keeps
 * only those whose note_id matches such a notebook type. A registered broadcast receiver then
 * writes each entry's download_state and download_percent, and the adapter redraws rows from those
 * two fields. mDownloadList is the single list shared by the server callback, the receiver and the
 * adapter, so each change to it is followed by notifyDataSetChanged.
 */
package kr.dravevel.moleskinenote.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.dialog.ExProgressDialog;
import kr.dravevel.moleskinenote.model.NNNotebook;
import kr.dravevel.moleskinenote.noteserver.AsyncNoteServerListener;
import kr.dravevel.moleskinenote.noteserver.DownloadNoteData;
import kr.dravevel.moleskinenote.noteserver.NoteChecker;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.FileUtils;

public class NoteDownloadActivity extends BaseActivity {
	/**
	 * Filled by the server callback and edited by the broadcast receiver; the adapter keeps this
	 * same reference, so changes here show up after notifyDataSetChanged.
	 */
	ArrayList<DownloadNoteData> mDownloadList = new ArrayList<DownloadNoteData>();
	private ListView mListView = null;
	private TextView mCancelTextView = null;
	private DownloadArrayAdapter mDownloadArrayAdapter = null;
	private BroadcastReceiver mDownBroadcastReceiver = null;
	/**
	 * Shown from onCreate until the note list request succeeds or fails; setCancelable(false)
	 * keeps the user from dismissing it early.
	 */
	private ExProgressDialog mDialog;
	DisplayImageOptions options;
	/**
	 * Built once in onCreate and reused for every state 5 broadcast, so repeated broadcasts still
	 * show only one dialog.
	 */
	private AlertDialog cancelAlertDialog;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
	 */
	public static void startNoteDownloadActivity(Context context, int currNoteType) {
		Intent intent = new Intent(context, NoteDownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notedownload);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);

		// Cover thumbnails are cached in memory only, never on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
		mDialog = new ExProgressDialog(this);
		mDialog.setCancelable(false);
		mDialog.show();

		AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(this);
		alert_dialog_builder.setTitle(getString(R.string.note_cancel_popup_title));
		alert_dialog_builder.setMessage(getString(R.string.note_cancel_popup_desc));
		alert_dialog_builder.setPositiveButton(getString(R.string.ok), null);
		cancelAlertDialog = alert_dialog_builder.create();

		// init has to run before the request and the receiver below, because both call
		// notifyDataSetChanged on the adapter that init creates.
		init();

		// Fetches the downloadable notes asynchronously; both outcomes dismiss the progress
		// dialog, and only success changes the list.
		NoteChecker.getInstance(this).getNoteCheckList(new AsyncNoteServerListener() {

			@Override
			public void onError(String msg) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onComplete(Context context, Object hObject) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}

				// Cleared first so a repeated completion replaces the entries instead of appending
				// duplicates.
				mDownloadList.clear();

				ArrayList<DownloadNoteData> totalList = (ArrayList<DownloadNoteData>) hObject;
				// A null result leaves the list empty.
				if (totalList != null) {
					ArrayList<NNNotebook> notelist = NoteStore.Notebooks.getNotes(getContentResolver());
					// Collects each distinct notebook type whose page-0 image stream comes back
					// null; for stored types 3, 3 and 7 where only type 7 has an image, the list
					// becomes [3].
					ArrayList<Integer> noteTypelist = new ArrayList<Integer>();
					for (NNNotebook book : notelist) {
						if (!noteTypelist.contains(book.type)) {
							InputStream imageStream = FileUtils.getNoteImageInputStream(NoteDownloadActivity.this, book.type, 0);
							if (imageStream == null) {
								noteTypelist.add(book.type);
							} else {
								// The stream is opened only to test that the image exists, so it
								// is closed straight away.
								try {
									imageStream.close();
								} catch (IOException e) {
									// nothing more to release
								}
							}
						}
					}
					// A server entry is kept only if its note_id is one of those types, so with
					// [3] only the entry whose note_id is 3 is listed.
					for (DownloadNoteData data : totalList) {
						if (noteTypelist.contains(data.note_id)) {
							mDownloadList.add(data);
						}
					}

					if (mDownloadArrayAdapter != null) {
						mDownloadArrayAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Routes download broadcasts to the matching entry: state 2 carries a percent, state 3
		// removes the entry after a delay, states 4 and 5 reset it to downloadable, and state 5
		// also shows the cancel popup.
		mDownBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("kr.dravevel.moleskinenote.broadcast.action.note_download_state")) {
					final int noteType = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_type", -1);
					final int state = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", -1);

					// Only the first entry whose note_id equals the broadcast type is updated,
					// because of the break below.
					for (final DownloadNoteData data : mDownloadList) {
						if (data.note_id == noteType) {
							data.download_state = state;
							if (state == 2) {
								int per = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_percent", -1);
								data.download_percent = per;
							} else if (state == 3) {
								// Removal waits one second so the row can first show its disabled
								// done button; after that the cancel link stays visible only while
								// entries remain.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {// remove data
										mDownloadList.remove(data);
										mDownloadArrayAdapter.notifyDataSetChanged();

										if (mCancelTextView != null) {
											if (mDownloadList.size() > 0) {
												mCancelTextView.setVisibility(View.VISIBLE);
											} else {
												mCancelTextView.setVisibility(View.GONE);
											}
										}
									}
								}, 1000);

							} else if (state == 4 || state == 5) {
								// Resetting to 0 makes getView show the enabled download button
								// again.
								data.download_state = 0;
								data.download_percent = 0;

								if (state == 5) {
									if (cancelAlertDialog.isShowing()) {
									} else {
										cancelAlertDialog.show();
									}
								}
							}
							break;
						}
					}
					// Redraws after every broadcast with this action, including ones that matched
					// no entry.
					mDownloadArrayAdapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
		registerReceiver(mDownBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mDownBroadcastReceiver);
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.listview);
		mDownloadArrayAdapter = new DownloadArrayAdapter(NoteDownloadActivity.this, mDownloadList);
		mListView.setAdapter(mDownloadArrayAdapter);
		mListView = (ListView) findViewById(R.id.listview);

		mCancelTextView = (TextView) findViewById(R.id.cancel);
		mCancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancels through NoteChecker; this handler does not change any row itself.
				NoteChecker.getInstance(getApplicationContext()).downloadCancel();
			}
		});
	}

	/**
	 * Binds each DownloadNoteData to a row showing cover, title and size, plus either a download
	 * button or a progress bar, chosen by download_state.
	 */
	public class DownloadArrayAdapter extends BaseAdapter {
		Context mContext = null;
		ArrayList<DownloadNoteData> mDataList = null;

		public DownloadArrayAdapter(Context context, ArrayList<DownloadNoteData> data) {
			mContext = context;
			mDataList = data;
		}

		@Override
		public int getCount() {
			if (mDataList != null) {
				return mDataList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// A null or empty list returns null instead of indexing into it.
			if (mDataList != null && mDataList.isEmpty() == false) {
				return mDataList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_note, parent, false);
			}

			final DownloadNoteData note = (DownloadNoteData) getItem(position);

			TextView title = (TextView) convertView.findViewById(R.id.down_title);
			title.setText(note.title);

			TextView down_size = (TextView) convertView.findViewById(R.id.down_size);
			// Sizes use decimal units with one truncated decimal place: 2,345,678 bytes becomes 23
			// tenths of a MB, shown as 2.3MB, and 456,789 bytes becomes 4,567 tenths of a KB,
			// shown as 456.7KB.
			int fileSize = note.download_image_size;
			String size;
			if (fileSize > 1000000) {
				fileSize = fileSize / 100000;
				size = (fileSize / 10) + "." + (fileSize % 10) + "MB";
			} else {
				fileSize = fileSize / 100;
				size = (fileSize / 10) + "." + (fileSize % 10) + "KB";
			}
			down_size.setText(size);

			final TextView download = (TextView) convertView.findViewById(R.id.down_download);
			final TextView percent = (TextView) convertView.findViewById(R.id.down_percent);
			final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.down_progress);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.down_cover);
			ImageLoader.getInstance().displayImage(note.thumbnail_url, imageView, options);

			// Rows are recycled, so all three status views start hidden; otherwise a view left
			// visible by an earlier entry would stay visible.
			download.setVisibility(View.GONE);
			percent.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);

			// Negative values, such as the -1 default when a broadcast has no state extra, are
			// treated like 0 and offer the download button.
			if (note.download_state == 0 || note.download_state < 0) {//default
				download.setVisibility(View.VISIBLE);
				download.setEnabled(true);
				download.setText(R.string.gd_download);
			} else if (note.download_state == 2 || note.download_state == 1) {// download/ready
				percent.setVisibility(View.VISIBLE);
				percent.setText(note.download_percent + "%");
				progress.setVisibility(View.VISIBLE);
				progress.setProgress(note.download_percent);
			} else if (note.download_state == 3) {// complete
				download.setVisibility(View.VISIBLE);
				download.setEnabled(false);
				download.setText(R.string.done);
			}

			// The listener is set again on every bind so it always refers to the entry the
			// recycled row now shows.
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When NoteChecker.versionChk accepts the entry's app_version, the download
					// starts and the row switches to progress at once, before any broadcast
					// arrives; otherwise a non-cancelable dialog sends the user to this app's
					// store page.
					if (NoteChecker.versionChk(mContext, note.app_version)) { //version 
						NoteChecker.getInstance(mContext).downloadNote(note.note_id);
						download.setVisibility(View.INVISIBLE);
						percent.setVisibility(View.VISIBLE);
						progress.setVisibility(View.VISIBLE);

						if (mCancelTextView != null && mDownloadList.size() > 0) {
							mCancelTextView.setVisibility(View.VISIBLE);
						}

					} else {

						AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(mContext);
						alert_dialog_builder.setMessage(getString(R.string.note_version_popup_desc));
						alert_dialog_builder.setTitle(getString(R.string.note_version_popup_title));
						alert_dialog_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent IntentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
								startActivity(IntentMarket);

							}
						});
						alert_dialog_builder.setCancelable(false);
						AlertDialog alert_dialog = alert_dialog_builder.create();
						alert_dialog.show();
					}
				}
			});
			return convertView;
		}
	}
}
