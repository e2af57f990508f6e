/*
 * Shows the user's activated notebooks as a swipeable, tilted carousel of covers, with an extra
 * "add notebook" page at the end and an info area for the notebook in front. A CursorLoader feeds
 * notebook rows into MyNotebookListAdapter, and page-change callbacks refresh the title, dates,
 * counters and the dot indicator. Three flags (mEditMode, mNoteInfoMode, mNoteTItleEditMode) act
 * as UI modes that block one another, and back presses unwind them in a fixed order. Edit mode
 * lets the user select several notebooks to archive, delete or share as PDF through two dialogs.
 * The sliding panel delegator must be set before the first load finishes, because onLoadFinished
 * and doBackPressed use it.
 */
package kr.dravevel.moleskinenote.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.regex.Pattern;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.ImageCursorAdapter;
import kr.dravevel.moleskinenote.adapter.MyIconPageIndicator;
import kr.dravevel.moleskinenote.adapter.SelectableCursorPagerAdapter;
import kr.dravevel.moleskinenote.ctrl.SharePdfNotebooksAsyncTask;
import kr.dravevel.moleskinenote.dialog.ShareDialogFragment;
import kr.dravevel.moleskinenote.dialog.ShareFormatDialogFragment;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.renderer.util.PageSizeProvider;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.util.UiUtils;
import kr.dravevel.moleskinenote.util.UiUtils.LayoutPreparedListener;
import kr.dravevel.moleskinenote.widget.HorizontalListView;
import kr.dravevel.moleskinenote.widget.NotebookViewPager;
import kr.dravevel.moleskinenote.widget.PagerContainer;
import kr.dravevel.moleskinenote.widget.RoundedImageView;
import kr.dravevel.moleskinenote.widget.SlidingUpPanelLayout;
import kr.dravevel.sdk.util.NLog;

