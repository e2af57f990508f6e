/*
 * Shows the archived notebooks from the NoteStore archive content URI as a two-row grid of cover
 * thumbnails, loaded through a CursorLoader whose cursor feeds the inner selectable adapter. A tap
 * opens a notebook's pages. A long press enters a multi-select edit mode that disables the
 * activity's sliding menu and home button, hides the parent's sliding-up panel and shows a bottom
 * bar for share, delete and restore. Those commands are gated by the shared isClickable flag until
 * their dialogs finish. Sharing runs as a chain of callbacks: format dialog, then app dialog, then
 * a history record, then a background PDF task.
 */
package kr.dravevel.moleskinenote.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import kr.dravevel.moleskinenote.R;
import kr.dravevel.moleskinenote.adapter.SelectableCursorAdapter;
import kr.dravevel.moleskinenote.ctrl.SharePdfNotebooksAsyncTask;
import kr.dravevel.moleskinenote.dialog.ShareDialogFragment;
import kr.dravevel.moleskinenote.dialog.ShareFormatDialogFragment;
import kr.dravevel.moleskinenote.provider.NoteStore;
import kr.dravevel.moleskinenote.util.CommonUtils;
import kr.dravevel.moleskinenote.util.Constants;
import kr.dravevel.moleskinenote.util.ServiceBindingHelper;
import kr.dravevel.moleskinenote.util.UiUtils;

