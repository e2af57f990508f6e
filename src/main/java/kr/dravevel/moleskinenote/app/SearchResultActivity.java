/*
 * Shows a chosen set of notebook pages in a swipeable pager, with a slide-up panel for
 * transcription and tag fragments, a radial menu of page actions, a tag bar and share and replay
 * actions. The static starter checks that the pages exist and then passes the notebook id, page
 * ids and an optional page to open on. onCreate reads these extras and starts the pages loader.
 * Each pages load fills the pager adapter and may jump once to the requested page. Page changes
 * restart a tags loader whose cursor fills the tag bar. Sharing runs in two steps: a chosen format
 * is stored in mShareType, then the chosen app uses it to record history and start a share task.
 */
package kr.dravevel.moleskinenote.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.CursorFragmentPagerAdapter;
import kr.dravevel.moleskinenote.ctrl.ShareAsyncTaskFactory;
import kr.dravevel.moleskinenote.dialog.ShareDialogFragment;
import kr.dravevel.moleskinenote.dialog.ShareFormatDialogFragment;
import kr.dravevel.moleskinenote.fragment.PageTagListFragment;
import kr.dravevel.moleskinenote.fragment.PageTranscribeFragment;
import kr.dravevel.moleskinenote.fragment.SettingTranscribeFragment;
import kr.dravevel.moleskinenote.model.PenInfo;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.widget.RayMenu;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;

