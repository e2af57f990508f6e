/*
 * Shows the pages of one notebook as a horizontal gallery with a seek bar, and lets the user
 * select pages to share, delete or copy into another notebook. Two cursor loaders feed the screen.
 * Loader 0 supplies the notebook's pages to the inner pager adapter, and loader 1 supplies the
 * list of target notebooks shown as a horizontal cover list. A long press enters edit mode, which
 * hides the action bar, shows the top menu and shrinks the pager. Copy mode works only inside edit
 * mode and swaps the top menu for the cover list. Sharing runs through two dialog callbacks in
 * order: the format chosen first is stored, then used when an app is picked.
 */
package kr.dravevel.moleskinenote.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.DigitalbookCoverCursorAdapter;
import kr.dravevel.moleskinenote.adapter.SelectableCursorPagerAdapter;
import kr.dravevel.moleskinenote.ctrl.ShareAsyncTaskFactory;
import kr.dravevel.moleskinenote.dialog.ShareDialogFragment;
import kr.dravevel.moleskinenote.dialog.ShareFormatDialogFragment;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.service.NeoNoteService;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.ImageLoaderUtils;
import kr.dravevel.moleskinenote.util.PrefHelper;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.util.UiUtils;
import kr.dravevel.moleskinenote.widget.BlurBitmapDisplayer;
import kr.dravevel.moleskinenote.widget.HorizontalListView;
import kr.dravevel.moleskinenote.widget.PageListViewPager;
import kr.dravevel.moleskinenote.widget.PagerContainer;
import kr.dravevel.moleskinenote.widget.VelocityViewPager;
import kr.dravevel.sdk.util.NLog;