public class NotebookArchivesFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor>,
		BaseActivity.OnBackPressedListener, MyLibraryFragment.ISlidingLayoutChild,
        Constants,
        ShareFormatDialogFragment.OnShareFormatSelectedListener,
        ShareDialogFragment.OnShareAppSelectedListener,
        View.OnClickListener,
        ShareFormatDialogFragment.OnShareDetachListener
{

	/**
	 * Request codes handed to the share dialogs and passed back as reqCode; the callbacks below do
	 * not branch on them.
	 */
	private final static int REQ_SHARE_FORMAT = 200;
    private final static int REQ_SHARE_APP = 201;

	/**
	 * Image loader settings built in onCreate and used by the adapter's bindView for every cover.
	 */
	DisplayImageOptions options;

	private ImageThumbnailCursorAdapter mAdapter;
	
	private TwoWayGridView mGridView;
	private TextView mSelectCountView;
	
	private boolean mEditMode;
	private View mBottomCmdBar;

    /**
     * False from the moment a bottom-bar command starts until its dialog or refusal path sets it
     * back, so repeated taps are ignored.
     */
    private boolean isClickable = true;
    /**
     * True only until the first global layout pass after a load, so that only later passes
     * re-check edit mode.
     */
    private boolean isFirstSet = true;

	/**
	 * Supplied by the parent through setSlidingUpPanelDelegator and may still be null;
	 * toggleEditMode checks for null before using it.
	 */
	private MyLibraryFragment.SlidingUpPanelDelegator mSlidingPanelDelegator;

	/**
	 * Registers this fragment for back presses when the host is a BaseActivity; any other host
	 * throws ClassCastException, whose stack trace is printed and then ignored.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try {
			BaseActivity ba = (BaseActivity) activity;
			ba.addOnBackPressedListener(this);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the image options, creates the adapter with no cursor yet and starts loader 0, whose
	 * result arrives in onLoadFinished.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// DisplayImageOptions option setup
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.archives_bookcover_empty)
				.showImageForEmptyUri(R.drawable.archives_bookcover_empty)
				.showImageOnFail(R.drawable.archives_bookcover_empty)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();

		// The adapter keeps selections by position and is kept across view re-creation, because it
		// is created here and not in onCreateView.
		mAdapter = new ImageThumbnailCursorAdapter(getActivity(), null);
        mAdapter.keepSelectedPosition(true);

		// initialize the loader to load the list of archived notebooks
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Unregisters the back listener before super.onDetach, while getActivity still returns the
	 * host.
	 */
	@Override
	public void onDetach()
	{
		try {
			BaseActivity ba = (BaseActivity) getActivity();
			ba.removeOnBackPressedListener(this);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		super.onDetach();
	}
	
	/**
	 * Inflates the layout, wires the three bottom-bar buttons to onClick and gives the grid an
	 * empty view shown when the cursor has no rows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_archives, container, false);

		mBottomCmdBar = v.findViewById(R.id.bottom_bar);
		mSelectCountView = (TextView) v.findViewById(R.id.select_count);
		
		mBottomCmdBar.findViewById(R.id.action_share).setOnClickListener(this);
		mBottomCmdBar.findViewById(R.id.action_del).setOnClickListener(this);
		mBottomCmdBar.findViewById(R.id.action_restore_notebook).setOnClickListener(this);
		
		mGridView = (TwoWayGridView) v.findViewById(R.id.gridview);

		View emptyView = v.findViewById(R.id.empty_view);
		mGridView.setEmptyView(emptyView);

		return v;
	}

	/**
	 * The GridView layout includes the thumbnail image for the notebook cover, and text information
	 * such as title and date.
	 */
	private void initGridViewLayout()
	{
		mGridView.setOnItemLongClickListener(mArchiveLongClickListener);
		mGridView.setOnItemClickListener(mArchiveClickListener);

		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself first, so it runs once per registration; the older
				// removal method is used below API 16.
				ViewTreeObserver vto = mGridView.getViewTreeObserver();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					vto.removeGlobalOnLayoutListener(this);
				}
				else
				{
					vto.removeOnGlobalLayoutListener(this);
				}

				// Calculate image size
				final int width = mGridView.getWidth();
				final int height = mGridView.getHeight();
				// Each item is 40% of the grid width with a 2:3 aspect ratio, capped at half the
				// grid height so that two rows fit. For a 1000x1200 grid this gives 400x600, which
				// fits. For a 1000x1000 grid 600 exceeds 500, so the height becomes 500 and the
				// width becomes (500/3)*2 = 332.
				int item_width = (int) (width * 0.4f);
				int item_height = (int) (item_width * 1.5f);

				if (item_height > height / 2)
				{
					item_height = height / 2;
					item_width = (item_height / 3) * 2;
				}
				mGridView.setRowHeight(item_height);
				mGridView.setColumnWidth(item_width);
				mGridView.setNumRows(2);
				mAdapter.setImageSize(item_width, item_height);

				// Setting the adapter again after the sizes change makes newView create items with
				// the new layout params.
				mGridView.setAdapter(mAdapter);

                // Maintain the Edit mode in case of phone orientation rotation.
                if (!isFirstSet && mEditMode) {
                    if (mAdapter.getSelectedCount() == 0) {
                        toggleEditMode();
                    } else {
                        updateSelectCount();
                        updateBottomMenuEnabled();
                    }
                }

                isFirstSet = false;
			}
		});
	}

	/**
	 * Attaches the adapter before any sizing has run; the adapter's image size is still -1 until
	 * the layout listener sets it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * The click listener to show archived notebook pages, or to toggle the selection in edit mode
	 */
	private TwoWayAdapterView.OnItemClickListener mArchiveClickListener = new TwoWayAdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
		{
			if (mEditMode) {
				toggleArchiveNotebookSelection(position);
			} else {
				showArchiveNotebookPages(position);
			}
		}
	};

	/**
	 * start {@link PageListActivity} for the selected archive notebook cover.
	 * 
	 * @param position
	 *            the position within the adapter's data set of the selected archive notebook
	 */
	private void showArchiveNotebookPages(int position)
	{
		// Moves the adapter's cursor to the tapped row, so the reads below come from that
		// notebook.
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		// get the page count of this notebook
		int pageCount = cursor.getInt(cursor.getColumnIndexOrThrow("page_count"));

		// show the dialog that presents the notebook has no page data
		if (pageCount == 0)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setMessage(R.string.d_no_pages);
			b.setTitle(R.string.d_no_pages_title);
			b.setPositiveButton(R.string.ok, null);
			b.create().show();
		}
		else
		{
			// start activity PageListActivity
			long notebookId = cursor.getLong(cursor.getColumnIndex("_id"));
			int noteType = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
			String noteCover = cursor.getString(cursor.getColumnIndex("cover"));
			String noteName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
			// Passes the row's id, type, name and raw cover value to the page list screen.
			PageListActivity.startPageListActivity(getActivity(), notebookId, noteType, noteName, noteCover);
		}
	}

	/**
	 * The long click listener to toggle the edit mode and select the pressed notebook
	 */
	private TwoWayAdapterView.OnItemLongClickListener mArchiveLongClickListener = new TwoWayAdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(TwoWayAdapterView<?> parent, View view, int position, long id)
		{
			toggleEditMode();

            if(mEditMode) {
                mAdapter.toggleSelection(position);
                updateSelectCount();
                updateBottomMenuEnabled();
            }

			return true;
		}
		
	};
	
	/**
	 * Removing the last selected notebook leaves edit mode instead of showing an empty selection.
	 * Otherwise only the changed cell is rebound, and the count and buttons are refreshed.
	 */
	private void toggleArchiveNotebookSelection(int position)
	{
		mAdapter.toggleSelection(position);

		if (mAdapter.getSelectedCount() == 0)
		{
			toggleEditMode();
		}
		else
		{
            invalidateItem(position);
			updateSelectCount();
			updateBottomMenuEnabled();
		}
	}
	
	/**
	 * update the number of the selected archive notebooks in the action bar
	 */
	private void updateSelectCount()
	{
		int cnt = mAdapter.getSelectedCount();
		
		if (cnt > 0)
		{
			// Formats the localized count string with the number of selected notebooks; with zero
			// selected, the label is cleared instead.
			String s = getString(R.string.nl_selected_notebooks, cnt);
			mSelectCountView.setText(s);
		}
		else
		{
			mSelectCountView.setText("");
		}
	}
	
	/***
	 * Update enabled state of the bottom menu buttons for the selected notebooks.
	 * The restore menu is disabled when two or more selected notebooks share the same non-zero note type.
	 */
	private void updateBottomMenuEnabled()
	{	
		boolean enabled = true; // default value

		// Records each non-zero note type seen among the selected rows. For example, selected
		// types 3, 0, 3 find 3 a second time and disable restore. Types 0, 0 are skipped entirely
		// and leave restore enabled.
		SparseIntArray selectedNoteTypeCounter = new SparseIntArray();
		boolean notetypeDuplicated = false;
		
		int[] positions = mAdapter.getSelectedItemPositions();
		for (int i = 0; i < positions.length; i++)
		{
			Cursor c = (Cursor) mAdapter.getItem(positions[i]);
			int noteType = c.getInt(c.getColumnIndexOrThrow("_type"));
			if (noteType != 0) { 
				// if this note type was already seen, break out of the for loop immediately. 
				if (selectedNoteTypeCounter.get(noteType, 0) >= 1) {
					notetypeDuplicated = true;
					break;
				}
				selectedNoteTypeCounter.put(noteType, 1);
			}
		}
		
		// disables the restore menu if a note type is duplicated.
		mBottomCmdBar.findViewById(R.id.action_restore_notebook).setEnabled(notetypeDuplicated ? false : enabled);	
	}

	/**
	 * Flips edit mode and updates the host controls, the selection, the bottom bar and the parent
	 * panel. The casts assume the host is a MainActivity.
	 */
	private void toggleEditMode()
	{
		mEditMode = !mEditMode;

		// disable the slidingMenu in case of edit mode
		if (mEditMode)
		{
			((MainActivity) getActivity()).getSlidingMenu().setSlidingEnabled(false);

			((MainActivity) getActivity()).getActionBar().setHomeButtonEnabled(false);
			// Looks up the framework's "up" view id by name; getIdentifier returns 0 when no such
			// id exists, and the view is then left alone.
			int upId = Resources.getSystem().getIdentifier("up", "id", "android");
			if (upId > 0)
			{
				ImageView up = (ImageView) getActivity().findViewById(upId);
				up.setEnabled(false);
			}
		}
		else
		{
			((MainActivity) getActivity()).getSlidingMenu().setSlidingEnabled(true);

			((MainActivity) getActivity()).getActionBar().setHomeButtonEnabled(true);
			int upId = Resources.getSystem().getIdentifier("up", "id", "android");
			if (upId > 0)
			{
				ImageView up = (ImageView) getActivity().findViewById(upId);
				up.setEnabled(true);
			}
		}

		// Clears the selection on every flip, both on entry and on exit; callers that need a
		// selected item add it after this call.
		mAdapter.removeSelection();

		if (mEditMode) {
			// Slides the bottom bar in or out with the flip, and hides or shows the parent's
			// sliding-up panel to match.
			mBottomCmdBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
			mBottomCmdBar.setVisibility(View.VISIBLE);

			// hides the panel to see all notebooks, and an edit mode is prepared to select multiple notebooks.
			if (mSlidingPanelDelegator != null) {
				mSlidingPanelDelegator.getSlidingUpPanel().setSlidingEnabled(true);
				mSlidingPanelDelegator.getSlidingUpPanel().hidePanel();
			}

		} else {
			mBottomCmdBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
			mBottomCmdBar.setVisibility(View.GONE);

			if (mSlidingPanelDelegator != null)
				mSlidingPanelDelegator.getSlidingUpPanel().showPanel();
		}
	}

	/**
	 * Dispatches the three bottom-bar buttons. Each command runs only when isClickable is true, so
	 * a second tap made before the first command finishes does nothing.
	 */
	@Override
	public void onClick(View v){
        // This blocks repeated taps while a command is in progress. It is set back to true by the
        // dialog dismiss listeners, the "nothing selected" refusals, onShareDetach, onShareFormatSelected
        // and doBackPressed.
        if(isClickable==true) {
            isClickable = false;
            switch (v.getId()) {
                case R.id.action_share:
                    // show the share format dialog to convert the notebooks to share. (currently PDF format only.)
                    shareSelectedArchives();
                    break;
                case R.id.action_del:
                    deleteSelectedArchives();
                    break;
                case R.id.action_restore_notebook:
                    // restore the notebooks to use again.
                    restoreSelectedArchives();
                    break;
            }
        }
	}

    /**
     * Prepare the selected notebooks to share externally by showing the share format dialog,
     * if the selected notebooks have any pages.
     */
    private void shareSelectedArchives() {
        final int[] positions = mAdapter.getSelectedItemPositions();

        if (positions == null || positions.length == 0) {
            CommonUtils.showToast(getActivity(), R.string.t_no_selected_notebooks);
            isClickable = true;
        } else {
            int totalPageCount = getNotebookPageCountSum(positions);
            if (totalPageCount > 0) {
                // Passing this fragment as the listener makes the dialog call back
                // onShareFormatSelected or onShareDetach, and both re-enable clicks.
                ShareFormatDialogFragment.showShareFormatDlg(2,
                        getFragmentManager(), this, REQ_SHARE_FORMAT);
            } else {
                CommonUtils.showToast(getActivity(), R.string.t_no_selected_pages);
                isClickable = true;
            }
        }
    }

    /**
     * Sums the page_count column over the given adapter positions by moving the adapter's cursor
     * to each one in turn. For example, pages 3, 0 and 5 give 8.
     */
    private int getNotebookPageCountSum(int[] notebookPositions)
    {
        int sum = 0;
        for (int i = 0; i < notebookPositions.length; i++)
        {
            Cursor c = (Cursor) mAdapter.getItem(notebookPositions[i]);
            int sharePageCount = c.getInt(c.getColumnIndexOrThrow("page_count"));
            sum += sharePageCount;
        }

        return sum;
    }

	/**
	 * delete the selected notebooks from NoteStore after a confirmation.
	 */
	private void deleteSelectedArchives()
	{
		long[] notebookIds = mAdapter.getSelectedItemIds();

		if (notebookIds == null || notebookIds.length == 0) {
			CommonUtils.showToast(getActivity(), R.string.t_no_selected_notebooks);
			isClickable = true;
		} else {
            // When sync mode is in offline status, the notebooks cannot be deleted!
            if (ServiceBindingHelper.isOfflineWorking()) {
                CommonUtils.showToast(getActivity(), R.string.t_cant_delete_note_offline);
                isClickable = true;
            } else {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(R.string.d_delete_confirm_message);
                b.setTitle(R.string.d_note_delete_confirm_title);
                b.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int deleteNoteCount = 0;
                        // Reads the selected ids again when the button is pressed, then sums the
                        // number of rows that deleteArchive reports for each id into the toast
                        // text.
                        long[] notebookIds = mAdapter.getSelectedItemIds();
                        for (long id : notebookIds) {
                            int delCnt = NoteStore.Archives.deleteArchive(getActivity().getContentResolver(), id);
                            deleteNoteCount += delCnt;
                        }

                        String delCntStr = getString(R.string.t_notebook_deleted, deleteNoteCount);
                        CommonUtils.showToast(getActivity(), delCntStr);

                        // Leaves edit mode, which also clears the now-deleted selection.
                        toggleEditMode();
                    }
                });

                b.setNegativeButton(R.string.cancel, null);
                // Not cancelable, so the dialog closes only through its two buttons; the dismiss
                // listener re-enables clicks after either one.
                b.setCancelable(false);

                Dialog dialog = b.create();
                dialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface)
                            {
                                isClickable = true;
                            }
                        });

                dialog.show();
            }
		}
	}

    /**
     * restore the selected archived notebooks to the library to be able to redraw or update again.
     */
	private void restoreSelectedArchives()
	{
        int selectedCount = mAdapter.getSelectedCount();
        if (selectedCount == 0) {
            CommonUtils.showToast(getActivity(), R.string.t_no_selected_notebooks);
            isClickable = true;
        } else {
            AlertDialog d = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.nb_note_activation_title)
                    .setMessage(R.string.nb_note_activation_message)
                    .setPositiveButton(R.string.nb_note_activation_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int[] positions = mAdapter.getSelectedItemPositions();
                            getActivity().getContentResolver();

                            // Walks the selected positions from last to first. The activation
                            // broadcast is sent only for the notebook at positions[0], just before
                            // that last one is restored.
                            for (int i = positions.length - 1; i >= 0; i--) {
                                Cursor c = (Cursor) mAdapter.getItem(positions[i]);
                                long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                                int type = c.getInt(c.getColumnIndexOrThrow("_type"));

                                // make a broadcast to release some NoteData before a notebook activation
                                if (i == 0)
                                    notifyMoveToActivateNotebook(getActivity(), id);

                                // Each restore uses the row's id and note type read from the
                                // adapter cursor.
                                NoteStore.Notebooks.restoreFromArchive(getActivity(), id, type);
                            }

                            toggleEditMode();

                            // Expand the panel upward of the notebook list view when the notebooks are restored.
                            mSlidingPanelDelegator.getSlidingUpPanel().expandPanel();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create();

            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isClickable = true;
                }
            });

            d.show();
        }
	}

    /**
     * Sends a local, in-process broadcast that carries the id of the notebook about to be
     * activated.
     */
    private void notifyMoveToActivateNotebook(Context context, long id)
    {
        Intent intent = new Intent("kr.dravevel.moleskinenote.broadcast.action.note_activate_status");
        intent.putExtra("kr.dravevel.moleskinenote.broadcast.extra.notebook_id", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

	/**
	 * Queries every column of the archive URI with no filter, newest archive first.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// sort by the date archived; most recently archived shown first
		String sortOrder = "date_archived DESC";
		CursorLoader cl = new CursorLoader(getActivity(), NoteStore.Archives.getContentUri(), null, null, null, sortOrder);
		
		return cl;
	}

	/**
	 * Each new cursor is swapped in and the layout listener is re-registered, so sizing and
	 * edit-mode checks run again after every load.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		mAdapter.swapCursor(data);
        initGridViewLayout();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Drops the adapter's reference to the cursor the loader is releasing.
		mAdapter.swapCursor(null);
	}

    /**
     * Rebinds one cell in place by passing its current child view to getView as the recycled view.
     * Positions outside the visible range are skipped. For example, when position 4 is the first
     * visible one, position 6 maps to child index 2.
     */
    private void invalidateItem(int position)
    {
        final int firstVisPos = mGridView.getFirstVisiblePosition();
        final int lastVisPos  = mGridView.getLastVisiblePosition();

        if (position >= firstVisPos &&  position <= lastVisPos ) {
            View view = mGridView.getChildAt(position - firstVisPos);
            mGridView.getAdapter().getView(position, view, mGridView);
        }
    }

    /**
     * Called by the format dialog when it goes away without a selection, so the share button works
     * again.
     */
    @Override
    public void onShareDetach()
    {
        isClickable = true;
    }

    @Override
	public void setSlidingUpPanelDelegator(MyLibraryFragment.SlidingUpPanelDelegator delegator)
	{
		mSlidingPanelDelegator = delegator;
	}

	/**
	 * Back closes edit mode only while the parent panel is collapsed. Returning false lets the
	 * activity handle back in every other case. Clicks are re-enabled either way.
	 */
	@Override
	public boolean doBackPressed()
	{
        boolean result = true;

        isClickable = true;

        if ( !mSlidingPanelDelegator.getSlidingUpPanel().isPanelExpanded() && mEditMode==true )
        {
            toggleEditMode();
        } else {
            result = false;
        }

        return result;
	}

    /**
     * Only format 2 is accepted; any other value throws. The app dialog is told whether more than
     * one notebook is being shared.
     */
    @Override
    public void onShareFormatSelected(int reqCode, int shareFormat)
    {
        isClickable = true;
        switch (shareFormat) {
            case 2:
                ShareDialogFragment.showShareAppsDlg(getFragmentManager(),
                        shareFormat,
                        mAdapter.getSelectedCount() > 1 ? true : false,
                        this, REQ_SHARE_APP);
                break;
            default: throw new IllegalArgumentException("Notebooks shared by only PDF type");
        }
    }

    /**
     * Does nothing without a selection. Otherwise it records one share-history entry for the whole
     * batch, and starts the PDF conversion only when that record succeeds.
     */
    @Override
    public void onSharedAppSelected(int reqCode, ResolveInfo info)
    {
        long[] notebookIds = mAdapter.getSelectedItemIds();
        if (notebookIds == null || notebookIds.length == 0) {
            return;
        }

        // Record a history information required for sharing notebooks.
        int[] positions = mAdapter.getSelectedItemPositions();
        // The history entry takes the id and name of the first selected position.
        Cursor c = (Cursor) mAdapter.getItem(positions[0]);

        long notebookId = c.getLong(c.getColumnIndexOrThrow("_id"));
        String notebookName = c.getString(c.getColumnIndexOrThrow("_name"));

        // Make the history name to share additional or multiple notebooks.
        if (notebookIds.length > 1) {
            int additional = notebookIds.length - 1;
            notebookName = notebookName + " 외 " + additional + "권";
        }

        // Retrieves the sent application name to share
        String appName = info.loadLabel(getActivity().getPackageManager()).toString();
        // The activity type is 1 when CommonUtils recognizes the chosen app's label as a mail app,
        // and 0 otherwise.
        int activityType = (CommonUtils.isMailApp(appName) ? 1 : 0);

        Uri uri = NoteStore.History.addNotebookHistory(getActivity(),
                activityType,
                notebookName,
                notebookId,
                appName);

        // Share the notebooks only when the history has been recorded.
        if (uri != null) {
            // convert the selected notebooks to PDF and share them
            Void[] voids = new Void[0];
            // The task receives every selected id and the chosen app's package name.
            SharePdfNotebooksAsyncTask task = new SharePdfNotebooksAsyncTask(getActivity(), notebookIds, info.activityInfo.packageName);

            int version = Build.VERSION.SDK_INT;

            // From Honeycomb on, executeOnExecutor with the thread pool lets this task run
            // alongside other AsyncTasks instead of waiting behind them on the default serial
            // executor.
            if (version >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, voids);
            } else {
                task.execute(voids);
            }

            // Edit mode is left only when the history was recorded; if the insert returned null,
            // the selection stays as it was.
            toggleEditMode();
        }
    }

    public boolean getEditMode() {
        return mEditMode;
    }

	/**
	 * A selectable cursor adapter that also holds the computed cell size. Each cell shows the
	 * cover, the title, the created-to-archived date range and, in edit mode, a checkbox with
	 * padding.
	 */
	public class ImageThumbnailCursorAdapter extends SelectableCursorAdapter
	{
		/**
		 * The -1 values stay until setImageSize runs from the layout listener; newView uses them
		 * as the cell's layout params.
		 */
		private int mImageWidth = -1, mImageHeight = -1;
        private SparseBooleanArray selected = new SparseBooleanArray();

		public ImageThumbnailCursorAdapter(Context context, Cursor c)
		{
			super(context, c, 0);
		}

		public int getImageWidth()
		{
			return mImageWidth;
		}

		public int getImageHeight()
		{
			return mImageHeight;
		}
		
		public void setImageWidth(int width)
		{
			mImageWidth = width;
		}
		
		public void setImageHeight(int height)
		{
			mImageHeight = height;
		}
		
		public void setImageSize(int width, int height)
		{
			mImageWidth = width;
			mImageHeight = height;
		}

        /**
         * Binds one row into a recycled cell whose ViewHolder was attached in newView.
         */
        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            String notebookName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
            holder.titleView.setText(notebookName);

            long dateCreated = cursor.getLong(cursor.getColumnIndexOrThrow("date_created"));
            long dateArchived = cursor.getLong(cursor.getColumnIndexOrThrow("date_archived"));

            String dateCreatedForm = CommonUtils.timestampToDefaultDateFormat(dateCreated);
            String dateArchivedForm = CommonUtils.timestampToDefaultDateFormat(dateArchived);

            // Shows the creation and archive dates joined by "~" in the default date format.
            holder.dateView.setText(dateCreatedForm + "~" + dateArchivedForm);

            String rawdata = cursor.getString(cursor.getColumnIndex("cover"));
            int note_type = cursor.getInt(cursor.getColumnIndex("_type"));
            String imageUri = NoteStore.Notebooks.getNoteCoverPath(context, note_type, rawdata);

            if (imageUri.startsWith("file://")) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Set the selection mode including display of select checkbox and image padding
            if(mEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);

                // Reads the checked state by the cursor's current position, which matches the
                // adapter position being bound.
                final int position = cursor.getPosition();
                final boolean checked = isSelectedItem(position);
                holder.checkBox.setChecked(checked);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Set the view padding if it is in edit mode.
            UiUtils.waitForLayoutPrepared(view, new UiUtils.LayoutPreparedListener() {
                @Override
                public void onLayoutPrepared(View preparedView) {
                    if (mEditMode) {
                        int hPadding = (int) (view.getWidth() * 0.10f);
                        int vPadding = (int) (view.getHeight() * 0.10f);
                        view.setPadding(hPadding, vPadding, hPadding, vPadding);
                    } else {
                        view.setPadding(0,0,0,0);
                    }
                }
            });

            // Loads an image thumbnail to represent the notebook cover.
            ImageLoader.getInstance().displayImage(imageUri, holder.imageView, options);
        }

		/**
		 * Inflates a cell at the current image size and caches its child views in a ViewHolder tag
		 * for bindView.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View v = LayoutInflater.from(context).inflate(R.layout.item_repository_notebook, parent, false);

			TwoWayAbsListView.LayoutParams lp = new TwoWayAbsListView.LayoutParams(mImageWidth, mImageHeight);
			v.setLayoutParams(lp);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) v.findViewById(R.id.image);
            holder.titleView = (TextView) v.findViewById(R.id.title);
            holder.dateView = (TextView) v.findViewById(R.id.date);
            holder.checkBox = (CheckBox) v.findViewById(R.id.chk);
			v.setTag(holder);

			return v;
		}

        private class ViewHolder
        {
            ImageView imageView;
            TextView titleView;
            TextView dateView;
            CheckBox checkBox;
        }
	}
}