public class SearchResultActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,
		ShareFormatDialogFragment.OnShareFormatSelectedListener, ShareDialogFragment.OnShareAppSelectedListener, PageRenderFragment.OnDrawableViewTapListener {

    /**
     * Request code for the storage permission asked by the replay action;
     * onRequestPermissionsResult matches it to resume the replay.
     */
    public static final int REQ_EXTERNAL_REPLAY_SEARCH_PERMISSION             = 144;

	/**
	 * The pages loader filters by pageIds and needs no arguments; the tags loader needs a
	 * "page_id" long in its Bundle, which onPageChanged supplies.
	 */
	private static final int LOADER_FOR_PAGES = 0;
	private static final int LOADER_FOR_TAGS  = 1;

	/**
	 * These codes are handed to the share dialogs, but the callbacks below do not check the
	 * reqCode they get back.
	 */
	private static final int REQ_SHARE_FORMAT = 100;
	private static final int REQ_SHARE_APP = 101;

	private PageRenderFragmentAdapter mAdapter;
	private ViewPager mViewPager;
	private SlidingUpPanelLayout mSlidingPanel;

	private View mFakeActionBar;
	private ImageView mPenConnectionMenuView;
    private RayMenu mRayMenu;

    /**
     * Latest cursor from the tags loader; it is null until the first tags load and again after a
     * reset. initPageTagView and setPageTagViewVisible both read it.
     */
    private Cursor mTagCursor = null;
    /**
     * Ids received from the intent. They feed the pages loader's IN clause and the search for
     * selectPageId, and the whole array is passed to the share tasks.
     */
    private long[] pageIds = null;
    private long   notebookId;
    private String notebookName = null;

	/**
	 * Toggled by taps on the page; when false, the fake action bar, ray menu and tag bar are all
	 * kept hidden.
	 */
	private boolean mSoftIconShow = true;
	private View mTagBarContainer;
	private LinearLayout mTagLayout;

    /**
     * -1 when no page was requested. It is only honoured until initPageLoding becomes true.
     */
    private long selectPageId;
	private boolean initPageLoding = false;


	/**
	 * Closes the transcription panel if a back stack entry exists; otherwise it shows a
	 * transcription fragment for the current page. This replace is not added to the back stack.
	 * The panel is expanded in both cases.
	 */
	private OnClickListener mOnClickTranscribe = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter's item id for the current pager position is the page's database id.
			long pageId = mAdapter.getItemId(mViewPager.getCurrentItem());

			if( getSupportFragmentManager().getBackStackEntryCount()!=0){
				getSupportFragmentManager().popBackStack();
			}else {
				PageTranscribeFragment ptf = new PageTranscribeFragment();
				ptf.init(pageId);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.sliding_panel_container, ptf, "PageTranscribeFragment")
						.commitAllowingStateLoss();

			}

			expandPanel();
		}
	};

	Fragment lastFragment = null;
	/**
	 * Shared by the ray menu's tag item and the tag bar's open button. It shows the tag list for
	 * the current page in the panel, first dropping a transcription fragment and popping the back
	 * stack if any entries exist.
	 */
	private OnClickListener mOnClickTag = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PageTagListFragment ptl = PageTagListFragment.newInstance(mAdapter.getItemId(mViewPager.getCurrentItem()));

			if( getSupportFragmentManager().getBackStackEntryCount()>0){
				getSupportFragmentManager().beginTransaction()
						.remove(getSupportFragmentManager().findFragmentByTag("PageTranscribeFragment")).commitAllowingStateLoss();
				getSupportFragmentManager().popBackStack();
			}

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.sliding_panel_container, ptl, "PageTagListFragment")
					.commitAllowingStateLoss();

			expandPanel();
		}
	};

	/**
	 * On API 23 and later, replay needs write access to external storage. When that is denied, the
	 * request result comes back through onRequestPermissionsResult, which starts the replay if it
	 * was granted. Older versions replay at once.
	 */
	private OnClickListener mOnClickReplay = new OnClickListener() {
		@Override
		public void onClick(View v) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(SearchResultActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permissionCheck == PackageManager.PERMISSION_DENIED) {
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    requestPermissions(permissions.toArray(new String[permissions.size()]), REQ_EXTERNAL_REPLAY_SEARCH_PERMISSION);

                } else {
                    startReplay();
                }
            } else {
                startReplay();
            }
		}
	};

	private OnClickListener mOnClickShare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showShareFormatDialog();
		}
	};

	/**
	 * Format chosen in onShareFormatSelected and kept until onSharedAppSelected passes it to the
	 * share task. 0 until a format is chosen.
	 */
	private int mShareType = 0;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy; the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver ocrUseReceiver;

	/**
	 * Same as the four-argument form with -1, so the pager opens on its first page.
	 */
	public static boolean startSearchResultActivity(Context context, long noteId, long[] pageIds) {
		return startSearchResultActivity(context, noteId, pageIds, -1);
	}

	/**
	 * Returns false without starting anything when the query finds no rows, so callers can react
	 * to an empty result. A single id of 0 means the whole notebook. For example, notebook 7 with
	 * {0} queries "notebook_id=7", and three matching rows replace pageIds with those three ids.
	 * With {12, 15}, the notebook filter is ANDed with an IN clause over the ids.
	 */
	public static boolean startSearchResultActivity(Context context, long noteId, long[] pageIds, long selectPageId) {
		Cursor cursor = null;
		boolean isNoteOnly = false;
		if ((pageIds.length == 1) && (pageIds[0] == 0L)) {
			isNoteOnly = true;
		}
		int count = 0;
		try {
			String where;
			if (isNoteOnly) {
				where = "notebook_id=" + noteId;
			} else {
				where = "notebook_id=" + noteId + " AND " + NoteStore.makeWhereInClause("pages._id", pageIds);
			}

			cursor = context.getContentResolver().query(NoteStore.Pages.getContentUri(), null, where, null, null);

			if (cursor != null) {
				count = cursor.getCount();
			}
		} finally {
			// Ids are collected before the cursor is closed. Because pageIds is reassigned, the
			// intent below carries the expanded list and not {0}.
			if (cursor != null) {
				// A whole notebook was requested: collect the ids of all its pages
				if (isNoteOnly) {
					cursor.moveToFirst();
					int cnt = cursor.getCount();
					pageIds = new long[cnt];
					for (int i = 0; i < cnt; i++) {
						pageIds[i] = cursor.getLong(cursor.getColumnIndexOrThrow("pages._id"));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}

		}

		// count comes from the same query, so a notebook with no pages or ids that do not match
		// the notebook both give false.
		if (count != 0) {
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("notebookId", noteId);
			intent.putExtra("pageIds", pageIds);
            // The extra is written only for a real id; onCreate reads a missing extra back as -1.
            if( selectPageId!=-1){
                intent.putExtra("selectPageId",selectPageId);
            }
			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The extras must be read before the loader starts, because onCreateLoader uses pageIds.
	 * initViewPager must also run first, so that mAdapter exists when onLoadFinished swaps in the
	 * cursor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(SearchResultActivity.class.getSimpleName());
		setContentView(R.layout.activity_page_detail);

		// The system action bar is hidden; the fake_actionbar view acts in its place and can be
		// slid in and out by taps.
		getActionBar().hide();

		notebookId = getIntent().getLongExtra("notebookId", 0L);
		pageIds = getIntent().getLongArrayExtra("pageIds");
        selectPageId = getIntent().getLongExtra("selectPageId", -1);

		initFakeActionBar();
		initSlidingPanel();
		initViewPager();
		initTagView();

		// Only the pages loader starts here. The tags loader first starts from onPageChanged once
		// pages are loaded.
		getSupportLoaderManager().initLoader(LOADER_FOR_PAGES, null, this);

        ocrUseReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ((action.equals("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change"))) {
					// Leave this screen once the OCR permission is revoked
					if (!PrefHelper.getInstance(SearchResultActivity.this).getOCRUser()) {
                        finish();
					}
				}
			}
		};

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("kr.dravevel.moleskinenote.broadcast.action.pen_ocr_use_change");
        registerReceiver(ocrUseReceiver, intentFilter2);
    }

    /**
     * The ray menu is rebuilt on every resume, so the transcribe item follows the current OCR
     * preference.
     */
    @Override
	protected void onResume() {
		super.onResume();
        initRayMenu();
    }

	/**
	 * Collapses an open ray menu so it is not left expanded when the screen returns.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        if (mRayMenu.isExpanded()) {
            mRayMenu.toggle();
        }
	}

    /**
     * Without a registered pen the icon is the non-registered one. Otherwise it maps the
     * connection status: 5 gives the connected icon, 3 or 4 the disconnected icon, and 1 an
     * animated connecting icon. Any other status leaves the current icon as it is.
     */
    @Override
	public void updateActionBarPenStatusIcon() {
		PenInfo p = NoteStore.Pens.getPenInfo(getContentResolver());
		if (p == null) {
			mPenConnectionMenuView.setImageResource(R.drawable.btn_pen_nonregistered_selector);
		} else {
			int status = ServiceBindingHelper.getConnectionStatus();
			if (status == 5) {
				mPenConnectionMenuView.setImageResource(R.drawable.btn_pen_connect_selector);
			} else if (status == 4 || status == 3) {
				mPenConnectionMenuView.setImageResource(R.drawable.btn_pen_disconnected_selector);
			} else if (status == 1) {
				mPenConnectionMenuView.setImageResource(R.drawable.progress_pen_connecting);

				try {
					// The cast throws if the drawable is not an AnimationDrawable; the exception
					// is caught and printed, and the icon stays static.
					AnimationDrawable draw = (AnimationDrawable) mPenConnectionMenuView.getDrawable();
					draw.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Wires the fake action bar: home acts as back, and the pen icon opens the connection options.
	 */
	private void initFakeActionBar() {
		mFakeActionBar = findViewById(R.id.fake_actionbar);
		findViewById(R.id.actionbar_home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mPenConnectionMenuView = (ImageView) findViewById(R.id.actionbar_pen_connection);
		mPenConnectionMenuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onConnectionOptionSelected();
			}
		});
	}

	/**
	 * Any slide hides the tag bar. A collapse shows it again if allowed, removes the blurred
	 * background from setblurBackground, hides the keyboard, makes the tag input unfocusable and
	 * removes the settings fragment when back stack entries exist.
	 */
	private void initSlidingPanel() {
		mSlidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
		mSlidingPanel.setEnableDragViewTouchEvents(true);

		View dragView = findViewById(R.id.drag_view);
		mSlidingPanel.setDragView(dragView);

		mSlidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				if( mTagBarContainer.getVisibility()!=View.GONE){
					mTagBarContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPanelCollapsed(View panel) {
				setPageTagViewVisible();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mSlidingPanel.setBackground(null);
				}else {
					mSlidingPanel.setBackgroundDrawable(null);
				}

				hideKeyboard();

				EditText tagtext = (EditText) panel.findViewById(R.id.tag_input_form);
				if (tagtext != null) {
					tagtext.setFocusable(false);
				}
				if( getSupportFragmentManager().getBackStackEntryCount()>0){
					getSupportFragmentManager().beginTransaction()
							.remove(getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment")).commitAllowingStateLoss();
				}

			}

			@Override
			public void onPanelExpanded(View panel) {

			}

			@Override
			public void onPanelAnchored(View panel) {

			}

			@Override
			public void onPanelHidden(View panel) {
				setPageTagViewVisible();
			}

		});
	}

	/**
	 * Does nothing when no view has focus, since the window token comes from the focused view.
	 */
	private void hideKeyboard(){
		View v = getCurrentFocus();
		if (v != null)  {
			InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * The adapter starts with no cursor; the pages loader supplies it later. Selecting a page
	 * reloads that page's tags through onPageChanged.
	 */
	private void initViewPager() {
		mAdapter = new PageRenderFragmentAdapter(this, getSupportFragmentManager(), null);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initTagView() {
		mTagBarContainer = findViewById(R.id.tag_bar_container);
		mTagLayout = (LinearLayout) findViewById(R.id.tags_layout);
		findViewById(R.id.taglist_open).setOnClickListener(mOnClickTag);
	}

	/**
	 * Existing items are removed first because this runs on every onResume; otherwise items would
	 * pile up. The transcribe item is added only for OCR users, so the menu holds three or four
	 * items: transcribe, tag, replay, share.
	 */
	private void initRayMenu() {
        mRayMenu = (RayMenu) findViewById(R.id.ray_menu);
        if (mRayMenu != null) {
            mRayMenu.removeAllItemView();
        }

		View transcribe = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
		setRayMenuIcon(transcribe, R.drawable.btn_page_submenu_transcribe, R.string.rvm_transcribe);

		View tag = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
		setRayMenuIcon(tag, R.drawable.btn_page_submenu_tag, R.string.rvm_tag);

		View replay = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
		setRayMenuIcon(replay, R.drawable.btn_page_submenu_replay, R.string.rvm_replay);

		View share = getLayoutInflater().inflate(R.layout.item_page_menu_icon, mRayMenu, false);
		setRayMenuIcon(share, R.drawable.btn_page_submenu_share, R.string.rvm_share);

		if (PrefHelper.getInstance(this).getOCRUser()) {
			mRayMenu.addItem(transcribe, mOnClickTranscribe);
		}
		mRayMenu.addItem(tag, mOnClickTag);
		mRayMenu.addItem(replay, mOnClickReplay);
		mRayMenu.addItem(share, mOnClickShare);
	}

	/**
	 * The icon and title views come from item_page_menu_icon; both ids must exist in that layout.
	 */
	private void setRayMenuIcon(View v, int iconResId, int titleResId) {
		ImageView iconView = (ImageView) v.findViewById(R.id.menu_icon);
		TextView titleView = (TextView) v.findViewById(R.id.menu_title);

		iconView.setImageResource(iconResId);
		titleView.setText(titleResId);
	}

	/**
	 * restartLoader drops any running tags query for the previous page, so the tag bar always
	 * matches the page that was last selected.
	 */
	private void onPageChanged(final int position) {

		long pageId = mAdapter.getItemId(position);

		Bundle args = new Bundle();
		args.putLong("page_id", pageId);
		getSupportLoaderManager().restartLoader(LOADER_FOR_TAGS, args, this);
	}

	/**
	 * The bar is rebuilt from scratch. moveToNext starts from the cursor's current position, which
	 * is before the first row for a newly delivered cursor. Every tag but the last gets a
	 * separator, so tags "a" and "b" show as "a, " then "b".
	 */
	private void initPageTagView() {
		clearTags();
		if (mTagCursor != null) {
			while (mTagCursor.moveToNext()) {
				String tagName = mTagCursor.getString(mTagCursor.getColumnIndexOrThrow("_title"));
				addTagWithSeperator(tagName, !mTagCursor.isLast());
			}
		}
		setPageTagViewVisible();
	}

	/**
	 * The bar is hidden when there are no tags or when the tap toggle has hidden the icons.
	 * Animations run only when the visibility actually changes.
	 */
	private void setPageTagViewVisible() {
		if ((mTagCursor == null || mTagCursor.getCount() == 0) || !mSoftIconShow) {
			if (mTagBarContainer.getVisibility() == View.VISIBLE) {
				mTagBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
				mTagBarContainer.setVisibility(View.GONE);
			}
		} else {
			if (mTagBarContainer.getVisibility() != View.VISIBLE) {
				mTagBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
				mTagBarContainer.setVisibility(View.VISIBLE);
			}
		}
	}



	private void expandPanel() {
		mSlidingPanel.expandPanel();
		setblurBackground();
	}

	/**
	 * The overlay is darkened at once. Then the current page fragment's view is captured, blurred
	 * with radius 5 on a background thread, and set as the panel background. If capture or blur
	 * throws, the result is null and the background stays as it was. onPanelCollapsed clears it.
	 */
	private void setblurBackground(){
		findViewById(R.id.sliding_overay_bg).setBackgroundColor(getResources().getColor(R.color.black_opacity_70));

		Fragment prf = mAdapter.getCurrentFragment();
		if (prf != null) {

			AsyncTask<Fragment, Void, BitmapDrawable> task = new AsyncTask<Fragment, Void, BitmapDrawable>() {
				@Override
				protected BitmapDrawable doInBackground(Fragment... params) {
					Fragment f = params[0];
					BitmapDrawable dr = null;
					try {
						Bitmap bmp = ImageLoaderUtils.getBitmapFromView(f.getView());
						Bitmap blurBmp = ImageLoaderUtils.createBlurBitmap(SearchResultActivity.this, bmp, 5);
						dr = new BitmapDrawable(getResources(), blurBmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return dr;
				}

				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				protected void onPostExecute(BitmapDrawable result) {
					if (result != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mSlidingPanel.setBackground(result);
						}else{
							mSlidingPanel.setBackgroundDrawable(result);
						}
					}
				}
			};

			// On API 11 and later the task goes to the thread pool, so it does not wait behind
			// other AsyncTasks on the serial default executor.
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prf);
			} else {
				task.execute(prf);
			}
		}
	}

	/**
	 * Reads the adapter cursor row at the current pager position, so the pager and cursor must
	 * hold the same rows. The page's _id, notebook_type and page_number go to the replay screen,
	 * with 0L as the last argument.
	 */
	private void startReplay() {
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(mViewPager.getCurrentItem());

        long pageDBId = cursor.getLong(cursor.getColumnIndex("_id"));
		int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_type"));
        int pageNumber = cursor.getInt(cursor.getColumnIndex("page_number"));

        ReplayPageActivity.startReplayPageActivity(this, pageDBId, pageNumber, noteType, 0L);
    }

    /**
     * grantResults[0] equal to 0 is PackageManager.PERMISSION_GRANTED; an empty or null result
     * counts as denied and shows the explanatory toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_EXTERNAL_REPLAY_SEARCH_PERMISSION: {
                if( (grantResults != null) && (grantResults.length > 0) && (grantResults[0] == 0) ) {
                    startReplay();
                } else {
                    CommonUtils.showLongToast(this, R.string.permission_replay_external);
                }
            }
        }
    }

    private void showShareFormatDialog() {
		ShareFormatDialogFragment.showShareFormatDlg(getSupportFragmentManager(), REQ_SHARE_FORMAT);
	}

	/**
	 * Detaches the listeners set up during creation and unregisters the receiver from onCreate.
	 * mRayMenu is cleared and then nulled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mSlidingPanel.setPanelSlideListener(null);
		mSlidingPanel.setDragView(null);
		findViewById(R.id.taglist_open).setOnClickListener(null);

		unregisterReceiver(ocrUseReceiver);

		mViewPager.setOnPageChangeListener(null);

        mRayMenu.clear();
        mRayMenu = null;
	}

	/**
	 * Pages are filtered by pageIds and sorted by page_number ascending, so pager order follows
	 * page numbers. Tags come from a per-page URI that takes its id from args, sorted by title.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CursorLoader loader = null;
		if (id == LOADER_FOR_PAGES) {
			Uri uri = NoteStore.Pages.getContentUri();
			String where = NoteStore.makeWhereInClause("pages._id", pageIds);
			String sort = "page_number ASC";
			loader = new CursorLoader(this, uri, null, where, null, sort);
		} else if (id == LOADER_FOR_TAGS) {
			long pageId = args.getLong("page_id");
			Uri uri = NoteStore.Tags.getContentUriForPage(pageId);
			String sort = "_title ASC";
			loader = new CursorLoader(this, uri, null, null, null, sort);
		}

		return loader;
	}

	/**
	 * For pages, the new cursor goes into the adapter. When it has rows, either the one-time jump
	 * to selectPageId runs or the tags for the current page are reloaded. For tags, the cursor is
	 * stored, the jump may run if still pending, and the tag bar is rebuilt.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LOADER_FOR_PAGES) {
			mAdapter.swapCursor(cursor);

			if (mAdapter.getCount() > 0) {
                // The jump to selectPageId happens only on the first pages load; initPageLoding
                // then stays true, and any later load of a non-empty cursor reloads the tags for
                // the current page.
                if( !initPageLoding && selectPageId!=-1){
                     // The index of selectPageId within pageIds is used directly as the pager
                     // position. When the id is absent, the pager stays where it is, but the jump
                     // still counts as done.
                     long startIndex = -1;
                    for(int x=0; x<pageIds.length;x++){
                        long id =  pageIds[x];
                        if( id == selectPageId){
                            startIndex =  x;
                            break;
                        }
                    }
                    if( startIndex != -1){
                        // Passing false jumps without a smooth scroll. onPageChanged is called
                        // directly because the jump may not fire onPageSelected, for example when
                        // the index is the current one.
                        mViewPager.setCurrentItem((int)startIndex,false);
                        onPageChanged((int)startIndex);
                    }
                    initPageLoding = true;
                }else {
                    // Later page loads, or loads with no requested page, refresh tags for whatever
                    // page is showing.
                    onPageChanged(mViewPager.getCurrentItem());
                }

			}
		} else if (loader.getId() == LOADER_FOR_TAGS) {
			// The stored cursor is read later by setPageTagViewVisible during slides and taps, not
			// only during this rebuild.
			mTagCursor = cursor;

			// Runs the pending jump if tags arrive before it has happened. Tags are not restarted
			// here, since this branch is itself a tags result.
			if( !initPageLoding && selectPageId!=-1){
				long startIndex = -1;
				for(int x=0; x<pageIds.length;x++){
					long id =  pageIds[x];
					if( id == selectPageId){
						startIndex =  x;
						break;
					}
				}
				if( startIndex != -1){
					mViewPager.setCurrentItem((int)startIndex, false);
				}
				initPageLoding = true;
			}

			initPageTagView();
		}
	}

	/**
	 * A pages reset empties the pager; any other reset clears the stored tag cursor and hides the
	 * tag bar.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_FOR_PAGES) {
			mAdapter.swapCursor(null);
		} else {
			mTagCursor = null;
			initPageTagView();
		}
	}

	/**
	 * Back is handled in order. With the panel expanded and back stack entries present, a settings
	 * fragment may consume the press; otherwise the stack is popped and the dark overlay restored.
	 * With no back stack entries, a tag list fragment may consume it; otherwise the panel
	 * collapses. Next, an open ray menu closes. Only then does the activity handle back itself.
	 */
	@Override
	public void onBackPressed() {
		if (mSlidingPanel.isPanelExpanded()) {

			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				if( getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment")!=null) {
					SettingTranscribeFragment stf = (SettingTranscribeFragment) getSupportFragmentManager().findFragmentByTag("SettingTranscribeFragment");
					if (stf.doBackPressed()) {
                        return;
                    }
				}
				getSupportFragmentManager().popBackStack();
				findViewById(R.id.sliding_overay_bg).setBackgroundColor(getResources().getColor(R.color.black_opacity_70));
			}else {

				if( getSupportFragmentManager().findFragmentByTag("PageTagListFragment")!=null) {
					PageTagListFragment ptf = (PageTagListFragment) getSupportFragmentManager().findFragmentByTag("PageTagListFragment");
					if (ptf.doBackPressed()) {
                        return;
                    }
				}
				mSlidingPanel.collapsePanel();
			}
		} else if (mRayMenu.isExpanded()) {
            mRayMenu.toggle();
        } else {
			super.onBackPressed();
		}
	}

	/**
	 * Public entry that always appends the comma separator.
	 */
	public void addTag(String tag) {
		addTagWithSeperator(tag, true);
	}

	/**
	 * Each tag is a single-line TextView at text size 20, width capped at 400 pixels and
	 * ellipsized at the end, added after the existing ones.
	 */
	public void addTagWithSeperator(String tag, boolean seperator) {
		TextView textView = new TextView(this);
		if (seperator) {
			textView.setText(tag + ", ");
		} else {
			textView.setText(tag);
		}
		textView.setTextColor(Color.parseColor("#505050"));
		textView.setTextSize(20);
		textView.setMaxWidth(400);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setSingleLine(true);
		mTagLayout.addView(textView);
	}

	private void clearTags() {
		mTagLayout.removeAllViews();
	}

	/**
	 * Formats 1, 2, 4, 8 and 17 are accepted; any other value throws IllegalArgumentException.
	 * Format 4, while its preference is set, first shows a confirmation whose checkbox can turn
	 * the notice off before the app chooser opens. Format 17 skips the chooser: it records history
	 * and runs the Adobe share task directly. The rest store the format and open the app chooser.
	 */
	@Override
	public void onShareFormatSelected(int reqCode, final int shareFormat) {
		switch (shareFormat){
			case 1:
			case 2:
			case 4:
			case 8:
			case 17:
				if (shareFormat == 4 && PrefHelper.getInstance(this).getShowNoHighLightDialg()) {
					View cbLayout = getLayoutInflater().inflate(R.layout.item_not_show_again, null);
					final CheckBox checkBox = (CheckBox) cbLayout.findViewById(R.id.chk_not_show_again);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.vo_no_highlight_title);
					builder.setMessage(R.string.vo_no_highlight_share);
					builder.setView(cbLayout);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (checkBox.isChecked()) {
								PrefHelper.getInstance(SearchResultActivity.this).setShowNoHighLightDialog(false);
							}
							// The format is saved only when OK is pressed; the dialog cannot be
							// cancelled, so OK is the only way out.
							mShareType = shareFormat;
							ShareDialogFragment.showShareAppsDlg(getSupportFragmentManager(), shareFormat, false, REQ_SHARE_APP);
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				}else if(shareFormat== 17){

					int position = mViewPager.getCurrentItem();
					Cursor c = mAdapter.getCursor();
					// Nothing happens when the pager position has no cursor row.
					if (c.moveToPosition(position)) {
						long pageId = mAdapter.getItemId(position);
						int pageNumber = c.getInt(c.getColumnIndexOrThrow("page_number"));
						// The notebook name is fetched once and cached in the field for later
						// shares.
						if (TextUtils.isEmpty(notebookName)) {
							notebookName = NoteStore.Notebooks.getNotebookName(getContentResolver(), notebookId);
						}

                        Resources rs = getResources();
                        // The history entry records the app name taken from a string resource
                        // rather than from a chosen app.
                        String appName = rs.getString(R.string.set_adobe_cc);

						int activityType = 0;
						Uri uri = NoteStore.History.addPageHistory(this, activityType, notebookName, new int[] { pageNumber }, notebookId, pageId, appName);
						// The share task and the analytics event run only when the history insert
						// returns a URI.
						if (uri != null) {
							ShareAsyncTaskFactory.executeAdobePageShareTask(this, notebookName, pageIds);

							// The label is the activity's simple name plus ";", followed by the
							// connected device when one is connected.
							String eventLabel = "";

							eventLabel += SearchResultActivity.class.getSimpleName() + ";";

							if (ServiceBindingHelper.isDeviceConnected()) {
								eventLabel += ServiceBindingHelper.getConnectedDevice();
							}

							Map<String, String> eventparams = new HashMap<>();
							eventparams.put("Share_Adobe", eventLabel);

							FlurryAgent.logEvent("Share", eventparams);

						}
					}
				} else {
					mShareType = shareFormat;
					ShareDialogFragment.showShareAppsDlg(getSupportFragmentManager(), shareFormat, false, REQ_SHARE_APP);
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown shareFormat: " + shareFormat);
		}
	}

	/**
	 * Records a history entry for the current page under the chosen app's label, with type 1 for
	 * mail apps and 0 otherwise. Only after a successful insert does it start the share task with
	 * mShareType, all pageIds and the app's package name.
	 */
	@Override
	public void onSharedAppSelected(int reqCode, ResolveInfo info) {
		int position = mViewPager.getCurrentItem();
		Cursor c = mAdapter.getCursor();
		if (c.moveToPosition(position)) {
			long pageId = mAdapter.getItemId(position);
			int pageNumber = c.getInt(c.getColumnIndexOrThrow("page_number"));
			if (TextUtils.isEmpty(notebookName)) {
				notebookName = NoteStore.Notebooks.getNotebookName(getContentResolver(), notebookId);
			}

            String appName = info.loadLabel(getPackageManager()).toString();
            int activityType = CommonUtils.isMailApp(appName) ? 1 : 0;
			Uri uri = NoteStore.History.addPageHistory(this, activityType, notebookName, new int[] { pageNumber }, notebookId, pageId, appName);
			if (uri != null) {
				ShareAsyncTaskFactory.executePageShareTask(this, mShareType, notebookName, pageIds, info.activityInfo.packageName);
			}
		}
	}

	/**
	 * Fades the menu in or out only when the requested state differs from its visibility, so
	 * repeated calls do not replay the animation.
	 */
	private void setRayMenuShown(boolean set) {
		boolean current = (mRayMenu.getVisibility() == View.VISIBLE);
		if (set != current) {
			if (set) {
				mRayMenu.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				mRayMenu.setVisibility(View.VISIBLE);
			} else {
				mRayMenu.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				mRayMenu.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same pattern as setRayMenuShown, but it slides the bar in or out from the top.
	 */
	private void setFakeActionBarShown(boolean set) {
		boolean current = (mFakeActionBar.getVisibility() == View.VISIBLE);
		if (set != current) {
			if (set) {
				mFakeActionBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
				mFakeActionBar.setVisibility(View.VISIBLE);
			} else {
				mFakeActionBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
				mFakeActionBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each tap on a page closes an open ray menu and flips mSoftIconShow. The fake action bar, ray
	 * menu and tag bar then follow the new value.
	 */
	@Override
	public void onDrawableViewTap() {
		if (mRayMenu.isExpanded()) {
			mRayMenu.toggle();
		}
		mSoftIconShow = !mSoftIconShow;
		setFakeActionBarShown(mSoftIconShow);
		setRayMenuShown(mSoftIconShow);
		setPageTagViewVisible();
	}

	/**
	 * Builds one PageRenderFragment per cursor row and keeps weak references keyed by page id.
	 * Asking again for a page still referenced elsewhere returns the same fragment, while dropped
	 * fragments can be collected and rebuilt.
	 */
	private class PageRenderFragmentAdapter extends CursorFragmentPagerAdapter {
		LongSparseArray<WeakReference<PageRenderFragment>> mFragments = new LongSparseArray<WeakReference<PageRenderFragment>>();

		public PageRenderFragmentAdapter(Context context, FragmentManager fm, Cursor cursor) {
			super(context, fm, cursor);
		}

		@Override
		public Fragment getItem(Context context, Cursor cursor) {
			int position = cursor.getPosition();
			PageRenderFragment fragment = getFragment(position);
			return fragment;
		}

		/**
		 * Moves the shared cursor to position and reads that row's _id. A new fragment is built
		 * from the row's page number, notebook id and type, and modification date only when no
		 * live cached fragment exists for that id.
		 */
		public PageRenderFragment getFragment(int position) {
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);

			long pageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

			WeakReference<PageRenderFragment> wr = mFragments.get(pageId);
			PageRenderFragment fragment = (wr == null) ? null : wr.get();
			if (fragment == null) {

				int pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("page_number"));
				long notebookId = cursor.getLong(cursor.getColumnIndexOrThrow("notebook_id"));
				int notebookType = cursor.getInt(cursor.getColumnIndexOrThrow("notebook_type"));
				long pageModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
				fragment = PageRenderFragment.newInstance(notebookId, notebookType, pageNumber, pageId, pageModified, false);
				mFragments.put(pageId, new WeakReference<PageRenderFragment>(fragment));
			}
			return fragment;
		}

	}

}