public class PageListActivity extends BaseActivity implements Constants, LoaderManager.LoaderCallbacks<Cursor>,
                                                              ShareFormatDialogFragment.OnShareFormatSelectedListener,
                                                              ShareDialogFragment.OnShareAppSelectedListener
{
    /**
     * Request code passed to the share-format dialog and returned in onShareFormatSelected.
     */
    private static final int REQ_SHARE_FORMAT           = 100;

    /**
     * Request code passed to the share-app dialog and returned in onSharedAppSelected.
     */
    private static final int REQ_SHARE_APP          = 101;

    /**
     * Marks that no explicit sort was chosen, so onCreateLoader picks a default order from the
     * notebook type.
     */
    private static final int SORTORDER_UNKNOWN          = -1;

    /**
     * Explicit sort choices that onCreateLoader maps to an ORDER BY clause on page_number (PN) or
     * date_modified (LU), ascending or descending.
     */
    private static final int SORTORDER_PN_ASC           = 0;
    private static final int SORTORDER_PN_DSC           = 1;
    private static final int SORTORDER_LU_ASC           = 2;
    private static final int SORTORDER_LU_DSC           = 3;

    private PagerContainer      mContainer;
    private ImageView           mPageView;
    private PageListViewPager   mViewPager;
    private TextView            mTitle;
    private TextView            mDate;

    private View                mPageInfoView;
    private View                mPageSelectModeView;
    private TextView            mSelectCountView;

    private View                mTopMenu;

    /**
     * True while pages can be selected. Loader restarts on resume and zero-date retries are
     * skipped while it is set, and the pager binds check boxes only while it is set.
     */
    private boolean             mEditMode           = false;

    /**
     * True while the target-notebook list is shown; setPageCopyMode refuses to change it outside
     * edit mode.
     */
    private boolean             mPageCopyMode       = false;

    private NotePagesCursorPagerAdapter mAdapter;

    /**
     * Notebook row id used in the page query's selection and passed to delete, history and detail
     * screens.
     */
    private long note_id;
    private String note_cover;
    private String note_name;
    /**
     * Type of the notebook, read from the intent. Type 0 selects the date_copy default sort and is
     * passed as a flag to the page share task.
     */
    private int note_type;
    /**
     * Page to open after the first load. A positive value means a specific page row id, and -1
     * (the intent default) means the most recently modified page. moveToInitPage resets it to 0 so
     * later reloads keep the current position.
     */
    private long target_page_id;

    /**
     * Display options for page thumbnails: a placeholder while loading, on an empty URI and on
     * failure, with memory caching only.
     */
    private DisplayImageOptions options;

    /**
     * Last scroll state reported by the container; click handlers ignore taps unless it is idle,
     * so a fling is not taken as a tap.
     */
    private int mScrollState                        = ViewPager.SCROLL_STATE_IDLE;
    private int mSortType                           = SORTORDER_UNKNOWN;


    private LinearLayout layout_seekbar;
    private SeekBar pager_seekbar;
    private TextView page_indexView;
    /**
     * Set while the user drags the seek bar, so that onPageSelected does not push the progress
     * back while the drag is moving the pager.
     */
    private boolean seekBarTouchOn = false;

    /**
     * Listener attached to the container. It refreshes the date label whenever the selected page
     * changes and records the scroll state for isScrolling.
     */
    private PagerContainer.OnPageChangeListener mOnPageChangeListener   = new PagerContainer.OnPageChangeListener()
    {
        public void onPageSelected( int position )
        {
            NLog.d( "onPageSelected position=" + position );
            updatePageModifiedDate();
        }

        public void onPageScrolled( int i, float v, int i2 )
        {
        }

        public void onPageScrollStateChanged( int newState )
        {
            mScrollState = newState;
        }
    };

    /**
     * Share button: only opens the format dialog when at least one page is selected;
     * hasSelectedItem shows the toast otherwise.
     */
    private View.OnClickListener mOnClickShareListener  = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            if( hasSelectedItem() )
            {
                doShare();
            }
        }
    };

    /**
     * Delete button: refused with a toast while mIsVmRun is set; otherwise requires a selection
     * before doDelete runs its checks.
     */
    private View.OnClickListener mOnClickDeleteListener = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            if( mIsVmRun )
            {
                CommonUtils.showToast( PageListActivity.this, R.string.t_voice_cannot_delete );
            }
            else
                if( hasSelectedItem() )
                {
                    doDelete();
                }
        }
    };

    /**
     * Copy button: requires a selection and at least one notebook of type 0; both checks show
     * their own message on failure.
     */
    private View.OnClickListener mOnClickCopyListener   = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            if( hasSelectedItem() && isDigitalnote() )
            {
                doCopy();
            }
        }
    };

    private DigitalbookCoverCursorAdapter DigitalAdapter;

    private HorizontalListView mListView;

    /**
     * Tap on a target notebook in copy mode. The selected ids are read before edit mode is left,
     * because toggleEditMode clears the selection. askBeforeCopy keeps those ids for its confirm
     * button, so the copy still uses them after the screen has returned to normal mode.
     */
    private AdapterView.OnItemClickListener mOnItemClickDigitalNotebookListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            long[] ids = mAdapter.getSelectedItemIds();
            if( ids == null || ids.length == 0 )
            {
                CommonUtils.showToast( PageListActivity.this, R.string.t_no_selected_pages );
            }
            else
            {
                // The name only fills the confirmation text; the copy itself targets the notebook
                // row id passed as id.
                String notebookName = DigitalAdapter.getNotebookName( position );
                askBeforeCopy( ids, id, notebookName );
                setPageCopyMode( false );
                toggleEditMode();
            }
        }
    };

    /**
     * Tap on a page. In edit mode it flips that page's selection and refreshes the count, which
     * may leave edit mode when nothing stays selected. Otherwise it opens the page detail screen.
     * Returning false tells the pager the tap was not handled because a scroll was in progress.
     */
    private VelocityViewPager.OnItemClickListener mOnItemClickListener = new VelocityViewPager.OnItemClickListener()
    {
        @Override
        public boolean onItemClick( int position )
        {
            if( isScrolling() )
                return false;

            if( mEditMode )
            {
                mAdapter.toggleSelection( position );
                // Updates the check box of the view the adapter last reported as primary in
                // setPrimaryItem, to match the new selection state.
                CheckBox checkbox = (CheckBox) mAdapter.getCurrentView().findViewById( R.id.chk );
                checkbox.setChecked( mAdapter.isSelectedItem( position ) );
                updateSelectedPageCount();
            }
            else
            {
                if( isScrolling() )
                    return false;
                long pageId = mAdapter.getItemId( position );
                PageDetailActivity.startPageDetailActivity( PageListActivity.this, note_id, pageId );
            }
            return true;
        }
    };

    /**
     * Long press toggles edit mode. When this enters edit mode, the pressed page becomes the first
     * selection. notifyDataSetChanged rebinds every page, because getItemPosition returns
     * POSITION_NONE, so the check boxes appear.
     */
    private VelocityViewPager.OnItemLongClickListener mOnItemLongClickListener = new VelocityViewPager.OnItemLongClickListener()
    {
        @Override
        public void onItemLongClick( int position )
        {
            if( !isScrolling() )
            {
                toggleEditMode();
                if( mEditMode )
                {
                    mAdapter.toggleSelection( position );
                    mAdapter.notifyDataSetChanged();
                    updateSelectedPageCount();
                }
            }
        }
    };

    /**
     * Share format stored by onShareFormatSelected and read later by onSharedAppSelected when the
     * share task starts.
     */
    private int mShareType = 0;

    /**
     * Opens the notebook at its most recently modified page: pageId 0 adds no pageId extra, so
     * init reads the -1 default.
     */
    public static void startPageListActivity( Context context, long notebookId, int noteType, String notebookName, String noteCover )
    {
        startPageListActivity( context, notebookId, 0, noteType, notebookName, noteCover );
    }

    /**
     * Packs the notebook data into extras read back by init. pageId is only added when positive,
     * so any non-positive value ends up as -1 and opens the latest page.
     */
    public static void startPageListActivity( Context context, long notebookId, long pageId, int noteType, String notebookName, String noteCover )
    {
        Intent intent = new Intent( context, PageListActivity.class );
        intent.putExtra( "notebookId", notebookId );
        intent.putExtra( "notebookType", noteType );
        intent.putExtra( "noteCover", noteCover );
        intent.putExtra( "notebookName", notebookName );
        if( pageId > 0 )
        {
            intent.putExtra( "pageId", pageId );
        }
        context.startActivity( intent );
    }

    public static void startPageListActivity( Context context, long notebookId )
    {
        startPageListActivity( context, notebookId, 0 );
    }

    /**
     * Looks up the notebook row to fill in type, name and cover before starting the screen. If the
     * query returns no row, nothing is started and the cursor is still closed in finally.
     */
    public static void startPageListActivity( Context context, long notebookId, long pageId )
    {
        Cursor notebook = null;
        try
        {
            notebook = context.getContentResolver().query( NoteStore.Notebooks.getContentUri( notebookId ), null, null, null, null );
            if( notebook != null && notebook.getCount() > 0 )
            {
                if( notebook.moveToFirst() )
                {
                    int notebookType = notebook.getInt( notebook.getColumnIndexOrThrow( "_type" ) );
                    String notebookName = notebook.getString( notebook.getColumnIndexOrThrow( "_name" ) );
                    String cover = notebook.getString(notebook.getColumnIndexOrThrow("cover"));
                    startPageListActivity( context, notebookId, pageId, notebookType, notebookName, cover );
                }
            }
        }
        finally
        {
            if( notebook != null )
            {
                notebook.close();
            }
        }
    }

    /**
     * Order matters here: findViewById registers a one-shot layout listener that sets mAdapter on
     * the pager, and init creates mAdapter. That listener only fires after layout, which is after
     * onCreate returns, so the adapter already exists.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        FlurryAgent.logEvent( PageListActivity.class.getSimpleName() );

        setContentView( R.layout.fragment_page_list );

        options
                = new DisplayImageOptions.Builder().showImageOnLoading( R.drawable.pagelist_page_empty )
                .showImageForEmptyUri( R.drawable.pagelist_page_empty )
                .showImageOnFail( R.drawable.pagelist_page_empty )
                .cacheInMemory( true )
                .cacheOnDisk( false )
                .build();

        findViewById();

        DigitalAdapter = new DigitalbookCoverCursorAdapter( PageListActivity.this, null );

        init();
    }

    /**
     * Binds views and wires listeners. The pager adapter is attached only once the container has a
     * measured size, because initViewPagerLayout sizes the pager from the container's width and
     * height.
     */
    private void findViewById()
    {
        mContainer = (PagerContainer) findViewById( R.id.pager_container );
        mPageView = (ImageView) findViewById( R.id.view_cover );

        mViewPager = (PageListViewPager) findViewById( R.id.viewpager );
        mTitle = (TextView) findViewById( R.id.note_title );
        mDate = (TextView) findViewById( R.id.page_date );

        mTopMenu = findViewById( R.id.pagelist_top_menu );
        mTopMenu.findViewById( R.id.action_copy ).setOnClickListener( mOnClickCopyListener );
        mTopMenu.findViewById( R.id.action_del ).setOnClickListener( mOnClickDeleteListener );
        mTopMenu.findViewById( R.id.action_share ).setOnClickListener( mOnClickShareListener );

        mPageInfoView = findViewById( R.id.page_info_container );
        mPageSelectModeView = findViewById( R.id.page_select_mode_container );
        mSelectCountView = (TextView) findViewById( R.id.select_count );

        mListView = (HorizontalListView) findViewById( R.id.digital_coverflow );

        mContainer.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // One-shot listener: it removes itself with the method available on the running API
            // level, so the pager is set up only on the first layout pass.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout()
            {
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
                {
                    mContainer.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                }
                else
                {
                    mContainer.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                }

                mViewPager.setAdapter( mAdapter );
                mViewPager.setCurrentItem( 0 );
                initViewPagerLayout( 0.75f );
            }
        } );

        mContainer.setPageChangeListener( mOnPageChangeListener );

        mViewPager.setOnItemClickListener( mOnItemClickListener );
        mViewPager.setOnItemLongClickListener( mOnItemLongClickListener );

        layout_seekbar = (LinearLayout)findViewById( R.id.layout_seekbar );
        pager_seekbar = (SeekBar)findViewById( R.id.pager_seekbar );

        // The seek bar has 5000 steps spread across all pages. Example with 1250 pages: factor is
        // 0.25, so progress 401 maps to page (int)100.25 = 100. Progress 5000 would give 1250,
        // which is clamped to the last page, 1249.
        pager_seekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if( mAdapter != null )
                {
                    float factor = mAdapter.getCount() / 5000f;

                    int i = (int) (progress * factor);
                    if (i > mAdapter.getCount() - 1) i = mAdapter.getCount() - 1;

                    // Moves the pager only when the page actually changes, and updates the
                    // floating label with that page's page_number column instead of its index.
                    if (i != mViewPager.getCurrentItem()) {
                        mViewPager.setCurrentItem( i, true );
                        Cursor c = (Cursor) mAdapter.getItem(i);
                        int pageNum = c.getInt(c.getColumnIndexOrThrow("page_number"));
                        page_indexView.setText(pageNum + " Page");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The page label is shown only during a drag and fades in and out around it.
                page_indexView.startAnimation( AnimationUtils.loadAnimation(PageListActivity.this, R.anim.fadein) );
                page_indexView.setVisibility( View.VISIBLE );
                seekBarTouchOn = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                page_indexView.startAnimation( AnimationUtils.loadAnimation( PageListActivity.this, R.anim.fadeout ) );
                page_indexView.setVisibility( View.GONE );
                seekBarTouchOn = false;
            }
        });
        // Must match the 5000 used in both mapping formulas. Changing one without the others moves
        // the pager and seek bar out of step.
        pager_seekbar.setMax(5000);
        page_indexView = (TextView) findViewById( R.id.page_indexView );

        // Page changes from swipes or from the seek bar update the seek bar position. The check on
        // seekBarTouchOn skips this during a drag, so the thumb the user holds is not moved.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int i, float v, int i2 ) {
                NLog.d( "mViewPager addOnPageChangeListener onPageScrolled position=" + i + ",positionOffset=" + v + ",positionOffsetPixels=" + i2  );
            }

            @Override
            public void onPageSelected( int position ) {
                NLog.d( "mViewPager addOnPageChangeListener onPageSelected position=" + position + "mAdapter.getCount()=" + mAdapter.getCount() );

                if(!seekBarTouchOn) {
                    // Finds the range of steps that map back to this page and takes its midpoint.
                    // With 1250 pages (factor 0.25), page 100 gives min ceil(400) = 400 and max
                    // ceil(404) - 1 = 403, so the progress is 401. Both ends are capped at 4999,
                    // and min is lowered to max when the range is empty.
                    float factor = mAdapter.getCount() / 5000f;

                    int seekBarMinIndex = (int) Math.ceil(position / factor);
                    if (seekBarMinIndex >= 5000) seekBarMinIndex = 4999;

                    int seekBarMaxIndex = (int) Math.ceil((position + 1) / factor) - 1;
                    if (seekBarMaxIndex >= 5000) seekBarMaxIndex = 4999;

                    if (seekBarMinIndex > seekBarMaxIndex) seekBarMinIndex = seekBarMaxIndex;

                    pager_seekbar.setProgress((seekBarMinIndex + seekBarMaxIndex) / 2);
                }
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        });
    }

    /**
     * Sizes the pager to widthScale of the container with a 2:3 width-to-height ratio. Example: a
     * 1000x1200 container at 0.75 gives 750x1125, which fits. A 1000x900 container gives a height
     * of 1125, so the height becomes 900 and the width 900/3*2 = 600. The page margin is 4% of the
     * container width (40 px here), and children are not clipped, so neighbouring pages stay
     * visible.
     */
    private void initViewPagerLayout( float widthScale )
    {
        int containerWidth = mContainer.getWidth();
        int containerHeight = mContainer.getHeight();

        int pagerWidth = (int) ( containerWidth * widthScale );
        int pagerHeight = (int) ( pagerWidth * 1.5f );

        if( pagerHeight > containerHeight )
        {
            pagerHeight = containerHeight;
            pagerWidth = pagerHeight / 3 * 2;
        }

        ViewPager vp = mContainer.getViewPager();
        ViewGroup.LayoutParams lp = vp.getLayoutParams();

        lp.width = pagerWidth;
        lp.height = pagerHeight;

        int margin = (int) ( containerWidth * 0.04f );
        vp.setPageMargin( margin );
        vp.setClipChildren( false );
    }

    /**
     * Shrinks the pager from its current on-screen size. At 0.8, a 750x1125 pager becomes 600x900.
     * initViewPagerLayout undoes this by recomputing from the container, not by dividing back.
     */
    private void scaleViewPager( float scale )
    {
        ViewPager vp = mContainer.getViewPager();

        int currWidth = vp.getWidth();
        int curHeight = vp.getHeight();
        ViewGroup.LayoutParams lp = vp.getLayoutParams();

        lp.width = (int) ( currWidth * scale );
        lp.height = (int) ( curHeight * scale );
        vp.setClipChildren( false );
    }

    /**
     * Reads the intent extras. The pageId default of -1 is what tells moveToInitPage to open the
     * latest page.
     */
    private void init()
    {
        note_id = getIntent().getLongExtra( "notebookId", 0 );
        note_cover = getIntent().getStringExtra( "noteCover" );
        note_type = getIntent().getIntExtra( "notebookType", 0 );
        note_name = getIntent().getStringExtra( "notebookName" );
        target_page_id = getIntent().getLongExtra( "pageId", -1 );
        Log.d("coverimage", "pagelist(): " + note_cover);
        setBackgroundImage( note_cover, note_type );

        mTitle.setText( note_name );

        // Created with no cursor; loader 0 supplies one in onLoadFinished once onResume starts the
        // loaders.
        mAdapter = new NotePagesCursorPagerAdapter( PageListActivity.this, null );

        // Keeps three pages on each side alive, which suits the layout where neighbouring pages
        // are visible beside the current one.
        mViewPager.setOffscreenPageLimit( 3 );
        mViewPager.setClipChildren( false );

        // The cover list is sized and given its adapter only after it has been laid out, because
        // getListSize needs its measured width and height.
        UiUtils.waitForLayoutPrepared( mListView, new UiUtils.LayoutPreparedListener()
        {
            @Override
            public void onLayoutPrepared( View preparedView )
            {
                getListSize();
                mListView.setAdapter( DigitalAdapter );
                mListView.setOnItemClickListener( mOnItemClickDigitalNotebookListener );
            }
        } );
        // Hidden until copy mode; setDigitalNotebookListShow toggles it.
        mListView.setVisibility( View.INVISIBLE );
    }

    /**
     * Shows the notebook cover, resolved from type and cover name, blurred behind the pages. It is
     * cached in memory only.
     */
    private void setBackgroundImage( String cover, int noteType )
    {
        String imageUri = NoteStore.Notebooks.getNoteCoverPath( this, noteType, cover );
        DisplayImageOptions backgroundOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .displayer(new BlurBitmapDisplayer(this, 10f))
                .build();
        ImageLoader.getInstance().displayImage( imageUri, mPageView, backgroundOption );
    }

    /**
     * Computes the cover size for the target-notebook list: 40% of the list width at a 2:3 ratio.
     * If that is taller than the list minus 13dp, it uses 89% of that height instead. Example: a
     * height of 250 px gives an item height of 222 and an item width of 222/3*2 = 148.
     */
    private void getListSize()
    {
        int width = mListView.getWidth();
        int height = mListView.getHeight() - CommonUtils.dpToPixel( this, 13 );

        int item_width = (int) ( width * 0.4f );
        int item_height = (int) ( item_width * 1.5f );

        if( item_height > height )
        {
            item_height = (int) ( height * 0.89f );
            item_width = item_height / 3 * 2;
        }

        DigitalAdapter.setImageSize( item_width, item_height );
    }

    /**
     * Fills the date label for the current page. An empty notebook closes the screen, which also
     * covers the case where all pages have been deleted. A row whose date_modified is still 0
     * triggers a reload of the page loader. That happens while restartLoaderRetryCount is 0 to 3
     * (four restarts); the next zero resets the counter. The current time is then shown in place
     * of the zero date.
     */
    private void updatePageModifiedDate()
    {
        int currPosition = mViewPager.getCurrentItem();
        if( currPosition < 0 || mAdapter.getCount() <= 0 )
        {
            if( mAdapter.getCount() == 0 )
            {
                finish();
            }
            else
            {
                mDate.setText( "" );
            }
            return;
        }
        Cursor c = (Cursor) mAdapter.getItem( currPosition );
        long modifiedDate = c.getLong( c.getColumnIndexOrThrow( "date_modified" ) );
        if( modifiedDate == 0 && !mEditMode )
        {
            if( restartLoaderRetryCount > 3 )
            {
                restartLoaderRetryCount = 0;
            }
            else
            {
                NLog.d( "updatePageModifiedDate modifiedDate=" + modifiedDate );
                getSupportLoaderManager().restartLoader( 0, null, this );
                restartLoaderRetryCount++;
            }
            // 이시간을 0으로 표시하기보다 현재시간을 표시해주기 위해서 예외처리함
            modifiedDate = Calendar.getInstance().getTimeInMillis();
        }
        // Dates under a day old are shown relative (now, minutes, hours); older ones use the
        // default date-time format.
        String dateForm;
        Calendar cal = Calendar.getInstance();
        long timediff = cal.getTimeInMillis() - modifiedDate;
        final long DAY = 1000 * 60 * 60 * 24;
        if( timediff < DAY )
        {
            dateForm = getTimeDiff( timediff );
        }
        else
        {
            dateForm = CommonUtils.timestampToDefaultDateTimeFormat( modifiedDate );
        }
        mDate.setText( dateForm );
    }

    /**
     * Turns an age in milliseconds into a short label. Example: 150000 ms is 2 minutes, which
     * gives the "now" string; 45 minutes gives nm_min with 45; 300 minutes gives nm_hour with 5.
     * An age of 24 hours or more returns an empty string, but the only caller passes ages under a
     * day.
     */
    private String getTimeDiff( long term )
    {
        String string = "";
        long sec = term / 1000;
        long min = sec / 60;
        if( min < 3 )
        {
            string = getString( R.string.nm_now );
            return string;
        }
        if( min < 60 )
        {
            string = getString( R.string.nm_min, min );
            return string;
        }

        long hour = min / 60;
        if( hour < 24 )
        {
            string = getString( R.string.nm_hour, hour );
        }
        return string;
    }

    /**
     * Any state other than idle, dragging or settling, counts as scrolling, so taps and long
     * presses are ignored.
     */
    private boolean isScrolling()
    {
        return mScrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * Drops the background image and clears the container after the base class has been destroyed;
     * mContainer is nulled afterwards, so nothing may touch it later.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if( mPageView != null )
        {
            mPageView.setImageDrawable( null );
        }
        mContainer.clear();
        mContainer = null;
    }

    /**
     * Loader 0 queries this notebook's pages with the sort for mSortType. With no explicit sort,
     * type 0 notebooks order by date_copy and others by page_number. Any other id queries the list
     * of target notebooks used for copying.
     */
    @Override
    public Loader<Cursor> onCreateLoader( int loaderId, Bundle args )
    {
        CursorLoader loader;
        if( loaderId == 0 )
        {
            String sortOrder = null;
            if( mSortType == SORTORDER_UNKNOWN )
            {
                if( note_type == 0 )
                    sortOrder = "date_copy";
                else
                    sortOrder = "page_number";
            }
            else
                if( mSortType == SORTORDER_PN_ASC )
                {
                    sortOrder = "page_number";
                }
                else
                    if( mSortType == SORTORDER_PN_DSC )
                    {
                        sortOrder = "page_number DESC";
                    }
                    else
                        if( mSortType == SORTORDER_LU_ASC )
                        {
                            sortOrder = "date_modified";
                        }
                        else
                            if( mSortType == SORTORDER_LU_DSC )
                            {
                                sortOrder = "date_modified DESC";
                            }
            loader = new CursorLoader( this, NoteStore.Pages.getContentUri(), null, "notebook_id=" + note_id, null, sortOrder );
        }
        else
        {
            loader = new CursorLoader( this, NoteStore.Notebooks.Digital.getContentUri(), null, null, null, null );
        }
        return loader;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Separates the first onResume, which creates both loaders, from later ones, which only reload
     * pages.
     */
    private boolean isInit = false;

    /**
     * Later resumes reload the pages so changes made on other screens show up. This is skipped in
     * edit mode so a reload does not rebind the pages in the middle of a selection.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if( isInit == false )
        {
            getSupportLoaderManager().initLoader( 0, null, this );
            getSupportLoaderManager().initLoader( 1, null, this );
            isInit = true;
        }
        else
        {
            if( !mEditMode )
            {
                getSupportLoaderManager().restartLoader( 0, null, this );
            }
        }
    }

    /**
     * For the page loader, it swaps in the new cursor and hides the seek bar when there are fewer
     * than two pages. It then positions the pager and refreshes the date. moveToInitPage must run
     * before updatePageModifiedDate so the date shown is that of the page actually opened.
     */
    @Override
    public void onLoadFinished( Loader<Cursor> loader, Cursor cursor )
    {
        if( loader.getId() == 0 )
        {
            mAdapter.swapCursor( cursor );
            if (mAdapter.getCount() < 2) {
                layout_seekbar.setVisibility(View.GONE);
            } else {
                layout_seekbar.setVisibility(View.VISIBLE);
            }
            moveToInitPage();
            NLog.d( "onLoadFinished" );
            updatePageModifiedDate();
        }
        else
            if( loader.getId() == 1 )
            {
                DigitalAdapter.swapCursor( cursor );
            }
    }

    /**
     * Releases the cursors when a loader is reset, so the adapters no longer read them.
     */
    @Override
    public void onLoaderReset( Loader<Cursor> loader )
    {
        if( loader.getId() == 0 )
        {
            mAdapter.swapCursor( null );
        }
        else
            if( loader.getId() == 1 )
            {
                DigitalAdapter.swapCursor( null );
            }
    }

    /**
     * Runs after every page load, but only acts once. A positive target jumps to the matching row
     * id. A -1 target jumps to the newest page, and a position of 0 needs no move. Either way the
     * target is then set to 0, so later reloads leave the position alone. If a positive id is not
     * found, the target stays and is looked for again on the next load.
     */
    private void moveToInitPage()
    {
        if( target_page_id > 0 )
        {
            int cnt = mAdapter.getCount();
            for( int i = 0; i < cnt; i++ )
            {
                if( target_page_id == mAdapter.getItemId( i ) )
                {
                    mViewPager.setCurrentItem( i );
                    pager_seekbar.setProgress( pageToSeekBarProgress( i ) );
                    target_page_id = 0;
                }
            }
        }
        else
            if( target_page_id == -1 )
            {
                int pos = getLastestPagePosition();
                if( pos > 0 )
                {
                    mViewPager.setCurrentItem( pos, false );
                    pager_seekbar.setProgress( pageToSeekBarProgress( pos ) );
                }
                target_page_id = 0;
            }
    }

    /**
     * Maps a page index to the middle of its range of seek bar steps, as onPageSelected does.
     */
    private int pageToSeekBarProgress( int position )
    {
        float factor = mAdapter.getCount() / 5000f;
        int minIndex = Math.min( (int) Math.ceil( position / factor ), 4999 );
        int maxIndex = Math.min( (int) Math.ceil( ( position + 1 ) / factor ) - 1, 4999 );
        if( minIndex > maxIndex ) minIndex = maxIndex;
        return ( minIndex + maxIndex ) / 2;
    }

    /**
     * Linear scan for the largest date_modified. Ties keep the first index, and an empty or
     * all-zero cursor returns 0.
     */
    private int getLastestPagePosition()
    {
        long latest = 0;
        int position = 0;
        long ts;
        int cnt = mAdapter.getCount();
        for( int i = 0; i < cnt; i++ )
        {
            ts = mAdapter.getItemModifiedDate( i );
            if( latest < ts )
            {
                latest = ts;
                position = i;
            }
        }
        return position;
    }

    /**
     * Slides the edit-mode menu in from the top or out to the top.
     */
    private void setTopMenuBarShow( boolean show )
    {
        if( show )
        {
            mTopMenu.startAnimation( AnimationUtils.loadAnimation( PageListActivity.this, R.anim.slide_in_top ) );
            mTopMenu.setVisibility( View.VISIBLE );
        }
        else
        {
            mTopMenu.startAnimation( AnimationUtils.loadAnimation( PageListActivity.this, R.anim.slide_out_top ) );
            mTopMenu.setVisibility( View.GONE );
        }
    }

    /**
     * Only used in edit mode. When the last selection is removed, it also leaves edit mode, so a
     * tap or uncheck can end the mode.
     */
    private void updateSelectedPageCount()
    {
        if( mEditMode )
        {
            int selectedCount = mAdapter.getSelectedCount();
            if( selectedCount == 0 )
            {
                mSelectCountView.setVisibility( View.INVISIBLE );
                toggleEditMode();
            }
            else
            {
                mSelectCountView.setVisibility( View.VISIBLE );
                String s = getString( R.string.pl_selected_pages, selectedCount );
                mSelectCountView.setText( s );
            }
        }
    }

    /**
     * setPageCopyMode is called before the flag flips because it does nothing outside edit mode.
     * Calling it after would leave the cover list showing. Each switch restores or hides the
     * action bar, menu, pager size and info panel, and clears the selection in both directions.
     */
    private void toggleEditMode()
    {
        if( mEditMode )
        {
            setPageCopyMode( false );
        }
        mEditMode = !mEditMode;
        showActionBarShow( !mEditMode );
        setTopMenuBarShow( mEditMode );
        setViewPagerZoom( mEditMode );
        setPageInfoViewShow( mEditMode ? false : true );
        mAdapter.removeSelection();
    }

    /**
     * Copy mode swaps the top menu for the target-notebook list. The early return keeps copy mode
     * from being turned on or off outside edit mode.
     */
    private void setPageCopyMode( boolean pageCopyMode )
    {
        if( !mEditMode )
        {
            return;
        }
        mPageCopyMode = pageCopyMode;
        setTopMenuBarShow( !pageCopyMode );
        setDigitalNotebookListShow( pageCopyMode );
    }

    /**
     * The action bar is shown only outside edit mode; toggleEditMode passes the inverse of
     * mEditMode.
     */
    private void showActionBarShow( boolean show )
    {
        if( show )
        {
            getActionBar().show();
        }
        else
        {
            getActionBar().hide();
        }
    }

    /**
     * Switches between the title and date panel and the panel with the selection count.
     */
    private void setPageInfoViewShow( boolean showPageInfo )
    {
        if( showPageInfo )
        {
            mPageSelectModeView.setVisibility( View.INVISIBLE );
            mPageInfoView.setVisibility( View.VISIBLE );
        }
        else
        {
            mPageSelectModeView.setVisibility( View.VISIBLE );
            mPageInfoView.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Edit mode shrinks the current pager to 80%; leaving it recomputes the normal 75% layout from
     * the container.
     */
    private void setViewPagerZoom( boolean zoom )
    {
        if( zoom )
        {
            scaleViewPager( 0.8f );
        }
        else
        {
            initViewPagerLayout( 0.75f );
        }
    }

    /**
     * The guard on edit mode means the list can only change visibility while pages are being
     * selected.
     */
    private void setDigitalNotebookListShow( boolean show )
    {
        if( mEditMode )
        {
            if( show )
            {
                mListView.setVisibility( View.VISIBLE );
            }
            else
            {
                mListView.setVisibility( View.INVISIBLE );
            }
        }
    }

    /**
     * Also shows the "no selected pages" toast, so callers need not show their own message.
     */
    private boolean hasSelectedItem()
    {
        boolean z;
        if( mAdapter.getSelectedCount() == 0 )
        {
            CommonUtils.showToast( this, R.string.t_no_selected_pages );
            z = false;
        }
        else
        {
            z = true;
        }
        return z;
    }

    /**
     * Counts notebook rows with _type 0 through a count(*) projection. If there are none, it shows
     * a dialog saying there is no notebook to copy into and returns false. The cursor is closed in
     * finally even if reading fails.
     */
    private boolean isDigitalnote()
    {
        boolean z = false;
        int digitalNoteCount = 0;
        Cursor c = null;
        try
        {
            String selection = "_type = 0";
            c = getContentResolver().query( NoteStore.Notebooks.getContentUri(), new String[] { "count(*)" }, selection, null, null );
            if( c != null && c.moveToFirst() )
                digitalNoteCount = c.getInt( 0 );
        }
        finally
        {
            if( c != null )
                c.close();
        }

        if( digitalNoteCount == 0 )
        {
            AlertDialog.Builder b = new AlertDialog.Builder( this );
            b.setMessage( R.string.d_page_copy_no_notebook_message );
            b.setTitle( R.string.d_page_copy_no_notebook_title );
            b.setPositiveButton( R.string.ok, null );
            b.create().show();
        }
        else
        {
            z = true;
        }
        return z;
    }

    /**
     * Only opens the format dialog; the chosen format comes back through onShareFormatSelected
     * with REQ_SHARE_FORMAT.
     */
    private void doShare()
    {
        long[] ids = mAdapter.getSelectedItemIds();
        if( ids == null || ids.length == 0 )
        {
            CommonUtils.showToast( this, R.string.t_no_selected_pages );
        }
        else
        {
            // 공유방식 선택
            ShareFormatDialogFragment.showShareFormatDlg( getSupportFragmentManager(), REQ_SHARE_FORMAT );
        }
    }

    /**
     * Deletion is refused while offline. Otherwise it scans the selected pages for voice memos and
     * alarms and stops as soon as both are found. The confirmation text follows the first match:
     * voice memo, then alarm, then plain.
     */
    private void doDelete()
    {
        long[] ids = mAdapter.getSelectedItemIds();
        if( ids == null || ids.length == 0 )
        {
            CommonUtils.showToast( this, R.string.t_no_selected_pages );
        }
        else
        {
            if( ServiceBindingHelper.isOfflineWorking() )
            {
                CommonUtils.showToast( this, R.string.t_cant_delete_page_offline );
            }
            else
            {
                int[] positions = mAdapter.getSelectedItemPositions();

                boolean isVm = false;
                boolean isAlarm = false;
                for( int position : positions )
                {
                    if( !isVm )
                        if( mAdapter.getVmCount( position ) > 0 )
                            isVm = true;
                    if( !isAlarm )
                        if( mAdapter.getAlarmCount( position ) )
                            isAlarm = true;
                    if( isVm && isAlarm )
                        break;
                }

                AlertDialog.Builder b = new AlertDialog.Builder( this );

                if( isVm )
                {
                    b.setMessage( R.string.d_delete_with_voice_memo_confirm_message );
                    b.setTitle( R.string.d_delete_with_voice_memo_confirm_title );
                }
                else
                    if( isAlarm )
                    {
                        b.setMessage( R.string.d_delete_alarm_confirm_message );
                        b.setTitle( R.string.d_page_delete_confirm_title );
                    }
                    else
                    {
                        b.setMessage( R.string.d_delete_confirm_message );
                        b.setTitle( R.string.d_page_delete_confirm_title );
                    }
                // When a page has both a voice memo and an alarm, the first dialog warns about
                // voice memos, and confirming it opens a second dialog about alarms. Only that
                // second dialog deletes. The selected ids are read again when the user confirms,
                // which is why edit mode is left only after the delete call.
                final boolean finalIsAlarm = isVm && isAlarm;
                b.setPositiveButton( R.string.delete, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                        if( finalIsAlarm )
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder( PageListActivity.this );

                            builder.setMessage( R.string.d_delete_alarm_confirm_message );
                            builder.setTitle( R.string.d_page_delete_confirm_title );
                            builder.setPositiveButton( R.string.delete, new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int which )
                                {
                                    long[] ids = mAdapter.getSelectedItemIds();
                                    NoteStore.Pages.deletePages( PageListActivity.this, note_id, ids );
                                    toggleEditMode();
                                }
                            } );
                            builder.setNegativeButton( R.string.cancel, null );
                            builder.create().show();
                        }
                        else
                        {
                            long[] ids = mAdapter.getSelectedItemIds();
                            NoteStore.Pages.deletePages( PageListActivity.this, note_id, ids );
                            toggleEditMode();
                        }
                    }
                } );

                b.setNegativeButton( R.string.cancel, null );
                // Not cancelable, so the dialog can only end through its delete or cancel buttons
                // while the selection is kept.
                b.setCancelable( false );
                b.create().show();
            }
        }
    }

    /**
     * Only switches to copy mode; the copy starts when a notebook is tapped in the cover list.
     */
    private void doCopy()
    {
        setPageCopyMode( true );
    }

    /**
     * Chooses the confirmation text by whether any selected page has a voice memo. On confirm,
     * copyPage runs once per captured page id into notebook id, and a non-null result counts as
     * one copied page. Positions are read here before the caller leaves edit mode and clears the
     * selection.
     */
    private void askBeforeCopy( final long[] ids, final long id, String notebookName )
    {
        int[] positions = mAdapter.getSelectedItemPositions();
        boolean isVm = false;
        for( int position : positions )
        {
            if( !isVm )
                if( mAdapter.getVmCount( position ) > 0 )
                    isVm = true;
            if( isVm )
                break;
        }

        AlertDialog.Builder b = new AlertDialog.Builder( this );
        String messagme;
        if( isVm )
        {
            messagme = getResources().getString( R.string.d_page_copy_confirm_message_vm, notebookName );
        }
        else
        {
            messagme = getResources().getString( R.string.d_page_copy_confirm_message, notebookName );
        }
        b.setMessage( messagme );
        b.setTitle( R.string.d_page_copy_confirm_title );
        b.setPositiveButton( R.string.copy, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                int copyCount = 0;
                for( long pid : ids )
                {
                    copyCount = copyCount + ( NoteStore.Notebooks.Digital.copyPage( getContentResolver(), id, pid ) != null ? 1 : 0 );
                }
            }
        } );
        b.setNegativeButton( R.string.cancel, null );
        b.create().show();
    }

    /**
     * Back unwinds one level at a time: copy mode first, then edit mode, and only then does the
     * screen close.
     */
    @Override
    public void onBackPressed()
    {
        if( mPageCopyMode )
        {
            setPageCopyMode( false );
        }
        else
            if( mEditMode )
            {
                toggleEditMode();
            }
            else
            {
                super.onBackPressed();
            }
    }

    /**
     * Handles the format dialog result; any format outside 1, 2, 4, 8 and 17 throws. Format 4
     * first shows a notice with a "don't show again" box while the preference allows it, then the
     * app picker. Format 17 skips the app picker and shares directly. Other formats store the
     * format and open the app picker, asking for the multi-page variant when more than one page is
     * selected.
     */
    @Override
    public void onShareFormatSelected(final int reqCode, final int shareFormat) {
        switch (shareFormat) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 17: {

                if (shareFormat == 4 &&
                    PrefHelper.getInstance(this).getShowNoHighLightDialg()) {
                    View cbLayout = getLayoutInflater().inflate(R.layout.item_not_show_again, null);
                    final CheckBox checkBox = (CheckBox) cbLayout.findViewById(R.id.chk_not_show_again);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.vo_no_highlight_title);
                    builder.setMessage(R.string.vo_no_highlight_share);
                    builder.setView(cbLayout);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    if (checkBox.isChecked()) {
                                        PrefHelper.getInstance(PageListActivity.this).setShowNoHighLightDialog(false);
                                    }

                                    // Stored before the app dialog opens because
                                    // onSharedAppSelected reads it when the share task starts.
                                    mShareType = shareFormat;
                                    // 공유할앱 선택
                                    ShareDialogFragment.showShareAppsDlg(getSupportFragmentManager(), shareFormat,
                                            mAdapter.getSelectedCount() > 1, REQ_SHARE_APP);
                                }
                            });
                    builder.setCancelable(false);
                    builder.create().show();
                } else if (shareFormat == 17) {
                    long[] pageIds = mAdapter.getSelectedItemIds();
                    if (pageIds == null || pageIds.length == 0) {
                        break;
                    }

                    int[] positions = mAdapter.getSelectedItemPositions();
                    Cursor c = mAdapter.getCursor();
                    // Page numbers are collected by cursor position, matching the order of the
                    // selected positions. A position the cursor cannot reach leaves a 0 in its
                    // slot.
                    int pageNumbers[] = new int[positions.length];
                    for (int i = 0; i < positions.length; i++) {
                        if (c.moveToPosition(positions[i])) {
                            int pageNum = c.getInt(c.getColumnIndexOrThrow("page_number"));
                            pageNumbers[i] = pageNum;
                        }
                    }

                    String appName = getResources().getString(R.string.set_adobe_cc);
                    int activityType = 0;
                    // The share task and analytics event run only if the history row was created.
                    // The event label is the class name plus a semicolon, followed by the
                    // connected device when there is one.
                    Uri uri = NoteStore.History.addPageHistory(this, activityType, note_name, pageNumbers, note_id,
                            pageIds[0], appName);

                    if (uri != null) {
                        ShareAsyncTaskFactory.executeAdobePageShareTask(this, note_name, pageIds);
                        String label = "";
                        label += PageListActivity.class.getSimpleName() + ";";
                        if (ServiceBindingHelper.isDeviceConnected()) {
                            label += ServiceBindingHelper.getConnectedDevice();
                        }
                        Map<String, String> eventparams = new HashMap<String, String>();
                        eventparams.put("Share_Adobe", label);
                        FlurryAgent.logEvent("Share", eventparams);
                        toggleEditMode();
                    }
                } else {
                    mShareType = shareFormat;
                    // 공유할앱 선택
                    ShareDialogFragment.showShareAppsDlg(getSupportFragmentManager(), shareFormat,
                            mAdapter.getSelectedCount() > 1, REQ_SHARE_APP);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown shareFormat: " + shareFormat);
        }
    }

    /**
     * Runs after an app is chosen. It records a history entry keyed to the first selected page,
     * using activity type 1 for mail apps and 0 otherwise. If that succeeds, it starts the share
     * task with the stored format and the chosen package, then leaves edit mode. If nothing is
     * selected, it returns without recording anything.
     */
    @Override
    public void onSharedAppSelected( final int reqCode, final ResolveInfo info )
    {
        long[] pageIds = mAdapter.getSelectedItemIds();
        if( pageIds == null || pageIds.length == 0 )
        {
            return;
        }

        int[] positions = mAdapter.getSelectedItemPositions();
        Cursor c = mAdapter.getCursor();
        int pageNumbers[] = new int[positions.length];
        for( int i = 0; i < positions.length; i++ )
        {
            if( c.moveToPosition( positions[i] ) )
            {
                int pageNum = c.getInt( c.getColumnIndexOrThrow( "page_number" ) );
                pageNumbers[i] = pageNum;
            }
        }

        final String appName = info.loadLabel( getPackageManager() ).toString();
        final int activityType = CommonUtils.isMailApp( appName )
                                 ? 1
                                 : 0;

        Uri uri = NoteStore.History.addPageHistory( this, activityType, note_name, pageNumbers, note_id, pageIds[0], appName );
        if( uri != null )
        {
            ShareAsyncTaskFactory.executePageShareTask( this, mShareType,
                                                        note_name,
                                                        pageIds,
                                                        info.activityInfo.packageName,
                                                        note_type == 0 );
            toggleEditMode();
        }
    }

    /**
     * Pager adapter for the page cursor. It adds tracking of the primary view, a scroll correction
     * after data changes, view cleanup and per-row lookups used by the delete, copy and start-page
     * logic.
     */
    private class NotePagesCursorPagerAdapter extends SelectableCursorPagerAdapter
    {
        /**
         * Last view passed to setPrimaryItem; the tap handler reads it to update the check box on
         * screen.
         */
        private View                  mCurrentView;
        /**
         * Maps page_number to -1 as check boxes change. Selection itself is kept by the base
         * adapter through selectView.
         */
        private SparseIntArray mSelected = new SparseIntArray();

        public NotePagesCursorPagerAdapter( Context context, Cursor cursor )
        {
            super( context, cursor, false );
        }

        @Override
        public void setPrimaryItem( ViewGroup container, int position, Object object )
        {
            super.setPrimaryItem( container, position, object );
            mCurrentView = (View) object;
        }

        public View getCurrentView()
        {
            return mCurrentView;
        }

        /**
         * Registers a one-shot layout listener before the base refresh, so it runs on the first
         * layout after the pages are rebuilt. If the pager sits past page 0 with no scroll, it
         * sets the custom scroll offset to the current item's position; on page 0 it resets a
         * non-zero offset.
         */
        @Override
        public void notifyDataSetChanged()
        {
            mViewPager.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout()
                {
                    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
                    {
                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                    }
                    else
                    {
                        mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                    }

                    if( mViewPager.getCurrentItem() > 0 && mViewPager.getScrollX() == 0 )
                    {
                        int scrollX = mViewPager.getCurrentItemScrollPosition();
                        mViewPager.setScrollXOffset( scrollX );
                    }
                    else
                        if( mViewPager.getCurrentItem() == 0 && mViewPager.getScrollXOffset() > 0 )
                        {
                            mViewPager.setScrollXOffset( 0 );
                        }
                }
            } );
            super.notifyDataSetChanged();
        }

        /**
         * Detaches listeners and backgrounds and removes the children of a discarded page, so the
         * recycled view holds no references to this screen.
         */
        @SuppressLint("NewApi")
        @Override
        public void destroyItem( ViewGroup container, int position, Object object )
        {
            super.destroyItem( container, position, object );

            View v = (View) object;
            v.setOnClickListener( null );
            v.setOnLongClickListener( null );

            CheckBox checkBox = (CheckBox) v.findViewById( R.id.chk );
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
            {
                checkBox.setBackground( null );
            }
            else
            {
                checkBox.setBackgroundDrawable( null );
            }
            checkBox.setOnCheckedChangeListener( null );

            ViewGroup vg = (ViewGroup) v;
            vg.removeAllViews();
        }

        @Override
        public View newView( Context context, Cursor cursor, ViewGroup parent, int position )
        {
            View v = LayoutInflater.from( context ).inflate( R.layout.fragment_page_detail, parent, false );
            return v;
        }

        /**
         * Fills one page view. The date used in the image path is raised to the recorded download
         * time for this note type, if there is one. A negative note type from the cursor falls
         * back to the screen's type. The check box listener is installed before setChecked,
         * because setChecked calls the listener when the state changes, which keeps the base
         * adapter's selection in step.
         */
        @Override
        public void bindView( View convertView, Context context, Cursor cursor, final int position )
        {
            final int itemPos = position;
            long pageDBId = getItemId( position );
            int vmCount = 0;
            final int pageNumber = cursor.getInt( cursor.getColumnIndexOrThrow( "page_number" ) );
            long timestamp = cursor.getLong( cursor.getColumnIndexOrThrow( "date_modified" ) );
            int noteType = cursor.getInt( cursor.getColumnIndexOrThrow( "notebook_type" ) );
            if(NeoNoteService.downloadNoteTimeMap.containsKey(noteType)){
                long noteDownTime = NeoNoteService.downloadNoteTimeMap.get(noteType);
                NLog.d("[PageListActivity/bindView] noteDownTime="+noteDownTime+",timestamp="+timestamp);
                if(timestamp < noteDownTime)
                    timestamp = noteDownTime;
            }
            if( noteType < 0 )
            {
                // 커서의 노트 타입이 잘못된 경우 현재 노트 타입을 사용
                NLog.d( "[PageListActivity/bindView] invalid notebookId from cursor" );
                noteType = note_type;
            }

            TextView pageNumberView = (TextView) convertView.findViewById( R.id.page_number );
            pageNumberView.setText( pageNumber + "" );

            final int temp_id = -1;
            final int secondaryId = temp_id;
            final int pageId_number = pageNumber;
            CheckBox checkBox = (CheckBox) convertView.findViewById( R.id.chk );
            if( mEditMode )
            {
                checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
                    {
                        mAdapter.selectView( itemPos, isChecked );
                        if (isChecked) {
                            mSelected.put( pageId_number, secondaryId );
                        } else {
                            mSelected.delete( pageId_number );
                        }
                    }
                } );
                checkBox.setVisibility( View.VISIBLE );
                boolean checked = isSelectedItem( position );
                checkBox.setChecked( checked );
            }
            else
            {
                checkBox.setVisibility( View.GONE );
                // The voice memo count is read only outside edit mode, so the voice memo icon is
                // always hidden while selecting.
                vmCount = cursor.getInt( cursor.getColumnIndexOrThrow( "voice_memo_count" ) );
            }

            ImageView voiceMemoView = (ImageView) convertView.findViewById( R.id.voice_memo );
            if( vmCount > 0 )
            {
                voiceMemoView.setVisibility( View.VISIBLE );
            }
            else
            {
                voiceMemoView.setVisibility( View.GONE );
            }
            ImageView pageImageView = (ImageView) convertView.findViewById( R.id.image );
            // The timestamp is part of the rendering path, so an edited or newly downloaded page
            // gets a new path instead of a cached image.
            String imageUri = ImageLoaderUtils.makeNotePageRenderingPath(
                    PageListActivity.this, noteType, pageId_number, pageDBId, timestamp );
            NLog.d( "[PageListActivity/bindView] imageUri=" + imageUri );
            ImageLoaderUtils.displayImage( ImageLoader.getInstance(), imageUri, pageImageView, options );
        }

        /**
         * Returns the voice_memo_count column for a position; doDelete and askBeforeCopy use it to
         * choose their warnings.
         */
        public int getVmCount( int position )
        {
            Cursor cursor = (Cursor) getItem( position );
            return cursor.getInt( cursor.getColumnIndexOrThrow( "voice_memo_count" ) );
        }

        public int getVmPage( int position )
        {
            Cursor cursor = (Cursor) getItem( position );
            return cursor.getInt( cursor.getColumnIndexOrThrow( "page_number" ) );
        }

        /**
         * Despite its name, it returns whether the history store has an alarm for the page's _id.
         * doDelete uses it to choose the alarm warning.
         */
        public boolean getAlarmCount( int position )
        {
            Cursor cursor = (Cursor) getItem( position );
            int pageId = cursor.getInt( cursor.getColumnIndexOrThrow( "_id" ) );
            return NoteStore.History.isAlamExistsinPage( getContentResolver(), pageId );
        }

        /**
         * Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on
         * notifyDataSetChanged, so bindView redraws check boxes and images after mode or data
         * changes.
         */
        @Override
        public int getItemPosition( Object object )
        {
            return POSITION_NONE;
        }

        /**
         * Returns the date_modified column for a position; getLastestPagePosition scans it to find
         * the newest page.
         */
        public long getItemModifiedDate( int position )
        {
            Cursor cursor = (Cursor) getItem( position );
            return cursor.getLong( cursor.getColumnIndexOrThrow( "date_modified" ) );
        }
    }

    /**
     * Counts zero-date reloads in updatePageModifiedDate; after four restarts it goes back to 0.
     */
    private int restartLoaderRetryCount = 0;
}