public class PageCarouselFragment extends Fragment implements Constants, LoaderManager.LoaderCallbacks<Cursor>,
        MyLibraryFragment.ISlidingLayoutChild, BaseActivity.OnBackPressedListener, ShareFormatDialogFragment.OnShareFormatSelectedListener,
        ShareDialogFragment.OnShareAppSelectedListener {
    /**
     * Request codes passed to the share-format and share-app dialogs; the callbacks here do not
     * look at them.
     */
    private final static int REQ_SHARE_FORMAT = 100;
    private final static int REQ_SHARE_APP = 101;

	/**
	 * The container owns the pager; its size drives the pager layout, and it reports page changes
	 * to mChangeListener.
	 */
	private PagerContainer mContainer;
	private NotebookViewPager mViewPager;
    private View mTopMenu;
	private MyIconPageIndicator mIndicator;
    private View mIndicatorContainer;
	private ImageView mIndicatorPrev, mIndicatorNext; 
    private View mInfoHeaderContainer;
    private View mInfoFooterContainer;
    private View mInfoDateContainer;
	private TextView mTitleView, mDateModifiedView, mDateRangeView, mSelectCountView;
    private TextView mPageNumView, mTagNumView, mVoiceMemoNumView;

	private EditText mTitleEditView;
	private HorizontalListView mCoverFlow;
    private View mDetailInfoContainer;

	/**
	 * Supplies the cover choices shown in the horizontal list while the info panel is open for a
	 * notebook whose type is not above 0.
	 */
	private ImageCursorAdapter mCoverAdapter;
    /**
     * Holds the last loaded cursor while the sliding panel is not expanded, so it can be shown
     * once the panel expands; it is closed in onDestroy if still open.
     */
    private Cursor mlatestCursor;

	/**
	 * Universal Image Loader options shared by every cover bind in the adapter.
	 */
	private DisplayImageOptions options;
    /**
     * Created in onCreate with no cursor, before any view exists, so init can attach it to the
     * pager right away.
     */
    private MyNotebookListAdapter mNotebookAdapter;

	/**
	 * Edit mode allows multi-selection, info mode shows notebook details, and title-edit mode
	 * shows the rename field; each entry point checks the others before changing the layout.
	 */
	private boolean mEditMode = false, mNoteInfoMode = false, mNoteTItleEditMode = false;
	/**
	 * Stays true until the first non-null cursor is handled, so the jump to the most recently
	 * modified notebook happens only once.
	 */
	private boolean mFirstShow = true;
	/**
	 * Updated by onPageScrollStateChanged; clicks and long clicks are ignored while it is not
	 * idle.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * Set by the activation broadcast and cleared only once the activated notebook is found in a
	 * cursor and brought to the front.
	 */
	private boolean mActivate = false;
	/**
	 * Remembers an activated notebook id that was not found yet, so a later load can try to bring
	 * it to the front again.
	 */
	private long mActivateNotebookId = -1 ;
	/**
	 * True between onLoadFinished and onLoaderReset; the panel-expanded callback shows
	 * mlatestCursor only while it is set.
	 */
	private boolean isLoadFinish = false;
    private MyLibraryFragment.SlidingUpPanelDelegator mSlidingDelegator;
    /**
     * Cover height divided by width, used to size pager pages.
     */
    private static final float NOTEBOOK_COVER_RATIO = 1.35f;
    /**
     * Share of the container width the pager takes in normal mode.
     */
    private static final float VIEW_PAGER_WIDTH_SCALE = 0.85f;
    /**
     * Factor applied to the current pager size when entering edit mode.
     */
    private static final float VIEW_PAGER_ZOOM_SCALE = 0.8f;

	/**
	 * Registers for back presses only when the host is a BaseActivity; any other host throws
	 * ClassCastException, which is logged and ignored.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			BaseActivity ba = (BaseActivity) activity;
			ba.addOnBackPressedListener(this);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up image options, the adapter, the download-state receiver and the loader before the
	 * view exists; the receiver is registered on the activity here and unregistered in onDestroy.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Image loader display options
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.notebooklist_bookcover_empty).showImageForEmptyUri(R.drawable.notebooklist_bookcover_empty)
				.showImageOnFail(R.drawable.notebooklist_bookcover_empty).cacheInMemory(true).cacheOnDisk(false).displayer(new FadeInBitmapDisplayer(100)).build();
        mNotebookAdapter = new MyNotebookListAdapter(getActivity(), null);
        mNotebookAdapter.keepSelectedPosition(true);

        // A download-state broadcast can restart the loader, which refreshes the notebook list.
        IntentFilter downloadFilter = new IntentFilter("kr.dravevel.moleskinenote.broadcast.action.note_download_state");
        getActivity().registerReceiver(mDownloadStateChange, downloadFilter);
        
        // Loader id 0 is the only loader; the download receiver restarts the same id.
        getLoaderManager().initLoader(0, null, this);
    }

	/**
	 * Mirrors onAttach: removes the back-press listener before detaching, ignoring hosts that are
	 * not BaseActivity.
	 */
	@Override
	public void onDetach() {
		try {
			BaseActivity ba = (BaseActivity) getActivity();
			ba.removeOnBackPressedListener(this);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		super.onDetach();
	}

    /**
     * findViewById must run before init, because init wires the adapter, indicator and listeners
     * onto the fields it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_carousel, container, false);
        findViewById(v);
        init();
        return v;
    }

   @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	// Find All View
	private void findViewById(View v) {
        // Looks up every view field and wires the top edit menu; the pager is sized later, once
        // the container has been laid out.
        mInfoHeaderContainer = v.findViewById(R.id.info_header_container);
        mInfoFooterContainer = v.findViewById(R.id.info_footer_container);
        mInfoDateContainer = v.findViewById(R.id.info_date_container);
        mDetailInfoContainer = v.findViewById(R.id.detail_info_container);

        mContainer = (PagerContainer) v.findViewById(R.id.pager_container);
		mViewPager = (NotebookViewPager) v.findViewById(R.id.viewpager);

        mIndicatorContainer = v.findViewById(R.id.indicator_container);
        mIndicator = (MyIconPageIndicator) v.findViewById(R.id.carousel_indicator);
		mIndicatorPrev = (ImageView) v.findViewById(R.id.indi_arrow_prev);
		mIndicatorNext = (ImageView) v.findViewById(R.id.indi_arrow_next);
		mTitleView = (TextView) v.findViewById(R.id.note_title);
		mTitleEditView = (EditText) v.findViewById(R.id.note_title_edit);
		mDateModifiedView = (TextView) v.findViewById(R.id.note_date);
        mDateRangeView = (TextView) v.findViewById(R.id.note_date2);
        mSelectCountView = (TextView) v.findViewById(R.id.select_count);
        mPageNumView = (TextView) v.findViewById(R.id.pagesNum);
        mTagNumView = (TextView) v.findViewById(R.id.tagsNum);
        mVoiceMemoNumView = (TextView) v.findViewById(R.id.voicesNum);
		mCoverFlow = (HorizontalListView) v.findViewById(R.id.coverflowlist);
        mTopMenu = v.findViewById(R.id.top_menu);
        // Share, archive and delete act on the notebooks selected in edit mode.
        mTopMenu.findViewById(R.id.action_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNotes();
            }
        });
        mTopMenu.findViewById(R.id.action_archive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Archive and delete are refused with a toast while the host's mIsVmRun flag is
                // set.
                if (((BaseActivity) getActivity()) != null && ((BaseActivity) getActivity()).mIsVmRun) {
                    CommonUtils.showToast((BaseActivity) getActivity(), R.string.t_voice_cannot_archive);
                    return;
                }
                addRepository();
            }
        });
        mTopMenu.findViewById(R.id.action_del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((BaseActivity) getActivity()) != null && ((BaseActivity) getActivity()).mIsVmRun) {
                    CommonUtils.showToast((BaseActivity) getActivity(), R.string.t_voice_cannot_delete);
                    return;
                }

                deleteNotes();
            }
        });

        // Pager sizing needs the container's real width and height, which are only known after the
        // first layout pass.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the sizing runs once; the old
                        // removal method is used below API 16, where the new one does not exist.
                        if (Build.VERSION.SDK_INT < 16) {
                            mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Passing false lays the pager out at its normal width, not the edit-mode
                        // zoom.
                        setViewPagerZoom(false);
                    }
                }
        );

        // Page changes arrive from the container, not from the pager itself.
        mContainer.setPageChangeListener(mChangeListener);
    }

	// Initialize
	private void init() {
		// Binds the pager, indicator and cover list to their adapters and the title views to their
		// listeners, then sets the title area to its default layout once it has been laid out.
		mViewPager.setAdapter(mNotebookAdapter);
		mViewPager.setCurrentItem(0);

        // With children unclipped and three offscreen pages kept, neighbouring covers stay visible
        // and rotated beside the current one.
        mViewPager.setClipChildren(false);
        mViewPager.setOffscreenPageLimit(3 );
        mIndicator.setViewPager(mViewPager);

        mCoverAdapter = new ImageCursorAdapter(getActivity());
        mCoverFlow.setAdapter(mCoverAdapter);

		// A long press on the title starts renaming; the edit field is single-line, finishes on
		// Done and passes input through filterAlpha.
		mTitleView.setOnLongClickListener(mOnLongClickNoteTitleListener);
		mTitleEditView.setSingleLine();
		mTitleEditView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mTitleEditView.setOnEditorActionListener(mOnEditorActionDoneListener);
		mTitleEditView.setFilters(new InputFilter[] { filterAlpha });
		mCoverFlow.setOnItemClickListener(mOnItemClickNoteCoverListener);
		// Starts the fake drag that applies the page transformer once the adapter has items.
		fakeDragViewPager();

		// Waiting for layout makes setDefaultLayout act on measured views.
		UiUtils.waitForLayoutPrepared(mTitleView, new LayoutPreparedListener() {
			@Override
			public void onLayoutPrepared(View preparedView) {
				setNoteTitleEditMode(false);
			}
		});
	}

    /**
     * Sizes the pager from the container. Example with a 1000x1000 container and widthScale 0.85:
     * width 850 gives height 1147, which is taller than 1000, so the height is clamped to 1000 and
     * the width becomes 740.
     */
    private void initViewPagerLayout(float widthScale) {
        int containerWidth = mContainer.getWidth();
        int containerHeight = mContainer.getHeight();

        int pagerWidth = (int) (containerWidth * widthScale  );
        int pagerHeight = (int) (pagerWidth * NOTEBOOK_COVER_RATIO);

        //When the noteBook's height is larger than container's height, switch Height as criterion
        if (pagerHeight > containerHeight) {
            pagerHeight = containerHeight;
            pagerWidth = (int) (pagerHeight * (1 / NOTEBOOK_COVER_RATIO));
        }

        ViewPager vp = mContainer.getViewPager();
        ViewGroup.LayoutParams lp = vp.getLayoutParams();
        lp.width = pagerWidth;
        lp.height = pagerHeight;
        // A negative page margin of 10% of the container width makes neighbouring covers overlap;
        // for a 1000 px container the margin is -100.
        int margin = (int) (containerWidth * (0.10f));
        vp.setPageMargin(- margin);
        setPagerTransformer();
        mContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    //deal with viewPagerScale in edit mode
    private void scaleViewPager(float scale) {
        // Scales from the current size, so it is only called from setViewPagerZoom(true). Leaving
        // edit mode calls initViewPagerLayout, which recomputes from the container, so the zoom
        // does not compound. Example: 850x1147 at 0.8 becomes 680x917.
        ViewPager vp = mContainer.getViewPager();
        int currWidth = vp.getWidth();
        int curHeight = vp.getHeight();

        ViewGroup.LayoutParams lp = vp.getLayoutParams();
        lp.width = (int) (currWidth * scale);
        lp.height = (int) (curHeight * scale);
        // In edit mode the margin turns positive (+10% of the container width), so zoomed covers
        // are spaced apart rather than overlapping.
        int margin = (int) (mContainer.getWidth() * (0.10f));
        vp.setPageMargin(margin);
        setPagerTransformer();
    }

	// Cover image picked from the gallery
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 20, started by the cover list's first item, is handled here.
		switch (requestCode) {
        case 20:
            if (resultCode == Activity.RESULT_OK) {
            	Uri selectedImage = data.getData();
            	if ( selectedImage != null )
            	{
            		Log.d("cover", "selected uri: " + selectedImage.toString());
            		
            		String[] filePathColumn = { MediaStore.Images.Media.DATA };
            		// Turns the picked content URI into a file path through the MediaStore DATA
            		// column; the path is stored as the cover of the notebook currently in front.
            		Cursor cursor = getActivity().getContentResolver().query( selectedImage, filePathColumn, null, null, null );
            		if (cursor != null && cursor.moveToFirst()) {
            			String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            			cursor.close();
            		
            			if (filePath != null && !filePath.isEmpty()) {
                            Log.d("cover", "selected image: " + filePath);

                            // The notebook is taken from the pager's current item when the result
                            // arrives, not from when the picker was opened.
                            long notebookId = mNotebookAdapter.getItemId(mViewPager.getCurrentItem());
                            NoteStore.Notebooks.updateNotebookCover(getActivity().getContentResolver(), notebookId, filePath);
                        }
                        else {
                            CommonUtils.showToast(getActivity(), R.string.gd_fail_coverimage_msg);
                        }
                    }
            	}
               
            }
            break;
		}
    }
	
	/**
	 * Edit mode shows flat, untransformed pages; otherwise the tilt transformer is set again and a
	 * fake drag applies it to the current positions.
	 */
	private void setPagerTransformer(){
		if (mEditMode) {
            mViewPager.setPageTransformer(false, null);
        } else {
            mViewPager.setPageTransformer( false, mPageTransformer );
            fakeDragViewPager();
        }
	}
	
	 /**
	  * Tilts and drops pages by how far they sit from the centre. Example: position 1 gives 15
	  * degrees and a drop of 20% of the page height; position -0.5 gives -7.5 degrees and 10%.
	  */
	 ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setRotation( 15f * position );
				page.setTranslationY( page.getHeight() * 0.2f * Math.abs( position ) );
			}
	    };
	
	    /**
	     * Posting to the handler defers the drag until after the current layout or data change. A
	     * zero-pixel fake drag makes ViewPager recompute its scroll, which runs the page
	     * transformer on the current pages without moving them.
	     */
	    private void fakeDragViewPager() {
	        final int offsetPixels = 0;

	        final Handler handler = new Handler();
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    // A fake drag is only tried with an attached adapter and at least one
	                    // item; any exception is logged, and the pager is invalidated in every
	                    // case.
	                    if (mViewPager.getAdapter() != null) {
	                        if (mNotebookAdapter.getCount() > 0) {
	                            if (mViewPager.beginFakeDrag()) {
	                                mViewPager.fakeDragBy(offsetPixels);
	                                mViewPager.endFakeDrag();
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                mViewPager.invalidate();
	            }
	        });
	    }
	
	// Note Info View
	private void setNoteInfoViewShow(boolean show) {
		// Ignored while renaming. Showing switches to the info layout; hiding goes back to the
		// default layout. Swiping is disabled while info is shown, so the details always match the
		// notebook in front.
		if (!mNoteTItleEditMode) {
			if (show) {
                setNoteInfoLayout();
			}
			else {
				setDefaultLayout();
			}
			mNoteInfoMode = show;
			mViewPager.setSwipeEnable(!show);
		}
	}
	private boolean isNoteInfoViewShown() { return mNoteInfoMode; }
	
	/**
	 * Hides the soft keyboard after the title has been laid out, so returning to the screen does
	 * not leave it open from an earlier rename.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UiUtils.waitForLayoutPrepared(mTitleView, new LayoutPreparedListener() {
			@Override
			public void onLayoutPrepared(View preparedView) {
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mTitleEditView.getWindowToken(), 0);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Removes listeners, closes the held cursor if still open, clears the container and
	 * unregisters the receiver from onCreate; mContainer is null afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTitleView.setOnLongClickListener(null);
		mCoverFlow.setOnItemClickListener(null);
		mTitleEditView.setOnEditorActionListener(null);
		if (mlatestCursor != null && !mlatestCursor.isClosed()) {
			mlatestCursor.close();
		}
        mContainer.clear();
        mContainer = null;
        getActivity().unregisterReceiver(mDownloadStateChange);
	}

    /**
     * Restarts loader 0 when the download-state extra equals 3; other states are ignored.
     */
    private BroadcastReceiver mDownloadStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("kr.dravevel.moleskinenote.broadcast.action.note_download_state")) {
                int state = intent.getIntExtra("kr.dravevel.moleskinenote.broadcast.extra.download_state", -1);
                if (state == 3) {
                    getLoaderManager().restartLoader(0, null, PageCarouselFragment.this);
                }
            }
        }
    };

	// TItle EditText Type Limit
	protected InputFilter filterAlpha = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String checkstr = "";
			Pattern pattern = Pattern.compile(checkstr);

			char[] strarr = source.toString().toCharArray();
			String card = "";
			for (int i = 0; i < strarr.length; i++) {
				card = String.valueOf(strarr[i]);
				boolean ck = pattern.matcher(card).matches();
				if (ck) {
					return "";
				}
			}
			return null;
		}
	};

	// Listener
	private OnLongClickListener mOnLongClickNotebookListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A long press on a notebook enters edit mode (or leaves it), unless the pager is
			// scrolling or info or rename is active. On entering, the notebook in front is
			// selected at once, and notifyDataSetChanged rebuilds the pages, which drops the add
			// page.
			if ( !isScrolling() && !mNoteInfoMode && !mNoteTItleEditMode) {
				toggleEditMode();
                if (mEditMode) {
                    mNotebookAdapter.toggleSelection(mViewPager.getCurrentItem());
                    mNotebookAdapter.notifyDataSetChanged();

                    updateSelectedCount();
                }

                return true;
			}
			return false;
		}
	};

	/**
	 * Attached to the add button on the extra last page.
	 */
	private OnClickListener mOnClickNotebookAddListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			addDigitalNote();
		}
	};

	/**
	 * Toggles the info view from a notebook's info button; it does nothing in edit mode.
	 */
	private OnClickListener mOnClickNoteInfoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mEditMode){
				setNoteInfoViewShow(!isNoteInfoViewShown());
			}
		}
	};
	
	/**
	 * Opens the download screen from the download button shown on unknown covers.
	 */
	private OnClickListener mOnClickNoteDownloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NoteDownloadActivity.startNoteDownloadActivity(getActivity(), 0);
		}
	};

	/**
	 * Only the note_title view starts renaming; returning false leaves the long press unconsumed.
	 */
	View.OnLongClickListener mOnLongClickNoteTitleListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.note_title:
				setNoteTitleEditMode(true);
				break;
			}
			return false;
		}
	};

	OnEditorActionListener mOnEditorActionDoneListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Either the IME Done action or an Enter key submits the rename; updateNotebookName's
			// result, always true, consumes the event.
			if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				return updateNotebookName();
			}
			return false;
		}
	};
	
	/**
	 * Landing on the add page outside edit mode hides the info areas; any other page fills them
	 * from its row. The indicator is updated in both cases.
	 */
	private PagerContainer.OnPageChangeListener mChangeListener = new PagerContainer.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Notify the indicator changed.
            if (!mEditMode && mNotebookAdapter.isLastItem(position)) {
                // The add page has no row, so there is nothing to show.
                hideInfoLayout();
            }
            else {
                updateNoteInfo(position);
            }
            IndicatorHandling(position);

		}

		// The last scroll state reported, read by isScrolling.
		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
		}
	};
	private boolean isScrolling(){
		return mScrollState != ViewPager.SCROLL_STATE_IDLE;
	}

	/**
	 * Item 0 opens the gallery picker with request code 20; item n sets the cover index n-1 on the
	 * notebook in front (item 3 stores "2"). The info view is closed after either choice.
	 */
	private OnItemClickListener mOnItemClickNoteCoverListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("cover", position+"");
			if (position == 0) { // Select local image.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 20);
			} else if (position != 0) {
				// Reads the row of the notebook in front; a null cursor aborts before the info
				// view is closed.
				Cursor cursor = (Cursor) mNotebookAdapter.getItem(mViewPager.getCurrentItem());
				if (cursor == null)
					return;
				int note_id = cursor.getInt(cursor.getColumnIndex(NoteStore.Notebooks._ID));

				NoteStore.Notebooks.Digital.changeCover(getActivity().getContentResolver(), note_id, String.valueOf(position - 1));
				}
			setNoteInfoViewShow(false);
		}
	};
	
	/**
	 * Runs once, on the first non-null cursor, even an empty one. Finds the row with the largest
	 * date_modified; the strict comparison keeps the earliest of equal values. Example: values 5,
	 * 9, 9 select index 1.
	 */
	private void moveToLastModifiedNotebookIfFirstShow(Cursor c){
		if (mFirstShow && c != null){
			int cnt = c.getCount();
            if (cnt > 0) {
                // Any modified value of at least 0 beats the -1 start; if none does, the last row
                // stays selected.
                long lastModified = -1;
				int lastModifiedIndex = cnt - 1;
				
				for (int i = 0; i < cnt; i++) {
					c.moveToPosition(i);
					long modified = c.getLong(c.getColumnIndexOrThrow("date_modified"));
					if (lastModified < modified){
						lastModifiedIndex = i;
						lastModified = modified;
					}
				}

                // No smooth scroll, so the user does not see the carousel travel on first show.
                mViewPager.setCurrentItem(lastModifiedIndex, false);
			}
			mFirstShow = false;
		}
	}

	/**
	 * Brings a just-activated notebook to the front after first show, only while mActivate is set.
	 * Info view or rename is closed first so the jump lands in the default layout.
	 */
	private void moveToActivateNotebook(Cursor c, long activateNotebookId){
		if (!mFirstShow && c != null && mActivate){
	        if (isNoteInfoViewShown())
	        	setNoteInfoViewShow(false);
	        else if (mNoteTItleEditMode)
	        	setNoteTitleEditMode(false);
			int cnt = c.getCount();

			if (cnt > 0) {
				for (int i = 0; i < cnt; i++) {
					c.moveToPosition(i);
					long noteId = c.getLong(c.getColumnIndexOrThrow(NoteStore.Notebooks._ID));
					// On a match the request is finished: the flag is cleared and the pager jumps
					// without animation.
					if (noteId == activateNotebookId){
						mActivate = false;
						mViewPager.setCurrentItem(i, false); 
						return;
					}
				}
				// With no match the id is remembered and mActivate stays true, so the next load,
				// which passes mActivateNotebookId, tries again. An empty cursor stores nothing.
				mActivateNotebookId = activateNotebookId;
			}
		}
	}
	
	
	// Loader
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every column of notebooks whose seal_activated is 1, in the provider's default
        // order.
        Uri uri = NoteStore.Notebooks.getContentUri();
        String selection = "seal_activated=1";

        return new CursorLoader(getActivity(), uri, null, selection, null, null);
    }
    
	/**
	 * Results are shown only while the sliding panel is expanded. Otherwise they are parked in
	 * mlatestCursor and applied by the panel listener installed here, which is replaced on every
	 * load.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // The panel listener disables sliding whenever the panel settles collapsed or expanded.
        mSlidingDelegator.getSlidingUpPanel().setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                mSlidingDelegator.getSlidingUpPanel().setSlidingEnabled(false);
            }

            @Override
            public void onPanelExpanded(View panel) {
                // Applies the parked cursor in the same order as an immediate load: swap data,
                // refresh dots, first-show jump, activation jump, info and indicator, then the
                // transformer.
                if (isLoadFinish && mlatestCursor != null && !mlatestCursor.isClosed()) {
                    mNotebookAdapter.swapCursor(mlatestCursor);
                    mIndicator.notifyDataSetChanged();
                    moveToLastModifiedNotebookIfFirstShow(mlatestCursor);
                    moveToActivateNotebook(mlatestCursor, mActivateNotebookId);
                    setFirstCoverView();
                    setPagerTransformer();
                }
                mSlidingDelegator.getSlidingUpPanel().setSlidingEnabled(false);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
        // A new load also resets the info flag, since swapping data rebuilds the pages under it.
        isLoadFinish = true;
        mNoteInfoMode = false;
        // The order matters: the adapter must hold the new cursor before the jumps, and the pager
        // position must be final before setFirstCoverView reads it.
        if (mSlidingDelegator.getSlidingUpPanel().isPanelExpanded()) {
            mNotebookAdapter.swapCursor(data);
            mIndicator.notifyDataSetChanged();
            moveToLastModifiedNotebookIfFirstShow(data);
            moveToActivateNotebook(data, mActivateNotebookId);
            setFirstCoverView();
            setPagerTransformer();
        } else {
            // Kept until the panel expands.
            mlatestCursor = data;

        }
	}

	/**
	 * The adapter drops the cursor, and the panel-expanded path stops applying mlatestCursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mNotebookAdapter.swapCursor(null); 
		isLoadFinish = false;
	}
	
    // ***************************************
    // Cursor Adapter for viewPager
    // ***************************************

	private class MyNotebookListAdapter extends SelectableCursorPagerAdapter implements IconPagerAdapter {
        /**
         * Pager adapter over notebook rows with selection support. Outside edit mode it adds one
         * extra last page for adding a notebook, so with 3 notebooks the count is 4 and position 3
         * is the add page.
         */
        public MyNotebookListAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
        }

        private View mCurrentView;

        /**
         * Tracks the view of the primary (front) page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (View)object;
        }

        public View getCurrentView() {
            return mCurrentView;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.indi_carousel;
        }

        /**
         * Returns -1 when the position has no row, such as the add page.
         */
        public int getNoteType(int position) {
            Cursor c = getCursor();
            return c.moveToPosition(position) ? c.getInt(c.getColumnIndexOrThrow("_type")) : -1;
        }

        /**
         * Reads mEditMode on every call, so toggling the mode changes the page count; callers
         * follow with notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return mEditMode ? super.getCount() : super.getCount() + 1;
        }

        /**
         * Outside edit mode this is the add page; in edit mode it is the last real notebook.
         */
        public boolean isLastItem(int position) {
            return getCount() - 1 == position;
        }

        /**
         * The add page is inflated and added to the container here, because it has no cursor row
         * for the parent adapter to bind.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            if (!mEditMode && isLastItem(position)) {
                View notebookAddView = LayoutInflater.from(mContext).inflate(R.layout.item_notebook_add, container, false);
                notebookAddView.findViewById(R.id.btn_note_add).setOnClickListener(mOnClickNotebookAddListener);

                ImageView noteAddCover = (ImageView) notebookAddView.findViewById(R.id.note_cover_add);
                String imageUri = "drawable://2130837694";
                ImageLoaderUtils.displayImage(ImageLoader.getInstance(), imageUri, noteAddCover);
                v = notebookAddView;
                container.addView(v);
            }
            else {
                v = (View) super.instantiateItem(container, position);
            }

            return v;
        }

        /**
         * Inflates a notebook page and wires its info, download and activation buttons. The id and
         * type are captured from the row at creation time.
         */
        @Override
		public View newView(Context context, Cursor cursor, ViewGroup parent, int position) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_notebook, parent, false);
            final long notebookId = cursor.getLong(cursor.getColumnIndexOrThrow(NoteStore.Notebooks._ID));
            final int notebookType = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));

            final ImageButton noteActivateButton = (ImageButton) v.findViewById(R.id.btn_note_activate);
            final ImageView noteActivateImage = (ImageView) v.findViewById(R.id.note_activate_selected);
			v.findViewById(R.id.btn_note_info).setOnClickListener(mOnClickNoteInfoListener);
			v.findViewById(R.id.btn_note_download).setOnClickListener(mOnClickNoteDownloadListener);
			// Shows the selected state at once and asks for confirmation. Confirming activates the
			// notebook and closes info; Cancel or dismissing the dialog restores the button.
			noteActivateButton.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	// Activation is ignored while renaming.
			    	if (mNoteTItleEditMode){return;}
                    noteActivateButton.setVisibility(View.GONE);
                    noteActivateImage.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.nb_note_activation_message);
                    builder.setTitle(R.string.nb_note_activation_title);
                    builder.setPositiveButton(R.string.nb_note_activation_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	NoteStore.Notebooks.activateNotebook(getActivity(), notebookType, notebookId);
                            setNoteInfoViewShow(false);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            noteActivateButton.setVisibility(View.VISIBLE);
                            noteActivateImage.setVisibility(View.GONE);
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            noteActivateButton.setVisibility(View.VISIBLE);
                            noteActivateImage.setVisibility(View.GONE);
                        }
                    });
                    builder.create().show();
			    }
			});
			
			// The long press toggles edit mode through mOnLongClickNotebookListener.
			v.setOnLongClickListener(mOnLongClickNotebookListener);
			return v;
		}

		/**
		 * Picks the cover view and shadow by note direction, sets the dimming, and shows a
		 * checkbox or the info and download buttons, then installs a click handler for the page's
		 * position.
		 */
		@Override
		public void bindView(View convertView, Context context, Cursor cursor, final int position) {
            final View v = convertView;
            final int itemPos = position;
			final int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
			final String cover = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
            String coverUri = NoteStore.Notebooks.getNoteCoverPath(context, noteType, cover);
            // A cover is treated as unknown only when the resolved path equals that fixed drawable
            // URI and the type is not 0; such pages show the download button and text instead of
            // info.
            boolean isUnknown = coverUri.equals("drawable://2130837740") && noteType != 0? true : false;

			FrameLayout coverShadow = (FrameLayout) v.findViewById(R.id.note_cover_background);
			RoundedImageView coverView = (RoundedImageView) v.findViewById(R.id.note_cover);
            ImageView coverView_vertical = (ImageView) v.findViewById(R.id.note_cover_vertical);
			ImageButton noteInfoButton = (ImageButton) v.findViewById(R.id.btn_note_info);
			ImageButton noteDownButton= (ImageButton) v.findViewById(R.id.btn_note_download);
            TextView noteDownloadText = (TextView) v.findViewById(R.id.text_download_desc);
			if (isUnknown){
				noteInfoButton.setVisibility(View.GONE);
				noteDownButton.setVisibility(View.VISIBLE);
                noteDownloadText.setVisibility(View.VISIBLE);
			}
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.chk);
			
			// Direction 1 uses the rounded cover view. Any other direction uses the vertical view,
			// with its own shadow for 3 and the vertical shadow otherwise. Unknown covers are
			// forced to 1.
			int noteDirection = NoteStore.Notebooks.getNoteDirection(noteType);
            noteDirection = isUnknown ? 1 : noteDirection;
			if (noteDirection == 1){
				ImageLoaderUtils.displayImage(ImageLoader.getInstance(), coverUri, coverView, options);
			}
			else{
				if (noteDirection == 3){
					coverShadow.setBackgroundResource(R.drawable.mbookcover_shadow);
				}
				else
					coverShadow.setBackgroundResource(R.drawable.book_cover_shadow_vertical);
				coverView.setVisibility(View.GONE);
				coverView_vertical.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImage(ImageLoader.getInstance(), coverUri, coverView_vertical, options);
			}
			
			// Read for dimming below: outside edit mode, a row whose seal_activated is not 1 and
			// whose type is not 0 is drawn at 60% opacity.
			int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("seal_activated"));
			// In edit mode every cover is fully opaque, the action buttons are hidden, and the
			// checkbox reflects the stored selection for this position.
			if (mEditMode){
				if (noteDirection == 1){
					coverView.setAlpha(1);
				}
				else{
					coverView_vertical.setAlpha(1);
				}
				noteInfoButton.setVisibility(View.GONE);
				noteDownButton.setVisibility(View.GONE);
				checkBox.setVisibility(View.VISIBLE);

                boolean checked = isSelectedItem(position);
                checkBox.setChecked(checked);
				// Download text is 15sp in edit mode and 20sp otherwise, matching the zoomed-out
				// pages.
				noteDownloadText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			}
			else{
				noteDownloadText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				if (isActive != 1 && noteType != 0){
					if (noteDirection == 1){
						coverView.setAlpha((float) 0.6);
					}
					else{
						coverView_vertical.setAlpha((float) 0.6);
					
				}
				}
				else if (noteDirection == 1){
					coverView.setAlpha(1);
				}
				else{
					coverView_vertical.setAlpha(1);
				}
				
				if (isUnknown){
					noteInfoButton.setVisibility(View.GONE);
					noteDownButton.setVisibility(View.VISIBLE);
				}
				else{
					noteInfoButton.setVisibility(View.VISIBLE);
					noteDownButton.setVisibility(View.GONE);				
				}
				checkBox.setVisibility(View.GONE);
			}

            // The click handler uses the position captured at bind time, for both selection and
            // opening.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap toggles the selection and syncs the checkbox;
                    // updateSelectedCount leaves edit mode when nothing remains selected.
                    if (mEditMode) {
                        mNotebookAdapter.toggleSelection(itemPos);

                        CheckBox chk = (CheckBox) v.findViewById(R.id.chk);
                        chk.setChecked(mNotebookAdapter.isSelectedItem(itemPos));

                        updateSelectedCount();
                    } else {
                        // Outside edit mode a tap opens the notebook's page list, unless the pager
                        // is scrolling or info or rename is active. A notebook with 0 pages shows
                        // a dialog instead.
                        if (!isScrolling() && !mNoteInfoMode && !mNoteTItleEditMode) {

                            Cursor c = (Cursor) mNotebookAdapter.getItem(itemPos);
                            int pageCnt = c.getInt(c.getColumnIndexOrThrow("page_count"));
                            if (pageCnt == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(R.string.d_no_pages);
                                builder.setTitle(R.string.d_no_pages_title);
                                builder.setPositiveButton(R.string.ok, null);
                                builder.create().show();
                            } else {
                                long notebookId = c.getLong(c.getColumnIndexOrThrow(NoteStore.Notebooks._ID));
                                int noteType = c.getInt(c.getColumnIndexOrThrow("_type"));
                                String noteCover = c.getString(c.getColumnIndexOrThrow("cover"));
                                String noteName = c.getString(c.getColumnIndexOrThrow("_name"));
                                PageListActivity.startPageListActivity(getActivity(), notebookId, noteType, noteName, noteCover);
                            }
                        }
                    }
                }
            });
		}

        /**
         * POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged, so mode
         * changes redraw checkboxes and add or remove the add page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
    
    /**
     * Outside edit mode, on the add page, the info areas are hidden; otherwise all three are
     * shown. The rest resets to title, modified date and indicator, and hides the selection count,
     * edit field, cover list and details.
     */
    private void setDefaultLayout(){
		if (!mEditMode && mNotebookAdapter != null && mViewPager != null
                && mNotebookAdapter.isLastItem(mViewPager.getCurrentItem())) {
            NLog.d("setDefaultLayout : lastView. Hide all " + " mViewPager.getCurrentItem()" + mViewPager.getCurrentItem() + "mNotebookAdapter.isLastItem" + mNotebookAdapter.isLastItem(mViewPager.getCurrentItem()));
            hideInfoLayout();
        }
        else {
            NLog.d("setDefaultLayout : show ");
            mInfoHeaderContainer.setVisibility(View.VISIBLE);
            mInfoFooterContainer.setVisibility(View.VISIBLE);
            mInfoDateContainer.setVisibility(View.VISIBLE);
        }

        mSelectCountView.setVisibility(View.GONE);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleEditView.setVisibility(View.INVISIBLE);
		mCoverFlow.setVisibility(View.INVISIBLE);
        mDateModifiedView.setVisibility(View.VISIBLE);
        mDateRangeView.setVisibility(View.GONE);
        mIndicatorContainer.setVisibility(View.VISIBLE);
        mDetailInfoContainer.setVisibility(View.GONE);
	}
	/**
	 * Swaps the title for its edit field and hides the selection count and cover list; the other
	 * info views keep their state.
	 */
	private void setTItleEditLayout(){
        mSelectCountView.setVisibility(View.GONE);
		mTitleView.setVisibility(View.INVISIBLE);
		mTitleEditView.setVisibility(View.VISIBLE);
		mCoverFlow.setVisibility(View.INVISIBLE);
	}
	/**
	 * Type above 0 keeps the title visible. Type 0 or -1 hides both title views and shows the
	 * cover list, so the cover can be changed. In all cases it shows the date range and details
	 * instead of the modified date and indicator.
	 */
	private void setNoteInfoLayout(){
        mSelectCountView.setVisibility(View.GONE);
		int noteType = mNotebookAdapter.getNoteType(mViewPager.getCurrentItem());
		if (noteType > 0){
			mTitleView.setVisibility(View.VISIBLE);
			mTitleEditView.setVisibility(View.INVISIBLE);
			mCoverFlow.setVisibility(View.INVISIBLE);
		}
		else{
			mTitleView.setVisibility(View.GONE);
			mTitleEditView.setVisibility(View.GONE);
			mCoverFlow.setVisibility(View.VISIBLE);
		}
        mDateModifiedView.setVisibility(View.GONE);
		mDateRangeView.setVisibility(View.VISIBLE);
        mIndicatorContainer.setVisibility(View.GONE);
        mDetailInfoContainer.setVisibility(View.VISIBLE);
	}
	/**
	 * Starts from the default layout, adds the selection count, and hides any open keyboard.
	 */
	private void setEditModeLayout(){
        setDefaultLayout();
        mSelectCountView.setVisibility(View.VISIBLE);
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mTitleEditView.getWindowToken(), 0);
	}
    /**
     * Hides only the three info containers; the other views keep their visibility.
     */
    private void hideInfoLayout() {
        mInfoHeaderContainer.setVisibility(View.GONE);
        mInfoFooterContainer.setVisibility(View.GONE);
        mInfoDateContainer.setVisibility(View.GONE);
    }

	/**
	 * Always returns true, so the editor event is consumed in every case.
	 */
	private boolean updateNotebookName() {
		String name = mTitleEditView.getText().toString();
		// An empty name shows a toast and leaves the field open.
		if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast(getActivity(), R.string.gd_edit_emptyname);
		} else {
			String prevName = mTitleView.getText().toString();
			// An unchanged name just closes the field, with no database access.
			if(prevName.equals(name)) {
				NLog.d("[updateNotebookName] notebook name is not changed");
				setNoteTitleEditMode(false);
			}
			else {
				Cursor cursor = (Cursor) mNotebookAdapter.getItem(mViewPager.getCurrentItem());
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(NoteStore.Notebooks._ID));
				// A name another notebook already uses is refused with a toast, keeping the field
				// open; otherwise the notebook in front is renamed and the title updated.
				if( NoteStore.Notebooks.isNotebookNameExists(getActivity().getContentResolver(), name) ) {
					CommonUtils.showToast(getActivity(), getString(R.string.gd_edit_samename, name));
				}
				else {
					NoteStore.Notebooks.updateNotebookName(getActivity().getContentResolver(), id, name);
					mTitleView.setText(name);
					setNoteTitleEditMode(false);
				}
			}
		}

		return true;
	}

	/**
	 * Shows dots in groups of 10, with arrows when more groups exist. Counts below 11 hide both
	 * arrows. Example with count 25: position 22 is in the last group (25-22=3 and both /10 give
	 * 2), so 5 dots and only the previous arrow; position 5 gives 10 dots and only the next arrow;
	 * position 15 gives 10 dots and both arrows.
	 */
	private void IndicatorHandling(int position) {
        mIndicator.setCurrentItem(position);
        int count = mNotebookAdapter.getCount();
        if (count < 11) {
            mIndicatorPrev.setVisibility(View.INVISIBLE);
            mIndicatorNext.setVisibility(View.INVISIBLE);
        } else {
            if(count - position <= 10 && count/10 == position/10) {
                // The last group shows the remainder of dots, count % 10.
                int num = count%10;
                if(num == 0) {
                    num = 10 ;
                }
                mIndicator.setIndicatorsWithCount(num);
                mIndicatorPrev.setVisibility(View.VISIBLE);
                mIndicatorNext.setVisibility(View.INVISIBLE);
            } else if( position < 10 ) {
                mIndicator.setIndicatorsWithCount(10);
                mIndicatorPrev.setVisibility(View.INVISIBLE);
                mIndicatorNext.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setIndicatorsWithCount(10);
                mIndicatorPrev.setVisibility(View.VISIBLE);
                mIndicatorNext.setVisibility(View.VISIBLE);
            }
        }
	}

	/**
	 * Outside edit mode the layout is reset first. For a real row it fills the title, the modified
	 * date, the created~modified range, and the page, tag and voice-memo counts; voice memos are
	 * counted by a separate query for the notebook id.
	 */
	private void updateNoteInfo(int position) {
		if (!mEditMode){
			setDefaultLayout();
		}

		if (!mEditMode && mNotebookAdapter.isLastItem(position)) {
            hideInfoLayout();
        }
        else {
            // The row is read from the adapter cursor, so this must not run for the add page; the
            // check above prevents that outside edit mode.
            Cursor c = (Cursor) mNotebookAdapter.getItem(position);
            final long notebookId = c.getLong(c.getColumnIndexOrThrow(NoteStore.Notebooks._ID));
            final String notebookName = c.getString(c.getColumnIndexOrThrow("_name"));
            final long createDateTs = c.getLong(c.getColumnIndexOrThrow("date_created"));
            final long modifiedDateTs = c.getLong(c.getColumnIndexOrThrow("date_modified"));
            final int pageNum = c.getInt(c.getColumnIndexOrThrow("page_count"));
            final int type = c.getInt(c.getColumnIndexOrThrow("_type"));
            final int totalPageNum = PageSizeProvider.getInstance().getTotalPages(type);
            final int tagNum = c.getInt(c.getColumnIndexOrThrow("tag_count"));
            final int vmNum = NoteStore.VoiceMemos.getVoiceMemoFileCount(getActivity().getContentResolver(), notebookId);

            String cDateForm = CommonUtils.timestampToDefaultDateFormat(createDateTs);
            String mDateForm = CommonUtils.timestampToDefaultDateFormat(modifiedDateTs);
            mTitleView.setText(notebookName);
            mDateModifiedView.setText(mDateForm);
            mDateRangeView.setText(cDateForm + "~" + mDateForm);
            // A total of 0 shows the page count alone; otherwise both are shown, e.g. 12 of 200 as
            // "12/200".
            if (totalPageNum == 0) {
                mPageNumView.setText(pageNum + "");
            } else {
                mPageNumView.setText(pageNum + "/" + totalPageNum);
            }
            mTagNumView.setText(tagNum + "");
            mVoiceMemoNumView.setText(vmNum + "");
        }
	}

	/**
	 * Refreshes info and indicator for the page currently in front, after data has been swapped.
	 */
	private void setFirstCoverView() {
       int position = mViewPager.getCurrentItem();
       updateNoteInfo(position);
       IndicatorHandling(position);
	}
	
	/**
	 * The edit menu and the activity's action bar swap places: showing the menu slides it in and
	 * hides the action bar, and hiding reverses both.
	 */
	private void setTopMenuBarShown(boolean show) {
		if (show) {
			mTopMenu.startAnimation( AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top ) );
			mTopMenu.setVisibility(View.VISIBLE );
			getActivity().getActionBar().hide();
		} else {
			mTopMenu.startAnimation( AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top ) );
			mTopMenu.setVisibility(View.GONE );
			getActivity().getActionBar().show();
		}
	}
	
	// MENU

    private void addRepository() {
        // Positions are adapter positions; in edit mode there is no add page, so each one maps to
        // a cursor row.
        int[] positions = mNotebookAdapter.getSelectedItemPositions();
        if (positions == null || positions.length == 0) {
            CommonUtils.showToast(getActivity(), R.string.t_no_selected_notebooks);
        } else {
            boolean hasEmptyNote = false;

            // Archives only notebooks with pages; empty ones are skipped and reported once with a
            // single toast.
            for (int i = 0; i < positions.length; i++) {
                Cursor c = (Cursor) mNotebookAdapter.getItem(positions[i]);
                int pageCount = c.getInt(c.getColumnIndexOrThrow("page_count"));
                if (pageCount > 0) {
                    int noteType = c.getInt(c.getColumnIndexOrThrow("_type"));
                    long notebookId = c.getLong(c.getColumnIndexOrThrow(NoteStore.Notebooks._ID));

                    NoteStore.Notebooks.moveToArchive(getActivity(), notebookId, noteType);
                } else {
                    hasEmptyNote = true;
                }
            }

            if (hasEmptyNote) {
                CommonUtils.showToast(getActivity(), R.string.t_cannot_move_no_page_note);
            }

            // Leaves edit mode once something was selected, even if every selected notebook was
            // skipped.
            toggleEditMode();
        }
    }

    /**
     * Requires a selection and refuses while ServiceBindingHelper reports offline work. Deletion
     * runs only after a confirmation dialog that cannot be dismissed by tapping outside.
     */
    private void deleteNotes() {
        long[] notebookIds = mNotebookAdapter.getSelectedItemIds();
        if (notebookIds == null || notebookIds.length == 0) {
            CommonUtils.showToast(getActivity(), R.string.t_no_selected_notebooks);
        } else if (ServiceBindingHelper.isOfflineWorking()) {
        	CommonUtils.showToast(getActivity(), R.string.t_cant_delete_note_offline);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.d_delete_confirm_message);
            builder.setTitle(R.string.d_note_delete_confirm_title);
            // Selected ids are read again at confirmation time. The per-notebook results are
            // summed for the toast, then edit mode is left.
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int deleteNoteCount = 0;
                    long[] notebookIds = mNotebookAdapter.getSelectedItemIds();
                    for (long id : notebookIds) {
                        deleteNoteCount += NoteStore.Notebooks.deleteNote(getActivity(), id);
                    }

                    String delCntStr = getString(R.string.t_notebook_deleted, deleteNoteCount);
                    CommonUtils.showToast(getActivity(), delCntStr);
                    toggleEditMode();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Needs a selection whose summed page count is above 0; then it opens the format dialog with
     * format 2. The chosen format comes back through onShareFormatSelected.
     */
    private void shareNotes() {
        int[] notebookPositions = mNotebookAdapter.getSelectedItemPositions();
        if (notebookPositions == null || notebookPositions.length == 0) {
            CommonUtils.showToast(getActivity(), R.string.t_no_selected_notebooks);
        } else {
            // check that there is at least one page to share
            int totalPageCount = getNotebookPageCountSum(notebookPositions);
            if (totalPageCount <= 0) {
                CommonUtils.showToast(getActivity(), R.string.t_no_selected_pages);
            } else {
                ShareFormatDialogFragment.showShareFormatDlg(2,
                getFragmentManager(), this, REQ_SHARE_FORMAT);
            }
        }
    }
	
	private void addDigitalNote(){
		// Insert an empty note
		NoteStore.Notebooks.insertNote(getActivity(), 0);
	}
	
	/**
	 * Ignored while info or edit mode is active. Entering copies the current title into the field,
	 * focuses it and forces the keyboard open; leaving restores the default layout and hides the
	 * keyboard. Swiping is off while renaming.
	 */
	private void setNoteTitleEditMode(boolean editMode){
		if (mNoteInfoMode || mEditMode){
			return;
		}
		mNoteTItleEditMode = editMode;
		if (editMode) {
			setTItleEditLayout();
			mTitleEditView.setText(mTitleView.getText());
			mTitleEditView.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(mTitleEditView, InputMethodManager.SHOW_FORCED);
		} else {
			setDefaultLayout();
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mTitleEditView.getWindowToken(), 0);
		}
		mViewPager.setSwipeEnable(!editMode);
	}
	
	/**
	 * The flag flips first, because the adapter count and every layout step below read mEditMode.
	 */
	private void toggleEditMode(){
		mEditMode = !mEditMode;


        // The host must be a MainActivity here; its sliding menu is locked during edit mode so
        // swipes reach the pager.
        if (mEditMode) {
            ((MainActivity)getActivity()).getSlidingMenu().setSlidingEnabled(false);
        }
        else {
            ((MainActivity)getActivity()).getSlidingMenu().setSlidingEnabled(true);
        }

        // 1. Top menu
		setTopMenuBarShown(mEditMode);
		
		// 2. Info header
		setNoteInfoViewShow(false);
		
		// 3. Edit mode
		if (mEditMode) {
			setEditModeLayout();
		}
        // The selection is cleared on both entry and exit. On entry the long-press handler selects
        // the front notebook right after this call.
        mNotebookAdapter.removeSelection();

        // Entering shrinks the pager from its current size; leaving recomputes the normal layout
        // from the container.
        setViewPagerZoom(mEditMode);
        // Re-enabled last, because setNoteInfoViewShow(false) above only sets it as a side effect.
        mViewPager.setSwipeEnable(true);
	}

    private void setViewPagerZoom (boolean zoom) {
        if (zoom) {
            scaleViewPager(VIEW_PAGER_ZOOM_SCALE);
        }
        else {
            initViewPagerLayout(VIEW_PAGER_WIDTH_SCALE);
        }

    }

	/**
	 * Shows the count, such as three selected notebooks; when the last selection is removed, edit
	 * mode ends instead.
	 */
	private void updateSelectedCount() {
        int cnt = mNotebookAdapter.getSelectedCount();
        if (cnt > 0) {
            String s = getString(R.string.nl_selected_notebooks, cnt);
            mSelectCountView.setText(s);
            mSelectCountView.setVisibility(View.VISIBLE);
        } else {
            toggleEditMode();
        }
    }

    // ***************************************
    // MyLibraryFragment.ISlidingLayoutChild Interface
    // ***************************************
    @Override
    public void setSlidingUpPanelDelegator(MyLibraryFragment.SlidingUpPanelDelegator delegator) {
        // Must be called before the first load finishes; onLoadFinished and doBackPressed
        // dereference the delegator.
        mSlidingDelegator = delegator;
    }


    // ***************************************
    // BaseActivity.OnBackPressedListener Interface
    // ***************************************
    @Override
	public boolean doBackPressed(){
		// Back is not handled unless this fragment is resumed, visible to the user, and its panel
		// is expanded.
		if (!isResumed() || !getUserVisibleHint() || !mSlidingDelegator.getSlidingUpPanel().isPanelExpanded()) {
			return false;
        }
		
		// Unwinds one mode per press: edit mode first, then the info view, then renaming.
		if (mEditMode){
			toggleEditMode();
			return true;
        }
		else if (isNoteInfoViewShown()) {
            setNoteInfoViewShow(false);
            return true;
		}
		else if (mNoteTItleEditMode) {
			setNoteTitleEditMode(false);
			return true;
		}
		
        return false;
    }

    // **************************************
    // ShareFormatDialogFragment.OnShareFormatSelectedListener Interface
    // **************************************
    @Override
    public void onShareFormatSelected(int reqCode, int shareFormat) {
        // Only format 2 is accepted, since notebooks are shared only as PDF. The app picker is
        // told whether more than one notebook is selected.
        switch (shareFormat) {
            case 2:
                ShareDialogFragment.showShareAppsDlg(getFragmentManager(), shareFormat, mNotebookAdapter.getSelectedCount() > 1, this, REQ_SHARE_APP);
                break;

            default:
                throw new IllegalArgumentException("Notebooks shared by only PDF type");
        }
    }

    // **************************************
    // ShareDialogFragment.OnShareAppSelectedListener Interface
    // **************************************
    @Override
    public void onSharedAppSelected(int reqCode, ResolveInfo info) {
        // Does nothing when the selection is empty, e.g. if it was cleared while the dialogs were
        // open.
        long[] notebookIds = mNotebookAdapter.getSelectedItemIds();
        if (notebookIds == null || notebookIds.length == 0) {
            return;
        }
        int[] positions = mNotebookAdapter.getSelectedItemPositions();
        // The history entry uses the first selected notebook's id and name, with the name extended
        // by the number of other notebooks when several are selected.
        Cursor c = (Cursor) mNotebookAdapter.getItem(positions[0]);
        long notebookId = c.getLong(c.getColumnIndexOrThrow(NoteStore.Notebooks._ID));

        // get share notebook name
        String notebookName = c.getString(c.getColumnIndexOrThrow("_name"));
        if (notebookIds.length > 1) {
            notebookName = notebookName + "" + (notebookIds.length - 1) + "";
        }

        String appName = info.loadLabel(getActivity().getPackageManager()).toString();
        // Mail apps are logged as type 1 and all others as 0.
        int activityType = CommonUtils.isMailApp(appName) ? 1 : 0;
        Uri uri = NoteStore.History.addNotebookHistory(getActivity(),
                activityType, notebookName, notebookId, appName);
        // Sharing starts only if the history row was added; otherwise edit mode stays on.
        if (uri != null) {
            SharePdfNotebooksAsyncTask task = new SharePdfNotebooksAsyncTask(
                    getActivity(), notebookIds, info.activityInfo.packageName);
            // On API 11 and above the task runs on the thread pool, so it does not queue behind
            // other AsyncTasks on the serial executor.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                task.execute();
            }
            toggleEditMode();
        }
    }

    /**
     * Sums page_count over the given adapter positions; the caller guarantees they are real rows.
     */
    private int getNotebookPageCountSum(int[] notebookPositions) {
        int sum = 0;
        for (int i = 0; i < notebookPositions.length; i++) {
            Cursor c = (Cursor) mNotebookAdapter.getItem(notebookPositions[i]);
            int count = c.getInt(c.getColumnIndexOrThrow("page_count"));

            sum += count;
        }
        return sum;
    }
    
    /**
     * The activation receiver is local and registered only between onStart and onStop, so
     * activations sent while stopped are not seen here.
     */
    @Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kr.dravevel.moleskinenote.broadcast.action.note_activate_status");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mActiveBroadcastReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mActiveBroadcastReceiver);
	}

	/**
	 * Marks a pending activation and tries to bring that notebook to the front from the current
	 * cursor. If it is not in the cursor yet, moveToActivateNotebook keeps the id for the next
	 * load.
	 */
	private BroadcastReceiver mActiveBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("kr.dravevel.moleskinenote.broadcast.action.note_activate_status".equals(action)) {
                mActivate = true ;
                // The id defaults to -1 when the extra is missing.
                long notebookId = intent.getLongExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_id", -1);
                Cursor c = mNotebookAdapter.getCursor();
                if (c != null && !c.isClosed()) {
                    moveToActivateNotebook(c, notebookId);
                }
			}	
		}
		
	};

}
